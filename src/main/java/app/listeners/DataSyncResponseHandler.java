/*
 * Handles a successful sync-status reply for DataSyncActivity. When the JSON carries "ID", it
 * copies the folder, key and counts onto the activity, dismisses the progress dialog, saves the
 * reward points with the current local time and shows the controls that fit the session's install
 * value. A reply without "ID" changes nothing and leaves the dialog up.
 */
package app.listeners;

import android.view.View;

import com.lannoren.lannoren.DataSyncActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;


public final class DataSyncResponseHandler implements Response.Listener {
    public final DataSyncActivity activity;

    public DataSyncResponseHandler(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object responseObj) {
        DataSyncActivity dataSyncActivity = this.activity;
        // The listener is raw, so the reply is cast; anything other than a JSONObject throws
        // ClassCastException.
        JSONObject response = (JSONObject)responseObj;
        int getRewardPoints = 0;

        try {
            if (response.has("ID")) {
                // The value is not kept, but a non-integer "ID" throws JSONException and goes to
                // the catch.
                response.getInt("ID");

                String remoteFolder = response.getString("P");
                dataSyncActivity.remoteFolder = remoteFolder;
                String downloadKey = response.getString("K");
                dataSyncActivity.downloadKey = downloadKey;
                getRewardPoints = response.getInt("I");
                dataSyncActivity.pendingCount = getRewardPoints;
                dataSyncActivity.pendingTotal = response.getInt("D");
                String rewardInfo = response.getString("Y");

                // The dialog is closed only after every key has been read; a missing key jumps to
                // the catch, which closes it instead.
                dataSyncActivity.progressDialog.dismiss();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String getSyncedDate = sdf.format(new Date());
                // The sync time is saved as year-month-day hours:minutes:seconds text, together
                // with the point count from "I" and the text from "Y".
                dataSyncActivity.saveRewardPoints(getSyncedDate, Integer.toString(getRewardPoints), rewardInfo);
                Integer companyId = dataSyncActivity.session.getInstall();
                String s;
                // An install value of 1 shows only the download button, relabelled; any other
                // value reveals the full set of sync, backup and reward controls.
                if (companyId == 1) {
                    dataSyncActivity.downloadButton.setText("Download Data");
                    dataSyncActivity.downloadButton.setVisibility(View.VISIBLE);
                } else {
                    dataSyncActivity.downloadButton.setVisibility(View.VISIBLE);
                    dataSyncActivity.syncBillsButton.setVisibility(View.VISIBLE);
                    dataSyncActivity.backupButton.setVisibility(View.VISIBLE);
                    dataSyncActivity.earnRewardsButton.setVisibility(View.VISIBLE);
                    dataSyncActivity.buyRewardPointsButton.setVisibility(View.VISIBLE);
                    dataSyncActivity.rewardText.setVisibility(View.VISIBLE);
                    dataSyncActivity.syncText.setVisibility(View.VISIBLE);
                    dataSyncActivity.rewardPointsText.setVisibility(View.VISIBLE);
                    dataSyncActivity.uploadDataText.setVisibility(View.VISIBLE);
                    dataSyncActivity.downloadDataText.setVisibility(View.VISIBLE);
                    dataSyncActivity.backupDatabaseText.setVisibility(View.VISIBLE);
                    dataSyncActivity.selectWhatToDownloadCheckBox.setVisibility(View.VISIBLE);
                    // For 12 points the label reads "Total Reward Points You Have: 12".
                    s = "Total Reward Points You Have: " + Integer.toString(getRewardPoints);
                    dataSyncActivity.rewardPointsText.setText(s);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Closing the dialog here keeps a malformed reply from leaving the screen blocked.
            dataSyncActivity.progressDialog.dismiss();
        }

    }
}
