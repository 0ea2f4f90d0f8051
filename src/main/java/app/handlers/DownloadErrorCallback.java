/*
 * Volley error listener for the download screen. It closes the activity's progress dialog, then
 * shows a short error toast with the error's message exactly as getMessage returns it.
 */
package app.handlers;

import android.widget.Toast;

import com.lannoren.lannoren.activities.DownloadDataActivity;

import app.toast.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class DownloadErrorCallback implements Response.ErrorListener {
    public final DownloadDataActivity activity;

    public DownloadErrorCallback(DownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        DownloadDataActivity activity = this.activity;
        activity.dialog.dismiss();
        ToastUtils.error(activity.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
    }
}
