/*
 * Drives the stock screens through their widgets and checks the resulting rows in the app's
 * database: goods-received headers and lines, new items, price updates, expenses and item details.
 * Each test gets a fresh SalesFixture from setUp. The helpers start, type, click, answer, text,
 * touchRow, undo and num come from SalesFixture by static import. Swipe tests build the screen's
 * swipe callback directly and hand it a view holder obtained through row(). The callbacks need the
 * screen laid out first so the holder exists.
 */
package com.lannoren.lannoren;

import static com.lannoren.lannoren.SalesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.handlers.GrnSwipeCallback;
import app.listeners.ExpenseSwipeCallback;
import app.handlers.GrnItemSwipeRemover;

import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.GrnContActivity;
import com.lannoren.lannoren.activities.ItemDetailsActivity;
import com.lannoren.lannoren.activities.ItemsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StockScreensTest {
    /**
     * Recreated before every test, so database rows added by one test do not reach the next.
     */
    SalesFixture f;

    @Before
    public void setUp() {
        f = new SalesFixture();
    }

    /** Touches the row of the goods-received item list that shows the given code. */
    static void pick(GrnContActivity a, String code) {
        // Scans the loaded item list from the top until a record's code matches. A code with no
        // row runs past the end and fails with an IndexOutOfBoundsException from the list.
        int pos = 0;
        while (!code.equals(a.itemListData.get(pos).code)) {
            pos++;
        }
        touchRow(a.findViewById(R.id.rcvGRNItemList), pos, false);
    }

    /**
     * A RecyclerView creates and binds view holders only after measure and layout, so without the
     * 480×800 layout findViewHolderForAdapterPosition would return null for the swipe callbacks.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void grnHeaderNeedsTheSupplierInvoiceAndRegistersANewSupplier() {
        GrnActivity a = start(GrnActivity.class);
        // The first create has an agent but no supplier invoice number, so the screen refuses it
        // with the message that answer(true) returns.
        type(a, R.id.txtGRNAgent, "SUP1");
        click(a, R.id.btnCreateGRN);
        assertEquals("Please Enter Supplier Invoice Number", answer(true));
        type(a, R.id.txtSupInvNo, "INV-7");
        type(a, R.id.txtGRNAgent, "SUP1");
        type(a, R.id.txtGRNDistributor, "AG1");
        click(a, R.id.btnCreateGRN);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(GrnContActivity.class.getName(), opened.getComponent().getClassName());
        String transId = opened.getStringExtra("TRANS_ID");
        // A single trans row must tie the new TRANS_ID, type 1 and invoice INV-7 to SUP1
        // registered as REG_TYPE 1 and AG1 registered as REG_TYPE 12.
        assertEquals(1, f.num("select count(*) from trans where TRANS_ID = ? and TRANS_TYPE = 1 and REF_NO = 'INV-7'"
                + " and CUS_ID = (select MAS_REG_ID from register where REG_CODE = 'SUP1' and REG_TYPE = 1)"
                + " and REP_ID = (select MAS_REG_ID from register where REG_CODE = 'AG1' and REG_TYPE = 12)", transId), 0);
    }

    @Test
    public void receivedItemRaisesStockAndItsRemovalWithUndo() {
        int transId = (int) f.db.insertTransaction(COM, 0, 1, "INV-7", 1, 0, 0, "2026-12-17 00:00:00", "0.0", "0.0", 0, 0, "G-1", 0, 7);
        // Puts 4.5 units of item 101 in stock before receiving, so that the sum after the receipt
        // can be checked.
        f.db.insertStock(COM, 101, 1, f.unit, 4.5, 0, 6, 10, 9, 11, 12, 13, 14, 15, "", "", "", "");
        GrnContActivity a = start(GrnContActivity.class, "TRANS_ID", "" + transId, "DESTINATION", "GRN");
        pick(a, "A1");
        type(a, R.id.txtGRNQty, "5");
        type(a, R.id.txtGRNCostPrice, "5.5");
        click(a, R.id.btnGRNAddItem);
        String stock = "select sum(STOCK_QTY) from stocks where ITEM_ID = 101";
        // Stock is 4.5 + 5 = 9.5, and the transaction total is 5 × 5.5 = 27.5.
        assertEquals(9.5, f.num(stock), 0.001);
        assertEquals(27.5, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
        assertEquals("STOCK: 9.50", text(itemDetails("101"), R.id.lblStock));

        // Swiping the only received line left removes it and its stock. The looper is idled so
        // posted work runs before stock drops back to 4.5 and undo restores 9.5.
        new GrnItemSwipeRemover(a, a, 0).onSwiped(row(a.findViewById(R.id.rcwGRNItems), 0), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        assertEquals(4.5, f.num(stock), 0.001);
        assertEquals(0, f.db.queryTransactionItems(COM, 0, transId).size());
        undo(a);
        assertEquals(9.5, f.num(stock), 0.001);
        assertEquals(1, f.db.queryTransactionItems(COM, 0, transId).size());
    }

    @Test
    public void newItemIsSavedOnceItsCodeIsFree() {
        ItemsActivity a = start(ItemsActivity.class, "ITEM_ID", "0");
        type(a, R.id.txtNewItemCode, "A1");
        type(a, R.id.txtNewItemDescription, "Cherry");
        click(a, R.id.btnNewItemSave);
        // A1 already exists in the fixture, so saving under that code is refused before the
        // confirmation dialog.
        assertEquals("Item code already exist", answer(true));
        type(a, R.id.txtNewItemCode, "C3");
        type(a, R.id.txtCostPrice, "2");
        type(a, R.id.txtSellingPrice, "3");
        click(a, R.id.btnNewItemSave);
        assertEquals("Do you really want to proceed ?", answer(true));
        // After confirming, C3 is an item row (REG_TYPE 2) named Cherry with cost 2 and retail RT
        // 3.
        assertEquals(3, f.num("select RT from register where REG_CODE = 'C3' and REG_TYPE = 2 and REG_NAME = 'Cherry' and COST = 2"), 0.001);
    }

    @Test
    public void priceUpdateNeedsPricesWithinLimitsAndStoresThem() {
        // The category screen's Next passes its C1 choice on as an extra, and the test starts the
        // price screen with that value, as the screen would.
        ItemCategoryActivity c = start(ItemCategoryActivity.class, "C1", "", "C2", "", "C3", "", "C4", "", "C5", "", "DEST", "0");
        click(c, R.id.btnItemcategoryNext);
        Intent next = shadowOf(c).getNextStartedActivity();
        PriceUpdateActivity a = start(PriceUpdateActivity.class, "C1", next.getStringExtra("C1"), "C2", "", "C3", "", "C4", "", "C5", "", "DEST", "0");
        // Searching "Appl" must leave exactly one row, Apple, whose retail 10.00 is shown after it
        // is picked.
        type(a, R.id.txtSearchItemByName, "Appl");
        ListView list = a.findViewById(R.id.listViewItemListForPriceUpdate);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("10.00", text(a, R.id.txtPCRT));
        type(a, R.id.txtPCRT, "12");
        click(a, R.id.btnUpdatePrice);
        // Retail 12 is refused with the error placed on the retail maximum field. Raising all
        // seven maxima to 99 then lets the update through to RT 12 and RTMA 99.
        assertEquals("Price Invalid", a.<android.widget.EditText>findViewById(R.id.txtPCRTMax).getError().toString());
        int[] max = {R.id.txtPCRTMax, R.id.txtPCWHMax, R.id.txtPCP1Max, R.id.txtPCP2Max, R.id.txtPCP3Max, R.id.txtPCP4Max, R.id.txtPCP5Max};
        for (int id : max) {
            type(a, id, "99");
        }
        click(a, R.id.btnUpdatePrice);
        assertEquals("Do you really want to proceed ?", answer(true));
        assertEquals(12, f.num("select RT from register where REG_CODE = 'A1'"), 0.001);
        assertEquals(99, f.num("select RTMA from register where REG_CODE = 'A1'"), 0.001);
    }

    @Test
    public void expenseIsAddedRemovedAndRestored() {
        ExpensesActivity a = start(ExpensesActivity.class);
        type(a, R.id.txtAmount, "12.5");
        // An amount without an expense type is refused first; the same amount with type FUEL is
        // then saved and totalled as 12.50.
        click(a, R.id.btnAddExpense);
        assertEquals("Please enter expense type", answer(true));
        type(a, R.id.txtExpenseType, "FUEL");
        type(a, R.id.txtAmount, "12.5");
        click(a, R.id.btnAddExpense);
        assertEquals("12.50", text(a, R.id.lblExpenseTotal));
        assertEquals(12.5, f.num("select sum(AMOUNT) from expenses where FINACT = 0 and EXPENSE_TYPE = 'FUEL'"), 0.001);

        // Removing the single expense by swipe drops the total to 0.00; undo brings both the total
        // and the adapter's one row back.
        new ExpenseSwipeCallback(a, a).onSwiped(row(a.findViewById(R.id.recycler_view), 0), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        assertEquals("0.00", text(a, R.id.lblExpenseTotal));
        undo(a);
        assertEquals("12.50", text(a, R.id.lblExpenseTotal));
        assertEquals(1, a.expenseAdapter.getItemCount());
    }

    @Test
    public void expenseDayIsChangedThroughThePicker() {
        // Seeds a 40.00 RENT expense on 2026-03-04 so the picked day has a known total.
        f.db.insertExpense(COM, "2026-03-04 09:00:00", "RENT", "", "", 40, 1);
        ExpensesActivity a = start(ExpensesActivity.class);
        click(a, R.id.btnChangeExpenseDate);
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The picker is started with the Date extra that the expenses screen sent, so the round
        // trip uses the screen's own date format.
        ExpenseDatePickActivity p = start(ExpenseDatePickActivity.class, "Date", pick.getStringExtra("Date"), "Dest", "2");
        // DatePicker months start at 0, so month 2 is March, matching 2026-03-04.
        p.datePicker.updateDate(2026, 2, 4);
        click(p, R.id.btnExpenseDateOk);
        Intent back = shadowOf(p).getNextStartedActivity();
        // Reopening with the Date extra sent back by the picker shows that day and its 40.00
        // total.
        a = start(ExpensesActivity.class, "Date", back.getStringExtra("Date"));
        assertEquals("2026-03-04", text(a, R.id.lblExpenseDate));
        assertEquals("40.00", text(a, R.id.lblExpenseTotal));
    }

    /**
     * Opens item details for an item id with empty category filters C1–C5 and DEST 0, the extras
     * the screen reads.
     */
    static ItemDetailsActivity itemDetails(String itemId) {
        return start(ItemDetailsActivity.class, "ITEM_ID", itemId, "C1", "", "C2", "", "C3", "", "C4", "", "C5", "", "DEST", "0");
    }

    @Test
    public void itemDetailsShowStockAndValue() {
        ItemDetailsActivity a = itemDetails("101");
        assertEquals("Apple", text(a, R.id.lblItemName));
        assertEquals("STOCK: 50.00", text(a, R.id.lblStock));
        // The two figures fit a value of 6 per unit: 50 × 6 = 300, the same rate that gives 30 for
        // five A1 units in the comma-decimal test.
        assertEquals("STOCK VALUE: 300.00", text(a, R.id.lblStockValue));
    }

    @Test
    public void grnListOfTheDayAndItsCancellationLowersStock() {
        // The transaction is dated today so that the goods-received list of the day includes it.
        int transId = (int) f.db.insertTransaction(COM, 0, 1, "INV-7", 1, 0, 0, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 00:00:00", "0.0", "0.0", 0, 0, "G-1", 0, 7);
        GrnContActivity c = start(GrnContActivity.class, "TRANS_ID", "" + transId, "DESTINATION", "GRN");
        pick(c, "B2");
        type(c, R.id.txtGRNQty, "5");
        click(c, R.id.btnGRNAddItem);
        String stock = "select sum(STOCK_QTY) from stocks where ITEM_ID = 102";
        assertEquals(5, f.num(stock), 0.001);

        GrnActivity a = start(GrnActivity.class);
        RecyclerView list = a.findViewById(R.id.recycler_view_grn);
        assertEquals(1, list.getAdapter().getItemCount());
        // Swiping the day's only GRN cancels it: the trans row gets FINACT 1 and the five received
        // B2 units leave stock again.
        new GrnSwipeCallback(a, a).onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        assertEquals(1, f.num("select FINACT from trans where TRANS_ID = ?", transId), 0);
        assertEquals(0, f.num(stock), 0.001);
    }

    @Test
    public void goodsAreReceivedAndRemovedOnACommaDecimalPhone() {
        Locale old = Locale.getDefault();
        // Germany uses a comma as the decimal separator, so number parsing and formatting in the
        // screens meet "5,0"-style text. The old locale is restored in finally so later tests keep
        // their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            int transId = (int) f.db.insertTransaction(COM, 0, 1, "INV-7", 1, 0, 0, "2026-12-17 00:00:00", "0.0", "0.0", 0, 0, "G-1", 0, 7);
            GrnContActivity a = start(GrnContActivity.class, "TRANS_ID", "" + transId, "DESTINATION", "GRN");
            pick(a, "A1");
            type(a, R.id.txtGRNQty, "5");
            click(a, R.id.btnGRNAddItem);
            // With no cost typed, five A1 units give a total of 30, which must survive the removal
            // and the undo unchanged.
            assertEquals(30, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
            new GrnItemSwipeRemover(a, a, 0).onSwiped(row(a.findViewById(R.id.rcwGRNItems), 0), ItemTouchHelper.LEFT);
            ShadowLooper.idleMainLooper();
            assertEquals(0, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
            undo(a);
            assertEquals(30, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
        } finally {
            Locale.setDefault(old);
        }
    }
}
