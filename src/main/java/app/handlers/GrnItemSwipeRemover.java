/*
 * Handles a swipe-to-delete on a goods-received line in GrnContActivity. It reverses the line's
 * stock figure, marks the line inactive in the database, drops it from the adapter, rebuilds and
 * saves the transaction total, and raises the auto-sync flag. A snackbar then offers undo through
 * UndoRemoveItemClickListener, which receives the company id, record, position and filterId
 * captured here and redoes these steps in the opposite direction. The database, session, store id,
 * adapter and total field are all read straight from the activity's fields.
 */
package app.handlers;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.GrnContActivity;

import java.util.ArrayList;

import app.adapters.TransactionLineAdapter;
import app.data.InvoiceRecord;
import app.listeners.MoneyMath;
import app.listeners.SwipeToDeleteCallback;
import android.graphics.Color;

public final class GrnItemSwipeRemover extends SwipeToDeleteCallback {
    public final GrnContActivity activity;
    public final Integer filterId;

    public GrnItemSwipeRemover(GrnContActivity activity, Context context, Integer filterId) {
        super(context);
        this.activity = activity;
        this.filterId = filterId;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swiped row's adapter position. It serves as the list index and is the slot undo
        // reinserts at.
        int position = viewHolder.getAdapterPosition();
        Integer index = position;
        InvoiceRecord orderItem = activity.grnItemsAdapter.items.get(index);

        // The loop keeps the last row, so the last company id returned wins. With no rows,
        // companyId stays 0.
        Cursor companyRes = activity.db.getCompanyId(activity.session.getEmail());
        int companyId = 0;
        while (companyRes.moveToNext()) {
            companyId = companyRes.getInt(0);
        }
        companyRes.close();

        // The same last-row pattern gives the invoice id for this line's receipt number, or 0 when
        // no row matches.
        Cursor receiptRes = activity.db.getRegisterUnit(companyId, 2, orderItem.receiptNumber);
        int invoiceId = 0;
        while (receiptRes.moveToNext()) {
            invoiceId = receiptRes.getInt(0);
        }
        receiptRes.close();

        Double lineTotal = orderItem.subTotal;
        Double reversalAmount = 0.0;

        // The last value returned for this service, store, invoice and the "RT" key becomes the
        // stored figure, or stays 0.0 when nothing matches.
        Cursor res = activity.db.queryStock(companyId, orderItem.serviceId, activity.storeId,
                invoiceId, "RT", orderItem.itemPrice, orderItem.issueDate, orderItem.postedDate,
                orderItem.dueDate, orderItem.voidReason);

        while (res.moveToNext()) {
            reversalAmount = res.getDouble(0);
        }
        res.close();

        // The result of combining subTotal and the stored figure is written back as the new value,
        // not as a delta.
        reversalAmount = MoneyMath.subtract(lineTotal, reversalAmount);

        activity.db.updateStock(companyId, orderItem.serviceId, activity.storeId, invoiceId, reversalAmount,
                0.0, orderItem.unitPrice, orderItem.itemPrice, orderItem.lineTotal,
                orderItem.changeAmount, orderItem.discountAmount, orderItem.taxAmount,
                orderItem.shippingFee, orderItem.roundingAdjust, orderItem.issueDate,
                orderItem.postedDate, orderItem.dueDate, orderItem.voidReason);

        activity.clearItemInputs(0);

        // The line is only deactivated, not deleted, which keeps it in the database for undo to
        // reactivate.
        activity.db.deactivateTransactionContent(companyId, orderItem.orderId);
        TransactionLineAdapter adapter = activity.grnItemsAdapter;
        // Passing the int position calls List.remove(int). Passing the boxed index instead would
        // call remove(Object) and remove nothing.
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);

        // The total is rebuilt from the items still active in the database, not from the adapter,
        // as the sum of subTotal times unitPrice. For example, lines (2, 3.50) and (1, 10.00) give
        // 17.00. The TRANS_ID extra must hold an integer string.
        ArrayList<InvoiceRecord> invoiceRecords = activity.db.queryTransactionItems(companyId, filterId,
                Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")));
        double grandTotal = 0.0;
        for (int i = 0; i < invoiceRecords.size(); i++) {
            InvoiceRecord orderItemRecord = invoiceRecords.get(i);
            grandTotal += (orderItemRecord.subTotal * orderItemRecord.unitPrice);
        }

        // The saved total is parsed back from the field after updateTotal runs, so the field's
        // final text is what gets stored, with a comma decimal such as "17,00" read as 17.0.
        activity.totalAmountInput.setText(String.format("%.2f", grandTotal));
        activity.updateTotal();
        activity.db.updateTransTotals(companyId, Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")),
                0.0, Double.parseDouble(activity.totalAmountInput.getText().toString().replace(',', '.')), activity.currencySymbol,
                0.0, 0.0, 0.0, 0.0);

        // Every removal raises the auto-sync setting for this company.
        activity.db.saveSetting(companyId, "data_auto_sync_flag", "1");

        Snackbar snackbar = Snackbar
                .make(activity.findViewById(R.id.txtGRNItemCode), "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The undo listener keeps this remover and the position captured before removal, and the
        // record is reinserted at that same index.
        snackbar.setAction("UNDO", new UndoRemoveItemClickListener(this, companyId, orderItem, position, filterId));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
