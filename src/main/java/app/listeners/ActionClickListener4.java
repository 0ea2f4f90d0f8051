/*
 * Routes a view click to one of three screen behaviours, chosen by the integer action fixed at
 * construction, and casts the stored activity to the type that action expects. Action 0 asks for
 * confirmation on the transaction screen and hands a Yes to a save listener. Action 1 leaves
 * invoicing settings for the dashboard. Any other value looks up a per-company setting for the
 * record type chosen on the download screen, then either reports that processing is done or offers
 * to process the downloaded records. Each action must be paired with its matching activity type,
 * or the cast fails.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.InvoicingSettingsActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import app.handlers.EmptyDialogListener;
import app.handlers.NoOpClickListener;
import app.handlers.ProcessDataClickListener;

import androidx.appcompat.app.AppCompatActivity;


/**
 * The action code alone picks the branch; every value other than 0 and 1 falls into the
 * download-screen branch.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    /**
     * Held as the general activity type and cast to the concrete screen type inside each branch.
     */
    public final AppCompatActivity target;
    public final int action;

    public ActionClickListener4(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        // Stays null unless one of the record-type comparisons below matches and assigns a cursor.
        Cursor rows = null;
        switch (this.action) {
            case 0:
                // Throws ClassCastException if this listener was built with action 0 for any other
                // activity.
                TransContActivity transCont = (TransContActivity) this.target;
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(transCont);
                confirmDialog.setTitle("Save and create new trans");
                confirmDialog.setMessage("Do you really want to proceed ?");
                // With cancel disabled, Back or a touch outside cannot close the dialog, so the
                // user must answer Yes or No.
                confirmDialog.setCancelable(false);
                // The dialog itself saves nothing; Yes hands the activity to
                // SaveOrLogoutClickListener with code 0.
                confirmDialog.setPositiveButton("Yes", new SaveOrLogoutClickListener(transCont, 0));
                confirmDialog.setNegativeButton("No", new com.lannoren.lannoren.TransContDialogListener());
                confirmDialog.show();
                break;
            case 1:
                InvoicingSettingsActivity invoicingSettings = (InvoicingSettingsActivity) this.target;
                invoicingSettings.startActivity(new Intent(invoicingSettings.getApplicationContext(), DashboardActivity.class));
                // Finishing removes the settings screen from the back stack, so Back from the
                // dashboard does not return here.
                invoicingSettings.finish();
                break;
            default:
                SelectAndDownloadDataActivity selectAndDownload = (SelectAndDownloadDataActivity) this.target;
                // Each record-type label maps to its own setting name, read for the activity's
                // companyId. The labels are distinct, so at most one of these independent checks
                // assigns rows.
                if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Customers")) {
                    rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 1");
                }

                if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Items")) {
                    rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 2");
                }

                if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Stocks")) {
                    rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 10");
                }

                if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Credit Invoices")) {
                    rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 8");
                }

                // Choosing "Settings" skips the key comparison and both dialogs, so the click does
                // nothing visible for that type.
                if (!selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Settings")) {

                    if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Trade Routes")) {
                        rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 7");
                    }

                    if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Promotions")) {
                        rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 9");
                    }

                    if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Bank Accounts")) {
                        rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 11");
                    }

                    if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Agent and Distributors")) {
                        rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 12");
                    }

                    if (selectAndDownload.recordTypeSpinner.getSelectedItem().toString().equals("Sales Representatives")) {
                        rows = selectAndDownload.dbHelper.getSettingValue1(selectAndDownload.companyId, "DATA DOWNLOAD KEY - 13");
                    }

                    // Only the first column of the last row is kept: with three rows, the third
                    // row's value decides. With no rows, key keeps its starting value.
                    String key = "";
                    while (rows.moveToNext()) {
                        key = rows.getString(0);
                    }
                    // The cursor is closed before either dialog is built, so no dialog depends on
                    // it.
                    rows.close();

                    // A stored key equal to the activity's syncValue means this type was already
                    // processed, so only a completion message is shown and no processing is
                    // offered.
                    if (key.equals(selectAndDownload.syncValue)) {
                        new AlertDialog.Builder(selectAndDownload)
                                .setTitle("Message")
                                .setMessage("Data Process Completed")
                                .setCancelable(false)
                                .setPositiveButton("ok", new EmptyDialogListener())
                                .show();
                    } else if (!"Total Downloaded Records: 0".equals(selectAndDownload.downloadedCountView.getText().toString().trim())) {
                        // Reached only when the trimmed count label differs from "Total Downloaded
                        // Records: 0". A label of " Total Downloaded Records: 0 " still counts as
                        // zero after trimming, and then no dialog appears.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(selectAndDownload);
                        dialog.setTitle("Process Records");
                        dialog.setMessage("Do you really want to proceed ?");
                        dialog.setCancelable(false);
                        // Yes passes the download activity to ProcessDataClickListener; No uses
                        // the shared NoOpClickListener instance.
                        ProcessDataClickListener handler = new ProcessDataClickListener(selectAndDownload);
                        dialog.setPositiveButton("Yes", handler);
                        dialog.setNegativeButton("No", NoOpClickListener.INSTANCE);
                        dialog.show();
                    }
                }

                break;
        }
    }
}
