/*
 * Undo action for a goods-received line removed by GrnItemSwipeRemover. It reactivates the line in
 * the database, reinserts the record at its old adapter position and scrolls there, then rebuilds
 * the transaction total from the database, restores the stock figure, saves the total and raises
 * the auto-sync flag. The activity comes from the remover, and the company id, record, position
 * and filter are the values captured at swipe time.
 */
package app.handlers;

import android.database.Cursor;
import android.view.View;

import app.data.InvoiceRecord;
import app.adapters.TransactionLineAdapter;

import java.util.ArrayList;
import app.listeners.MoneyMath;

public final class UndoRemoveItemClickListener implements View.OnClickListener {
    public final GrnItemSwipeRemover adapter;
    /**
     * The company id resolved at swipe time, reused here without another lookup.
     */
    public final int companyId;
    public final InvoiceRecord item;
    /**
     * The adapter index the line had when it was swiped, where the record goes back in.
     */
    public final int position;
    public final Integer filterId;

    public UndoRemoveItemClickListener(GrnItemSwipeRemover adapter, int companyId, InvoiceRecord item, int position, Integer filterId) {
        this.adapter = adapter;
        this.companyId = companyId;
        this.item = item;
        this.position = position;
        this.filterId = filterId;
    }

    @Override
    public void onClick(View view) {
        GrnItemSwipeRemover remover = adapter;
        int companyId = this.companyId;
        InvoiceRecord orderItem = item;
        int index = position;
        Integer filterId = this.filterId;

        // The line is reactivated before the total query, so the sum below includes the restored
        // line.
        remover.activity.db.reactivateTransactionContent(companyId, orderItem.orderId);
        TransactionLineAdapter adapter = remover.activity.grnItemsAdapter;
        // The same record object goes back in, so a later swipe of it sees the same fields as
        // before.
        adapter.items.add(index, orderItem);
        adapter.notifyItemInserted(index);
        remover.activity.grnItems.scrollToPosition(index);

        ArrayList<InvoiceRecord> invoiceRecords = remover.activity.db.queryTransactionItems(companyId, filterId,
                Integer.parseInt(remover.activity.getIntent().getStringExtra("TRANS_ID")));
        double grandTotal = 0.0;
        Double reversalAmount = 0.0;
        Integer invoiceId = 0;
        // The total is the sum of subTotal times unitPrice over the active lines, computed before
        // the stock update.
        for (int i = 0; i < invoiceRecords.size(); i++) {
            InvoiceRecord orderItemRecord = invoiceRecords.get(i);
            grandTotal += (orderItemRecord.subTotal * orderItemRecord.unitPrice);
        }

        Double lineTotal = orderItem.subTotal;
        // The invoice id is looked up again from the receipt number, with the last row winning and
        // 0 when none matches.
        Cursor receiptRes = remover.activity.db.getRegisterUnit(companyId, 2, orderItem.receiptNumber);
        while (receiptRes.moveToNext()) {
            invoiceId = receiptRes.getInt(0);
        }
        receiptRes.close();

        // This reads the stored figure as the swipe left it, keyed on the same service, store,
        // invoice and "RT" values, and stays 0.0 if no row matches.
        Cursor res = remover.activity.db.queryStock(companyId, orderItem.serviceId, remover.activity.storeId,
                invoiceId, "RT", orderItem.itemPrice, orderItem.issueDate, orderItem.postedDate,
                orderItem.dueDate, orderItem.voidReason);

        while (res.moveToNext()) {
            reversalAmount = res.getDouble(0);
        }
        res.close();

        // The swipe applied MoneyMath.subtract. Undo applies MoneyMath.add to the stored value.
        reversalAmount = MoneyMath.add(lineTotal, reversalAmount);

        // The figure is written back with the record's own unchanged price, tax and date fields.
        remover.activity.db.updateStock(companyId, orderItem.serviceId, remover.activity.storeId, invoiceId, reversalAmount,
                0.0, orderItem.unitPrice, orderItem.itemPrice, orderItem.lineTotal,
                orderItem.changeAmount, orderItem.discountAmount, orderItem.taxAmount,
                orderItem.shippingFee, orderItem.roundingAdjust, orderItem.issueDate,
                orderItem.postedDate, orderItem.dueDate, orderItem.voidReason);

        remover.activity.clearItemInputs(0);

        // String.format uses the default locale, so the decimal separator follows device settings.
        // That text, with a dot for a comma, is what gets saved as the total.
        remover.activity.totalAmountInput.setText(String.format("%.2f", grandTotal));
        // updateTotal runs between writing the field and reading it back, the same order the swipe
        // uses.
        remover.activity.updateTotal();
        remover.activity.db.updateTransTotals(companyId, Integer.parseInt(remover.activity.getIntent().getStringExtra("TRANS_ID")),
                0.0, Double.parseDouble(remover.activity.totalAmountInput.getText().toString().replace(',', '.')), remover.activity.currencySymbol,
                0.0, 0.0, 0.0, 0.0);

        // The auto-sync flag is raised again, so the undo is synced as well.
        remover.activity.db.saveSetting(companyId, "data_auto_sync_flag", "1");
    }
}
