/*
 * Receives network and location callbacks for several screens and routes each one to the activity
 * passed in, which is cast according to the kind number. A response is read as a JSON object: kind
 * 2 handles a device check and data-download setup, and any other kind handles sign-up results.
 * Errors for kind 1 go to the account-activation screen and errors for any other kind go to the
 * subscription-renewal screen. A completed location task always targets the transaction screen.
 * All results are written into fields of the owning activity, so the caller must pair each kind
 * with the matching activity type.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.ActivateAccount;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.DownloadDataStarter;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import com.lannoren.lannoren.activities.SignUpActivity;

import app.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

public final class ServerCallbacks implements OnCompleteListener<Location>, Response.Listener, Response.ErrorListener {
    /**
     * Chooses the branch in onResponse and onErrorResponse; onComplete ignores it.
     */
    public final int kind;
    /**
     * Owning screen. Each branch casts it to one specific activity type.
     */
    public final Activity activity;

    public ServerCallbacks(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object result) {
        switch (kind) {
            default: // SignUpActivity
                String type, message;
                Toast t;

                type = "";
                try {
                    // Reads the status from key S. A missing key or a JSON error leaves it empty,
                    // which falls through to the generic unknown-error toast.
                    type = ((JSONObject) result).has("S") ? ((JSONObject) result).getString("S") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ("EXIST".equals(type)) {
                    message = "This email address already exist";
                    t = ToastUtils.warning(((SignUpActivity) activity), message, true);
                } else if ("BANNED".equals(type)) {
                    message = "Your email was banned";
                    t = ToastUtils.warning(((SignUpActivity) activity), message, true);
                } else if ("UNKNOWN".equals(type)) {
                    message = "Unknown error";
                    t = ToastUtils.error(((SignUpActivity) activity), message, Toast.LENGTH_LONG, true);
                } else if ("UPDATE".equals(type)) {
                    ((SignUpActivity) activity).progressDialog.dismiss();
                    ((SignUpActivity) activity).hideKeyboard();
                    // UPDATE sends the user to the business profile as a new member, while SUCCESS
                    // goes to account activation. Both dismiss the progress dialog and finish
                    // sign-up without a toast.
                    Intent intent = new Intent(((SignUpActivity) activity).getApplicationContext(), BusinessProfile.class);
                    intent.putExtra("email", ((SignUpActivity) activity).email);
                    intent.putExtra("newMember", true);
                    ((SignUpActivity) activity).startActivity(intent);
                    ((SignUpActivity) activity).finish();
                    return;
                } else if ("SUCCESS".equals(type)) {
                    ((SignUpActivity) activity).progressDialog.dismiss();
                    ((SignUpActivity) activity).hideKeyboard();
                    Intent intent = new Intent(((SignUpActivity) activity).getApplicationContext(), ActivateAccount.class);
                    intent.putExtra("email", ((SignUpActivity) activity).email);
                    ((SignUpActivity) activity).startActivity(intent);
                    ((SignUpActivity) activity).finish();
                    return;
                } else {
                    message = "Unknown error";
                    t = ToastUtils.error(((SignUpActivity) activity), message, Toast.LENGTH_LONG, true);
                }

                // Only the message branches reach this point, so the user stays on the sign-up
                // form with the toast shown and the progress dialog dismissed.
                t.show();
                ((SignUpActivity) activity).progressDialog.dismiss();
                return;
            case 2: // DownloadDataActivity
                String server_status = "";
                int mod_user = 0;
                Integer desktopVersionInteger = 0;
                String companyName, companyEmail, companyAddress, companyPhone;
                Integer rewardPointsInteger = 0;
                String rewardExpiryString = "";

                companyName = "";
                companyEmail = "";
                companyAddress = "";
                companyPhone = "";

                try {
                    //CHECK IF MOD_USER EXIST.
                    if (((JSONObject) result).has("MOD_USER")) {
                        ((DownloadDataActivity) activity).initialMode = ((JSONObject) result).getInt("MOD_USER");
                    }

                    // The folder is the MOD_USER value divided by 1000 and rounded up, then a
                    // slash and DIR_NAME; for example, 2500 gives '3/' plus the name. Without
                    // MOD_USER, the activity's previous initialMode is used.
                    if (((JSONObject) result).has("DIR_NAME")) {
                        ((DownloadDataActivity) activity).companyFolder = Integer.valueOf((int) Math.ceil(((DownloadDataActivity) activity).initialMode / 1000.0)).toString() + "/" + ((JSONObject) result).getString("DIR_NAME");
                    }

                    if (((JSONObject) result).has("DOWNLOADKEY")) {
                        ((DownloadDataActivity) activity).dataDownloadKey = ((JSONObject) result).getString("DOWNLOADKEY");
                    }

                    // Keys missing from the response keep their defaults. A JSON error stops
                    // parsing at the failing key, so later values keep their defaults while
                    // earlier ones stay set.
                    server_status = ((JSONObject) result).has("STATUS") ? ((JSONObject) result).getString("STATUS") : "";
                    mod_user = ((JSONObject) result).has("MOD_USER") ? ((JSONObject) result).getInt("MOD_USER") : 0;
                    desktopVersionInteger = (((JSONObject) result).has("DESKTOPVERSION") ? ((JSONObject) result).getInt("DESKTOPVERSION") : 0);
                    rewardPointsInteger = (((JSONObject) result).has("POINTS") ? ((JSONObject) result).getInt("POINTS") : 0);
                    if (((JSONObject) result).has("EXPIRY")) {
                        rewardExpiryString = ((JSONObject) result).getString("EXPIRY").toLowerCase();
                    }
                    if (((JSONObject) result).has("EMAIL")) {
                        companyEmail = ((JSONObject) result).getString("EMAIL").toLowerCase();
                    }
                    if (((JSONObject) result).has("COMPANY")) {
                        companyName = ((JSONObject) result).getString("COMPANY");
                    }
                    if (((JSONObject) result).has("ADDRESS")) {
                        companyAddress = ((JSONObject) result).getString("ADDRESS");
                    }
                    if (((JSONObject) result).has("PHONE")) {
                        companyPhone = ((JSONObject) result).getString("PHONE");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // NEW, NOT-APPROVED and UNKNOWN show a message and keep the user on this screen.
                // Any status other than these and APPROVED gets the generic error.
                if ("NEW".equals(server_status)) {
                    message = "You are trying to login with a new device. Please sign-in to www.shopdesk.example to approve this device";
                    t = ToastUtils.warning(((DownloadDataActivity) activity), message, true);
                } else if ("NOT-APPROVED".equals(server_status)) {
                    message = "Your device is not approved. Please sign-in to www.shopdesk.example to approve this device";
                    t = ToastUtils.error(((DownloadDataActivity) activity), message, Toast.LENGTH_LONG, true);
                } else if ("UNKNOWN".equals(server_status)) {
                    message = "Something went wrong. Please contact ShopDesk for support";
                    t = ToastUtils.error(((DownloadDataActivity) activity), message, Toast.LENGTH_LONG, true);
                } else if ("APPROVED".equals(server_status)) {
                    // An approved device with no company name runs checkDatabase and is then sent
                    // to the business profile as a new member.
                    if ("".equals(companyName)) {
                        ((DownloadDataActivity) activity).checkDatabase();
                        Intent intent = new Intent(((DownloadDataActivity) activity).getApplicationContext(), BusinessProfile.class);
                        intent.putExtra("email", ((DownloadDataActivity) activity).email);
                        intent.putExtra("newMember", true);
                        ((DownloadDataActivity) activity).startActivity(intent);
                        ((DownloadDataActivity) activity).finish();
                        return;
                    }
                    if (mod_user != 0) {
                        // The desktop data version must be at least the number in the
                        // supported_desktop_version string resource. For instance, with a resource
                        // of 5, a DESKTOPVERSION of 4, or a missing one read as 0, shows the
                        // upgrade warning.
                        int max_supported = Integer.parseInt(((DownloadDataActivity) activity).getResources().getString(R.string.supported_desktop_version));
                        if (desktopVersionInteger >= max_supported) {
                            ((DownloadDataActivity) activity).session.save(1, 0, 0, companyEmail, companyName, companyAddress, companyPhone, "", "", "");

                            SimpleDateFormat dfTime_ls = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String last_time = dfTime_ls.format(new Date());
                            String rewardPointsString = rewardPointsInteger.toString();

                            // Writes the current time, reward points and expiry into encrypted
                            // preferences with an AES256-GCM master key, and stores the expiry
                            // under two keys with the same value. Any failure is printed and
                            // ignored, so the download still starts.
                            try {
                                MasterKey config = new MasterKey.Builder(((DownloadDataActivity) activity).getApplicationContext()).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
                                SharedPreferences _preferences = EncryptedSharedPreferences.create(((DownloadDataActivity) activity).getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                                SharedPreferences.Editor _editor = _preferences.edit();
                                _editor.putString("last_time", last_time);
                                _editor.apply();

                                _editor = _preferences.edit();
                                _editor.putString("reward_points", rewardPointsString);
                                _editor.apply();

                                _editor = _preferences.edit();
                                _editor.putString("expiry_date", rewardExpiryString);
                                _editor.apply();

                                _editor = _preferences.edit();
                                _editor.putString("reward_expiry_date", rewardExpiryString);
                                _editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // initialMode came from the same MOD_USER value as mod_user. The
                            // download runs on a new thread, and this path returns without a toast
                            // and without dismissing the dialog.
                            if ((((DownloadDataActivity) activity).initialMode) != 0) {
                                new Thread(new DownloadDataStarter(((DownloadDataActivity) activity))).start();
                            }
                            return;
                        } else {
                            message = "Please upload data form latest version of ShopDesk desktop application";
                            t = ToastUtils.warning(((DownloadDataActivity) activity), message, true);
                        }
                    } else {
                        message = "Something went wrong. Please contact ShopDesk for support";
                        t = ToastUtils.error(((DownloadDataActivity) activity), message, Toast.LENGTH_LONG, true);
                    }
                } else {
                    message = "Something went wrong. Please contact ShopDesk for support";
                    t = ToastUtils.error(((DownloadDataActivity) activity), message, Toast.LENGTH_LONG, true);
                }

                // Message paths end by showing the toast, hiding the keyboard, dismissing the
                // dialog and re-enabling the controls.
                t.show();
                ((DownloadDataActivity) activity).hideKeyboard();
                ((DownloadDataActivity) activity).dialog.dismiss();
                ((DownloadDataActivity) activity).enableControlsLater();
                return;
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (kind) {
            default: // RenewSubscriptionActivity
                ((RenewSubscriptionActivity) activity).progressDialog.dismiss();
                ToastUtils.error(((RenewSubscriptionActivity) activity).getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
                return;
            // Kind 1 handles errors for the activation screen the same way.
            case 1: // ActivateAccount
                ((ActivateAccount) activity).progressDialog.dismiss();
                ToastUtils.error(((ActivateAccount) activity).getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
                return;
        }
    }

    @Override
    public final void onComplete(Task<Location> locationResult) {
        // TransActivity
        final TransActivity tao = ((TransActivity) activity);
        // A failed task and a null last-known location both lead to a request for a fresh fix.
        Location location = locationResult.isSuccessful() ? (Location) locationResult.getResult() : null;
        if (location == null) {
            // Requests a single high-accuracy update with a 10000 ms interval and no
            // fastest-interval limit. It is delivered to the activity's locationCallback on the
            // calling thread's looper, and the new client replaces the activity's locationTracker.
            LocationRequest request = new LocationRequest();
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            request.setInterval(10000L);
            request.setFastestInterval(0L);
            request.setNumUpdates(1);
            tao.locationTracker = LocationServices.getFusedLocationProviderClient(tao);
            tao.locationTracker.requestLocationUpdates(request, tao.locationCallback, Looper.myLooper());
        } else {
            // A known location is stored directly in the activity's longitude and latitude fields.
            tao.longitude = location.getLongitude();
            tao.latitude = location.getLatitude();
        }
    }
}
