/*
 * Volley error listener for the data sync screen that shows the failure's message as an error
 * toast. The toast is built on the application context taken from the activity held at
 * construction.
 */
package app.listeners;

import android.content.Context;
import android.widget.Toast;

import com.lannoren.lannoren.DataSyncActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.toast.ToastUtils;

public final class DataSyncFailureCallback implements Response.ErrorListener {
    public final DataSyncActivity activity;

    public DataSyncFailureCallback(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Context context = activity;
        // A short toast that shows error.getMessage() as its text.
        ToastUtils.error(context.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
    }
}
