package app.listeners;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.lannoren.lannoren.TransContActivity;

import java.util.Objects;

public final class TransLocationCallback implements g5.c_2 {

    public final TransContActivity transActivity;

    public TransLocationCallback(TransContActivity transActivity) {
        this.transActivity = transActivity;
    }

    @Override
    public final void b(g5.g_2 locationResult) {
        TransContActivity self = transActivity;
        int qesAplEntId = TransContActivity.NO_SELECTION;
        Objects.requireNonNull(self);
        // Any exception is caught and its text passed on for display, so a location failure does
        // not end the activity.
        try {
            final Location qesItem = (Location) locationResult.i();
            if (qesItem == null) {
                // No last known location: request a fresh single update
                final int qesQty = 100;
                final LocationRequest locationRequest = new LocationRequest();
                locationRequest.i = qesQty;
                locationRequest.e();
                locationRequest.k = 0;
                locationRequest.n_2 = 1;
                int gmsConstant = c5.c_2.a;
                // A new client replaces self.locationClient each time the result is null. Updates
                // go to self.locationCallback on this thread's looper.
                self.locationClient = new z4.e_2(self);
                self.locationClient.e(locationRequest, self.locationCallback, Looper.myLooper());
            } else {
                // These coordinates are passed to saveItem when items are added. Until a location
                // arrives they keep their earlier values.
                self.longitude = qesItem.getLongitude();
                self.latitude = qesItem.getLatitude();
            }
        } catch (Exception e) {
            a9.a_2.b(self, e.toString(), 1, true).show();
        }
    }

}
