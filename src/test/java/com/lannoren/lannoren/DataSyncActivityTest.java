/*
 * Robolectric tests run the data sync screen against a local BackOfficeServer that stores what it
 * receives under data. Each test sets up an account with a number of points, installs and logs in,
 * opens the screen, presses upload, backup, download or earn points, and answers yes where a
 * question follows. The work finishes asynchronously, so checks poll with waitFor until the
 * database, the server's stored files, the points or the progress dialog reach the expected state.
 * Upload and backup each take the points from 3 to 2. With 0 points, the upload question never
 * appears.
 */
package com.lannoren.lannoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.activities.NoInternetActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.BackOfficeServer;

public class DataSyncActivityTest extends SyncTestBase {

    /** Opens Data Sync and waits for the server's reply that shows its buttons. */
    private static DataSyncActivity open() throws InterruptedException {
        // setup() runs the activity through create, start and resume, so its first server request
        // starts here.
        DataSyncActivity a = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
        waitFor(() -> a.syncBillsButton.getVisibility() == View.VISIBLE);
        return a;
    }

    private static void invoice(int companyId) {
        int user = new app.data.CompanyPrefs(ctx()).getModUser();
        // A type-2 invoice whose number "15" later appears as TRANS_NO in the uploaded XML,
        // written under the logged-in mod user.
        long trans = db().insertTransaction(companyId, 0, 1, "", 2, 0, 0, "2024-03-15 10:20:00", "", "", 0, 0, "15", 1, user);
        db().insertTransactionContent(companyId, "2024-03-15 10:20:00", (int) trans, 55, 2, 0, 100, 0, 0, 0, 0, user,
                80, 100, 95, 0, 0, 0, 0, 0, "", "", "", "", 0, "%", 0, 0);
    }

    @Test
    public void uploadSendsTheInvoiceAndMarksItSyncedThenSpendsAPoint() throws Exception {
        // Three points, so the upload can spend one and pointsIs(2) can succeed.
        account(3);
        int id = installAndLogIn();
        invoice(id);
        DataSyncActivity a = open();
        a.syncBillsButton.performClick();
        yes();
        // An accepted upload flips the invoice's SYNC flag from 0 to 1.
        waitFor(() -> count("SELECT COUNT(*) FROM trans WHERE COM_ID = ? AND SYNC = 1", id) == 1);
        waitFor(() -> !a.progressDialog.isShowing());
        File[] up = stored("uploads");
        assertEquals(1, up.length);
        assertTrue(up[0].getName().endsWith("_INV.xml"));
        assertTrue(new String(Files.readAllBytes(up[0].toPath()), StandardCharsets.UTF_8).contains("<TRANS_NO>15</TRANS_NO>"));
        waitFor(() -> pointsIs(2));
        assertEquals("0", setting(id, "data_auto_sync_flag"));
    }

    @Test
    public void uploadTheServerRefusesKeepsTheDataUnsynced() throws Exception {
        account(3);
        int id = installAndLogIn();
        invoice(id);
        DataSyncActivity a = open();
        // The account file is deleted only after the screen has opened, so the opening call still
        // succeeded and only the upload meets the refusal.
        new File(data, "accounts/" + EMAIL + "/account.properties").delete();   // the server now answers {"S":0}
        a.syncBillsButton.performClick();
        yes();
        waitFor(() -> !a.progressDialog.isShowing());
        assertEquals(1, count("SELECT COUNT(*) FROM trans WHERE COM_ID = ? AND SYNC = 0", id));
        assertEquals(0, stored("uploads").length);
    }

    @Test
    public void backupUploadsTheZippedDatabase() throws Exception {
        account(3);
        installAndLogIn();
        DataSyncActivity a = open();
        a.backupButton.performClick();
        yes();
        // Waits for both the stored zip and the dialog closing, so the file is complete before it
        // is opened.
        waitFor(() -> stored("backups").length == 1 && !a.progressDialog.isShowing());
        try (ZipFile zip = new ZipFile(stored("backups")[0])) {
            assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("LabtechPOSDBBackp.db") && e.getSize() > 0));
        }
        waitFor(() -> pointsIs(2));
    }

    @Test
    public void noPointsNoUpload() throws Exception {
        // No points: pressing sync stops at the connecting dialog, and the invoice stays unsynced.
        account(0);
        int id = installAndLogIn();
        invoice(id);
        DataSyncActivity a = open();
        a.syncBillsButton.performClick();
        assertEquals("Connecting Server", dialogTitle());   // no "Upload Data" question
        assertEquals(1, count("SELECT COUNT(*) FROM trans WHERE COM_ID = ? AND SYNC = 0", id));
    }

    @Test
    public void downloadFillsItemsAndCustomersFromTheServerData() throws Exception {
        account(3);
        placeBusiness();
        int id = installAndLogIn();
        DataSyncActivity a = open();
        a.downloadButton.performClick();
        yes();
        // The download ends either by launching another screen or by finishing, so either one ends
        // the wait.
        waitFor(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());
        assertEquals(2, count("SELECT COUNT(*) FROM register WHERE COM_ID = ? AND REG_TYPE = 2", id));
        assertEquals(1, count("SELECT COUNT(*) FROM register WHERE COM_ID = ? AND REG_TYPE = 0 AND REG_CODE = 'C001'", id));
        assertEquals(1, count("SELECT COUNT(*) FROM traderoutes WHERE COM_ID = ? AND ROUTE_ID = 2 AND CUS_ID <> 0", id));
        // The download key read by the screen is saved as a company setting, and the mod user
        // afterwards reads 0.
        assertEquals(a.downloadKey, setting(id, "DATA DOWNLOAD KEY"));
        assertEquals(0, (int) new app.data.CompanyPrefs(ctx()).getModUser());
    }

    @Test
    public void unreachableServerOpensTheNoInternetScreen() throws Exception {
        account(3);
        installAndLogIn();
        server.stop();
        try {
            DataSyncActivity a = Robolectric.buildActivity(DataSyncActivity.class).setup().get();
            waitFor(a::isFinishing);
            assertEquals(NoInternetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restarts the server on port 8765 over the same data folder, so later tests find it
            // running.
            server = BackOfficeServer.start(8765, data);
        }
    }

    @Test
    public void earnPointsFindsNoAdAndBuyPointsOpensThePayment() throws Exception {
        account(3);
        installAndLogIn();
        DataSyncActivity a = open();
        a.earnRewardsButton.performClick();
        waitFor(() -> a.syncBillsButton.isEnabled());
        // No ad was found, so the balance stays at the 3 points the account started with.
        assertEquals(3, points());
        assertEquals(View.VISIBLE, a.buyRewardPointsButton.getVisibility());   // shown by the server's answer
        a.buyRewardPointsButton.performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(RenewSubscriptionActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("point_packs", buy.getStringExtra("type_of_payment"));
        assertEquals("data_sync", buy.getStringExtra("back_to"));
    }

    /**
     * An IOException while reading the points counts as "not yet", so waitFor keeps polling.
     */
    private static boolean pointsIs(int n) {
        try {
            return points() == n;
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
