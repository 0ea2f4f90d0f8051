/*
 * Checks the dashboard's licence lock and its navigation with a server record, an installed
 * business and a logged-in admin. Each test first writes the two licence dates into the encrypted
 * preferences. It then builds the activity and checks which buttons, menu items and drawer entries
 * open which screens. Each getNextStartedActivity call removes the intent it returns, so each
 * check sees only what the click just before it started.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.SettingsActivity;
import com.lannoren.lannoren.TransActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

public class DashboardActivityTest extends AccountsTestBase {

    @Before
    public void business() throws Exception {
        // Runs before every test, so each one begins with a rewritten server record and the admin
        // session.
        account(EMAIL);
        install(EMAIL);
        loggedIn(EMAIL, "admin");
    }

    private DashboardActivity open() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void drawer(DashboardActivity d, int item) {
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void licenceNotDueOpensTheDashboard() throws Exception {
        // The expiry is 30 days ahead and the reward date three days past; with this pair nothing
        // locks and no dialog appears.
        licence(day(30), day(-3));
        DashboardActivity d = open();
        assertEquals(View.GONE, d.btnRenewSubscription.getVisibility());
        assertTrue(d.btnBilling.isEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, d.drawer.getDrawerLockMode(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void dueDatesAskTheServerWhosePastDateKeepsItLocked() throws Exception {
        // An expiry of today makes the dashboard ask the server.
        licence(day(0), day(-1));
        DashboardActivity d = open();
        // The lock is checked only after that check's progress dialog closes.
        waitFor(() -> !d.progressDialog.isShowing());
        assertEquals(View.VISIBLE, d.btnRenewSubscription.getVisibility());
        assertFalse(d.btnItems.isEnabled());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, d.drawer.getDrawerLockMode(GravityCompat.START));
        // the lock holds for the admin menu and the drawer too
        shadowOf(d).clickMenuItem(R.id.action_settings);
        drawer(d, R.id.nav_contact_us);
        // Neither the settings menu nor the drawer entry started anything, so both respect the
        // lock.
        assertNull(shadowOf(d).getNextStartedActivity());
        d.btnRenewSubscription.performClick();
        // The renew button stays usable while locked and leads to SubscriptionExpiredActivity.
        assertEquals(SubscriptionExpiredActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
    }

    @Test
    public void buttonsAndDrawerOpenTheirScreens() throws Exception {
        licence(day(30), day(30));
        // Written before the dashboard opens; the expenses button then answers with a Not
        // Authorized dialog instead of a screen.
        new AppDatabaseHelper(ctx()).saveSetting(companyId(EMAIL), "settings_disable_expenses", "1");
        DashboardActivity d = open();
        d.btnExpenses.performClick();
        assertEquals("Not Authorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        d.btnBilling.performClick();
        assertEquals(TransActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        d.btnItems.performClick();
        Intent items = shadowOf(d).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), target(items));
        // The items screen gets ITEM_ID "0".
        assertEquals("0", items.getStringExtra("ITEM_ID"));
        d.btnDataSync.performClick();
        assertEquals(DataSyncActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        drawer(d, R.id.nav_contact_us);
        assertEquals(SendEmailActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        drawer(d, R.id.nav_send_sms);
        assertEquals(SendSMSActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        drawer(d, R.id.nav_price_update);
        Intent prices = shadowOf(d).getNextStartedActivity();
        assertEquals(ItemCategoryActivity.class.getName(), target(prices));
        // The price update entry opens the category screen with DEST "1" and an empty C5.
        assertEquals("1", prices.getStringExtra("DEST"));
        assertEquals("", prices.getStringExtra("C5"));
        // Written while the dashboard is already open, yet the next tap is refused, so the setting
        // is read at tap time.
        new AppDatabaseHelper(ctx()).saveSetting(companyId(EMAIL), "settings_disable_price_update", "1");
        drawer(d, R.id.nav_price_update);
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals("Not Authorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void adminMenuAndAddBusiness() throws Exception {
        licence(day(30), day(30));
        DashboardActivity d = open();
        shadowOf(d).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        shadowOf(d).clickMenuItem(R.id.action_add_business);
        Intent add = shadowOf(d).getNextStartedActivity();
        assertEquals(DownloadDataActivity.class.getName(), target(add));
        // Adding a business reuses the download screen with ADD_BUSINESS "1".
        assertEquals("1", add.getStringExtra("ADD_BUSINESS"));

        // Switching the session to the cashier shows that the business profile is limited by user.
        loggedIn(EMAIL, "cashier");
        DashboardActivity c = open();
        shadowOf(c).clickMenuItem(R.id.action_business_profile);
        assertNull(shadowOf(c).getNextStartedActivity());
        assertEquals("Not Authorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logoutAndExit() throws Exception {
        licence(day(30), day(30));
        DashboardActivity d = open();
        d.btnLogOff.performClick();
        yes();
        assertEquals(UserLoginActivity.class.getName(), target(shadowOf(d).getNextStartedActivity()));
        // Logging off clears the mod user in CompanyPrefs to 0.
        assertEquals(0, (int) new CompanyPrefs(ctx()).getModUser());

        loggedIn(EMAIL, "admin");
        DashboardActivity e = open();
        shadowOf(e).clickMenuItem(R.id.action_exit);
        yes();
        // Exit asks for confirmation, then finishes the activity.
        assertTrue(e.isFinishing());
    }
}
