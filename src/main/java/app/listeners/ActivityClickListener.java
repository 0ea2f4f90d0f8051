/*
 * Runs the action behind the positive button of several confirmation dialogs, chosen by the action
 * code given at construction, after casting the held activity to the type that action expects.
 * Actions 0 and 1 show a spinner that can't be dismissed, store it on the activity, and start the
 * sync or email work on a new thread. Action 2 saves the payment and prints it. Action 3 saves the
 * item form through the activity's database helper: it resolves company, item id, stock location,
 * category and unit, then inserts or updates. Any other code reloads the daily summary.
 */
package app.listeners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.DataSyncStartSync;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.SendEmailConnectCheck;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;


@SuppressWarnings("all")
public final class ActivityClickListener implements DialogInterface.OnClickListener {

    /**
     * Held as a plain Activity; each case casts it, so pairing an action with the wrong activity
     * type throws ClassCastException at click time.
     */
    private final Activity activity;
    /**
     * 0 data sync upload, 1 send email, 2 save payment and print, 3 save item, any other value
     * reload daily summary.
     */
    private final int action;

    public ActivityClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.action) {
            case 0:

                DataSyncActivity dataSync = (DataSyncActivity) activity;

                // The dialog goes on the activity's own field rather than here, so any code
                // holding the activity can reach it later.
                dataSync.progressDialog = new ProgressDialog(dataSync);
                dataSync.progressDialog.setTitle("Uploading Data");
                dataSync.progressDialog.setMessage("Please wait...");
                dataSync.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dataSync.progressDialog.setCancelable(false);
                dataSync.progressDialog.show();
                // The upload runs off the UI thread so the spinner can keep drawing while it
                // works.
                new Thread(new DataSyncStartSync(dataSync)).start();
                return;

            case 1:

                SendEmailActivity sendEmail = (SendEmailActivity) activity;

                // Same pattern as action 0: the dialog is kept on the activity and the connection
                // check starts on its own thread.
                sendEmail.progressDialog = new ProgressDialog(sendEmail);
                sendEmail.progressDialog.setTitle("Sending message");
                sendEmail.progressDialog.setMessage("Please wait...");
                sendEmail.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                sendEmail.progressDialog.setCancelable(false);
                sendEmail.progressDialog.show();
                new Thread(new SendEmailConnectCheck(sendEmail)).start();
                return;

            case 2:

                TransContActivity transCont = (TransContActivity) activity;
                // "Yes" on the print question: store the totals and payment, then print.
                transCont.savePayment();
                transCont.printInvoice();
                return;

            case 3:

                ItemsActivity itemsActivity = (ItemsActivity) activity;

                // A zero itemId means the form holds a new item; any other value is the id of the
                // item being edited.
                Integer itemId = itemsActivity.itemId;
                Integer stockId = 0;
                Integer companyId = 0;
                // Items are read and written with transaction type 2 throughout this branch.
                Integer transTypeId = 2;
                Integer salesRepId = 0;
                Integer stockLocationId = 0;
                Integer categoryId = 0;
                // Stays -1 unless a missing category has to be created below.
                Integer newCategoryId = -1;
                Integer itemTypeId = 0;
                Integer unitId = 0;

                String f_item_code = itemsActivity.codeDefault.trim();
                String f_item_descriptipn = itemsActivity.descriptionDefault.trim();
                String f_item_category = itemsActivity.categoryDefault;
                String f_item_unit = itemsActivity.unitDefault.trim();

                Double costPrice = itemsActivity.costPriceValue;
                Double sellingPrice = itemsActivity.sellingPriceValue;
                Double tmpZero = 0.0d;

                String storeLocation = "";
                String tmpStr = "";

                // Each lookup loop keeps the last row's value; with no rows the preset default
                // stands, 0 for the ids here.
                Cursor c = itemsActivity.database.getCompanyId(itemsActivity.session.getEmail());
                while (c.moveToNext()) {
                    companyId = c.getInt(0);
                }
                c.close();
                if (itemsActivity.itemId == 0) {
                    // new items take the next free negative id
                    itemId = -1;
                    // MIN returns the lowest negative id in use, and the new item takes the one
                    // below it, e.g. existing -1, -2, -3 give -4.
                    c = itemsActivity.database.getReadableDatabase().rawQuery(
                            "SELECT MIN(REG_ID) AS ID FROM register WHERE COM_ID = ? AND REG_ID < 0;",
                            new String[]{Integer.toString(companyId)});
                    while (c.moveToNext()) {
                        itemId = c.getInt(0);
                        itemId = itemId - 1;
                    }
                    c.close();
                }

                // stock location
                c = itemsActivity.database.getSettingValue1(companyId, "settings_default_store_location");
                while (c.moveToNext()) {
                    storeLocation = c.getString(0);
                }
                c.close();
                // A missing or empty setting falls back to the location named MAIN STOCK.
                storeLocation = "".equals(storeLocation) ? "MAIN STOCK" : storeLocation;
                c = itemsActivity.database.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", storeLocation);
                while (c.moveToNext()) {
                    stockLocationId = c.getInt(0);
                }
                c.close();

                // get stock details
                if (itemsActivity.itemId != 0) {
                    // stockId is only needed by updateItem, so it is fetched only for existing
                    // items.
                    c = itemsActivity.database.getRegisterIdByRegId(companyId, itemsActivity.itemId, transTypeId);
                    while (c.moveToNext()) {
                        stockId = c.getInt(0);
                    }
                    c.close();
                }

                // The category is looked up under the session's master company id, while a missing
                // one is created under companyId.
                c = itemsActivity.database.getCategoryId(itemsActivity.session.getMasComId(), f_item_category, 1);
                while (c.moveToNext()) {
                    categoryId = c.getInt(0);
                }
                c.close();
                // A category that isn't found is added with an id one below the smallest master
                // id, then read back to get the id it was stored under.
                if (categoryId == 0) {
                    c = itemsActivity.database.getMinMasterId(companyId);
                    while (c.moveToNext()) {
                        newCategoryId = c.getInt(0) - 1;
                    }
                    c.close();
                    itemsActivity.database.insertCode(companyId, newCategoryId, 1, "CATEGORIES", f_item_category, "", "", "");
                    c = itemsActivity.database.getCategoryId(itemsActivity.session.getMasComId(), f_item_category, 1);
                    while (c.moveToNext()) {
                        categoryId = c.getInt(0);
                    }
                    c.close();
                }

                c = itemsActivity.database.getCodeMasterIdByName(companyId, "UNITS", f_item_unit);
                while (c.moveToNext()) {
                    unitId = c.getInt(0);
                }
                c.close();
                // Unlike the category path, the new unit's id is taken directly from insertCode's
                // return value.
                if (unitId == 0) {
                    unitId = itemsActivity.database.insertCode(companyId, 0, 0, "UNITS", f_item_unit, "", "", "");
                }

                if (itemsActivity.itemId != 0) {
                    // Editing rewrites the register row only; no stock row is added on this path.
                    itemsActivity.database.updateItem(stockId, itemId, transTypeId, f_item_code, f_item_descriptipn, tmpStr, unitId, costPrice, sellingPrice,
                            tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpStr, tmpStr, tmpStr, tmpStr, tmpStr, tmpStr, categoryId, salesRepId, itemTypeId, 0, 0, tmpStr, tmpStr, tmpStr, tmpStr, tmpStr, tmpStr, tmpStr);
                } else {
                    // save new item and its stock record
                    itemsActivity.database.insertRegisterDetailed(companyId, itemId, itemTypeId, transTypeId, f_item_code, f_item_descriptipn, tmpStr, unitId, costPrice, sellingPrice,
                            tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpStr, tmpStr, tmpStr, tmpStr,
                            tmpStr, tmpStr, categoryId, salesRepId, itemTypeId, 0, 0, 0, 0,
                            tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero,
                            tmpStr, tmpStr, 1,
                            "", "", "", "", "");
                    // A new item also gets a stock row at the resolved location, carrying its cost
                    // and selling prices.
                    itemsActivity.database.insertStock(companyId, itemId, stockLocationId, unitId, tmpZero, tmpZero, costPrice, sellingPrice, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero, tmpZero,
                            "", "", "", "");
                }
                // The form is cleared only after the write, leaving it ready for the next item.
                itemsActivity.clearForm();
                return;

            default:
                // Any action outside 0 to 3 lands here, so the activity passed with it must be a
                // DailySummaryActivity.
                DailySummaryActivity sale_report = (DailySummaryActivity) activity;
                sale_report.loadSummary();
                return;
        }
    }
}
