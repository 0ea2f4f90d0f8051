/*
 * Seeds bills, customers, items, codes and payments through the ReportsTestBase helpers, then
 * opens each billing report. Each test checks row counts and totals as dates, type, radio buttons
 * and spinners change, then the printed ticket text, and for one report the screen that a tapped
 * row opens. yes() confirms the print dialog and printed() returns the ticket's text. Some tests
 * check that the screen keeps its rows after printing.
 */
package com.lannoren.lannoren.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransContActivity;

import org.junit.Test;

/** Billing value summary, billing item summary and collection details, on bills saved through AppDatabaseHelper. */
public class BillingReportsTest extends ReportsTestBase {

    @Test
    public void billingSummaryListsTheBillsOfTheChosenDaysWithTheirTotal() throws Exception {
        // The code's id is not used afterwards; the CASH bill type only needs to exist for the
        // type spinner.
        int cash = code("BILL TYPES", 1, 0, "CASH");
        int alice = register(0, 101, "C1", "Alice", 0, 0, 0, 0);
        bill(2, "2026-03-01 10:15:00", "INV-1", alice, 1, 10, 30, new double[]{0, 1, 100});
        bill(2, "2026-03-02 09:00:00", "INV-2", alice, 1, 0, 0, new double[]{0, 1, 50});
        bill(9, "2026-03-01 11:00:00", "QUO-1", alice, 1, 0, 0, new double[]{0, 1, 70});
        Activity a = open(ReportsBillingValueSummaryActivity.class, "BACK_TO", "REPORTS");

        // Moving the start date back brings both invoices into range. INV-1 counts as 90 against
        // its line of 100, and INV-2 counts as 50, giving 140. The type 9 quotation is not
        // included.
        pickDate(a, R.id.dtpRBDateFrom, "2026-03-01");
        assertEquals(2, rows(a, R.id.recycler_view));
        assertEquals("Total: 140.00", text(a, R.id.txtRBBillingTotal));
        // Ending the range on the same day leaves only INV-1, at 90.
        pickDate(a, R.id.dtpRBDateTo, "2026-03-01");
        assertEquals(1, rows(a, R.id.recycler_view));
        assertEquals("Total: 90.00", text(a, R.id.txtRBBillingTotal));

        // Credit invoices total what is still owed; quotations are listed apart.
        ((Spinner) a.findViewById(R.id.spnRBType)).setSelection(1);
        idle();
        // The range is still the first day only, so just INV-1 counts. The owed 60 matches its 90
        // less the 30 passed to bill().
        assertEquals("Total: 60.00", text(a, R.id.txtRBBillingTotal));
        ((Spinner) a.findViewById(R.id.spnRBType)).setSelection(0);
        a.findViewById(R.id.rdoRBQuotation).performClick();
        idle();
        // Only the quotation's 70 is listed under the quotation option.
        assertEquals("Total: 70.00", text(a, R.id.txtRBBillingTotal));

        a.findViewById(R.id.rdoRBInvoice).performClick();
        a.findViewById(R.id.btnRBPrint).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.contains("Invoicing Summary of"));
        assertTrue(ticket, ticket.contains("(C1) Alice"));
        // The ticket's balance shows the same 60 owed, printed with the invoice option back on.
        assertTrue(ticket, ticket.matches("(?s).*BALANCE :\\s+60\\.00.*"));

        touchRow(a, R.id.recycler_view, 0, true);
        Intent bill = shadowOf(a).getNextStartedActivity();
        assertEquals(TransContActivity.class.getName(), bill.getComponent().getClassName());
        // The tapped top row opens the first bill inserted, and the BACK_TO extra is passed
        // through unchanged.
        assertEquals("1", bill.getStringExtra("TRANS_ID"));
        assertEquals("REPORTS", bill.getStringExtra("BACK_TO"));
    }

    @Test
    public void itemSummarySumsQuantitiesAndSplitsFreeIssuesAndReturns() throws Exception {
        int cola = register(2, 201, "I1", "Cola", 5, 10, 100, 0);
        int cake = register(2, 202, "I2", "Cake", 5, 20, 100, 0);
        // The bill has three lines: Cola 5, a Cake line priced 0 and a Cake line of -1. That gives
        // three rows, and 5 + 2 − 1 = 6.
        bill(2, TODAY + " 10:00:00", "INV-1", 0, 0, 0, 0, new double[]{cola, 5, 10}, new double[]{cake, 2, 0},
                new double[]{cake, -1, 20});
        // The quotation's 3 Cola does not count in the report opened from REPORTS.
        bill(9, TODAY + " 10:30:00", "QUO-1", 0, 0, 0, 0, new double[]{cola, 3, 10});
        Activity a = open(ReportBillingItemSummaryActivity.class, "BACK_TO", "REPORTS");
        assertEquals(3, rows(a, R.id.recycler_view));
        assertEquals("Total: 6.00", text(a, R.id.lblISTotal));
        ((Spinner) a.findViewById(R.id.spnISShow)).setSelection(3);
        idle();
        // Show option 3 keeps only the -1 return line.
        assertEquals("Total: -1.00", text(a, R.id.lblISTotal));

        ((Spinner) a.findViewById(R.id.spnISShow)).setSelection(0);
        idle();
        a.findViewById(R.id.btnISPrint).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.contains("Invoiced Item Summary of"));
        assertTrue(ticket, ticket.contains("*** FREE ISSUES ***"));
        // The printed return value is the one returned Cake at 20.
        assertTrue(ticket, ticket.matches("(?s).*RETURN VALUE :\\s+20\\.00.*"));
        assertEquals("the screen keeps its rows after printing", 3, rows(a, R.id.recycler_view));

        // From billing, TRANS_TYPE comes as a String: quotations are summarised.
        Activity q = open(ReportBillingItemSummaryActivity.class, "BACK_TO", "BILLING", "TRANS_TYPE", "9");
        // Here the total is the quotation's 3.
        assertEquals("Total: 3.00", text(q, R.id.lblISTotal));
    }

    @Test
    public void collectionDetailsListsPaymentsByPayTermAndPrintsTheirSummary() throws Exception {
        code("PAY TERM", 1, 0, "CASH");
        code("PAY TERM", 2, 0, "CHEQUE");
        int alice = register(0, 101, "C1", "Alice", 0, 0, 0, 0);
        int inv = bill(2, TODAY + " 10:00:00", "INV-1", alice, 0, 0, 65, new double[]{0, 1, 100});
        // The first two payments are made today, 40 under pay term 1 and 25 under pay term 2. The
        // third, 99, falls on an earlier day outside the range.
        db.insertPayment(company, inv, 7, 0, TODAY + " 10:01:00", 40, 1, "", "", 0, 0.0, 0.0, 0, 0);
        db.insertPayment(company, inv, 7, 0, TODAY + " 10:02:00", 25, 2, "", "", 0, 0.0, 0.0, 0, 0);
        db.insertPayment(company, inv, 7, 0, "2026-01-01 10:02:00", 99, 2, "", "", 0, 0.0, 0.0, 0, 0);
        Activity a = open(ReportsBillingPaymentsDetailsActivity.class, "BACK_TO", "REPORTS");
        assertEquals(2, rows(a, R.id.rwPDPayments));
        // The total is 40 + 25 = 65, with the older 99 excluded.
        assertEquals("Total: 65.00", text(a, R.id.lblPDTotal));
        Spinner payTerm = a.findViewById(R.id.spnPDPayTerm);
        payTerm.setSelection(2);
        idle();
        // Spinner position 2 keeps only the CHEQUE payment of 25.
        assertEquals("Total: 25.00", text(a, R.id.lblPDTotal));

        payTerm.setSelection(0);
        idle();
        // Switching on summarise-by-payment-method makes the ticket group the payments by pay term
        // name.
        a.findViewById(R.id.swSummarizePrintToPaymentMethod).performClick();
        a.findViewById(R.id.btnPDPrint).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.contains("Collection Summary of"));
        assertTrue(ticket, ticket.matches("(?s).*CHEQUE\\s+25\\.00.*"));
        assertTrue(ticket, ticket.matches("(?s).*TOTAL PAYMENTS :\\s+65\\.00.*"));
        // 35 of the 100 invoiced is still owed.
        assertTrue(ticket, ticket.matches("(?s).*TOTAL INVOICING\\s+100\\.00.*"));
        // The out-of-range payment of 99 does not appear anywhere on the ticket.
        assertFalse(ticket.contains("99.00"));
        assertEquals(2, rows(a, R.id.rwPDPayments));
    }

    @Test
    public void collectionSummaryPrintsAPaymentWhosePayTermWasRetired() throws Exception {
        code("PAY TERM", 3, 0, "CARD");
        // Sets FINACT to 1 on the CARD pay term, so it is no longer active, before any payment
        // uses it.
        db.getWritableDatabase().execSQL("UPDATE codes SET FINACT = 1 WHERE CODE_1 = 'CARD'");
        int alice = register(0, 101, "C1", "Alice", 0, 0, 0, 0);
        int inv = bill(2, TODAY + " 10:00:00", "INV-1", alice, 0, 0, 30, new double[]{0, 1, 30});
        db.insertPayment(company, inv, 7, 0, TODAY + " 10:01:00", 30, 3, "", "", 0, 0.0, 0.0, 0, 0);
        Activity a = open(ReportsBillingPaymentsDetailsActivity.class, "BACK_TO", "REPORTS");
        a.findViewById(R.id.swSummarizePrintToPaymentMethod).performClick();
        a.findViewById(R.id.btnPDPrint).performClick();
        yes();
        String ticket = printed();
        // The retired pay term is still printed by name with its 30.
        assertTrue(ticket, ticket.matches("(?s).*CARD\\s+30\\.00.*"));
    }
}
