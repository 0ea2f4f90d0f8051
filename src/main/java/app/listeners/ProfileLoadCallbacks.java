/*
 * Serves as the callback for three asynchronous results, and each callback casts the shared host
 * to its own screen type. A location task result goes to NewCustomerActivity, a Volley error to
 * ResetPasswordStep1, and a Volley JSON array response to BusinessProfile. An instance must be
 * registered only for the callback whose screen it was built with, since any other host fails the
 * cast. The response callback copies company profile fields into the form and locks the filled
 * ones, and both Volley callbacks dismiss the host's progress dialog.
 */
package app.listeners;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.ResetPasswordStep1;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.toast.ToastUtils;

public final class ProfileLoadCallbacks implements OnCompleteListener<Location>, Response.Listener, Response.ErrorListener {
    public final AppCompatActivity host;

    public ProfileLoadCallbacks(AppCompatActivity host) {
        this.host = host;
    }

    /**
     * Called when the last-location task completes; requests location updates when no location is known.
     */
    @Override
    public final void onComplete(Task<Location> task) {
        NewCustomerActivity activity = (NewCustomerActivity) host;
        java.util.Objects.requireNonNull(activity);
        // A null or failed result means there is no last known location. Only then are location updates
        // requested; otherwise the coordinates are stored directly.
        Location location = task.isSuccessful() ? task.getResult() : null;
        if (location == null) {
            // Asks for a single high-accuracy fix (setNumUpdates(1)) with a 10000 ms interval and
            // no lower bound on how fast it may arrive; it is delivered to the activity's
            // locationCallback on the current thread's looper.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10000L);
            locationRequest.setFastestInterval(0L);
            locationRequest.setNumUpdates(1);
            activity.locationHelper = LocationServices.getFusedLocationProviderClient(activity);
            activity.locationHelper.requestLocationUpdates(locationRequest, activity.locationCallback, Looper.myLooper());
        } else {
            activity.longitude = location.getLongitude();
            activity.latitude = location.getLatitude();
        }
    }

    /**
     * Called when the request fails.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        ResetPasswordStep1 activity = (ResetPasswordStep1) host;
        // The progress dialog is closed before the toast is built, so it closes on every error.
        activity.progressDialog.dismiss();
        Context context = activity.getApplicationContext();
        String text = error.getMessage() != null ? error.getMessage() : error.toString();
        // An error without a message falls back to the error's own description.
        Objects.requireNonNull(text);
        ToastUtils.error(context, text, Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Called when the server returns a JSONArray response.
     */
    @Override
    public final void onResponse(Object response) {
        BusinessProfile activity = (BusinessProfile) host;
        JSONArray jsonArray = (JSONArray) response;
        Objects.requireNonNull(activity);
        try {
            // Objects are applied in array order, so when several carry the same key the last
            // one's value stays in the field.
            for (int i = 0; i < jsonArray.length(); i = i + 1) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("USER_ID")) {
                    // USER_ID and DIR_NAME are read but not kept. A value getInt cannot convert
                    // throws JSONException here and, like any other read failure, ends the loop
                    // for all remaining fields and objects.
                    jsonObject.getInt("USER_ID");
                }
                if (jsonObject.has("DIR_NAME")) {
                    jsonObject.getString("DIR_NAME");
                }
                if (jsonObject.has("COM_NAME")) {
                    activity.nameInput.setText(jsonObject.getString("COM_NAME"));
                    // Only a name that is non-blank after trimming locks the input; "  " leaves it
                    // editable.
                    if (!"".equals(jsonObject.getString("COM_NAME").trim())) {
                        activity.nameInput.setEnabled(false);
                    }
                }
                if (jsonObject.has("COM_ADDRESS")) {
                    activity.addressInput.setText(jsonObject.getString("COM_ADDRESS"));
                    if (!"".equals(jsonObject.getString("COM_ADDRESS").trim())) {
                        activity.addressInput.setEnabled(false);
                    }
                }
                if (jsonObject.has("COUNTRY")) {
                    List stringList = Arrays.asList(activity.getResources().getStringArray(R.array.spn_array_countries));
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, stringList);
                    // The position comes from an adapter over R.array.spn_array_countries, so the
                    // received text must equal one of that array's entries.
                    activity.countrySpinner.setSelection(arrayAdapter.getPosition(jsonObject.getString("COUNTRY")));
                    // The spinner is locked for any trimmed value other than "0".
                    if (!"0".equals(jsonObject.getString("COUNTRY").trim())) {
                        activity.countrySpinner.setEnabled(false);
                    }
                }
                if (jsonObject.has("COM_HOT")) {
                    activity.hotlineInput.setText(jsonObject.getString("COM_HOT"));
                }
                if (jsonObject.has("COM_LAND")) {
                    activity.landPhoneInput.setText(jsonObject.getString("COM_LAND"));
                }
                if (jsonObject.has("COM_MOB")) {
                    activity.mobileInput.setText(jsonObject.getString("COM_MOB"));
                }
                if (jsonObject.has("COM_WEB")) {
                    activity.websiteInput.setText(jsonObject.getString("COM_WEB"));
                }
                if (jsonObject.has("COM_EMAIL")) {
                    activity.emailInput.setText(jsonObject.getString("COM_EMAIL"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try block, so the dialog closes whether parsing finishes or stops on
        // JSONException.
        activity.progressDialog.dismiss();
    }
}
