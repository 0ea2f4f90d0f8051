package app.handlers;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;

public final class FullScreenAdCallback extends FullScreenContentCallback {

    public final RewardedAdLoadHandler loader;

    public FullScreenAdCallback(final RewardedAdLoadHandler loader) {
        super();
        this.loader = loader;
    }

    /**
     * Called when fullscreen content failed to show.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.e("ADMOB", "Ad failed to show fullscreen content.");
        loader.activity.helper = null;
    }

    /**
     * Called when ad showed the fullscreen content.
     */
    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("ADMOB", "Ad showed fullscreen content.");
    }

    /**
     * Called when an impression is recorded for an ad.
     */
    @Override
    public void onAdImpression() {
        Log.d("ADMOB", "Ad recorded an impression.");
    }

    /**
     * Called when ad is dismissed.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        SubscriptionExpiredActivity.enableButtons(loader.activity);
        Log.d("ADMOB", "Ad dismissed fullscreen content.");
        loader.activity.helper = null;
    }

    /**
     * Called when ad is clicked.
     */
    @Override
    public void onAdClicked() {
        Log.d("ADMOB", "Ad was clicked.");
    }
}
