/*
 * Covers screens that work on the device database only. Settings switches save on change, a
 * truncate clears the session, and a stock reset affects only the default location. It also checks
 * invoicing switches, adding a code value and the no-internet screen's way back. No test here
 * writes a server record. Each test installs the business and logs in as admin first, keeping the
 * company id for the setting lookups.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

public class SettingsAndCodesTest extends AccountsTestBase {
    /**
     * Set by install in each test's set-up and used as the company for every lookup.
     */
    private int id;

    @Before
    public void business() {
        id = install(EMAIL);
        loggedIn(EMAIL, "admin");
    }

    private String setting(String key) {
        Cursor c = new AppDatabaseHelper(ctx()).getSettingValue1(id, key);
        // Gives "" when the setting has no row.
        String value = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return value;
    }

    @Test
    public void settingsAreSavedOnChange() throws Exception {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) s.findViewById(R.id.swDisableInvoicing)).setChecked(true);
        // Flipping the switch writes "1" at once, with no save button.
        assertEquals("1", setting("settings_disable_invoicing"));

        s.findViewById(R.id.btnTruncateData).performClick();
        yes();
        // The truncate needs two confirmations before it clears data and returns to login.
        yes();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, (int) new CompanyPrefs(ctx()).getModUser());
    }

    @Test
    public void stockOfTheDefaultLocationIsResetToZero() {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx());
        db.insertCode(id, 7, 0, "STOCK LOCATIONS", "MAIN", "", "", "");
        db.insertCode(id, 8, 0, "STOCK LOCATIONS", "VAN", "", "", "");
        db.saveSetting(id, "settings_default_store_location", "MAIN");
        // Location 7 (MAIN) holds 12 and location 8 (VAN) holds 5.
        db.insertStock(id, 1, 7, 1, 12, 1, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "");
        db.insertStock(id, 1, 8, 1, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.btnResetStock).performClick();
        yes();
        yes();
        // Ordering by location id puts the MAIN row first.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT STOCK_LOC_ID, STOCK_QTY FROM stocks ORDER BY STOCK_LOC_ID", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(1));
        c.moveToNext();
        // Only the default location was reset; the VAN row keeps its 5.
        assertEquals(5, c.getInt(1));
        c.close();
    }

    @Test
    public void invoicingSettingsAreSavedOnChange() {
        new AppDatabaseHelper(ctx()).saveSetting(id, "settings_search_in_unicode", "1");
        InvoicingSettingsActivity s = Robolectric.buildActivity(InvoicingSettingsActivity.class).setup().get();
        // A setting with no row shows off, whatever the setting read before it holds.
        assertFalse(s.disableInvoicePaymentsSwitch.isChecked());
        assertEquals("", setting("settings_disable_invoice_payments"));
        ((Switch) s.findViewById(R.id.swPrintLogo)).setChecked(true);
        // The print-logo switch is stored under settings_print_logo_in_invoice.
        assertEquals("1", setting("settings_print_logo_in_invoice"));
    }

    @Test
    public void codeValuesAreAdded() {
        CodesActivity c = Robolectric.buildActivity(CodesActivity.class,
                new Intent().putExtra("type", "expenses").putExtra("backTo", "Expenses")).setup().get();
        // The type extra is stored uppercased, so "expenses" becomes "EXPENSES".
        assertEquals("EXPENSES", c.type);
        c.valueField.setText("Fuel");
        c.updateButton.performClick();
        yes();
        assertTrue(new AppDatabaseHelper(ctx()).getDistinctCode1s("EXPENSES", id, 0).contains("Fuel"));
        // The new value is shown as the list's only row.
        assertEquals(1, c.valuesList.getAdapter().getCount());
    }

    @Test
    public void noInternetGoesBackToTheDashboard() {
        NoInternetActivity n = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        Toolbar bar = n.findViewById(R.id.my_toolbar);
        // The toolbar's up button has no id here, so the loop clicks any ImageButton child of the
        // toolbar.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) bar.getChildAt(i).performClick();
        }
        assertEquals(DashboardActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
    }
}
