/*
 * Runs the data-sync screen. On creation it hides the action controls, sends the session email to
 * the backend, and attaches listener objects to the buttons. A download is a chain of AsyncTask
 * subclasses in which each onPostExecute starts the next: business details, logo, users, settings,
 * agents, items, customers, trade routes, credit invoices, promotions, stocks, bank accounts,
 * representatives. Each step fetches a password-protected zip, extracts one XML file and inserts
 * or updates local rows. For upload, exportDataXml writes records as XML files and uploadDataXml
 * posts them, marking records synced when the server reports success.
 */
package com.lannoren.lannoren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.rewarded.RewardedAd;
import net.lingala.zip4j.ZipFile;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.data.Expense;
import app.data.InvoiceRecord;
import app.data.MultipartRequest;
import app.data.PaymentRecord;
import app.data.ProductRecord;
import app.data.RequestQueueManager;
import app.data.ZipArchiver;
import app.listeners.ActionClickListener;
import app.listeners.ActionDialogClickListener;
import app.listeners.ActivityActionListener;
import app.listeners.ActivityTaskCallback;
import app.listeners.ButtonClickListener;
import app.listeners.DataSyncDialogListener;
import app.listeners.DataSyncFailureCallback;
import app.listeners.DataSyncNavClickListener;
import app.listeners.DataSyncResponseHandler;
import app.listeners.NavigationClickListener;
import app.listeners.RewardPointsResponseHandler;
import app.listeners.SyncDialogListener;
import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Fields are public because the listener objects built in onCreate receive this activity, and the
 * inner task classes read and replace these fields. storeId, remoteFolder, downloadKey, records
 * and progressDialog carry state from one sync step to the next, so these steps must run one after
 * another.
 */
public class DataSyncActivity extends Activity {
    public static final int DEFAULT_REQUEST_CODE = 0;
    public CompanyPrefs session;
    public AppDatabaseHelper database;
    public RewardedAd fileCache;
    public Button downloadButton;
    public Button syncBillsButton;
    public Button backupButton;
    public Button earnRewardsButton;
    public Button buyRewardPointsButton;
    public TextView downloadDataText;
    public TextView uploadDataText;
    public TextView backupDatabaseText;
    public TextView syncText;
    public TextView rewardText;
    public TextView rewardPointsText;
    /**
     * Holds the NodeList of the XML file currently being imported. Each download task sets it to
     * null and then to its own matching elements, so after a step it refers to that step's
     * records.
     */
    public NodeList records;
    /**
     * Shared by every step: onCreate shows a spinner and each download task's onPreExecute
     * replaces it with a new horizontal bar. Each onPostExecute therefore dismisses the current
     * dialog before starting the next task, because the next task overwrites the field.
     * SyncBusinessDetailsTask creates no dialog and works on whichever one is already showing.
     */
    public ProgressDialog progressDialog;
    public CheckBox selectWhatToDownloadCheckBox;
    /**
     * Saved under the DATA DOWNLOAD KEY setting when the representatives step ends the download
     * chain; it starts empty and this class never assigns it.
     */
    public String downloadKey = "";
    /**
     * Folder segment of every download URL after the business-details step (web_url + files/ +
     * remoteFolder + /temp/mssql/ + key + _N.zip). While it is empty, the URL gets an empty
     * segment and a double slash.
     */
    public String remoteFolder = "";
    public Integer pendingCount = 0;
    public Integer pendingTotal = 0;
    public String lastMessage = "";
    /**
     * Holds the last URL built by an onPostExecute, which passes it directly to the next task's
     * execute.
     */
    public String remoteZipUrl = "";
    /**
     * Company id found for the session email in onCreate. It is the key for the settings read by
     * the stock reset, the download key saved at the end of the chain and the auto-sync flag reset
     * after an upload.
     */
    public int storeId = 0;

    /**
     * Sets up the screen in a fixed order: session and database first, then the company id, then
     * hidden controls and a blocking spinner. Next it sends the backend request, and only after
     * that checks install mode, so the request is queued even when the user is sent back to login.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, because nothing on this screen
        // takes text input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The session's email is the key for every company lookup in this class. It also supplies
        // the zip passwords and local file names in the download tasks.
        session = new CompanyPrefs(getApplicationContext());
        setContentView(R.layout.activity_data_sync);

        // Setting up the toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Data Sync");

        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        // The navigation listener gets this activity and 0; the toolbar is hidden later on a first
        // install, and then this back arrow cannot be reached.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 0));

        database = new AppDatabaseHelper(DataSyncActivity.this);

        // getCompanyId can return several rows. The loop keeps the last row's id, and an email
        // with no company leaves 0. Every cursor lookup in this class follows the same
        // last-row-wins pattern.
        Cursor cursor = database.getCompanyId(session.getEmail());
        int companyId = 0;
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();
        // storeId is captured once here and is not refreshed, even if the company row is created
        // later by the business-details step.
        storeId = companyId;

        downloadButton = findViewById(R.id.btnDownloadData);
        syncBillsButton = findViewById(R.id.btnSyncBills);
        backupButton = findViewById(R.id.btnBackupDatabase);
        earnRewardsButton = findViewById(R.id.btnEarnRewards);
        buyRewardPointsButton = findViewById(R.id.btnBuyRewardPoints);
        rewardText = findViewById(R.id.lblRewardText);
        syncText = findViewById(R.id.lblSyncText);
        uploadDataText = findViewById(R.id.lblUploadData);
        downloadDataText = findViewById(R.id.lblDownloadData);
        backupDatabaseText = findViewById(R.id.lblBackupDatabase);
        rewardPointsText = findViewById(R.id.lblRewardPoints);
        selectWhatToDownloadCheckBox = findViewById(R.id.chkSelectWhatToDownload);

        // All controls start hidden. The buy-points button is GONE, so it takes no layout space;
        // the rest are INVISIBLE and keep theirs. The response handler created below receives this
        // activity and can reach these public fields.
        downloadButton.setVisibility(View.INVISIBLE);
        earnRewardsButton.setVisibility(View.INVISIBLE);
        buyRewardPointsButton.setVisibility(View.GONE);
        syncBillsButton.setVisibility(View.INVISIBLE);
        backupButton.setVisibility(View.INVISIBLE);
        rewardPointsText.setVisibility(View.INVISIBLE);
        rewardText.setVisibility(View.INVISIBLE);
        syncText.setVisibility(View.INVISIBLE);
        downloadDataText.setVisibility(View.INVISIBLE);
        uploadDataText.setVisibility(View.INVISIBLE);
        backupDatabaseText.setVisibility(View.INVISIBLE);
        selectWhatToDownloadCheckBox.setVisibility(View.INVISIBLE);

        // Non-cancelable spinner that blocks the screen while the request below is outstanding.
        // The same field is later replaced by each download task's own dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Connecting Server");
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The backend base address comes from the backend_url string resource, and the script name
        // is appended directly, so the resource must end with a slash.
        String url = getResources().getString(R.string.backend_url) + "getWorkingDirAndLabtechIDByEmail.php";

        // The body is the one-key JSON object {"E": email}. A JSONException from put is only
        // printed and leaves an empty object as the body.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("E", session.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers the reply to DataSyncResponseHandler and an error to
        // ActivityTaskCallback. Both run on the main thread and hold this activity. The request
        // goes through the app-wide queue singleton, so it outlives this method.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody, new DataSyncResponseHandler(this), new ActivityTaskCallback(this, 0));
        RequestQueueManager.getInstance(this).addToRequestQueue(jsonObjectRequest);

        // install == 1 means a first install: the toolbar, and with it the back arrow, is hidden
        // and the text asks for a download. Otherwise a mod-user of 0 calls clearKeepCompany,
        // opens the login screen and finishes this activity, while the remaining listener setup
        // below still runs on the finishing activity.
        if (session.getInstall().intValue() == 1) {
            toolbar.setVisibility(View.INVISIBLE);
            syncText.setText("Please download data from remote server. \n\nAlways keep the remote server updated with Acme Retail desktop application. \n\n* Data charges may apply.");
        } else {
            syncText.setText("Always keep the remote server updated with Acme Retail desktop application. \n\n* Data charges may apply.");
            if (session.getModUser().intValue() == 0) {
                session.clearKeepCompany();
                startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
                finish();
            }
        }

        // Data sync Listeners
        selectWhatToDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton chkSelectWhatToDownload, boolean isChecked) {
                // When check box is in checked state it displays the select what to download option.
                if (isChecked) {
                    downloadButton.setText("Select & Download Data");
                } else {
                    downloadButton.setText("Download Data");
                }
            }
        });

        // Each button gets its own listener class, constructed with this activity and 0. Those
        // classes reach back into the public fields and methods here, such as confirmDownload,
        // backupDatabase and updatePoints.
        downloadButton.setOnClickListener(new DataSyncNavClickListener(this, 0));

        syncBillsButton.setOnClickListener(new ButtonClickListener(this, 0));

        backupButton.setOnClickListener(new ActionDialogClickListener(this, 0));

        buyRewardPointsButton.setOnClickListener(new ActivityActionListener(this, 0));

        earnRewardsButton.setOnClickListener(new ActionClickListener(this, 0));
    }

    /**
     * Stores reward figures in the encrypted preferences file secret_shared_prefs under an
     * AES256_GCM master key, created on first use. last_time, reward_points and expiry_date are
     * overwritten on every call. reward_expiry_date is set once and then kept. Any exception
     * during key or file setup is printed and the method returns without saving.
     */
    public final void saveRewardPoints(String lastTime, String rewardPoints, String expiryDate) {
        try {
            MasterKey.Builder configBuilder = new MasterKey.Builder(getApplicationContext());
            configBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey config = configBuilder.build();
            SharedPreferences preferences = EncryptedSharedPreferences.create(getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            // Example: the first call with expiry E1 stores E1 in reward_expiry_date. A later call
            // with E2 leaves reward_expiry_date at E1 but sets expiry_date to E2. An empty stored
            // value counts as not yet set.
            String rewardExpiryDate = preferences.getString("reward_expiry_date", "");
            if ("".equals(rewardExpiryDate)) {
                rewardExpiryDate = expiryDate;
            }

            // Four separate edit-and-apply rounds. apply writes to memory at once and to disk in
            // the background, and it reports no errors, so nothing after the create call can reach
            // the catch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("last_time", lastTime);
            editor.apply();

            editor = preferences.edit();
            editor.putString("reward_points", rewardPoints);
            editor.apply();

            editor = preferences.edit();
            editor.putString("expiry_date", expiryDate);
            editor.apply();

            editor = preferences.edit();
            editor.putString("reward_expiry_date", rewardExpiryDate);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes getPendingCount on every call. A nonzero total shows a short snackbar anchored on
     * the sync button and no dialog, so local unsynced work cannot be overwritten by a download.
     * With nothing pending, a non-cancelable Yes/No dialog opens: Yes goes to a new
     * SyncDialogListener for this activity, No to the shared DataSyncDialogListener instance.
     */
    public final void confirmDownload() {
        if (getPendingCount() != 0) {
            Snackbar.make(findViewById(R.id.btnSyncBills), "You have to upload not sync mobile app data to server before downloading data", Snackbar.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Download Data");
            String message = "You are about to download data from remote server. All existing data will be cleared. Do you really want to proceed ?";
            // On a first install the message leaves out the warning about clearing data and keeps
            // only the confirmation.
            if (session.getInstall().intValue() == 1) {
                message = "You are about to download data from remote server. Do you really want to proceed ?";
            }
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new SyncDialogListener(DataSyncActivity.this));
            builder.setNegativeButton("No", DataSyncDialogListener.instance);
            builder.show();
        }
    }

    /**
     * Adds four counts of unsynced rows for the session's company. Transactions and payments are
     * filtered by the local user id mapped from the mod-user, expenses by the mod-user itself, and
     * registers by company only. Example: transactions 2, expenses 1, payments 0, registers 3
     * returns 6; a lookup that finds nothing passes 0 to the counts.
     */
    public final Integer getPendingCount() {
        Integer registerCount = 0;
        Integer paymentCount = 0;
        Integer expenseCount = 0;
        Integer transactionCount = 0;

        Cursor cursor = database.getCompanyId(session.getEmail());
        int companyId = 0;

        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();

        // Maps the session's mod-user to a local user id; it stays 0 when no row matches, and that
        // 0 then filters the transaction and payment counts.
        Cursor cursor1 = database.getUserIdByMasterUser(session.getModUser());
        Integer userIdByMaster = 0;

        while (cursor1.moveToNext()) {
            userIdByMaster = cursor1.getInt(0);
        }
        cursor1.close();

        // The transaction count is replaced on each row, so only the last row's value counts. The
        // expense, payment and register counts below add up every row they return.
        Cursor cursor2 = database.countUnsyncedTransactions(companyId, userIdByMaster);
        while (cursor2.moveToNext()) {
            transactionCount = cursor2.getInt(0);
        }
        cursor2.close();

        Cursor cursor3 = database.countUnsyncedExpenses(companyId, session.getModUser());
        while (cursor3.moveToNext()) {
            expenseCount += cursor3.getInt(0);
        }
        cursor3.close();

        Cursor cursor4 = database.countUnsyncedPayments(companyId, userIdByMaster);
        while (cursor4.moveToNext()) {
            paymentCount += cursor4.getInt(0);
        }
        cursor4.close();

        Cursor cursor5 = database.countUnsyncedRegisters(companyId);
        while (cursor5.moveToNext()) {
            registerCount += cursor5.getInt(0);
        }

        cursor5.close();
        return registerCount + paymentCount + expenseCount + transactionCount;
    }

    /**
     * Static helper for the listener classes, which hold a DataSyncActivity reference. It
     * re-enables the buy-points, download, sync and backup buttons and leaves the earn-rewards
     * button as it is.
     */
    public static void enableButtons(DataSyncActivity activity) {
        activity.buyRewardPointsButton.setEnabled(true);
        activity.downloadButton.setEnabled(true);
        activity.syncBillsButton.setEnabled(true);
        activity.backupButton.setEnabled(true);
    }

    /**
     * Copies the app database file into the app folder under external files, zips the copy, then
     * deletes the uncompressed copy so that only the zip is left for BackupUploadTask. An
     * IOException while copying skips the zip and delete steps and is printed. The work runs on
     * whatever thread calls this method.
     */
    public static void backupDatabase(DataSyncActivity activity) {
        // getExternalFilesDir(null) is app-specific storage and needs no storage permission. It
        // returns null when external storage is unavailable; getAbsolutePath then throws
        // NullPointerException, which this method does not catch.
        String baseDir = activity.getExternalFilesDir(null).getAbsolutePath();
        String storeDir = baseDir + File.separator + "Labtech/";
        File f = new File(storeDir);
        // mkdirs creates any missing parent folders. Its result is ignored, so a failure only
        // shows up as an IOException when the output file is opened.
        if (!f.exists()) {
            f.mkdirs();
        }

        try {
            // getDatabasePath resolves the named database inside the app's private data folder.
            // The file is copied as it is on disk, so the copy reflects the last write that
            // reached the file.
            File currentDB = new File(activity.getApplicationContext().getDatabasePath("LannoRen.db").getPath());
            FileInputStream fileInputStream = new FileInputStream(currentDB);
            try {
                OutputStream outputStream = new FileOutputStream(
                        storeDir + "LabtechPOSDBBackp.db");
                try {
                    // Copies 1 KB at a time until read returns 0 or -1. The nested finally blocks
                    // close the output before the input, and each runs even when the copy throws.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = fileInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            } finally {
                fileInputStream.close();
            }

            // ZipArchiver receives the zip path and then the copy's path. Its public outputStream
            // is closed here directly; an IOException from that close is printed and does not stop
            // the deletion below.
            ZipArchiver zipArchiver = new ZipArchiver(
                    storeDir + "LabtechPOSDBBackp.zip"
            );
            zipArchiver.addFile(storeDir + "LabtechPOSDBBackp.db");

            try {
                zipArchiver.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The .db copy is removed whether or not the close above succeeded, so a failed zip
            // leaves no uncompressed copy behind.
            File previousFile = new File(
                    storeDir + "LabtechPOSDBBackp.db"
            );
            if (previousFile.exists()) {
                previousFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports reward points to updatePoints.php as {E: email, P: count, T: dataType, D:
     * ANDROID_ID}. A count of zero or below is sent as 0, so -3 sends 0 and 1 sends 1; a null
     * count throws NullPointerException when it is unboxed. The reply goes to
     * RewardPointsResponseHandler along with dataType. Every call in this class passes type B and
     * count 1.
     */
    public static void updatePoints(DataSyncActivity activity, String email, String dataType, Integer count) {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("E", email);

            if (count <= 0) {
                jsonBody.put("P", 0);
            } else {
                jsonBody.put("P", count);
            }

            jsonBody.put("T", dataType);

            // ANDROID_ID from Settings.Secure identifies this device to the server on each points
            // report; the same value names the server copy of an uploaded backup.
            String deviceId = Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            jsonBody.put("D", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request goes out without waiting; this method returns at once and the response
        // handler runs later on the main thread.
        String url = activity.getResources().getString(R.string.backend_url) + "updatePoints.php";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonBody, new RewardPointsResponseHandler(activity, dataType), new DataSyncFailureCallback(activity));
        RequestQueueManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Instance shortcut that exports using this activity's own database and session.
     */
    public final void exportDataXml() {
        exportDataXml(this, database, session);
    }

    // Writes the unsynced data as XML files in <external files>/Labtech/ (also run by the login screen's auto-upload)
    public static void exportDataXml(Context context, AppDatabaseHelper database, CompanyPrefs session) {
        // Invoices, GRNs, expenses, registers and payments
        int companyID = 0;
        // isDataAvailable is reset to true before each of the five documents and cleared when that
        // document's source list is empty, so an empty section writes no file. A file of the same
        // name left from an earlier run then stays and uploadDataXml picks it up. The sections run
        // one after another, and a ParserConfigurationException or IOException in one is logged
        // while the next still runs.
        Boolean isDataAvailable = true;
        // Both settings stay 0 when their row is missing, which turns off reference padding and
        // the date prefix for every bill number.
        Integer referenceNumberLength = 0;
        Integer referenceNumberBasedOnDate = 0;

        // Company id for the session email, last row wins. A missing company leaves 0, and every
        // query below then runs for company 0.
        Cursor cursor = database.getCompanyId(session.getEmail());
        while (cursor.moveToNext()) {
            companyID = cursor.getInt(0);
        }
        cursor.close();

        // getSettingValue1 reads a per-company setting; the value is read as an int.
        Cursor cursor1 = database.getSettingValue1(companyID, "settings_ref_number_length");
        while (cursor1.moveToNext()) {
            referenceNumberLength = cursor1.getInt(0);
        }
        cursor1.close();

        Cursor cursor2 = database.getSettingValue1(companyID, "settings_use_yymmdd_suffix_to_ref_number");
        while (cursor2.moveToNext()) {
            referenceNumberBasedOnDate = cursor2.getInt(0);
        }
        cursor2.close();


        // The app folder is created if missing. A null external files folder throws
        // NullPointerException, which leaves the whole method because it sits outside the try
        // blocks.
        String baseDir = context.getExternalFilesDir(null).getAbsolutePath();
        String storeDir = baseDir + File.separator + "Labtech/";
        File f = new File(storeDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        try {
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // Invoice Root element
            Element root = document.createElement("TRANS_LIST");
            document.appendChild(root);

            // Rows for inv.xml come from searchTransactions with fixed filter arguments and the
            // mod-user. Each row becomes a TRANS element, with its line items under
            // TRANS_CONT_DATA and its payments under PAYMENT_DATA, so one file carries the whole
            // bill.
            ArrayList<CompanyProfile> searchedTransactions = database.searchTransactions(companyID, session.getModUser(), -1, 0, 0, 1, "", "", "ALL", "ALL", "ALL");
            if (searchedTransactions.size() == 0) {
                isDataAvailable = false;
            }

            for (int i = 0; i < searchedTransactions.size(); i++) {
                // Numeric getters are turned into text with toString, so a null Integer or Double
                // in a row throws NullPointerException. That exception is not among the caught
                // types and leaves exportDataXml, and no later section runs.
                CompanyProfile transactions = searchedTransactions.get(i);

                Element trans = document.createElement("TRANS");
                root.appendChild(trans);

                Element trans_finact = document.createElement("TRANS_FINACT");
                trans_finact.appendChild(document.createTextNode(transactions.getCompanyId().toString()));
                trans.appendChild(trans_finact);

                Element trans_id = document.createElement("TRANS_ID");
                trans_id.appendChild(document.createTextNode(transactions.getUserId().toString()));
                trans.appendChild(trans_id);

                Element stock_loc_id = document.createElement("STOCK_LOC_ID");
                stock_loc_id.appendChild(document.createTextNode(transactions.getStoreId().toString()));
                trans.appendChild(stock_loc_id);

                Element trans_no = document.createElement("TRANS_NO");
                trans_no.appendChild(document.createTextNode(transactions.getEmail()));
                trans.appendChild(trans_no);

                // BILL_NO is the reference padded with leading zeros to referenceNumberLength.
                // Example: length 6 and reference "42" give prefix "0000" and "000042". A
                // reference of 6 or more characters is not padded and is never shortened.
                String referenceNumberPrefix = "";
                if (referenceNumberLength != 0) {
                    int refNoLength = transactions.getPhone().length();
                    if (refNoLength < referenceNumberLength) {
                        for (int x = 0; x < referenceNumberLength - refNoLength; x++) {
                            referenceNumberPrefix += "0";
                        }
                    }
                }
                // Check whether to use bill date as prefix
                if (referenceNumberBasedOnDate == 1) {
                    referenceNumberPrefix = transactions.getCode().substring(2, 10).replace("-", "") + referenceNumberPrefix;
                }

                Element bill_no = document.createElement("BILL_NO");
                bill_no.appendChild(document.createTextNode(referenceNumberPrefix + transactions.getPhone()));
                trans.appendChild(bill_no);

                Element trans_type = document.createElement("TRANS_TYPE");
                trans_type.appendChild(document.createTextNode(transactions.getBranchId().toString()));
                trans.appendChild(trans_type);

                Element bill_type = document.createElement("BILL_TYPE");
                bill_type.appendChild(document.createTextNode(transactions.getRank().toString()));
                trans.appendChild(bill_type);

                Element cus_id = document.createElement("CUS_ID");
                cus_id.appendChild(document.createTextNode(transactions.getZipCode().toString()));
                trans.appendChild(cus_id);

                Element cus_code = document.createElement("CUS_CODE");
                cus_code.appendChild(document.createTextNode(transactions.getState()));
                trans.appendChild(cus_code);

                Element cus_name = document.createElement("CUS_NAME");
                cus_name.appendChild(document.createTextNode(transactions.getStreet()));
                trans.appendChild(cus_name);

                Element dit_id = document.createElement("DIT_ID");
                dit_id.appendChild(document.createTextNode(transactions.getSortOrder().toString()));
                trans.appendChild(dit_id);

                Element dit_code = document.createElement("DIT_CODE");
                dit_code.appendChild(document.createTextNode(transactions.getFax()));
                trans.appendChild(dit_code);

                Element dit_name = document.createElement("DIT_NAME");
                dit_name.appendChild(document.createTextNode(transactions.getWebsite()));
                trans.appendChild(dit_name);

                Element address = document.createElement("ADDRESS");
                address.appendChild(document.createTextNode(transactions.getAddress()));
                trans.appendChild(address);

                Element mob_1 = document.createElement("MOB_1");
                mob_1.appendChild(document.createTextNode(transactions.getRegion()));
                trans.appendChild(mob_1);

                Element mob_2 = document.createElement("MOB_2");
                mob_2.appendChild(document.createTextNode(transactions.getDistrict()));
                trans.appendChild(mob_2);

                Element mob_3 = document.createElement("MOB_3");
                mob_3.appendChild(document.createTextNode(transactions.getMobile()));
                trans.appendChild(mob_3);

                Element email = document.createElement("EMAIL");
                email.appendChild(document.createTextNode(transactions.getLandline()));
                trans.appendChild(email);

                Element trans_date = document.createElement("TRANS_DATE");
                trans_date.appendChild(document.createTextNode(transactions.getCode()));
                trans.appendChild(trans_date);

                Element loc_log = document.createElement("LOC_LOG");
                loc_log.appendChild(document.createTextNode(transactions.getCity()));
                trans.appendChild(loc_log);

                Element loc_lat = document.createElement("LOC_LAT");
                // latitude is read as a field, not through a getter. String.valueOf writes "null"
                // for a null reference instead of throwing, unlike the toString calls around it.
                loc_lat.appendChild(document.createTextNode(String.valueOf(transactions.latitude)));
                trans.appendChild(loc_lat);

                Element reg_log = document.createElement("REG_LOG");
                reg_log.appendChild(document.createTextNode(transactions.getBankName()));
                trans.appendChild(reg_log);

                Element reg_lat = document.createElement("REG_LAT");
                reg_lat.appendChild(document.createTextNode(transactions.getBankAccount()));
                trans.appendChild(reg_lat);

                Element disk_type = document.createElement("DISC_TYPE");
                disk_type.appendChild(document.createTextNode(transactions.getLogoUrl()));
                trans.appendChild(disk_type);

                Element disk_rate = document.createElement("DISC_RATE");
                disk_rate.appendChild(document.createTextNode(transactions.getDiscountRate().toString()));
                trans.appendChild(disk_rate);

                Element transport = document.createElement("TRANSPORT");
                transport.appendChild(document.createTextNode(transactions.getTotalAmount().toString()));
                trans.appendChild(transport);

                Element mem_id = document.createElement("MEM_ID");
                mem_id.appendChild(document.createTextNode(transactions.getPageCount().toString()));
                trans.appendChild(mem_id);

                // TRANS_CONT_DATA is attached to the transaction before its children are built;
                // DOM nodes can be filled after they are appended.
                Element trans_cont_data = document.createElement("TRANS_CONT_DATA");
                trans.appendChild(trans_cont_data);

                // Line items are fetched with the transaction id from getUserId, so one query runs
                // for each exported transaction.
                ArrayList<InvoiceRecord> transactionContents = database.getTransactionItems(companyID, transactions.getUserId(), session.getModUser());

                for (int j = 0; j < transactionContents.size(); j++) {
                    InvoiceRecord transactionContent = transactionContents.get(j);

                    Element trans_cont = document.createElement("TRANS_CONT");
                    trans_cont_data.appendChild(trans_cont);

                    Element trans_cont_finact = document.createElement("TRANS_CONT_FINACT");
                    // Each TRANS_CONT value comes from an InvoiceRecord getter; numeric ones go
                    // through toString and fail the same way on null.
                    trans_cont_finact.appendChild(document.createTextNode(transactionContent.getPaymentMethod().toString()));
                    trans_cont.appendChild(trans_cont_finact);

                    Element trans_cont_id = document.createElement("TRANS_CONT_ID");
                    trans_cont_id.appendChild(document.createTextNode(transactionContent.getOrderId().toString()));
                    trans_cont.appendChild(trans_cont_id);

                    Element item_id = document.createElement("ITEM_ID");
                    item_id.appendChild(document.createTextNode(transactionContent.getServiceId().toString()));
                    trans_cont.appendChild(item_id);

                    Element item_code = document.createElement("ITEM_CODE");
                    item_code.appendChild(document.createTextNode(transactionContent.getReceiptNumber()));
                    trans_cont.appendChild(item_code);

                    Element item_name = document.createElement("ITEM_NAME");
                    item_name.appendChild(document.createTextNode(transactionContent.getCustomerCode()));
                    trans_cont.appendChild(item_name);

                    Element unit = document.createElement("UNIT");
                    unit.appendChild(document.createTextNode(transactionContent.getStatus().toString()));
                    trans_cont.appendChild(unit);

                    Element cat_1 = document.createElement("CAT_1");
                    cat_1.appendChild(document.createTextNode(transactionContent.getReference()));
                    trans_cont.appendChild(cat_1);

                    Element cost = document.createElement("COST");
                    cost.appendChild(document.createTextNode(transactionContent.getUnitPrice().toString()));
                    trans_cont.appendChild(cost);

                    Element rt = document.createElement("RT");
                    rt.appendChild(document.createTextNode(transactionContent.getItemPrice().toString()));
                    trans_cont.appendChild(rt);

                    Element wh = document.createElement("WH");
                    wh.appendChild(document.createTextNode(transactionContent.getLineTotal().toString()));
                    trans_cont.appendChild(wh);

                    Element qty = document.createElement("QTY");
                    qty.appendChild(document.createTextNode(transactionContent.getSubTotal().toString()));
                    trans_cont.appendChild(qty);

                    Element up = document.createElement("UP");
                    up.appendChild(document.createTextNode(transactionContent.getGrandTotal().toString()));
                    trans_cont.appendChild(up);

                    Element itm_disk_type = document.createElement("ITM_DISC_TYPE");
                    itm_disk_type.appendChild(document.createTextNode(transactionContent.getCurrencyCode().toString()));
                    trans_cont.appendChild(itm_disk_type);

                    Element itm_disk_rate = document.createElement("ITM_DISC_RATE");
                    itm_disk_rate.appendChild(document.createTextNode(transactionContent.getNetAmount().toString()));
                    trans_cont.appendChild(itm_disk_rate);

                    Element itm_disk_tot = document.createElement("ITM_DISC_TOT");
                    itm_disk_tot.appendChild(document.createTextNode(transactionContent.getGrossAmount().toString()));
                    trans_cont.appendChild(itm_disk_tot);

                    Element trans_cont_loc_log = document.createElement("TRANS_CONT_LOC_LOG");
                    trans_cont_loc_log.appendChild(document.createTextNode(transactionContent.getMemo()));
                    trans_cont.appendChild(trans_cont_loc_log);

                    Element trans_cont_loc_lat = document.createElement("TRANS_CONT_LOC_LAT");
                    trans_cont_loc_lat.appendChild(document.createTextNode(transactionContent.getCardNumber()));
                    trans_cont.appendChild(trans_cont_loc_lat);

                    Element trans_cont_mem_id = document.createElement("TRANS_CONT_MEM_ID");
                    trans_cont_mem_id.appendChild(document.createTextNode(transactionContent.getPaidAmount().toString()));
                    trans_cont.appendChild(trans_cont_mem_id);
                }

                Element payment_data = document.createElement("PAYMENT_DATA");
                trans.appendChild(payment_data);

                // Payments linked to this transaction: the transaction id and flag 0 are passed
                // here, while the standalone payment section below passes transaction id 0 and
                // flag 1. Each result becomes a PAYMENT element inside PAYMENT_DATA.
                ArrayList<PaymentRecord> invoicePayments = database.getPendingPayments(companyID, transactions.getUserId(), 0, session.getModUser());
                for (int k = 0; k < invoicePayments.size(); k++) {
                    PaymentRecord payments = invoicePayments.get(k);

                    Element payment = document.createElement("PAYMENT");
                    payment_data.appendChild(payment);

                    Element paid_date = document.createElement("PAID_DATE");
                    paid_date.appendChild(document.createTextNode(payments.getPaidDate()));
                    payment.appendChild(paid_date);

                    Element paid_amount = document.createElement("PAID_AMOUNT");
                    paid_amount.appendChild(document.createTextNode(payments.getAmount().toString()));
                    payment.appendChild(paid_amount);

                    Element pay_term = document.createElement("PAY_TERM");
                    pay_term.appendChild(document.createTextNode(payments.getPayTerm()));
                    payment.appendChild(pay_term);

                    Element chq_cc_number = document.createElement("CHQ_CC_NUMBER");
                    chq_cc_number.appendChild(document.createTextNode(payments.getChequeCcNumber()));
                    payment.appendChild(chq_cc_number);

                    Element chq_date = document.createElement("CHQ_DATE");
                    chq_date.appendChild(document.createTextNode(payments.getChequeDate()));
                    payment.appendChild(chq_date);

                    Element bank_acc_id = document.createElement("BANK_ACC_ID");
                    bank_acc_id.appendChild(document.createTextNode(payments.getBankAccountId().toString()));
                    payment.appendChild(bank_acc_id);

                    Element pay_loc_log = document.createElement("PAY_LOC_LOG");
                    pay_loc_log.appendChild(document.createTextNode(payments.getPayLocLog()));
                    payment.appendChild(pay_loc_log);

                    Element pay_loc_lat = document.createElement("PAY_LOC_LAT");
                    pay_loc_lat.appendChild(document.createTextNode(payments.getPayLocLat()));
                    payment.appendChild(pay_loc_lat);
                }
            }

            // The whole document is serialized by documentToString, which throws RuntimeException
            // on any failure. Neither catch clause below handles it, so it ends the whole export.
            if (isDataAvailable) {
                String xmlString = documentToString(document);

                // Installs a VM policy built with no detections, replacing any VM policy set
                // before, so no VM-level StrictMode checks apply in the process from here on. The
                // later sections repeat the call, which changes nothing more.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                // Write the string to a file
                File file = new File(storeDir + "inv.xml");
                FileWriter fileWriter = new FileWriter(file);

                fileWriter.append(xmlString);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (ParserConfigurationException exception) {
            Log.e("Error: ", exception.getMessage());
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }

        // Reset so that an empty invoice list does not stop the GRN file from being written.
        isDataAvailable = true;

        // Same folder as storeDir, recomputed under new names and used by the remaining four
        // sections.
        String baseDir1 = context.getExternalFilesDir(null).getAbsolutePath();
        String storeDir1 = baseDir1 + File.separator + "Labtech/";
        File f1 = new File(storeDir1);
        if (!f1.exists()) {
            f1.mkdirs();
        }

        try {
            // Grn
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // Root element
            Element root = document.createElement("TRANS_LIST");
            document.appendChild(root);

            // Rows for grn.xml come from getSalesTransactions. Their TRANS elements carry
            // STOCK_LOC and the AGT_ fields in place of customer and contact fields, and there is
            // no payment section.
            ArrayList<CompanyProfile> salesTransactions = database.getSalesTransactions(companyID, session.getModUser(), 0, "", "");
            if (salesTransactions.size() == 0) {
                isDataAvailable = false;
            }

            for (int i = 0; i < salesTransactions.size(); i++) {
                CompanyProfile transactions = salesTransactions.get(i);

                Element trans = document.createElement("TRANS");
                root.appendChild(trans);

                Element trans_finact = document.createElement("TRANS_FINACT");
                trans_finact.appendChild(document.createTextNode(transactions.getCompanyId().toString()));
                trans.appendChild(trans_finact);

                Element trans_id = document.createElement("TRANS_ID");
                trans_id.appendChild(document.createTextNode(transactions.getUserId().toString()));
                trans.appendChild(trans_id);

                Element stock_loc_id = document.createElement("STOCK_LOC_ID");
                stock_loc_id.appendChild(document.createTextNode(transactions.getStoreId().toString()));
                trans.appendChild(stock_loc_id);

                Element stock_loc = document.createElement("STOCK_LOC");
                stock_loc.appendChild(document.createTextNode(transactions.getTitle()));
                trans.appendChild(stock_loc);

                Element trans_no = document.createElement("TRANS_NO");
                trans_no.appendChild(document.createTextNode(transactions.getEmail()));
                trans.appendChild(trans_no);

                // Same padding and date-prefix rule as in the invoice section, applied with the
                // same two settings.
                String referenceNumberPrefix = "";
                if (referenceNumberLength != 0) {
                    int refNoLength = transactions.getPhone().length();
                    if (refNoLength < referenceNumberLength) {
                        for (int x = 0; x < referenceNumberLength - refNoLength; x++) {
                            referenceNumberPrefix += "0";
                        }
                    }
                }
                // Check whether to use bill date as prefix
                if (referenceNumberBasedOnDate == 1) {
                    referenceNumberPrefix = transactions.getCode().substring(2, 10).replace("-", "") + referenceNumberPrefix;
                }

                Element bill_no = document.createElement("BILL_NO");
                bill_no.appendChild(document.createTextNode(referenceNumberPrefix + transactions.getPhone()));
                trans.appendChild(bill_no);

                Element trans_type = document.createElement("TRANS_TYPE");
                trans_type.appendChild(document.createTextNode(transactions.getBranchId().toString()));
                trans.appendChild(trans_type);

                Element agt_id = document.createElement("AGT_ID");
                agt_id.appendChild(document.createTextNode(transactions.getZipCode().toString()));
                trans.appendChild(agt_id);

                Element agt_code = document.createElement("AGT_CODE");
                agt_code.appendChild(document.createTextNode(transactions.getState()));
                trans.appendChild(agt_code);

                Element agt_name = document.createElement("AGT_NAME");
                agt_name.appendChild(document.createTextNode(transactions.getStreet()));
                trans.appendChild(agt_name);

                Element dit_id = document.createElement("DIT_ID");
                dit_id.appendChild(document.createTextNode(transactions.getSortOrder().toString()));
                trans.appendChild(dit_id);

                Element dit_code = document.createElement("DIT_CODE");
                dit_code.appendChild(document.createTextNode(transactions.getFax()));
                trans.appendChild(dit_code);

                Element dit_name = document.createElement("DIT_NAME");
                dit_name.appendChild(document.createTextNode(transactions.getWebsite()));
                trans.appendChild(dit_name);

                Element trans_date = document.createElement("TRANS_DATE");
                trans_date.appendChild(document.createTextNode(transactions.getCode()));
                trans.appendChild(trans_date);

                Element disk_type = document.createElement("DISC_TYPE");
                disk_type.appendChild(document.createTextNode(transactions.getLogoUrl()));
                trans.appendChild(disk_type);

                Element disk_rate = document.createElement("DISC_RATE");
                disk_rate.appendChild(document.createTextNode(transactions.getDiscountRate().toString()));
                trans.appendChild(disk_rate);

                Element transport = document.createElement("TRANSPORT");
                transport.appendChild(document.createTextNode(transactions.getTotalAmount().toString()));
                trans.appendChild(transport);

                Element mem_id = document.createElement("MEM_ID");
                mem_id.appendChild(document.createTextNode(transactions.getPageCount().toString()));
                trans.appendChild(mem_id);

                Element trans_cont_data = document.createElement("TRANS_CONT_DATA");
                trans.appendChild(trans_cont_data);

                // Line items use the same query as the invoice section but write P1 to P5 and FREE
                // in place of UP, the item discount elements and the location elements.
                ArrayList<InvoiceRecord> transactionContents = database.getTransactionItems(companyID, transactions.getUserId(), session.getModUser());

                for (int j = 0; j < transactionContents.size(); j++) {
                    InvoiceRecord transactionContent = transactionContents.get(j);

                    Element trans_cont = document.createElement("TRANS_CONT");
                    trans_cont_data.appendChild(trans_cont);

                    Element trans_cont_finact = document.createElement("TRANS_CONT_FINACT");
                    trans_cont_finact.appendChild(document.createTextNode(transactionContent.getPaymentMethod().toString()));
                    trans_cont.appendChild(trans_cont_finact);

                    Element trans_cont_id = document.createElement("TRANS_CONT_ID");
                    trans_cont_id.appendChild(document.createTextNode(transactionContent.getOrderId().toString()));
                    trans_cont.appendChild(trans_cont_id);

                    Element item_id = document.createElement("ITEM_ID");
                    item_id.appendChild(document.createTextNode(transactionContent.getServiceId().toString()));
                    trans_cont.appendChild(item_id);

                    Element item_code = document.createElement("ITEM_CODE");
                    item_code.appendChild(document.createTextNode(transactionContent.getReceiptNumber()));
                    trans_cont.appendChild(item_code);

                    Element item_name = document.createElement("ITEM_NAME");
                    item_name.appendChild(document.createTextNode(transactionContent.getCustomerCode()));
                    trans_cont.appendChild(item_name);

                    Element unit = document.createElement("UNIT");
                    unit.appendChild(document.createTextNode(transactionContent.getStatus().toString()));
                    trans_cont.appendChild(unit);

                    Element cat_1 = document.createElement("CAT_1");
                    cat_1.appendChild(document.createTextNode(transactionContent.getReference()));
                    trans_cont.appendChild(cat_1);

                    Element cost = document.createElement("COST");
                    cost.appendChild(document.createTextNode(transactionContent.getUnitPrice().toString()));
                    trans_cont.appendChild(cost);

                    Element rt = document.createElement("RT");
                    rt.appendChild(document.createTextNode(transactionContent.getItemPrice().toString()));
                    trans_cont.appendChild(rt);

                    Element wh = document.createElement("WH");
                    wh.appendChild(document.createTextNode(transactionContent.getLineTotal().toString()));
                    trans_cont.appendChild(wh);

                    Element p1 = document.createElement("P1");
                    p1.appendChild(document.createTextNode(transactionContent.getChangeAmount().toString()));
                    trans_cont.appendChild(p1);

                    Element p2 = document.createElement("P2");
                    p2.appendChild(document.createTextNode(transactionContent.getDiscountAmount().toString()));
                    trans_cont.appendChild(p2);

                    Element p3 = document.createElement("P3");
                    p3.appendChild(document.createTextNode(transactionContent.getTaxAmount().toString()));
                    trans_cont.appendChild(p3);

                    Element p4 = document.createElement("P4");
                    p4.appendChild(document.createTextNode(transactionContent.getShippingFee().toString()));
                    trans_cont.appendChild(p4);

                    Element p5 = document.createElement("P5");
                    p5.appendChild(document.createTextNode(transactionContent.getRoundingAdjust().toString()));
                    trans_cont.appendChild(p5);

                    Element qty = document.createElement("QTY");
                    qty.appendChild(document.createTextNode(transactionContent.getSubTotal().toString()));
                    trans_cont.appendChild(qty);

                    Element free = document.createElement("FREE");
                    // extraFee is read as a field; toString on it throws NullPointerException when
                    // it is null.
                    free.appendChild(document.createTextNode(transactionContent.extraFee.toString()));
                    trans_cont.appendChild(free);

                    Element trans_cont_mem_id = document.createElement("TRANS_CONT_MEM_ID");
                    trans_cont_mem_id.appendChild(document.createTextNode(transactionContent.getPaidAmount().toString()));
                    trans_cont.appendChild(trans_cont_mem_id);
                }
            }

            if (isDataAvailable) {
                String xmlString = documentToString(document);

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                // Write the string to a file
                File file = new File(storeDir1 + "grn.xml");
                FileWriter fileWriter = new FileWriter(file);

                fileWriter.append(xmlString);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (ParserConfigurationException exception) {
            Log.e("Error: ", exception.getMessage());
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }

        // Reset before the expense section so the GRN result does not carry over.
        isDataAvailable = true;

        try {
            // Expense
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // Expense Root element
            Element root = document.createElement("EXPENSE_LIST");
            document.appendChild(root);

            // Expenses for the company and mod-user become EXPENSES elements. The first four
            // values are written as text directly, and only the amount goes through toString.
            ArrayList<Expense> expenseRecords = database.getExpenses(companyID, session.getModUser());
            if (expenseRecords.size() == 0) {
                isDataAvailable = false;
            }

            for (int i = 0; i < expenseRecords.size(); i++) {
                Expense expense = expenseRecords.get(i);

                Element expenses = document.createElement("EXPENSES");
                root.appendChild(expenses);

                Element expense_type = document.createElement("EXPENSE_TYPE");
                expense_type.appendChild(document.createTextNode(expense.getExpenseType()));
                expenses.appendChild(expense_type);

                Element sub_expense_type = document.createElement("SUB_EXPENSE_TYPE");
                sub_expense_type.appendChild(document.createTextNode(expense.getSubExpenseType()));
                expenses.appendChild(sub_expense_type);

                Element expense_date = document.createElement("EXPENSE_DATE");
                expense_date.appendChild(document.createTextNode(expense.getExpenseDate()));
                expenses.appendChild(expense_date);

                Element expense_remarks = document.createElement("EXPENSE_REMARKS");
                expense_remarks.appendChild(document.createTextNode(expense.getRemarks()));
                expenses.appendChild(expense_remarks);

                Element amount = document.createElement("AMOUNT");
                amount.appendChild(document.createTextNode(expense.getAmount().toString()));
                expenses.appendChild(amount);
            }

            if (isDataAvailable) {
                String xmlString = documentToString(document);

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                // Write the string to a file
                File file = new File(storeDir1 + "exp.xml");
                FileWriter fileWriter = new FileWriter(file);

                fileWriter.append(xmlString);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (ParserConfigurationException exception) {
            Log.e("Error: ", exception.getMessage());
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }

        // Reset before the register section.
        isDataAvailable = true;

        try {
            // Register
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // Root element
            Element root = document.createElement("REGISTER_LIST");
            document.appendChild(root);

            // Register records for reg.xml come from getRegisters with 0 as the second argument.
            // Each REGISTER element carries many numeric columns written through toString.
            ArrayList<ProductRecord> registers = database.getRegisters(companyID, 0, session.getModUser());
            if (registers.size() == 0) {
                isDataAvailable = false;
            }

            for (int i = 0; i < registers.size(); i++) {
                ProductRecord register = registers.get(i);

                Element reg = document.createElement("REGISTER");
                root.appendChild(reg);

                Element finact = document.createElement("FINACT");
                finact.appendChild(document.createTextNode(register.getRowId().toString()));
                reg.appendChild(finact);

                Element reg_type = document.createElement("REG_TYPE");
                reg_type.appendChild(document.createTextNode(register.getTypeId().toString()));
                reg.appendChild(reg_type);

                Element reg_id = document.createElement("REG_ID");
                reg_id.appendChild(document.createTextNode(register.getCategoryId().toString()));
                reg.appendChild(reg_id);

                Element reg_code = document.createElement("REG_CODE");
                reg_code.appendChild(document.createTextNode(register.getCode()));
                reg.appendChild(reg_code);

                Element reg_name = document.createElement("REG_NAME");
                reg_name.appendChild(document.createTextNode(register.getName()));
                reg.appendChild(reg_name);

                Element unit = document.createElement("UNIT");
                unit.appendChild(document.createTextNode(register.getUnit()));
                reg.appendChild(unit);

                Element cost = document.createElement("COST");
                cost.appendChild(document.createTextNode(register.getPrice().toString()));
                reg.appendChild(cost);

                Element rt = document.createElement("RT");
                rt.appendChild(document.createTextNode(register.getBuyPrice().toString()));
                reg.appendChild(rt);

                Element wh = document.createElement("WH");
                wh.appendChild(document.createTextNode(register.getTax().toString()));
                reg.appendChild(wh);

                Element p1 = document.createElement("P1");
                p1.appendChild(document.createTextNode(register.getDiscount().toString()));
                reg.appendChild(p1);

                Element p2 = document.createElement("P2");
                p2.appendChild(document.createTextNode(register.getMinStock().toString()));
                reg.appendChild(p2);

                Element p3 = document.createElement("P3");
                p3.appendChild(document.createTextNode(register.getMaxStock().toString()));
                reg.appendChild(p3);

                Element p4 = document.createElement("P4");
                p4.appendChild(document.createTextNode(register.getReorderQty().toString()));
                reg.appendChild(p4);

                Element p5 = document.createElement("P5");
                p5.appendChild(document.createTextNode(register.getMaxPrice().toString()));
                reg.appendChild(p5);

                Element address = document.createElement("ADDRESS");
                address.appendChild(document.createTextNode(register.getDescription()));
                reg.appendChild(address);

                Element mob_1 = document.createElement("MOB_1");
                mob_1.appendChild(document.createTextNode(register.getBarcode()));
                reg.appendChild(mob_1);

                Element mob_2 = document.createElement("MOB_2");
                mob_2.appendChild(document.createTextNode(register.getBrand()));
                reg.appendChild(mob_2);

                Element mob_3 = document.createElement("MOB_3");
                mob_3.appendChild(document.createTextNode(register.getImageUrl()));
                reg.appendChild(mob_3);

                Element email = document.createElement("EMAIL");
                email.appendChild(document.createTextNode(register.getNotes()));
                reg.appendChild(email);

                Element rtma = document.createElement("RTMA");
                rtma.appendChild(document.createTextNode(register.getWidth().toString()));
                reg.appendChild(rtma);

                Element rtmi = document.createElement("RTMI");
                rtmi.appendChild(document.createTextNode(register.getHeight().toString()));
                reg.appendChild(rtmi);

                Element whma = document.createElement("WHMA");
                whma.appendChild(document.createTextNode(register.getCost().toString()));
                reg.appendChild(whma);

                Element whmi = document.createElement("WHMI");
                whmi.appendChild(document.createTextNode(register.getDepth().toString()));
                reg.appendChild(whmi);

                Element p1ma = document.createElement("P1MA");
                p1ma.appendChild(document.createTextNode(register.getLastCost().toString()));
                reg.appendChild(p1ma);

                Element p1mi = document.createElement("P1MI");
                p1mi.appendChild(document.createTextNode(register.getStock().toString()));
                reg.appendChild(p1mi);

                Element p2ma = document.createElement("P2MA");
                p2ma.appendChild(document.createTextNode(register.getWeight().toString()));
                reg.appendChild(p2ma);

                Element p2mi = document.createElement("P2MI");
                p2mi.appendChild(document.createTextNode(register.getOpeningBalance().toString()));
                reg.appendChild(p2mi);

                Element p3ma = document.createElement("P3MA");
                p3ma.appendChild(document.createTextNode(register.getVolume().toString()));
                reg.appendChild(p3ma);

                Element p3mi = document.createElement("P3MI");
                p3mi.appendChild(document.createTextNode(register.getSellPrice().toString()));
                reg.appendChild(p3mi);

                Element p4ma = document.createElement("P4MA");
                p4ma.appendChild(document.createTextNode(register.getMinPrice().toString()));
                reg.appendChild(p4ma);

                Element p4mi = document.createElement("P4MI");
                p4mi.appendChild(document.createTextNode(register.getQuantity().toString()));
                reg.appendChild(p4mi);

                Element p5ma = document.createElement("P5MA");
                p5ma.appendChild(document.createTextNode(register.getAverageCost().toString()));
                reg.appendChild(p5ma);

                Element p5mi = document.createElement("P5MI");
                p5mi.appendChild(document.createTextNode(register.getClosingBalance().toString()));
                reg.appendChild(p5mi);

                // TRADE_ROUTE is created here but appended after REG_LAT, so it is the last child
                // of REGISTER. A null color leaves it an empty element instead of passing null to
                // createTextNode.
                Element trade_route = document.createElement("TRADE_ROUTE");
                if (register.getColor() != null) {
                    trade_route.appendChild(document.createTextNode(register.getColor()));
                }

                Element reg_log = document.createElement("REG_LOG");
                reg_log.appendChild(document.createTextNode(register.getLabel()));
                reg.appendChild(reg_log);

                Element reg_lat = document.createElement("REG_LAT");
                reg_lat.appendChild(document.createTextNode(register.getTag()));
                reg.appendChild(reg_lat);

                reg.appendChild(trade_route);
            }

            if (isDataAvailable) {
                String xmlString = documentToString(document);

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                // Write the string document to a file
                File file = new File(storeDir1 + "reg.xml");
                FileWriter fileWriter = new FileWriter(file);

                fileWriter.append(xmlString);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (ParserConfigurationException exception) {
            Log.e("Error: ", exception.getMessage());
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }

        // Reset before the payment section.
        isDataAvailable = true;

        try {
            // Payment
            DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // Payment Root element
            Element root = document.createElement("PAYMENT_LIST");
            document.appendChild(root);

            // Payments not tied to a bill: transaction id 0 and flag 1, the reverse of the
            // per-transaction query in the invoice section. Each PAYMENTS element also carries
            // TRANS_ID and CASHIER_ID, which the nested PAYMENT elements leave out.
            ArrayList<PaymentRecord> payments = database.getPendingPayments(companyID, 0, 1, session.getModUser());
            if (payments.size() == 0) {
                isDataAvailable = false;
            }

            for (int i = 0; i < payments.size(); i++) {
                PaymentRecord paymentRecord = payments.get(i);

                Element payment = document.createElement("PAYMENTS");
                root.appendChild(payment);

                Element trans_id = document.createElement("TRANS_ID");
                trans_id.appendChild(document.createTextNode(paymentRecord.getTransId().toString()));
                payment.appendChild(trans_id);

                Element cashier_id = document.createElement("CASHIER_ID");
                cashier_id.appendChild(document.createTextNode(paymentRecord.getCashierId().toString()));
                payment.appendChild(cashier_id);

                Element paid_date = document.createElement("PAID_DATE");
                paid_date.appendChild(document.createTextNode(paymentRecord.getPaidDate()));
                payment.appendChild(paid_date);

                Element paid_amount = document.createElement("PAID_AMOUNT");
                paid_amount.appendChild(document.createTextNode(paymentRecord.getAmount().toString()));
                payment.appendChild(paid_amount);

                Element pay_term = document.createElement("PAY_TERM");
                pay_term.appendChild(document.createTextNode(paymentRecord.getPayTerm()));
                payment.appendChild(pay_term);

                Element chq_cc_number = document.createElement("CHQ_CC_NUMBER");
                chq_cc_number.appendChild(document.createTextNode(paymentRecord.getChequeCcNumber()));
                payment.appendChild(chq_cc_number);

                Element chq_date = document.createElement("CHQ_DATE");
                chq_date.appendChild(document.createTextNode(paymentRecord.getChequeDate()));
                payment.appendChild(chq_date);

                Element bank_acc_id = document.createElement("BANK_ACC_ID");
                bank_acc_id.appendChild(document.createTextNode(paymentRecord.getBankAccountId().toString()));
                payment.appendChild(bank_acc_id);

                Element pay_loc_log = document.createElement("PAY_LOC_LOG");
                pay_loc_log.appendChild(document.createTextNode(paymentRecord.getPayLocLog()));
                payment.appendChild(pay_loc_log);

                Element pay_loc_lat = document.createElement("PAY_LOC_LAT");
                pay_loc_lat.appendChild(document.createTextNode(paymentRecord.getPayLocLat()));
                payment.appendChild(pay_loc_lat);
            }

            if (isDataAvailable) {
                String xmlString = documentToString(document);

                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                // Write the string to a file
                File file = new File(storeDir1 + "pay.xml");
                FileWriter fileWriter = new FileWriter(file);

                fileWriter.append(xmlString);
                fileWriter.flush();
                fileWriter.close();
            }
        } catch (ParserConfigurationException exception) {
            Log.e("Error: ", exception.getMessage());
        } catch (IOException exception1) {
            exception1.printStackTrace();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back always opens the dashboard and finishes this screen instead of returning to the
        // previous activity. The system back key reaches this method even on a first install, when
        // the toolbar arrow is hidden.
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    /**
     * Serializes a DOM with the platform Transformer: XML declaration kept, indentation on,
     * encoding UTF-8. The result is a String, so UTF-8 appears only in the declaration until a
     * caller writes the bytes. Any failure, checked or not, is rethrown as RuntimeException with
     * the cause attached.
     */
    @SuppressWarnings("AccessStaticViaInstance")
    public static String documentToString(Document document) {
        try {
            StringWriter stringWriter = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
            return stringWriter.toString();
        } catch (Exception e) {
            throw new RuntimeException("Error converting to String", e);
        }
    }

    /**
     * Streams a URL to localFile with HttpURLConnection, 4 KB at a time. Any status other than 200
     * raises IOException; that and every other exception are printed and localFile is deleted. The
     * caller gets no exception and only sees the missing file. Redirects are followed unless
     * setFollowRedirects(false) has already run in the process, which DownloadLogoTask does.
     */
    public final void downloadFile(String remoteFile, String localFile) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;

        try {
            URL url = new URL(remoteFile);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // getResponseCode is called again for the log line and the exception message.
            // HttpURLConnection caches the status, so no new request is made.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d(
                        "downloadZipFile",
                        "Server ResponseCode=" + conn.getResponseCode() + " ResponseMessage=" + conn.getResponseMessage());
                throw new IOException("Server ResponseCode=" + conn.getResponseCode());
            }
            is = conn.getInputStream();

            String destinationFilePath = localFile;
            Log.d("downloadZipFile", "destinationFilePath=" + destinationFilePath);

            File f = new File(destinationFilePath);
            // createNewFile makes an empty file only if none exists; the FileOutputStream below
            // truncates an existing file either way.
            f.createNewFile();

            os = new FileOutputStream(destinationFilePath);
            byte[] buff = new byte[1024 * 4];
            int len;
            // read returns -1 only at the end of the stream; a return of 0 keeps the loop going,
            // and the write copies only the bytes read.
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            // Streams are closed here and again in finally. Closing an already closed stream does
            // nothing, so the finally block matters only when an exception skipped this block.
            try {
                os.close();
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            conn.disconnect();
            Log.d("downloadZipFile", "f.getParentFile().getPath()="
                    + f.getParentFile().getPath());
            Log.d("downloadZipFile",
                    "f.getName()="
                            + f.getName().replace(".zip", ""));

        } catch (Exception ex) {
            ex.printStackTrace();
            // Deletes a partial or empty file so that a failed download leaves nothing to extract,
            // and the caller's later parse fails on the missing XML.
            new File(localFile).delete();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (conn != null)
                conn.disconnect();

        }
    }

    /**
     * Downloads the _12 archive and imports each agents_distributor element as two register rows:
     * the agent under type 1 and the distributor under type 12, with the agent's row id as parent.
     * Rows are found by company, type and code; a match is updated, otherwise a row is inserted.
     * Started by SyncSettingsTask; its onPostExecute starts SyncItemsTask.
     */
    public final class SyncAgentsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // downloadFile reports failure only by deleting the zip. The code goes on either
                // way, and a failure surfaces as a missing XML file in the parse below.
                downloadFile(cloudUrl.toString(), zipFileName);

                // zip4j opens the archive with the session email's characters as password. A wrong
                // password or a missing zip throws inside extractAll, and the following catch
                // discards that exception.
                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    // extractAll writes the archive's entries into storeDir, where the parse below
                    // expects abcd_12.xml. The zip is deleted only after a successful extraction,
                    // so a failed one leaves it in the folder.
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                // records is cleared first so that a parse failure does not leave the previous
                // step's NodeList in the field.
                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // parse throws when the XML file is missing or malformed. The outer catch then
                // deletes the company's local data, and the chain still moves on.
                Document doc = db.parse(actualFile);
                // normalize merges adjacent text nodes, so the first child that getTagValue reads
                // holds the whole text of a tag.
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("agents_distributor");

                // The bar's maximum becomes the record count. This call and the increments below
                // run on the background thread against the dialog created in onPreExecute.
                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    // getElementsByTagName returns only element nodes, so this check passes for
                    // every item of these lists.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        // An element with no children, such as an empty self-closing tag, is
                        // skipped. A non-empty one must contain every tag read below, because
                        // getTagValue throws on a missing tag and that exception ends the whole
                        // import in the catch.
                        if (e.getLastChild() != null) {
                            // parseInt throws NumberFormatException on empty or non-numeric text,
                            // including the "" that getTagValue returns for an empty tag. This
                            // also ends the step in the catch and deletes the company's data.
                            Integer agtId = Integer.parseInt(getTagValue("AGT_ID", e));
                            String agtCode = getTagValue("AGT_CODE", e);
                            String agtName = getTagValue("AGT_NAME", e);
                            Integer ditId = Integer.parseInt(getTagValue("DIT_ID", e));
                            String ditCode = getTagValue("DIT_CODE", e);
                            String ditName = getTagValue("DIT_NAME", e);

                            Integer companyId = 0;
                            long agtRegisterId = 0L;
                            long ditRegisterId = 0L;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            // Getting register Id
                            Cursor cursor1 = database.getRegisterIdByCode(companyId, 1, agtCode);
                            while (cursor1.moveToNext()) {
                                agtRegisterId = cursor1.getInt(0);
                            }

                            // Getting register Id
                            Cursor cursor2 = database.getRegisterIdByCode(companyId, 12, ditCode);
                            while (cursor2.moveToNext()) {
                                ditRegisterId = cursor2.getInt(0);
                            }
                            cursor2.close();

                            // insertRegisterDetailed returns the new row id. That id replaces 0 so
                            // that the distributor insert below can name this agent as parent.
                            // Apart from ids, type, code and name, the arguments are blanks and
                            // zeros, with a 1 after the five category zeros.
                            if (agtRegisterId == 0L) {
                                agtRegisterId = database.insertRegisterDetailed(
                                        companyId,
                                        agtId,
                                        0,
                                        1,
                                        agtCode,
                                        agtName,
                                        "",
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        0,
                                        1,
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            } else {
                                // An existing agent keeps its row id while server id, code and
                                // name are rewritten and the other fields reset to blanks and
                                // zeros. Integer.parseInt(Long.toString(...)) narrows the long id
                                // and throws NumberFormatException if it is beyond int range.
                                database.updateRegister(
                                        Integer.parseInt(Long.toString(agtRegisterId)),
                                        agtId,
                                        1,
                                        agtCode,
                                        agtName,
                                        "",
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            }

                            // A new distributor is inserted with the agent row id as its third
                            // argument. The update path passes no parent, so an existing
                            // distributor keeps the link it was created with.
                            if (ditRegisterId == 0L) {
                                database.insertRegisterDetailed(
                                        companyId,
                                        ditId,
                                        Integer.parseInt(Long.toString(agtRegisterId)),
                                        12,
                                        ditCode,
                                        ditName,
                                        "",
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        0,
                                        1,
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            } else {
                                database.updateRegister(
                                        Integer.parseInt(Long.toString(ditRegisterId)),
                                        ditId,
                                        12,
                                        ditCode,
                                        ditName,
                                        "",
                                        0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        0.0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        0,
                                        0,
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            }
                        }
                    }
                }

                // The extracted XML is deleted only after a full import. When the catch runs
                // instead, the file stays in the folder.
                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                // Any exception, whether a missing file, a bad number or a database error, is
                // printed, and then deleteCompanyData removes the session company's local data.
                // doInBackground still returns normally, so onPostExecute runs and the chain goes
                // on to the next step.
                e.printStackTrace();

                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();
                database.deleteCompanyData(companyId);
            }
            return null;
        }

        /**
         * Runs on the main thread before doInBackground. The dialog starts with maximum 0 and gets
         * its real maximum once the XML has been parsed.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Agents and Distributors");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the next task's onPreExecute replaces the field. Then
            // the _2 archive URL is built and SyncItemsTask starts.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_2.zip";

            // Starting download
            new SyncItemsTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _13 archive and imports each representative element as a register row of type
     * 13, found by company, server id ID and type. UD fills the customer-id slot, and M1, M2, M3
     * and EM fill four text slots. Started by SyncBankAccountsTask and the last step of the
     * download chain.
     */
    public final class SyncRepresentativesTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                // Same naming rule as the other steps, with step number 13.
                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_13.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_13.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("representative");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // ID and UD must be integers; CO, NA and the four contact tags are
                            // read as text, and any of these tags missing throws.
                            Integer regId = Integer.parseInt(getTagValue("ID", e));
                            Integer customerId = Integer.parseInt(getTagValue("UD", e));
                            Integer registerType = 13;
                            String code = getTagValue("CO", e);
                            String name = getTagValue("NA", e);
                            // The run of zero locals fills the numeric slots of
                            // insertRegisterDetailed and updateRegister; representatives carry no
                            // prices, limits or stock.
                            Integer extra1 = 0;
                            Double price = 0.0;
                            Double buyPrice = 0.0;
                            Double tax = 0.0;
                            Double discount = 0.0;
                            Double minStock = 0.0;
                            Double maxStock = 0.0;
                            Double reorderQty = 0.0;
                            Double maxPrice = 0.0;
                            Double width = 0.0;
                            Double height = 0.0;
                            Double cost = 0.0;
                            Double depth = 0.0;
                            Double lastCost = 0.0;
                            Double stock = 0.0;
                            Double minPrice = 0.0;
                            Double avCost = 0.0;
                            Double openingBalance = 0.0;
                            Double sellPrice = 0.0;
                            Double lastPrice = 0.0;
                            Double maPrice = 0.0;
                            Double grossWeight = 0.0;
                            Double p5Min = 0.0;
                            String email = getTagValue("M1", e);
                            String address = getTagValue("M2", e);
                            String phone = getTagValue("M3", e);
                            String mobile = getTagValue("EM", e);
                            Integer cat1 = 0;
                            Integer cat2 = 0;
                            Integer cat3 = 0;
                            Integer cat4 = 0;
                            Integer cat5 = 0;

                            Integer companyId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            Integer registerId = 0;

                            // Getting register Id
                            Cursor cursor1 = database.getRegisterIdByRegId(companyId, regId, registerType);
                            while (cursor1.moveToNext()) {
                                registerId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            // New rows take the 1 and 0 flags after the categories.
                            // openingBalance, 0.0, fills two slots in the insert call and one in
                            // the update call.
                            if (registerId == 0) {
                                database.insertRegisterDetailed(
                                        companyId,
                                        regId,
                                        customerId,
                                        registerType,
                                        code,
                                        name,
                                        "",
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        openingBalance,
                                        "",
                                        "",
                                        email,
                                        address,
                                        phone,
                                        mobile,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        1,
                                        0,
                                        width,
                                        height,
                                        cost,
                                        depth,
                                        lastCost,
                                        stock,
                                        minPrice,
                                        avCost,
                                        openingBalance,
                                        sellPrice,
                                        lastPrice,
                                        maPrice,
                                        grossWeight,
                                        p5Min,
                                        "",
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            } else {
                                // The update rewrites every passed field, so values changed
                                // locally on an existing representative are replaced with the
                                // downloaded ones or reset to zero.
                                database.updateRegister(
                                        registerId,
                                        regId,
                                        registerType,
                                        code,
                                        name,
                                        "",
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        openingBalance,
                                        "",
                                        "",
                                        email,
                                        address,
                                        phone,
                                        mobile,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                // Same recovery as the other steps: the company's local data is deleted, and
                // onPostExecute still ends the chain as on success.
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Sales Representatives");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Ends the download chain. Except on a first install, one B point is reported. The
         * download key is stored under storeId, the dialog closed, the session cleared with
         * clearKeepCompany, and the login screen opened, finishing this activity. This runs even
         * when a step after business details failed and deleted the company's data.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Last step of the download chain
            if (session.getInstall().intValue() != 1) {
                updatePoints(DataSyncActivity.this, session.getEmail(), "B", 1);
            }
            database.saveSetting(storeId, "DATA DOWNLOAD KEY", downloadKey);
            progressDialog.dismiss();
            session.clearKeepCompany();
            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Downloads the _11 archive and imports bank_account elements as register rows of type 9,
     * found by server id ID. NU, BK and BR fill three text slots, the address slot gets "", and
     * the customer-id slot is 0. Started by SyncStocksTask; its onPostExecute starts
     * SyncRepresentativesTask.
     */
    public final class SyncBankAccountsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_11.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_11.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("bank_account");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // Only ID is parsed as a number; CO, NA, NU, BK and BR are text, and
                            // each must be present in a non-empty record.
                            Integer regId = Integer.parseInt(getTagValue("ID", e));
                            Integer customerId = 0;
                            Integer registerType = 9;
                            String code = getTagValue("CO", e);
                            String name = getTagValue("NA", e);
                            Integer extra1 = 0;
                            Double price = 0.0;
                            Double buyPrice = 0.0;
                            Double tax = 0.0;
                            Double discount = 0.0;
                            Double minStock = 0.0;
                            Double maxStock = 0.0;
                            Double reorderQty = 0.0;
                            Double maxPrice = 0.0;
                            Double width = 0.0;
                            Double height = 0.0;
                            Double cost = 0.0;
                            Double depth = 0.0;
                            Double lastCost = 0.0;
                            Double stock = 0.0;
                            Double minPrice = 0.0;
                            Double avCost = 0.0;
                            Double openingBalance = 0.0;
                            Double sellPrice = 0.0;
                            Double lastPrice = 0.0;
                            Double maPrice = 0.0;
                            Double grossWeight = 0.0;
                            Double p5Min = 0.0;
                            String number = getTagValue("NU", e);
                            String bank = getTagValue("BK", e);
                            String branch = getTagValue("BR", e);
                            String address = "";
                            Integer cat1 = 0;
                            Integer cat2 = 0;
                            Integer cat3 = 0;
                            Integer cat4 = 0;
                            Integer cat5 = 0;

                            Integer companyId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            Integer registerId = 0;

                            // Getting register Id
                            Cursor cursor1 = database.getRegisterIdByRegId(companyId, regId, registerType);
                            while (cursor1.moveToNext()) {
                                registerId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            // Insert when no type-9 row has this server id, otherwise update that
                            // row in place with the same field values.
                            if (registerId == 0) {
                                database.insertRegisterDetailed(
                                        companyId,
                                        regId,
                                        customerId,
                                        registerType,
                                        code,
                                        name,
                                        "",
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        openingBalance,
                                        "",
                                        "",
                                        number,
                                        bank,
                                        branch,
                                        address,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        1,
                                        0,
                                        width,
                                        height,
                                        cost,
                                        depth,
                                        lastCost,
                                        stock,
                                        minPrice,
                                        avCost,
                                        openingBalance,
                                        sellPrice,
                                        lastPrice,
                                        maPrice,
                                        grossWeight,
                                        p5Min,
                                        "",
                                        "",
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            } else {
                                database.updateRegister(
                                        registerId,
                                        regId,
                                        registerType,
                                        code,
                                        name,
                                        "",
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        openingBalance,
                                        "",
                                        "",
                                        number,
                                        bank,
                                        branch,
                                        address,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                // Any failure in this step deletes the company's local data, and the chain still
                // continues to the representatives step.
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Bank Accounts");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses this step's dialog, then builds the _13 URL from remoteFolder and the
            // email key and starts SyncRepresentativesTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_13.zip";

            // Starting download
            new SyncRepresentativesTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _10 archive and inserts stock rows; existing rows are not updated. A row
     * counts as existing only when register id, location id, unit id and RT all match, so the same
     * item at another RT is a new row. onPreExecute may first zero quantities at the default
     * location. Started by SyncPromotionsTask; starts SyncBankAccountsTask.
     */
    public final class SyncStocksTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_10.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_10.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("stock");

                progressDialog.setMax(records.getLength());

                // Getting company Id
                Integer companyId = 0;
                Cursor cursor = database.getCompanyId(session.getEmail());
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            Integer stockId = 0;
                            // RID and SID are server ids for the register and the stock location.
                            // They are passed to getStockId and insertStock as they are, without
                            // mapping to local row ids.
                            Integer registerId = Integer.parseInt(getTagValue("RID", e));
                            Integer stockLocId = Integer.parseInt(getTagValue("SID", e));
                            Double rt = Double.parseDouble(getTagValue("RT", e));
                            Integer unitId = 0;

                            // The unit is looked up by name under UNITS. An unknown name leaves
                            // unitId 0 and the row is stored with unit 0, because this step
                            // creates no codes.
                            Cursor cursor1 = database.getCodeMasterIdByName(companyId, "UNITS", getTagValue("UNT", e));
                            while (cursor1.moveToNext()) {
                                unitId = cursor1.getInt(0);
                            }

                            // Getting stock Id
                            Cursor cursor2 = database.getStockId(companyId, registerId, stockLocId, unitId, rt);
                            while (cursor2.moveToNext()) {
                                stockId = cursor2.getInt(0);
                            }
                            cursor2.close();


                            // Every numeric tag here is required, and parseDouble throws on "" or
                            // non-numeric text, which ends the step in the catch.
                            Double stock = Double.parseDouble(getTagValue("QTY", e));
                            Double foc = Double.parseDouble(getTagValue("FRE", e));
                            Double ct = Double.parseDouble(getTagValue("CT", e));
                            Double wh = Double.parseDouble(getTagValue("WH", e));
                            Double p1 = Double.parseDouble(getTagValue("P1", e));
                            Double p2 = Double.parseDouble(getTagValue("P2", e));
                            Double p3 = Double.parseDouble(getTagValue("P3", e));
                            Double p4 = Double.parseDouble(getTagValue("P4", e));
                            Double p5 = Double.parseDouble(getTagValue("P5", e));
                            String extra1 = getTagValue("MF", e);
                            String extra2 = getTagValue("EX", e);
                            String extra3 = getTagValue("BT", e);

                            // A single dash in MF, EX or BT stands for no value and is stored as
                            // an empty string.
                            if (extra1.equalsIgnoreCase("-")) {
                                extra1 = "";
                            }

                            if (extra2.equalsIgnoreCase("-")) {
                                extra2 = "";
                            }

                            if (extra3.equalsIgnoreCase("-")) {
                                extra3 = "";
                            }

                            // Only new rows are written. An existing matching row keeps its old
                            // quantity, unless onPreExecute zeroed it first.
                            if (stockId == 0) {
                                database.insertStock(
                                        companyId,
                                        registerId,
                                        stockLocId,
                                        unitId,
                                        stock,
                                        foc,
                                        ct,
                                        rt,
                                        wh,
                                        p1,
                                        p2,
                                        p3,
                                        p4,
                                        p5,
                                        extra1,
                                        extra2,
                                        extra3,
                                        ""
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        /**
         * Besides showing the dialog, this reads
         * settings_reset_stock_to_zero_before_downloading_data for storeId on the main thread.
         * When it is 1, the code in settings_default_store_location is mapped through STOCK
         * LOCATIONS to an id, and resetStockQuantity zeroes stock there before doInBackground
         * imports. An unknown code passes id 0.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Stocks");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Checking if we need to reset stock to zero
            int resetStockFlag = 0, defaultStockLocationId = 0;
            String defaultStockLocationCode = "";
            Cursor cursor = database.getSettingValue1(storeId, "settings_reset_stock_to_zero_before_downloading_data");
            while (cursor.moveToNext()) {
                resetStockFlag = cursor.getInt(0);
            }

            if (resetStockFlag == 1) {
                // Checking default stock location
                Cursor cursor2 = database.getSettingValue1(storeId, "settings_default_store_location");
                while (cursor2.moveToNext()) {
                    defaultStockLocationCode = cursor2.getString(0);
                }

                // Getting the stock location id from code
                Cursor cursor3 = database.getCodeIdByTypeAndCode1(storeId, "STOCK LOCATIONS", defaultStockLocationCode);
                while (cursor3.moveToNext()) {
                    // The location id is read as text and parsed. Non-numeric text throws
                    // NumberFormatException here on the main thread, outside any catch.
                    defaultStockLocationId = Integer.parseInt(cursor3.getString(0));
                }
                cursor3.close();
                cursor2.close();
                cursor.close();

                // Reset stock before importing
                database.resetStockQuantity(storeId, defaultStockLocationId);
            } else {
                // Without the reset flag, only the first cursor was opened, so only it is closed.
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _11 URL and starts SyncBankAccountsTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_11.zip";

            // Starting download
            new SyncBankAccountsTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _9 archive and inserts promotion rows. A promotion already present for the
     * same register id, quantity-from and quantity-to is skipped and keeps its stored type,
     * quantity, dates and item. Started by SyncCreditInvoicesTask; starts SyncStocksTask.
     */
    public final class SyncPromotionsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_9.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_9.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("promotion");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;


                        if (e.getLastChild() != null) {
                            // All numeric tags are required, and parseInt and parseDouble throw on
                            // bad text. ST_DATE and EN_DATE are stored as text without being
                            // parsed.
                            Integer regId = Integer.parseInt(getTagValue("REG_ID", e));
                            Integer promoType = Integer.parseInt(getTagValue("PROMO_TYPE", e));
                            Integer unit = Integer.parseInt(getTagValue("UNIT", e));
                            Double qtyFrom = Double.parseDouble(getTagValue("QTY_FROM", e));
                            Double qtyTo = Double.parseDouble(getTagValue("QTY_TO", e));
                            Double promoQty = Double.parseDouble(getTagValue("PROMO_QTY", e));
                            Integer seasonal = Integer.parseInt(getTagValue("SEASONAL", e));
                            String startDate = getTagValue("ST_DATE", e);
                            String endDate = getTagValue("EN_DATE", e);
                            Integer promoItem = Integer.parseInt(getTagValue("PROMO_ITEM", e));
                            Integer priceCategory = Integer.parseInt(getTagValue("PRICE_CAT", e));

                            Integer companyId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            Integer promotionId = 0;

                            // Getting promotion Id
                            Cursor cursor1 = database.getPromotionId(companyId, regId, qtyFrom, qtyTo);
                            while (cursor1.moveToNext()) {
                                promotionId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            if (promotionId == 0) {
                                database.insertPromotion(
                                        companyId,
                                        regId,
                                        promoType,
                                        unit,
                                        qtyFrom,
                                        qtyTo,
                                        promoQty,
                                        seasonal,
                                        startDate,
                                        endDate,
                                        promoItem,
                                        priceCategory
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Promotions");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _10 URL and starts SyncStocksTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_10.zip";

            // Starting download
            new SyncStocksTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _8 archive and inserts creditinvoice rows not yet imported; a match on
     * company, customer and transaction id skips the record. BILL_TYPE text is mapped to a local
     * BILL TYPES code id. Started by SyncTradeRoutesTask; starts SyncPromotionsTask.
     */
    public final class SyncCreditInvoicesTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_8.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_8.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("creditinvoice");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;


                        if (e.getLastChild() != null) {
                            Integer transId = Integer.parseInt(getTagValue("TRANS_ID", e));
                            Integer customerId = Integer.parseInt(getTagValue("CUSTOMER_ID", e));
                            String transDate = getTagValue("BILL_DATE", e);
                            Integer transNo = Integer.parseInt(getTagValue("TRANS_NO", e));
                            String billNo = getTagValue("BILL_NO", e);
                            String billType = getTagValue("BILL_TYPE", e);
                            Double transTot = Double.parseDouble(getTagValue("TRANS_TOT", e));
                            Double discTot = Double.parseDouble(getTagValue("DISC_TOT", e));
                            Double payTot = Double.parseDouble(getTagValue("PAY_TOT", e));
                            Double transport = Double.parseDouble(getTagValue("TRANSPORT", e));

                            // N/A as the bill number means none and is stored as an empty string;
                            // the check ignores case.
                            if (billNo.equalsIgnoreCase("N/A")) {
                                billNo = "";
                            }

                            Integer companyId = 0;
                            Integer invoiceId = 0;
                            Integer billTypeId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            // Getting invoiceId
                            Cursor cursor1 = database.getImportedCreditInvoiceId(companyId, customerId, transId);
                            while (cursor1.moveToNext()) {
                                invoiceId = cursor1.getInt(0);
                            }

                            // Getting bill type Id
                            Cursor cursor2 = database.getCodeIdByTypeAndCode1(companyId, "BILL TYPES", billType);
                            while (cursor2.moveToNext()) {
                                billTypeId = cursor2.getInt(0);
                            }
                            cursor2.close();

                            if (invoiceId == 0) {
                                // The final argument 00.0 is the double 0.0, so each imported
                                // invoice starts with zero in that amount slot.
                                database.insertImportedCreditInvoice(
                                        companyId,
                                        transId,
                                        customerId,
                                        transNo,
                                        billNo,
                                        billTypeId,
                                        transDate,
                                        transTot,
                                        transport,
                                        discTot,
                                        payTot,
                                        00.0
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Credit Invoices");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _9 URL and starts SyncPromotionsTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_9.zip";

            // Starting download
            new SyncPromotionsTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _7 archive and links customers to trade routes. CUS_ID is the customer's
     * server id and is looked up as a register of type 0, the type the customers step stores, and
     * this step runs right after that one in the chain. Started by SyncCustomersTask; starts
     * SyncCreditInvoicesTask.
     */
    public final class SyncTradeRoutesTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_7.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_7.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("traderoute");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            Integer tradeRouteId = Integer.parseInt(getTagValue("ROUTE_ID", e));
                            Integer customerId = Integer.parseInt(getTagValue("CUS_ID", e));

                            Integer companyId = 0;
                            Integer customerRegisterId = 0;
                            Integer tradeRouteRecordId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            // Checking if customer Register exists
                            Cursor cursor1 = database.getRegisterIdByRegId(companyId, customerId, 0);
                            while (cursor1.moveToNext()) {
                                customerRegisterId = cursor1.getInt(0);
                            }

                            // The existing-link check is given the server customer id, while the
                            // insert below stores the local register id.
                            Cursor cursor2 = database.getTradeRouteId(companyId, customerId, tradeRouteId);
                            while (cursor2.moveToNext()) {
                                tradeRouteRecordId = cursor2.getInt(0);
                            }
                            cursor2.close();

                            // Only missing links are added. Links present locally but absent from
                            // the file are left in place.
                            if (tradeRouteRecordId == 0) {
                                database.insertCustomerTradeRoute(
                                        companyId,
                                        customerRegisterId,
                                        tradeRouteId
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Trade Routes");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _8 URL and starts SyncCreditInvoicesTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_8.zip";

            // Starting download
            new SyncCreditInvoicesTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _1 archive and inserts or updates customer elements as register rows of type
     * 0, found by server id ID. REP_ID fills the customer-id slot, and BL, parsed as a double,
     * fills the slot after maxPrice. Started by SyncItemsTask; starts SyncTradeRoutesTask.
     */
    public final class SyncCustomersTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_1.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_1.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("customer");

                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            Integer regId = Integer.parseInt(getTagValue("ID", e));
                            Integer customerId = Integer.parseInt(getTagValue("REP_ID", e));
                            Integer registerType = 0;
                            String code = getTagValue("CO", e);
                            String name = getTagValue("DE", e);
                            String xmlTagValue = getTagValue("UA", e);
                            Integer extra1 = 0;
                            Double price = 0.0;
                            Double buyPrice = 0.0;
                            Double tax = 0.0;
                            Double discount = 0.0;
                            Double minStock = 0.0;
                            Double maxStock = 0.0;
                            Double reorderQty = 0.0;
                            Double maxPrice = 0.0;
                            Double width = 0.0;
                            Double height = 0.0;
                            Double cost = 0.0;
                            Double depth = 0.0;
                            Double lastCost = 0.0;
                            Double stock = 0.0;
                            Double minPrice = 0.0;
                            Double avCost = 0.0;
                            Double openingBalance = 0.0;
                            Double sellPrice = 0.0;
                            Double lastPrice = 0.0;
                            Double maPrice = 0.0;
                            Double p5Max = 0.0;
                            Double p5Min = 0.0;
                            // BL is required and must be numeric. The many zero locals around it
                            // fill price and stock slots that customers do not use.
                            Double grossWeight = Double.parseDouble(getTagValue("BL", e));
                            String address = getTagValue("AD", e);
                            String userName = getTagValue("UD", e);
                            String fileName1 = getTagValue("M1", e);
                            String fileName2 = getTagValue("M2", e);
                            String fileName3 = getTagValue("M3", e);
                            String email = getTagValue("EM", e);
                            String logo = getTagValue("LG", e);
                            String landline = getTagValue("LT", e);
                            Integer cat1 = 0;
                            Integer cat2 = 0;
                            Integer cat3 = 0;
                            Integer cat4 = 0;
                            Integer cat5 = 0;

                            // N/A in the address, M1 to M3, email, logo and landline tags means
                            // empty and is matched ignoring case. For UA and UD the empty marker
                            // is a single dash, matched exactly.
                            if (address.equalsIgnoreCase("N/A")) {
                                address = "";
                            }

                            if (fileName1.equalsIgnoreCase("N/A")) {
                                fileName1 = "";
                            }

                            if (fileName2.equalsIgnoreCase("N/A")) {
                                fileName2 = "";
                            }

                            if (fileName3.equalsIgnoreCase("N/A")) {
                                fileName3 = "";
                            }

                            if (email.equalsIgnoreCase("N/A")) {
                                email = "";
                            }

                            if ("-".equals(xmlTagValue)) {
                                xmlTagValue = "";
                            }

                            if ("-".equals(userName)) {
                                userName = "";
                            }

                            if (logo.equalsIgnoreCase("N/A")) {
                                logo = "";
                            }

                            if (landline.equalsIgnoreCase("N/A")) {
                                landline = "";
                            }

                            Integer companyId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            Integer registerId = 0;

                            // Getting register Id
                            Cursor cursor1 = database.getRegisterIdByRegId(companyId, regId, registerType);
                            while (cursor1.moveToNext()) {
                                registerId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            // New customers get the 1 and 0 flags after the categories. Existing
                            // rows are rewritten with every downloaded field, including logo and
                            // landline, which take the two slots after the categories.
                            if (registerId == 0) {
                                database.insertRegisterDetailed(
                                        companyId,
                                        regId,
                                        customerId,
                                        registerType,
                                        code,
                                        name,
                                        xmlTagValue,
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        grossWeight,
                                        address,
                                        userName,
                                        fileName1,
                                        fileName2,
                                        fileName3,
                                        email,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        1,
                                        0,
                                        width,
                                        height,
                                        cost,
                                        depth,
                                        lastCost,
                                        stock,
                                        minPrice,
                                        avCost,
                                        openingBalance,
                                        sellPrice,
                                        lastPrice,
                                        maPrice,
                                        p5Max,
                                        p5Min,
                                        logo,
                                        landline,
                                        0,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            } else {
                                database.updateRegister(
                                        registerId,
                                        regId,
                                        registerType,
                                        code,
                                        name,
                                        xmlTagValue,
                                        extra1,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        grossWeight,
                                        address,
                                        userName,
                                        fileName1,
                                        fileName2,
                                        fileName3,
                                        email,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        logo,
                                        landline,
                                        "",
                                        "",
                                        "",
                                        "",
                                        ""
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Customers");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _7 URL and starts SyncTradeRoutesTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_7.zip";

            // Starting download
            new SyncTradeRoutesTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _2 archive and inserts or updates item elements as register rows of type 2,
     * found by server id, with prices, limits and five categories parsed from the XML. Unit names
     * are mapped to UNITS codes, and a code is created when a name is new. Up to five optional
     * barcodes are read. Started by SyncAgentsTask; starts SyncCustomersTask.
     */
    public final class SyncItemsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_2.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_2.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("item");
                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // Every numeric tag from ID to CAT5 is required. One bad or empty
                            // value throws and, through the catch, deletes the company's local
                            // data.
                            Integer regID = Integer.parseInt(getTagValue("ID", e));
                            Integer customerId = 0;
                            Integer registerType = 2;
                            String code = getTagValue("CO", e);
                            String name = getTagValue("DE", e);
                            String xmlTagValue = getTagValue("UA", e);
                            String unit = getTagValue("UN", e);
                            Double price = Double.parseDouble(getTagValue("CT", e));
                            Double buyPrice = Double.parseDouble(getTagValue("RT", e));
                            Double tax = Double.parseDouble(getTagValue("WH", e));
                            Double discount = Double.parseDouble(getTagValue("P1", e));
                            Double minStock = Double.parseDouble(getTagValue("P2", e));
                            Double maxStock = Double.parseDouble(getTagValue("P3", e));
                            Double reorderQty = Double.parseDouble(getTagValue("P4", e));
                            Double maxPrice = Double.parseDouble(getTagValue("P5", e));
                            Double width = Double.parseDouble(getTagValue("RTMA", e));
                            Double height = Double.parseDouble(getTagValue("RTMI", e));
                            Double cost = Double.parseDouble(getTagValue("WHMA", e));
                            Double depth = Double.parseDouble(getTagValue("WHMI", e));
                            Double lastCost = Double.parseDouble(getTagValue("P1MA", e));
                            Double stock = Double.parseDouble(getTagValue("P1MI", e));
                            Double minPrice = Double.parseDouble(getTagValue("P2MA", e));
                            Double avCost = Double.parseDouble(getTagValue("P2MI", e));
                            Double openingBalance = Double.parseDouble(getTagValue("P3MA", e));
                            Double sellPrice = Double.parseDouble(getTagValue("P3MI", e));
                            Double lastPrice = Double.parseDouble(getTagValue("P4MA", e));
                            Double maPrice = Double.parseDouble(getTagValue("P4MI", e));
                            Double grossWeight = Double.parseDouble(getTagValue("P5MA", e));
                            Double p5Min = Double.parseDouble(getTagValue("P5MI", e));
                            Double stockQty = Double.parseDouble(getTagValue("ST", e));
                            String userName = "";
                            String password = "";
                            Integer cat1 = Integer.parseInt(getTagValue("CAT1", e));
                            Integer cat2 = Integer.parseInt(getTagValue("CAT2", e));
                            Integer cat3 = Integer.parseInt(getTagValue("CAT3", e));
                            Integer cat4 = Integer.parseInt(getTagValue("CAT4", e));
                            Integer cat5 = Integer.parseInt(getTagValue("CAT5", e));
                            // BARCODE_1 to BARCODE_5 may be absent. Checking the length first
                            // avoids getTagValue's exception and yields "" instead.
                            String barcode_1 = e.getElementsByTagName("BARCODE_1").getLength() != 0 ? getTagValue("BARCODE_1", e) : "";
                            String barcode_2 = e.getElementsByTagName("BARCODE_2").getLength() != 0 ? getTagValue("BARCODE_2", e) : "";
                            String barcode_3 = e.getElementsByTagName("BARCODE_3").getLength() != 0 ? getTagValue("BARCODE_3", e) : "";
                            String barcode_4 = e.getElementsByTagName("BARCODE_4").getLength() != 0 ? getTagValue("BARCODE_4", e) : "";
                            String barcode_5 = e.getElementsByTagName("BARCODE_5").getLength() != 0 ? getTagValue("BARCODE_5", e) : "";
                            String logo = "";
                            String landline = "";

                            Integer companyId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            Integer registerId = 0;

                            // Getting register Id
                            Cursor cursor1 = database.getRegisterIdByRegId(companyId, regID, registerType);
                            while (cursor1.moveToNext()) {
                                registerId = cursor1.getInt(0);
                            }
                            cursor1.close();
                            cursor.close();

                            Integer unitId = 0;

                            // Getting unit Id
                            Cursor cursor2 = database.getCodeMasterIdByName(companyId, "UNITS", unit);
                            while (cursor2.moveToNext()) {
                                unitId = cursor2.getInt(0);
                            }
                            cursor2.close();

                            // insertCode returns the new code id, which is used directly as the
                            // unit. The code is created with server id 0 and parent 0, and later
                            // records with the same unit name find it by name.
                            if (unitId == 0) {
                                unitId = database.insertCode(
                                        companyId,
                                        0,
                                        0,
                                        "UNITS",
                                        unit,
                                        "",
                                        "",
                                        ""
                                );
                            }

                            // A single dash in UA is stored as empty.
                            if ("-".equals(xmlTagValue)) {
                                xmlTagValue = "";
                            }
                            // ST, parsed into stockQty, fills the slot that the customers step
                            // uses for BL and the representatives step for opening balance.
                            // userName and password are passed as empty strings.
                            if (registerId == 0) {
                                database.insertRegisterDetailed(
                                        companyId,
                                        regID,
                                        customerId,
                                        registerType,
                                        code,
                                        name,
                                        xmlTagValue,
                                        unitId,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        stockQty,
                                        "",
                                        userName,
                                        "",
                                        "",
                                        "",
                                        password,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        1,
                                        0,
                                        width,
                                        height,
                                        cost,
                                        depth,
                                        lastCost,
                                        stock,
                                        minPrice,
                                        avCost,
                                        openingBalance,
                                        sellPrice,
                                        lastPrice,
                                        maPrice,
                                        grossWeight,
                                        p5Min,
                                        logo,
                                        landline,
                                        0,
                                        barcode_1,
                                        barcode_2,
                                        barcode_3,
                                        barcode_4,
                                        barcode_5
                                );
                            } else {
                                // An existing item keeps its row id; all passed fields, including
                                // the five barcodes, are replaced with the downloaded values.
                                database.updateRegister(
                                        registerId,
                                        regID,
                                        registerType,
                                        code,
                                        name,
                                        xmlTagValue,
                                        unitId,
                                        price,
                                        buyPrice,
                                        tax,
                                        discount,
                                        minStock,
                                        maxStock,
                                        reorderQty,
                                        maxPrice,
                                        stockQty,
                                        "",
                                        userName,
                                        "",
                                        "",
                                        "",
                                        password,
                                        cat1,
                                        cat2,
                                        cat3,
                                        cat4,
                                        cat5,
                                        logo,
                                        landline,
                                        barcode_1,
                                        barcode_2,
                                        barcode_3,
                                        barcode_4,
                                        barcode_5
                                );

                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Items");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _1 URL and starts SyncCustomersTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_1.zip";

            // Starting download
            new SyncCustomersTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _3 archive and inserts or updates code rows by server CODE_ID, each holding
     * type, up to three codes, a text and an upper-level id. Later steps look these codes up, such
     * as UNITS for items and stocks, BILL TYPES for credit invoices and STOCK LOCATIONS for the
     * stock reset. Started by SyncUsersTask; starts SyncAgentsTask.
     */
    public final class SyncSettingsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_3.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_3.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("code");
                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // CODE_ID and UPPER_LEVEL must be integers; the rest are text and must
                            // be present.
                            Integer codeId = Integer.parseInt(getTagValue("CODE_ID", e));
                            String codeType = getTagValue("CODE_TYPE", e);
                            String code1 = getTagValue("CODE_1", e);
                            String code2 = getTagValue("CODE_2", e);
                            String code3 = getTagValue("CODE_3", e);
                            String codeText = getTagValue("CODE_TEXT", e);
                            Integer convertionUnitId = Integer.parseInt(getTagValue("UPPER_LEVEL", e));

                            // N/A in CODE_2 or CODE_3 and a dash in CODE_TEXT mean empty. CODE_1
                            // is stored as it arrives.
                            if (code2.equalsIgnoreCase("N/A")) {
                                code2 = "";
                            }

                            if (code3.equalsIgnoreCase("N/A")) {
                                code3 = "";
                            }

                            if (codeText.equalsIgnoreCase("-")) {
                                codeText = "";
                            }


                            Integer companyId = 0;
                            Integer codeRecordId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            // Checking if code exists
                            Cursor cursor1 = database.getCodeMasterIdById(companyId, codeId);
                            while (cursor1.moveToNext()) {
                                codeRecordId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            if (codeRecordId == 0) {
                                database.insertCode(
                                        companyId,
                                        codeId,
                                        convertionUnitId,
                                        codeType,
                                        code1,
                                        code2,
                                        code3,
                                        codeText
                                );
                            } else {
                                // The update passes the local row id and leaves out the server id,
                                // which stays as stored at insert.
                                database.updateCode(
                                        codeRecordId,
                                        convertionUnitId,
                                        codeType,
                                        code1,
                                        code2,
                                        code3,
                                        codeText
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Settings");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _12 URL and starts SyncAgentsTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_12.zip";

            // Starting download
            new SyncAgentsTask().execute(remoteZipUrl);
        }
    }

    /**
     * Downloads the _4 archive and inserts or updates user elements by server USERID within the
     * company. An update rewrites level, code, user name and password but keeps the upper-level id
     * stored at insert. Started by DownloadLogoTask; starts SyncSettingsTask.
     */
    public final class SyncUsersTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_4.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_4.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);

                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("user");
                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // USERID, EMPLOYEE_ID and REG_TYPE must be integers; REG_NAME, UN and
                            // PASS are stored as text exactly as they arrive.
                            Integer userId = Integer.parseInt(getTagValue("USERID", e));
                            Integer upperLevel = Integer.parseInt(getTagValue("EMPLOYEE_ID", e));
                            Integer levelId = Integer.parseInt(getTagValue("REG_TYPE", e));
                            String code = getTagValue("REG_NAME", e);
                            String userName = getTagValue("UN", e);
                            String password = getTagValue("PASS", e);

                            Integer companyId = 0;
                            Integer userMasId = 0;

                            // Getting company Id
                            Cursor cursor = database.getCompanyId(session.getEmail());
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }

                            // findUserMasId takes the user id first and the company second, the
                            // reverse of the other lookups here.
                            Cursor cursor1 = database.findUserMasId(userId, companyId);
                            while (cursor1.moveToNext()) {
                                userMasId = cursor1.getInt(0);
                            }
                            cursor1.close();

                            if (userMasId == 0) {
                                database.insertUser(
                                        companyId,
                                        userId,
                                        upperLevel,
                                        levelId,
                                        code,
                                        userName,
                                        password
                                );
                            } else {
                                database.updateUser(
                                        userMasId,
                                        levelId,
                                        code,
                                        userName,
                                        password
                                );
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Users");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _3 URL and starts SyncSettingsTask.
            progressDialog.dismiss();
            // Getting remote zip file
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_3.zip";

            // Starting download
            new SyncSettingsTask().execute(remoteZipUrl);
        }
    }

    /**
     * Fetches logo.jpg from the remote folder and stores it as the company logo. Started by
     * SyncBusinessDetailsTask when that step succeeds; it starts SyncUsersTask whether or not a
     * logo was found.
     */
    public final class DownloadLogoTask extends AsyncTask<String, Void, Void> {
        /**
         * Checks for the file with a HEAD request: true only for status 200, false for any other
         * code or any exception. setFollowRedirects is a static switch, so from this call on, no
         * new HttpURLConnection in the process follows redirects, including those in downloadFile,
         * and a redirected logo URL reports false.
         */
        private Boolean isFileExist(String url) {
            Boolean isFileExist = false;
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setRequestMethod("HEAD");
                isFileExist = con.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            return isFileExist;
        }

        protected Void doInBackground(String... url) {
            String imageUrl = url[0];
            Boolean isFileExist = isFileExist(imageUrl);

            if (isFileExist) {
                try {
                    // openStream sends a second request, a GET. decodeStream returns null for data
                    // it cannot decode, and that null bitmap is passed on to updateCompanyLogo.
                    InputStream logoStream = new URL(imageUrl).openStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(logoStream);
                    } finally {
                        logoStream.close();
                    }

                    Integer companyId = 0;

                    // Getting company Id
                    Cursor cursor = database.getCompanyId(session.getEmail());
                    while (cursor.moveToNext()) {
                        companyId = cursor.getInt(0);
                    }
                    cursor.close();

                    // The logo is saved only when the session email already has a company row,
                    // which the business-details step inserts when the emails match.
                    if (companyId != 0) {
                        database.updateCompanyLogo(session.getEmail(), bitmap);
                    }
                } catch (Exception e) {
                    // Any failure here, including a network error after the HEAD check, deletes
                    // the company's local data, the same as a failed import step.
                    e.printStackTrace();

                    Cursor cursor = database.getCompanyId(session.getEmail());
                    Integer companyId = 0;
                    while (cursor.moveToNext()) {
                        companyId = cursor.getInt(0);
                    }
                    cursor.close();
                    database.deleteCompanyData(companyId);
                }
            }

            return null;
        }

        /**
         * Shows the horizontal dialog that onPostExecute dismisses, although this task never sets
         * a maximum or increments it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(DataSyncActivity.this);
            progressDialog.setTitle("Syncing Business Details");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the dialog, then builds the _4 URL and starts SyncUsersTask.
            progressDialog.dismiss();
            remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_4.zip";

            // Starting download
            new SyncUsersTask().execute(remoteZipUrl);
        }
    }

    /**
     * Head of the download chain: no task here starts it, and its onPostExecute starts
     * DownloadLogoTask. It downloads the _6 archive and inserts or updates the company row for
     * each company element. It shows no dialog of its own, so its progress calls use whichever
     * dialog progressDialog already holds. On failure it stops the chain with a No data found
     * dialog.
     */
    public final class SyncBusinessDetailsTask extends AsyncTask<String, Void, Void> {
        /**
         * Cleared by any exception in doInBackground. onPostExecute reads it on the main thread to
         * choose between going on and stopping.
         */
        public Boolean isDataAvailable = Boolean.TRUE;

        @Override
        protected Void doInBackground(String... url) {
            String zipFileName = "";
            try {
                String downloadUrl = url[0];
                URL cloudUrl = new URL(downloadUrl);
                File actualFile = null;

                String baseDir = getExternalFilesDir(null).getAbsolutePath();
                String storeDir = baseDir + File.separator + "Labtech/";

                // Same naming rule as the other steps, with step number 6.
                zipFileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_6.zip";
                String fileName = storeDir + "/" + session.getEmail().replace("@", "").replace(".", "") + "_6.xml";
                File f = new File(storeDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                downloadFile(cloudUrl.toString(), zipFileName);

                ZipFile zipFile = new ZipFile(
                        zipFileName, session.getEmail().toCharArray());
                try {
                    zipFile.extractAll(storeDir);
                    File file = new File(zipFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    // Extraction failures are ignored; a missing XML file fails the parse below
                }

                records = null;
                actualFile = new File(fileName);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(actualFile);
                doc.getDocumentElement().normalize();
                records = doc.getElementsByTagName("company");
                progressDialog.setMax(records.getLength());

                for (int temp = 0; temp < records.getLength(); temp++) {
                    Node node = records.item(temp);
                    progressDialog.incrementProgressBy(1);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;

                        if (e.getLastChild() != null) {
                            // The company is looked up by REG_EMAIL from the XML, not by the
                            // session email that every other step uses.
                            String email = getTagValue("REG_EMAIL", e);
                            String name = getTagValue("REG_NAME", e);
                            String address = getTagValue("ADDRESS", e);
                            String phone1 = getTagValue("MOB_1", e);
                            String phone2 = getTagValue("MOB_2", e);
                            String phone3 = getTagValue("MOB_3", e);
                            String fax = getTagValue("FAX", e);
                            String webSite = getTagValue("EMAIL", e);
                            // SLOGAN, WEBSITE and WHATSAPP are optional and become "" when absent;
                            // the other eight tags are required.
                            String slogan = e.getElementsByTagName("SLOGAN").getLength() != 0 ? getTagValue("SLOGAN", e) : "";
                            String website = e.getElementsByTagName("WEBSITE").getLength() != 0 ? getTagValue("WEBSITE", e) : "";
                            String whatsApp = e.getElementsByTagName("WHATSAPP").getLength() != 0 ? getTagValue("WHATSAPP", e) : "";
                            Integer companyId = 0;

                            Cursor cursor = database.getCompanyId(email);
                            while (cursor.moveToNext()) {
                                companyId = cursor.getInt(0);
                            }
                            cursor.close();

                            // deleteCompanyPromotionData runs for the found id before the insert
                            // or update, and with 0 when the company is new.
                            database.deleteCompanyPromotionData(companyId);

                            if (companyId == 0) {
                                // Both calls pass null for the last argument; DownloadLogoTask
                                // later calls updateCompanyLogo with the downloaded bitmap.
                                database.insertCompany(email, name, webSite, address, phone1, phone2, phone3, fax, slogan, whatsApp, website, null);
                            } else {
                                database.updateCompanyInfo(email, name, webSite, address, phone1, phone2, phone3, fax, slogan, whatsApp, website, null);
                            }
                        }
                    }
                }

                File actualFileToDelete = new File(fileName);
                if (actualFileToDelete.exists()) {
                    actualFileToDelete.delete();
                }
            } catch (Exception e) {
                // Marks the step as failed so that onPostExecute shows the dialog and does not
                // continue the chain; the company's data is still deleted first.
                isDataAvailable = Boolean.FALSE;
                e.printStackTrace();

                Cursor cursor = database.getCompanyId(session.getEmail());
                Integer companyId = 0;
                while (cursor.moveToNext()) {
                    companyId = cursor.getInt(0);
                }
                cursor.close();

                database.deleteCompanyData(companyId);
            }
            return null;
        }

        /**
         * Adds nothing to the default behavior; the dialog already on screen stays up during this
         * step.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            // On success the logo URL is the remote folder plus /logo.jpg, with no temp/mssql
            // part. On failure a non-cancelable dialog asks for an upload from the desktop side,
            // and no further step starts.
            if (isDataAvailable) {
                // Starting download
                remoteZipUrl = getResources().getString(R.string.web_url) + "files/" + remoteFolder + "/logo.jpg";

                new DownloadLogoTask().execute(remoteZipUrl);
            } else {
                new AlertDialog.Builder(DataSyncActivity.this).setTitle("No data found")
                        .setMessage("Please upload data from Acme Retail desktop application").setCancelable(false)
                        .setPositiveButton("ok", new DismissDialogListener()).show();
            }
        }
    }

    // Get a tag value
    public static String getTagValue(String TAG, Element e) {
        // Finds the first descendant element named TAG anywhere under e, not only among direct
        // children, and returns its first child's value. A missing tag makes item(0) null and
        // throws NullPointerException, and an empty element returns "". If that first child is
        // itself an element, getNodeValue returns null.
        Node node = e.getElementsByTagName(TAG).item(0).getChildNodes().item(0);
        return node == null ? "" : node.getNodeValue();
    }

    /**
     * Uploads the zip made by backupDatabase to upload.php with form fields M for the email and T
     * set to "2". The server file name is the time stamp plus ANDROID_ID, for example
     * yyyy_MM_dd_HH_mm_ss_id.zip. A status of 1 counts as success, after which the local zip is
     * deleted and one B point is reported.
     */
    public final class BackupUploadTask extends AsyncTask<Void, Void, Void> {
        public String folderPath;
        /**
         * Stays 0, which onPostExecute treats as failure, when the request throws or no response
         * carries a readable S value.
         */
        public int uploadStatus = 0;

        @Override
        protected Void doInBackground(Void... params) {
            folderPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
            String url = getResources().getString(R.string.backend_url) + "upload.php";

            try {
                MultipartRequest multipartRequest = new MultipartRequest(url);
                // SimpleDateFormat without a Locale uses the device default. The stamp keeps one
                // file name per second, so two uploads in the same second get the same server
                // name.
                String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
                multipartRequest.addFormField("M", session.getEmail());
                multipartRequest.addFormField("T", "2");

                File file = new File(folderPath + "LabtechPOSDBBackp.zip");
                // Without the zip, the request still goes out with only M and T, and the outcome
                // depends on what the server answers.
                if (file.exists()) {
                    String deviceId = Settings.Secure.getString(
                            getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    multipartRequest.addFormField("file_name_1", date + "_" + deviceId + ".zip");
                    multipartRequest.addFilePart("file_1", new File(folderPath + "LabtechPOSDBBackp.zip"));
                }

                List<String> dataResponses = multipartRequest.getResponses();
                // Each response is parsed as JSON and its S value overwrites uploadStatus, so the
                // last readable response decides. A response without S or not in JSON is printed
                // and skipped.
                for (String response : dataResponses) {
                    int status = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        status = jsonObject.getInt("S");
                        uploadStatus = status;
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the zip stays on disk, and a later backupDatabase run overwrites it.
            if (uploadStatus != 1) {
                Snackbar.make(findViewById(R.id.btnSyncBills), "Data backup failed", Snackbar.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            Snackbar.make(findViewById(R.id.btnSyncBills), "Data backup completed", Snackbar.LENGTH_SHORT).show();
            File importFile = new File(folderPath + "LabtechPOSDBBackp.zip");
            if (importFile.exists()) {
                importFile.delete();
            }

            // Updating back up points
            updatePoints(DataSyncActivity.this, session.getEmail(), "B", 1);
            progressDialog.dismiss();
        }
    }

    // Uploads the XML files exported to folderPath (upload.php, T=0) and marks the records synced once the
    // server has stored them (also run by the login screen's auto-upload); returns the server's status
    public static int uploadDataXml(Context context, AppDatabaseHelper database, CompanyPrefs session, String folderPath) {
        int status = 0;
        // Posts to the same upload.php script as the backup, told apart by T set to "0".
        String url = context.getResources().getString(R.string.backend_url) + "upload.php";

        try {
            MultipartRequest multipartRequest = new MultipartRequest(url);
            String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
            multipartRequest.addFormField("M", session.getEmail());
            multipartRequest.addFormField("T", "0");

            // Each of the five files is attached only if it exists, numbered 1 to 5 as inv, exp,
            // reg, pay and grn, with server names built from one shared time stamp, such as
            // stamp_INV.xml. When none exists, the request carries only M and T.
            File file = new File(folderPath + "inv.xml");
            if (file.exists()) {
                multipartRequest.addFormField("file_name_1", date + "_INV.xml");
                multipartRequest.addFilePart("file_1", new File(folderPath + "inv.xml"));
            }

            file = new File(folderPath + "exp.xml");
            if (file.exists()) {
                multipartRequest.addFormField("file_name_2", date + "_EXP.xml");
                multipartRequest.addFilePart("file_2", new File(folderPath + "exp.xml"));
            }

            file = new File(folderPath + "reg.xml");
            if (file.exists()) {
                multipartRequest.addFormField("file_name_3", date + "_REG.xml");
                multipartRequest.addFilePart("file_3", new File(folderPath + "reg.xml"));
            }

            file = new File(folderPath + "pay.xml");
            if (file.exists()) {
                multipartRequest.addFormField("file_name_4", date + "_PAY.xml");
                multipartRequest.addFilePart("file_4", new File(folderPath + "pay.xml"));
            }

            file = new File(folderPath + "grn.xml");
            if (file.exists()) {
                multipartRequest.addFormField("file_name_5", date + "_GRN.xml");
                multipartRequest.addFilePart("file_5", new File(folderPath + "grn.xml"));
            }

            List<String> dataResponses = multipartRequest.getResponses();

            // Company and mapped user ids are looked up after the request has finished, so they
            // reflect the database at that moment.
            Integer companyId = 0;
            Integer userMasId = 0;

            // Getting company Id
            Cursor cursor = database.getCompanyId(session.getEmail());
            while (cursor.moveToNext()) {
                companyId = cursor.getInt(0);
            }
            cursor.close();

            Cursor cursor1 = database.getUserIdByMasterUser(session.getModUser());
            while (cursor1.moveToNext()) {
                userMasId = cursor1.getInt(0);
            }
            cursor1.close();

            // The status of the last readable response decides
            for (String response : dataResponses) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    status = jsonObject.getInt("S");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // markRecordsSynced receives the company, a time stamp in yyyy-MM-dd HH:mm:ss, the
            // mod-user and the mapped user id. Any status other than 1 leaves the records as they
            // were.
            if (status == 1) {
                // update synced transactions
                String syncedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                database.markRecordsSynced(companyId, syncedDate, session.getModUser(), userMasId);
            }
        } catch (IOException e) {
            // An IOException skips the marking. It returns 0 when thrown before any response was
            // parsed, and the last parsed status otherwise.
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Runs uploadDataXml off the main thread on the files that exportDataXml has already written;
     * it does not export first. On status 1 it resets data_auto_sync_flag to "0" for storeId,
     * deletes the five XML files and reports one B point. Otherwise the files stay for a later
     * attempt.
     */
    public final class DataUploadTask extends AsyncTask<Void, Void, Void> {
        public String folderPath;
        public int uploadStatus = 0;

        @Override
        protected Void doInBackground(Void... params) {
            folderPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
            // The activity is passed as the Context, so the task holds a reference to it until
            // doInBackground returns.
            uploadStatus = uploadDataXml(DataSyncActivity.this, database, session, folderPath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (uploadStatus != 1) {
                Snackbar.make(findViewById(R.id.btnSyncBills), "Data upload failed", Snackbar.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
            // The flag is reset only after a successful upload; a failed one returns earlier and
            // leaves the flag unchanged.
            database.saveSetting(storeId, "data_auto_sync_flag", "0");
            Snackbar.make(findViewById(R.id.btnSyncBills), "Data upload completed", Snackbar.LENGTH_SHORT).show();

            // The five files are deleted so that a section with no rows at the next export does
            // not leave an already uploaded file to be sent again.
            File importFile = new File(folderPath + "inv.xml");

            if (importFile.exists()) {
                importFile.delete();
            }

            importFile = new File(folderPath + "exp.xml");
            if (importFile.exists()) {
                importFile.delete();
            }

            importFile = new File(folderPath + "reg.xml");
            if (importFile.exists()) {
                importFile.delete();
            }

            importFile = new File(folderPath + "pay.xml");
            if (importFile.exists()) {
                importFile.delete();
            }

            importFile = new File(folderPath + "grn.xml");
            if (importFile.exists()) {
                importFile.delete();
            }

            // Updating back up points
            updatePoints(DataSyncActivity.this, session.getEmail(), "B", 1);
            progressDialog.dismiss();
        }
    }
}
