/*
 * Responds to a swipe on a line of TransContActivity's cart. It deactivates the line in the
 * database, removes it from the adapter, and returns its quantity to stock when transType is 2. It
 * then recomputes the transaction total from the database, stores the totals and offers an undo.
 * The snackbar's UNDO action receives the removed record, its position, the company id and
 * categoryId, which UndoRemoveListener needs to reverse these steps.
 */
package app.listeners;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransContActivity;

import java.util.ArrayList;
import java.util.Locale;

import app.adapters.TransactionLineAdapter;
import app.data.InvoiceRecord;
import android.graphics.Color;

/**
 * Swipe handler for TransContActivity: removes a line, recalculates stock and totals,
 * and offers an undo through UndoRemoveListener.
 */
public final class TransItemRemoveHandler extends SwipeToDeleteCallback {
    public final TransContActivity activity;
    public final Integer categoryId;

    public TransItemRemoveHandler(TransContActivity activity, Context context, Integer categoryId) {
        super(context);
        this.activity = activity;
        this.categoryId = categoryId;
    }
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        TransactionLineAdapter adapter = activity.cartAdapter;
        Integer itemIndex = position;
        InvoiceRecord item = adapter.items.get(itemIndex);
        Cursor cursor = activity.db.getCompanyId(activity.session.getEmail());
        int companyId = 0;
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();
        // The unit comes from the line's receiptNumber; a missing row leaves 0.
        cursor = activity.db.getRegisterUnit(companyId, 2, item.receiptNumber);
        int unitId = 0;
        while (cursor.moveToNext()) {
            unitId = cursor.getInt(0);
        }
        cursor.close();
        // The line is deactivated before the totals query below, so that query no longer returns
        // it.
        activity.db.deactivateTransactionContent(companyId, item.orderId);
        adapter = activity.cartAdapter;
        adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        if (activity.transType == 2) {
            Double orderAmount = item.subTotal;
            String s_Location2 = "";
            Double pricingequation = 0.0;
            Double quantityAvailable = 0.0;
            // The host's billType picks which price field goes to the stock query; for example,
            // "RT" gives itemPrice, and any other code gives 0.0.
            Double priceAmount = "CT".equals(activity.billType) ? item.unitPrice : "RT".equals(activity.billType) ? item.itemPrice : "WH".equals(activity.billType) ? item.lineTotal : "P1".equals(activity.billType) ? item.changeAmount : "P2".equals(activity.billType) ? item.discountAmount : "P3".equals(activity.billType) ? item.taxAmount : "P4".equals(activity.billType) ? item.shippingFee : "P5".equals(activity.billType) ? item.roundingAdjust : pricingequation;
            Cursor cursorLocation = activity.db.getSettingValue1(companyId, "settings_default_store_location");
            while (cursorLocation.moveToNext()) {
                s_Location2 = cursorLocation.getString(0);
            }
            cursorLocation.close();
            Cursor cursorLocID = activity.db.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", s_Location2);
            int i_Location = 0;
            while (cursorLocID.moveToNext()) {
                i_Location = Integer.parseInt(cursorLocID.getString(0));
            }
            cursorLocID.close();
            cursor = activity.db.queryStock(companyId, item.serviceId, i_Location, unitId, activity.billType, priceAmount, item.issueDate, item.postedDate, item.dueDate, item.voidReason);
            while (cursor.moveToNext()) {
                quantityAvailable = cursor.getDouble(0);
            }
            cursor.close();
            // MoneyMath.add returns the sum, so 4.0 in stock plus a subTotal of 2.0 writes 6.0.
            Double newStock = MoneyMath.add(orderAmount, quantityAvailable);
            activity.db.updateStock(companyId, item.serviceId, i_Location, unitId, newStock, pricingequation, item.unitPrice, item.itemPrice, item.lineTotal, item.changeAmount, item.discountAmount, item.taxAmount, item.shippingFee, item.roundingAdjust, item.issueDate, item.postedDate, item.dueDate, item.voidReason);
            activity.clearItemInputs(0);
        }
        // TRANS_ID is read from the launching intent as text; a missing or non-numeric extra
        // throws NumberFormatException.
        ArrayList<InvoiceRecord> transactionItems = activity.db.queryTransactionItems(companyId, categoryId, Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")));
        double totalPayment = 0.0;
        for (int i = 0; i < transactionItems.size(); i = i + 1) {
            InvoiceRecord orderRow = transactionItems.get(i);
            double cost = orderRow.subTotal;
            // Each active line adds (grandTotal − grossAmount) × subTotal, so grandTotal 5.0,
            // grossAmount 1.0 and subTotal 2.0 add 8.0.
            totalPayment = totalPayment + (orderRow.grandTotal - orderRow.grossAmount) * cost;
        }
        // Locale.US keeps a dot as the decimal separator, which Double.parseDouble reads back from
        // this input below.
        activity.transTotalInput.setText(String.format(Locale.US, "%.2f", totalPayment));
        // Discount and totals are refreshed before their inputs are parsed, so updateTransTotals
        // stores the recomputed values.
        activity.calculateDiscount();
        activity.refreshTotals();
        activity.db.updateTransTotals(companyId, Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")), 0.0, Double.parseDouble(activity.transTotalInput.getText().toString()), activity.discountType, TransContActivity.parseAmount(activity.discountRateInput.getText().toString()), Double.parseDouble(activity.discountPriceInput.getText().toString()), Double.parseDouble(activity.transportInput.getText().toString()), Double.parseDouble(activity.totalPaymentInput.getText().toString()));
        activity.db.saveSetting(companyId, "data_auto_sync_flag", "1");
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.txtItemCode), "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The undo listener keeps this handler so it can reach the host activity later.
        snackbar.setAction("UNDO", new UndoRemoveListener(this, companyId, item, position, categoryId));
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
