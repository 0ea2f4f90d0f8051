package app.listeners;

import android.util.Log;

import com.lannoren.lannoren.DataSyncActivity;

import j2.a_2;

/**
 * Full-screen ad callbacks. fileCache is cleared on dismissal and on show failure, but buttons are
 * re-enabled only on dismissal.
 */
public final class AdContentCallback extends a_2 {
    public final AdLoadListener owner;

    public AdContentCallback(AdLoadListener owner) {
        super();
        this.owner = owner;
    }

    @Override

    public final void c() {
        DataSyncActivity.enableButtons(owner.activity);
        Log.d("ADMOB", "Ad dismissed fullscreen content.");
        owner.activity.fileCache = null;
    }

    @Override

    public final void d() {
        // On failure the buttons stay as they are; only fileCache is cleared.
        Log.e("ADMOB", "Ad failed to show fullscreen content.");
        owner.activity.fileCache = null;
    }

    @Override

    public final void f() {
        Log.d("ADMOB", "Ad showed fullscreen content.");
    }

    @Override

    public final void e() {
        Log.d("ADMOB", "Ad recorded an impression.");
    }

    @Override

    public final void b() {
        Log.d("ADMOB", "Ad was clicked.");
    }
}
