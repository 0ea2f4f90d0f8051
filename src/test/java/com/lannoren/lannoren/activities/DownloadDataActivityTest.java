/*
 * Tests the sign-in and download screen against a server prepared by SyncTestBase. A correct
 * sign-in with POS data requested fills the device database and moves to the login screen. A wrong
 * password leaves the form usable and saves no business.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.lannoren.lannoren.SyncTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadDataActivityTest extends SyncTestBase {

    @Test
    public void signInWithPosDataDownloadsTheBusinessAndLinksRoutesToCustomers() throws Exception {
        account(3);
        placeBusiness();
        DownloadDataActivity a = Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
        a.txtDataDownloadEmail.setText(EMAIL);
        a.txtDataDownloadPassword.setText("secret1");
        a.chkDownloadPOSSystemData.setChecked(true);
        a.btnStartDownloadData.performClick();
        // The download runs in the background; the activity finishes once it completes.
        waitFor(a::isFinishing);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        int id = companyId();
        assertEquals(2, count("SELECT COUNT(*) FROM register WHERE COM_ID = ? AND REG_TYPE = 2", id));
        // The route row links customer C001 to route 2 through the customer's MAS_REG_ID, not a
        // local id.
        assertEquals(1, count("SELECT COUNT(*) FROM traderoutes t JOIN register r ON r.MAS_REG_ID = t.CUS_ID"
                + " WHERE t.COM_ID = ? AND r.REG_CODE = 'C001' AND t.ROUTE_ID = 2", id));
        // The key the activity holds is also saved as a setting of the new company.
        assertEquals(a.dataDownloadKey, setting(id, "DATA DOWNLOAD KEY - 7"));
    }

    @Test
    public void aRefusedSignInLeavesTheFormUsable() throws Exception {
        account(3);
        DownloadDataActivity a = Robolectric.buildActivity(DownloadDataActivity.class).setup().get();
        a.txtDataDownloadEmail.setText(EMAIL);
        a.txtDataDownloadPassword.setText("wrong1");
        a.btnStartDownloadData.performClick();
        // The button is disabled synchronously on click, before the server replies.
        assertFalse(a.btnStartDownloadData.isEnabled());
        waitFor(() -> a.btnStartDownloadData.isEnabled() && a.txtDataDownloadPassword.isEnabled() && !a.dialog.isShowing());
        // 0 means no company row was created for the email.
        assertEquals(0, companyId());
    }
}
