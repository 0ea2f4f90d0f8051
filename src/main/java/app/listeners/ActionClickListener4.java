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
 * Click handler for three screens, chosen by action: 0 is TransContActivity, 1 is
 * InvoicingSettingsActivity, and any other value is SelectAndDownloadDataActivity. target must
 * match or the cast throws.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final AppCompatActivity target;
    public final int action;

    public ActionClickListener4(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        Cursor rows = null;
        switch (this.action) {
            case 0:
                TransContActivity a3 = (TransContActivity) this.target;
                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(a3);
                confirmDialog.setTitle("Save and create new trans");
                confirmDialog.setMessage("Do you really want to proceed ?");
                // The dialog is not cancelable, so the user must answer Yes or No.
                confirmDialog.setCancelable(false);
                confirmDialog.setPositiveButton("Yes", new SaveOrLogoutClickListener(a3, 0));
                confirmDialog.setNegativeButton("No", new com.lannoren.lannoren.TransContDialogListener());
                confirmDialog.show();
                break;
            case 1:
                InvoicingSettingsActivity a2 = (InvoicingSettingsActivity) this.target;
                a2.startActivity(new Intent(a2.getApplicationContext(), DashboardActivity.class));
                a2.finish();
                break;
            default:
                SelectAndDownloadDataActivity a1 = (SelectAndDownloadDataActivity) this.target;
                // Each record type reads its own DATA DOWNLOAD KEY setting; for example, Items
                // uses key 2 and Stocks uses key 10.
                if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Customers")) {
                    rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 1");
                }

                if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Items")) {
                    rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 2");
                }

                if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Stocks")) {
                    rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 10");
                }

                if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Credit Invoices")) {
                    rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 8");
                }

                // Settings skips the key check and both dialogs, so a click does nothing for it.
                if (!a1.recordTypeSpinner.getSelectedItem().toString().equals("Settings")) {

                    if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Trade Routes")) {
                        rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 7");
                    }

                    if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Promotions")) {
                        rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 9");
                    }

                    if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Bank Accounts")) {
                        rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 11");
                    }

                    if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Agent and Distributors")) {
                        rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 12");
                    }

                    if (a1.recordTypeSpinner.getSelectedItem().toString().equals("Sales Representatives")) {
                        rows = a1.dbHelper.getSettingValue1(a1.companyId, "DATA DOWNLOAD KEY - 13");
                    }

                    String key = "";
                    // Only the first column of the last row is kept; with no rows the key stays
                    // "".
                    while (rows.moveToNext()) {
                        key = rows.getString(0);
                    }
                    rows.close();

                    // When the stored key equals syncValue, only the completion message is shown
                    // instead of the process prompt.
                    if (key.equals(a1.syncValue)) {
                        new AlertDialog.Builder(a1)
                                .setTitle("Message")
                                .setMessage("Data Process Completed")
                                .setCancelable(false)
                                .setPositiveButton("ok", new EmptyDialogListener())
                                .show();
                    } else if (!"Total Downloaded Records: 0".equals(a1.downloadedCountView.getText().toString().trim())) {
                        // The prompt appears only when the trimmed count label differs from "Total
                        // Downloaded Records: 0". The text must match the label exactly, so a
                        // reworded label would show the prompt even for zero records.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(a1);
                        dialog.setTitle("Process Records");
                        dialog.setMessage("Do you really want to proceed ?");
                        dialog.setCancelable(false);
                        ProcessDataClickListener handler = new ProcessDataClickListener(a1);
                        dialog.setPositiveButton("Yes", handler);
                        dialog.setNegativeButton("No", NoOpClickListener.INSTANCE);
                        dialog.show();
                    }
                }

                break;
        }
    }
}
