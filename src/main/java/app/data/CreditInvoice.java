package app.data;

/**
 * An imported credit invoice of a customer: amount is the invoice's total less discount plus
 * transport, paid what the back office had received, credit what was collected in the app.
 */
public final class CreditInvoice {
    public final Integer transId;
    public final Integer customerId;
    public final String date;
    public final Integer invoiceNo;
    public final Double amount;
    public final Double paid;
    public final Double credit;

    public CreditInvoice(Integer transId, Integer customerId, String date, Integer invoiceNo, Double amount,
                         Double paid, Double credit) {
        this.transId = transId;
        this.customerId = customerId;
        this.date = date;
        this.invoiceNo = invoiceNo;
        this.amount = amount;
        this.paid = paid;
        this.credit = credit;
    }
}
