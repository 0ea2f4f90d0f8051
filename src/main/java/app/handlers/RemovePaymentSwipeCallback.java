/*
 * Handles a swipe on a payment row. It sets FINACT on the stored payment if it is still unsynced
 * and drops the row from the list. It then recomputes the paid and balance figures from the stored
 * payments plus any INV_PAYMENT intent extra, writes the new total to the invoice and sets the
 * auto-sync flag. Next it reads the row's SYNC value: in some cases the payment is deleted or kept
 * and the row is put straight back, otherwise a snackbar with an UNDO action is shown.
 */
package app.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.PaymentsActivity;
import app.data.PaymentRecord;
import app.listeners.SwipeToDeleteCallback;

import java.util.ArrayList;
import java.util.Locale;
import android.graphics.Color;

public final class RemovePaymentSwipeCallback extends SwipeToDeleteCallback {
    public final PaymentsActivity activity;


    public RemovePaymentSwipeCallback(PaymentsActivity activity, Context applicationContext) {
        super(applicationContext);
        this.activity = activity;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int position = viewHolder.getAdapterPosition();
        final PaymentRecord item = activity.adapter.items.get(position);

        // get company id
        int companyid = 0;
        // If several rows match, the last one wins; with no row, companyid stays 0.
        Cursor cursorC = activity.database.getCompanyId(activity.userSession.getEmail());
        while (cursorC.moveToNext()) {
            companyid = cursorC.getInt(0);
        }
        cursorC.close();

        // update to deleted
        SQLiteDatabase writableDb = activity.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FINACT", 1);
        // Only rows with SYNC = 0 for this company and invoice kind are touched, so a payment that
        // is already synced is left unchanged by this step.
        writableDb.update("payments", values,
                "MAS_PAYMENT_ID = ? AND COM_ID = ? AND IS_CREDIT_INVOICE = ? AND SYNC = 0 ",
                new String[]{Integer.toString(item.id), Integer.toString(companyid),
                        Integer.toString(activity.creditInvoice)});

        // remove from the list and notify the adapter
        activity.adapter.items.remove(position);
        // The item leaves the backing list before the adapter is notified, so the adapter's count
        // matches the removal.
        activity.adapter.notifyItemRemoved(position);

        //
        // Update the Bill Total,Payment and Balance
        //

        final double beforeBillTotal = Double.parseDouble(activity.billTotalText.getText().toString());
        // The bill total comes from the on-screen text, so that text must parse as a number.
        // INV_PAYMENT, when present, seeds the running total.
        double invoicePayment = 0;
        if (activity.getIntent().getStringExtra("INV_PAYMENT") != null) {
            invoicePayment += Double.parseDouble(activity.getIntent().getStringExtra("INV_PAYMENT"));
        }

        // Stored payments for the transaction are queried again, with empty strings and ALL as the
        // filters, rather than summed from the adapter list.
        ArrayList<PaymentRecord> payments = activity.database.queryPayments(
                companyid,
                Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")),
                activity.creditInvoice, "", "", "ALL", "ALL", "ALL");

        for (int x = 0; x < payments.size(); x++) {
            invoicePayment += payments.get(x).amount;
        }
        // For example, INV_PAYMENT 100 plus stored payments of 30 and 20 gives 150.00, and a bill
        // total of 200 leaves a balance of 50.00. Locale.US keeps a dot as the decimal separator,
        // so parseDouble can read the text back below.
        activity.paymentTotalText.setText(String.format(Locale.US, "%.2f", invoicePayment));
        activity.balanceText.setText(String.format(Locale.US, "%.2f", (beforeBillTotal - invoicePayment)));


        Double invoicePaymentTotal;
        // For a credit invoice with a nonzero INV_PAYMENT, that amount is taken back out, so the
        // invoice gets only the stored payments' sum (150 - 100 = 50 in the example). Otherwise
        // the displayed total is used as is.
        if (activity.creditInvoice == 1) {
            if (Double.parseDouble(activity.getIntent().getStringExtra("INV_PAYMENT")) != 0) {
                invoicePaymentTotal = (Double.parseDouble(activity.paymentTotalText.getText().toString())
                        - Double.parseDouble(activity.getIntent().getStringExtra("INV_PAYMENT")));

            } else {
                invoicePaymentTotal = Double.parseDouble(activity.paymentTotalText.getText().toString());
            }

        } else {
            invoicePaymentTotal = Double.parseDouble(activity.paymentTotalText.getText().toString());
        }

        //Update the invoice table
        activity.database.updateInvoicePayment(
                companyid,
                Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID")),
                invoicePaymentTotal,
                activity.creditInvoice
        );


        // The flag is written before the branches below, so it is set even when the row is put
        // back.
        activity.database.saveSetting(companyid, "data_auto_sync_flag", "1");

        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.btnAddPayment), "Item was removed from the list.", Snackbar.LENGTH_LONG);
        // The undo listener gets this callback, the company id, the record and its original list
        // position.
        snackbar.setAction("UNDO", new PaymentAmountClickListener(this, companyid, item, position));
        int isSync = 0;
        SQLiteDatabase db = activity.database.getReadableDatabase();
        // SYNC is read after the update above, which does not change it. isSync stays 0 if no row
        // matches.
        final Cursor cursorSYC =
                db.rawQuery("select SYNC from payments where COM_ID = ? AND MAS_PAYMENT_ID = ? ",
                        new String[]{Integer.toString(companyid), Integer.toString(item.id)});

        while (cursorSYC.moveToNext()) {
            isSync = cursorSYC.getInt(0);
        }
        cursorSYC.close();

        // A synced row (isSync 1) is deleted with deletePayment and then re-added at its old
        // position. For a credit invoice with a nonzero INV_PAYMENT, the row at position 0 is
        // re-added without any delete. Either way the method returns before the snackbar is shown.
        if (activity.creditInvoice == 1) {
            // if Payment amount == 0 and  invoice paid == 1
            if (Double.parseDouble(activity.getIntent().getStringExtra("INV_PAYMENT")) != 0) {
                if (position == 0) {
                    activity.adapter.addItem(item, position);
                    activity.recyclerView.scrollToPosition(position);
                    return;
                }
                if (isSync == 1) {
                    activity.database.deletePayment(
                            companyid,
                            item.id,
                            activity.creditInvoice
                    );
                    activity.adapter.addItem(item, position);
                    activity.recyclerView.scrollToPosition(position);
                    return;
                }
            } else if (isSync == 1) {
                activity.database.deletePayment(
                        companyid,
                        item.id,
                        activity.creditInvoice
                );
                activity.adapter.addItem(item, position);
                activity.recyclerView.scrollToPosition(position);
                return;
            }
        } else {
            if (isSync == 1) {
                activity.database.deletePayment(
                        companyid,
                        item.id,
                        activity.creditInvoice
                );
                activity.adapter.addItem(item, position);
                activity.recyclerView.scrollToPosition(position);
                return;
            }
        }

        // Reached only when no branch above returned, so the UNDO action is offered just for rows
        // still in the removed state.
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }
}
