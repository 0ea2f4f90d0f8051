/*
 * Drives the sales bill screen through its widgets and checks the trans and trans_cont rows, stock
 * and totals it writes. setUp gives each test a fresh SalesFixture and one new sales transaction
 * for the fixture's customer. open() starts the screen on that transaction as a retail bill. Items
 * are chosen with pick(), which touches the row showing a code; add() picks, types a quantity and
 * presses the add button. The figures below fit A1 at 10 and B2 at 4 per unit, with stock of 50
 * and 20.
 */
package com.lannoren.lannoren;

import static com.lannoren.lannoren.SalesFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.Intents;

import java.io.File;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.data.ItemRecord;
import app.listeners.TransItemRemoveHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransContActivityTest {
    SalesFixture f;
    int transId;

    @Before
    public void setUp() {
        f = new SalesFixture();
        // Type 2 with reference T-1; later checks read this TRANS_ID, and the print test looks for
        // T-1 on the receipt.
        transId = (int) f.db.insertTransaction(COM, 0, 1, "", 2, f.customer, 0, "2026-12-17 10:00:00", "0", "0", 0, 0, "T-1", 3, 7);
    }

    TransContActivity open() {
        // BILL_TYPE RETAIL selects the retail price; the P3 test passes SPECIAL instead.
        return start(TransContActivity.class, "TRANS_ID", "" + transId, "TRANS_TYPE", "2", "BILL_TYPE", "RETAIL", "BACK_TO", "TRANS");
    }

    static void pick(TransContActivity a, String code) {
        int row = 0;
        // Walks the loaded item list until a record's code matches; an unknown code fails with an
        // IndexOutOfBoundsException.
        while (!code.equals(((ItemRecord) a.itemList.get(row)).code)) {
            row++;
        }
        touchRow(a.findViewById(R.id.rcvItemList), row, false);
    }

    static void add(TransContActivity a, String code, String qty) {
        pick(a, code);
        type(a, R.id.txtQTY, qty);
        click(a, R.id.btnDS_PrintReport);
    }

    @Test
    public void twoItemsAddedAndSavedGiveLinesTotalAndLowerStock() {
        TransContActivity a = open();
        add(a, "A1", "3");
        add(a, "B2", "2");
        // A1 added again joins its first line, so the bill has two lines with A1 at quantity 3 + 1
        // = 4.
        add(a, "A1", "1");
        click(a, R.id.btnSaveTrans);
        assertEquals("Successfully updated!", answer(true));

        assertEquals(2, f.db.queryTransactionItems(COM, 0, transId).size());
        assertEquals(4, f.num("select QTY from trans_cont where TRANS_ID = ? and ITEM_ID = ?", transId, f.itemA), 0);
        // 4 × 10 + 2 × 4 = 48, and stock drops to 50 − 4 = 46 for A1 and 20 − 2 = 18 for B2.
        assertEquals(48, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
        assertEquals("48.00", text(a, R.id.txtTotal));
        assertEquals(46, f.num("select STOCK from register where MAS_REG_ID = ?", f.itemA), 0.001);
        assertEquals(18, f.num("select STOCK from register where MAS_REG_ID = ?", f.itemB), 0.001);
    }

    @Test
    public void swipedLineGoesWithItsStockAndUndoBringsBoth() {
        TransContActivity a = open();
        // Discount type 1 with rate 10 takes 1.00 off each A1 unit, so the A1 line is 3 × 10 − 3 =
        // 27 and the bill with B2 is 27 + 8 = 35.
        a.discountTypeSpinner.setSelection(1);
        pick(a, "A1");
        type(a, R.id.txtQTY, "3");
        type(a, R.id.txtDiscRate, "10");
        click(a, R.id.btnDS_PrintReport);
        add(a, "B2", "2");
        String stock = "select STOCK_QTY from stocks where ITEM_ID = 102";
        assertEquals(18, f.num(stock), 0.001);
        // The cart must be measured and laid out before it has a view holder for the swipe
        // handler.
        RecyclerView cart = a.findViewById(R.id.recycler_view);
        cart.measure(0, 0);
        cart.layout(0, 0, 480, 800);
        // Swiping the second line removes B2: stock goes back to 20 and the total to 27. Undo
        // restores 18 and 35.
        new TransItemRemoveHandler(a, a, 0).onSwiped(cart.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        ShadowLooper.idleMainLooper();
        assertEquals(1, f.db.queryTransactionItems(COM, 0, transId).size());
        assertEquals(20, f.num(stock), 0.001);
        assertEquals(27, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
        assertEquals("STOCK: 20.00", text(StockScreensTest.itemDetails("102"), R.id.lblStock));

        undo(a);
        assertEquals(2, f.db.queryTransactionItems(COM, 0, transId).size());
        assertEquals(18, f.num(stock), 0.001);
        assertEquals(35, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
    }

    @Test
    public void sameItemAtTheP3TierMergesIntoOneLine() {
        TransContActivity a = start(TransContActivity.class, "TRANS_ID", "" + transId, "TRANS_TYPE", "2", "BILL_TYPE", "SPECIAL", "BACK_TO", "TRANS");
        add(a, "A1", "1");
        add(a, "A1", "2");
        assertEquals(1, f.db.queryTransactionItems(COM, 0, transId).size());
        // Two adds of A1 at the SPECIAL bill type merge into one line at unit price 13 with
        // quantity 1 + 2 = 3.
        assertEquals(13, f.num("select UP from trans_cont where TRANS_ID = ?", transId), 0.001);
        assertEquals(3, f.num("select QTY from trans_cont where TRANS_ID = ?", transId), 0.001);
    }

    @Test
    public void printYesSendsTheReceiptToThePrinter() throws Exception {
        // The print path checks for the Bluetooth permission, so it is granted to the test
        // application first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH");
        TransContActivity a = open();
        add(a, "B2", "2");
        click(a, R.id.btnPrintBill);
        assertEquals("Do you really want to proceed ?", answer(true));
        File receipts = new File(a.getFilesDir(), "printer/receipts.txt");
        String printed = "";
        // The printer writes asynchronously, so the file is read again every 100 ms, for up to
        // about 5 seconds, until the cut marker appears.
        for (int i = 0; i < 50 && !printed.contains("--- cut ---"); i++) {
            Thread.sleep(100);
            printed = receipts.exists() ? new String(Files.readAllBytes(receipts.toPath()), "UTF-8") : "";
        }
        // 8.00 is the B2 line, 2 × 4, and T-1 is the transaction's reference.
        assertTrue(printed, printed.contains("Banana") && printed.contains("8.00") && printed.contains("T-1"));
    }

    @Test
    public void scannedCodeGoesIntoTheItemField() {
        TransContActivity a = open();
        click(a, R.id.btnBarcode);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answers the scanner request with RESULT_OK and the scanned text B2 in the scan result
        // extra, as the scanner would.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "B2"));
        assertEquals("B2", text(a, R.id.txtItemCode));
    }

    @Test
    public void saveAndNewOpensAFreshCashBill() {
        TransContActivity a = open();
        click(a, R.id.btnSaveAndNew);
        answer(true);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(TransContActivity.class.getName(), opened.getComponent().getClassName());
        // The new bill opened by save-and-new belongs to the fixture's cash customer, not to the
        // customer of the saved one.
        assertEquals(f.cash, f.num("select CUS_ID from trans where TRANS_ID = ?", opened.getStringExtra("TRANS_ID")), 0);
    }

    @Test
    public void leavingAnEmptyBillCanRemoveIt() {
        TransContActivity a = open();
        // Leaving a bill with no lines asks first; confirming marks the trans row with FINACT 1
        // and goes back to the transaction list.
        a.onBackPressed();
        assertTrue(answer(true).startsWith("No items found."));
        assertEquals(1, f.num("select FINACT from trans where TRANS_ID = ?", transId), 0);
        assertEquals(TransActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lineAndBillDiscountsLowerTheTotal() {
        TransContActivity a = open();
        // Clears the unit price and sets a rate of 2 while type 0 is selected, before switching to
        // type 1 for the A1 line.
        a.discountTypeSpinner.setSelection(0);
        type(a, R.id.txtUnitPrice, "");
        type(a, R.id.txtDiscRate, "2");
        a.discountTypeSpinner.setSelection(1);
        pick(a, "A1");
        type(a, R.id.txtQTY, "3");
        type(a, R.id.txtDiscRate, "10");
        // With type 1, a rate of 10 on a unit price of 10 gives a discount of 1.00 per unit, and
        // the line total is 3 × 10 − 3 = 27.
        assertEquals("1.00", text(a, R.id.txtDiscTot));
        click(a, R.id.btnDS_PrintReport);
        assertEquals(1, f.num("select DISC_TOT from trans_cont where TRANS_ID = ?", transId), 0.001);
        assertEquals("27.00", text(a, R.id.txtTransTotAmount));
        // With the percentage option, a 10% bill discount on 27 is 2.70, and 27 − 2.70 + 5
        // transport = 29.30.
        click(a, R.id.rdoPer);
        type(a, R.id.txtTransport, "5");
        type(a, R.id.txtDiscountRate, "10");
        assertEquals("2.70", text(a, R.id.txtDiscountPrice));
        assertEquals("29.30", text(a, R.id.txtTotal));
    }

    @Test
    public void aLonePointInADiscountRateCountsAsNoDiscount() {
        TransContActivity a = open();
        pick(a, "A1");
        type(a, R.id.txtQTY, "3");
        // A lone "." in either discount field must parse as no discount, leaving the total at 3 ×
        // 10 = 30.
        type(a, R.id.txtDiscRate, ".");
        click(a, R.id.btnDS_PrintReport);
        type(a, R.id.txtDiscountRate, ".");
        click(a, R.id.btnSaveTrans);
        assertEquals("Successfully updated!", answer(true));
        assertEquals(30, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
    }

    @Test
    public void returnedItemGoesBackIntoStock() {
        TransContActivity a = open();
        // With the return switch on, the line is stored with a negative quantity, −2, and B2 stock
        // rises to 20 + 2 = 22.
        click(a, R.id.swReturn);
        add(a, "B2", "2");
        assertEquals(-2, f.num("select QTY from trans_cont where TRANS_ID = ?", transId), 0);
        assertEquals(22, f.num("select STOCK from register where MAS_REG_ID = ?", f.itemB), 0.001);
    }

    @Test
    public void billIsMadeOnACommaDecimalPhone() {
        Locale old = Locale.getDefault();
        // The German locale makes the screens handle decimals with a comma. The old default is
        // restored in finally so other tests keep their own locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            TransContActivity a = open();
            add(a, "A1", "3");
            click(a, R.id.btnSaveTrans);
            assertEquals("Successfully updated!", answer(true));
            assertEquals(30, f.num("select TRANS_TOT from trans where TRANS_ID = ?", transId), 0.001);
        } finally {
            Locale.setDefault(old);
        }
    }
}
