/*
 * Pulls a company's data from a server as password-protected zip archives, unpacks them into a
 * folder under the app's external files directory, parses the XML inside and inserts or updates
 * rows in the local database through AppDatabaseHelper. onCreate checks the session, resolves the
 * local company id, shows a progress dialog and posts a JSON request whose callback objects
 * receive this activity. One chain of tasks runs company details, then the logo, then users, then
 * codes, with each onPostExecute starting the next task. Per-record-type tasks each process one
 * inclusive index window of an XML file that DataDownloadTask has already extracted, and advance
 * the shared counters. The fields are public and shared by the activity, its inner tasks and the
 * handler objects it passes itself to, so xmlNodes, progressDialog and the counters always hold
 * the most recent task's values.
 */
package com.lannoren.lannoren.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.R;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ActivityErrorCallback;
import app.handlers.EnableButtonsTask;
import app.handlers.JsonSummaryCallback;
import app.handlers.RewardPointsCallback;
import app.handlers.StartDownloadClickListener;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;

import app.listeners.ActionClickListener4;
import app.listeners.ActionClickListener5;
import app.listeners.ActivityTaskCallback;
import app.listeners.ClickHandler;
import app.listeners.DialogActionListener;

import com.android.volley.toolbox.JsonObjectRequest;


import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
 * Screen for choosing a record type, downloading its archive and processing it in batches. The
 * inner AsyncTask classes are non-static, so they read and write the activity's fields directly.
 * Their onPreExecute and onPostExecute methods run on the UI thread, and their doInBackground
 * methods run on a worker thread.
 */
public class SelectAndDownloadDataActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Session preferences. The email from here is the key for every local company lookup, the base
     * of every archive and XML file name, and the zip password.
     */
    public CompanyPrefs session;
    /**
     * Database helper created in onCreate. Every task resolves the local company id through
     * getCompanyId(email) and reads the first column of the last returned row.
     */
    public AppDatabaseHelper dbHelper;
    /**
     * The dialog that is currently shown. onCreate and several onPreExecute methods replace it,
     * and the tasks without their own dialog increment and dismiss whichever instance is current
     * at the time.
     */
    public ProgressDialog progressDialog;
    /**
     * The most recently parsed node list. Every task and DataDownloadTask.onPostExecute set it to
     * null and then reassign it, so it only reflects the last parse.
     */
    public NodeList xmlNodes;

    /**
     * Both buttons get their click listeners at the end of onCreate, and
     * DataDownloadTask.onPostExecute enables them again.
     */
    public Button downloadButton, processButton;
    /**
     * The first spinner picks the record type. Changing it resets both counters. DataDownloadTask
     * reads its label text to choose the XML file and tag, and re-enables the second spinner when
     * it finishes.
     */
    public Spinner recordTypeSpinner, recordCountSpinner;
    /**
     * The first label shows the downloaded node count. The second shows lastProcessedIndex + 1
     * after each batch.
     */
    public TextView downloadedCountView, processedCountView;

    /**
     * Empty until assigned. confirmDownload compares it with the stored "DATA DOWNLOAD KEY - n"
     * value, and the tasks write it under that key when a record type is complete.
     */
    public String syncValue = "";
    /**
     * Path segment inserted after "files/" in the archive and logo URLs on the web_url server.
     */
    public String companyFolder = "";
    /**
     * Starts at 0. confirmDownload only offers a download when this is at least the integer in the
     * supported_desktop_version resource.
     */
    public Integer localAppVersion = 0;
    /**
     * downloadUrl is overwritten just before each chained task is started and is passed to that
     * task as its URL.
     */
    public String lastUrl = "", downloadUrl = "";

    /**
     * Local company row id for the session email, or 0 when there is no such row. confirmDownload
     * and StockSyncTask.onPreExecute use it.
     */
    public int companyId = 0;

    public int retryCount = 0;

    /**
     * Incremented once by every batch task's onPostExecute, whether or not the batch succeeded.
     * Selecting a record type resets it to 0.
     */
    public Integer completedTaskCount = 0;
    /**
     * Index of the last node a batch handled. It is shown plus one as a count, so a 0..99 batch
     * over 250 nodes leaves 99 and the label reads "Processed: 100".
     */
    public Integer lastProcessedIndex = 0;

    /**
     * Posts a points update to the backend without blocking. RewardPointsCallback(activity)
     * handles the response and ActivityTaskCallback(activity, 2) handles errors. A JSONException
     * while building the body is only logged, so the request is still sent with whatever keys were
     * added before it.
     */
    public static void updatePoints(SelectAndDownloadDataActivity activity, String email, Integer points) {

        JSONObject jsonPayload = new JSONObject();

        try {
            jsonPayload.put("E", email);
            // Zero and negative points are both sent as 0. For example, -5 and 0 are sent as "P":
            // 0, and 12 is sent as 12.
            if (points <= 0) {
                jsonPayload.put("P", 0);
            } else {
                jsonPayload.put("P", points);
            }
            jsonPayload.put("T", "B");
            // Adds the device's Settings.Secure ANDROID_ID to the payload under "D".
            jsonPayload.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is the backend_url resource followed by the script name, so that resource
        // must end with a path separator.
        String url = activity.getResources().getString(R.string.backend_url) + "updatePoints.php";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonPayload, new RewardPointsCallback(activity), new ActivityTaskCallback(activity, 2));
        // The request goes on the app-wide queue singleton. The method returns at once, and both
        // callbacks run later.
        RequestQueueManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Copies the body of an HTTP GET into downloadPath in 4096-byte chunks. Every failure,
     * including a non-200 status, is caught and logged, and the partial file is deleted. The
     * method then returns normally, so callers cannot tell a failure from success. They only
     * notice it when the later zip extraction or XML parse cannot find or read the file.
     */
    public void downloadFile(String url, String downloadPath) {

        int BUFFER_SIZE = 4096;

        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection c = null;

        try {

            c = (HttpURLConnection) new URL(url).openConnection();
            c.connect();

            // Any status other than 200 counts as failure. That includes redirects, which are not
            // followed once BusinessDetailsSyncTask has turned off HttpURLConnection's
            // process-wide redirect default.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {

                Log.d("downloadZipFile", "Server ResponseCode=" + c.getResponseCode() + " ResponseMessage=" + c.getResponseMessage());
                throw new IOException("Server ResponseCode=" + c.getResponseCode());

            }

            in = c.getInputStream();

            Log.d("downloadZipFile", "destinationFilePath=" + downloadPath);
            // FileOutputStream creates or truncates the file anyway, so this call only matters if
            // the path's parent folder is missing, in which case both calls fail.
            new File(downloadPath).createNewFile();

            out = new FileOutputStream(downloadPath);

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            // read returns -1 at end of stream. Only the bytesRead bytes actually filled are
            // written, so the last short chunk does not add stale buffer bytes.
            while ((bytesRead = in.read(buffer)) != -1)
                out.write(buffer, 0, bytesRead);

        } catch (Exception e) {

            e.printStackTrace();
            // Removes a truncated or partly written archive so that a failed download leaves no
            // file behind.
            new File(downloadPath).delete();
            return;

        } finally {

            // Runs on both success and failure. Errors while closing are only logged, and the
            // connection is always released when one was opened.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (c != null)
                c.disconnect();
        }

        // Reached only after a successful copy, and used only for logging. Nothing is returned.
        File f = new File(downloadPath);
        Log.d("downloadZipFile", "f.getParentFile().getPath()=" + f.getParentFile().getPath());
        Log.d("downloadZipFile", "f.getName()=" + f.getName().replace(".zip", ""));

    }

    /**
     * Decides whether a download of syncType may start. It shows a snackbar if the stored key
     * already equals syncValue, if the desktop version is too old, or if local data is still
     * unsynced. Otherwise it asks for confirmation in a dialog whose Yes button hands syncType to
     * StartDownloadClickListener.
     */
    public void confirmDownload(final String syncType) {

        // Reads the same "DATA DOWNLOAD KEY - n" setting that the tasks write when a record type
        // completes, so a finished type is reported as already downloaded.
        Cursor cursor = dbHelper.getSettingValue1(companyId, "DATA DOWNLOAD KEY - " + syncType);

        String value = "";

        // The last row wins, and an empty cursor leaves value as "". With syncValue still "" and
        // no stored key, the two are equal and the "Latest update downloaded" branch is taken.
        while (cursor.moveToNext()) { value = cursor.getString(0); }
        cursor.close();

        View messageView;
        String message;

        if (value.equals(syncValue)) {
            messageView = downloadButton;
            message = "Latest update downloaded";
        }
        else if (localAppVersion >= Integer.parseInt(getResources().getString(R.string.supported_desktop_version))) {

            Integer userMasId = 0;

            // Resolves both the company id and the user id, because the unsynced-count queries
            // below need them.
            Cursor cursor1 = dbHelper.getCompanyId(session.getEmail());
            int companyMasId = 0;
            while (cursor1.moveToNext()) { companyMasId = cursor1.getInt(0); }
            cursor1.close();

            Cursor cursor1a = dbHelper.getUserIdByMasterUser(session.getModUser());
            while (cursor1a.moveToNext()) { userMasId = cursor1a.getInt(0); }
            cursor1a.close();

            // total of not yet uploaded sales, expenses, payments and registers
            int unsyncedCount = 0;

            Cursor cursor2 = dbHelper.countUnsyncedTransactions(companyMasId, userMasId);
            while (cursor2.moveToNext()) { unsyncedCount = cursor2.getInt(0); }
            cursor2.close();
            Cursor cursor3 = dbHelper.countUnsyncedExpenses(companyMasId, session.getModUser());
            while (cursor3.moveToNext()) { unsyncedCount += cursor3.getInt(0); }
            cursor3.close();
            Cursor cursor4 = dbHelper.countUnsyncedPayments(companyMasId, userMasId);
            while (cursor4.moveToNext()) { unsyncedCount += cursor4.getInt(0); }
            cursor4.close();
            Cursor cursor5 = dbHelper.countUnsyncedRegisters(companyMasId);
            while (cursor5.moveToNext()) { unsyncedCount += cursor5.getInt(0); }
            cursor5.close();

            // Only when nothing is waiting to be uploaded is the user offered the download.
            if (unsyncedCount == 0) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle("Download Data");
                builder.setMessage("You are about to download data from remote server. Do you really want to proceed ?");
                // The dialog cannot be cancelled, so the user must choose Yes or No.
                builder.setCancelable(false);

                // Yes passes this activity and syncType to StartDownloadClickListener. No uses the
                // shared selectDownloadAction listener.
                builder.setPositiveButton("Yes", new StartDownloadClickListener(this, syncType));

                builder.setNegativeButton("No", DialogActionListener.selectDownloadAction);

                builder.show();
                // Returning here skips the snackbar below, which handles only the three blocking
                // outcomes.
                return;

            }

            messageView = downloadButton;
            message = "You have to upload not sync mobile app data to server before downloading data";

        }
        else {
            messageView = downloadButton;
            message = "Please upload data form latest version of Labtech POS desktop application";
        }

        // One snackbar, anchored to the download button, reports whichever blocking message was
        // chosen above.
        Snackbar.make(messageView, message, Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Sets up the screen and starts the first server request. The ProgressDialog shown here is not
     * dismissed anywhere in onCreate, and the callbacks passed to the request receive this
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden and locks the screen to portrait, so a rotation does not
        // recreate the activity while tasks hold references to its views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_select_and_download_data);

        session = new CompanyPrefs(getApplicationContext());

        // A mod user of 0 clears the session (clearKeepCompany) and opens the login screen. The
        // return stops the rest of onCreate, so no views or requests are set up for that session.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Download Data");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        dbHelper = new AppDatabaseHelper(this);

        // companyId keeps the last row's first column, or 0 when the email has no company row.
        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();

        // Navigation clicks go to ClickHandler with code 4.
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 4));
        downloadButton = (Button) findViewById(R.id.btnDownloadFromServer);
        processButton = (Button) findViewById(R.id.btnProcessDownloadedData);
        recordTypeSpinner = (Spinner) findViewById(R.id.spnRecordTypeToDownload);
        recordCountSpinner = (Spinner) findViewById(R.id.spnRecordCountToProcess);
        downloadedCountView = (TextView) findViewById(R.id.lblDownloadedRecordCount);
        processedCountView = (TextView) findViewById(R.id.lblProcessedRecordCount);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Connecting Server");
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be cancelled and spins until some code dismisses it, such as
        // CompanyDetailsSyncTask.onPostExecute, which dismisses the current dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Sends only the session email under "E". JsonSummaryCallback(this, 0) receives the
        // response, and ActivityErrorCallback(this, 0) receives any error.
        String url = getResources().getString(R.string.backend_url) + "getWorkingDirAndLabtechIDByEmail.php";

        JSONObject jsonPayload = new JSONObject();

        try {
            jsonPayload.put("E", session.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonPayload, new JsonSummaryCallback(this, 0), new ActivityErrorCallback(this, 0));
        RequestQueueManager.getInstance(this).addToRequestQueue(jsonObjectRequest);

        // Changing the record type clears both labels and sets both counters to 0, so the next
        // batch of a new type starts from index 0.
        recordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                downloadedCountView.setText("Total Downloaded Records: 0");
                processedCountView.setText("Processed: 0");

                completedTaskCount = 0;
                lastProcessedIndex = 0;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // The download and process buttons delegate to the listener classes with code 2, passing
        // this activity so those listeners can reach the fields above.
        downloadButton.setOnClickListener(new ActionClickListener5(this, 2));
        processButton.setOnClickListener(new ActionClickListener4(this, 2));

    }

    /**
     * Returns the text of the first child of the first descendant element with tagName. An empty
     * element such as <CO/> gives "", while <CO>A1</CO> gives "A1". A missing tag makes item(0)
     * null and throws NullPointerException, which is why the optional tags are counted with
     * getElementsByTagName before this is called.
     */
    public static String getXmlText(String tagName, Element element) {

        Node textNode = element.getElementsByTagName(tagName).item(0).getChildNodes().item(0);

        return textNode == null ? "" : textNode.getNodeValue();

    }

    /**
     * Creates a new Timer on each call and runs EnableButtonsTask once, 3000 ms later, on that
     * timer's own background thread rather than the UI thread.
     */
    public static void scheduleNextTask(SelectAndDownloadDataActivity selectAndDownloadDataActivity) {

        Timer timer = new Timer();
        EnableButtonsTask enableButtons = new EnableButtonsTask(selectAndDownloadDataActivity);

        timer.schedule(enableButtons, 3000);

    }

    /**
     * Stores reward details in EncryptedSharedPreferences under an AES256_GCM master key. The
     * "reward_expiry_date" value is written once and then kept. For example, with nothing stored
     * and expiryDate "X" it becomes "X", and a later call with "Y" keeps "X" while "expiry_date"
     * changes to "Y".
     */
    public void saveRewardDetails(String lastTime, String rewardPoints, String expiryDate) {

        try {

            MasterKey.Builder builder = new MasterKey.Builder(getApplicationContext());
            builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey config = builder.build();

            // Keys are encrypted with AES256_SIV and values with AES256_GCM. If the key or
            // preference creation fails, the catch only logs the error and nothing is written.
            SharedPreferences preferences = EncryptedSharedPreferences.create(getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            String storedExpiryDate = preferences.getString("reward_expiry_date", "");
            // An empty stored value counts as unset, so the incoming expiryDate is used.
            String rewardExpiryDate = "".equals(storedExpiryDate) ? expiryDate : storedExpiryDate;

            // The four values are written in separate edits, each applied asynchronously.
            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString("last_time", lastTime);
            editor1.apply();

            SharedPreferences.Editor editor2 = preferences.edit();
            editor2.putString("reward_points", rewardPoints);
            editor2.apply();

            SharedPreferences.Editor editor3 = preferences.edit();
            editor3.putString("expiry_date", expiryDate);
            editor3.apply();

            SharedPreferences.Editor editor4 = preferences.edit();
            editor4.putString("reward_expiry_date", rewardExpiryDate);
            editor4.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Back always opens DataSyncActivity and finishes this activity, instead of returning to
     * whatever screen was below it.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(getApplicationContext(), DataSyncActivity.class));
        finish();

    }

    /**
     * Last step of the setup chain. It fetches archive _3, extracts it with the email as password,
     * and inserts or updates one code row per "code" element. If every step succeeds,
     * onPostExecute records "DATA DOWNLOAD KEY - 6".
     */
    public final class CodeSyncTask extends AsyncTask<String, Integer, Void> {

        /**
         * Set only in the catch block of doInBackground, and read in onPostExecute to skip saving
         * the download key.
         */
        private boolean syncFailed;

        /**
         * url[0] is the archive URL that UserSyncTask.onPostExecute builds.
         */
        @Override
        public Void doInBackground(String... url) {

            try {

                URL fileUrl = new URL(url[0]);

                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                // Archives and XML files share the "Labtech/" folder under the app's external
                // files directory. getExternalFilesDir returns null when that storage is
                // unavailable, and requireNonNull then throws into the catch block.
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_3.zip";
                String filename2 = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_3.xml";

                File sdCard = new File(sdCardPath);

                // Creates the folder on first use so that the download can open its output file.
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }

                // downloadFile reports no failure. If it failed, there is no archive, extraction
                // throws into the empty inner catch, and parsing the missing XML then throws into
                // the outer catch.
                downloadFile(fileUrl.toString(), filename);

                // The zip password is the session email as a char array.
                ZipFile zipFile = new ZipFile(filename, session.getEmail().toCharArray());
                try {

                    // Extraction is expected to write the _3.xml file into the same folder. The
                    // archive is deleted only after extraction succeeds.
                    zipFile.extractAll(sdCardPath);

                    File file2 = new File(filename);
                    if (file2.exists()) {file2.delete();}

                } catch (Exception e) {

                }

                // Cleared first so that a failed parse leaves null in the field rather than an
                // older task's list.
                xmlNodes = null;

                File file = new File(filename2);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("code");

                // The bar's maximum becomes the node count and each node adds 1, so the bar fills
                // exactly once.
                progressDialog.setMax(xmlNodes.getLength());

                for (int i = 0; i < xmlNodes.getLength(); i++) {

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        // Elements with no children are skipped, but they still advance the
                        // progress bar.
                        if (category.getLastChild() != null) {

                            // CODE_ID and UPPER_LEVEL must be integers. Any non-numeric value
                            // throws NumberFormatException and abandons the rest of the file.
                            Integer codeId = Integer.parseInt(getXmlText("CODE_ID", category));
                            String codeType = getXmlText("CODE_TYPE", category);
                            String code1 = getXmlText("CODE_1", category);
                            String code2 = getXmlText("CODE_2", category);
                            String code3 = getXmlText("CODE_3", category);
                            String codeDescription = getXmlText("CODE_TEXT", category);

                            Integer codeMasterId = Integer.parseInt(getXmlText("UPPER_LEVEL", category));

                            // "N/A" in the second or third code and "-" in the text are stored as
                            // empty strings. The comparison ignores case, so "n/a" is cleared too.
                            if (code2.equalsIgnoreCase("N/A")) {code2 = "";}
                            if (code3.equalsIgnoreCase("N/A")) {code3 = "";}
                            if (codeDescription.equalsIgnoreCase("-")) {codeDescription = "";}

                            // The company id is looked up again for every node, and it is 0 if the
                            // email has no company row.
                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int financial_CompanyMasId = 0;

                            while (cursor.moveToNext()) {financial_CompanyMasId = cursor.getInt(0);}
                            cursor.close();

                            // An existing row is found by company and server CODE_ID. A result of
                            // 0 means insert, and otherwise the local row is updated with
                            // everything except the id fields.
                            Cursor cursor1 = dbHelper.getCodeMasterIdById(financial_CompanyMasId, codeId);

                            int myId = 0;

                            while (cursor1.moveToNext()) {myId = cursor1.getInt(0);}

                            cursor1.close();

                            if (myId == 0) {
                                dbHelper.insertCode(financial_CompanyMasId, codeId, codeMasterId, codeType, code1, code2, code3, codeDescription);
                            }
                            else {
                                dbHelper.updateCode(myId, codeMasterId, codeType, code1, code2, code3, codeDescription);
                            }

                        }

                    }

                }

                // The extracted XML is removed only after every node has been handled. On failure
                // it remains on disk.
                File file2 = new File(filename2);
                if (file2.exists()) {file2.delete();}

            }
            catch (Exception e) {

                // Any exception from download, extraction, parse or insert calls deleteCompanyData
                // for the session's company and marks the sync as failed.
                e.printStackTrace();

                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
                syncFailed = true;

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // Runs on the UI thread after doInBackground, and dismisses the dialog this task
            // created.
            progressDialog.dismiss();

            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
            int financial_CompanyId = 0;

            while (cursor.moveToNext()) {financial_CompanyId = cursor.getInt(0);}
            cursor.close();

            // The key is saved only when doInBackground reached its end without an exception.
            if (!syncFailed) {
                dbHelper.saveSetting(financial_CompanyId, "DATA DOWNLOAD KEY - 6", syncValue);
            }

            // Ends the chain. No further task is started, only the delayed EnableButtonsTask.
            scheduleNextTask(SelectAndDownloadDataActivity.this);

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // Replaces the shared dialog with a horizontal bar whose maximum is 0 until
            // doInBackground knows the node count.
            progressDialog = new ProgressDialog(SelectAndDownloadDataActivity.this);
            progressDialog.setTitle("Syncing Settings");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Third step of the chain. It fetches archive _4, inserts or updates one user row per "user"
     * element, and then starts CodeSyncTask. There is no failure flag, so CodeSyncTask is started
     * even after the catch block has run.
     */
    public final class UserSyncTask extends AsyncTask<String, Integer, Void> {

        @Override
        public Void doInBackground(String... url) {

            try {

                URL fileUrl = new URL(url[0]);

                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                // The same naming rule as CodeSyncTask, with suffix _4.
                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_4.zip";
                String filename2 = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_4.xml";

                File sdCard = new File(sdCardPath);

                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }

                // As in CodeSyncTask, a failed download only shows up later as an extraction or
                // parse exception.
                downloadFile(fileUrl.toString(), filename);

                ZipFile zipFile = new ZipFile(filename, session.getEmail().toCharArray());
                try {

                    zipFile.extractAll(sdCardPath);

                    File file2 = new File(filename);
                    if (file2.exists()) {file2.delete();}

                } catch (Exception e) {

                }

                xmlNodes = null;

                File file = new File(filename2);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                // Only "user" elements are read. The progress maximum and increments follow the
                // same one-per-node rule.
                xmlNodes = doc.getElementsByTagName("user");

                progressDialog.setMax(xmlNodes.getLength());

                for (int i = 0; i < xmlNodes.getLength(); i++) {

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // USERID, EMPLOYEE_ID and REG_TYPE must be integers, or the whole file
                            // is abandoned in the catch block.
                            Integer userId = Integer.parseInt(getXmlText("USERID", category));
                            Integer employeeId = Integer.parseInt(getXmlText("EMPLOYEE_ID", category));
                            Integer regType = Integer.parseInt(getXmlText("REG_TYPE", category));
                            String regName = getXmlText("REG_NAME", category);

                            // The UN and PASS texts are read and stored exactly as they appear.
                            String unSlug = getXmlText("UN", category);
                            String desSlug = getXmlText("PASS", category);

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());

                            int financial_CompanyMasId = 0;

                            while (cursor.moveToNext()) {financial_CompanyMasId = cursor.getInt(0);}
                            cursor.close();

                            // The lookup takes the server user id first and the company second,
                            // which is the reverse of the other lookups here. A result of 0 means
                            // the user is new.
                            Cursor cursor1 = dbHelper.findUserMasId(userId, financial_CompanyMasId);

                            int myId = 0;

                            while (cursor1.moveToNext()) {myId = cursor1.getInt(0);}

                            cursor1.close();

                            if (myId == 0) {
                                dbHelper.insertUser(financial_CompanyMasId, userId, employeeId, regType, regName, unSlug, desSlug);
                            }
                            else {
                                // An update changes only the registration type, name and the two
                                // stored texts. The server user id and employee id stay as first
                                // inserted.
                                dbHelper.updateUser(myId, regType, regName, unSlug, desSlug);
                            }

                        }

                    }

                }

                File file2 = new File(filename2);
                if (file2.exists()) {file2.delete();}

            }
            catch (Exception e) {

                // A failure calls deleteCompanyData for the session's company. onPostExecute still
                // runs and continues the chain.
                e.printStackTrace();

                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            progressDialog.dismiss();

            Resources resources = getResources();
            // Builds the next URL as web_url + "files/" + companyFolder + "/temp/mssql/" +
            // stripped email + "_3.zip" and hands it to CodeSyncTask.
            downloadUrl = resources.getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_3.zip";

            new CodeSyncTask().execute(downloadUrl);

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            progressDialog = new ProgressDialog(SelectAndDownloadDataActivity.this);
            progressDialog.setTitle("Syncing Users");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Second step of the chain. It checks with a HEAD request whether the logo exists, and if it
     * does, downloads and decodes it and stores it on the company row. Afterwards it always starts
     * UserSyncTask.
     */
    public final class BusinessDetailsSyncTask extends AsyncTask<String, Integer, Void> {

        @Override
        public Void doInBackground(String... url) {

            int response = 0;

            try {

                // setFollowRedirects is a static, process-wide default, so every later
                // HttpURLConnection in the app, including those in downloadFile, also stops
                // following redirects.
                HttpURLConnection.setFollowRedirects(false);
                HttpURLConnection con = (HttpURLConnection) new URL(url[0]).openConnection();
                con.setRequestMethod("HEAD");
                // A network error leaves response at 0, so the logo step is skipped without an
                // error being reported.
                response = con.getResponseCode();
                con.disconnect();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // only fetch the logo when the server reports it exists
            if (response == HttpURLConnection.HTTP_OK) {

                try {

                    // The URL is opened a second time for the body, because the HEAD request
                    // returned headers only.
                    InputStream logoStream = new URL(url[0]).openStream();
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and that
                    // null is passed on to updateCompanyLogo.
                    Bitmap mIcon11 = BitmapFactory.decodeStream(logoStream);
                    logoStream.close();

                    Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                    int myCompanyMasId = 0;
                    while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                    cursor.close();

                    // The logo is stored only when a company row already exists for the email,
                    // which CompanyDetailsSyncTask normally creates.
                    if (myCompanyMasId != 0) {
                        dbHelper.updateCompanyLogo(session.getEmail(), mIcon11);
                    }

                } catch (Exception e) {
                    // A failure while reading or storing the logo calls deleteCompanyData for the
                    // session's company. A missing logo, by contrast, is not treated as a failure.
                    e.printStackTrace();

                    Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                    int myCompanyMasId = 0;
                    while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                    cursor.close();
                    dbHelper.deleteCompanyData(myCompanyMasId);

                }
            }

            return null;

        }

        @Override
        public void onPostExecute(Void result) {

            progressDialog.dismiss();

            Resources resources = getResources();
            // The next URL points at archive _4 in the same folder pattern and goes to
            // UserSyncTask.
            downloadUrl = resources.getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_4.zip";

            new UserSyncTask().execute(downloadUrl);

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // Replaces the shared dialog. This task never sets a maximum, so the bar stays at 0
            // until it is dismissed.
            progressDialog = new ProgressDialog(SelectAndDownloadDataActivity.this);
            progressDialog.setTitle("Syncing Business Details");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }

    /**
     * First step of the chain. It fetches archive _6 and inserts or updates the company row for
     * each "company" element, keyed by REG_EMAIL. It then starts BusinessDetailsSyncTask with the
     * logo URL. It creates no dialog of its own, so it drives and dismisses whatever dialog is
     * current, such as the one onCreate showed.
     */
    public final class CompanyDetailsSyncTask extends AsyncTask<String, Integer, Void> {

        @Override
        public Void doInBackground(String... url) {

            try {

                URL fileUrl = new URL(url[0]);

                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                // The same naming rule, with suffix _6.
                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_6.zip";
                String filename2 = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_6.xml";

                File sdCard = new File(sdCardPath);

                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }

                downloadFile(fileUrl.toString(), filename);

                ZipFile zipFile = new ZipFile(filename, session.getEmail().toCharArray());
                try {

                    zipFile.extractAll(sdCardPath);

                    File file2 = new File(filename);
                    if (file2.exists()) {file2.delete();}

                } catch (Exception e) {

                }

                xmlNodes = null;

                File file = new File(filename2);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                // Only "company" elements are read. The first company inserted here is the row
                // that the later steps find through getCompanyId(email).
                xmlNodes = doc.getElementsByTagName("company");

                progressDialog.setMax(xmlNodes.getLength());

                for (int i = 0; i < xmlNodes.getLength(); i++) {

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // REG_EMAIL is both stored and used as the lookup key. The later tasks
                            // look up the same row with the session email, so the two must match.
                            String companyRegistrationNumber = getXmlText("REG_EMAIL", category);
                            String companyName = getXmlText("REG_NAME", category);
                            String companyAddress = getXmlText("ADDRESS", category);

                            String companyMobileNumber1 = getXmlText("MOB_1", category);
                            String companyMobileNumber2 = getXmlText("MOB_2", category);
                            String companyMobileNumber3 = getXmlText("MOB_3", category);

                            String companyFaxNumber = getXmlText("FAX", category);
                            String companyEmail = getXmlText("EMAIL", category);

                            String companySlogan;
                            // SLOGAN, WEBSITE and WHATSAPP may be absent. They are counted first,
                            // because getXmlText would throw on a missing tag, and they fall back
                            // to "".
                            if (category.getElementsByTagName("SLOGAN").getLength() != 0) {companySlogan = getXmlText("SLOGAN", category);}
                            else {companySlogan = "";}
                            String companyWebsite;
                            if (category.getElementsByTagName("WEBSITE").getLength() != 0) {companyWebsite = getXmlText("WEBSITE", category);}
                            else {companyWebsite = "";}
                            String companyWhatsapp;
                            if (category.getElementsByTagName("WHATSAPP").getLength() != 0) {companyWhatsapp = getXmlText("WHATSAPP", category);}
                            else {companyWhatsapp = "";}

                            // 0 means no row exists for this REG_EMAIL, so a new company is
                            // inserted. Otherwise the existing row is updated.
                            Cursor cursor = dbHelper.getCompanyId(companyRegistrationNumber);

                            int myCompanyMasId = 0;

                            while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}

                            cursor.close();

                            if (myCompanyMasId == 0) {
                                // The logo argument is null here. BusinessDetailsSyncTask sets it
                                // afterwards.
                                dbHelper.insertCompany(companyRegistrationNumber, companyName, companyEmail, companyAddress, companyMobileNumber1, companyMobileNumber2, companyMobileNumber3, companyFaxNumber, companySlogan, companyWhatsapp, companyWebsite, null);
                            }
                            else {
                                dbHelper.updateCompanyInfo(companyRegistrationNumber, companyName, companyEmail, companyAddress, companyMobileNumber1, companyMobileNumber2, companyMobileNumber3, companyFaxNumber, companySlogan, companyWhatsapp, companyWebsite, null);
                            }

                        }

                    }

                }

                File file2 = new File(filename2);
                if (file2.exists()) {file2.delete();}

            }
            catch (Exception e) {

                // A failure calls deleteCompanyData for the session's company, and the chain still
                // continues to the logo step.
                e.printStackTrace();

                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // Dismisses whichever dialog is current, because this task did not create one.
            progressDialog.dismiss();

            Resources resources = getResources();
            // The logo is expected at web_url + "files/" + companyFolder + "/logo.jpg".
            downloadUrl = resources.getString(R.string.web_url) + "files/" + companyFolder + "/logo.jpg";

            new BusinessDetailsSyncTask().execute(downloadUrl);

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Processes one inclusive window [startIndex, endIndex] of "representative" nodes from the
     * _13.xml file that DataDownloadTask extracted. It re-parses the whole file on every batch. A
     * node past the end marks the type complete: the file is deleted, "DATA DOWNLOAD KEY - 13" is
     * saved, and the task returns.
     */
    public final class RepresentativeSyncTask extends AsyncTask<String, Integer, Void> {

        /**
         * Both ends are inclusive. The window size and start come from the caller, and
         * StockSyncTask also uses startIndex 0 to detect the first batch.
         */
        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                // Only the local XML is read. No url argument is used, so the file must already
                // exist from a DataDownloadTask with suffix 13.
                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_13.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("representative");

                // With 250 nodes and window 200..299, nodes 200..249 are processed, and at i = 250
                // the completion branch runs, leaving lastProcessedIndex at 249. If endIndex is
                // exactly the last index, the loop ends without that branch, and completion only
                // happens on a later batch that starts past the end.
                for (int i = startIndex; i <= endIndex; i++) {

                    // Completion deletes the file, so any batch run after this one fails to parse
                    // and lands in the catch block.
                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 13", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    // Increments the current shared dialog, not one owned by this task.
                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // ID and UD must be integers. Register type 13 is fixed for every node
                            // in this file.
                            Integer repId = Integer.parseInt(getXmlText("ID", category));
                            Integer iud = Integer.parseInt(getXmlText("UD", category));
                            Integer type = 13;
                            String repCode = getXmlText("CO", category);
                            String repName = getXmlText("NA", category);
                            String m1 = getXmlText("M1", category);
                            String m2 = getXmlText("M2", category);
                            String m3 = getXmlText("M3", category);
                            String em = getXmlText("EM", category);

                            String blank = "";
                            Integer zero = 0;
                            Double zeroD = 0.0;

                            // The company id is looked up again for every node.
                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // A match requires the company, server id and type 13. A result of 0
                            // means the representative is new.
                            Cursor cursor1 = dbHelper.getRegisterIdByRegId(myCompanyMasId, repId, type);

                            int myRegisterId = 0;

                            while (cursor1.moveToNext()) {myRegisterId = cursor1.getInt(0);}

                            cursor1.close();

                            if (myRegisterId == 0) {
                                // The arguments are positional. The three mobiles and the email go
                                // into their slots, and every other field is a blank or zero
                                // placeholder apart from the literal 1 and 0.
                                dbHelper.insertRegisterDetailed(myCompanyMasId, repId, iud, type, repCode, repName, blank, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        blank, blank, m1, m2, m3, em, zero, zero, zero, zero, zero, 1, 0, zeroD, zeroD,
                                        zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, blank, blank, 0, blank, blank, blank, blank, blank);
                            }
                            else {
                                // The update list is shorter than the insert list and carries the
                                // same mobiles and email, with blanks in its trailing slots.
                                dbHelper.updateRegister(myRegisterId, repId, type, repCode, repName, blank, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        blank, blank, m1, m2, m3, em, zero, zero, zero, zero, zero, blank, blank, blank, blank, blank, blank, blank);

                            }

                        }

                    }

                    // Updated for every index that is reached, including skipped non-element or
                    // childless nodes, so the shown count tracks position in the file.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                // Any exception, including a missing file, calls deleteCompanyData for the
                // session's company. onPostExecute still runs and counts the batch.
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // Counts the batch as completed even when doInBackground failed.
            completedTaskCount++;

            progressDialog.dismiss();

            // Adds one because lastProcessedIndex is zero-based. It shows the position reached,
            // not the number of rows written.
            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            // Schedules EnableButtonsTask to run 3 seconds after each batch.
            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public RepresentativeSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "agents_distributor" nodes in _12.xml. Each node holds an agent and a
     * distributor, which are stored as register rows of type 1 and type 12. The distributor row
     * stores the agent's local id. Rows are matched by code, not by server id.
     */
    public final class AgentDistributorSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("agents_distributor");

                // The same inclusive window, completion branch and file deletion as the other
                // batch tasks, saving "DATA DOWNLOAD KEY - 12".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 12", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // AGT_ID and DIT_ID must be integers, or the whole batch ends in the
                            // catch block.
                            Integer myAgentId = Integer.parseInt(getXmlText("AGT_ID", category));
                            String agtCode = getXmlText("AGT_CODE", category);
                            String agtName = getXmlText("AGT_NAME", category);

                            Integer myDistributorId = Integer.parseInt(getXmlText("DIT_ID", category));
                            String ideCode = getXmlText("DIT_CODE", category);
                            String ideName = getXmlText("DIT_NAME", category);

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // The agent is looked up by company, type 1 and AGT_CODE. Only the
                            // last matching row's id is kept.
                            Cursor cursor1 = dbHelper.getRegisterIdByCode(myCompanyMasId, 1, agtCode);

                            // A long, so that it can receive the id that insertRegisterDetailed
                            // returns for a new agent. That returned id is what the distributor
                            // then references.
                            long agentId = 0L;

                            while (cursor1.moveToNext()) {agentId = cursor1.getInt(0);}

                            // The distributor is looked up by company, type 12 and DIT_CODE.
                            Cursor cursor2 = dbHelper.getRegisterIdByCode(myCompanyMasId, 12, ideCode);

                            long distributorId = 0L;

                            while (cursor2.moveToNext()) {distributorId = cursor2.getInt(0);}

                            cursor2.close();

                            if (agentId == 0L)
                            {
                                // For a new agent, the returned local id replaces 0 in agentId
                                // before the distributor is written.
                                agentId = dbHelper.insertRegisterDetailed(myCompanyMasId, myAgentId, 0, 1, agtCode, agtName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", 0, "", "", "", "", "");
                            }
                            else {
                                // Converting through a string turns the long id into an int. It
                                // throws NumberFormatException if the id is outside the int range.
                                dbHelper.updateRegister(Integer.parseInt(Long.toString(agentId)), myAgentId, 1, agtCode, agtName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", "", "", "", "", 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }

                            if (distributorId == 0L)
                            {
                                // The third argument is the agent's local id, which links the
                                // distributor to its agent. For example, if the agent was just
                                // inserted as row 57, the distributor stores 57.
                                dbHelper.insertRegisterDetailed(myCompanyMasId, myDistributorId, Integer.parseInt(Long.toString(agentId)), 12, ideCode, ideName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", 0, "", "", "", "", "");

                            }
                            else {
                                // The update leaves the distributor's stored agent link as it was.
                                // Only code, name and the placeholder fields are rewritten.
                                dbHelper.updateRegister(Integer.parseInt(Long.toString(distributorId)), myDistributorId, 12, ideCode, ideName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", "", "", "", "", 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }

                            // Closed only after both writes. An exception before this point leaves
                            // this cursor open.
                            cursor1.close();

                        }

                    }

                    // Set after each index, so a 0..99 window over 80 nodes ends at 79 and then
                    // runs the completion branch at 80.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public AgentDistributorSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "bank_account" nodes in _11.xml, stored as register rows of type 9. The
     * account number, bank and branch go into the three slots that the representative task fills
     * with mobile numbers.
     */
    public final class BankAccountSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_11.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("bank_account");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 11"
                // once an index passes the node count.
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 11", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // ID must be an integer. The reference id is always 0 and the type is
                            // always 9 for this file.
                            Integer bankAccId = Integer.parseInt(getXmlText("ID", category));
                            Integer bankInvoiceId = 0;
                            Integer type = 9;
                            String bankAccCode = getXmlText("CO", category);
                            String bankAccName = getXmlText("NA", category);
                            String bankAccNumber = getXmlText("NU", category);
                            String bankName = getXmlText("BK", category);
                            String branchName = getXmlText("BR", category);

                            String blank = "";
                            Integer zero = 0;
                            Double zeroD = 0.0;

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }

                            // A match requires the company, server id and type 9. A result of 0
                            // means insert, and otherwise the local row is updated.
                            Cursor cursor1 = dbHelper.getRegisterIdByRegId(myCompanyMasId, bankAccId, type);

                            int myRegisterId = 0;

                            while (cursor1.moveToNext()) {myRegisterId = cursor1.getInt(0);}

                            cursor1.close();

                            if (myRegisterId == 0) {
                                // Positional arguments: code and name first, then NU, BK and BR in
                                // the three contact slots after two blanks. All amounts are zero
                                // placeholders.
                                dbHelper.insertRegisterDetailed(myCompanyMasId, bankAccId, bankInvoiceId, type, bankAccCode, bankAccName, blank, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        blank, blank, bankAccNumber, bankName, branchName, blank, zero, zero, zero, zero, zero, 1, 0, zeroD, zeroD,
                                        zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, blank, blank, 0, blank, blank, blank, blank, blank);
                            }
                            else {
                                dbHelper.updateRegister(myRegisterId, bankAccId, type, bankAccCode, bankAccName, blank, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        blank, blank, bankAccNumber, bankName, branchName, blank, zero, zero, zero, zero, zero, blank, blank, blank, blank, blank, blank, blank);

                            }

                        }

                    }

                    // Set for every index reached, so the shown count follows position in the
                    // file.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                // A failure calls deleteCompanyData for the session's company and the batch is
                // still counted.
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public BankAccountSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "promotion" nodes in _9.xml. It only inserts: a promotion already matching
     * the company, REG_ID, QTY_FROM and QTY_TO is left unchanged, even if its other fields differ.
     */
    public final class PromotionSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_9.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("promotion");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 9".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 9", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // The integer and decimal fields must parse, or the rest of the batch
                            // is abandoned. ST_DATE and EN_DATE are kept as the raw text.
                            Integer regId = Integer.parseInt(getXmlText("REG_ID", category));
                            Integer promoType = Integer.parseInt(getXmlText("PROMO_TYPE", category));
                            Integer unit = Integer.parseInt(getXmlText("UNIT", category));
                            Double fromQty = Double.parseDouble(getXmlText("QTY_FROM", category));
                            Double toQty = Double.parseDouble(getXmlText("QTY_TO", category));
                            Double promoQty = Double.parseDouble(getXmlText("PROMO_QTY", category));
                            Integer seasonal = Integer.parseInt(getXmlText("SEASONAL", category));
                            String fromDate = getXmlText("ST_DATE", category);
                            String toDate = getXmlText("EN_DATE", category);
                            Integer itemId = Integer.parseInt(getXmlText("PROMO_ITEM", category));
                            Integer priceCat = Integer.parseInt(getXmlText("PRICE_CAT", category));

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }

                            // Matches on the quantity range as well, so one REG_ID can hold
                            // several tiers. For example, 1–10 and 11–20 are separate rows, while
                            // a second 1–10 tier is skipped.
                            Cursor cursor1 = dbHelper.getPromotionId(myCompanyMasId, regId, fromQty, toQty);

                            int myPromotionId = 0;

                            while (cursor1.moveToNext()) {myPromotionId = cursor1.getInt(0);}

                            cursor1.close();

                            // No update branch: reprocessing the same file adds nothing for tiers
                            // that already exist.
                            if (myPromotionId == 0) {
                                dbHelper.insertPromotion(myCompanyMasId, regId, promoType, unit, fromQty, toQty, promoQty, seasonal, fromDate, toDate, itemId, priceCat);
                            }

                        }

                    }

                    // Set for every index reached, inserted or not.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public PromotionSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "traderoute" nodes in _7.xml. It links a customer's local register row to a
     * route id, inserting the link only if none exists for this company, customer and route.
     */
    public final class TradeRouteSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_7.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("traderoute");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 7".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 7", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // ROUTE_ID and CUS_ID must be integers, or the batch ends in the catch
                            // block.
                            Integer routeId = Integer.parseInt(getXmlText("ROUTE_ID", category));
                            Integer customerId = Integer.parseInt(getXmlText("CUS_ID", category));

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // Type 0 is the customer register type that CustomerSyncTask writes.
                            // If the customer is not stored yet, myRegisterId stays 0 and the link
                            // is inserted with 0.
                            Cursor cursor1 = dbHelper.getRegisterIdByRegId(myCompanyMasId, customerId, 0);

                            int myRegisterId = 0;

                            while (cursor1.moveToNext()) {myRegisterId = cursor1.getInt(0);}
                            cursor1.close();

                            // The existence check uses the server customer id, while the insert
                            // below stores the local register id.
                            Cursor cursor2 = dbHelper.getTradeRouteId(myCompanyMasId, customerId, routeId);

                            int myTradeRouteId = 0;

                            while (cursor2.moveToNext()) {myTradeRouteId = cursor2.getInt(0);}

                            cursor2.close();

                            // Only inserts, so a route link that already exists is never changed.
                            if (myTradeRouteId == 0) {
                                dbHelper.insertCustomerTradeRoute(myCompanyMasId, myRegisterId, routeId);
                            }

                        }

                    }

                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public TradeRouteSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "creditinvoice" nodes in _8.xml. It inserts each invoice that is not yet
     * stored for the company, customer and TRANS_ID, resolving BILL_TYPE to a code id from the
     * "BILL TYPES" list.
     */
    public final class CreditInvoiceSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_8.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("creditinvoice");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 8".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 8", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // The id and number fields must be integers and the totals must be
                            // decimals, or the rest of the batch is abandoned. BILL_DATE is kept
                            // as text.
                            Integer invoiceId = Integer.parseInt(getXmlText("TRANS_ID", category));
                            Integer customerId = Integer.parseInt(getXmlText("CUSTOMER_ID", category));
                            String invoiceDate = getXmlText("BILL_DATE", category);
                            Integer invoiceNumber = Integer.parseInt(getXmlText("TRANS_NO", category));
                            String billNo = getXmlText("BILL_NO", category);
                            String billType = getXmlText("BILL_TYPE", category);
                            Double invoiceTotal = Double.parseDouble(getXmlText("TRANS_TOT", category));
                            Double discountTotal = Double.parseDouble(getXmlText("DISC_TOT", category));
                            Double payTotal = Double.parseDouble(getXmlText("PAY_TOT", category));
                            Double transportTotal = Double.parseDouble(getXmlText("TRANSPORT", category));

                            // "N/A" as the bill number, in any case, is stored as an empty string.
                            if (billNo.equalsIgnoreCase("N/A")) {billNo = "";}

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // A match on company, customer and server invoice id means the invoice
                            // is already present and is left unchanged.
                            Cursor cursor1 = dbHelper.getImportedCreditInvoiceId(myCompanyMasId, customerId, invoiceId);

                            int id = 0;

                            while (cursor1.moveToNext()) {id = cursor1.getInt(0);}
                            cursor1.close();

                            // Resolves BILL_TYPE through the first code of the "BILL TYPES" list.
                            // An unknown type leaves 0.
                            Cursor cursor2 = dbHelper.getCodeIdByTypeAndCode1(myCompanyMasId, "BILL TYPES", billType);

                            int codeMasterId = 0;

                            while (cursor2.moveToNext()) {codeMasterId = cursor2.getInt(0);}

                            cursor2.close();

                            if (id == 0) {
                                // The totals are passed in the order invoice, transport, discount,
                                // paid, with a final 0.0.
                                dbHelper.insertImportedCreditInvoice(myCompanyMasId, invoiceId, customerId, invoiceNumber, billNo, codeMasterId, invoiceDate, invoiceTotal, transportTotal, discountTotal, payTotal, 0.0);
                            }

                        }

                    }

                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public CreditInvoiceSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "stock" nodes in _10.xml. It resolves each unit name to a local code id and
     * inserts stock rows that do not yet match company, register, stock id, unit and retail price.
     * Before the first batch, onPreExecute can reset stock quantities for the default store
     * location.
     */
    public final class StockSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_10.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("stock");

                // Resolved once per batch, unlike the other tasks, because every node here uses
                // the same company id.
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyId = 0;
                while (cursor.moveToNext()) { myCompanyId = cursor.getInt(0); }
                cursor.close();

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 10"
                // under the company id resolved above.
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        dbHelper.saveSetting(myCompanyId, "DATA DOWNLOAD KEY - 10", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            Integer unitId = 0;

                            // RID, SID and RT must parse, or the batch ends in the catch block.
                            Integer regId = Integer.parseInt(getXmlText("RID", category));
                            Integer stockId = Integer.parseInt(getXmlText("SID", category));
                            Double retailPrice = Double.parseDouble(getXmlText("RT", category));

                            // UNT is matched by name in the "UNITS" code list. An unknown name
                            // leaves unitId at 0, and unlike ItemSyncTask no code is added.
                            Cursor cursor3 = dbHelper.getCodeMasterIdByName(myCompanyId, "UNITS", getXmlText("UNT", category));

                            while (cursor3.moveToNext()) {
                                unitId = cursor3.getInt(0);
                            }
                            cursor3.close();

                            // The match includes the retail price. The same stock at a different
                            // price therefore counts as a separate row and is inserted.
                            Cursor cursor2 = dbHelper.getStockId(myCompanyId, regId, stockId, unitId, retailPrice);

                            int id = 0;

                            while (cursor2.moveToNext()) {id = cursor2.getInt(0);}

                            cursor2.close();

                            Double qty = Double.parseDouble(getXmlText("QTY", category));
                            Double fre = Double.parseDouble(getXmlText("FRE", category));
                            Double ct = Double.parseDouble(getXmlText("CT", category));
                            Double wh = Double.parseDouble(getXmlText("WH", category));
                            Double p1 = Double.parseDouble(getXmlText("P1", category));
                            Double p2 = Double.parseDouble(getXmlText("P2", category));
                            Double p3 = Double.parseDouble(getXmlText("P3", category));
                            Double p4 = Double.parseDouble(getXmlText("P4", category));
                            Double p5 = Double.parseDouble(getXmlText("P5", category));

                            String mf = getXmlText("MF", category);
                            String ex = getXmlText("EX", category);
                            String bt = getXmlText("BT", category);

                            // "-" in MF, EX or BT, ignoring case, is stored as an empty string.
                            if (mf.equalsIgnoreCase("-")) {mf = "";}
                            if (ex.equalsIgnoreCase("-")) {ex = "";}
                            if (bt.equalsIgnoreCase("-")) {bt = "";}

                            // Only inserts. An existing matching row keeps its old quantity and
                            // prices.
                            if (id == 0) {

                                dbHelper.insertStock(myCompanyId, regId, stockId, unitId, qty, fre, ct, retailPrice, wh, p1, p2, p3, p4, p5, mf, ex, bt, "");

                            }

                        }

                    }

                    // Set for every index reached, including nodes that were already present.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        /**
         * Runs on the UI thread before doInBackground, so these database reads and the reset block
         * the UI while they run.
         */
        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // The setting row is read with getInt. Only the value 1 enables the reset, and a
            // missing row leaves 0.
            Cursor cursor1 = dbHelper.getSettingValue1(companyId, "settings_reset_stock_to_zero_before_downloading_data");
            int settingValue = 0;
            while (cursor1.moveToNext()) {settingValue = cursor1.getInt(0);}
            // The reset runs before the first batch only: later batches keep the rows the earlier ones stored.
            if (settingValue == 1 && startIndex == 0) {

                cursor1.close();

                // Finds the default store location code, then that code's id in the "STOCK
                // LOCATIONS" list. An unknown code leaves myId at 0 before the reset call.
                Cursor cursor2 = dbHelper.getSettingValue1(companyId, "settings_default_store_location");

                String currentcode = "";

                while (cursor2.moveToNext()) {
                    currentcode = cursor2.getString(0);
                }
                cursor2.close();

                Cursor cursor3 = dbHelper.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", currentcode);
                int myId = 0;
                // The id column is read as a string and parsed, so a non-numeric value would throw
                // here on the UI thread.
                while (cursor3.moveToNext()) { myId = Integer.parseInt(cursor3.getString(0)); }
                cursor3.close();

                // Resets the quantities for the company and location before any stock node of this
                // download is written.
                dbHelper.resetStockQuantity(companyId, myId);

            }
            else {
                cursor1.close();
            }

        }

        public StockSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

    }

    /**
     * Batch task over "item" nodes in _2.xml, stored as register rows of type 2 with prices,
     * markups, minimums, categories and up to five barcodes. A unit name missing from the "UNITS"
     * code list is added to it.
     */
    public final class ItemSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_2.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("item");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 2".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 2", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // Every numeric tag must be present and parse. A single bad price or
                            // category aborts the rest of the batch into the catch block.
                            Integer itemId = Integer.parseInt(getXmlText("ID", category));
                            Integer refId = 0;
                            Integer type = 2;
                            String itemCode = getXmlText("CO", category);
                            String itemName = getXmlText("DE", category);
                            String un = getXmlText("UA", category);
                            String un_name = getXmlText("UN", category);
                            Integer unitId = 0;
                            Double costPrice = Double.parseDouble(getXmlText("CT", category));
                            Double retailPrice = Double.parseDouble(getXmlText("RT", category));
                            Double wholesalePrice = Double.parseDouble(getXmlText("WH", category));
                            Double p1 = Double.parseDouble(getXmlText("P1", category));
                            Double p2 = Double.parseDouble(getXmlText("P2", category));
                            Double p3 = Double.parseDouble(getXmlText("P3", category));
                            Double p4 = Double.parseDouble(getXmlText("P4", category));
                            Double p5 = Double.parseDouble(getXmlText("P5", category));
                            Double retailMarkup = Double.parseDouble(getXmlText("RTMA", category));
                            Double wholesaleMarkup = Double.parseDouble(getXmlText("WHMA", category));
                            Double p1Markup = Double.parseDouble(getXmlText("P1MA", category));
                            Double p2Markup = Double.parseDouble(getXmlText("P2MA", category));
                            Double p3Markup = Double.parseDouble(getXmlText("P3MA", category));
                            Double p4Markup = Double.parseDouble(getXmlText("P4MA", category));
                            Double p5Markup = Double.parseDouble(getXmlText("P5MA", category));
                            Double retailPriceMin = Double.parseDouble(getXmlText("RTMI", category));
                            Double wholesalePriceMin = Double.parseDouble(getXmlText("WHMI", category));
                            Double p1Min = Double.parseDouble(getXmlText("P1MI", category));
                            Double p2Min = Double.parseDouble(getXmlText("P2MI", category));
                            Double p3Min = Double.parseDouble(getXmlText("P3MI", category));
                            Double p4Min = Double.parseDouble(getXmlText("P4MI", category));
                            Double p5Min = Double.parseDouble(getXmlText("P5MI", category));
                            // ST is the item's total stock figure and goes into the same slot that
                            // CustomerSyncTask fills with the balance.
                            Double totalStock = Double.parseDouble(getXmlText("ST", category));
                            Integer itemCategory1 = Integer.parseInt(getXmlText("CAT1", category));
                            Integer itemCategory2 = Integer.parseInt(getXmlText("CAT2", category));
                            Integer itemCategory3 = Integer.parseInt(getXmlText("CAT3", category));
                            Integer itemCategory4 = Integer.parseInt(getXmlText("CAT4", category));
                            Integer itemCategory5 = Integer.parseInt(getXmlText("CAT5", category));

                            // BARCODE_1 to BARCODE_5 are optional. Each is counted first to avoid
                            // getXmlText's NullPointerException and falls back to "".
                            String barcode1;
                            if (category.getElementsByTagName("BARCODE_1").getLength() != 0) {barcode1 = getXmlText("BARCODE_1", category);}
                            else {barcode1 = "";}
                            String barcode2;
                            if (category.getElementsByTagName("BARCODE_2").getLength() != 0) {barcode2 = getXmlText("BARCODE_2", category);}
                            else {barcode2 = "";}
                            String barcode3;
                            if (category.getElementsByTagName("BARCODE_3").getLength() != 0) {barcode3 = getXmlText("BARCODE_3", category);}
                            else {barcode3 = "";}
                            String barcode4;
                            if (category.getElementsByTagName("BARCODE_4").getLength() != 0) {barcode4 = getXmlText("BARCODE_4", category);}
                            else {barcode4 = "";}
                            String barcode5;
                            if (category.getElementsByTagName("BARCODE_5").getLength() != 0) {barcode5 = getXmlText("BARCODE_5", category);}
                            else {barcode5 = "";}

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // A match on company, server item id and type 2 decides insert or
                            // update.
                            Cursor cursor3 = dbHelper.getRegisterIdByRegId(myCompanyMasId, itemId, type);

                            int id = 0;

                            while (cursor3.moveToNext()) {id = cursor3.getInt(0);}
                            cursor3.close();

                            // UN, the unit name, is looked up in the "UNITS" list. UA, a separate
                            // value, is stored as given, except that "-" is stored as empty.
                            Cursor cursor5 = dbHelper.getCodeMasterIdByName(myCompanyMasId, "UNITS", un_name);

                            while (cursor5.moveToNext()) {
                                unitId = cursor5.getInt(0);
                            }
                            cursor5.close();

                            // unknown units are added to the code list
                            if (unitId == 0) {
                                // The id returned by insertCode becomes unitId, so a new unit name
                                // adds one code row, and later items with the same name find that
                                // row.
                                unitId = dbHelper.insertCode(myCompanyMasId, 0, 0, "UNITS", un_name, "", "", "");
                            }

                            // Only an exact "-" is cleared here. This comparison is
                            // case-sensitive, unlike the "N/A" checks elsewhere.
                            if ("-".equals(un)) {un = "";}

                            if (id == 0) {

                                // The markups and minimums are interleaved in pairs in the order
                                // retail, wholesale and then p1 to p5, with the markup first in
                                // each pair.
                                dbHelper.insertRegisterDetailed(
                                        myCompanyMasId,
                                        itemId,
                                        refId,
                                        type,
                                        itemCode,
                                        itemName,
                                        un,
                                        unitId,
                                        costPrice,
                                        retailPrice,
                                        wholesalePrice,
                                        p1,
                                        p2,
                                        p3,
                                        p4,
                                        p5,
                                        totalStock,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        itemCategory1,
                                        itemCategory2,
                                        itemCategory3,
                                        itemCategory4,
                                        itemCategory5,
                                        1,
                                        0,
                                        retailMarkup,
                                        retailPriceMin,
                                        wholesaleMarkup,
                                        wholesalePriceMin,
                                        p1Markup,
                                        p1Min,
                                        p2Markup,
                                        p2Min,
                                        p3Markup,
                                        p3Min,
                                        p4Markup,
                                        p4Min,
                                        p5Markup,
                                        p5Min,
                                        "",
                                        "",
                                        0,
                                        barcode1,
                                        barcode2,
                                        barcode3,
                                        barcode4,
                                        barcode5);
                            }
                            else {

                                // The update list carries prices, stock, categories and barcodes
                                // but no markups or minimums, so those keep their first inserted
                                // values.
                                dbHelper.updateRegister(id,
                                        itemId,
                                        type,
                                        itemCode,
                                        itemName,
                                        un,
                                        unitId,
                                        costPrice,
                                        retailPrice,
                                        wholesalePrice,
                                        p1,
                                        p2,
                                        p3,
                                        p4,
                                        p5,
                                        totalStock,
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        "",
                                        itemCategory1,
                                        itemCategory2,
                                        itemCategory3,
                                        itemCategory4,
                                        itemCategory5,
                                        "",
                                        "",
                                        barcode1,
                                        barcode2,
                                        barcode3,
                                        barcode4,
                                        barcode5);
                            }

                        }

                    }

                    // Set for every index reached.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public ItemSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    /**
     * Batch task over "customer" nodes in _1.xml, stored as register rows of type 0. REP_ID goes
     * into the reference slot, and placeholder texts are cleared before storing.
     */
    public final class CustomerSyncTask extends AsyncTask<String, Integer, Void> {

        public int startIndex;
        public int endIndex;

        @Override
        public Void doInBackground(String... url) {

            try {
                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_1.xml";

                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                xmlNodes = doc.getElementsByTagName("customer");

                // The same inclusive window and completion rule, saving "DATA DOWNLOAD KEY - 1".
                for (int i = startIndex; i <= endIndex; i++) {

                    if (i >= xmlNodes.getLength()) {

                        File file2 = new File(filename);
                        if (file2.exists()) {file2.delete();}

                        Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                        int myCompanyMasId = 0;
                        while (cursor.moveToNext()) {
                            myCompanyMasId = cursor.getInt(0);
                        }

                        cursor.close();

                        dbHelper.saveSetting(myCompanyMasId, "DATA DOWNLOAD KEY - 1", syncValue);

                        return null;

                    }

                    Node categoryNode = xmlNodes.item(i);

                    progressDialog.incrementProgressBy(1);

                    if (categoryNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element category = (Element) categoryNode;

                        if (category.getLastChild() != null) {

                            // ID, REP_ID and BL must parse, or the batch ends in the catch block.
                            Integer registerId = Integer.parseInt(getXmlText("ID", category));
                            Integer miscRegisterId = Integer.parseInt(getXmlText("REP_ID", category));
                            Integer type = 0;
                            String registerCode = getXmlText("CO", category);
                            String registerName = getXmlText("DE", category);
                            String un = getXmlText("UA", category);

                            String blank = "";
                            Integer zero = 0;
                            Double zeroD = 0.0;

                            Double balance = Double.parseDouble(getXmlText("BL", category));
                            String ad = getXmlText("AD", category);
                            String ud = getXmlText("UD", category);
                            String m1 = getXmlText("M1", category);
                            String m2 = getXmlText("M2", category);
                            String m3 = getXmlText("M3", category);
                            String em = getXmlText("EM", category);
                            String longitude = getXmlText("LG", category);
                            String latitude = getXmlText("LT", category);

                            // "N/A", ignoring case, in the address, mobiles, email or coordinates
                            // is stored as empty, and an exact "-" in UA or UD is stored as empty.
                            if (ad.equalsIgnoreCase("N/A")) {ad = "";}
                            if (m1.equalsIgnoreCase("N/A")) {m1 = "";}
                            if (m2.equalsIgnoreCase("N/A")) {m2 = "";}
                            if (m3.equalsIgnoreCase("N/A")) {m3 = "";}
                            if (em.equalsIgnoreCase("N/A")) {em = "";}

                            if ("-".equals(un)) {un = "";}
                            if ("-".equals(ud)) {ud = "";}
                            if (longitude.equalsIgnoreCase("N/A")) {longitude = "";}
                            if (latitude.equalsIgnoreCase("N/A")) {latitude = "";}

                            Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                            int myCompanyMasId = 0;
                            while (cursor.moveToNext()) { myCompanyMasId = cursor.getInt(0); }
                            cursor.close();

                            // A match on company, server id and type 0 decides insert or update.
                            // TradeRouteSyncTask later finds these rows with the same lookup.
                            Cursor cursor3 = dbHelper.getRegisterIdByRegId(myCompanyMasId, registerId, type);

                            int myId3 = 0;

                            while (cursor3.moveToNext()) {myId3 = cursor3.getInt(0);}

                            cursor3.close();

                            if (myId3 == 0) {

                                // Positional arguments: the balance takes the slot that items use
                                // for total stock, and the longitude and latitude take the two
                                // text slots after the markup and minimum placeholders.
                                dbHelper.insertRegisterDetailed(myCompanyMasId, registerId, miscRegisterId, type, registerCode, registerName, un, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        balance, ad, ud, m1, m2, m3, em, zero, zero, zero, zero, zero, 1, 0,
                                        zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, longitude, latitude, 0, blank, blank, blank, blank, blank);

                            }
                            else {

                                // The update passes the same contact, balance and coordinate
                                // values, but not the REP_ID reference that the insert stored.
                                dbHelper.updateRegister(myId3, registerId, type, registerCode, registerName, un, zero, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD, zeroD,
                                        balance, ad, ud, m1, m2, m3, em, zero, zero, zero, zero, zero,
                                        longitude, latitude, blank, blank, blank, blank, blank);

                            }

                        }

                    }

                    // Set for every index reached.
                    lastProcessedIndex = i;

                }

                return null;

            }
            catch (Exception e) {
                e.printStackTrace();
                Cursor cursor = dbHelper.getCompanyId(session.getEmail());
                int myCompanyMasId = 0;
                while (cursor.moveToNext()) {myCompanyMasId = cursor.getInt(0);}
                cursor.close();
                dbHelper.deleteCompanyData(myCompanyMasId);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            completedTaskCount++;

            progressDialog.dismiss();

            processedCountView.setText("Processed: " + Integer.toString(lastProcessedIndex + 1));

            scheduleNextTask(SelectAndDownloadDataActivity.this);
        }

        public CustomerSyncTask(int startIndex, int endIndex) {

            this.startIndex = startIndex;
            this.endIndex = endIndex;

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

    // Downloads and unpacks the archive of the given record type, then shows how many records it holds
    public final class DataDownloadTask extends AsyncTask<String, Integer, Void> {

        /**
         * Set only by the catch block of doInBackground. onPostExecute then shows an error and
         * skips counting.
         */
        private boolean downloadFailed;

        /**
         * recordType[0] is the numeric archive suffix. For example, "10" downloads web_url +
         * "files/" + companyFolder + "/temp/mssql/" + stripped email + "_10.zip" and saves it
         * under the same name in the local folder.
         */
        @Override
        public Void doInBackground(String... recordType) {

            try {

                Resources resources = getResources();
                URL fileUrl = new URL(resources.getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/"
                        + session.getEmail().replace("@", "").replace(".", "") + "_" + recordType[0] + ".zip");

                File path = getExternalFilesDir(null);
                Objects.requireNonNull(path);
                String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

                String filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_" + recordType[0] + ".zip";

                File sdCard = new File(sdCardPath);

                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }

                // downloadFile does not signal failure. A missing archive makes the extraction
                // throw instead, which sets downloadFailed.
                downloadFile(fileUrl.toString(), filename);

                // The extracted XML is left on disk for the batch tasks. Only the archive is
                // deleted afterwards.
                new ZipFile(filename, session.getEmail().toCharArray()).extractAll(sdCardPath);

                File file2 = new File(filename);
                if (file2.exists()) {file2.delete();}

            }
            catch (Exception e) {
                e.printStackTrace();
                downloadFailed = true;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            // Clears both labels first, so an unrecognised type or a failure leaves them showing
            // 0.
            progressDialog.dismiss();

            downloadedCountView.setText("Total Downloaded Records: 0");
            processedCountView.setText("Processed: 0");

            File path = getExternalFilesDir(null);
            Objects.requireNonNull(path);
            String sdCardPath = path.getAbsolutePath() + File.separator + "Labtech/";

            String filename = "";

            // The spinner label picks the XML suffix, and it must match the suffix passed as
            // recordType, because nothing here checks that. A label not in this list leaves
            // filename as "".
            if ("Customers".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_1.xml";}
            if ("Items".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_2.xml";}
            if ("Stocks".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_10.xml";}
            if ("Credit Invoices".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_8.xml";}
            if ("Settings".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_6.xml";}
            if ("Trade Routes".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_7.xml";}
            if ("Promotions".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_9.xml";}
            if ("Bank Accounts".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_11.xml";}
            if ("Agent and Distributors".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.xml";}
            if ("Sales Representatives".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {filename = sdCardPath + "/" + session.getEmail().replace("@", "").replace(".", "") + "_13.xml";}

            // A failed download clears filename, so the parse below throws, the catch block logs
            // it, and the count stays at 0.
            if (downloadFailed) {
                filename = "";
                Snackbar.make(downloadButton, "Download failed. Please try again", Snackbar.LENGTH_SHORT).show();
            }

            try {

                // Nulled before parsing, so a failed parse leaves null and the batch buttons have
                // no stale list from an earlier type.
                xmlNodes = null;

                File file = new File(filename);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);
                doc.getDocumentElement().normalize();

                // Each label maps to the tag name that its batch task reads, so the count shown
                // matches the nodes those tasks will walk.
                if ("Customers".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("customer");}
                if ("Items".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("item");}
                if ("Stocks".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("stock");}
                if ("Credit Invoices".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("creditinvoice");}
                if ("Settings".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("code");}
                if ("Trade Routes".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("traderoute");}
                if ("Promotions".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("promotion");}
                if ("Bank Accounts".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("bank_account");}
                if ("Agent and Distributors".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("agents_distributor");}
                if ("Sales Representatives".equals(recordTypeSpinner.getSelectedItem().toString().trim())) {xmlNodes = doc.getElementsByTagName("representative");}

                // An unrecognised label leaves xmlNodes null, so this line throws into the catch
                // block and the count stays 0.
                downloadedCountView.setText("Total Downloaded Records: " + Integer.toString(xmlNodes.getLength()));
                processedCountView.setText("Processed: 0");

            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The buttons and the count spinner are re-enabled whether the download, extraction or
            // parse succeeded or not.
            downloadButton.setEnabled(true);
            processButton.setEnabled(true);
            recordCountSpinner.setEnabled(true);

        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();

        }
    }

}
