/*
 * Handles a click on one of three screens, picked by kind: 0 adds the item selected on
 * TransContActivity to the transaction named by its TRANS_ID extra, 1 swaps GrnContActivity for
 * GrnActivity, and any other value asks for confirmation before printing on
 * ReportsExpensesActivity. For kind 0 the item's unit id, the default stock location id and the
 * physical-stock setting are read first. Together they shape one item query against either stock
 * rows or the item register, and the first row it returns supplies the price fields. The quantity,
 * free quantity, unit price and discount inputs are then validated in a fixed order, and saveItem
 * stores one or two lines.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.data.AppDatabaseHelper;
import app.data.InvoiceRecord;
import app.data.ItemRecord;
import app.ui.handlers.ExpensesNoOpListener;
import app.ui.handlers.ExpensesRetryListener;

import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.GrnContActivity;
import com.lannoren.lannoren.reports.ReportsExpensesActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Click listener shared by several screens; {@code kind} selects which action runs.
 */
public final class ActionClickListener6 implements View.OnClickListener {

    /**
     * The screen this listener acts on; each branch casts it to its own activity class, so a host
     * that does not match kind throws ClassCastException on the first click rather than at
     * construction.
     */
    public final AppCompatActivity host;
    /**
     * Chooses the branch in onClick: 0 and 1 are handled explicitly and every other value falls to
     * the expenses print branch.
     */
    public final int kind;

    public ActionClickListener6(AppCompatActivity host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                // Adds the selected item to the current transaction
                final TransContActivity self = (TransContActivity) host;
                self.hideKeyboard();
                // The transaction id arrives as a string extra and is parsed here; a missing extra
                // or non-numeric text throws NumberFormatException before any query runs.
                final Integer transId = Integer.parseInt(self.getIntent().getStringExtra("TRANS_ID"));
                final String qesRegCode = self.selectedItemCode;
                final Double qesPrice = self.itemPrice;
                // Looks up the unit of the selected item code with 2 as the second argument; the
                // loop keeps the first column of the last row, so unitId stays 0 when nothing
                // matches, and it is later bound into the stock filter.
                Cursor cursor = self.db.getRegisterUnit(self.companyId, 2, qesRegCode);
                int qesUnitId = 0;
                while (cursor.moveToNext()) {
                    qesUnitId = cursor.getInt(0);
                }
                cursor.close();
                // Reads the default store location code setting for the company; the last row wins
                // and the code stays an empty string when the setting is absent.
                cursor = self.db.getSettingValue1(self.companyId, "settings_default_store_location");
                String qesStockLocationCode = "";
                while (cursor.moveToNext()) {
                    qesStockLocationCode = cursor.getString(0);
                }
                cursor.close();
                // Turns the location code into its id through the codes of type "STOCK LOCATIONS",
                // parsing the text column, with 0 when there is no match; this cursor stays open
                // until it is closed near the end of validation.
                Cursor stockCursor = self.db.getCodeIdByTypeAndCode1(self.companyId, "STOCK LOCATIONS", qesStockLocationCode);
                int qesStockLocationId = 0;
                while (stockCursor.moveToNext()) {
                    qesStockLocationId = Integer.parseInt(stockCursor.getString(0));
                }
                final AppDatabaseHelper db = self.db;
                final Integer comId = self.companyId;
                final Integer stockLocationId = qesStockLocationId;
                final Integer unitId = qesUnitId;
                // billType holds a price column code (CT, RT, WH or P1 to P5); it picks the price
                // column the item must match in the query and is passed on to saveItem.
                final String price = self.billType;
                final Integer isReturn = (self.returnSwitch.isChecked()) ? 1 : 0;
                Objects.requireNonNull(db);
                // The physical-stock setting is read only for non-returns, so a return always
                // queries the register table and never requires a matching stock row.
                int useStockInvoice = 0;
                if (isReturn == 0) {
                    final Cursor settingCursor = db.getSettingValue1(comId, "settings_use_physical_stock_to_invoice");
                    while (settingCursor.moveToNext()) {
                        useStockInvoice = settingCursor.getInt(0);
                    }
                    settingCursor.close();
                }
                final ArrayList<ItemRecord> itemList = new ArrayList<>();
                final SQLiteDatabase database = db.getReadableDatabase();
                String sql = "";
                // Both SELECT lists produce the same column aliases, so the row-reading loop below
                // works unchanged: stock mode reads cost, quantity, free, prices and MF, EX, BT,
                // IM from stocks, while register mode reads from register and fills FREE with 0
                // and the four text columns with ''.
                if (useStockInvoice == 1) {
                    sql = "SELECT\n"
                            + "register.REG_ID, register.REG_CODE, register.REG_NAME, register.REG_NAME_UNICODE,\n"
                            + "codes.CODE_1 UNIT,stocks.CT COST, stocks.STOCK_QTY STOCK, stocks.FREE, stocks.RT, stocks.WH, stocks.P1, stocks.P2, stocks.P3, stocks.P4, stocks.P5, stocks.MF, stocks.EX, stocks.BT, stocks.IM, ";
                } else {
                    sql = "SELECT\n"
                            + "register.REG_ID, register.REG_CODE, register.REG_NAME, register.REG_NAME_UNICODE,\n"
                            + "codes.CODE_1 UNIT,register.COST, register.STOCK, 0 FREE, register.RT, register.WH, register.P1, register.P2, register.P3, register.P4, register.P5,  '' MF, '' EX, '' BT, '' IM, ";
                }
                // The two inner joins drop any item that lacks a units code row or a CAT1 category
                // row; such an item returns no row and later shows "Item not found".
                sql = sql + "code_categories.CODE_1 CAT1 FROM\n"
                        + "register\n"
                        + "INNER JOIN codes ON codes.MAS_CODE_ID = register.UNIT\n"
                        + "INNER JOIN codes AS code_categories ON code_categories.CODE_ID = register.CAT1\n";
                if (useStockInvoice == 1) {
                    // The stocks join can yield one row per stock entry of the item; the filters
                    // added below narrow those rows by company, location and unit.
                    sql = sql + "INNER JOIN stocks ON stocks.ITEM_ID = register.REG_ID\n";
                }
                // The first two placeholders here are the company id and the item code, in that
                // order, matching the first two parameters added below.
                sql = sql + "WHERE\n"
                        + "(register.FINACT = 0) AND\n"
                        + "(register.REG_TYPE = 2) AND\n"
                        + "(register.COM_ID = ?) AND\n"
                        + "(register.REG_CODE = ?) AND\n"
                        + "(codes.CODE_TYPE = 'UNITS')\n ";
                // Stock mode adds three placeholders for the stock company, location id and unit
                // id.
                if (useStockInvoice == 1) {
                    sql = sql + "AND (stocks.COM_ID = ?) AND\n"
                            + "(stocks.STOCK_LOC_ID = ?) AND\n"
                            + "(stocks.UNIT_ID = ?) \n";
                }
                // Appends one more placeholder that requires the column named by price to equal
                // the screen's item price; for example price "RT" in stock mode adds "AND
                // (stocks.RT = ?)", and only rows carrying that exact retail price are returned.
                if (useStockInvoice == 1) {
                    if ("CT".equals(price)) {
                        sql = sql + " AND (stocks.CT = ?) ";
                    } else if ("RT".equals(price)) {
                        sql = sql + " AND (stocks.RT = ?) ";
                    } else if ("WH".equals(price)) {
                        sql = sql + " AND (stocks.WH = ?) ";
                    } else if ("P1".equals(price)) {
                        sql = sql + " AND (stocks.P1 = ?) ";
                    } else if ("P2".equals(price)) {
                        sql = sql + " AND (stocks.P2 = ?) ";
                    } else if ("P3".equals(price)) {
                        sql = sql + " AND (stocks.P3 = ?) ";
                    } else if ("P4".equals(price)) {
                        sql = sql + " AND (stocks.P4 = ?) ";
                    } else if ("P5".equals(price)) {
                        sql = sql + " AND (stocks.P5 = ?) ";
                    }
                } else {
                    if ("CT".equals(price)) {
                        sql = sql + " AND (register.COST = ?) ";
                    } else if ("RT".equals(price)) {
                        sql = sql + " AND (register.RT = ?) ";
                    } else if ("WH".equals(price)) {
                        sql = sql + " AND (register.WH = ?) ";
                    } else if ("P1".equals(price)) {
                        sql = sql + " AND (register.P1 = ?) ";
                    } else if ("P2".equals(price)) {
                        sql = sql + " AND (register.P2 = ?) ";
                    } else if ("P3".equals(price)) {
                        sql = sql + " AND (register.P3 = ?) ";
                    } else if ("P4".equals(price)) {
                        sql = sql + " AND (register.P4 = ?) ";
                    } else if ("P5".equals(price)) {
                        sql = sql + " AND (register.P5 = ?) ";
                    }
                }
                sql = sql + " ORDER BY register.REG_NAME ASC; ";
                // Parameters must follow the placeholder order: company, item code, then in stock
                // mode company, location id and unit id, and the price last. For example, with
                // company 3, location 7, unit 12 and price 150.0 the array is {"3", code, "3",
                // "7", "12", "150.0"}.
                final ArrayList<String> parameters = new ArrayList<>();
                parameters.add(Integer.toString(comId));
                parameters.add(qesRegCode);
                if (useStockInvoice == 1) {
                    parameters.add(Integer.toString(comId));
                    parameters.add(Integer.toString(stockLocationId));
                    parameters.add(Integer.toString(unitId));
                }
                parameters.add(Double.toString(qesPrice));
                final Cursor selectCursor = database.rawQuery(sql, parameters.toArray(new String[parameters.size()]));
                int regId = 0;
                String univCode = "";
                String unitName = "";
                String regName = "";
                String regNameUnicode = "";
                double cost = 0;
                double xqty = 0;
                double xfree = 0;
                double rt = 0;
                double wh = 0;
                double p1 = 0;
                double p2 = 0;
                double p3 = 0;
                double p4 = 0;
                double p5 = 0;
                String mf = "";
                String ex = "";
                String bt = "";
                String im = "";
                String cat1;
                // With zero rows moveToFirst fails and isAfterLast is already true, so the loop
                // body never runs and itemList stays empty.
                selectCursor.moveToFirst();
                // US symbols force a dot as the decimal separator whatever the device locale, so
                // Double.parseDouble can read the formatted text back; for example 2.123456
                // formats as "2.1235" and parses to 2.1235.
                final DecimalFormat df = new DecimalFormat("########0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                while (!selectCursor.isAfterLast()) {
                    regId = selectCursor.getInt(selectCursor.getColumnIndex("REG_ID"));
                    univCode = selectCursor.getString(selectCursor.getColumnIndex("REG_CODE"));
                    regName = selectCursor.getString(selectCursor.getColumnIndex("REG_NAME"));
                    regNameUnicode = selectCursor.getString(selectCursor.getColumnIndex("REG_NAME_UNICODE"));
                    unitName = selectCursor.getString(selectCursor.getColumnIndex("UNIT"));
                    cost = CursorUtils.getDoubleColumn(selectCursor, "COST");
                    xqty = Double.parseDouble(df.format(selectCursor.getDouble(selectCursor.getColumnIndex("STOCK"))));
                    xfree = Double.parseDouble(df.format(selectCursor.getDouble(selectCursor.getColumnIndex("FREE"))));
                    rt = CursorUtils.getDoubleColumn(selectCursor, "RT");
                    wh = CursorUtils.getDoubleColumn(selectCursor, "WH");
                    p1 = CursorUtils.getDoubleColumn(selectCursor, "P1");
                    p2 = CursorUtils.getDoubleColumn(selectCursor, "P2");
                    p3 = CursorUtils.getDoubleColumn(selectCursor, "P3");
                    p4 = CursorUtils.getDoubleColumn(selectCursor, "P4");
                    p5 = CursorUtils.getDoubleColumn(selectCursor, "P5");
                    mf = selectCursor.getString(selectCursor.getColumnIndex("MF"));
                    ex = selectCursor.getString(selectCursor.getColumnIndex("EX"));
                    bt = selectCursor.getString(selectCursor.getColumnIndex("BT"));
                    im = selectCursor.getString(selectCursor.getColumnIndex("IM"));
                    cat1 = selectCursor.getString(selectCursor.getColumnIndex("CAT1"));
                    // Every returned row becomes an ItemRecord, but only the first one, which has
                    // the lowest REG_NAME, is read below.
                    final ItemRecord item = new ItemRecord(
                            regId,
                            univCode,
                            regName,
                            regNameUnicode,
                            unitName,
                            cost,
                            xqty,
                            xfree,
                            rt,
                            wh,
                            p1,
                            p2,
                            p3,
                            p4,
                            p5,
                            mf,
                            ex,
                            bt,
                            im,
                            cat1);
                    itemList.add(item);
                    selectCursor.moveToNext();
                }
                selectCursor.close();
                int qesRegId = 0;
                double qesCt = 0;
                double qesRt = 0;
                double qesWh = 0;
                double qesP1 = 0;
                double qesP2 = 0;
                double qesP3 = 0;
                double qesP4 = 0;
                double qesP5 = 0;
                String qesMf = "";
                String qesEx = "";
                String qesBt = "";
                String qesIm = "";
                // An empty result leaves qesRegId at 0 and every price at its default, which sends
                // the flow to the "Item not found" dialog.
                if (itemList.size() > 0) {
                    final ItemRecord itemRecord = itemList.get(0);
                    qesRegId = itemRecord.id;
                    qesCt = itemRecord.costPrice;
                    qesRt = itemRecord.retailPrice;
                    qesWh = itemRecord.wholesalePrice;
                    qesP1 = itemRecord.price1;
                    qesP2 = itemRecord.price2;
                    qesP3 = itemRecord.price3;
                    qesP4 = itemRecord.price4;
                    qesP5 = itemRecord.price5;
                    qesMf = itemRecord.mf;
                    qesEx = itemRecord.ex;
                    qesBt = itemRecord.bt;
                    qesIm = itemRecord.im;
                }
                double qesDiscRate = 0;
                double qesDiscTotal = 0;
                // useStockInvoiceXX enables the "Stock not enough" check. It is read only when
                // transType is 2, and unlike useStockInvoice it is read for returns too; the
                // location cursor is closed first because the same variable is reused.
                int useStockInvoiceXX = 0;
                if (self.transType == 2) {
                    stockCursor.close();
                    stockCursor = self.db.getSettingValue1(self.companyId, "settings_use_physical_stock_to_invoice");
                    while (stockCursor.moveToNext()) {
                        useStockInvoiceXX = stockCursor.getInt(0);
                    }
                }
                // Closes whichever cursor stockCursor currently holds: the location lookup, or the
                // setting cursor from the transType 2 branch.
                stockCursor.close();
                // A zero id means the query found no row for this code, price and, in stock mode,
                // location and unit.
                if (qesRegId == 0) {
                    new AlertDialog.Builder(self).setTitle("Message").setMessage("Item not found").setCancelable(true).setPositiveButton("ok", new NoOpClickListener()).show();
                } else {
                    // With duplicates disabled, the helper is closed and reopened and companyId is
                    // re-read from the session e-mail, with the last row winning. Each line of
                    // this transaction then has its receiptNumber compared with the item code, and
                    // a match shows a dialog and returns without saving anything.
                    if (self.duplicateItemDisabled == 1) {
                        self.db.close();
                        self.db = new AppDatabaseHelper(self);
                        cursor = self.db.getCompanyId(self.session.getEmail());
                        while (cursor.moveToNext()) {
                            self.companyId = cursor.getInt(0);
                        }
                        cursor.close();
                        final ArrayList<InvoiceRecord> checkItem = self.db.queryTransactionItems(self.companyId, self.unicodeSearch, Integer.parseInt(self.getIntent().getStringExtra("TRANS_ID")));
                        boolean isExist = false;
                        for (int i = 0; i < checkItem.size(); i++) {
                            final InvoiceRecord record = checkItem.get(i);
                            if (qesRegCode.equals(record.receiptNumber)) {
                                isExist = true;
                                break;
                            }
                        }
                        if (isExist) {
                            new AlertDialog.Builder(self).setTitle("Message").setMessage("Item already added").setCancelable(true).setPositiveButton("ok", new NoOpCancelListener()).show();
                            return;
                        }
                    }
                    // Empty text, a lone "-" or a lone "." would make Double.parseDouble throw, so
                    // these cases are caught first and shown as "Enter QTY".
                    if ((self.qtyInput.getText().toString().equals("")) || (self.qtyInput.getText().toString().equals("-")) || (self.qtyInput.getText().toString().equals("."))) {
                        new AlertDialog.Builder(self).setTitle("Message").setMessage("Enter QTY").setCancelable(true).setPositiveButton("ok", new NoOpConfirmListener()).show();
                    } else if ((!self.freeQtyInput.getText().toString().equals("")) && ((self.freeQtyInput.getText().toString().equals("-")) || (self.freeQtyInput.getText().toString().equals(".")))) {
                        new AlertDialog.Builder(self).setTitle("Message").setMessage("Enter free QTY").setCancelable(true).setPositiveButton("ok", new CancelDialogClickListener()).show();
                    } else {
                        xqty = Double.parseDouble(self.qtyInput.getText().toString());
                        xfree = 0;
                        if (!self.freeQtyInput.getText().toString().equals("")) {
                            xfree = Double.parseDouble(self.freeQtyInput.getText().toString());
                        }
                        // Checks run in order: negative quantity, negative free quantity, then
                        // both zero. For example, quantity 0 with free 2 passes, while 0 with 0
                        // shows "Enter QTY".
                        if (xqty < 0) {
                            new AlertDialog.Builder(self).setTitle("Message").setMessage("QTY invalid").setCancelable(true).setPositiveButton("ok", new DismissDialogClickListener()).show();
                        } else if (xfree < 0) {
                            new AlertDialog.Builder(self).setTitle("Message").setMessage("Free QTY invalid").setCancelable(true).setPositiveButton("ok", new NoOpDialogListenerA()).show();
                        } else if ((xqty + xfree) == 0) {
                            new AlertDialog.Builder(self).setTitle("Message").setMessage("Enter QTY").setCancelable(true).setPositiveButton("ok", new NoOpDialogListenerB()).show();
                        } else {
                            // A return negates the quantity only after the sign checks, so the
                            // user always types a positive number; 3 becomes -3, and the free
                            // quantity keeps its sign.
                            if (self.returnSwitch.isChecked()) {
                                xqty = -1 * xqty;
                            }
                            if (self.unitPriceInput.getText().toString().equals("")) {
                                new AlertDialog.Builder(self).setTitle("Message").setMessage("Enter unit price").setCancelable(true).setPositiveButton("ok", new NoOpDialogListenerC()).show();
                            } else {
                                final double xprice = Double.parseDouble(self.unitPriceInput.getText().toString());
                                if (xprice < 0) {
                                    new AlertDialog.Builder(self).setTitle("Message").setMessage("Unit price invalid").setCancelable(true).setPositiveButton("ok", new NoOpDialogListenerD()).show();
                                } else if ((useStockInvoiceXX == 1) && ((xqty + xfree) > Double.parseDouble(self.stockView.getText().toString()))) {
                                    new AlertDialog.Builder(self).setTitle("Message").setMessage("Stock not enough").setCancelable(true).setPositiveButton("ok", new EmptyClickListener()).show();
                                } else {
                                    // For "%" the rate may not exceed 100; for any other discount
                                    // type the amount may not exceed the unit price, so with a
                                    // price of 50 a discount of 60 is rejected. An empty rate
                                    // skips both checks, and a failure returns before saving.
                                    if (self.discountTypeSpinner.getSelectedItem().toString().equals("%")) {
                                        if ((!self.discRateInput.getText().toString().equals("")) && (TransContActivity.parseAmount(self.discRateInput.getText().toString()) > 100)) {
                                            new AlertDialog.Builder(self).setTitle("Message").setMessage("Discount % invalid").setCancelable(true).setPositiveButton("ok", new NoOpDialogListener()).show();
                                            return;
                                        }
                                    } else if ((!self.discRateInput.getText().toString().equals("")) && (TransContActivity.parseAmount(self.discRateInput.getText().toString()) > Double.parseDouble(self.unitPriceInput.getText().toString().trim()))) {
                                        new AlertDialog.Builder(self).setTitle("Message").setMessage("Discount value should not exceeded unit price").setCancelable(true).setPositiveButton("ok", new NoOpDialogListener2()).show();
                                        return;
                                    }
                                    // An empty rate or total field counts as 0.
                                    final String qesDiscTypeName = self.discountTypeSpinner.getSelectedItem().toString();
                                    qesDiscRate = 0;
                                    if (!self.discRateInput.getText().toString().equals("")) {
                                        qesDiscRate = TransContActivity.parseAmount(self.discRateInput.getText().toString());
                                    }
                                    qesDiscTotal = 0;
                                    if (!self.discTotalInput.getText().toString().equals("")) {
                                        qesDiscTotal = Double.parseDouble(self.discTotalInput.getText().toString().trim());
                                    }
                                    // A zero quantity, where only free items are entered, skips
                                    // the priced line; the free line below is saved only when the
                                    // free quantity is above 0, so one input can produce zero, one
                                    // or two saved lines.
                                    if (xqty != 0) {
                                        self.saveItem(
                                                self.unicodeSearch,
                                                transId,
                                                qesRegCode,
                                                qesUnitId,
                                                xqty,
                                                xprice,
                                                self.longitude,
                                                self.latitude,
                                                price,
                                                qesCt,
                                                qesRt,
                                                qesWh,
                                                qesP1,
                                                qesP2,
                                                qesP3,
                                                qesP4,
                                                qesP5,
                                                qesMf,
                                                qesEx,
                                                qesBt,
                                                qesIm,
                                                qesDiscTypeName,
                                                qesDiscRate,
                                                qesDiscTotal);
                                    }
                                    if (xfree > 0) {
                                        double xneStock = 0;
                                        // The on-screen stock is lowered by the priced quantity
                                        // and redrawn with two decimals in US format; for example
                                        // 10 minus 3 shows 7.00.
                                        xneStock = Double.parseDouble(self.stockView.getText().toString()) - xqty;
                                        self.stockView.setText(String.format(Locale.US, "%.2f", xneStock));
                                        // Free quantity is saved as a separate line with zero unit price
                                        self.saveItem(
                                                self.unicodeSearch,
                                                transId,
                                                qesRegCode,
                                                qesUnitId,
                                                xfree,
                                                0.0,
                                                self.longitude,
                                                self.latitude,
                                                price,
                                                qesCt,
                                                qesRt,
                                                qesWh,
                                                qesP1,
                                                qesP2,
                                                qesP3,
                                                qesP4,
                                                qesP5,
                                                qesMf,
                                                qesEx,
                                                qesBt,
                                                qesIm,
                                                qesDiscTypeName,
                                                qesDiscRate,
                                                qesDiscTotal);
                                    }
                                    // Reached only after every check passes; each failed check
                                    // above shows its dialog and leaves the inputs as typed.
                                    self.clearItemInputs(0);
                                    self.loadCartItems(self.unicodeSearch);
                                    self.savePayment();
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Starts GrnActivity and finishes this screen, so pressing Back from GrnActivity does
            // not return to GrnContActivity.
            case 1: {
                final GrnContActivity self = (GrnContActivity) host;
                Objects.requireNonNull(self);
                final Intent intent = new Intent(self.getApplicationContext(), GrnActivity.class);
                self.startActivity(intent);
                self.finish();
                break;
            }
            // The dialog is built only when the expenses list has entries; otherwise the click
            // does nothing. It cannot be dismissed by Back or by touching outside, so the user
            // must choose: Yes hands off to ExpensesRetryListener, and No uses the shared
            // ExpensesNoOpListener instance.
            default: {
                final ReportsExpensesActivity self = (ReportsExpensesActivity) host;
                if (self.expenses.size() > 0) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(self);
                    builder.setTitle("Print");
                    builder.setMessage("Do you really want to proceed ?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new ExpensesRetryListener(self));
                    builder.setNegativeButton("No", ExpensesNoOpListener.instance);
                    builder.show();
                }
                break;
            }
        }
    }
}
