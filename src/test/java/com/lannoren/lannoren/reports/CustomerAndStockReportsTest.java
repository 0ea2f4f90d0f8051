/*
 * Seeds customers, items, codes, expenses and bills, then opens each customer or stock report with
 * extras supplied through the ReportsTestBase open helper. Each test checks the rows and totals,
 * the result of search or category filters, printed tickets, and where a tapped row or the back
 * key leads. The outstanding report's row opens CreditInvoicesActivity, which is then built from
 * that same intent to check what it lists for the customer.
 */
package com.lannoren.lannoren.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.TransContViewOnlyActivity;

import java.util.Map;

import org.junit.Test;

/** Customer outstanding, billing history, expenses, current stock and the item list. */
public class CustomerAndStockReportsTest extends ReportsTestBase {

    @Test
    public void outstandingIsTheBalanceLessAppPaymentsAndOpensTheCreditInvoices() {
        register(0, 101, "C1", "Alice", 0, 0, 500, 0);
        register(0, 102, "C2", "Bob", 0, 0, 0, 0);
        register(0, 103, "C3", "Carol", 0, 0, 200, 0);
        // C1's balance of 500, less the 200 on its imported invoice, leaves 300. C3 owes 200 and
        // C2 owes nothing.
        db.insertImportedCreditInvoice(company, 9001, 101, 1, "B-1", 0, "2026-03-01", 500, 0, 0, 0, 200);
        db.insertImportedCreditInvoice(company, 9002, 103, 777, "B-2", 0, "2026-03-02 00:00:00", 200, 0, 0, 0, 0);
        Activity a = open(ReportCustomerOutstandingActivity.class);
        assertEquals(2, rows(a, R.id.recycler_view));
        // The two rows are C1 and C3, and 300 + 200 = 500.
        assertEquals("Total: 500.00", text(a, R.id.lblTotalOutstanding));

        ((EditText) a.findViewById(R.id.txtSearchCustomerOutstandingByName)).setText("car");
        idle();
        // The search "car" matches only C3's name, leaving its 200.
        assertEquals(1, rows(a, R.id.recycler_view));
        assertEquals("Total: 200.00", text(a, R.id.lblTotalOutstanding));

        touchRow(a, R.id.recycler_view, 0, true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreditInvoicesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OUTSTANDING_REPORT", next.getStringExtra("DESTINATION"));
        Activity credit = org.robolectric.Robolectric.buildActivity(CreditInvoicesActivity.class, next).setup().get();
        assertEquals("C3", text(credit, R.id.txtCusCode));
        assertEquals("Carol", text(credit, R.id.txtCusName));
        ListView list = credit.findViewById(R.id.listViewCreditInvoices);
        assertEquals(2, list.getAdapter().getCount());
        // The list has two entries for C3, and the second carries 777, the number given to C3's
        // imported invoice.
        assertEquals("777", ((Map<?, ?>) list.getAdapter().getItem(1)).get("Second"));
    }

    @Test
    public void billingHistoryListsTheCustomersBillsOfTheTypeNewestFirst() {
        int alice = register(0, 101, "C1", "Alice", 0, 0, 0, 0);
        int bob = register(0, 102, "C2", "Bob", 0, 0, 0, 0);
        bill(2, "2026-03-01 10:00:00", "INV-1", alice, 0, 0, 0, new double[]{0, 1, 100});
        bill(2, "2026-03-02 10:00:00", "INV-2", alice, 0, 5, 0, new double[]{0, 1, 50});
        bill(9, "2026-03-02 11:00:00", "QUO-1", alice, 0, 0, 0, new double[]{0, 1, 70});
        bill(2, "2026-03-02 12:00:00", "INV-3", bob, 0, 0, 0, new double[]{0, 1, 10});
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReportsCustomerLastInvoicesActivity.class)
                .putExtra("BACK_TO", "BILLING").putExtra("CUS_CODE", "C1").putExtra("CUS_NAME", "Alice [C1]")
                .putExtra("TRANS_TYPE", 2);
        Activity a = org.robolectric.Robolectric.buildActivity(ReportsCustomerLastInvoicesActivity.class, i).setup().get();
        idle();
        // Only C1's type 2 bills count. The quotation and C2's invoice are left out.
        assertEquals(2, rows(a, R.id.recycler_view));
        touchRow(a, R.id.recycler_view, 0, true);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TransContViewOnlyActivity.class.getName(), next.getComponent().getClassName());
        // Newest first puts INV-2, the second bill inserted, at the top.
        assertEquals("2", next.getStringExtra("TRANS_ID"));
    }

    @Test
    public void expensesFilterByCategoryAndPrintUnderTheirOwnTitle() throws Exception {
        code("EXPENSES", 10, 0, "TRAVEL");
        code("EXPENSES", 11, 10, "FUEL");
        code("EXPENSES", 12, 0, "FOOD");
        db.insertExpense(company, TODAY, "TRAVEL", "FUEL", "", 12.5, user);
        db.insertExpense(company, TODAY, "FOOD", "", "", 7.25, user);
        db.insertExpense(company, "2026-01-01", "FOOD", "", "", 99, user);
        Activity a = open(ReportsExpensesActivity.class);
        // Today's expenses give 12.50 + 7.25 = 19.75. The 99 dated earlier is outside the range.
        assertEquals("Total: 19.75", text(a, R.id.txtExpensesReportTotal));
        ((Spinner) a.findViewById(R.id.spnExpenseCategory)).setSelection(2);
        idle();
        assertEquals(1, rows(a, R.id.recycler_view));
        // Spinner position 2 keeps only the TRAVEL/FUEL expense.
        assertEquals("Total: 12.50", text(a, R.id.txtExpensesReportTotal));

        a.findViewById(R.id.btnPrintExpensesReport).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.contains("Expenses"));
        assertFalse(ticket, ticket.contains("Collection Summary"));
        // The ticket prints ALL as the sub category, followed by a line of equals signs.
        assertTrue(ticket, ticket.matches("(?s).*\nSub Category\\s+ALL\\s*\n=+\n.*"));
        assertTrue(ticket, ticket.matches("(?s).*TRAVEL\\s+FUEL\\s+12\\.50.*"));
        assertEquals(1, rows(a, R.id.recycler_view));
    }

    @Test
    public void currentStockListsItemsInStockWithinTheCategoriesAndPrintsThem() throws Exception {
        code("CATEGORIES", 20, 0, "DRINKS");
        code("CATEGORIES", 21, 0, "BAKERY");
        register(2, 201, "I1", "Cola", 5, 10, 12, 20);
        register(2, 202, "I2", "Bread", 2, 4, 3, 21);
        register(2, 203, "I3", "Juice", 6, 12, 0, 20);
        // C1 to C5 are left blank so no category filter applies. DEST is 0.
        String[] all = {"C1", "", "C2", "", "C3", "", "C4", "", "C5", "", "DEST", "0"};
        Activity a = open(ReportPhysicalStockActivity.class, all);
        // The item registered with 0 is not in stock, so two of the three items are listed.
        assertEquals(2, rows(a, R.id.recycler_view));
        ((EditText) a.findViewById(R.id.txtAmount)).setText("bre");
        idle();
        // The search text "bre" narrows the list to the Bread item.
        assertEquals(1, rows(a, R.id.recycler_view));
        ((EditText) a.findViewById(R.id.txtAmount)).setText("");
        idle();
        assertEquals(2, rows(a, R.id.recycler_view));

        Activity drinks = open(ReportPhysicalStockActivity.class, "C1", "DRINKS", "C2", "", "C3", "", "C4", "", "C5", "", "DEST", "0");
        // Filtering C1 to DRINKS leaves Cola alone, because Juice has no stock.
        assertEquals(1, rows(drinks, R.id.recycler_view));
        drinks.findViewById(R.id.btnRStockPrint).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.contains("Physical Stock"));
        // Cola is printed with its stock of 12 as 12.0.
        assertTrue(ticket, ticket.matches("(?s).*Cola\\s+12\\.0\\s*\n.*"));

        // The item list shows every registered item, in stock or not, and returns to the menu.
        Activity list = open(ReportsItemListActivity.class, all);
        assertEquals(3, rows(list, R.id.recycler_view));
        list.onBackPressed();
        assertEquals(ReportsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
