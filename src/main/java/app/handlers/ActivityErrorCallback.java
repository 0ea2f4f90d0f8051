/*
 * Routes a Volley request failure to the screen that made the request, chosen by the type code
 * given at construction. Type 0 expects a SelectAndDownloadDataActivity and sends the user to the
 * no-internet screen. Any other value expects a DailySummaryActivity and shows an error toast.
 */
package app.handlers;

import android.content.Intent;
import android.widget.Toast;

import com.lannoren.lannoren.activities.NoInternetActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;


import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ActivityErrorCallback implements Response.ErrorListener {
    public final AppCompatActivity activity;
    /**
     * Selects the handler: 0 means download, anything else means summary. The matching activity
     * class must be passed, or the cast in onErrorResponse throws ClassCastException.
     */
    public final int type;

    public ActivityErrorCallback(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        switch (type) {
            case 0:
                onDownloadError((SelectAndDownloadDataActivity) activity, error);
                break;
            default:
                onSummaryError((DailySummaryActivity) activity, error);
        }
    }

    private void onDownloadError(SelectAndDownloadDataActivity selectAndDownload, VolleyError error) {
        // The progress dialog is dismissed before the activity finishes, then the current screen
        // is closed once NoInternetActivity is launched.
        selectAndDownload.progressDialog.dismiss();
        Intent i = new Intent(selectAndDownload.getApplicationContext(), NoInternetActivity.class);
        selectAndDownload.startActivity(i);
        selectAndDownload.finish();
    }

    private void onSummaryError(DailySummaryActivity dailySummaryActivity, VolleyError serverError) {
        // Shows the Volley error's own message as a short error toast.
        ToastUtils.error(dailySummaryActivity.getApplicationContext(), serverError.getMessage(), Toast.LENGTH_SHORT, true).show();
    }

}
