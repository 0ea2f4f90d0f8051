package com.lannoren.lannoren.activities;

import android.content.res.Resources;
import android.database.Cursor;

import com.lannoren.lannoren.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimerTask;

/**
 * The timer fires on its own thread. Database counting is posted to the UI thread, and the network
 * probe then moves to a new thread so it does not block the UI.
 */
public final class UserLoginSyncTimerTask extends TimerTask {

    // Instance variable to hold a reference to the UserLoginActivity
    public final UserLoginActivity activity;

    // Constructor that accepts a UserLoginActivity and initializes the activity variable
    public UserLoginSyncTimerTask(UserLoginActivity activity) {
        super();
        this.activity = activity;
    }

    // Override the run() method, which is executed when the timer task is run
    @Override
    public final void run() {
        // Run the following code on the UI thread (main thread)
        activity.runOnUiThread(new Runnable() {
            // All four counts are added into syncCount. Only a non-zero total leads to any network
            // activity.
            @Override
            public final void run() {
                // Initialize variables to store the company ID, user ID, and count of unsynced items
                int companyId = 0;
                Integer userId = 0;
                Integer syncCount = 0;

                // Retrieve and process cursor objects for company and user IDs, as well as unsynced items counts
                Cursor cursor = activity.dbHelper.getCompanyId(activity.sessionPrefs.getEmail());
                // The last row wins. With no rows, companyId and userId stay 0 and the counts are
                // still queried with them.
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }

                cursor.close();
                cursor = activity.dbHelper.getUserIdByMasterUser(activity.sessionPrefs.getModUser());
                while (cursor.moveToNext()) {
                    userId = cursor.getInt(0);
                }

                // Update the syncCount with the total number of unsynced items (transactions, expenses, payments, and registers)
                cursor.close();
                cursor = activity.dbHelper.countUnsyncedTransactions(companyId, userId);
                while (cursor.moveToNext()) {
                    syncCount = cursor.getInt(0);
                }

                // Expenses are counted by the raw getModUser value, while transactions and
                // payments use the userId looked up from it.
                cursor.close();
                cursor = activity.dbHelper.countUnsyncedExpenses(companyId, activity.sessionPrefs.getModUser());
                while (cursor.moveToNext()) {
                    syncCount += cursor.getInt(0);
                }

                cursor.close();
                cursor = activity.dbHelper.countUnsyncedPayments(companyId, userId);
                while (cursor.moveToNext()) {
                    syncCount += cursor.getInt(0);
                }

                cursor.close();
                cursor = activity.dbHelper.countUnsyncedRegisters(companyId);
                while (cursor.moveToNext()) {
                    syncCount += cursor.getInt(0);
                }

                // Close the cursor to free up resources
                cursor.close();

                // If there are unsynced items, create a new thread to handle the synchronization process
                if (syncCount != 0) {
                    // A non-200 status or an IOException is dropped silently, so nothing is
                    // exported or uploaded on this run.
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            HttpURLConnection urlc = null;
                            try {
                                // Get an instance of the Resources object
                                Resources resources = activity.getResources();

                                // Create a URL object from the web URL string
                                URL url = new URL(resources.getString(R.string.web_url));

                                // Open an HTTP connection to the URL
                                urlc = (HttpURLConnection) url.openConnection();

                                // Set the connection timeout to 10 seconds (10000 milliseconds)
                                urlc.setConnectTimeout(10000);

                                // Establish the connection
                                urlc.connect();

                                // Check if the response code is 200 (HTTP OK)
                                int responseCode = urlc.getResponseCode();
                                if (responseCode == 200) {
                                    // exportXmlFiles runs on this background thread. The upload
                                    // starts only when it returns exactly 1, and any other result
                                    // skips the upload without notice.
                                    int exportResult = activity.exportXmlFiles();

                                    // Upload only when the call returns 1
                                    if (exportResult == 1) {
                                        activity.new UploadDataTask().execute();
                                    }
                                }
                            } catch (IOException err) {
                                // Connection failures are ignored
                            } finally {
                                if (urlc != null) {
                                    urlc.disconnect();
                                }
                            }
                        }

                    }).start();
                }
            }
        });
    }
}
