/*
 * Handles successful Volley responses for two screens, chosen by the type code given at
 * construction. Type 0 takes a JSONObject with download and reward details and hands them to
 * SelectAndDownloadDataActivity. Any other type takes a JSONArray of category/value rows, fills
 * the daily summary fields, derives totals and balance, and writes all figures to the
 * DailySummaryActivity views.
 */
package app.handlers;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

public final class JsonSummaryCallback implements Response.Listener {
    public final AppCompatActivity activity;
    /**
     * Selects the handler: 0 means download, anything else means summary. The activity and the
     * response shape must match, or the casts in onResponse throw ClassCastException.
     */
    public final int type;

    public JsonSummaryCallback(AppCompatActivity activity, int type) {
        this.type = type;
        this.activity = activity;

    }

    @Override
    public final void onResponse(Object response) {
        switch (type) {
            case 0:
                onDownloadResponse((SelectAndDownloadDataActivity) activity, (JSONObject) response);
                break;
            default:
                onSummaryResponse((DailySummaryActivity) activity, (JSONArray) response);
        }
    }



    private void onDownloadResponse(SelectAndDownloadDataActivity s, JSONObject response) {
        try {
            // When "ID" is absent, nothing is read and the progress dialog is left showing.
            if (response.has("ID")) {
                response.getInt("ID");
                s.companyFolder = response.getString("P");
                s.syncValue = response.getString("K");
                final int sPaymentBeingBooked = response.getInt("I");
                s.localAppVersion = response.getInt("D");
                final String sRewardMessage = response.getString("Y");

                // The dialog is dismissed on success and in the JSONException handler, once the
                // fields are read or one fails.
                s.progressDialog.dismiss();
                // The reward details are saved with the current time formatted as yyyy-MM-dd
                // HH:mm:ss, the "I" value as a decimal string, and the "Y" message.
                s.saveRewardDetails(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), Integer.toString(sPaymentBeingBooked), sRewardMessage);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
            s.progressDialog.dismiss();
        }
    }

    private void onSummaryResponse(DailySummaryActivity dailySummaryActivity, JSONArray response) {


        try {
            // Rows without "T" are skipped. "T" selects a field from 0 to 7 and "V" holds its
            // value; other codes are ignored. A repeated code overwrites the earlier value.
            for (int i = 0; i < response.length(); i++) {
                JSONObject jsonObject = response.getJSONObject(i);
                if (jsonObject.has("T")) {
                    // Code 0 also carries the summary date in "L". Non-numeric "T" or "V" text
                    // raises NumberFormatException, which the JSONException handler does not
                    // catch.
                    if (Integer.parseInt(jsonObject.getString("T")) == 0) {
                        dailySummaryActivity.summaryDate = jsonObject.getString("L");
                        dailySummaryActivity.totalSale = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 1) {
                        dailySummaryActivity.opb = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 2) {
                        dailySummaryActivity.cashReceiving = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 3) {
                        dailySummaryActivity.otherIncome = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 4) {
                        dailySummaryActivity.expenses = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 5) {
                        dailySummaryActivity.bankDeposit = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 6) {
                        dailySummaryActivity.purchasing = Double.parseDouble(jsonObject.getString("V"));
                    }

                    if (Integer.parseInt(jsonObject.getString("T")) == 7) {
                        dailySummaryActivity.cashRefund = Double.parseDouble(jsonObject.getString("V"));
                    }
                }
            }

            // For example, opb 100, cash 50 and other income 10 give receiving 160. Expenses 20,
            // deposit 30, purchasing 40 and refund 10 give debit 100. The balance is 60.
            dailySummaryActivity.totalReceiving = dailySummaryActivity.opb + dailySummaryActivity.cashReceiving + dailySummaryActivity.otherIncome;
            dailySummaryActivity.debit= dailySummaryActivity.expenses + dailySummaryActivity. bankDeposit + dailySummaryActivity.purchasing + dailySummaryActivity.cashRefund;
            dailySummaryActivity.balance = dailySummaryActivity.totalReceiving - dailySummaryActivity.debit;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dailySummaryActivity.lastUpdatedView.setText(new StringBuilder("LAST UPDATED ON: ").append(dailySummaryActivity.summaryDate).toString());
        // Each figure is shown with two decimals in the default locale, so 60 becomes "60.00".
        dailySummaryActivity.totalInvoicingView.setText(String.format("%.2f", dailySummaryActivity.totalSale));
        dailySummaryActivity.opbView.setText(String.format("%.2f", dailySummaryActivity.opb));
        dailySummaryActivity.cashReceivingView.setText(String.format("%.2f", dailySummaryActivity.cashReceiving));
        dailySummaryActivity.otherIncomeView.setText(String.format("%.2f", dailySummaryActivity.otherIncome));
        dailySummaryActivity.expensesView.setText(String.format("%.2f", dailySummaryActivity.expenses));
        dailySummaryActivity.bankDepositView.setText(String.format("%.2f", dailySummaryActivity.bankDeposit));
        dailySummaryActivity.purchasingView.setText(String.format("%.2f", dailySummaryActivity.purchasing));
        dailySummaryActivity.cashRefundView.setText(String.format("%.2f", dailySummaryActivity.cashRefund));
        dailySummaryActivity.balanceView.setText(String.format("%.2f", dailySummaryActivity.balance));
        dailySummaryActivity.totalReceivingView.setText(String.format("%.2f", dailySummaryActivity.totalReceiving));
        dailySummaryActivity.debitTotalView.setText(String.format("%.2f", dailySummaryActivity.debit));
        // Print and refresh are re-enabled after every response, whether or not parsing succeeded.
        dailySummaryActivity.printButton.setEnabled(true);
        dailySummaryActivity.refreshButton.setEnabled(true);
    }
}
