/*
 * Tests the screen that downloads one record type from the server and then processes it into the
 * device database. Each test prepares the server and the device through SyncTestBase helpers,
 * opens the screen, picks a type on the spinner, confirms and polls the count views and stored
 * settings. The sync value the activity holds is saved as a per-type download key setting.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;

import com.lannoren.lannoren.SyncTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectAndDownloadDataActivityTest extends SyncTestBase {

    private static SelectAndDownloadDataActivity open() throws InterruptedException {
        SelectAndDownloadDataActivity a = Robolectric.buildActivity(SelectAndDownloadDataActivity.class).setup().get();
        // The screen starts with a server call under a progress dialog; tests act only once it
        // closes.
        waitFor(() -> !a.progressDialog.isShowing());
        return a;
    }

    @Test
    public void itemsAreDownloadedThenProcessed() throws Exception {
        account(3);
        placeBusiness();
        place(2, item(55, "I055", "Soap") + item(56, "I056", "Rice") + item(57, "I057", "Salt"));
        int id = installAndLogIn();
        SelectAndDownloadDataActivity a = open();
        a.recordTypeSpinner.setSelection(1);   // Items
        a.recordCountSpinner.setSelection(0);  // 100 a batch
        a.downloadButton.performClick();
        yes();
        waitFor(() -> a.downloadedCountView.getText().toString().equals("Total Downloaded Records: 3"));
        // The download must also bring the points figure from the server to 2.
        waitFor(() -> pointsLeft() == 2);

        a.processButton.performClick();
        yes();
        waitFor(() -> a.processedCountView.getText().toString().equals("Processed: 3"));
        assertEquals(3, count("SELECT COUNT(*) FROM register WHERE COM_ID = ? AND REG_TYPE = 2", id));
        // Processing stores the activity's sync value under the key for this record type.
        assertEquals(a.syncValue, setting(id, "DATA DOWNLOAD KEY - 2"));
    }

    @Test
    public void settingsBringTheBusinessUsersAndCodes() throws Exception {
        account(3);
        placeBusiness();
        int id = installAndLogIn();
        SelectAndDownloadDataActivity a = open();
        a.recordTypeSpinner.setSelection(4);   // Settings
        a.downloadButton.performClick();
        yes();
        // Waiting on this setting marks the end of processing, since settings have no count view
        // to poll.
        waitFor(() -> a.syncValue.equals(setting(id, "DATA DOWNLOAD KEY - 6")));
        assertEquals(1, count("SELECT COUNT(*) FROM codes WHERE COM_ID = ? AND CODE_TYPE = 'UNITS' AND CODE_1 = 'PCS'", id));
        assertEquals(1, count("SELECT COUNT(*) FROM users WHERE COM_ID = ? AND REG_NAME = 'ADMIN'", id));
    }

    @Test
    public void unsyncedPhoneDataMustBeUploadedFirst() throws Exception {
        account(3);
        placeBusiness();
        int id = installAndLogIn();
        // A local expense that has not been uploaded blocks downloads.
        db().insertExpense(id, "2024-03-15", "FUEL", "VAN", "trip", 1500, 1);
        SelectAndDownloadDataActivity a = open();
        a.recordTypeSpinner.setSelection(0);   // Customers
        a.downloadButton.performClick();
        // The dialog shown is the connecting one, not the download question, and nothing was
        // downloaded.
        assertEquals("Connecting Server", dialogTitle());   // no "Download Data" question
        assertEquals("Total Downloaded Records: 0", a.downloadedCountView.getText().toString());
    }

    private static int pointsLeft() {
        try {
            return points();
        } catch (java.io.IOException e) {
            // Turns a read failure into -1, because BooleanSupplier cannot throw IOException;
            // waitFor then keeps polling.
            return -1;
        }
    }
}
