/*
 * Immutable holder whose seven fields are all set once by the constructor. The id and both totals
 * are primitives, so unlike the other records they can never be null.
 */
package app.data;

/** One invoice of a customer for the last-invoices report. */
public final class TransSummary {
    public final int transId;
    public final String regCode;
    public final String regName;
    public final String transNo;
    public final String transDate;
    public final double discTot;
    public final double transTot;

    public TransSummary(int transId, String regCode, String regName, String transNo, String transDate, double discTot,
                        double transTot) {
        this.transId = transId;
        this.regCode = regCode;
        this.regName = regName;
        this.transNo = transNo;
        this.transDate = transDate;
        this.discTot = discTot;
        this.transTot = transTot;
    }
}
