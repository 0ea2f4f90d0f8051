/*
 * On a dialog button press, posts the signed-in email and the device's Android ID to the backend's
 * business profile script. The data goes as a one-element JSON array, and the response and errors
 * go to download handlers bound to the same activity.
 */
package app.handlers;

import android.content.DialogInterface;
import android.provider.Settings;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.DownloadDataActivity;
import app.data.RequestQueueManager;

import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Request;
import app.listeners.ResourceUtils;

public final class ProfileRequestClickListener implements DialogInterface.OnClickListener {
    public final DownloadDataActivity.SyncCompanyTask handler;
    public ProfileRequestClickListener(DownloadDataActivity.SyncCompanyTask handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DownloadDataActivity activity = handler.activity;

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("E", activity.session.getEmail());
            jsonObject.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is added even if a put failed, so the request carries whichever fields were
        // set.
        jsonArray.put(jsonObject);

        // The URL is the backend_url string resource joined with the script name.
        String url = ResourceUtils.buildUrl(activity.getResources(), R.string.backend_url, new StringBuilder(), "getBusinessProfile.php");
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST, url, jsonArray, new DownloadDataResponseHandler(activity), new DownloadErrorCallback(activity));
        // The request goes on the shared queue, so this returns at once and the result arrives
        // later through the handlers.
        RequestQueueManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }
}
