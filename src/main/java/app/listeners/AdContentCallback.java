/*
 * Reacts to full-screen ad lifecycle events for the activity held by the owning AdLoadListener,
 * logging each one under the ADMOB tag. On dismissal it re-enables the sync screen's buttons and
 * clears the activity's fileCache. A failure to show only clears fileCache.
 */
package app.listeners;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.lannoren.lannoren.DataSyncActivity;

public final class AdContentCallback extends FullScreenContentCallback {
    public final AdLoadListener owner;

    public AdContentCallback(AdLoadListener owner) {
        super();
        this.owner = owner;
    }

    @Override

    public final void onAdDismissedFullScreenContent() {
        DataSyncActivity.enableButtons(owner.activity);
        Log.d("ADMOB", "Ad dismissed fullscreen content.");
        owner.activity.fileCache = null;
    }

    @Override

    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        // Unlike dismissal, this path leaves the buttons in their current state.
        Log.e("ADMOB", "Ad failed to show fullscreen content.");
        owner.activity.fileCache = null;
    }

    @Override

    public final void onAdShowedFullScreenContent() {
        Log.d("ADMOB", "Ad showed fullscreen content.");
    }

    @Override

    public final void onAdImpression() {
        Log.d("ADMOB", "Ad recorded an impression.");
    }

    @Override

    public final void onAdClicked() {
        Log.d("ADMOB", "Ad was clicked.");
    }
}
