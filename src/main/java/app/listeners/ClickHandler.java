/*
 * Dispatches a button click to one of six actions, picked by the case index fixed at construction,
 * and casts the held activity to the type that action expects. Index 0 checks edited item prices
 * and asks for confirmation, 1 saves a payment and opens the payments screen, 2 checks a code
 * value before a confirm dialog, 3 adds an item line to the transaction in GrnContActivity and
 * then updates stock, register prices and totals, 4 opens the data sync screen, and any other
 * index returns to the customer last-invoices report. Each branch reads and writes public fields
 * of its activity directly, so no state is kept here beyond the activity and the index. The
 * activity must be of the type the chosen branch casts to, or the cast throws ClassCastException
 * at click time.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;


import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.PriceUpdateActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.GrnContActivity;
import com.lannoren.lannoren.activities.PaymentsActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.activities.TransContViewOnlyActivity;
import com.lannoren.lannoren.reports.ReportsCustomerLastInvoicesActivity;

import app.data.AppDatabaseHelper;
import app.data.InvoiceRecord;
import app.handlers.CancelDialogListener;
import app.handlers.CodesIgnoreListener;
import app.handlers.CodesSaveListener;
import app.handlers.EmptyClickListener;
import app.handlers.EmptyDialogClickListener;
import app.handlers.EmptyCancelClickListener;
import app.handlers.IgnoreClickListenerFive;
import app.handlers.IgnoreClickListenerFour;
import app.handlers.IgnoreClickListenerOne;
import app.handlers.IgnoreClickListenerThree;
import app.handlers.IgnoreClickListenerTwo;
import app.handlers.OkDialogListener;

import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance serves one button. Keeping the index and the activity type paired is the caller's
 * job, because nothing here checks it until the cast inside onClick.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Activity whose fields and methods each branch uses. It is held as AppCompatActivity and cast
     * inside the switch to the subtype that caseIndex selects.
     */
    public final AppCompatActivity target;
    /**
     * Selects the branch in onClick. Values 0 to 4 pick specific screens, and every other value,
     * negatives included, falls through to the default branch.
     */
    public final int caseIndex;

    /**
     * Stores both values without validating them, so a mismatched pair only fails later, when the
     * button is clicked.
     */
    public ClickHandler(AppCompatActivity target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    /**
     * Each click recomputes everything from the current contents of the views. Nothing is cached
     * between clicks, so a second click after editing a field sees the new text.
     */
    @Override public final void onClick(View view) {
        switch (caseIndex) {
                case 0: {
            
            // Branch 0 writes the parsed prices straight into the activity's fields. A value
            // parsed here stays on the activity even when a later check rejects the update.
            PriceUpdateActivity priceUpdateActivity = (PriceUpdateActivity) target;

                    //Vars
                    boolean bValidate = true;
                    // Points at the input that will carry the error mark. Each failing branch
                    // assigns it before calling setError.
                    TextView errorField;

                    // A blank input leaves its price unchanged rather than zeroing it, so the
                    // field keeps whatever value it already held.
                    try {
                    if (!priceUpdateActivity.costInput.getText().toString().equals("")) {
                        // Fields are assigned one by one, so when a later field throws, the fields
                        // before it keep their newly parsed values. Nothing is rolled back in the
                        // catch.
                        priceUpdateActivity.cost = Double.parseDouble(priceUpdateActivity.costInput.getText().toString());
                    }
                    if (!priceUpdateActivity.retailInput.getText().toString().equals("")) {
                        priceUpdateActivity.retail = Double.parseDouble(priceUpdateActivity.retailInput.getText().toString());
                    }
                    if (!priceUpdateActivity.retailMaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.retailMax = Double.parseDouble(priceUpdateActivity.retailMaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.retailMinInput.getText().toString().equals("")) {
                        priceUpdateActivity.retailMin = Double.parseDouble(priceUpdateActivity.retailMinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.wholesaleInput.getText().toString().equals("")) {
                        priceUpdateActivity.wholesale = Double.parseDouble(priceUpdateActivity.wholesaleInput.getText().toString());
                    }
                    if (!priceUpdateActivity.wholesaleMaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.wholesaleMax = Double.parseDouble(priceUpdateActivity.wholesaleMaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.wholesaleMinInput.getText().toString().equals("")) {
                        priceUpdateActivity.wholesaleMin = Double.parseDouble(priceUpdateActivity.wholesaleMinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price1Input.getText().toString().equals("")) {
                        priceUpdateActivity.price1 = Double.parseDouble(priceUpdateActivity.price1Input.getText().toString());
                    }
                    if (!priceUpdateActivity.price1MaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.price1Max = Double.parseDouble(priceUpdateActivity.price1MaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price1MinInput.getText().toString().equals("")) {
                        priceUpdateActivity.price1Min = Double.parseDouble(priceUpdateActivity.price1MinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price2Input.getText().toString().equals("")) {
                        priceUpdateActivity.price2 = Double.parseDouble(priceUpdateActivity.price2Input.getText().toString());
                    }
                    if (!priceUpdateActivity.price2MaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.price2Max = Double.parseDouble(priceUpdateActivity.price2MaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price2MinInput.getText().toString().equals("")) {
                        priceUpdateActivity.price2Min = Double.parseDouble(priceUpdateActivity.price2MinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price3Input.getText().toString().equals("")) {
                        priceUpdateActivity.price3 = Double.parseDouble(priceUpdateActivity.price3Input.getText().toString());
                    }
                    if (!priceUpdateActivity.price3MaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.price3Max = Double.parseDouble(priceUpdateActivity.price3MaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price3MinInput.getText().toString().equals("")) {
                        priceUpdateActivity.price3Min = Double.parseDouble(priceUpdateActivity.price3MinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price4Input.getText().toString().equals("")) {
                        priceUpdateActivity.price4 = Double.parseDouble(priceUpdateActivity.price4Input.getText().toString());
                    }
                    if (!priceUpdateActivity.price4MaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.price4Max = Double.parseDouble(priceUpdateActivity.price4MaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price4MinInput.getText().toString().equals("")) {
                        priceUpdateActivity.price4Min = Double.parseDouble(priceUpdateActivity.price4MinInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price5Input.getText().toString().equals("")) {
                        priceUpdateActivity.price5 = Double.parseDouble(priceUpdateActivity.price5Input.getText().toString());
                    }
                    if (!priceUpdateActivity.price5MaxInput.getText().toString().equals("")) {
                        priceUpdateActivity.price5Max = Double.parseDouble(priceUpdateActivity.price5MaxInput.getText().toString());
                    }
                    if (!priceUpdateActivity.price5MinInput.getText().toString().equals("")) {
                        priceUpdateActivity.price5Min = Double.parseDouble(priceUpdateActivity.price5MinInput.getText().toString());
                    }
                    } catch (NumberFormatException e) {
                        // On any unparsable field the toast is shown and break leaves the switch,
                        // so no field error marks are set and no dialog appears.
                        ToastUtils.error(priceUpdateActivity.getApplicationContext(), "Price Invalid", Toast.LENGTH_SHORT, true).show();
                        break;
                    }

                    //check price validity
                    if ("".equals(priceUpdateActivity.selectedItemCode)) {
                        // Checks run in a fixed order: item selection first, then retail,
                        // wholesale and price 1 to price 5. Only the first failing check marks a
                        // field, so several errors surface one click at a time.
                        errorField = priceUpdateActivity.searchInput;
                        errorField.setError("No item selected");
                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.retailInput.getVisibility() && (priceUpdateActivity.retail <= 0 || priceUpdateActivity.retailMin > priceUpdateActivity.retail || priceUpdateActivity.retailMax < priceUpdateActivity.retail || priceUpdateActivity.retailMin > priceUpdateActivity.retailMax)) {
                        // The mark starts on the price input and moves to a min or max input only
                        // when the price itself is positive. Retail 120 with min 60 and max 100
                        // lands on retailMaxInput. Min 80, max 70 and retail 75 trips min > retail
                        // first, because 80 > 75, so retailMinInput is marked.
                        errorField = priceUpdateActivity.retailInput;
                        if (priceUpdateActivity.retail <= 0) {
                            errorField = priceUpdateActivity.retailInput;
                        } else if (priceUpdateActivity.retailMin > priceUpdateActivity.retail) {
                            errorField = priceUpdateActivity.retailMinInput;
                        } else if (priceUpdateActivity.retailMax < priceUpdateActivity.retail || priceUpdateActivity.retailMin > priceUpdateActivity.retailMax) {
                            errorField = priceUpdateActivity.retailMaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.wholesaleInput.getVisibility() && (priceUpdateActivity.wholesale <= 0 || priceUpdateActivity.wholesaleMin > priceUpdateActivity.wholesale || priceUpdateActivity.wholesaleMax < priceUpdateActivity.wholesale || priceUpdateActivity.wholesaleMin > priceUpdateActivity.wholesaleMax)) {
                        errorField = priceUpdateActivity.wholesaleInput;
                        if (priceUpdateActivity.wholesale <= 0) {
                            errorField = priceUpdateActivity.wholesaleInput;
                        } else if (priceUpdateActivity.wholesaleMin > priceUpdateActivity.wholesale) {
                            errorField = priceUpdateActivity.wholesaleMinInput;
                        } else if (priceUpdateActivity.wholesaleMax < priceUpdateActivity.wholesale || priceUpdateActivity.wholesaleMin > priceUpdateActivity.wholesaleMax) {
                            errorField = priceUpdateActivity.wholesaleMaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.price1Input.getVisibility() && (priceUpdateActivity.price1 <= 0 || priceUpdateActivity.price1Min > priceUpdateActivity.price1 || priceUpdateActivity.price1Max < priceUpdateActivity.price1 || priceUpdateActivity.price1Min > priceUpdateActivity.price1Max)) {
                        errorField = priceUpdateActivity.price1Input;
                        if (priceUpdateActivity.price1 <= 0) {
                            errorField = priceUpdateActivity.price1Input;
                        } else if (priceUpdateActivity.price1Min > priceUpdateActivity.price1) {
                            errorField = priceUpdateActivity.price1MinInput;
                        } else if (priceUpdateActivity.price1Max < priceUpdateActivity.price1 || priceUpdateActivity.price1Min > priceUpdateActivity.price1Max) {
                            errorField = priceUpdateActivity.price1MaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.price2Input.getVisibility() && (priceUpdateActivity.price2 <= 0 || priceUpdateActivity.price2Min > priceUpdateActivity.price2 || priceUpdateActivity.price2Max < priceUpdateActivity.price2 || priceUpdateActivity.price2Min > priceUpdateActivity.price2Max)) {
                        errorField = priceUpdateActivity.price2Input;
                        if (priceUpdateActivity.price2 <= 0) {
                            errorField = priceUpdateActivity.price2Input;
                        } else if (priceUpdateActivity.price2Min > priceUpdateActivity.price2) {
                            errorField = priceUpdateActivity.price2MinInput;
                        } else if (priceUpdateActivity.price2Max < priceUpdateActivity.price2 || priceUpdateActivity.price2Min > priceUpdateActivity.price2Max) {
                            errorField = priceUpdateActivity.price2MaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.price3Input.getVisibility() && (priceUpdateActivity.price3 <= 0 || priceUpdateActivity.price3Min > priceUpdateActivity.price3 || priceUpdateActivity.price3Max < priceUpdateActivity.price3 || priceUpdateActivity.price3Min > priceUpdateActivity.price3Max)) {
                        errorField = priceUpdateActivity.price3Input;
                        if (priceUpdateActivity.price3 <= 0) {
                            errorField = priceUpdateActivity.price3Input;
                        } else if (priceUpdateActivity.price3Min > priceUpdateActivity.price3) {
                            errorField = priceUpdateActivity.price3MinInput;
                        } else if (priceUpdateActivity.price3Max < priceUpdateActivity.price3 || priceUpdateActivity.price3Min > priceUpdateActivity.price3Max) {
                            errorField = priceUpdateActivity.price3MaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.price4Input.getVisibility() && (priceUpdateActivity.price4 <= 0 || priceUpdateActivity.price4Min > priceUpdateActivity.price4 || priceUpdateActivity.price4Max < priceUpdateActivity.price4 || priceUpdateActivity.price4Min > priceUpdateActivity.price4Max)) {
                        errorField = priceUpdateActivity.price4Input;
                        if (priceUpdateActivity.price4 <= 0) {
                            errorField = priceUpdateActivity.price4Input;
                        } else if (priceUpdateActivity.price4Min > priceUpdateActivity.price4) {
                            errorField = priceUpdateActivity.price4MinInput;
                        } else if (priceUpdateActivity.price4Max < priceUpdateActivity.price4 || priceUpdateActivity.price4Min > priceUpdateActivity.price4Max) {
                            errorField = priceUpdateActivity.price4MaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else if (View.VISIBLE == priceUpdateActivity.price5Input.getVisibility() && (priceUpdateActivity.price5 <= 0 || priceUpdateActivity.price5Min > priceUpdateActivity.price5 || priceUpdateActivity.price5Max < priceUpdateActivity.price5 || priceUpdateActivity.price5Min > priceUpdateActivity.price5Max)) {
                        errorField = priceUpdateActivity.price5Input;
                        if (priceUpdateActivity.price5 <= 0) {
                            errorField = priceUpdateActivity.price5Input;
                        } else if (priceUpdateActivity.price5Min > priceUpdateActivity.price5) {
                            errorField = priceUpdateActivity.price5MinInput;
                        } else if (priceUpdateActivity.price5Max < priceUpdateActivity.price5 || priceUpdateActivity.price5Min > priceUpdateActivity.price5Max) {
                            errorField = priceUpdateActivity.price5MaxInput;
                        }
                        errorField.setError("Price Invalid");

                        bValidate = false;
                    } else {

                        // Cleared by any stored row that matches every entered value. One matching
                        // row among several is enough to block the update.
                        boolean update = true;

                        //get registered value from database and check with slot
                        //get company id
                        Integer companyId = 0;
                        // The loop keeps the last row's value, so if the email maps to several
                        // rows the final one wins. With no rows, companyId stays 0 and the price
                        // lookup runs for company 0.
                        Cursor companyResponce = priceUpdateActivity.dbHelper.getCompanyId(priceUpdateActivity.userSession.getEmail());
                        while (companyResponce.moveToNext()) {
                            companyId = companyResponce.getInt(0);
                        }
                        companyResponce.close();

                        // Stored prices are fetched by company and the selected item code. The
                        // column layout is given in the comment inside the loop below.
                        Cursor prices = priceUpdateActivity.dbHelper.getRegisterPrices(companyId, priceUpdateActivity.selectedItemCode);
                        //check the updates of changed prices
                        while (prices.moveToNext()) {
                            // An update is allowed only if no stored row matches all 22 values.
                            // Columns 0-6 are the maximums, 7-13 the minimums, 14-20 the prices,
                            // and 21 the cost, in the order retail, wholesale, price 1 to price 5.
                            // The comparison is exact double equality. For example, stored 100.0
                            // against entered 100.00 counts as unchanged, while 100.0 against
                            // 100.01 counts as a change. If getRegisterPrices returns no rows,
                            // update stays true.
                            if (prices.getDouble(0) == priceUpdateActivity.retailMax && prices.getDouble(1) == priceUpdateActivity.wholesaleMax && prices.getDouble(2) == priceUpdateActivity.price1Max && prices.getDouble(3) == priceUpdateActivity.price2Max && prices.getDouble(4) == priceUpdateActivity.price3Max && prices.getDouble(5) == priceUpdateActivity.price4Max && prices.getDouble(6) == priceUpdateActivity.price5Max && prices.getDouble(7) == priceUpdateActivity.retailMin && prices.getDouble(8) == priceUpdateActivity.wholesaleMin && prices.getDouble(9) == priceUpdateActivity.price1Min && prices.getDouble(10) == priceUpdateActivity.price2Min && prices.getDouble(11) == priceUpdateActivity.price3Min && prices.getDouble(12) == priceUpdateActivity.price4Min && prices.getDouble(13) == priceUpdateActivity.price5Min && prices.getDouble(14) == priceUpdateActivity.retail && prices.getDouble(15) == priceUpdateActivity.wholesale && prices.getDouble(16) == priceUpdateActivity.price1 && prices.getDouble(17) == priceUpdateActivity.price2 && prices.getDouble(18) == priceUpdateActivity.price3 && prices.getDouble(19) == priceUpdateActivity.price4 && prices.getDouble(20) == priceUpdateActivity.price5 && prices.getDouble(21) == priceUpdateActivity.cost) {
                                update = false;
                            }
                        }

                        prices.close();

                        // A no-change result shows an information dialog and sets bValidate to
                        // false, so the confirmation dialog below is not shown.
                        if (!update) {
                            new AlertDialog.Builder(priceUpdateActivity)
                                    .setTitle("Message")
                                    .setMessage("No price changes found to update")
                                    .setCancelable(false)
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        // Empty handler. An AlertDialog dismisses itself when its
                                        // positive button is pressed, so nothing more is needed
                                        // here.
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).show();
                            bValidate = false;
                        } else {
                            bValidate = true;
                        }
                    }

                    // Reached as true only when every check passed and the stored prices differ.
                    // The dialog itself writes nothing; whatever PriceUpdateSaveListener does runs
                    // only when the user picks Yes.
                    if (bValidate) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(priceUpdateActivity);
                        builder.setTitle("Price Update");
                        builder.setMessage("Do you really want to proceed ?");
                        // Not cancelable, so the back button and taps outside cannot dismiss the
                        // dialog, and the user must answer Yes or No.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new PriceUpdateSaveListener(priceUpdateActivity));
                        // The No button uses the shared DismissDialogListener.INSTANCE rather than
                        // a new listener per click.
                        builder.setNegativeButton("No", DismissDialogListener.INSTANCE);
                        builder.show();
                    }
                    break;
                }
                case 1: {
            
            // Branch 1 requires the target to be a TransContActivity.
            TransContActivity transContActivity = (TransContActivity) target;

                    //hide view
                    transContActivity.hideKeyboard();

                    // Three gates run in order: validatePayment, then hasItems, then a
                    // non-negative total. If any of them fails, this branch does nothing more and
                    // the screen stays open.
                    if (transContActivity.validatePayment()) {

                        // The total is read back as the text of totalInput and parsed with
                        // Double.parseDouble. A total of 0 passes because the test is >= 0, while
                        // -1 stops here and nothing is saved.
                        if (transContActivity.hasItems()) {

                            //get total amount. Check if amount not is zero or positive and then save
                            if (Double.parseDouble(transContActivity.totalInput.getText().toString()) >= 0) {

                                //save payment
                                transContActivity.savePayment();

                                // savePayment runs before the payments screen is created, so the
                                // payment is already stored when that screen opens. The bill type,
                                // transaction id and transaction type are copied from this
                                // screen's own intent, so the next screen works on the same
                                // transaction.
                                Intent paymentScreen = new Intent(transContActivity.getApplicationContext(), PaymentsActivity.class);
                                paymentScreen.putExtra("BILL_TYPE", transContActivity.getIntent().getStringExtra("BILL_TYPE"));
                                paymentScreen.putExtra("TRANS_ID", transContActivity.getIntent().getStringExtra("TRANS_ID"));
                                paymentScreen.putExtra("TRANS_TYPE", transContActivity.getIntent().getStringExtra("TRANS_TYPE"));
                                // The amount is passed as the raw text of totalInput, not the
                                // parsed double, so its formatting carries over unchanged.
                                paymentScreen.putExtra("TRANS_AMOUNT", transContActivity.totalInput.getText().toString());

                                //credit invoice
                                paymentScreen.putExtra("IS_CREDIT_INVOICE", "0");
                                // finish removes this screen after the launch, so pressing back on
                                // the payments screen does not return here.
                                transContActivity.startActivity(paymentScreen);
                                transContActivity.finish();

                            }
                        }
                    }
                    break;
                }
                case 2: {
            
            // Branch 2 requires the target to be a CodesActivity.
            CodesActivity codesActivity = (CodesActivity) target;

                    //validate ---------------------------
                    Boolean bValidate = true;
                    // Declared as View so it can hold either the spinner or the text field before
                    // requestFocus is called.
                    View errorElement;

                    //assign variables
                    codesActivity.type = codesActivity.typeSpinner.getSelectedItem().toString();
                    // The value is trimmed, so input made only of spaces counts as empty. The type
                    // is the toString of the spinner's selected item. Both are stored on the
                    // activity's fields and stay there after this click.
                    codesActivity.selectedValue = codesActivity.valueField.getText().toString().trim();

                    //failed scenarios
                    if ("".equals(codesActivity.type)) {
                        // Type is checked before value, so each click shows one toast at most and
                        // moves focus to the first missing input.
                        bValidate = false;
                        ToastUtils.error(codesActivity.getApplicationContext(), "Please select a type", Toast.LENGTH_SHORT, true).show();
                        errorElement = codesActivity.typeSpinner;
                        errorElement.requestFocus();
                    } else if ("".equals(codesActivity.selectedValue)) {
                        bValidate = false;
                        ToastUtils.error(codesActivity.getApplicationContext(), "Please enter value", Toast.LENGTH_SHORT, true).show();
                        errorElement = codesActivity.valueField;
                        errorElement.requestFocus();
                    } else {
                        bValidate = true;
                    }

                    //pass all the validations
                    if (bValidate) {
                        // The value is saved only through CodesSaveListener when the user picks
                        // Yes. No uses the shared CodesIgnoreListener.instance.
                        AlertDialog.Builder builder = new AlertDialog.Builder(codesActivity);
                        builder.setTitle("Add Value");
                        builder.setMessage("Do you really want to proceed ?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new CodesSaveListener(codesActivity));
                        builder.setNegativeButton("No", CodesIgnoreListener.instance);
                        builder.show();
                    }
                    break;
                }
                case 3: {
            
            // Branch 3 requires the target to be a GrnContActivity.
            GrnContActivity grnContActivity = (GrnContActivity) target;

                    //hide view
                    grnContActivity.hideKeyboard();
                    // Parsed once from the TRANS_ID extra, which must be a decimal integer string.
                    // This value is reused by the insert and the totals update further down.
                    Integer transId = Integer.parseInt(grnContActivity.getIntent().getStringExtra("TRANS_ID"));
                    //get register item id
                    Integer registerExists = 0;
                    // The company, the literal 2 and the selected item code are passed as lookup
                    // keys. A result of 0 after the loop means no register row matched, and that
                    // case only shows the "Item not found" message.
                    Cursor getRegisterData = grnContActivity.db.getRegisterId(grnContActivity.companyId, 2, grnContActivity.selectedItemCode);
                    while (getRegisterData.moveToNext()) {
                        registerExists = getRegisterData.getInt(0);
                    }
                    getRegisterData.close();
                    //get last unit id
                    Cursor getRegisterUnit = grnContActivity.db.getRegisterUnit(grnContActivity.companyId, 2, grnContActivity.selectedItemCode);

                    // Set when the duplicate check below finds the selected item already in this
                    // transaction.
                    boolean registerIgnore = false;

                    // Keeps the unit id from the last row returned, or 0 when there are none. It
                    // is used as the stock unit in the stock query and update below.
                    Integer lastAddedUnitId = 0;
                    while (getRegisterUnit.moveToNext()) {
                        //set unit id
                        lastAddedUnitId = getRegisterUnit.getInt(0);
                    }
                    getRegisterUnit.close();
                    //If no items
                    if (registerExists == 0) {
                        // With no register row, only the message is shown. The inputs and the grid
                        // are not refreshed, because those reload calls sit inside the else
                        // branch.
                        new AlertDialog.Builder(grnContActivity)
                                .setTitle("Message")
                                .setMessage("Item not found")
                                .setCancelable(true)
                                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    } else {
                        //check items exists in the sold items tabel for Duplicate Item Invoicing
                        if (grnContActivity.disableDuplicateInvoicing == 1) {
                            //get the sales tabel data
                            grnContActivity.db.close();
                            // Runs only when disableDuplicateInvoicing is exactly 1; any other
                            // value lets the same item be added again. The helper is closed and
                            // replaced with a new AppDatabaseHelper, and the activity's companyId
                            // is refreshed from the session email. Later code in this branch uses
                            // the new helper through grnContActivity.db.
                            grnContActivity.db = new AppDatabaseHelper(grnContActivity);
                            Cursor companyResponce = grnContActivity.db.getCompanyId(grnContActivity.session.getEmail());
                            while (companyResponce.moveToNext()) {
                                grnContActivity.companyId = companyResponce.getInt(0);
                            }
                            companyResponce.close();
                            // The current transaction's items are fetched by company,
                            // searchInUnicode and TRANS_ID. The loop compares the selected item
                            // code with each record's receiptNumber field and stops at the first
                            // match.
                            final ArrayList<InvoiceRecord> classInvoiceItemArrayList = grnContActivity.db.queryTransactionItems(grnContActivity.companyId, grnContActivity.searchInUnicode, Integer.parseInt(grnContActivity.getIntent().getStringExtra("TRANS_ID")));
                            //check if item is already incert to table

                            for (int i = 0; i < classInvoiceItemArrayList.size(); i++) {
                                InvoiceRecord classInvoiceItem = classInvoiceItemArrayList.get(i);
                                if (grnContActivity.selectedItemCode.equals(classInvoiceItem.receiptNumber)) {
                                    registerIgnore = true;
                                    break;
                                }
                            }
                        }
                        //If item in the table
                        if (registerIgnore) {
                            // A duplicate only shows this message. Nothing is inserted and the
                            // inputs are left as typed.
                            new AlertDialog.Builder(grnContActivity)
                                    .setTitle("Message")
                                    .setMessage("Item already added")
                                    .setCancelable(true)
                                    .setPositiveButton("ok", new IgnoreClickListenerOne()).show();
                        } else {

                            // Quantity text of "", "-" or "." is rejected before parsing, because
                            // each of these would make Double.parseDouble throw.
                            if (grnContActivity.quantityInput.getText().toString().equals("") || grnContActivity.quantityInput.getText().toString().equals("-") || grnContActivity.quantityInput.getText().toString().equals(".")) {
                                new AlertDialog.Builder(grnContActivity)
                                        .setTitle("Message")
                                        .setMessage("Enter QTY")
                                        .setCancelable(true)
                                        .setPositiveButton("ok", new IgnoreClickListenerThree()).show();

                            } else if (!grnContActivity.freeQtyInput.getText().toString().equals("") && (grnContActivity.freeQtyInput.getText().toString().equals("-") || grnContActivity.freeQtyInput.getText().toString().equals("."))) {
  //Show error message here.
                                new AlertDialog.Builder(grnContActivity)
                                        .setTitle("Message")
                                        .setMessage("Enter free QTY")
                                        .setCancelable(true)
                                        .setPositiveButton("ok", new IgnoreClickListenerFour()).show();
                            } else {

                                // Free quantity may be blank, which becomes 0.0, while "-" or "."
                                // alone was rejected just above. For example, quantity "5" with
                                // free quantity "" gives qtyc 5.0 and freeQtyc 0.0.
                                Double qtyc = Double.parseDouble(grnContActivity.quantityInput.getText().toString());
                                Double freeQtyc = 0.0;
                                if (!grnContActivity.freeQtyInput.getText().toString().equals("")) {
                                    freeQtyc = Double.parseDouble(grnContActivity.freeQtyInput.getText().toString());
                                }

                                // Only cost and retail come from inputs. Wholesale and price 1 to
                                // price 5 stay 0.0 throughout this branch, which matters for the
                                // register update below, where zero prices are left out.
                                Double costPrice;
                                Double retailPrice;
                                Double wholesalePrice = 0.0;
                                Double price1 = 0.0;
                                Double price2 = 0.0;
                                Double price3 = 0.0;
                                Double price4 = 0.0;
                                Double price5 = 0.0;

                                // Checks run in order: negative quantity, negative free quantity,
                                // both zero, then blank cost. Quantity 0 with free quantity 3
                                // passes all of them, because only the sum has to be non-zero.
                                if (qtyc < 0) {
                                    new AlertDialog.Builder(grnContActivity)
                                            .setTitle("Message")
                                            .setMessage("QTY invalid")
                                            .setCancelable(true)
                                            .setPositiveButton("ok", new IgnoreClickListenerFive()).show();
                                } else if (freeQtyc < 0) {
                                    new AlertDialog.Builder(grnContActivity)
                                            .setTitle("Message")
                                            .setMessage("Free QTY invalid")
                                            .setCancelable(true)
                                            .setPositiveButton("ok", new IgnoreClickListenerTwo()).show();

                                } else if ((qtyc + freeQtyc) == 0) {
                                    new AlertDialog.Builder(grnContActivity)
                                            .setTitle("Message")
                                            .setMessage("Enter QTY")
                                            .setCancelable(true)
                                            .setPositiveButton("ok", new EmptyCancelClickListener()).show();
                                } else if (grnContActivity.costPriceInput.getText().toString().equals("")) {
                                    new AlertDialog.Builder(grnContActivity)
                                            .setTitle("Message")
                                            .setMessage("Enter cost price")
                                            .setCancelable(true)
                                            .setPositiveButton("ok", new CancelDialogListener()).show();

                                } else {

                                    // Cost is parsed only after the blank check. Zero is accepted;
                                    // only a negative cost is rejected.
                                    costPrice = Double.parseDouble(grnContActivity.costPriceInput.getText().toString());

                                    if (costPrice < 0) {
                                        new AlertDialog.Builder(grnContActivity)
                                                .setTitle("Message")
                                                .setMessage("Cost price invalid")
                                                .setCancelable(true)
                                                .setPositiveButton("ok", new OkDialogListener()).show();
                                    } else if (grnContActivity.retailPriceInput.getText().toString().equals("")) {
                                        new AlertDialog.Builder(grnContActivity)
                                                .setTitle("Message")
                                                .setMessage("Enter retail price")
                                                .setCancelable(true)
                                                .setPositiveButton("ok", new EmptyClickListener()).show();
                                    } else {
                                        // Retail follows the same rule as cost. Zero passes, and
                                        // it is then used as the price key in the stock query
                                        // below.
                                        retailPrice = Double.parseDouble(grnContActivity.retailPriceInput.getText().toString());
                                        if (retailPrice < 0) {
                                            new AlertDialog.Builder(grnContActivity)
                                                    .setTitle("Message")
                                                    .setMessage("Retail price invalid")
                                                    .setCancelable(true)
                                                    .setPositiveButton("ok", new EmptyDialogClickListener()).show();
                                        } else {

                                            //save qty if available
                                            if (qtyc != 0) {

                                                // Everything from here to the end of the insert
                                                // handling is skipped when the paid quantity is 0.
                                                // An entry with only free quantity, such as 0 plus 3
                                                // free, saves nothing but still clears the inputs
                                                // and reloads the grid. storeID takes
                                                // searchInUnicode, while the stock calls below use
                                                // the separate storeId field.
                                                Integer storeID = grnContActivity.searchInUnicode;

                                                Integer unit = lastAddedUnitId;
                                                Double qty = qtyc;
                                                Double freeQty = freeQtyc;
                                                Double cost = costPrice;
                                                Double retail = retailPrice;
                                                Double wholesale = wholesalePrice;
                                                Double price_one = price1;
                                                Double price_two = price2;
                                                Double price_three = price3;
                                                Double price_four = price4;
                                                Double price_five = price5;
                                                // Timestamp in the pattern yyyy-MM-dd HH:mm:ss,
                                                // formatted in the device's default time zone when
                                                // the line is saved.
                                                String selectedDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                                                Double discountValue = 0.0;
                                                String discountType = "";
                                                Double serialNumber = 0.0;
                                                String billDescription = "";

                                                // The company and register id are looked up again
                                                // through the current helper instead of reusing the
                                                // values fetched earlier. Each loop keeps the last
                                                // row's value and defaults to 0 when there are no
                                                // rows.
                                                Cursor companyResponce = grnContActivity.db.getCompanyId(grnContActivity.session.getEmail());
                                                Integer companyId = 0;
                                                Integer registerId = 0;
                                                while (companyResponce.moveToNext()) {
                                                    companyId = companyResponce.getInt(0);
                                                }
                                                companyResponce.close();
                                                Cursor getRegisterItemIdData = grnContActivity.db.getRegisterId(companyId, 2, grnContActivity.selectedItemCode);
                                                while (getRegisterItemIdData.moveToNext()) {
                                                    registerId = getRegisterItemIdData.getInt(0);
                                                }
                                                getRegisterItemIdData.close();

                                                //get logged user
                                                Cursor userResponce = grnContActivity.db.getUserIdByMasterUser(grnContActivity.session.getModUser());
                                                // The user id comes from the session's mod user, and
                                                // stays 0 when no row is returned.
                                                Integer userId = 0;
                                                while (userResponce.moveToNext()) {
                                                    userId = userResponce.getInt(0);
                                                }
                                                userResponce.close();

                                                //get stock qty by company id, register id, store id, unit id, flag and price
                                                Double stockQty = 0.0;
                                                // Current stock is read with company, register,
                                                // store, unit, the flag "RT" and the retail price as
                                                // keys. When no row comes back, stockQty stays 0.0,
                                                // so the new stock equals the entered quantity.
                                                Cursor stockData = grnContActivity.db.queryStock(companyId, registerId, grnContActivity.storeId, unit, "RT", retail, "", "", "", "");
                                                while (stockData.moveToNext()) {
                                                    stockQty = stockData.getDouble(0);
                                                }
                                                stockData.close();

                                                //add transaction item
                                                long transItemId = grnContActivity.db.insertTransactionContent(companyId, selectedDate, transId, registerId, qty, freeQty, discountValue, 0.0, 0.0, 0, 0, userId, cost, retail, wholesale, price_one, price_two, price_three, price_four, price_five, discountType, billDescription, "", "", 0.0, "", serialNumber, 0.0);
                                                //success
                                                if (transItemId != 0) {
                                                    // A non-zero row id from the insert counts as
                                                    // success; 0 leads to the "Not Saved" toast. The new
                                                    // stock is the old quantity plus the paid quantity,
                                                    // so stock 10 plus quantity 5 gives 15. The free
                                                    // quantity is not added here; it goes to updateStock
                                                    // as its own argument.
                                                    Double totalQtyInStock = MoneyMath.add(qty, stockQty);

                                                    //update stock
                                                    grnContActivity.db.updateStock(companyId, registerId, grnContActivity.storeId, unit, totalQtyInStock, freeQty, cost, retail, wholesale, price_one, price_two, price_three, price_four, price_five, "", "", "", "");

                                                    //set the non-zero prices on the register
                                                    SQLiteDatabase db = grnContActivity.db.getWritableDatabase();

                                                    // Builds a partial update in which each price is put
                                                    // only when non-zero, so a zero leaves the stored
                                                    // column as it was. Here wholesale and P1 to P5 are
                                                    // always 0, so only COST and RT can change. For
                                                    // example, cost 80 with retail 0 writes COST and
                                                    // keeps the old RT.
                                                    ContentValues values = new ContentValues();
                                                    if (cost != 0) {
                                                        values.put("COST", cost);
                                                    }
                                                    if (retail != 0) {
                                                        values.put("RT", retail);
                                                    }
                                                    if (wholesale != 0) {
                                                        values.put("WH", wholesale);
                                                    }
                                                    if (price_one != 0) {
                                                        values.put("P1", price_one);
                                                    }
                                                    if (price_two != 0) {
                                                        values.put("P2", price_two);
                                                    }
                                                    if (price_three != 0) {
                                                        values.put("P3", price_three);
                                                    }
                                                    if (price_four != 0) {
                                                        values.put("P4", price_four);
                                                    }
                                                    if (price_five != 0) {
                                                        values.put("P5", price_five);
                                                    }

                                                    // The three sync columns are set to 0, empty and 0
                                                    // on every call, even when no price was put, so the
                                                    // update always changes at least these columns.
                                                    values.put("SYNC", 0);
                                                    values.put("SYNC_TIME", "");
                                                    values.put("SYNC_KEY", 0);
                                                    // Rows are matched by REG_CODE alone, so every
                                                    // register row holding the selected code receives
                                                    // the same values.
                                                    db.update("register", values, " REG_CODE = ? ", new String[]{grnContActivity.selectedItemCode});

                                                    // The total is recomputed from all items now in the
                                                    // transaction, each adding subTotal times unitPrice.
                                                    // Items of 2 x 50 and 3 x 10 give 130.0, shown as
                                                    // "130.00".
                                                    final ArrayList<InvoiceRecord> classInvoiceItemArrayList = grnContActivity.db.queryTransactionItems(companyId, storeID, Integer.parseInt(grnContActivity.getIntent().getStringExtra("TRANS_ID")));
                                                    Double valueTotal = 0.0;

                                                    for (int i = 0; i < classInvoiceItemArrayList.size(); i++) {
                                                        final InvoiceRecord classInvoiceItem = classInvoiceItemArrayList.get(i);
                                                        valueTotal += (classInvoiceItem.subTotal * classInvoiceItem.unitPrice);
                                                    }

                                                    // String.format uses the default locale, so the
                                                    // decimal separator can be a comma. That is why the
                                                    // text is read back with ',' replaced by '.' before
                                                    // parsing below.
                                                    grnContActivity.totalAmountInput.setText(String.format("%.2f", valueTotal));

                                                    //update
                                                    grnContActivity.updateTotal();

                                                    // updateTotal runs between setting the text and
                                                    // reading it back, so whatever it leaves in
                                                    // totalAmountInput is what gets stored as the
                                                    // transaction total.
                                                    grnContActivity.db.updateTransTotals(companyId, transId, 0.0, Double.parseDouble(grnContActivity.totalAmountInput.getText().toString().replace(',', '.')), grnContActivity.currencySymbol, 0.0, 0.0, 0.0, 0.0);
                                                    //update the header
                                                    grnContActivity.loadTransactionHeader(storeID);

                                                    //update auto sync flag
                                                    grnContActivity.db.saveSetting(companyId, "data_auto_sync_flag", "1");

                                                }
                                                //error
                                                else {
                                                    // On a failed insert only the toast is shown. Stock,
                                                    // register prices, totals and the sync flag are left
                                                    // untouched.
                                                    ToastUtils.error(grnContActivity, "Not Saved", Toast.LENGTH_LONG, true).show();
                                                }
                                            }
                                            //load inputs
                                            grnContActivity.clearItemInputs(0);
                                            //load grid
                                            grnContActivity.loadGrnItems(grnContActivity.searchInUnicode);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Inputs are cleared and the grid reloaded after every path that passed all
                    // validations, including a zero quantity and a failed insert, but not after
                    // any of the earlier message dialogs.
                    break;
                }
                case 4: {
            
            // Branch 4 ignores the clicked view. It opens DataSyncActivity and finishes the
            // current screen, so back does not return here.
            SelectAndDownloadDataActivity selectAndDownloadDataActivity = (SelectAndDownloadDataActivity) target;

            Intent mainContentScreen;

            //go to Sync Activity
            mainContentScreen = new Intent(selectAndDownloadDataActivity.getApplicationContext(), DataSyncActivity.class);
            selectAndDownloadDataActivity.startActivity(mainContentScreen);
            selectAndDownloadDataActivity.finish();
            
                    break;
                }
                default: {
            
            // Any index other than 0 to 4 lands here and requires a TransContViewOnlyActivity.
            TransContViewOnlyActivity transContViewOnlyActivity = (TransContViewOnlyActivity) target;

					// Returns to the last-invoices report. It passes the activity's transType
					// field, BACK_TO set to BILLING, and the customer code and name copied from
					// this screen's own intent, then finish closes this screen.
					Intent back = new Intent(transContViewOnlyActivity.getApplicationContext(), ReportsCustomerLastInvoicesActivity.class);
					back.putExtra("TRANS_TYPE", transContViewOnlyActivity.transType);
					back.putExtra("BACK_TO", "BILLING");
					back.putExtra("CUS_CODE", transContViewOnlyActivity.getIntent().getStringExtra("CUS_CODE"));
					back.putExtra("CUS_NAME", transContViewOnlyActivity.getIntent().getStringExtra("CUS_NAME"));
					transContViewOnlyActivity.startActivity(back);
					transContViewOnlyActivity.finish();
                }
            
        }
      }
}
