/*
 * Shows and edits per-company invoicing options that are stored through AppDatabaseHelper.
 * onCreate checks CompanyPrefs for a logged-in user, looks up the company id from the session
 * email, binds the views, and attaches a listener to each control that writes its value back with
 * saveSetting. Only after that does it read each stored value into its control. Switches store "1"
 * or "0", the two text fields store their raw text after every edit, and the spinner stores the
 * selected stock location name. Because the listeners are attached before loading, any loaded
 * value that changes a control's state is also written back to the database.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.ActionClickListener4;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Holds the database helper, the session and the company id shared by the anonymous listeners
 * created in onCreate. Each listener reads currentStoreId at the moment it fires, so every save
 * uses the id resolved during onCreate.
 */
public class InvoicingSettingsActivity extends AppCompatActivity {
    /**
     * Company id used when the email lookup returns no row; settings are then read and written
     * under id 0.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * Created in onCreate only after the login check passes, so it stays null when the activity
     * leaves early for the login screen.
     */
    public AppDatabaseHelper database;
    public CompanyPrefs session;
    /**
     * Set to the first column of the last row returned by getCompanyId. Every listener, and every
     * load except the stock location, keys its setting by this value.
     */
    public Integer currentStoreId = DEFAULT_ID;

    /**
     * View references filled by findViewById in onCreate. Each switch maps to one settings key
     * holding "1" or "0", while the spinner and the two EditText fields store free text.
     */
    public Spinner stockLocationSpinner;
    public Switch printLogoSwitch;
    public Switch searchInUnicodeSwitch;
    public Switch disableInvoicePaymentsSwitch;
    public Switch disableDeliveryChargesSwitch;
    public Switch disableInvoiceDiscountsSwitch;
    public Switch enablePromotionalDiscountsSwitch;
    public Switch disableBillTypeChangeSwitch;
    public Switch disableInvoicingPriceChangeSwitch;
    public Switch usePhysicalStockSwitch;
    /**
     * Holds the reference number length as text. It is saved exactly as typed, so the stored value
     * can be empty or non-numeric, while loading reads it back with getInt.
     */
    public EditText refNumLengthField;
    public Switch addYmdSuffixSwitch;
    public Switch dontAddReturnItemsSwitch;
    public Switch autoSettleNewInvoicesWithCashPaymentSwitch;
    public Switch addCustomerSignatureSwitch;
    public Switch addPaymentBreakdownSwitch;
    public Switch disableDuplicateItemSwitch;
    public Switch disableCashInvoicingSwitch;
    public Switch disableFreeItemBillingSwitch;
    public Switch disableBillCancellationSwitch;
    public Switch disableInvoicedItemRemoveSwitch;
    public Switch disableItemListViewSwitch;
    public Switch disableItemWiseDiscountsSwitch;
    /**
     * Invoice note text, saved in full after every edit under settings_invoice_note.
     */
    public EditText invoiceNoteField;

    /**
     * The order inside this method matters: session check, database and layout, company id lookup,
     * view binding, listener registration, then loading stored values. final prevents subclasses
     * from overriding this setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The session is needed first because both the login check and the email for the company
        // lookup come from it.
        session = new CompanyPrefs(getApplicationContext());

        // no logged-in user: go back to the login screen
        if (session.getModUser() == 0) {
            // clearKeepCompany runs before the redirect. The return that follows skips database
            // creation, the layout and every listener, so none of the fields below are set on this
            // path.
            session.clearKeepCompany();
            Intent i = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(i);
            // finish removes this screen, so pressing back from the login screen does not return
            // to it.
            finish();
            return;
        }

        // Opened only for a logged-in user; every read and write below goes through this helper.
        database = new AppDatabaseHelper(this);

        // The layout must be set before the findViewById calls below, because they look up views
        // in the current content view.
        setContentView(R.layout.activity_settings_invoicing);

        // Walks every returned row and keeps the last one. For example, rows 4 then 7 leave
        // currentStoreId at 7, and no rows leave it at DEFAULT_ID.
        Cursor cCompanyId = database.getCompanyId(session.getEmail());
        while (cCompanyId.moveToNext()) {
            currentStoreId = cCompanyId.getInt(0);
        }
        // Closed straight after reading because nothing else uses this cursor.
        cCompanyId.close();

        stockLocationSpinner = findViewById(R.id.spnDefaultStockLocation);
        printLogoSwitch = findViewById(R.id.swPrintLogo);
        searchInUnicodeSwitch = findViewById(R.id.swSearchInUnicode);
        disableInvoicePaymentsSwitch = findViewById(R.id.swDisableInvoicePayments);
        disableDeliveryChargesSwitch = findViewById(R.id.swDisableDeliveryCharges);
        disableInvoiceDiscountsSwitch = findViewById(R.id.swDisableInvoiceDiscounts);
        // This switch is bound to the view swDisablePromotionalDiscounts, but it reads and writes
        // the settings_enable_promotional_discounts key, so its checked state is that key's value.
        enablePromotionalDiscountsSwitch = findViewById(R.id.swDisablePromotionalDiscounts);
        disableBillTypeChangeSwitch = findViewById(R.id.swDisableBillTypeChange);
        disableInvoicingPriceChangeSwitch = findViewById(R.id.swDisableInvoicingPriceChange);
        usePhysicalStockSwitch = findViewById(R.id.swUsePhysicalStocktoInvoice);
        refNumLengthField = findViewById(R.id.txtRefNumLength);
        addYmdSuffixSwitch = findViewById(R.id.swAddYMDSuffixToRefNumber);
        dontAddReturnItemsSwitch = findViewById(R.id.swDontAddReturnItemsToBillingStock);
        autoSettleNewInvoicesWithCashPaymentSwitch = findViewById(R.id.swAutoSettleNewInvoicesWithACashPayment);
        addCustomerSignatureSwitch = findViewById(R.id.swAddCustomersSignatureToCreditInvoices);
        addPaymentBreakdownSwitch = findViewById(R.id.swAddPaymentBreakDownToInvoicePrint);
        disableDuplicateItemSwitch = findViewById(R.id.swDisableDuplicateItemInvoicing);
        disableCashInvoicingSwitch = findViewById(R.id.swDisableCashInvoicing);
        disableFreeItemBillingSwitch = findViewById(R.id.swDisableFreeItemBilling);
        disableBillCancellationSwitch = findViewById(R.id.swDisableBillCancellation);
        disableInvoicedItemRemoveSwitch = findViewById(R.id.swDisableInvoicedItemRemove);
        disableItemListViewSwitch = findViewById(R.id.swDisableItemListView);
        disableItemWiseDiscountsSwitch = findViewById(R.id.swDisableItemWiseDiscounts);
        invoiceNoteField = findViewById(R.id.txtInvoiceNote);

        // The toolbar title is set in code rather than taken from the layout.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Invoicing Settings");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        // Navigation clicks go to ActionClickListener4, built with this activity and the argument
        // 1.
        toolbar.setNavigationOnClickListener(new ActionClickListener4(this, 1));

        // Saves the location each time the spinner reports a selection. Selections made in code
        // below, when the adapter is set or by setSelection, can also reach this listener and save
        // the same name again.
        stockLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Stores the displayed location name rather than its position, so the saved value
                // does not depend on the order in which getDistinctCode1s returns locations.
                database.saveSetting(
                        currentStoreId,
                        "settings_default_store_location",
                        stockLocationSpinner.getSelectedItem().toString()
                );
            }

            // Nothing is written when the selection is cleared, so the previously stored location
            // remains.
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Every switch below follows the same pattern: checked writes "1" and unchecked writes "0"
        // under one key for currentStoreId. When loading, only a stored 1 turns a switch on.
        printLogoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is the new state, so the saved value always matches what the switch
                // now shows.
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_print_logo_in_invoice",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_print_logo_in_invoice",
                            "0"
                    );
                }
            }
        });

        // Stores the search-in-Unicode flag under settings_search_in_unicode.
        searchInUnicodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_search_in_unicode",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_search_in_unicode",
                            "0"
                    );
                }
            }
        });

        // Stores the invoice payments flag; "1" means the switch is on.
        disableInvoicePaymentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoice_payments",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoice_payments",
                            "0"
                    );
                }
            }
        });

        // Delivery charges flag, written on every toggle.
        disableDeliveryChargesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_delivery_charges",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_delivery_charges",
                            "0"
                    );
                }
            }
        });

        // Invoice-level discounts flag, kept separate from the item-wise discounts switch further
        // down.
        disableInvoiceDiscountsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoice_discounts",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoice_discounts",
                            "0"
                    );
                }
            }
        });

        // Writes the enable key even though the view id says disable; "1" is stored when checked.
        enablePromotionalDiscountsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_enable_promotional_discounts",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_enable_promotional_discounts",
                            "0"
                    );
                }
            }
        });

        // Bill type change flag under settings_disable_bill_type_change.
        disableBillTypeChangeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_bill_type_change",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_bill_type_change",
                            "0"
                    );
                }
            }
        });

        // Invoicing price change flag, saved as "1" or "0".
        disableInvoicingPriceChangeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoicing_price_change",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoicing_price_change",
                            "0"
                    );
                }
            }
        });

        // Physical stock flag under settings_use_physical_stock_to_invoice.
        usePhysicalStockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_use_physical_stock_to_invoice",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_use_physical_stock_to_invoice",
                            "0"
                    );
                }
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        refNumLengthField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the whole field on each edit, so typing 12 writes "1" and then "12", and
                // clearing the field writes an empty string.
                database.saveSetting(
                        currentStoreId,
                        "settings_ref_number_length",
                        refNumLengthField.getText().toString()
                );
            }
        });

        // Stores the date-suffix flag under settings_use_yymmdd_suffix_to_ref_number.
        addYmdSuffixSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_use_yymmdd_suffix_to_ref_number",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_use_yymmdd_suffix_to_ref_number",
                            "0"
                    );
                }
            }
        });

        // Return-items flag; checked stores "1" under
        // settings_dont_add_return_items_to_billing_stock.
        dontAddReturnItemsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_dont_add_return_items_to_billing_stock",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_dont_add_return_items_to_billing_stock",
                            "0"
                    );
                }
            }
        });

        // Auto-settle flag for new invoices, saved under its own key.
        autoSettleNewInvoicesWithCashPaymentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_auto_settle_new_invoices_with_a_cash_payment",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_auto_settle_new_invoices_with_a_cash_payment",
                            "0"
                    );
                }
            }
        });

        // Customer signature flag under settings_add_customer_signature_to_credit_invoices.
        addCustomerSignatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_add_customer_signature_to_credit_invoices",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_add_customer_signature_to_credit_invoices",
                            "0"
                    );
                }
            }
        });

        // Payment breakdown flag under settings_add_payment_breakdown_to_invoice_print.
        addPaymentBreakdownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_add_payment_breakdown_to_invoice_print",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_add_payment_breakdown_to_invoice_print",
                            "0"
                    );
                }
            }
        });

        // Duplicate item flag, "1" when checked.
        disableDuplicateItemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_duplicate_item_invoicing",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_duplicate_item_invoicing",
                            "0"
                    );
                }
            }
        });

        // Cash invoicing flag under settings_disable_cash_invoicing.
        disableCashInvoicingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_cash_invoicing",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_cash_invoicing",
                            "0"
                    );
                }
            }
        });

        // Free item billing flag, written on every toggle.
        disableFreeItemBillingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_free_item_billing",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_free_item_billing",
                            "0"
                    );
                }
            }
        });

        // Bill cancellation flag under settings_disable_bill_cancellation.
        disableBillCancellationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_bill_cancellation",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_bill_cancellation",
                            "0"
                    );
                }
            }
        });

        // Flag for removing invoiced items, saved as "1" or "0".
        disableInvoicedItemRemoveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoiced_item_remove",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_invoiced_item_remove",
                            "0"
                    );
                }
            }
        });

        // Item list view flag under settings_disable_item_list_view.
        disableItemListViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_item_list_view",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_item_list_view",
                            "0"
                    );
                }
            }
        });

        // Item-wise discounts flag, separate from settings_disable_invoice_discounts.
        disableItemWiseDiscountsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_item_wise_discounts",
                            "1"
                    );
                } else {
                    database.saveSetting(
                            currentStoreId,
                            "settings_disable_item_wise_discounts",
                            "0"
                    );
                }
            }
        });

        invoiceNoteField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the full note on every keystroke; an emptied field stores an empty string
                // rather than removing the setting.
                database.saveSetting(
                        currentStoreId,
                        "settings_invoice_note",
                        invoiceNoteField.getText().toString()
                );
            }
        });

        // Repeats the email lookup used for currentStoreId and reads the last row's first column
        // into a local id, which stays 0 when there is no row. Only the stock location default and
        // the location list use this local id.
        Cursor cCompany = database.getCompanyId(session.getEmail());
        int currentCompanyId = 0;
        while (cCompany.moveToNext()) {
            currentCompanyId = cCompany.getInt(0);
        }
        cCompany.close();

        // The last row wins. An empty string afterwards means no default location is stored.
        Cursor rsDefaultLocation = database.getSettingValue1(currentCompanyId, "settings_default_store_location");
        String currentDefaultStoreLocation = "";
        while (rsDefaultLocation.moveToNext()) {
            currentDefaultStoreLocation = rsDefaultLocation.getString(0);

        }
        rsDefaultLocation.close();

        // Spinner entries come from getDistinctCode1s for the "STOCK LOCATIONS" category and this
        // company, with 0 passed as the third argument.
        ArrayList<String> storeLocations = database.getDistinctCode1s("STOCK LOCATIONS", currentCompanyId, 0);
        // The adapter keeps the given list of names. getPosition below compares against these same
        // strings.
        ArrayAdapter storeLocationAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, storeLocations);
        // The closed spinner uses the simple item layout, while the open list shows single-choice
        // rows.
        storeLocationAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // The listener was attached earlier, so the spinner's own initial selection after the
        // adapter is set can trigger a save of the first location.
        stockLocationSpinner.setAdapter(storeLocationAdapter);

        // The selection is moved only when a default was stored; getPosition returns the index of
        // an equal name in the adapter's list.
        if (!"".equals(currentDefaultStoreLocation)) {
            stockLocationSpinner.setSelection(storeLocationAdapter.getPosition(currentDefaultStoreLocation));
        }

        // Each block below resets currentIntValue to 0, takes getInt(0) from the last row, closes
        // the cursor, and checks the switch only when the value is exactly 1. A missing row or any
        // other number leaves the switch unchecked. The reset stops a missing key from inheriting
        // the previous setting's value.
        Integer currentIntValue = 0;
        Cursor rsPrintLogoInInvoice = database.getSettingValue1(currentStoreId, "settings_print_logo_in_invoice");
        while (rsPrintLogoInInvoice.moveToNext()) {
            currentIntValue = rsPrintLogoInInvoice.getInt(0);
        }
        rsPrintLogoInInvoice.close();
        // setChecked(true) on an unchecked switch fires its listener, which saves "1" again. A
        // stored 0 on an already unchecked switch fires nothing.
        printLogoSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsSearchInUnicode = database.getSettingValue1(currentStoreId, "settings_search_in_unicode");
        while (rsSearchInUnicode.moveToNext()) {
            currentIntValue = rsSearchInUnicode.getInt(0);
        }
        rsSearchInUnicode.close();
        // Same load-and-check pattern, keyed by currentStoreId.
        searchInUnicodeSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableInvoicePayments = database.getSettingValue1(currentStoreId, "settings_disable_invoice_payments");
        while (rsDisableInvoicePayments.moveToNext()) {
            currentIntValue = rsDisableInvoicePayments.getInt(0);
        }
        rsDisableInvoicePayments.close();
        disableInvoicePaymentsSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableDeliveryCharges = database.getSettingValue1(currentStoreId, "settings_disable_delivery_charges");
        while (rsDisableDeliveryCharges.moveToNext()) {
            currentIntValue = rsDisableDeliveryCharges.getInt(0);
        }
        rsDisableDeliveryCharges.close();
        disableDeliveryChargesSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableInvoiceDiscounts = database.getSettingValue1(currentStoreId, "settings_disable_invoice_discounts");
        while (rsDisableInvoiceDiscounts.moveToNext()) {
            currentIntValue = rsDisableInvoiceDiscounts.getInt(0);
        }
        rsDisableInvoiceDiscounts.close();
        disableInvoiceDiscountsSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsEnablePromotionalDiscounts = database.getSettingValue1(currentStoreId, "settings_enable_promotional_discounts");
        while (rsEnablePromotionalDiscounts.moveToNext()) {
            currentIntValue = rsEnablePromotionalDiscounts.getInt(0);
        }
        rsEnablePromotionalDiscounts.close();
        // Checked only when settings_enable_promotional_discounts holds 1.
        enablePromotionalDiscountsSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableBillTypeChange = database.getSettingValue1(currentStoreId, "settings_disable_bill_type_change");
        while (rsDisableBillTypeChange.moveToNext()) {
            currentIntValue = rsDisableBillTypeChange.getInt(0);
        }
        rsDisableBillTypeChange.close();
        disableBillTypeChangeSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableInvoicingPriceChange = database.getSettingValue1(currentStoreId, "settings_disable_invoicing_price_change");
        while (rsDisableInvoicingPriceChange.moveToNext()) {
            currentIntValue = rsDisableInvoicingPriceChange.getInt(0);
        }
        rsDisableInvoicingPriceChange.close();
        disableInvoicingPriceChangeSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsUsePhysicalStockToInvoice = database.getSettingValue1(currentStoreId, "settings_use_physical_stock_to_invoice");
        while (rsUsePhysicalStockToInvoice.moveToNext()) {
            currentIntValue = rsUsePhysicalStockToInvoice.getInt(0);
        }
        rsUsePhysicalStockToInvoice.close();
        usePhysicalStockSwitch.setChecked(currentIntValue == 1);

        // The reference length reuses the integer path: with no row the field shows "0", and
        // setText fires the TextWatcher, which saves "0" even when nothing was stored before.
        currentIntValue = 0;
        Cursor rsRefNumberLength = database.getSettingValue1(currentStoreId, "settings_ref_number_length");
        while (rsRefNumberLength.moveToNext()) {
            currentIntValue = rsRefNumberLength.getInt(0);
        }
        rsRefNumberLength.close();
        // toString on the boxed Integer gives the digits, so a stored 8 shows as "8".
        refNumLengthField.setText(currentIntValue.toString());

        currentIntValue = 0;
        Cursor rsUseYymmddSuffixToRefNumber = database.getSettingValue1(currentStoreId, "settings_use_yymmdd_suffix_to_ref_number");
        while (rsUseYymmddSuffixToRefNumber.moveToNext()) {
            currentIntValue = rsUseYymmddSuffixToRefNumber.getInt(0);
        }
        rsUseYymmddSuffixToRefNumber.close();
        // Suffix switch state comes from settings_use_yymmdd_suffix_to_ref_number.
        addYmdSuffixSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDontAddReturnItemsToBillingStock = database.getSettingValue1(currentStoreId, "settings_dont_add_return_items_to_billing_stock");
        while (rsDontAddReturnItemsToBillingStock.moveToNext()) {
            currentIntValue = rsDontAddReturnItemsToBillingStock.getInt(0);
        }
        rsDontAddReturnItemsToBillingStock.close();
        dontAddReturnItemsSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsAutoSettleNewInvoicesWithACashPayment = database.getSettingValue1(currentStoreId, "settings_auto_settle_new_invoices_with_a_cash_payment");
        while (rsAutoSettleNewInvoicesWithACashPayment.moveToNext()) {
            currentIntValue = rsAutoSettleNewInvoicesWithACashPayment.getInt(0);
        }
        rsAutoSettleNewInvoicesWithACashPayment.close();
        // Auto-settle switch is checked only for a stored 1.
        autoSettleNewInvoicesWithCashPaymentSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsAddCustomerSignatureToCreditInvoices = database.getSettingValue1(currentStoreId, "settings_add_customer_signature_to_credit_invoices");
        while (rsAddCustomerSignatureToCreditInvoices.moveToNext()) {
            currentIntValue = rsAddCustomerSignatureToCreditInvoices.getInt(0);
        }
        rsAddCustomerSignatureToCreditInvoices.close();
        addCustomerSignatureSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsAddPaymentBreakdownToInvoicePrint = database.getSettingValue1(currentStoreId, "settings_add_payment_breakdown_to_invoice_print");
        while (rsAddPaymentBreakdownToInvoicePrint.moveToNext()) {
            currentIntValue = rsAddPaymentBreakdownToInvoicePrint.getInt(0);
        }
        rsAddPaymentBreakdownToInvoicePrint.close();
        addPaymentBreakdownSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableDuplicateItemInvoicing = database.getSettingValue1(currentStoreId, "settings_disable_duplicate_item_invoicing");
        while (rsDisableDuplicateItemInvoicing.moveToNext()) {
            currentIntValue = rsDisableDuplicateItemInvoicing.getInt(0);
        }
        rsDisableDuplicateItemInvoicing.close();
        disableDuplicateItemSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableCashInvoicing = database.getSettingValue1(currentStoreId, "settings_disable_cash_invoicing");
        while (rsDisableCashInvoicing.moveToNext()) {
            currentIntValue = rsDisableCashInvoicing.getInt(0);
        }
        rsDisableCashInvoicing.close();
        // Cash invoicing switch follows the same rule: 1 is on, anything else is off.
        disableCashInvoicingSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableFreeItemBilling = database.getSettingValue1(currentStoreId, "settings_disable_free_item_billing");
        while (rsDisableFreeItemBilling.moveToNext()) {
            currentIntValue = rsDisableFreeItemBilling.getInt(0);
        }
        rsDisableFreeItemBilling.close();
        disableFreeItemBillingSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableBillCancellation = database.getSettingValue1(currentStoreId, "settings_disable_bill_cancellation");
        while (rsDisableBillCancellation.moveToNext()) {
            currentIntValue = rsDisableBillCancellation.getInt(0);
        }
        rsDisableBillCancellation.close();
        disableBillCancellationSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableInvoicedItemRemove = database.getSettingValue1(currentStoreId, "settings_disable_invoiced_item_remove");
        while (rsDisableInvoicedItemRemove.moveToNext()) {
            currentIntValue = rsDisableInvoicedItemRemove.getInt(0);
        }
        rsDisableInvoicedItemRemove.close();
        disableInvoicedItemRemoveSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableItemListView = database.getSettingValue1(currentStoreId, "settings_disable_item_list_view");
        while (rsDisableItemListView.moveToNext()) {
            currentIntValue = rsDisableItemListView.getInt(0);
        }
        rsDisableItemListView.close();
        disableItemListViewSwitch.setChecked(currentIntValue == 1);

        currentIntValue = 0;
        Cursor rsDisableItemWiseDiscounts = database.getSettingValue1(currentStoreId, "settings_disable_item_wise_discounts");
        while (rsDisableItemWiseDiscounts.moveToNext()) {
            currentIntValue = rsDisableItemWiseDiscounts.getInt(0);
        }
        rsDisableItemWiseDiscounts.close();
        // Last switch to load. Every switch listener was registered above, so any switch that
        // turns on here has already re-saved "1".
        disableItemWiseDiscountsSwitch.setChecked(currentIntValue == 1);

        // The note is read as a string and stays empty when there is no row. No reset is needed
        // because this is the only text load.
        String currentString = "";
        Cursor rsInvoiceNote = database.getSettingValue1(currentStoreId, "settings_invoice_note");
        while (rsInvoiceNote.moveToNext()) {
            currentString = rsInvoiceNote.getString(0);
        }
        rsInvoiceNote.close();
        // setText fires the note watcher, so the loaded note, or an empty string, is written back
        // under settings_invoice_note.
        invoiceNoteField.setText(currentString);

    }

    /**
     * Back opens DashboardActivity and finishes this screen instead of returning to the previous
     * one. No save step is needed here because each control saved its value when it changed.
     */
    @Override
    public final void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(i);
        finish();
    }
}
