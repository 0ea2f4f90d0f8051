/*
 * Receives the result of a last-known-location request for TransContActivity and stores its
 * longitude and latitude on the activity, which later passes them to saveItem. When there is no
 * last known location, it asks the fused location provider for one fresh high-accuracy update,
 * delivered to the activity's locationCallback. Any exception, including one from getResult on a
 * failed task, is shown as a long error toast.
 */
package app.listeners;

import android.location.Location;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.lannoren.lannoren.TransContActivity;

import java.util.Objects;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.toast.ToastUtils;

public final class TransLocationCallback implements OnCompleteListener<Location> {

    public final TransContActivity transActivity;

    public TransLocationCallback(TransContActivity transActivity) {
        this.transActivity = transActivity;
    }

    @Override
    public final void onComplete(Task<Location> locationResult) {
        TransContActivity self = transActivity;
        Objects.requireNonNull(self);
        try {
            final Location location = locationResult.getResult();
            if (location == null) {
                // No last known location: request a fresh single update
                final LocationRequest locationRequest = new LocationRequest();
                // High accuracy with a 10 s interval, no fastest-interval limit and one update:
                // the request stops by itself after the first fix is delivered.
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(10000L);
                locationRequest.setFastestInterval(0L);
                locationRequest.setNumUpdates(1);
                self.locationClient = LocationServices.getFusedLocationProviderClient(self);
                // The update goes to the activity's own locationCallback on the current thread's
                // looper, so the coordinates are not set here on this path.
                self.locationClient.requestLocationUpdates(locationRequest, self.locationCallback, Looper.myLooper());
            } else {
                // Overwrites both fields, which saveItem reads when the next item line is saved.
                self.longitude = location.getLongitude();
                self.latitude = location.getLatitude();
            }
        } catch (Exception e) {
            ToastUtils.error(self, e.toString(), Toast.LENGTH_LONG, true).show();
        }
    }

}
