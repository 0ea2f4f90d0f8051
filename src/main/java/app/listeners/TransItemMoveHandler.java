/*
 * Responds to a swipe on a bill in TransActivity by moving the bill between the active and
 * cancelled lists and adjusting the stock of its lines. It resolves the company id from the
 * session email, then takes one of two mirrored branches chosen by showCancelledBills. Each branch
 * changes the bill's state in the database, removes the row from the adapter, walks the bill's
 * lines to read and rewrite stock, sets data_auto_sync_flag to "1" and shows a snackbar. The
 * branches differ only in the state calls, the direction of the stock change and the message.
 */
package app.listeners;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransActivity;

import java.util.ArrayList;

import app.adapters.BillSummaryAdapter;
import app.data.CompanyProfile;
import app.data.InvoiceRecord;

/**
 * Swipe handler for TransActivity that moves a bill between the active and cancelled lists
 * and recalculates the stock of its items.
 */
public final class TransItemMoveHandler extends SwipeToDeleteCallback {
    /**
     * The host screen; its billAdapter, dbHelper, session, showCancelledBills and searchInUnicode
     * are read on each swipe.
     */
    public final TransActivity activity;

    public TransItemMoveHandler(TransActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the position is not known,
        // and the list lookup below would then throw IndexOutOfBoundsException.
        int position = viewHolder.getAdapterPosition();
        BillSummaryAdapter adapter = activity.billAdapter;
        Integer billIndex = position;
        CompanyProfile item = adapter.items.get(billIndex);
        Cursor companyProfileCursor = activity.dbHelper.getCompanyId(activity.session.getEmail());
        int companyId = 0;
        // The last row wins. With no row, companyId stays 0 and every later query runs with 0.
        while (companyProfileCursor.moveToNext()) {
            companyId = companyProfileCursor.getInt(0);
        }
        companyProfileCursor.close();
        // A value of 1 means the screen lists cancelled bills, so the swipe reactivates the bill;
        // any other value cancels it.
        if (activity.showCancelledBills.intValue() == 1) {
            activity.dbHelper.reactivateTransaction(companyId, item.userId);
            adapter = activity.billAdapter;
            // The row leaves the adapter's list before notifyItemRemoved, so the RecyclerView's
            // count matches the data when it animates.
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            // The bill's lines are read after the state change, keyed by the bill's userId.
            ArrayList<InvoiceRecord> allRows = activity.dbHelper.queryTransactionItems(companyId, activity.searchInUnicode, item.userId);
            for (int i = 0; i < allRows.size(); i = i + 1) {
                InvoiceRecord lineItem = allRows.get(i);
                // Only lines whose invoiceNo is 2 touch stock; all others are skipped.
                if (lineItem.invoiceNo.intValue() == 2) {
                    Double lineTotal = lineItem.subTotal;
                    String pricingequation = "";
                    Double currentStock = 0.0;
                    Double priceAmount = 0.0;
                    // The store location, its code id and the pricing code each come from the last
                    // row of their cursor, and a missing row leaves "", 0 or "". The two location
                    // lookups depend only on companyId, so every line resolves the same location.
                    Cursor cursorLocation = activity.dbHelper.getSettingValue1(companyId, "settings_default_store_location");
                    String storeLocation = "";
                    while (cursorLocation.moveToNext()) {
                        storeLocation = cursorLocation.getString(0);
                    }
                    cursorLocation.close();
                    Cursor cursorLocID = activity.dbHelper.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", storeLocation);
                    int i_Location = 0;
                    while (cursorLocID.moveToNext()) {
                        // The code id is read as text. A value that is not an integer throws
                        // NumberFormatException and stops the swipe after the bill state and list
                        // have already changed.
                        i_Location = Integer.parseInt(cursorLocID.getString(0));
                    }
                    cursorLocID.close();
                    // The unit is looked up per line from its receiptNumber.
                    Cursor cursorRegUnit = activity.dbHelper.getRegisterUnit(companyId, 2, lineItem.receiptNumber);
                    int i_Unit = 0;
                    while (cursorRegUnit.moveToNext()) {
                        i_Unit = cursorRegUnit.getInt(0);
                    }
                    cursorRegUnit.close();
                    // The pricing code is chosen by the bill's rank, not by the line.
                    Cursor cursorBillTypeCode = activity.dbHelper.getBillTypeCode2(companyId, item.rank);
                    while (cursorBillTypeCode.moveToNext()) {
                        pricingequation = cursorBillTypeCode.getString(0);
                    }
                    cursorBillTypeCode.close();
                    // The pricing code picks which price field of the line goes to the stock
                    // query; for example, "WH" passes lineTotal. An unknown or empty code keeps
                    // priceAmount at 0.0 and still passes the code itself.
                    if ("CT".equals(pricingequation)) {
                        priceAmount = lineItem.unitPrice;
                    } else if ("RT".equals(pricingequation)) {
                        priceAmount = lineItem.itemPrice;
                    } else if ("WH".equals(pricingequation)) {
                        priceAmount = lineItem.lineTotal;
                    } else if ("P1".equals(pricingequation)) {
                        priceAmount = lineItem.changeAmount;
                    } else if ("P2".equals(pricingequation)) {
                        priceAmount = lineItem.discountAmount;
                    } else if ("P3".equals(pricingequation)) {
                        priceAmount = lineItem.taxAmount;
                    } else if ("P4".equals(pricingequation)) {
                        priceAmount = lineItem.shippingFee;
                    } else if ("P5".equals(pricingequation)) {
                        priceAmount = lineItem.roundingAdjust;
                    }
                    Cursor stocksCursor = activity.dbHelper.queryStock(companyId, lineItem.serviceId, i_Location, i_Unit, pricingequation, priceAmount, lineItem.issueDate, lineItem.postedDate, lineItem.dueDate, lineItem.voidReason);
                    while (stocksCursor.moveToNext()) {
                        currentStock = stocksCursor.getDouble(0);
                    }
                    stocksCursor.close();
                    // MoneyMath.subtract returns its second argument minus its first, so a current
                    // stock of 10.0 and a subTotal of 3.0 give 7.0.
                    Double newStock = MoneyMath.subtract(lineTotal, currentStock);
                    // The new stock is written with 0.0 in the next slot and all eight price
                    // fields of the line, whichever one was used for the query.
                    activity.dbHelper.updateStock(companyId, lineItem.serviceId, i_Location, i_Unit, newStock, 0.0, lineItem.unitPrice, lineItem.itemPrice, lineItem.lineTotal, lineItem.changeAmount, lineItem.discountAmount, lineItem.taxAmount, lineItem.shippingFee, lineItem.roundingAdjust, lineItem.issueDate, lineItem.postedDate, lineItem.dueDate, lineItem.voidReason);
                }
            }
            // Set only after the loop over all lines has completed.
            activity.dbHelper.saveSetting(companyId, "data_auto_sync_flag", "1");
            Snackbar.make(activity.findViewById(R.id.txtCustomerCode), "Item was moved to active list.", Snackbar.LENGTH_LONG).show();
        } else {
            // Cancelling deactivates both the transaction and its payment, while the reactivation
            // above restores only the transaction.
            activity.dbHelper.deactivateTransaction(companyId, item.userId);
            activity.dbHelper.deactivatePayment(companyId, item.userId);
            adapter = activity.billAdapter;
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            ArrayList<InvoiceRecord> allRows = activity.dbHelper.queryTransactionItems(companyId, activity.searchInUnicode, item.userId);
            for (int i = 0; i < allRows.size(); i = i + 1) {
                InvoiceRecord lineItem = allRows.get(i);
                if (lineItem.invoiceNo.intValue() == 2) {
                    Double lineTotal = lineItem.subTotal;
                    String pricingequation = "";
                    Double currentStock = 0.0;
                    Double priceAmount = 0.0;
                    Cursor cursorLocation = activity.dbHelper.getSettingValue1(companyId, "settings_default_store_location");
                    String storeLocation = "";
                    while (cursorLocation.moveToNext()) {
                        storeLocation = cursorLocation.getString(0);
                    }
                    cursorLocation.close();
                    Cursor cursorLocID = activity.dbHelper.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", storeLocation);
                    int i_Location = 0;
                    while (cursorLocID.moveToNext()) {
                        i_Location = Integer.parseInt(cursorLocID.getString(0));
                    }
                    cursorLocID.close();
                    Cursor cursorRegUnit = activity.dbHelper.getRegisterUnit(companyId, 2, lineItem.receiptNumber);
                    int i_Unit = 0;
                    while (cursorRegUnit.moveToNext()) {
                        i_Unit = cursorRegUnit.getInt(0);
                    }
                    cursorRegUnit.close();
                    Cursor cursorBillTypeCode = activity.dbHelper.getBillTypeCode2(companyId, item.rank);
                    while (cursorBillTypeCode.moveToNext()) {
                        pricingequation = cursorBillTypeCode.getString(0);
                    }
                    cursorBillTypeCode.close();
                    if ("CT".equals(pricingequation)) {
                        priceAmount = lineItem.unitPrice;
                    } else if ("RT".equals(pricingequation)) {
                        priceAmount = lineItem.itemPrice;
                    } else if ("WH".equals(pricingequation)) {
                        priceAmount = lineItem.lineTotal;
                    } else if ("P1".equals(pricingequation)) {
                        priceAmount = lineItem.changeAmount;
                    } else if ("P2".equals(pricingequation)) {
                        priceAmount = lineItem.discountAmount;
                    } else if ("P3".equals(pricingequation)) {
                        priceAmount = lineItem.taxAmount;
                    } else if ("P4".equals(pricingequation)) {
                        priceAmount = lineItem.shippingFee;
                    } else if ("P5".equals(pricingequation)) {
                        priceAmount = lineItem.roundingAdjust;
                    }
                    Cursor stockCursor = activity.dbHelper.queryStock(companyId, lineItem.serviceId, i_Location, i_Unit, pricingequation, priceAmount, lineItem.issueDate, lineItem.postedDate, lineItem.dueDate, lineItem.voidReason);
                    while (stockCursor.moveToNext()) {
                        currentStock = stockCursor.getDouble(0);
                    }
                    stockCursor.close();
                    // Same per-line recalculation as the reactivate branch, but the new value
                    // comes from MoneyMath.add(lineTotal, currentStock).
                    Double newStock = MoneyMath.add(lineTotal, currentStock);
                    // With the same numbers as above, a stock of 10.0 and a subTotal of 3.0 write
                    // 13.0.
                    activity.dbHelper.updateStock(companyId, lineItem.serviceId, i_Location, i_Unit, newStock, 0.0, lineItem.unitPrice, lineItem.itemPrice, lineItem.lineTotal, lineItem.changeAmount, lineItem.discountAmount, lineItem.taxAmount, lineItem.shippingFee, lineItem.roundingAdjust, lineItem.issueDate, lineItem.postedDate, lineItem.dueDate, lineItem.voidReason);
                }
            }
            activity.dbHelper.saveSetting(companyId, "data_auto_sync_flag", "1");
            Snackbar.make(activity.findViewById(R.id.txtCustomerCode), "Item was moved to cancelled list.", Snackbar.LENGTH_LONG).show();
        }
    }
}
