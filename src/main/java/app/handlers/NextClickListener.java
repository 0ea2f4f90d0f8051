/*
 * Each mode casts the stored activity, then does one of three things. Modes 1 and 2 start another
 * screen and finish this one, unless mode 2 finds the report disabled and shows a refusal instead.
 * Any other mode locks the subscription screen and starts an ad load whose result goes to
 * RewardedAdLoadHandler. Mode 1 passes the five category spinner selections and loadMethod as
 * string extras. Mode 2 first reads a per-user setting from the database.
 */
package app.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.PriceUpdateActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.SubscriptionExpiredActivity;
import com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity;

/**
 * Click handler of three screens, chosen by mode: 1 is ItemCategoryActivity's "Next" (the price
 * list of the chosen categories), 2 TransActivity's billing report and any other value
 * SubscriptionExpiredActivity's "Earn Rewards" (a rewarded ad). The activity must be of the
 * mode's type or the cast throws ClassCastException.
 */
public final class NextClickListener implements View.OnClickListener {

    /**
     * Cast on each click to the type the mode needs; the constructor does not check it.
     */
    public final Activity activity;
    public final int mode;

    public NextClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 1: {
                ItemCategoryActivity category = (ItemCategoryActivity) activity;
                // PriceUpdateActivity filters by C1 to C5 and hands DEST back on return.
                Intent intent = new Intent(category.getApplicationContext(), PriceUpdateActivity.class);
                intent.putExtra("C1", selectedText(category.spnCat1));
                intent.putExtra("C2", selectedText(category.spnCat2));
                intent.putExtra("C3", selectedText(category.spnCat3));
                intent.putExtra("C4", selectedText(category.spnCat4));
                intent.putExtra("C5", selectedText(category.spnCat5));
                // loadMethod is sent as text through String.valueOf, so the next screen receives a
                // string.
                intent.putExtra("DEST", String.valueOf(category.loadMethod));
                category.startActivity(intent);
                // Finishing removes this screen from the back stack, so the price list replaces
                // it.
                category.finish();
                break;
            }
            case 2: {
                TransActivity trans = (TransActivity) activity;
                int isDisabled = 0;
                Cursor cursor = trans.dbHelper.getSettingValue1(trans.userId, "settings_disable_billing_summary_report");
                // If several rows come back, the last one wins; with no row isDisabled stays 0 and
                // the report opens.
                while (cursor.moveToNext()) {
                    isDisabled = cursor.getInt(0);
                }
                cursor.close();
                // Only a stored 0, or no row at all, allows the report; any other value, e.g. 1,
                // shows the not-authorized dialog.
                if (isDisabled == 0) {
                    Intent intent = new Intent(trans.getApplicationContext(), ReportsBillingValueSummaryActivity.class);
                    intent.putExtra("TRANS_TYPE", Integer.toString(trans.transType));
                    intent.putExtra("BACK_TO", "BILLING");
                    trans.startActivity(intent);
                    trans.finish();
                } else {
                    trans.showNotAuthorizedDialog();
                }
                break;
            }
            default: {
                SubscriptionExpiredActivity expired = (SubscriptionExpiredActivity) activity;
                // All action buttons stay off and the dialog stays up until the ad callbacks
                // re-enable them.
                expired.renewButton.setEnabled(false);
                expired.renewByRewardPointsButton.setEnabled(false);
                expired.earnRewardsButton.setEnabled(false);
                expired.buyPointsButton.setEnabled(false);
                expired.progressDialog = new ProgressDialog(expired);
                expired.progressDialog.setTitle("Loading advertisement.");
                expired.progressDialog.setMessage("Please wait...");
                expired.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                expired.progressDialog.setCancelable(false);
                expired.progressDialog.show();
                // The load call returns at once; the outcome arrives later in
                // RewardedAdLoadHandler, which is given the activity so it can reach its buttons
                // and dialog.
                RewardedAd.load(expired, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
                        new RewardedAdLoadHandler(expired));
                break;
            }
        }
    }

    private static String selectedText(Spinner spinner) {
        // A spinner with nothing selected gives an empty string instead of null, so every category
        // extra is a string.
        return spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString();
    }
}
