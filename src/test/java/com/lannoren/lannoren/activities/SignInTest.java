/*
 * Drives DownloadDataActivity, the sign-in screen, against accounts seeded through
 * AccountsTestBase. signIn fills the email and password and clicks download, and each test then
 * checks which activity starts next. One test has a rejected password followed by a new member
 * being sent to BusinessProfile. The other has an account with no data, where confirming the
 * dialog installs a default business and leads to the login screen.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AccountsTestBase {

    /**
     * Builds a new activity on every call, so a retry after a failed attempt starts from a fresh
     * screen instead of reusing the first one.
     */
    private static DownloadDataActivity signIn(String password) {
        DownloadDataActivity d = Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
        d.txtDataDownloadEmail.setText(EMAIL);
        d.txtDataDownloadPassword.setText(password);
        d.btnStartDownloadData.performClick();
        return d;
    }

    @Test
    public void newMemberIsAskedForTheBusinessProfile() throws Exception {
        // The blank COM_NAME is the account state that this test expects to be routed to
        // BusinessProfile with newMember set.
        account(EMAIL, "COM_NAME", "");
        DownloadDataActivity d = signIn("wrong1");
        waitToast("Something went wrong. Please contact ShopDesk for support");
        d = signIn("secret1");
        Intent next = started(d);
        assertEquals(BusinessProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("email"));
        assertTrue(next.getBooleanExtra("newMember", false));
    }

    @Test
    public void withoutDataTheDefaultBusinessIsInstalled() throws Exception {
        account(EMAIL);
        DownloadDataActivity d = signIn("secret1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No data found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        yes();
        assertEquals(UserLoginActivity.class.getName(), started(d).getComponent().getClassName());
        assertEquals(day(-11), secure("expiry_date"));
        // Checks only that a company row with a positive id now exists for the email.
        assertEquals(1, companyId(EMAIL) > 0 ? 1 : 0);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(EMAIL, login.companySpinner.getSelectedItem());
        // Cancels the login screen's timer so it does not keep firing after the test ends.
        login.loginTimer.cancel();
    }
}
