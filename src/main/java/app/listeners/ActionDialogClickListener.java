/*
 * Handles button clicks for four screens, picking the branch from the action code given at
 * construction and casting the held activity to that branch's screen type. Branches 0 and 2 check
 * the screen's state before opening a Yes/No confirmation, and that dialog's Yes listener does the
 * real work. Branch 1 launches an image picker, and any other code asks for print confirmation on
 * the daily summary screen. The listener keeps no state beyond its two fields; everything it reads
 * and writes lives in the activity's own fields.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.Button;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;

import app.handlers.FocusItemsFieldListener;
import app.handlers.FocusItemsListener;
import app.handlers.FocusItemsSearchListener;

import java.util.Objects;

public final class ActionDialogClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch: 0 is the data sync backup, 1 the email image pick, 2 the item
     * save, and any other value the daily summary print.
     */
    public final int action;
    /**
     * Must be an instance of the class the chosen branch casts to, or onClick throws
     * ClassCastException.
     */
    public final Activity activity;

    public ActionDialogClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                DataSyncActivity dataSyncActivity = (DataSyncActivity) activity;
                Button snackbarAnchor = dataSyncActivity.syncBillsButton;
                String message = "Data sync disabled";
                // Sync counts as off only when remoteFolder is exactly "N/A", compared
                // case-sensitively here, and the snackbar then shows the first message. With a
                // folder set but pendingCount zero or less, the second message replaces it.
                if (!"N/A".equals(dataSyncActivity.remoteFolder)) {
                    if (dataSyncActivity.pendingCount > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dataSyncActivity);
                        builder.setTitle("Backup Data");
                        builder.setMessage("You are about to create database backup and upload to Labtech Data Server. Do you really want to proceed ?");
                        builder.setCancelable(false);
                        // The backup runs only if the user presses Yes, so this click alone
                        // changes nothing.
                        builder.setPositiveButton("Yes", new DataSyncBackupClickListener(dataSyncActivity));
                        builder.setNegativeButton("No", DataSyncDialogListener.instance);
                        builder.show();
                        return;
                    }
                    message = "Not enough points to perform the task";
                }
                // -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(snackbarAnchor, message, -1).show();
                return;
            case 1:
                SendEmailActivity sendEmailActivity = (SendEmailActivity) activity;
                // Hides the soft keyboard, then asks for any image type through GET_CONTENT. The
                // chosen image goes to whatever callback the activity registered with
                // imagePickerLauncher.
                sendEmailActivity.hideKeyboard();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                sendEmailActivity.imagePickerLauncher.launch(intent);
                return;
            case 2:
                ItemsActivity itemsActivity = (ItemsActivity) activity;
                // Copies the form into the activity's default fields before any check, so they
                // hold the edited values even if validation fails below. Both spinners need a
                // selected item, or toString() throws on null.
                itemsActivity.codeDefault = itemsActivity.codeInput.getText().toString().trim();
                itemsActivity.descriptionDefault = itemsActivity.descriptionInput.getText().toString().trim();
                itemsActivity.categoryDefault = itemsActivity.categorySpinner.getSelectedItem().toString();
                itemsActivity.unitDefault = itemsActivity.unitSpinner.getSelectedItem().toString();
                // Prices are read only when filled in, so a blank field keeps the value held
                // before. A price that is not a number is refused.
                try {
                    if (!itemsActivity.costPriceInput.getText().toString().equals("")) {
                        // Cost is parsed before selling price, so if only the selling price is
                        // bad, the new cost value is already stored when the error dialog shows.
                        itemsActivity.costPriceValue = Double.parseDouble(itemsActivity.costPriceInput.getText().toString());
                    }
                    if (!itemsActivity.sellingPriceInput.getText().toString().equals("")) {
                        itemsActivity.sellingPriceValue = Double.parseDouble(itemsActivity.sellingPriceInput.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    new AlertDialog.Builder(itemsActivity).setTitle("Message").setMessage("Price Invalid").setPositiveButton("ok", null).show();
                    return;
                }
                // 0 keeps the user on the form, and 1 means every check passed so the save
                // confirmation opens.
                int saveStatus = 0;
                // Checks run in the order code present, code unique, description present. Only the
                // first failure shows a dialog, and that dialog's ok button moves focus.
                if ("".equals(itemsActivity.codeDefault)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemsActivity).setTitle("Message").setMessage("Please Enter Item code").setCancelable(false);
                    DialogInterface.OnClickListener listener = new FocusItemsSearchListener(itemsActivity);
                    builder.setPositiveButton("ok", listener).show();
                    saveStatus = 0;
                } else {
                    // Looks up the company of the logged-in email. With several rows the last one
                    // wins, and with none comId stays 0, so the duplicate query then runs against
                    // company 0.
                    Cursor cursor = itemsActivity.database.getCompanyId(itemsActivity.session.getEmail());
                    int comId = 0;
                    while (cursor.moveToNext()) {
                        comId = cursor.getInt(0);
                    }
                    cursor.close();
                    // Only rows with REG_TYPE 2 take part in the duplicate check.
                    int typeId = 2;
                    String itemCode = itemsActivity.codeDefault.trim();
                    Integer itemId = itemsActivity.itemId;
                    SQLiteOpenHelper helper = itemsActivity.database;
                    SQLiteDatabase readableDatabase = helper.getReadableDatabase();
                    // An existing item is excluded from its own duplicate check
                    Cursor duplicateCursor;
                    // itemId 0 means a new item. Comparing unboxes itemId, so it must not be null.
                    if (itemId == 0) {
                        duplicateCursor = readableDatabase.rawQuery("select REG_ID from register where REG_TYPE = ? AND REG_CODE = ? AND COM_ID = ? ",
                                new String[]{Integer.toString(typeId), itemCode, Integer.toString(comId)});
                    } else {
                        duplicateCursor = readableDatabase.rawQuery("select REG_ID from register where REG_TYPE = ? AND REG_CODE = ? AND COM_ID = ? AND REG_ID <> ?",
                                new String[]{Integer.toString(typeId), itemCode, Integer.toString(comId), Integer.toString(itemId)});
                    }
                    // Any matching row makes duplicateCode nonzero. For example, code "A1" already
                    // held by REG_ID 7 in the same company gives 7 and the "already exist" dialog.
                    int duplicateCode = 0;
                    while (duplicateCursor.moveToNext()) {
                        duplicateCode = duplicateCursor.getInt(0);
                    }
                    duplicateCursor.close();
                    if (duplicateCode != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(itemsActivity).setTitle("Message").setMessage("Item code already exist").setCancelable(false);
                        DialogInterface.OnClickListener listener = new FocusItemsListener(itemsActivity);
                        builder.setPositiveButton("ok", listener).show();
                        saveStatus = 0;
                    } else if ("".equals(itemsActivity.descriptionDefault)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(itemsActivity).setTitle("Message").setMessage("Please Enter Description").setCancelable(false);
                        DialogInterface.OnClickListener listener = new FocusItemsFieldListener(itemsActivity);
                        builder.setPositiveButton("ok", listener).show();
                        saveStatus = 0;
                    } else {
                        saveStatus = 1;
                    }
                }
                // Pressing Yes hands off to ActivityClickListener with action 3; No uses the
                // shared items listener.
                if (saveStatus != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(itemsActivity);
                    builder.setTitle("Save");
                    builder.setMessage("Do you really want to proceed ?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new ActivityClickListener(itemsActivity, 3));
                    builder.setNegativeButton("No", DialogActionListener.itemsAction);
                    builder.show();
                    return;
                }
                return;
            default:
                // Any action other than 0, 1 or 2 lands here, so the activity must be a
                // DailySummaryActivity.
                DailySummaryActivity dailySummaryActivity = (DailySummaryActivity) activity;
                Objects.requireNonNull(dailySummaryActivity);
                AlertDialog.Builder builder = new AlertDialog.Builder(dailySummaryActivity);
                builder.setTitle("Print");
                builder.setMessage("Do you really want to proceed ?");
                builder.setCancelable(false);
                // Yes hands off to ActivityClickListener with action 4.
                builder.setPositiveButton("Yes", new ActivityClickListener(dailySummaryActivity, 4));
                builder.setNegativeButton("No", DialogActionListener.dailySummaryAction);
                builder.show();
                return;
        }
    }
}
