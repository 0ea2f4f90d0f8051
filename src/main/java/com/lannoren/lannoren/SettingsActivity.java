/*
 * Shows the per-shop app settings and saves each change as soon as a control changes, so there is
 * no separate save step. onCreate first checks for a logged-in user and redirects to login if
 * there is none. It then resolves shopId from the session email, binds the spinners, switches and
 * time pickers, and attaches listeners that write through database.saveSetting. Only after that
 * does it read each stored value back with getSettingValue1 and put it into its control. Because
 * the listeners are already attached, loading can call them and write the shown values back under
 * the same keys.
 */
package com.lannoren.lannoren;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ConfirmClickListener;
import app.listeners.NavigationClickListener2;
import app.listeners.ScreenNavClickListener;

import app.data.CompanyPrefs;
import app.data.AppDatabaseHelper;

/**
 * Every control is a public field so the anonymous listeners created in onCreate can reach them.
 * All setting state lives in database rows keyed by shopId and a setting name, not in this
 * activity.
 */
public class SettingsActivity extends AppCompatActivity {
    public static final int SCREEN_ID = 0;

    /**
     * Login and company state; it is read first in onCreate, and its email picks the company row
     * that supplies shopId.
     */
    public CompanyPrefs session;
    /**
     * Created only after the login check passes, so it is still null when onCreate has redirected
     * to the login screen.
     */
    public AppDatabaseHelper database;
    public static final int DEFAULT_ID = 0;

    public Spinner printerSizeSpinner;
    public Spinner languageSpinner;
    public Switch showSpecialPriceRequestSwitch;
    public Switch disablePriceUpdateSwitch;
    public Switch disableExpensesEntrySwitch;
    public Switch disableInvoicingSwitch;
    public Switch disableNewCustomerRegistrationSwitch;
    public Switch disableDesktopPosSummaryReportSwitch;
    public Switch disableCustomerOutstandingReportSwitch;
    public Switch disableCurrentStockReportSwitch;
    public Switch disableExpensesReportSwitch;
    public Switch disableBillingSummaryReportSwitch;
    public Switch disableBillingItemSummaryReportSwitch;
    public Switch disableCollectionDetailsReportSwitch;
    public Switch resetStockToZeroBeforeDownloadingDataSwitch;
    public Switch disableItemListReportSwitch;
    public Switch limitAppUsabilityByTimeSwitch;
    public Switch enableGpsTrackingSwitch;
    public Switch sortItemListByCodeSwitch;
    public TimePicker fromTimePicker;
    public TimePicker toTimePicker;
    /**
     * Key under which every setting on this screen is read and written. It stays 0 until onCreate
     * reads the company query, and stays 0 if that query returns no row.
     */
    public int shopId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the on-screen keyboard closed when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        session = new CompanyPrefs(getApplicationContext());

        // No logged-in user: clear the session and go back to the login screen
        if(session.getModUser() == 0) {
            session.clearKeepCompany();
            Intent in = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(in);
            finish();
            // The return stops onCreate here, so no layout is set and database stays null.
            // finish() alone would not stop the rest of this method from running.
            return;
        }

        // Created after the login check and before any setting is read or any listener can fire,
        // since every step below uses it.
        database = new AppDatabaseHelper(SettingsActivity.this);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The view with id toolbar becomes the action bar, while my_toolbar below gets the title
        // and back arrow; both come from the same layout.
        setSupportActionBar(toolbar);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Settings");
        myToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        // Back-arrow clicks are handed to NavigationClickListener2 with this activity and 0.
        myToolbar.setNavigationOnClickListener(new NavigationClickListener2(SettingsActivity.this, 0));

        // The loop keeps the first column of the last row, so with several matching rows the last
        // one wins, and with none shopId keeps 0.
        Cursor c_company = database.getCompanyId(session.getEmail());

        while(c_company.moveToNext()){
            shopId = c_company.getInt(0);
        }
        c_company.close();

        printerSizeSpinner = (Spinner) findViewById(R.id.spnPrinterSize);
        languageSpinner = (Spinner) findViewById(R.id.spnLanguage);
        showSpecialPriceRequestSwitch = (Switch) findViewById(R.id.swShowSpecialPriceRequest);
        disablePriceUpdateSwitch = (Switch) findViewById(R.id.swDisablePriceUpdate);
        disableExpensesEntrySwitch = (Switch) findViewById(R.id.swDisableExpensesEntry);
        disableInvoicingSwitch = (Switch) findViewById(R.id.swDisableInvoicing);
        disableNewCustomerRegistrationSwitch = (Switch) findViewById(R.id.swDisableNewCustomerRegistration);
        disableDesktopPosSummaryReportSwitch = (Switch) findViewById(R.id.swDisableDesktopPOSSummaryReport);
        disableCustomerOutstandingReportSwitch = (Switch) findViewById(R.id.swDisableCustomerOutstandingReport);
        disableCurrentStockReportSwitch = (Switch) findViewById(R.id.swDisableCurrentStockReport);
        disableExpensesReportSwitch = (Switch) findViewById(R.id.swDisableExpensesReport);
        disableBillingSummaryReportSwitch = (Switch) findViewById(R.id.swDisableBillingSummaryReport);
        disableBillingItemSummaryReportSwitch = (Switch) findViewById(R.id.swDisableBillingItemSummaryReport);
        disableCollectionDetailsReportSwitch = (Switch) findViewById(R.id.swDisableCollectionDetailsReport);
        resetStockToZeroBeforeDownloadingDataSwitch = (Switch) findViewById(R.id.swResetStockToZeroBeforeDownloadingData);
        disableItemListReportSwitch = (Switch) findViewById(R.id.swDisableItemListReport);
        limitAppUsabilityByTimeSwitch = (Switch) findViewById(R.id.swLimitAppUsabilityByTime);
        enableGpsTrackingSwitch = (Switch) findViewById(R.id.swEnableGPSTracking);
        sortItemListByCodeSwitch = (Switch) findViewById(R.id.swSortItemListByCode);
        fromTimePicker = (TimePicker) findViewById(R.id.tpFrom);
        // Both pickers show 24-hour time, matching the hourOfDay values (0 to 23) that their
        // listeners store.
        fromTimePicker.setIs24HourView(true);
        toTimePicker = (TimePicker) findViewById(R.id.tpTo);
        toTimePicker.setIs24HourView(true);

        Button btnTruncateData = (Button) findViewById(R.id.btnTruncateData);
        Button btnResetStock = (Button) findViewById(R.id.btnResetStock);

        // Both buttons hand their clicks to shared listener classes built with this activity and
        // 0; what a click does is decided there.
        btnTruncateData.setOnClickListener(new ConfirmClickListener(SettingsActivity.this, 0));
        btnResetStock.setOnClickListener(new ScreenNavClickListener(SettingsActivity.this, 0));

        // Android calls onItemSelected once when the spinner first lays out its selection. So
        // opening the screen writes the shown size back, e.g. "2 Inch" even when nothing was
        // stored yet.
        printerSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The saved text is the adapter item itself, either "2 Inch" or "3 Inch", which is
                // what the loader below compares against.
                database.saveSetting(shopId, "settings_printer_paper_size", printerSizeSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // When the selection is cleared there is nothing to save, so the stored value
                // stays as it was.
                return;
            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores "English" or "Sinhala" exactly as shown. The loader below compares
                // case-sensitively, so only "Sinhala" with that spelling reselects it.
                database.saveSetting(shopId, "settings_app_language",languageSpinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                return;
            }
        });

        // Switch settings are stored as "1" (on) or "0" (off)
        showSpecialPriceRequestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each switch listener writes on every change. So setChecked(true) during loading
                // below calls it again and rewrites "1", while setChecked(false) on a switch that
                // is already off fires nothing.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_show_special_invoicing_price_request","1");
                }
                else{
                    database.saveSetting(shopId, "settings_show_special_invoicing_price_request","0");
                }

            }
        });

        disablePriceUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The loader treats only a stored 1 as on. A missing row, 0 or any other number
                // leaves this switch off.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_price_update","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_price_update","0");
                }

            }
        });

        disableExpensesEntrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The key is settings_disable_expenses, without the word entry. The loader further
                // down reads the same key, so both strings must change together.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_expenses","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_expenses","0");
                }

            }
        });

        disableInvoicingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Writes "1" or "0" under settings_disable_invoicing for the current shopId; the
                // loader reads the same key.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_invoicing","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_invoicing", "0");
                }

            }
        });

        disableNewCustomerRegistrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_new_customer_registration","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_new_customer_registration", "0");
                }

            }
        });

        disableDesktopPosSummaryReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // All report switches follow the same pattern: one key per report, "1" when
                // checked, "0" otherwise.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_desktop_pos_summary_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_desktop_pos_summary_report", "0");
                }

            }
        });

        disableCustomerOutstandingReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_customer_outstanding_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_customer_outstanding_report", "0");
                }

            }
        });

        disableCurrentStockReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_current_stock_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_current_stock_report", "0");
                }

            }
        });

        disableExpensesReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_expenses_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_expenses_report", "0");
                }

            }
        });

        disableBillingSummaryReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_billing_summary_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_billing_summary_report", "0");
                }

            }
        });

        disableBillingItemSummaryReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_billing_item_summary_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_billing_item_summary_report", "0");
                }

            }
        });

        disableCollectionDetailsReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_collection_details_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_collection_details_report", "0");
                }

            }
        });

        resetStockToZeroBeforeDownloadingDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the flag is saved here. The btnResetStock button above is handled
                // separately by ScreenNavClickListener.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_reset_stock_to_zero_before_downloading_data","1");
                }
                else{
                    database.saveSetting(shopId, "settings_reset_stock_to_zero_before_downloading_data", "0");
                }

            }
        });

        disableItemListReportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_disable_item_list_report","1");
                }
                else{
                    database.saveSetting(shopId, "settings_disable_item_list_report", "0");
                }

            }
        });

        limitAppUsabilityByTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Besides saving the flag, turning it on enables both time pickers and turning it
                // off disables them. Their stored times are kept either way.
                if(isChecked == true) {
                    database.saveSetting(shopId, "settings_limit_app_usability_by_time","1");
                    fromTimePicker.setEnabled(true);
                    toTimePicker.setEnabled(true);
                }
                else{
                    database.saveSetting(shopId, "settings_limit_app_usability_by_time", "0");
                    fromTimePicker.setEnabled(false);
                    toTimePicker.setEnabled(false);
                }

            }
        });

        fromTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Minutes are not zero-padded: 9:05 is stored as "9:5", and the loader's parseInt
                // reads the "5" back as 5.
                database.saveSetting(shopId, "settings_limit_app_usability_by_time_from", hourOfDay + ":" + minute);

            }
        });

        toTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Same "hour:minute" format as the from-time, under its own key. The two times are
                // saved independently and are not compared with each other.
                database.saveSetting(shopId, "settings_limit_app_usability_by_time_to", hourOfDay + ":" + minute);

            }
        });

        enableGpsTrackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    // The key ends in gps_tracker, not gps_tracking; the loader below uses the
                    // same spelling.
                    database.saveSetting(shopId, "settings_enable_gps_tracker","1");
                }
                else{
                    database.saveSetting(shopId, "settings_enable_gps_tracker", "0");
                }

            }
        });

        sortItemListByCodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked == true) {
                    // The key says item_lists in the plural, unlike the switch name; the loader
                    // below uses the same string.
                    database.saveSetting(shopId, "settings_sort_item_lists_by_item_code","1");
                }
                else{
                    database.saveSetting(shopId, "settings_sort_item_lists_by_item_code", "0");
                }

            }
        });

        // Starts empty so that a missing row falls through to the "2 Inch" default below.
        String printerPaperSize = "";
        Cursor c_printerPaperSize = database.getSettingValue1(shopId, "settings_printer_paper_size");
        while(c_printerPaperSize.moveToNext()){
            printerPaperSize = c_printerPaperSize.getString(0);
        }
        c_printerPaperSize.close();

        // Only two sizes are offered. Their order fixes the positions that getPosition returns: "2
        // Inch" is 0 and "3 Inch" is 1.
        String[] items_list_printer_size = new String[]{"2 Inch", "3 Inch"};
        ArrayAdapter<String> adapter_printer_size = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_list_printer_size);
        // The dropdown uses a single-choice list row, so the open list marks the current size.
        adapter_printer_size.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        printerSizeSpinner.setAdapter(adapter_printer_size);
        adapter_printer_size.notifyDataSetChanged();

        // Any stored value other than exactly "3 Inch" selects "2 Inch". That covers a blank
        // value, a missing row, or something like "4 Inch", and getPosition then returns 0.
        if("".equals(printerPaperSize) || !"3 Inch".equals(printerPaperSize)) {
            int spi = adapter_printer_size.getPosition("2 Inch");
            printerSizeSpinner.setSelection(spi);
        }
        else {
            // Here printerPaperSize can only be "3 Inch", so getPosition returns 1.
            int spi = adapter_printer_size.getPosition(printerPaperSize);
            printerSizeSpinner.setSelection(spi);
        }

        // Loads the language the same way as the paper size: if there are several rows the last
        // one wins, and if there are none the value stays "".
        String language = "";
        Cursor c_languages = database.getSettingValue1(shopId, "settings_app_language");
        while(c_languages.moveToNext()){
            language = c_languages.getString(0);
        }
        c_languages.close();

        String[] items_list_languages = new String[]{"English", "Sinhala"};
        ArrayAdapter<String> adapter_languages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_list_languages);
        adapter_languages.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        languageSpinner.setAdapter(adapter_languages);
        adapter_languages.notifyDataSetChanged();

        // Anything other than exactly "Sinhala" falls back to "English". For example, a stored
        // "sinhala" in lower case shows English and is then saved back as "English" by the spinner
        // listener.
        if("".equals(language) || !"Sinhala".equals(language)) {
            int spi = adapter_languages.getPosition("English");
            languageSpinner.setSelection(spi);
        }
        else {
            int spi = adapter_languages.getPosition("Sinhala");
            languageSpinner.setSelection(spi);
        }

        // The values were saved as the strings "1" and "0". getInt lets SQLite convert the text to
        // a number, so "1" reads as 1.
        Integer show_special_price = 0;
        Cursor c_show_special_price = database.getSettingValue1(shopId, "settings_show_special_invoicing_price_request");
        while(c_show_special_price.moveToNext()){
            show_special_price = c_show_special_price.getInt(0);
        }
        // Only exactly 1 turns the switch on. The listener attached above then writes "1" back,
        // which leaves the row unchanged.
        showSpecialPriceRequestSwitch.setChecked(show_special_price == 1);

        Integer disable_price_update = 0;
        Cursor c_disable_price_update = database.getSettingValue1(shopId, "settings_disable_price_update");
        while(c_disable_price_update.moveToNext()){
            disable_price_update = c_disable_price_update.getInt(0);
        }
        disablePriceUpdateSwitch.setChecked(disable_price_update == 1);

        Integer disable_expenses_entry = 0;
        Cursor c_disable_expenses_entry = database.getSettingValue1(shopId, "settings_disable_expenses");
        while(c_disable_expenses_entry.moveToNext()){
            disable_expenses_entry = c_disable_expenses_entry.getInt(0);
        }
        // Reads settings_disable_expenses, the same key the entry switch's listener writes.
        disableExpensesEntrySwitch.setChecked(disable_expenses_entry == 1);

        Integer disable_invoicing = 0;
        Cursor c_disable_invoicing = database.getSettingValue1(shopId, "settings_disable_invoicing");
        while(c_disable_invoicing.moveToNext()){
            disable_invoicing = c_disable_invoicing.getInt(0);
        }
        disableInvoicingSwitch.setChecked(disable_invoicing == 1);

        Integer disable_new_customer_registration = 0;
        Cursor c_disable_new_customer_registration = database.getSettingValue1(shopId, "settings_disable_new_customer_registration");
        while(c_disable_new_customer_registration.moveToNext()){
            disable_new_customer_registration = c_disable_new_customer_registration.getInt(0);
        }
        // If there are several rows for one key, the loop keeps the last row's value; if there are
        // none, the switch stays off.
        disableNewCustomerRegistrationSwitch.setChecked(disable_new_customer_registration == 1);

        Integer disable_desktop_pos_summary_report = 0;
        Cursor c_disable_desktop_pos_summary_report = database.getSettingValue1(shopId, "settings_disable_desktop_pos_summary_report");
        while(c_disable_desktop_pos_summary_report.moveToNext()){
            disable_desktop_pos_summary_report = c_disable_desktop_pos_summary_report.getInt(0);
        }
        disableDesktopPosSummaryReportSwitch.setChecked(disable_desktop_pos_summary_report == 1);

        Integer disable_customer_outstanding_report = 0;
        Cursor c_disable_customer_outstanding_report = database.getSettingValue1(shopId, "settings_disable_customer_outstanding_report");
        while(c_disable_customer_outstanding_report.moveToNext()){
            disable_customer_outstanding_report = c_disable_customer_outstanding_report.getInt(0);
        }
        disableCustomerOutstandingReportSwitch.setChecked(disable_customer_outstanding_report == 1);

        Integer disable_current_stock_report = 0;
        Cursor c_disable_current_stock_report = database.getSettingValue1(shopId, "settings_disable_current_stock_report");
        while(c_disable_current_stock_report.moveToNext()){
            disable_current_stock_report = c_disable_current_stock_report.getInt(0);
        }
        // Each report flag is loaded the same way as the earlier switches: the default is 0, and
        // only a stored 1 turns the switch on.
        disableCurrentStockReportSwitch.setChecked(disable_current_stock_report == 1);

        Integer disable_expenses_report = 0;
        Cursor c_disable_expenses_report = database.getSettingValue1(shopId, "settings_disable_expenses_report");
        while(c_disable_expenses_report.moveToNext()){
            disable_expenses_report = c_disable_expenses_report.getInt(0);
        }
        disableExpensesReportSwitch.setChecked(disable_expenses_report == 1);

        Integer disable_billing_summary_report = 0;
        Cursor c_disable_billing_summary_report = database.getSettingValue1(shopId, "settings_disable_billing_summary_report");
        while(c_disable_billing_summary_report.moveToNext()){
            disable_billing_summary_report = c_disable_billing_summary_report.getInt(0);
        }
        disableBillingSummaryReportSwitch.setChecked(disable_billing_summary_report == 1);

        Integer disable_billing_item_summary_report = 0;
        Cursor c_disable_billing_item_summary_report = database.getSettingValue1(shopId, "settings_disable_billing_item_summary_report");
        while(c_disable_billing_item_summary_report.moveToNext()){
            disable_billing_item_summary_report = c_disable_billing_item_summary_report.getInt(0);
        }
        disableBillingItemSummaryReportSwitch.setChecked(disable_billing_item_summary_report == 1);

        Integer disable_collection_details_report = 0;
        Cursor c_disable_collection_details_report = database.getSettingValue1(shopId, "settings_disable_collection_details_report");
        while(c_disable_collection_details_report.moveToNext()){
            disable_collection_details_report = c_disable_collection_details_report.getInt(0);
        }
        disableCollectionDetailsReportSwitch.setChecked(disable_collection_details_report == 1);

        Integer reset_stock_to_zero_before_downloading_data = 0;
        Cursor c_reset_stock_to_zero_before_downloading_data = database.getSettingValue1(shopId, "settings_reset_stock_to_zero_before_downloading_data");
        while(c_reset_stock_to_zero_before_downloading_data.moveToNext()){
            reset_stock_to_zero_before_downloading_data = c_reset_stock_to_zero_before_downloading_data.getInt(0);
        }
        // This reflects only the saved flag; loading it starts no stock reset.
        resetStockToZeroBeforeDownloadingDataSwitch.setChecked(reset_stock_to_zero_before_downloading_data == 1);

        Integer disable_item_list_report = 0;
        Cursor c_disable_item_list_report = database.getSettingValue1(shopId, "settings_disable_item_list_report");
        while(c_disable_item_list_report.moveToNext()){
            disable_item_list_report = c_disable_item_list_report.getInt(0);
        }
        disableItemListReportSwitch.setChecked(disable_item_list_report == 1);

        Integer limit_app_usability_by_time = 0;
        Cursor c_limit_app_usability_by_time = database.getSettingValue1(shopId, "settings_limit_app_usability_by_time");
        while(c_limit_app_usability_by_time.moveToNext()){
            limit_app_usability_by_time = c_limit_app_usability_by_time.getInt(0);
        }
        // If the stored value is 1, this fires the limit listener, which saves "1" and enables the
        // pickers.
        limitAppUsabilityByTimeSwitch.setChecked(limit_app_usability_by_time == 1);

        // The pickers' enabled state is set directly because setChecked(false) on a switch that is
        // already off fires no listener. Without this the pickers would stay enabled while the
        // limit is off.
        if(limit_app_usability_by_time == 1) {
            fromTimePicker.setEnabled(true);
            toTimePicker.setEnabled(true);
        }
        else {
            fromTimePicker.setEnabled(false);
            toTimePicker.setEnabled(false);
        }

        // Stored times have the form "hour:minute"
        String limit_app_usability_by_time_from = "";
        Cursor c_limit_app_usability_by_time_from = database.getSettingValue1(shopId, "settings_limit_app_usability_by_time_from");
        while(c_limit_app_usability_by_time_from.moveToNext()){
            limit_app_usability_by_time_from = c_limit_app_usability_by_time_from.getString(0);
        }
        if(!("".equals(limit_app_usability_by_time_from))) {
            // The limit of 2 splits only at the first colon: "9:5" gives ["9", "5"]. A value with
            // no colon yields one element, so index 1 is only present when a colon was stored.
            String[] arr_limit_app_usability_by_time_from = limit_app_usability_by_time_from.split(":",2);
            // Setting the hour can fire the from-time listener, which saves the new hour with the
            // picker's current minute. Setting the minute then saves the full stored time, so the
            // last write matches what was stored.
            fromTimePicker.setCurrentHour(Integer.parseInt(arr_limit_app_usability_by_time_from[0]));
            fromTimePicker.setCurrentMinute(Integer.parseInt(arr_limit_app_usability_by_time_from[1]));
        }

        // Same loading steps as the from-time. An empty or missing value leaves the picker at
        // whatever time it starts with, and nothing is saved.
        String limit_app_usability_by_time_to = "";
        Cursor c_limit_app_usability_by_time_to = database.getSettingValue1(shopId, "settings_limit_app_usability_by_time_to");
        while(c_limit_app_usability_by_time_to.moveToNext()){
            limit_app_usability_by_time_to = c_limit_app_usability_by_time_to.getString(0);
        }
        if(!("".equals(limit_app_usability_by_time_to))) {
            String[] arr_limit_app_usability_by_time_to = limit_app_usability_by_time_to.split(":",2);
            toTimePicker.setCurrentHour(Integer.parseInt(arr_limit_app_usability_by_time_to[0]));
            toTimePicker.setCurrentMinute(Integer.parseInt(arr_limit_app_usability_by_time_to[1]));
        }

        // Reads settings_enable_gps_tracker, the key the GPS listener writes; only a stored 1
        // turns the switch on.
        Integer enable_gps_tracking = 0;
        Cursor c_enable_gps_tracking = database.getSettingValue1(shopId, "settings_enable_gps_tracker");
        while(c_enable_gps_tracking.moveToNext()){
            enable_gps_tracking = c_enable_gps_tracking.getInt(0);
        }
        enableGpsTrackingSwitch.setChecked(enable_gps_tracking == 1);

        // The last setting loaded. Its key must match the plural item_lists spelling used by the
        // listener above.
        Integer sort_item_list_by_code = 0;
        Cursor c_sort_item_list_by_code = database.getSettingValue1(shopId, "settings_sort_item_lists_by_item_code");
        while(c_sort_item_list_by_code.moveToNext()){
            sort_item_list_by_code = c_sort_item_list_by_code.getInt(0);
        }
        sortItemListByCodeSwitch.setChecked(sort_item_list_by_code == 1);
        c_sort_item_list_by_code.close();

    }

    @Override
    public final void onBackPressed() {
        Intent intDashboard = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intDashboard);
        finish();
    }
}
