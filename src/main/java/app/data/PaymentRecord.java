/*
 * Immutable holder for one payment row. The constructor stores all fifteen values unchecked and
 * the getters return them unchanged. There is no getter for id, companyId, isCreditInvoice,
 * invoiceNumber or customerName; those are read from the public fields.
 */
package app.data;

/**
 * One payment on an invoice or an imported credit invoice (isCreditInvoice 1), with its pay term's
 * name, the invoice number and the customer's name.
 */
public final class PaymentRecord {
    public final Integer id;
    public final Integer transId;
    public final Integer companyId;
    public final Integer cashierId;
    /**
     * Stored as a boxed Integer, so a caller comparing it with 1 has to allow for null.
     */
    public final Integer isCreditInvoice;
    public final String paidDate;
    public final Double amount;
    public final String payTerm;
    /**
     * The cheque or card number and the cheque date are plain strings with no format check.
     */
    public final String chequeCcNumber;
    public final String chequeDate;
    public final Integer bankAccountId;
    /**
     * Location values are kept as strings, not numbers; the constructor takes payLocLog before
     * payLocLat.
     */
    public final String payLocLog;
    public final String payLocLat;
    public final String invoiceNumber;
    public final String customerName;

    public PaymentRecord(Integer id, Integer transId, Integer companyId, Integer cashierId, Integer isCreditInvoice,
                         String paidDate, Double amount, String payTerm, String chequeCcNumber, String chequeDate,
                         Integer bankAccountId, String payLocLog, String payLocLat, String invoiceNumber,
                         String customerName) {
        this.id = id;
        this.transId = transId;
        this.companyId = companyId;
        this.cashierId = cashierId;
        this.isCreditInvoice = isCreditInvoice;
        this.paidDate = paidDate;
        this.amount = amount;
        this.payTerm = payTerm;
        this.chequeCcNumber = chequeCcNumber;
        this.chequeDate = chequeDate;
        this.bankAccountId = bankAccountId;
        this.payLocLog = payLocLog;
        this.payLocLat = payLocLat;
        this.invoiceNumber = invoiceNumber;
        this.customerName = customerName;
    }

    public Integer getTransId() {
        return transId;
    }

    public Integer getCashierId() {
        return cashierId;
    }

    public String getPaidDate() {
        return paidDate;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Double getAmount() {
        return amount;
    }

    public String getPayTerm() {
        return payTerm;
    }

    public String getChequeCcNumber() {
        return chequeCcNumber;
    }

    public String getChequeDate() {
        return chequeDate;
    }

    public Integer getBankAccountId() {
        return bankAccountId;
    }

    public String getPayLocLog() {
        return payLocLog;
    }

    public String getPayLocLat() {
        return payLocLat;
    }
}
