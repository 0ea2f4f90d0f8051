/*
 * Click handler bound to one payment row and its list position. It deletes that payment from the
 * database, puts the item back into the activity's adapter at the same position, then recomputes
 * the on-screen totals and the payment stored on the invoice. The parent's activity supplies the
 * database, list views, text fields and the TRANS_ID and INV_PAYMENT intent extras the
 * recalculation reads.
 */
package app.handlers;

import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import app.data.PaymentRecord;

public final class PaymentAmountClickListener implements View.OnClickListener {
    public final int companyId;
    public final PaymentRecord item;
    public final int position;
    public final RemovePaymentSwipeCallback parent;

    public PaymentAmountClickListener(RemovePaymentSwipeCallback parent, int companyId, PaymentRecord item, int position) {
        this.parent = parent;
        this.companyId = companyId;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        RemovePaymentSwipeCallback parent = this.parent;
        int companyId = this.companyId;
        PaymentRecord item = this.item;
        int position = this.position;
        int paymentId = item.id;
        int creditInvoice = parent.activity.creditInvoice;
        parent.activity.database.deletePayment(companyId, paymentId, creditInvoice);
        parent.activity.adapter.addItem(item, position);

        parent.activity.recyclerView.scrollToPosition(position);
        // The bill total is read back from its text view, so that text must parse as a double.
        double billingTotal = Double.parseDouble(parent.activity.billTotalText.getText().toString());
        double currentPaid = 0.0d;

        // An INV_PAYMENT extra, when present, seeds the paid total, and the stored payments for
        // TRANS_ID are added to it. For example, INV_PAYMENT 100 with payments of 20 and 30
        // against a bill of 200 gives paid 150.00 and balance 50.00.
        if (parent.activity.getIntent().getStringExtra("INV_PAYMENT") != null) {
            currentPaid = 0.0d + Double.parseDouble(parent.activity.getIntent().getStringExtra("INV_PAYMENT"));
        }

        ArrayList<PaymentRecord> allPayments = parent.activity.database.queryPayments(companyId, Integer.parseInt(parent.activity.getIntent().getStringExtra("TRANS_ID")), parent.activity.creditInvoice, "", "", "ALL", "ALL", "ALL");
        for (int j = 0; j < allPayments.size(); j++) {
            currentPaid += allPayments.get(j).amount;
        }

        // Locale.US keeps a dot as the decimal separator, which the parseDouble calls below rely
        // on when they read this text back.
        parent.activity.paymentTotalText.setText(String.format(Locale.US, "%.2f", currentPaid));
        parent.activity.balanceText.setText(String.format(Locale.US, "%.2f", billingTotal - currentPaid));

        double invoicePayment = 0.0d;
        // For creditInvoice 1 with a nonzero INV_PAYMENT, that amount is taken out again, so the
        // example above stores 150.00 - 100 = 50. INV_PAYMENT must be present on this path, and
        // otherwise the whole displayed total is stored.
        if (parent.activity.creditInvoice == 1) {
            if (Double.parseDouble(parent.activity.getIntent().getStringExtra("INV_PAYMENT")) != 0.0d) {
                invoicePayment = Double.parseDouble(parent.activity.paymentTotalText.getText().toString()) - Double.parseDouble(parent.activity.getIntent().getStringExtra("INV_PAYMENT"));
            } else {
                invoicePayment = Double.parseDouble(parent.activity.paymentTotalText.getText().toString());
            }
        } else {
            invoicePayment = Double.parseDouble(parent.activity.paymentTotalText.getText().toString());
        }

        parent.activity.database.updateInvoicePayment(companyId, Integer.parseInt(parent.activity.getIntent().getStringExtra("TRANS_ID")), invoicePayment, parent.activity.creditInvoice);
        // The sync flag is set only after the invoice payment has been written.
        parent.activity.database.saveSetting(companyId, "data_auto_sync_flag", "1");
    }
}
