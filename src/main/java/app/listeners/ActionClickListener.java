/*
 * One View click handler serves three screens, chosen by the action code given at construction.
 * Each branch casts host to the activity it expects, so pairing a code with another activity
 * throws ClassCastException. Code 0 starts loading a rewarded ad on the data sync screen, code 1
 * validates and confirms an outgoing message, and any other code leaves the items screen for the
 * units code list.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.ItemsActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Activity host;

    public ActionClickListener(Activity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Disables the five action buttons and shows a non-cancelable progress dialog before
            // the ad request starts, so none of them can be pressed while the ad loads;
            // AdLoadListener receives the load result.
            case 0:
                final DataSyncActivity activity0 = ((DataSyncActivity) host);
                activity0.earnRewardsButton.setEnabled(false);
                activity0.buyRewardPointsButton.setEnabled(false);
                activity0.downloadButton.setEnabled(false);
                activity0.syncBillsButton.setEnabled(false);
                activity0.backupButton.setEnabled(false);
                activity0.progressDialog = new ProgressDialog(activity0);
                activity0.progressDialog.setTitle("Loading advertisement.");
                activity0.progressDialog.setMessage("Please wait...");
                activity0.progressDialog.setProgressStyle(0);
                activity0.progressDialog.setCancelable(false);
                activity0.progressDialog.show();

                RewardedAd.load(activity0, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new AdLoadListener(activity0));
                break;
            case 1:
                final SendEmailActivity activity = ((SendEmailActivity) host);
                activity.hideKeyboard();
                boolean valid = true;
                // The trimmed text is stored on the activity even when it is empty, so input made
                // only of spaces counts as empty and is rejected.
                activity.message = activity.messageInput.getText().toString().trim();
                if ("".equals(activity.message)) {
                    activity.messageInput.setError("Message cannot be empty");
                    activity.messageInput.requestFocus();
                    valid = false;
                }

                if (valid) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Sending message");
                    builder.setMessage("Do you really want to proceed ?");
                    builder.setCancelable(false);
                    // Sending goes on only through the Yes button's ActivityClickListener with
                    // action 1; No uses the shared sendEmailAction listener.
                    builder.setPositiveButton("Yes", new ActivityClickListener(activity, 1));
                    builder.setNegativeButton("No", DialogActionListener.sendEmailAction);
                    builder.show();
                }

                break;
            default:
                ItemsActivity itemsActivity = ((ItemsActivity) host);
                // Passes the list type and the screen to return to as extras, then finishes the
                // items screen so it leaves the back stack.
                Intent intent = new Intent(itemsActivity.getApplicationContext(), CodesActivity.class);
                intent.putExtra("type", "UNITS");
                intent.putExtra("backTo", "Items");
                itemsActivity.startActivity(intent);
                itemsActivity.finish();
                break;
        }
    }
}
