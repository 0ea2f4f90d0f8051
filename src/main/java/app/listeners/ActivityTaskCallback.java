/*
 * Serves two async sources: Volley request failures, branched on mode, and the completion of a
 * Play services Location task, which ignores mode and always treats the host as PaymentsActivity.
 * A found location is copied straight onto the activity; a missing one starts a one-shot fused
 * location request whose fix goes to the activity's own locationCallback. A request failure either
 * leaves the sync screen for NoInternetActivity or only shows a short error toast.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.activities.NoInternetActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import app.toast.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Request error callback for {@link DataSyncActivity} (mode 0) and
 * {@link SelectAndDownloadDataActivity} (any other mode), and the
 * location result callback for {@link PaymentsActivity}.
 */
public final class ActivityTaskCallback implements Response.ErrorListener, OnCompleteListener<Location> {

    public final int mode;
    public final Activity activity;

    public ActivityTaskCallback(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<Location> task) {
        // The cast runs before the try, so a host of another type throws ClassCastException
        // instead of being shown in the toast.
        PaymentsActivity paymentsActivity = (PaymentsActivity) this.activity;
        try {
            // getResult throws when the task failed; that lands in the catch and is shown as a
            // long toast.
            final Location location = task.getResult();
            if (location == null) {
                // No location available yet: request location updates
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // A 10 s interval with a fastest interval of 0 accepts any earlier fix, and a
                // single update ends the request after the first fix.
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(0L);
                locationRequest.setNumUpdates(1);
                paymentsActivity.fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(paymentsActivity);
                // The callback is delivered on the calling thread's looper.
                paymentsActivity.fusedLocationProviderClient.requestLocationUpdates(locationRequest,
                        paymentsActivity.locationCallback, Looper.myLooper());
            } else {
                paymentsActivity.longitude = location.getLongitude();
                paymentsActivity.latitude = location.getLatitude();
            }
        } catch (Exception ex) {
            ToastUtils.error(paymentsActivity, ex.toString(),
                    Toast.LENGTH_LONG, true).show();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (this.mode) {
            case 0: {
                DataSyncActivity dataSyncActivity = (DataSyncActivity) this.activity;
                // The dialog is dismissed before finish so it does not outlive the activity's
                // window.
                dataSyncActivity.progressDialog.dismiss();
                dataSyncActivity.startActivity(new Intent(
                        dataSyncActivity.getApplicationContext(), NoInternetActivity.class));
                dataSyncActivity.finish();
                return;
            }

            default: {
                Context context = (SelectAndDownloadDataActivity) this.activity;
                ToastUtils.error(context.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_SHORT, true).show();
                return;
            }
        }
    }
}
