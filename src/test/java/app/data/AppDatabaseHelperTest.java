/*
 * Robolectric tests of AppDatabaseHelper, called the way the screens call it. setUp builds one
 * company with a stock location, the RETAIL bill type "RT", a CASH pay term, a PCS unit and item
 * I1 "Soap" with 10 in stock. The helpers read single values, open an invoice and repeat the
 * billing screen's sale steps. Each test then checks stock, soft deletes, sync marking, promotions
 * or per-company settings through the helper's queries. tearDown closes the helper after every
 * test.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The rules the screens rely on, through the helper as they call it. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {
    private AppDatabaseHelper db;
    private int company;
    private int location;
    private int unit;
    private int item;

    @Before
    public void setUp() {
        db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertCompany("shop@example.com", "Shop", "", "", "", "", "", "", "", "", "", null);
        // Every id is read back through a query rather than assumed, so the tests do not depend on
        // the row ids the database assigns.
        company = first(db.getCompanyId("shop@example.com"));
        db.insertCode(company, 5, 0, "STOCK LOCATIONS", "MAIN STOCK", "", "", "");
        db.insertCode(company, 7, 1, "BILL TYPES", "RETAIL", "RT", "", "");
        db.insertCode(company, 8, 0, "PAY TERM", "CASH", "CSH", "", "");
        unit = db.insertCode(company, 3, 0, "UNITS", "PCS", "", "", "");
        location = first(db.getCodeIdByTypeAndCode1(company, "STOCK LOCATIONS", "MAIN STOCK"));
        db.insertRegisterDetailed(company, 100, 0, 2, "I1", "Soap", "", unit, 40, 50, 45, 0, 0, 0, 0, 0, 10, "", "",
                "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", 0, "", "", "",
                "", "");
        db.insertStock(company, 100, location, unit, 10, 0, 40, 50, 45, 0, 0, 0, 0, 0, "", "", "", "");
        item = first(db.getRegisterId(company, 2, "I1"));
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns column 0 of the last row, or 0 for an empty cursor, and always closes the cursor.
     */
    private static int first(Cursor c) {
        int value = 0;
        while (c.moveToNext()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }

    private double stockOnHand() {
        Cursor c = db.queryStock(company, item, location, 0, "", 0.0, "", "", "", "");
        // -1 marks "no stock row", so a missing batch is not mistaken for zero stock.
        double qty = c.moveToNext() ? c.getDouble(0) : -1;
        c.close();
        return qty;
    }

    private double registerStock() {
        Cursor c = db.getReadableDatabase().rawQuery("select STOCK from register where REG_TYPE = ? AND REG_CODE = ? AND COM_ID = ?",
                new String[]{"2", "I1", Integer.toString(company)});
        double qty = c.moveToNext() ? c.getDouble(0) : -1;
        c.close();
        return qty;
    }

    /**
     * The transaction date and number are fixed. The tests pass 2 for a sale and 1 for a GRN.
     */
    private long invoice(int transType) {
        return db.insertTransaction(company, 0, location, "", transType, 0, 0, "2026-12-17 10:00:00", "0.0", "0.0", 0, 0,
                "20261217100000-1", 7, 1);
    }

    /** The sale path of the billing screen: line, batch stock set to shown minus sold, register stock. */
    private long sell(int transId, double qty) {
        long line = db.insertTransactionContent(company, "2026-12-17 10:00:00", transId, item, qty, 0, 50, 0, 0, 0, 0, 1,
                40, 50, 45, 0, 0, 0, 0, 0, "", "", "", "", 0, "", 0, 0);
        // updateStock takes an absolute quantity, so the current stock is read first. Example:
        // selling 3 from 10 writes 10 - 3 = 7.
        db.updateStock(company, item, location, unit, stockOnHand() - qty, 0, 40, 50, 45, 0, 0, 0, 0, 0, "", "", "", "");
        db.addRegisterStock(company, item, unit, qty);
        return line;
    }

    @Test
    public void saleLowersStockAndRemovingTheLineRestoresIt() {
        int transId = (int) invoice(2);
        long line = sell(transId, 3);
        // After selling 3 of 10, both the batch stock and the register STOCK column must read 7.
        assertEquals(7.0, stockOnHand(), 0.001);
        assertEquals(7.0, registerStock(), 0.001);

        // The remove handler: cancel the line, then put its quantity back on its batch.
        InvoiceRecord sold = db.queryTransactionItems(company, 0, transId).get(0);
        assertEquals((int) line, sold.orderId.intValue());
        db.deactivateTransactionContent(company, sold.orderId);
        Cursor c = db.queryStock(company, sold.serviceId, location, first(db.getRegisterUnit(company, 2, sold.receiptNumber)),
                "RT", sold.itemPrice, sold.issueDate, sold.postedDate, sold.dueDate, sold.voidReason);
        c.moveToNext();
        double current = c.getDouble(0);
        c.close();
        // The line's subTotal carries its quantity here: the current 7 plus subTotal 3 brings the
        // batch back to 10.
        db.updateStock(company, sold.serviceId, location, unit, current + sold.subTotal, 0, sold.unitPrice, sold.itemPrice,
                sold.lineTotal, sold.changeAmount, sold.discountAmount, sold.taxAmount, sold.shippingFee, sold.roundingAdjust,
                sold.issueDate, sold.postedDate, sold.dueDate, sold.voidReason);
        assertEquals(10.0, stockOnHand(), 0.001);
        // A deactivated line no longer appears among the transaction's items.
        assertTrue(db.queryTransactionItems(company, 0, transId).isEmpty());
    }

    @Test
    public void stockOfANewBatchIsInsertedAndCancellingAGrnKeepsItsLinesUntilRestored() {
        // New cost and sell prices (38 and 55) create a second batch instead of changing the
        // first, so the total becomes 10 + 4 = 14.
        db.updateStock(company, item, location, unit, 4, 0, 38, 55, 45, 0, 0, 0, 0, 0, "", "", "", "");
        assertEquals(14.0, stockOnHand(), 0.001);

        int grn = (int) invoice(1);
        db.insertTransactionContent(company, "", grn, item, 4, 0, 0, 0, 0, 0, 0, 1, 38, 55, 0, 0, 0, 0, 0, 0, "", "", "",
                "", 0, "", 0, 0);
        long removed = db.insertTransactionContent(company, "", grn, item, 1, 0, 0, 0, 0, 0, 0, 1, 38, 55, 0, 0, 0, 0, 0,
                0, "", "", "", "", 0, "", 0, 0);
        // Of the two GRN lines, one is removed before the cancel. Only the other is expected to
        // survive cancelGrnItems.
        db.deactivateTransactionContent(company, (int) removed);
        db.deactivateTransaction(company, grn);
        db.cancelGrnItems(company, grn);
        // The cancel path reads the lines after cancelling them, to take their stock back out.
        assertEquals(1, db.queryTransactionItems(company, 0, grn).size());
        // The third argument switches between active (0) and cancelled (1) GRNs. The cancelled GRN
        // appears only in the latter.
        assertTrue(db.getSalesTransactions(company, 1, 0, "2026-12-17", "2026-12-17").isEmpty());
        assertEquals(1, db.getSalesTransactions(company, 1, 1, "2026-12-17", "2026-12-17").size());

        db.reactivateTransaction(company, grn);
        ArrayList<InvoiceRecord> lines = db.queryTransactionItems(company, 0, grn);
        assertEquals(1, lines.size());
        // After reactivation the remaining line is still listed, with a paymentMethod of "0".
        assertEquals("0", lines.get(0).paymentMethod);
    }

    @Test
    public void softDeletedRowsDropOutOfListsAndTotals() {
        int transId = (int) invoice(2);
        db.insertPayment(company, transId, 1, 0, "2026-12-17 10:00:00", 30, 8, "", "", 0, 0.0, 0.0, 0, 0);
        db.insertPayment(company, transId, 1, 0, "2026-12-17 10:05:00", 20, 8, "", "", 0, 0.0, 0.0, 0, 0);
        ArrayList<PaymentRecord> payments = db.queryPayments(company, transId, 0, "", "", "ALL", "ALL", "ALL");
        assertEquals(2, payments.size());
        // The payment shows the CASH pay term and its invoice's number, both joined from other
        // tables.
        assertEquals("CASH", payments.get(0).payTerm);
        assertEquals("20261217100000-1", payments.get(0).invoiceNumber);

        // The payments screen's swipe soft-deletes the row; deletePayment is its undo.
        db.getWritableDatabase().execSQL("UPDATE payments SET FINACT = 1 WHERE MAS_PAYMENT_ID = ?", new Object[]{payments.get(0).id});
        payments = db.queryPayments(company, transId, 0, "", "", "ALL", "ALL", "ALL");
        assertEquals(1, payments.size());
        assertEquals(20.0, payments.get(0).amount, 0.001);
        // The last argument filters by pay term. No BANK payment exists, so the result is empty.
        assertTrue(db.queryPayments(company, transId, 0, "", "", "ALL", "ALL", "BANK").isEmpty());

        db.insertExpense(company, "2026-12-17 09:00:00", "FUEL", "VAN", "", 12.5, 1);
        db.insertExpense(company, "2026-12-17 11:00:00", "RENT", "", "", 100, 1);
        ArrayList<Expense> day = db.getFilteredExpenses(company, "2026-12-17", "2026-12-17", "ALL", "ALL");
        assertEquals(2, day.size());
        // The swipe handler's own soft delete.
        ContentValues values = new ContentValues();
        values.put("FINACT", 1);
        // The update is limited to unsynced rows, SYNC = 0, of this company.
        db.getWritableDatabase().update("expenses", values, "MAS_EXPENSE_ID = ? AND COM_ID = ? AND SYNC = 0 ",
                new String[]{day.get(0).id.toString(), Integer.toString(company)});
        day = db.getFilteredExpenses(company, "2026-12-17", "2026-12-17", "ALL", "ALL");
        assertEquals(1, day.size());
        // The first listed expense was FUEL, so after its soft delete only RENT remains. A FUEL
        // filter then finds nothing.
        assertEquals("RENT", day.get(0).expenseType);
        assertTrue(db.getFilteredExpenses(company, "2026-12-17", "2026-12-17", "FUEL", "ALL").isEmpty());

        db.deactivateTransaction(company, transId);
        db.deactivatePayment(company, transId);
        // The fifth argument chooses active (0) or cancelled (1) transactions. After deactivation
        // the sale moves from the first list to the second, and its payments disappear.
        assertTrue(db.searchTransactions(company, 1, 2, 0, 0, 0, "", "", "ALL", "ALL", "ALL").isEmpty());
        assertEquals(1, db.searchTransactions(company, 1, 2, 0, 1, 0, "", "", "ALL", "ALL", "ALL").size());
        assertTrue(db.queryPayments(company, transId, 0, "", "", "ALL", "ALL", "ALL").isEmpty());
    }

    @Test
    public void uploadMarksEverythingItSentAsSynced() {
        int transId = (int) invoice(2);
        sell(transId, 1);
        db.insertPayment(company, transId, 1, 0, "2026-12-17 10:00:00", 50, 8, "", "", 0, 0.0, 0.0, 0, 0);
        db.insertExpense(company, "2026-12-17 09:00:00", "FUEL", "", "", 5, 1);
        db.insertCustomer(company, "TMP~1", 0, 0, 1, "New", "", "", "", "ROUTE", "0.0", "0.0");
        // Before the upload, each kind of new record counts one unsynced row, and the new
        // customer's route is read back as its color.
        assertEquals(1, first(db.countUnsyncedTransactions(company, 1)));
        assertEquals(1, first(db.countUnsyncedPayments(company, 1)));
        assertEquals(1, first(db.countUnsyncedExpenses(company, 1)));
        assertEquals(1, first(db.countUnsyncedRegisters(company)));
        assertEquals(1, db.searchTransactions(company, 1, -1, 0, 0, 1, "", "", "ALL", "ALL", "ALL").size());
        assertEquals("ROUTE", db.getRegisters(company, 0, 1).get(0).getColor());

        // A synced payment is not removed any more.
        int paymentId = db.getPendingPayments(company, transId, 0, 1).get(0).id;
        // After markRecordsSynced, deletePayment leaves the payment in place. All unsynced counts
        // drop to 0 and the unsynced lists are empty.
        db.markRecordsSynced(company, "2026-12-17 12:00:00", 1, 1);
        db.deletePayment(company, paymentId, 0);
        assertEquals(1, db.queryPayments(company, transId, 0, "", "", "ALL", "ALL", "ALL").size());
        assertEquals(0, first(db.countUnsyncedTransactions(company, 1)));
        assertEquals(0, first(db.countUnsyncedPayments(company, 1)));
        assertEquals(0, first(db.countUnsyncedExpenses(company, 1)));
        assertEquals(0, first(db.countUnsyncedRegisters(company)));
        assertTrue(db.searchTransactions(company, 1, -1, 0, 0, 1, "", "", "ALL", "ALL", "ALL").isEmpty());
        // The synced sale still returns its one item line.
        assertTrue(db.getTransactionItems(company, transId, 1).size() == 1);
        assertTrue(db.getExpenses(company, 1).isEmpty());
    }

    @Test
    public void promotionsPriceByQuantityAndSettingsArePerCompany() {
        db.insertPromotion(company, 100, 1, unit, 5, 9, 10, 0, "", "", 0, 0);
        // Buying 4 keeps the price at 50, while 6 gives the promotional 45.
        assertEquals(50.0, db.getDiscountedPrice(company, item, "RT", 4.0, 50.0), 0.001);
        assertEquals(45.0, db.getDiscountedPrice(company, item, "RT", 6.0, 50.0), 0.001);

        db.insertCompany("other@example.com", "Other", "", "", "", "", "", "", "", "", "", null);
        int other = first(db.getCompanyId("other@example.com"));
        db.saveSetting(company, "settings_printer_paper_size", "2 Inch");
        // Saving the same key twice keeps a single row holding the later value, "3 Inch".
        db.saveSetting(company, "settings_printer_paper_size", "3 Inch");
        db.saveSetting(other, "settings_printer_paper_size", "2 Inch");
        Cursor c = db.getSettingValue1(company, "settings_printer_paper_size");
        assertEquals(1, c.getCount());
        c.moveToNext();
        assertEquals("3 Inch", c.getString(0));
        c.close();
        // A key never saved for a company returns no row.
        assertEquals(0, db.getSettingValue1(other, "settings_search_in_unicode").getCount());

        // Deleting the other company's data removes only its settings, and the first company keeps
        // its row.
        db.deleteCompanyData(other);
        assertEquals(0, db.getSettingValue1(other, "settings_printer_paper_size").getCount());
        assertEquals(1, db.getSettingValue1(company, "settings_printer_paper_size").getCount());
    }
}
