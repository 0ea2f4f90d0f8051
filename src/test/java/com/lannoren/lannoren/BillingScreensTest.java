/*
 * Robolectric tests drive the billing screens through SalesFixture's static helpers, then check
 * the screen text and the database rows they expect. They cover picking or creating a customer,
 * credit invoices, payments with undo, reopening and cancelling a bill, quotations and the map
 * link. setUp builds a fresh fixture before each test, with one company, items A1 and B2, and the
 * customers CASH and Mary [C01]. Every click or typed value idles the main looper, so posted work
 * has finished before an assertion reads the result.
 */
package com.lannoren.lannoren;

import static com.lannoren.lannoren.SalesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.activities.SelectCustomerActivity;
import com.lannoren.lannoren.activities.TransContViewOnlyActivity;

import androidx.recyclerview.widget.ItemTouchHelper;
import app.handlers.RemovePaymentSwipeCallback;
import app.listeners.TransItemMoveHandler;
import org.robolectric.shadows.ShadowLooper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BillingScreensTest {
    /**
     * Rebuilt before each test, and its ids (customer, itemA) are what the SQL assertions compare
     * against.
     */
    SalesFixture f;

    @Before
    public void setUp() {
        f = new SalesFixture();
    }

    /**
     * Takes the intent of the next activity the screen launched from Robolectric's shadow; a
     * second call gives the launch after that one.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void nextOpensANewInvoiceForTheTypedCustomerAndRefusesAnUnknownOne() {
        TransActivity a = start(TransActivity.class);
        type(a, R.id.txtCustomerCode, "Mary [C01]");
        // Typing the display form "name [code]" fills in the address that SalesFixture stored for
        // Mary.
        assertEquals("2 Hill Rd", text(a, R.id.lblCusAddress));
        click(a, R.id.btnNext);
        Intent opened = next(a);
        assertEquals(TransContActivity.class.getName(), opened.getComponent().getClassName());
        String transId = opened.getStringExtra("TRANS_ID");
        // The delta of 0 makes this an exact match: the new trans row must be an invoice (type 2)
        // for the fixture's customer.
        assertEquals(f.customer, f.num("select CUS_ID from trans where TRANS_ID = ? and TRANS_TYPE = 2", transId), 0);

        a = start(TransActivity.class);
        type(a, R.id.txtCustomerCode, "Mary [C01]");
        click(a, R.id.btnNext);
        // Discards the launch from the second Next, so the refusal below is checked on its own.
        next(a);
        type(a, R.id.txtCustomerCode, "Nobody [X9]");
        click(a, R.id.btnNext);
        assertEquals("Please select customer", answer(true));
        // Only the two invoices that were accepted exist; the unknown customer added no row.
        assertEquals(2, f.num("select count(*) from trans"), 0);
    }

    @Test
    public void clearEmptiesTheCustomerAndTheToolbarGoesToTheDashboard() {
        // The extras prefill the customer and the bill number, so the Clear button has something
        // to empty.
        TransActivity a = start(TransActivity.class, "CUS_CODE", "Mary [C01]", "REF_NO", "R-9");
        click(a, R.id.btnClearCusCode);
        assertEquals("", text(a, R.id.txtCustomerCode));
        assertEquals("", text(a, R.id.txtBillNo));
        assertEquals("...", text(a, R.id.lblCusName));
        // navigateUp clicks each ImageButton inside my_toolbar, which is where the back arrow
        // sits.
        navigateUp(a);
        assertEquals(DashboardActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void customerPickedFromTheListComesBackToBilling() {
        SelectCustomerActivity a = start(SelectCustomerActivity.class, "TRADE_ROUTE", "ALL", "TRANS_TYPE", "2", "REF_NO", "");
        type(a, R.id.txtSearchCustomerByName, "Mar");
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // "Mar" matches one of the fixture's two customers, CASH and Mary; an empty search shows
        // both again.
        assertEquals(1, list.getAdapter().getItemCount());
        type(a, R.id.txtSearchCustomerByName, "");
        assertEquals(2, list.getAdapter().getItemCount());
        type(a, R.id.txtSearchCustomerByName, "Mar");
        // Long-presses the filtered first row; the pick is expected back in CUS_CODE in the "name
        // [code]" form.
        touchRow(list, 0, true);
        assertEquals("Mary [C01]", next(a).getStringExtra("CUS_CODE"));
    }

    @Test
    public void newCustomerIsSavedWithItsRoute() {
        // Adds a NORTH trade route code before the screen starts with TRADE_ROUTE NORTH.
        f.db.insertCode(COM, 30, 1, "TRADE ROUTES", "NORTH", "North route", "", "");
        NewCustomerActivity a = start(NewCustomerActivity.class, "TRANS_TYPE", "2", "TRADE_ROUTE", "NORTH");
        click(a, R.id.btnContinue);
        // An empty form is refused before any confirmation question appears.
        assertEquals("Please Enter Customer Name", answer(true));
        type(a, R.id.txtFirstName, "Tom");
        type(a, R.id.txtAddress, "3 Lake Rd");
        click(a, R.id.btnContinue);
        assertEquals("Do you really want to proceed ?", answer(true));
        // After the confirmation, the customer row (REG_TYPE 0) carries the route, and a
        // traderoutes row links to its MAS_REG_ID.
        assertEquals(1, f.num("select count(*) from register where REG_NAME = 'Tom' and REG_TYPE = 0 and ADDRESS = '3 Lake Rd' and TRADE_ROUTE = 'NORTH'"), 0);
        assertEquals(1, f.num("select count(*) from traderoutes where CUS_ID = (select MAS_REG_ID from register where REG_NAME = 'Tom')"), 0);
        assertEquals(TransActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void longPressOnACreditInvoiceOpensThatInvoiceForPayment() {
        // The eleventh argument is the amount paid before import (see the comment in the undo
        // test). B-1 is fully paid (100 of 100), and B-2 has 50 of 250 paid.
        f.db.insertImportedCreditInvoice(COM, 501, 201, 9001, "B-1", 3, "2026-12-01 00:00:00", 100, 0, 0, 100, 0);
        f.db.insertImportedCreditInvoice(COM, 502, 201, 9002, "B-2", 3, "2026-12-02 00:00:00", 250, 0, 0, 50, 0);
        CreditInvoicesActivity a = start(CreditInvoicesActivity.class, "CUS_ID", "" + f.customer, "DESTINATION", "BILLING");
        ListView list = a.findViewById(R.id.listViewCreditInvoices);
        assertEquals(2, list.getAdapter().getCount());
        // 200.00 is (100 - 100) + (250 - 50), the outstanding sum over both invoices.
        assertEquals("Total: 200.00", text(a, R.id.txtCreditTotal));
        // A long press at list position 1 is expected to open invoice 502, with its pre-import 50
        // passed as INV_PAYMENT.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        Intent pay = next(a);
        assertEquals(PaymentsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("502", pay.getStringExtra("TRANS_ID"));
        assertEquals("50.00", pay.getStringExtra("INV_PAYMENT"));
    }

    @Test
    public void billingsOutstandingLabelListsOnlyThisCustomersInvoices() {
        f.db.getWritableDatabase().execSQL("update register set STOCK = 350 where MAS_REG_ID = ?", new Object[]{f.customer});
        // Lee gets f.customer as the same key that B-9 uses, so B-9 belongs to another customer
        // and must stay out of Mary's list.
        f.db.insertCustomer(COM, "C03", f.customer, 0, 7, "Lee", "", "", "", "", "0", "0");
        f.db.insertImportedCreditInvoice(COM, 501, 201, 9001, "B-1", 3, "2026-12-01 00:00:00", 100, 0, 0, 0, 0);
        f.db.insertImportedCreditInvoice(COM, 509, f.customer, 9009, "B-9", 3, "2026-12-02 00:00:00", 999, 0, 0, 0, 0);
        TransActivity t = start(TransActivity.class, "CUS_CODE", "Mary [C01]");
        click(t, R.id.lblCustomerOutstanding);
        // Builds the credit invoice screen from the very intent the outstanding label launched, so
        // that intent's extras do the filtering.
        CreditInvoicesActivity a = org.robolectric.Robolectric.buildActivity(CreditInvoicesActivity.class, next(t)).setup().get();
        assertEquals(2, a.<ListView>findViewById(R.id.listViewCreditInvoices).getAdapter().getCount()); // the header and B-1
        assertEquals("Total: 100.00", text(a, R.id.txtCreditTotal));
    }

    @Test
    public void paymentNeedsAnAmountWithinTheBalance() {
        // A type-2 transaction for Mary with no lines; TRANS_AMOUNT 38.00 is the total the screen
        // starts its balance from.
        int transId = (int) f.db.insertTransaction(COM, 0, 1, "", 2, f.customer, 0, "2026-12-17 10:00:00", "0", "0", 0, 0, "T-1", 3, 7);
        PaymentsActivity a = start(PaymentsActivity.class, "TRANS_ID", "" + transId, "TRANS_AMOUNT", "38.00",
                "IS_CREDIT_INVOICE", "0", "BILL_TYPE", "RETAIL", "TRANS_TYPE", "2");
        assertEquals("38.00", text(a, R.id.txtBalance));
        type(a, R.id.txtAmount, "");
        click(a, R.id.btnAddPayment);
        assertEquals("Please enter amount", answer(true));
        type(a, R.id.txtAmount, "40");
        click(a, R.id.btnAddPayment);
        // 40 exceeds the 38.00 balance, so it is refused.
        assertTrue(answer(true).startsWith("Paid amount should less or equal"));
        // Spinner position 1 is the pay term that the next check expects to demand a cheque
        // number; idling lets the selection listener run.
        a.<android.widget.Spinner>findViewById(R.id.spnPayTerm).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(a, R.id.txtAmount, "5");
        click(a, R.id.btnAddPayment);
        assertEquals("Please enter cheque number", answer(true));
        // None of the three refused attempts wrote a payment row.
        assertEquals(0, f.num("select count(*) from payments"), 0);
        a.<android.widget.Spinner>findViewById(R.id.spnPayTerm).setSelection(0);
        ShadowLooper.idleMainLooper();

        type(a, R.id.txtAmount, "30");
        click(a, R.id.btnAddPayment);
        // 30 of 38 is saved: the payment row, the trans PAY_TOT and the balance 38 - 30 = 8.00
        // must all agree.
        assertEquals(30, f.num("select PAID_AMOUNT from payments where TRANS_ID = ?", transId), 0.001);
        assertEquals(30, f.num("select PAY_TOT from trans where TRANS_ID = ?", transId), 0.001);
        assertEquals("8.00", text(a, R.id.txtBalance));
    }

    @Test
    public void billIsReopenedFromTheListAndItsCancellationReturnsStock() {
        int transId = (int) f.db.insertTransaction(COM, 0, 1, "", 2, f.customer, 0, "2026-12-17 10:00:00", "0", "0", 0, 0, "T-1", 3, 7);
        TransContActivity c = start(TransContActivity.class, "TRANS_ID", "" + transId, "TRANS_TYPE", "2", "BILL_TYPE", "RETAIL", "BACK_TO", "TRANS");
        // Adding 3 of item A1 lowers the stocks row of item 101 from the fixture's 50 to 47.
        TransContActivityTest.add(c, "A1", "3");
        String stock = "select STOCK_QTY from stocks where ITEM_ID = 101";
        assertEquals(47, f.num(stock), 0.001);

        TransActivity a = start(TransActivity.class);
        RecyclerView bills = a.findViewById(R.id.recycler_view);
        // The bill just made is the only row the billing screen lists.
        assertEquals(1, bills.getAdapter().getItemCount());
        touchRow(bills, 0, true);
        assertEquals("" + transId, next(a).getStringExtra("TRANS_ID"));
        RecyclerView lines = start(TransContViewOnlyActivity.class, "TRANS_ID", "" + transId, "TRANS_TYPE", "2",
                "CUS_CODE", "C01", "CUS_NAME", "Mary").findViewById(R.id.recycler_view);
        assertEquals(1, lines.getAdapter().getItemCount());

        a = start(TransActivity.class);
        bills = a.findViewById(R.id.recycler_view);
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition needs; without this it returns null.
        bills.measure(0, 0);
        bills.layout(0, 0, 480, 800);
        // Calls the swipe callback directly instead of replaying a gesture. A left swipe marks the
        // bill FINACT 1 and returns its 3 units, so stock goes 47 + 3 = 50.
        new TransItemMoveHandler(a, a).onSwiped(bills.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertEquals(1, f.num("select FINACT from trans where TRANS_ID = ?", transId), 0);
        assertEquals(50, f.num(stock), 0.001);
    }

    @Test
    public void removedPaymentComesBackWithUndo() {
        int transId = (int) f.db.insertTransaction(COM, 0, 1, "", 2, f.customer, 0, "2026-12-17 10:00:00", "0", "0", 0, 0, "T-1", 3, 7);
        // A 30 payment already exists, so the balance opens at 38 - 30 = 8.00.
        f.db.insertPayment(COM, transId, 7, 0, "2026-12-17 10:05:00", 30, 5, "", "", 0, 0.0, 0.0, 0, 0);
        PaymentsActivity a = start(PaymentsActivity.class, "TRANS_ID", "" + transId, "TRANS_AMOUNT", "38.00",
                "IS_CREDIT_INVOICE", "0", "BILL_TYPE", "RETAIL", "TRANS_TYPE", "2");
        assertEquals("8.00", text(a, R.id.txtBalance));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        new RemovePaymentSwipeCallback(a, a).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Lets the removal's posted work run, so the balance and PAY_TOT are reread before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals("38.00", text(a, R.id.txtBalance));
        assertEquals(0, f.num("select PAY_TOT from trans where TRANS_ID = ?", transId), 0.001);
        undo(a);
        assertEquals("8.00", text(a, R.id.txtBalance));
        assertEquals(30, f.num("select PAY_TOT from trans where TRANS_ID = ?", transId), 0.001);

        // a credit invoice with 30 paid before import and 20 paid here
        f.db.insertImportedCreditInvoice(COM, 502, f.customer, 9002, "B-2", 3, "2026-12-02 00:00:00", 100, 0, 0, 30, 0);
        // Payment of 20 made in the app against credit invoice 502; INV_PAYMENT 30.00 below passes
        // the pre-import part.
        f.db.insertPayment(COM, 502, 7, 1, "2026-12-17 10:05:00", 20, 5, "", "", 0, 0.0, 0.0, 0, 0);
        a = start(PaymentsActivity.class, "TRANS_ID", "502", "TRANS_AMOUNT", "100.00", "INV_PAYMENT", "30.00",
                "IS_CREDIT_INVOICE", "1", "CUS_ID", "" + f.customer);
        list = a.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String appPayment = "select APP_PAYMENT from importedcreditinvoices where TRANS_ID = 502";
        new RemovePaymentSwipeCallback(a, a).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // Swiping position 0 leaves both rows and APP_PAYMENT still at 20, so the pre-import row
        // cannot be removed.
        assertEquals(2, list.getAdapter().getItemCount());   // the row paid before import stays
        assertEquals(20, f.num(appPayment), 0.001);
        // Lays the list out again so the holder at position 1 matches the adapter after the first
        // swipe.
        list.layout(0, 0, 480, 800);
        new RemovePaymentSwipeCallback(a, a).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        // Removing the in-app 20 takes APP_PAYMENT to 0, and undo then restores the 20.
        assertEquals(0, f.num(appPayment), 0.001);
        undo(a);
        assertEquals(20, f.num(appPayment), 0.001);
    }

    @Test
    public void mapButtonNavigatesToTheCustomersStoredLocation() {
        // The last two arguments are the stored location; the expected link puts the last one
        // (6.92) first, at six decimals, followed by the code in parentheses.
        f.db.insertCustomer(COM, "C02", 202, 0, 7, "Ann", "Hill", "", "", "", "79.86", "6.92");
        TransActivity a = start(TransActivity.class, "CUS_CODE", "Ann [C02]");
        click(a, R.id.btnLocationOnMap);
        assertEquals("http://maps.google.com/maps?daddr=6.920000,79.860000 (C02)", next(a).getData().toString());
    }

    @Test
    public void quotationLinesLeaveStockAlone() {
        TransActivity a = start(TransActivity.class, "CUS_CODE", "Mary [C01]");
        // Choosing quotation before Next makes the new transaction type 9 instead of 2.
        click(a, R.id.radioQot);
        click(a, R.id.btnNext);
        Intent opened = next(a);
        assertEquals("9", opened.getStringExtra("TRANS_TYPE"));
        TransContActivity c = start(TransContActivity.class, "TRANS_ID", opened.getStringExtra("TRANS_ID"), "TRANS_TYPE", "9", "BILL_TYPE", "RETAIL", "BACK_TO", "TRANS");
        TransContActivityTest.add(c, "A1", "3");
        assertEquals(3, f.num("select QTY from trans_cont where TRANS_ID = ?", opened.getStringExtra("TRANS_ID")), 0);
        // The quotation line is stored with QTY 3, yet item A1's register STOCK keeps its 50.
        assertEquals(50, f.num("select STOCK from register where MAS_REG_ID = ?", f.itemA), 0.001);
    }

    @Test
    public void paymentIsAddedOnACommaDecimalPhone() {
        Locale old = Locale.getDefault();
        // Locale.GERMANY formats decimals with a comma; the default is process-wide, so the
        // finally block must restore it for the later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            int transId = (int) f.db.insertTransaction(COM, 0, 1, "", 2, f.customer, 0, "2026-12-17 10:00:00", "0", "0", 0, 0, "T-1", 3, 7);
            PaymentsActivity a = start(PaymentsActivity.class, "TRANS_ID", "" + transId, "TRANS_AMOUNT", "38.00",
                    "IS_CREDIT_INVOICE", "0", "BILL_TYPE", "RETAIL", "TRANS_TYPE", "2");
            type(a, R.id.txtAmount, "30");
            click(a, R.id.btnAddPayment);
            assertEquals(30, f.num("select PAY_TOT from trans where TRANS_ID = ?", transId), 0.001);
            // Even under a comma locale, the amount 30 is taken and the balance still reads 8.00
            // with a point.
            assertEquals("8.00", text(a, R.id.txtBalance));
        } finally {
            Locale.setDefault(old);
        }
    }
}
