/*
 * Tests the login screen. With no installed business, it finishes and starts sign-in. With
 * businesses installed, the chosen company, user name and password decide whether the dashboard
 * opens and what CompanyPrefs records. A time-window setting can block login and, through
 * UsageTimeLimitTask, log the user out and end the process. Unsynced expenses are uploaded after
 * login. Each test cancels the screen's timers at its end.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.lannoren.lannoren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.handlers.UsageTimeLimitTask;

public class UserLoginActivityTest extends AccountsTestBase {

    private UserLoginActivity open() {
        return Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    }

    /**
     * Overwrites both fields on every call, so no text carries over between attempts on the same
     * screen.
     */
    private void login(UserLoginActivity a, String user, String password) {
        a.userNameInput.setText(user);
        a.passwordInput.setText(password);
        ((Button) a.findViewById(R.id.btnLogin)).performClick();
    }

    @Test
    public void withoutBusinessSendsToSignIn() {
        UserLoginActivity a = open();
        assertTrue(a.isFinishing());
        assertEquals(DownloadDataActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInToTheChosenBusiness() throws Exception {
        install("other@mail.example");
        install(EMAIL);
        UserLoginActivity a = open();
        // Picks the second of the two installed businesses. The session assertions below confirm
        // that it is EMAIL's.
        a.companySpinner.setSelection(1);
        login(a, "admin", "wrong1");
        assertEquals("You are not authorized to login", ShadowToast.getTextOfLatestToast());
        login(a, "", "secret1");
        assertEquals("Please enter user-name", ShadowToast.getTextOfLatestToast());

        login(a, "admin", "secret1");
        assertEquals(DashboardActivity.class.getName(), started(a).getComponent().getClassName());
        CompanyPrefs session = new CompanyPrefs(ctx());
        assertEquals(EMAIL, session.getEmail());
        assertEquals(companyId(EMAIL), (int) session.getMasComId());
        // A logged-in session stores a non-zero mod user. The logout check further down expects it
        // back at 0.
        assertNotEquals(0, (int) session.getModUser());
        a.loginTimer.cancel();
    }

    @Test
    public void timeLimitedLoginAndAutomaticLogout() throws Exception {
        int id = install(EMAIL);
        AppDatabaseHelper db = new AppDatabaseHelper(ctx());
        // A value of "1" switches the time limit on for this company, and the from and to settings
        // then bound the allowed hours.
        db.saveSetting(id, "settings_limit_app_usability_by_time", "1");
        // "24:0" lies past every time of day
        db.saveSetting(id, "settings_limit_app_usability_by_time_from", "24:0");
        db.saveSetting(id, "settings_limit_app_usability_by_time_to", "24:0");
        UserLoginActivity a = open();
        login(a, "cashier", "secret1");
        assertEquals("Usage limited.", ShadowToast.getTextOfLatestToast());

        // From 0:0 to 24:0 covers the whole day, so the same login now succeeds.
        db.saveSetting(id, "settings_limit_app_usability_by_time_from", "0:0");
        login(a, "cashier", "secret1");
        assertEquals(DashboardActivity.class.getName(), started(a).getComponent().getClassName());
        assertNotNull(a.syncTimer);
        a.syncTimer.cancel();
        a.loginTimer.cancel();

        // outside the hours the usage timer logs out and closes the app
        db.saveSetting(id, "settings_limit_app_usability_by_time_to", "0:0");
        // The task may call System.exit. The replacement manager allows every permission but turns
        // an exit into a SecurityException carrying the status. The previous manager is restored
        // in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            new UsageTimeLimitTask(a, id).run();
            // Covers the path where the task finishes the activity without exiting. Either path
            // reaches the checks that follow.
            waitFor(a::isFinishing);
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(a.isFinishing());
        // Logging out resets the stored mod user to 0.
        assertEquals(0, (int) new CompanyPrefs(ctx()).getModUser());
    }

    @Test
    public void unsyncedDataIsUploadedFromTheLoginScreen() throws Exception {
        account(EMAIL);
        int id = install(EMAIL);
        AppDatabaseHelper db = new AppDatabaseHelper(ctx());
        db.insertExpense(id, day(0), "FUEL", "", "", 1500.0, 1);
        UserLoginActivity a = open();
        login(a, "admin", "secret1");
        java.io.File uploads = new java.io.File(data, "accounts/" + EMAIL + "/uploads");
        // The upload runs in the background after login. The wait ends when exactly one file is in
        // the account's uploads folder and the local unsynced count has dropped to 0.
        waitFor(() -> uploads.list() != null && uploads.list().length == 1 && unsynced(db, id) == 0);
        assertTrue(uploads.list()[0].endsWith("_EXP.xml"));
        a.loginTimer.cancel();
    }

    /**
     * Reads the single count column from the first cursor row, then closes the cursor.
     */
    private static int unsynced(AppDatabaseHelper db, int id) {
        android.database.Cursor c = db.countUnsyncedExpenses(id, 0);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }
}
