/*
 * Reverses one line removal made by TransItemRemoveHandler when its snackbar UNDO is pressed. It
 * reactivates the line in the database, puts the same record back into the cart adapter at its old
 * position, and recomputes the total from the database. When transType is 2 it takes the quantity
 * out of stock again, then stores the totals and sets data_auto_sync_flag to "1". The host
 * activity is reached through the parent handler, and the other fields hold the values captured at
 * swipe time.
 */
package app.listeners;

import android.database.Cursor;
import android.view.View;

import com.lannoren.lannoren.TransContActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.TransactionLineAdapter;
import app.data.InvoiceRecord;

/**
 * Undo action for a line removed in TransContActivity: restores the line
 * and recalculates stock and totals.
 */
public final class UndoRemoveListener implements View.OnClickListener {
    /**
     * Gives access to the host TransContActivity with its db, cart adapter and inputs.
     */
    public final TransItemRemoveHandler parent;
    public final int companyId;
    public final InvoiceRecord item;
    public final int position;
    public final Integer categoryId;

    public UndoRemoveListener(TransItemRemoveHandler parent, int companyId, InvoiceRecord item, int position, Integer categoryId) {
        this.parent = parent;
        this.companyId = companyId;
        this.item = item;
        this.position = position;
        this.categoryId = categoryId;
    }
    @Override
    public final void onClick(View view) {
        // The database state is restored first, so the totals query below includes this line
        // again.
        parent.activity.db.reactivateTransactionContent(companyId, item.orderId);
        TransactionLineAdapter adapter = parent.activity.cartAdapter;
        // Re-inserting at position restores the original order only if the list has not changed since
        // the swipe.
        adapter.items.add(position, item);
        adapter.notifyItemInserted(position);
        // Scrolls so the restored row is visible.
        parent.activity.cartRecyclerView.scrollToPosition(position);
        // The total is computed before the stock branch, from the active lines of the transaction
        // named by the intent's TRANS_ID.
        ArrayList<InvoiceRecord> transactionItems = parent.activity.db.queryTransactionItems(companyId, categoryId, Integer.parseInt(parent.activity.getIntent().getStringExtra("TRANS_ID")));
        double totalPayment = 0.0;
        // This 0.0 serves as the price for unknown bill types, the starting stock, and the value
        // passed to updateStock and updateTransTotals.
        Double pricingequation = 0.0;
        for (int i = 0; i < transactionItems.size(); i = i + 1) {
            InvoiceRecord orderRow = transactionItems.get(i);
            // The total is the sum of subTotal times (grandTotal less the unit discount) over the
            // active lines. For example, 2 × (5.0 − 1.0) plus 1 × 3.0 gives 11.0.
            totalPayment = totalPayment + orderRow.subTotal * (orderRow.grandTotal - orderRow.grossAmount);
        }
        if (parent.activity.transType == 2) {
            Double orderAmount = item.subTotal;
            // Uses the same choice of price field as the removal, so the stock query uses the same
            // key; for example, "P3" gives taxAmount.
            Double priceAmount = "CT".equals(parent.activity.billType) ? item.unitPrice : "RT".equals(parent.activity.billType) ? item.itemPrice : "WH".equals(parent.activity.billType) ? item.lineTotal : "P1".equals(parent.activity.billType) ? item.changeAmount : "P2".equals(parent.activity.billType) ? item.discountAmount : "P3".equals(parent.activity.billType) ? item.taxAmount : "P4".equals(parent.activity.billType) ? item.shippingFee : "P5".equals(parent.activity.billType) ? item.roundingAdjust : pricingequation;
            Cursor cursorLocation = parent.activity.db.getSettingValue1(companyId, "settings_default_store_location");
            String s_Location = "";
            while (cursorLocation.moveToNext()) {
                s_Location = cursorLocation.getString(0);
            }
            cursorLocation.close();
            Cursor cursorLocID = parent.activity.db.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", s_Location);
            int i_Location = 0;
            while (cursorLocID.moveToNext()) {
                i_Location = Integer.parseInt(cursorLocID.getString(0));
            }
            cursorLocID.close();
            Cursor cursorRegUnit = parent.activity.db.getRegisterUnit(companyId, 2, item.receiptNumber);
            // Here the unit is looked up only inside the transType 2 branch.
            Integer unitId = 0;
            while (cursorRegUnit.moveToNext()) {
                unitId = cursorRegUnit.getInt(0);
            }
            cursorRegUnit.close();
            Cursor stockCursor = parent.activity.db.queryStock(companyId, item.serviceId, i_Location, unitId, parent.activity.billType, priceAmount, item.issueDate, item.postedDate, item.dueDate, item.voidReason);
            Double currentStock = pricingequation;
            while (stockCursor.moveToNext()) {
                currentStock = stockCursor.getDouble(0);
            }
            stockCursor.close();
            // Subtract mirrors the removal's add: a stock of 6.0 and a subTotal of 2.0 write 4.0,
            // undoing 4.0 + 2.0.
            Double newStock = MoneyMath.subtract(orderAmount, currentStock);
            parent.activity.db.updateStock(companyId, item.serviceId, i_Location, unitId, newStock, pricingequation, item.unitPrice, item.itemPrice, item.lineTotal, item.changeAmount, item.discountAmount, item.taxAmount, item.shippingFee, item.roundingAdjust, item.issueDate, item.postedDate, item.dueDate, item.voidReason);
            parent.activity.clearItemInputs(0);
        }
        // The total is written before calculateDiscount and refreshTotals so they work from it,
        // and the inputs are then parsed back for updateTransTotals.
        parent.activity.transTotalInput.setText(String.format(Locale.US, "%.2f", totalPayment));
        parent.activity.calculateDiscount();
        parent.activity.refreshTotals();
        parent.activity.db.updateTransTotals(companyId, Integer.parseInt(parent.activity.getIntent().getStringExtra("TRANS_ID")), pricingequation, Double.parseDouble(parent.activity.transTotalInput.getText().toString()), parent.activity.discountType, TransContActivity.parseAmount(parent.activity.discountRateInput.getText().toString()), Double.parseDouble(parent.activity.discountPriceInput.getText().toString()), Double.parseDouble(parent.activity.transportInput.getText().toString()), Double.parseDouble(parent.activity.totalPaymentInput.getText().toString()));
        parent.activity.db.saveSetting(companyId, "data_auto_sync_flag", "1");
    }
}
