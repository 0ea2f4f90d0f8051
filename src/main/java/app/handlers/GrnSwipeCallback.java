/*
 * Handles a swipe on a goods-received row, moving the transaction between the active and cancelled
 * lists according to the screen's showCancelled flag. It looks up the company id for the session
 * email and removes the row from the adapter. For each transaction item whose invoiceNo is 1, it
 * reads the current stock value and writes back a new balance: MoneyMath.add when reactivating,
 * MoneyMath.subtract when cancelling. Both paths then set data_auto_sync_flag to "1" and show a
 * snackbar. Every cursor is read to its last row and closed before the next query.
 */
package app.handlers;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GrnAdapter;
import app.listeners.MoneyMath;
import app.listeners.SwipeToDeleteCallback;
import app.data.CompanyProfile;
import app.data.InvoiceRecord;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.GrnActivity;

import java.util.ArrayList;

public final class GrnSwipeCallback extends SwipeToDeleteCallback {

    public final GrnActivity activity;

    public GrnSwipeCallback(GrnActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position and item are read before the row is removed; after removal, the position
        // would refer to a different row.
        final int position = viewHolder.getAdapterPosition();
        final CompanyProfile item = activity.adapter.items.get(position);

        // The last row read wins; companyId stays 0 when the query returns nothing.
        Cursor cursor = activity.database.getCompanyId(activity.session.getEmail());
        int companyId = 0;
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();


        // A flag value of 1 means the cancelled list is on screen, so a swipe reactivates the
        // transaction. Any other value cancels it.
        if (activity.showCancelled.intValue() == 1) {
            activity.database.reactivateTransaction(companyId, item.userId);
            GrnAdapter adapter = activity.adapter;
            // The row is removed from the adapter's list and the removal animated. The transaction
            // items are queried afterwards by the item's userId.
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);

            ArrayList<InvoiceRecord> records = activity.database.queryTransactionItems(companyId, activity.unicodeSearchFlag, item.userId);
            for (int i = 0; i < records.size(); i++) {
                InvoiceRecord temp = records.get(i);
                // Only items with invoiceNo equal to 1 change stock; other records are skipped.
                if (temp.invoiceNo.intValue() == 1) {
                    Double total = temp.subTotal;
                    int dType = 0;
                    // dType stays 0 when no register unit row is found for the receipt number;
                    // otherwise the last row's value is used.
                    Cursor cursor2 = activity.database.getRegisterUnit(companyId, 2, temp.receiptNumber);
                    while (cursor2.moveToNext()) {
                        dType = cursor2.getInt(0);
                    }
                    cursor2.close();

                    Double due = 0.0;
                    // The store id is looked up per record from the transaction's userId and
                    // defaults to 0 when there are no rows.
                    cursor2 = activity.database.queryStoreId(companyId, item.userId);
                    int storeId = 0;
                    while (cursor2.moveToNext()) {
                        storeId = cursor2.getInt(0);
                    }
                    cursor2.close();

                    // The current stock value for this service, store and type is read into due,
                    // which stays 0.0 if the query is empty.
                    cursor2 = activity.database.queryStock(companyId, temp.serviceId, storeId, dType, "RT", temp.itemPrice, temp.issueDate, temp.postedDate, temp.dueDate, temp.voidReason);

                    while (cursor2.moveToNext()) {
                        due = cursor2.getDouble(0);
                    }
                    cursor2.close();

                    // Reactivation combines subTotal and due with MoneyMath.add. With subTotal 5.0
                    // and due 12.0, the stored balance is 17.0, written with 0.0 as the next
                    // value.
                    Double newBalance = MoneyMath.add(total, due);
                    activity.database.updateStock(companyId, temp.serviceId, storeId, dType, newBalance, 0.0, temp.unitPrice, temp.itemPrice, temp.lineTotal, temp.changeAmount, temp.discountAmount, temp.taxAmount, temp.shippingFee, temp.roundingAdjust, temp.issueDate, temp.postedDate, temp.dueDate, temp.voidReason);
                }
            }

            activity.database.saveSetting(companyId, "data_auto_sync_flag", "1");
            Snackbar.make(activity.findViewById(R.id.txtGRNDate), "Item was moved to active list.", Snackbar.LENGTH_LONG).show();

        } else {
            // Cancelling marks both the transaction and its items before the adapter row is
            // removed.
            activity.database.deactivateTransaction(companyId, item.userId);
            activity.database.cancelGrnItems(companyId, item.userId);
            GrnAdapter adapter = activity.adapter;
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);

            ArrayList<InvoiceRecord> records = activity.database.queryTransactionItems(companyId, activity.unicodeSearchFlag, item.userId);
            for (int i = 0; i < records.size(); i++) {
                InvoiceRecord temp = records.get(i);
                if (temp.invoiceNo.intValue() == 1) {
                    Double total = temp.subTotal;
                    int dType = 0;
                    Cursor cursor2 = activity.database.getRegisterUnit(companyId, 2, temp.receiptNumber);
                    while (cursor2.moveToNext()) {
                        dType = cursor2.getInt(0);
                    }
                    cursor2.close();
                    Double due = 0.0;
                    cursor2 = activity.database.queryStoreId(companyId, item.userId);
                    int storeId = 0;
                    while (cursor2.moveToNext()) {
                        storeId = cursor2.getInt(0);
                    }
                    cursor2.close();

                    cursor2 = activity.database.queryStock(companyId, temp.serviceId, storeId, dType, "RT", temp.itemPrice, temp.issueDate, temp.postedDate, temp.dueDate, temp.voidReason);

                    while (cursor2.moveToNext()) {
                        due = cursor2.getDouble(0);
                    }
                    cursor2.close();

                    // Same steps as the reactivation branch, except the balance is
                    // MoneyMath.subtract(total, due).
                    Double newBalance = MoneyMath.subtract(total, due);
                    activity.database.updateStock(companyId, temp.serviceId, storeId, dType, newBalance, 0.0, temp.unitPrice, temp.itemPrice, temp.lineTotal, temp.changeAmount, temp.discountAmount, temp.taxAmount, temp.shippingFee, temp.roundingAdjust, temp.issueDate, temp.postedDate, temp.dueDate, temp.voidReason);
                }
            }

            activity.database.saveSetting(companyId, "data_auto_sync_flag", "1");
            Snackbar.make(activity.findViewById(R.id.txtGRNDate), "Item was moved to cancelled list.", Snackbar.LENGTH_LONG).show();
        }
    }
}
