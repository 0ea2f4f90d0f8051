/*
 * Sets up a device's local copy of a business. Unless a company is already stored or the
 * ADD_BUSINESS extra changes the mode, it shows a form and posts the activity's email, password
 * and the device's Android ID to the backend. The business data then arrives through a chain of
 * background tasks. Each task except the logo step downloads a password-protected ZIP, extracts
 * one XML file, writes its rows through AppDatabaseHelper and deletes both files. Each task's
 * onPostExecute builds the next URL into downloadFileUrl and starts the next task, so the steps
 * never overlap, and they share the progress dialog, the parsed node list and the syncFailed flag
 * on the activity. After a failure the first step asks the user how to go on and later steps
 * re-enable the form after a delay; a finished chain stores the download key and opens the login
 * screen.
 */
package com.lannoren.lannoren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;
import app.handlers.BusinessLogoPickHandler;
import app.handlers.NoDataDialogListener;
import app.handlers.ProfileRequestClickListener;
import app.listeners.NavigateOnClickListener;
import app.listeners.ServerCallbacks;
import app.listeners.SubmitClickListener;

import net.lingala.zip4j.ZipFile;

import com.lannoren.lannoren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadDataActivity extends Activity
{
    public static final int DEFAULT_MODE = 0;

    /**
     * downloadFileUrl holds the URL that the last onPostExecute built for the next sync task.
     * email and password are read by requestDownloadData and sent as its E and P values.
     */
    public String email, password, archiveUrl = "", downloadFileUrl = "";
    /**
     * Session whose email names every local archive and XML file, serves as each archive's
     * password and finds the company that the failure cleanup deletes.
     */
    public CompanyPrefs session;
    /**
     * addBusinessMode comes from the ADD_BUSINESS extra. With 0, onCreate sends a device that
     * already has companies to login; with 1, Back returns to login.
     */
    public Integer initialMode = 0, addBusinessMode = 0;
    public Button btnSignUp, btnStartDownloadData;

    /**
     * Progress dialog shared by the sync tasks. From the logo step on, each task replaces it in
     * onPreExecute and dismisses it in onPostExecute. The company step creates none, so this field
     * must already hold a dialog when that step runs.
     */
    public ProgressDialog dialog;
    /**
     * XML nodes of the step now running. Each task clears and refills it, which works only because
     * a step starts from the previous step's onPostExecute and never runs beside it.
     */
    public NodeList nList;

    public EditText txtDataDownloadEmail, txtDataDownloadPassword;
    public CheckBox chkDownloadPOSSystemData;

    /**
     * Local database helper behind every lookup, insert, update, delete and saved setting in the
     * sync chain.
     */
    public AppDatabaseHelper db;

    /**
     * True by default. When true the settings step goes on to the full chain and the last step
     * stores one key per archive; when false the chain ends after settings.
     */
    public Boolean isFullSync = true;
    /**
     * Value saved under the DATA DOWNLOAD KEY settings when the chain completes; it stays empty
     * unless something sets it before then.
     */
    public String dataDownloadKey = "";
    /**
     * Set by any step after the company step when it fails. Only SyncCompanyTask.onPreExecute
     * clears it, so a failure stays recorded until a new company sync starts.
     */
    private boolean syncFailed = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard hidden on entry and fixes portrait orientation, so turning the device
        // does not recreate the activity while the sync tasks are still using its dialog and
        // views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //get the current session of the application
        session = new CompanyPrefs(getApplicationContext());

        // The helper is built here but opens no database until a read or write is requested, as
        // the count query below does.
        db = new AppDatabaseHelper(this);

        // The extra is a string. Integer.parseInt throws NumberFormatException on text that is not
        // a whole number, so callers must pass digits such as "1".
        if (getIntent().getStringExtra("ADD_BUSINESS") != null)
        {
            addBusinessMode = Integer.parseInt(getIntent().getStringExtra("ADD_BUSINESS"));
        }

        // Only in the default mode does an existing company skip the form and go straight to
        // login.
        if (addBusinessMode == 0)
        {
            //get the number of companies created before
            int companyCount = 0;
            SQLiteDatabase da = db.getReadableDatabase();
            // Counts the companies whose FINACT column is 0. The loop keeps the value from the
            // last row, so a query with no rows leaves companyCount at 0 and the form is shown.
            Cursor dataCompanyCount = da.rawQuery("SELECT DISTINCT COUNT(MAS_COM_ID) AS TOT FROM company WHERE FINACT = 0", null);
            while (dataCompanyCount.moveToNext())
            {
                companyCount = dataCompanyCount.getInt(0);
            }
            dataCompanyCount.close();

            // finish() does not return from onCreate, so the layout and listeners below are still
            // set up before the activity closes.
            if (companyCount != 0)
            {
                Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

        setContentView(R.layout.activity_download_data);

        // These views must exist in activity_download_data, or findViewById returns null and the
        // listener setup below throws.
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnStartDownloadData = (Button) findViewById(R.id.btnStartDownloadData);
        txtDataDownloadEmail = (EditText) findViewById(R.id.txtDataDownloadEmail);
        txtDataDownloadPassword = (EditText) findViewById(R.id.txtDataDownloadPassword);
        chkDownloadPOSSystemData = (CheckBox) findViewById(R.id.chkDownloadPOSSystemData);

        TextView lblResetPassword = (TextView) findViewById(R.id.lblResetPassword);
        // Opens the password reset screen and finishes this activity, so Back from the reset
        // screen does not come back to this form.
        lblResetPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), ResetPasswordStep1.class);
                startActivity(intent);
                finish();
            }
        });

        // Listening to download button click
        btnStartDownloadData.setOnClickListener(new SubmitClickListener(this, 1));

        // Listening to signup button click
        btnSignUp.setOnClickListener(new NavigateOnClickListener(this, 1));
    }

    /**
     * Hides the soft keyboard for the view that has focus. The window token comes from that view,
     * so nothing happens when no view is focused.
     */
    public void hideKeyboard()
    {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Opens the local database (creating its tables if needed) before a new member's profile is made.
    public void checkDatabase()
    {
        db.getWritableDatabase();
    }

    /**
     * Re-enables the form 3000 ms after a failed step. The Timer runs its task once on its own
     * thread and cancels itself so that thread ends. The view changes are posted to the UI thread
     * because Android views may only be changed there.
     */
    public void enableControlsLater()
    {
        final Timer buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                buttonTimer.cancel();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btnSignUp.setEnabled(true);
                        btnStartDownloadData.setEnabled(true);
                        txtDataDownloadEmail.setEnabled(true);
                        txtDataDownloadPassword.setEnabled(true);
                        chkDownloadPOSSystemData.setEnabled(true);
                    }
                });
            }
        }, 3000);
    }

    /**
     * Posts the stored email, password and the device's Android ID as E, P and D to
     * downloadDataRequest.php through the shared Volley queue. Volley sends a JSON body as a POST
     * when one is given. Success goes to ServerCallbacks built with 2, and errors go to
     * BusinessLogoPickHandler built with 1.
     */
    public static void requestDownloadData(final DownloadDataActivity activity)
    {
        String pro_url = "downloadDataRequest.php";
        // Plain concatenation, so the backend_url resource must end with a slash; a base ending in
        // /api/ gives /api/downloadDataRequest.php.
        String url = activity.getResources().getString(R.string.backend_url) + pro_url;

        //create json object for request parameters
        JSONObject params = new JSONObject();
        try
        {
            params.put("E", activity.email);
            params.put("P", activity.password);
            // ANDROID_ID is read from the secure settings through the activity's content resolver
            // and sent as D beside the credentials.
            params.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        catch (JSONException e)
        {
            // A JSONException is only logged, and the request below is still sent with whatever
            // keys were added before it.
            e.printStackTrace();
        }
        JsonObjectRequest loginReq = new JsonObjectRequest(url, params, new ServerCallbacks(activity, 2), new BusinessLogoPickHandler(activity, 1));
        // The request is queued on the app-wide queue, and its callbacks are delivered on the main
        // thread.
        RequestQueueManager.getInstance(activity).addToRequestQueue(loginReq);
    }

    /**
     * Copies the body of a GET on url into destinationFilePath. A non-200 status or any I/O error
     * is logged, the partial file is deleted and the method returns normally, so callers get no
     * signal and the problem only shows when the file is read. The call blocks on the network, so
     * it must run off the UI thread, as the sync tasks do from doInBackground.
     */
    public void downloadFile(String url, String destinationFilePath)
    {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        try
        {
            URL serverURL = new URL(url);
            connection = (HttpURLConnection) serverURL.openConnection();
            connection.connect();

            // Only HTTP 200 counts as success. The thrown IOException goes to the catch below,
            // which deletes the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.d("downloadZipFile", "Server ResponseCode=" + connection.getResponseCode() + " ResponseMessage=" + connection.getResponseMessage());
                throw new IOException("Server ResponseCode=" + connection.getResponseCode());
            }
            in = connection.getInputStream();

            Log.d("downloadZipFile", "destinationFilePath=" + destinationFilePath);

            File file = new File(destinationFilePath);
            // createNewFile does nothing when the file already exists, and FileOutputStream then
            // truncates it, so an older download with the same name is replaced.
            file.createNewFile();
            out = new FileOutputStream(destinationFilePath);
            // The copy uses a 4096-byte buffer, so memory use stays the same for any archive size.
            byte data[] = new byte[4096];
            int count;
            // read returns -1 at end of stream. Writing only count bytes stops a short final chunk
            // from adding leftover bytes from the previous read.
            while ((count = in.read(data)) != -1)
            {
                out.write(data, 0, count);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Removes whatever was written, so a half-downloaded archive is never left to extract.
            // The finally block still closes the streams and disconnects after this return.
            new File(destinationFilePath).delete();
            return;
        }
        finally
        {
            try
            {
                // The output is closed before the input. A close failure is only logged and does
                // not stop the disconnect below.
                if (out != null)
                {
                    out.close();
                }
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        // Reached only after a full copy. These lines only log the parent folder and the file name
        // without .zip.
        File f = new File(destinationFilePath);

        Log.d("downloadZipFile", "f.getParentFile().getPath()=" + f.getParentFile().getPath());
        Log.d("downloadZipFile", "f.getName()=" + f.getName().replace(".zip", ""));
    }

    /**
     * First step of the chain: imports company rows from archive 6 and decides whether the chain
     * goes on. On success it starts the logo step. On failure it shows a dialog whose two
     * listeners receive this task rather than the activity. It does not create a progress dialog,
     * so the activity's dialog must be set before execute is called.
     */
    public final class SyncCompanyTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Gives the dialog listeners, which hold this task, a way back to the enclosing activity.
         */
        public final DownloadDataActivity activity = DownloadDataActivity.this;
        /**
         * Result of this run. A new task instance starts at true, and only the catch in
         * doInBackground sets it to false.
         */
        public Boolean succeeded = true;

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            // Clears the shared failure flag at the start of a new sync; no later step resets it.
            syncFailed = false;
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_6.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_6.xml";

                // A malformed URL string throws MalformedURLException here, which goes to the
                // catch at the end of the method.
                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                // mkdirs also creates any missing parent folders. If the folder cannot be made,
                // the download and extraction below fail and the step ends in the catch.
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                // The archive is opened with the session email's characters as its password and
                // extracted into the same folder. The ZIP is deleted only after extraction
                // succeeds. The rethrowing catch passes any extraction error to the outer catch.
                // The archive must hold abcdef_6.xml at its root, because that exact path is
                // parsed next.
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                // Cleared before parsing, so a parse failure does not leave the previous step's
                // nodes in the shared list.
                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                // A missing or malformed XML file makes parse throw. This is also where a failed
                // download or extraction finally reaches the catch.
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // normalize joins adjacent text nodes, so getXmlText's first-child read gets an
                // element's whole text. getElementsByTagName returns every company element at any
                // depth, in document order.
                nList = doc.getElementsByTagName("company");

                // These are declared outside the loop and reused for each company. The else
                // branches below reset the optional fields to empty, so one company's slogan,
                // website or WhatsApp number cannot carry over to the next.
                String companyEmail = "", companyName = "", companyAddress = "", mobile1 = "", mobile2 = "", mobile3 = "", companyFax = "", companyEmailAddress = "", slogan = "", whatsapp = "", website = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                // Progress moves once per element, including the empty ones skipped below, so the
                // bar ends at the maximum set just before the loop. An archive with no company
                // elements imports nothing and still counts as success.
                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    // Elements from getElementsByTagName always pass the node-type check. The
                    // getLastChild test skips empty elements such as <company/>, which have no
                    // fields to read.
                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            companyEmail = getXmlText("REG_EMAIL", eElement).toLowerCase();
                            // REG_NAME through EMAIL are required, because getXmlText throws on an
                            // absent tag and fails the whole step. REG_EMAIL above is lowercased
                            // because later steps find the company by the typed email lowercased
                            // the same way.
                            companyName = getXmlText("REG_NAME", eElement);
                            companyAddress = getXmlText("ADDRESS", eElement);
                            mobile1 = getXmlText("MOB_1", eElement);
                            mobile2 = getXmlText("MOB_2", eElement);
                            mobile3 = getXmlText("MOB_3", eElement);
                            companyFax = getXmlText("FAX", eElement);
                            companyEmailAddress = getXmlText("EMAIL", eElement);

                            // SLOGAN, WEBSITE and WHATSAPP are optional, so their count is checked
                            // first; getXmlText cannot handle an absent tag.
                            if (eElement.getElementsByTagName("SLOGAN").getLength() != 0)
                            {
                                slogan = getXmlText("SLOGAN", eElement);
                            }
                            else
                            {
                                slogan = "";
                            }

                            if (eElement.getElementsByTagName("WEBSITE").getLength() != 0)
                            {
                                website = getXmlText("WEBSITE", eElement);
                            }
                            else
                            {
                                website = "";
                            }

                            if (eElement.getElementsByTagName("WHATSAPP").getLength() != 0)
                            {
                                whatsapp = getXmlText("WHATSAPP", eElement);
                            }
                            else
                            {
                                whatsapp = "";
                            }

                            // The loop keeps the id from the last returned row, so 0 means no
                            // company with this email is stored yet.
                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(companyEmail);
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            // A new company is inserted as is. A known one is not updated in
                            // place: its data is deleted through deleteCompanyData and a fresh row
                            // is inserted with the same values. The last argument, the logo, is
                            // null in both cases; the logo step may set it later.
                            if (companyId == 0)
                            {
                                db.insertCompany(companyEmail, companyName, companyEmailAddress, companyAddress, mobile1, mobile2, mobile3, companyFax, slogan, whatsapp, website, null);
                            }
                            else
                            {
                                db.deleteCompanyData(companyId);
                                db.insertCompany(companyEmail, companyName, companyEmailAddress, companyAddress, mobile1, mobile2, mobile3, companyFax, slogan, whatsapp, website, null);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                // The extracted XML is deleted only when the whole loop succeeded; after a failure
                // it stays in the Labtech folder.
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                // Any exception from download, extraction, parsing or the database ends up here.
                // The run is marked failed and deleteCompanyData is called for the company found
                // by the session email; if none matches, companyId stays 0 and is passed as is.
                succeeded = false;
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // The dialog is dismissed before either outcome is handled.
            dialog.dismiss();

            // The logo URL joins the web_url resource, files/, companyFolder and /logo.jpg; a base
            // ending in a slash and folder X give files/X/logo.jpg.
            if (succeeded)
            {
                //Sync the business logo
                downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/logo.jpg";

                // The next task is started from onPostExecute, which runs on the UI thread after
                // doInBackground has finished. That is what keeps the steps in order with no
                // overlap.
                new SyncBusinessLogoTask().execute(downloadFileUrl);
            }
            else
            {
                // The user must pick Yes or No, because setCancelable(false) stops the dialog from
                // being dismissed any other way. Both listeners receive this task and reach the
                // activity through its activity field.
                AlertDialog.Builder profileReqDialog = new AlertDialog.Builder(DownloadDataActivity.this);
                profileReqDialog.setTitle("No data found");
                profileReqDialog.setMessage("No uploaded data found on server. Press YES to continue with default data.");
                profileReqDialog.setCancelable(false);
                profileReqDialog.setPositiveButton("Yes", new ProfileRequestClickListener(this));
                profileReqDialog.setNegativeButton("No", new NoDataDialogListener(this));
                profileReqDialog.show();
            }
        }
    }

    /**
     * Second step: stores the company logo if the server has one. A logo that is absent, or an
     * error while checking for it, is not a failure, and the chain goes on to users. An error
     * while fetching or storing a logo that exists fails the sync.
     */
    public final class SyncBusinessLogoTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Business Details");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // This step never raises the maximum from 0, so its bar stays empty; the import steps
            // set the maximum from their element counts.
            dialog.setMax(0);
            // Not cancelable, so the user cannot close the dialog partway through; this task's
            // onPostExecute is the only place it closes.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            boolean fileExists = false;
            try
            {
                //start a new http request to check if the file exists or not
                HttpURLConnection.setFollowRedirects(false);
                // setFollowRedirects just above is a static, process-wide setting, so every later
                // HttpURLConnection, including downloadFile's archive downloads, also stops
                // following redirects. The HEAD request asks for the status only: 200 means the
                // logo exists, and a redirect or an error counts as absent.
                HttpURLConnection con =  (HttpURLConnection) new URL(aurl[0]).openConnection();
                con.setRequestMethod("HEAD");
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    fileExists = true;
                }
                con.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The image is fetched a second time with a plain GET through URL.openStream. The
            // finally closes the stream even when decoding throws.
            if (fileExists)
            {
                try
                {
                    //get the image
                    URL rurl = new URL(aurl[0]);
                    InputStream imageStream = rurl.openStream();
                    Bitmap image;
                    try
                    {
                        // decodeStream returns null for data it cannot decode, and that null goes
                        // on to updateCompanyLogo unchanged.
                        image = BitmapFactory.decodeStream(imageStream);
                    }
                    finally
                    {
                        imageStream.close();
                    }

                    //get the id of the company
                    int companyId = 0;
                    // The company is found by the typed email, lowercased the way the company step
                    // stored REG_EMAIL, and the logo is saved only when that company exists.
                    Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                    while (companyDataId.moveToNext())
                    {
                        companyId = companyDataId.getInt(0);
                    }
                    companyDataId.close();

                    if (companyId != 0)
                    {
                        db.updateCompanyLogo(txtDataDownloadEmail.getText().toString().toLowerCase(), image);
                    }
                }
                catch (Exception e)
                {
                    // Unlike an absent logo, an error here stops the chain: deleteCompanyData is
                    // called for the company found by the session email and syncFailed is set for
                    // onPostExecute.
                    e.printStackTrace();

                    int companyId = 0;
                    Cursor companyDataId = db.getCompanyId(session.getEmail());
                    while (companyDataId.moveToNext())
                    {
                        companyId = companyDataId.getInt(0);
                    }
                    companyDataId.close();
                    db.deleteCompanyData(companyId);
                    syncFailed = true;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            // After a failed step the chain stops here, and the form is enabled again after the
            // delay in enableControlsLater.
            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the users
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_4.zip";

            // The users archive is number 4 under the company folder's temp/mssql path. Its name
            // uses the stripped session email, like the local file names.
            new SyncUsersTask().execute(downloadFileUrl);
        }
    }

    /**
     * Third step: imports users from archive 4, inserting new ones and updating those already
     * stored under the same server user id for this company.
     */
    public final class SyncUsersTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Users");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The maximum stays 0 until doInBackground knows how many user elements the XML holds.
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 4. getExternalFilesDir returns null when external
                // storage is not available; the call above then throws and the step fails through
                // the catch.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_4.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_4.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every user element. An archive with none leaves the bar at 0, imports
                // nothing and still lets the chain continue.
                nList = doc.getElementsByTagName("user");

                // Declared once outside the loop. Every field is overwritten for each non-empty
                // element before use, so nothing carries from one user to the next.
                int userId = 0, empId = 0, regType = 0;
                String regName = "", userName = "", userPassword = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            userId = Integer.parseInt(getXmlText("USERID", eElement));
                            // USERID, EMPLOYEE_ID and REG_TYPE must be integer text. An empty
                            // element gives "" from getXmlText, parseInt then throws, and the
                            // whole step fails.
                            empId = Integer.parseInt(getXmlText("EMPLOYEE_ID", eElement));
                            regType = Integer.parseInt(getXmlText("REG_TYPE", eElement));
                            regName = getXmlText("REG_NAME", eElement);
                            userName = getXmlText("UN", eElement);
                            userPassword = getXmlText("PASS", eElement);

                            // The company id is looked up again for each user. The result is the
                            // same each time, because the typed email does not change during the
                            // step.
                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the user already exists
                            int userMasId = 0;
                            // Existing users are matched by server user id within the company; 0
                            // after the loop means no match.
                            Cursor userMasIdData = db.findUserMasId(userId, companyId);
                            while (userMasIdData.moveToNext())
                            {
                                userMasId = userMasIdData.getInt(0);
                            }
                            userMasIdData.close();

                            //insert or update the user record
                            if (userMasId == 0)
                            {
                                db.insertUser(companyId, userId, empId, regType, regName, userName, userPassword);
                            }
                            else
                            {
                                // An update changes only the type, name, user name and password;
                                // the company, user and employee ids stored at insert stay as they
                                // were.
                                db.updateUser(userMasId, regType, regName, userName, userPassword);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                // The same cleanup as the other steps: deleteCompanyData for the company found by
                // the session email, then syncFailed so onPostExecute stops the chain.
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the settings
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_3.zip";

            // Settings come from archive 3.
            new SyncSettingsTask().execute(downloadFileUrl);
        }
    }

    /**
     * Fourth step: imports code rows from archive 3, inserting new codes and updating existing
     * ones. Its onPostExecute either ends a quick sync or goes on to the rest of the chain.
     */
    public final class SyncSettingsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Settings");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 3, named like the others from the stripped session
                // email.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_3.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_3.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every code element; an archive with none leaves the code table unchanged
                // and the chain continues.
                nList = doc.getElementsByTagName("code");

                int codeId = 0, upperLevelId = 0;
                String codeType = "", code1 = "", code2 = "", code3 = "", codeText = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            codeId = Integer.parseInt(getXmlText("CODE_ID", eElement));
                            // CODE_ID and UPPER_LEVEL must be integer text, or parseInt throws and
                            // the step fails.
                            upperLevelId = Integer.parseInt(getXmlText("UPPER_LEVEL", eElement));
                            codeType = getXmlText("CODE_TYPE", eElement);
                            code1 = getXmlText("CODE_1", eElement);
                            code2 = getXmlText("CODE_2", eElement);
                            code3 = getXmlText("CODE_3", eElement);
                            codeText = getXmlText("CODE_TEXT", eElement);

                            // Placeholders are stored as empty strings: N/A in any case in CODE_2
                            // or CODE_3 ("n/a" becomes ""), and a lone - in CODE_TEXT.
                            if (code2.equalsIgnoreCase("N/A"))
                            {
                                code2 = "";
                            }

                            if (code3.equalsIgnoreCase("N/A"))
                            {
                                code3 = "";
                            }

                            if (codeText.equalsIgnoreCase("-"))
                            {
                                codeText = "";
                            }

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the code already exists
                            int codeMasId = 0;
                            // Codes are matched by server CODE_ID within the company. A match is
                            // updated and keeps its local id; anything else is inserted.
                            Cursor codeMasIdData = db.getCodeMasterIdById(companyId, codeId);
                            while (codeMasIdData.moveToNext())
                            {
                                codeMasId = codeMasIdData.getInt(0);
                            }
                            codeMasIdData.close();

                            //insert or update the code
                            if (codeMasId == 0)
                            {
                                db.insertCode(companyId, codeId, upperLevelId, codeType, code1, code2, code3, codeText);
                            }
                            else
                            {
                                db.updateCode(codeMasId, upperLevelId, codeType, code1, code2, code3, codeText);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            // A full sync goes on to agents and distributors from archive 12. A quick sync ends
            // here: it saves only the DATA DOWNLOAD KEY setting and opens login.
            if (isFullSync == true)
            {
                //Sync the agents and distributors
                downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@", "").replace(".", "") + "_12.zip";

                new SyncAgentsDistributorsTask().execute(downloadFileUrl);
            }
            else
            {
                // The company is found by the typed email, lowercased. If none matches, companyId
                // stays 0 and is passed to saveSetting as is.
                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();

                //save the sync token
                db.saveSetting(companyId, "DATA DOWNLOAD KEY", dataDownloadKey);

                // The dialog was already dismissed at the top of this method; dismissing it again
                // has no effect.
                dialog.dismiss();

                // clearKeepCompany runs on the session before login opens. finish() then removes
                // this screen, so Back from login does not return to the form.
                session.clearKeepCompany();

                Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Full-sync step: each agents_distributor element holds one agent and one distributor. Both
     * are stored as register rows, the agent as type 1 and the distributor as type 12, with the
     * agent's local id as the distributor's upper entry.
     */
    public final class SyncAgentsDistributorsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Agents and Distributors");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 12; this step's URL was built by the settings step only
                // on a full sync.
                String outputFile = f + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@", "").replace(".", "") + "_12.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every agents_distributor element; the same agent may appear on several
                // elements.
                nList = doc.getElementsByTagName("agents_distributor");

                int agtId = 0;
                String agtCode = "", agtName = "";
                int dstId = 0;
                String dstCode = "", dstName = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            agtId = Integer.parseInt(getXmlText("AGT_ID", eElement));
                            // AGT_ID and DIT_ID must be integer text. The codes, not the ids, are
                            // what find existing rows below.
                            agtCode = getXmlText("AGT_CODE", eElement);
                            agtName = getXmlText("AGT_NAME", eElement);
                            dstId = Integer.parseInt(getXmlText("DIT_ID", eElement));
                            dstCode = getXmlText("DIT_CODE", eElement);
                            dstName = getXmlText("DIT_NAME", eElement);

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the agent already exists
                            long agtRegId = 0;
                            // Agents and distributors are matched by code within the company and
                            // type. The loop keeps the last matching row, so 0 means none was
                            // found.
                            Cursor regData = db.getRegisterIdByCode(companyId, 1, agtCode);
                            while (regData.moveToNext())
                            {
                                agtRegId = regData.getInt(0);
                            }
                            regData.close();

                            //check if the distributor already exists
                            long dstRegId = 0;
                            regData = db.getRegisterIdByCode(companyId, 12, dstCode);
                            while (regData.moveToNext())
                            {
                                dstRegId = regData.getInt(0);
                            }
                            regData.close();

                            //insert or update the agent
                            if (agtRegId == 0)
                            {
                                // insertRegisterDetailed returns the new agent's local id, which
                                // is kept in agtRegId so the distributor below can point to it in
                                // the same pass. The unused columns get zeros and empty strings.
                                agtRegId = db.insertRegisterDetailed(companyId, agtId, 0, 1, agtCode, agtName, "", 0,
                                        0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0,
                                        1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        "", "", 0, "", "", "", "", "");
                            }
                            else
                            {
                                // Integer.parseInt(Long.toString(x)) narrows the long id to an
                                // int: 42L becomes "42" and then 42. A value outside the int range
                                // throws NumberFormatException and fails the step.
                                db.updateRegister(Integer.parseInt(Long.toString(agtRegId)), agtId, 1, agtCode, agtName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }

                            //insert or update the distributor
                            if (dstRegId == 0)
                            {
                                // The distributor's upper id is the agent's local id, whether
                                // found above or just inserted, so each distributor is linked to
                                // the agent on the same element.
                                db.insertRegisterDetailed(companyId, dstId, Integer.parseInt(Long.toString(agtRegId)), 12, dstCode, dstName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                        0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", 0,
                                        "", "", "", "", "");
                            }
                            else
                            {
                                db.updateRegister(Integer.parseInt(Long.toString(dstRegId)), dstId, 12, dstCode, dstName, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the items
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_2.zip";

            // Items come next, from archive 2.
            new SyncItemsTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports items from archive 2 as type 2 register rows with cost, prices, tax,
     * five category ids, a unit and up to five barcodes. Each item's unit name is first resolved
     * to a UNITS code, and the code is created if it is not stored yet.
     */
    public final class SyncItemsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Items");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 2, in the same Labtech folder as every other step.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_2.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_2.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every item element; this usually is the largest file, and each element
                // costs several database lookups.
                nList = doc.getElementsByTagName("item");

                int itmId = 0, itmUntId = 0;
                // Every field from ID and CT through CAT5 is required and must parse as a number.
                // One blank or non-numeric value throws, and the whole step fails.
                double itmCost, itmRet, itmWs, itmPr1, itmPr2, itmPr3, itmPr4, itmPr5;
                double itmMaxRet, itmMaxWs, itmMaxPr1, itmMaxPr2, itmMaxPr3, itmMaxPr4, itmMaxPr5;
                double itmMinRet, itmMinWs, itmMinPr1, itmMinPr2, itmMinPr3, itmMinPr4, itmMinPr5;
                String itmCode = "", itmAltName = "", itmOrgName = "", itmUnit = "";
                double itmTax = 0;
                int itmMainCat = 0, itmSubCat = 0, itmTpsCat = 0, itmCat4 = 0, itmCat5 = 0;
                String bcd1 = "", bcd2 = "", bcd3 = "", bcd4 = "", bcd5 = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            itmId = Integer.parseInt(getXmlText("ID", eElement));
                            itmCode = getXmlText("CO", eElement);
                            itmAltName = getXmlText("DE", eElement);
                            itmOrgName = getXmlText("UA", eElement);
                            itmUnit = getXmlText("UN", eElement);
                            // Reset for each item. The unit lookup below only assigns when a row
                            // exists, so without this reset a previous item's unit id would skip
                            // the insert and be reused.
                            itmUntId = 0;
                            itmCost = Double.parseDouble(getXmlText("CT", eElement));
                            itmRet = Double.parseDouble(getXmlText("RT", eElement));
                            itmWs = Double.parseDouble(getXmlText("WH", eElement));
                            itmPr1 = Double.parseDouble(getXmlText("P1", eElement));
                            itmPr2 = Double.parseDouble(getXmlText("P2", eElement));
                            itmPr3 = Double.parseDouble(getXmlText("P3", eElement));
                            itmPr4 = Double.parseDouble(getXmlText("P4", eElement));
                            itmPr5 = Double.parseDouble(getXmlText("P5", eElement));

                            itmMaxRet = Double.parseDouble(getXmlText("RTMA", eElement));
                            itmMaxWs = Double.parseDouble(getXmlText("WHMA", eElement));
                            itmMaxPr1 = Double.parseDouble(getXmlText("P1MA", eElement));
                            itmMaxPr2 = Double.parseDouble(getXmlText("P2MA", eElement));
                            itmMaxPr3 = Double.parseDouble(getXmlText("P3MA", eElement));
                            itmMaxPr4 = Double.parseDouble(getXmlText("P4MA", eElement));
                            itmMaxPr5 = Double.parseDouble(getXmlText("P5MA", eElement));

                            itmMinRet = Double.parseDouble(getXmlText("RTMI", eElement));
                            itmMinWs = Double.parseDouble(getXmlText("WHMI", eElement));
                            itmMinPr1 = Double.parseDouble(getXmlText("P1MI", eElement));
                            itmMinPr2 = Double.parseDouble(getXmlText("P2MI", eElement));
                            itmMinPr3 = Double.parseDouble(getXmlText("P3MI", eElement));
                            itmMinPr4 = Double.parseDouble(getXmlText("P4MI", eElement));
                            itmMinPr5 = Double.parseDouble(getXmlText("P5MI", eElement));

                            itmTax = Double.parseDouble(getXmlText("ST", eElement));

                            itmMainCat = Integer.parseInt(getXmlText("CAT1", eElement));
                            itmSubCat = Integer.parseInt(getXmlText("CAT2", eElement));
                            itmTpsCat = Integer.parseInt(getXmlText("CAT3", eElement));
                            itmCat4 = Integer.parseInt(getXmlText("CAT4", eElement));
                            itmCat5 = Integer.parseInt(getXmlText("CAT5", eElement));

                            // Barcode tags are optional and fall back to empty strings, which also
                            // keeps a previous item's barcodes from carrying over.
                            if (eElement.getElementsByTagName("BARCODE_1").getLength() != 0)
                            {
                                bcd1 = getXmlText("BARCODE_1", eElement);
                            }
                            else
                            {
                                bcd1 = "";
                            }

                            if (eElement.getElementsByTagName("BARCODE_2").getLength() != 0)
                            {
                                bcd2 = getXmlText("BARCODE_2", eElement);
                            }
                            else
                            {
                                bcd2 = "";
                            }

                            if (eElement.getElementsByTagName("BARCODE_3").getLength() != 0)
                            {
                                bcd3 = getXmlText("BARCODE_3", eElement);
                            }
                            else
                            {
                                bcd3 = "";
                            }

                            if (eElement.getElementsByTagName("BARCODE_4").getLength() != 0)
                            {
                                bcd4 = getXmlText("BARCODE_4", eElement);
                            }
                            else
                            {
                                bcd4 = "";
                            }

                            if (eElement.getElementsByTagName("BARCODE_5").getLength() != 0)
                            {
                                bcd5 = getXmlText("BARCODE_5", eElement);
                            }
                            else
                            {
                                bcd5 = "";
                            }

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the item already exists
                            long itmMasId = 0;
                            // Items are matched by server ID within the company and register type
                            // 2.
                            Cursor regData = db.getRegisterIdByRegId(companyId, itmId, 2);
                            while (regData.moveToNext())
                            {
                                itmMasId = regData.getInt(0);
                            }
                            regData.close();

                            //check if the unit already exists if not, insert
                            Cursor unitId = db.getCodeMasterIdByName(companyId, "UNITS", itmUnit);
                            while (unitId.moveToNext())
                            {
                                itmUntId = unitId.getInt(0);
                            }
                            unitId.close();

                            // A unit name that is not stored yet is added as a UNITS code with
                            // server id 0, and the id returned by insertCode is used at once. For
                            // example, the first item with unit PCS creates the code, and the next
                            // PCS item finds it.
                            if (itmUntId == 0)
                            {
                                itmUntId = db.insertCode(companyId, 0, 0, "UNITS", itmUnit, "", "", "");
                            }

                            // A lone - in UA is stored as an empty original name.
                            if ("-".equals(itmOrgName))
                            {
                                itmOrgName = "";
                            }

                            //insert or update the item
                            if (itmMasId == 0)
                            {
                                // Insert sends the maximum and minimum prices in pairs: retail,
                                // wholesale, then prices 1 to 5, each with its maximum first.
                                db.insertRegisterDetailed(companyId, itmId, 0, 2,
                                        itmCode, itmAltName, itmOrgName, itmUntId,
                                        itmCost, itmRet, itmWs, itmPr1, itmPr2, itmPr3, itmPr4,itmPr5, itmTax,
                                        "", "", "", "", "", "",
                                        itmMainCat, itmSubCat, itmTpsCat, itmCat4, itmCat5, 1, 0,
                                        itmMaxRet, itmMinRet, itmMaxWs, itmMinWs, itmMaxPr1, itmMinPr1, itmMaxPr2,
                                        itmMinPr2, itmMaxPr3, itmMinPr3, itmMaxPr4, itmMinPr4, itmMaxPr5, itmMinPr5,
                                        "", "", 0, bcd1, bcd2, bcd3, bcd4, bcd5);
                            }
                            else
                            {
                                // The update list has no maximum or minimum prices, so those are
                                // sent only when the item is first inserted.
                                db.updateRegister(Integer.parseInt(Long.toString(itmMasId)), itmId, 2,
                                        itmCode, itmAltName, itmOrgName, itmUntId,
                                        itmCost, itmRet, itmWs, itmPr1, itmPr2, itmPr3, itmPr4,itmPr5, itmTax,
                                        "", "", "", "", "", "",
                                        itmMainCat, itmSubCat, itmTpsCat, itmCat4, itmCat5, "", "",
                                        bcd1, bcd2, bcd3, bcd4, bcd5);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the customers
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_1.zip";

            // Customers (archive 1) come next. Trade routes follow them, because route links need
            // the customers' local ids.
            new SyncCustomersTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: links customers to route ids from archive 7. Only links not stored yet are
     * inserted; there is no update path.
     */
    public final class SyncTradeRoutesTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Trade Routes");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 7.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_7.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_7.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every traderoute element; each one pairs a ROUTE_ID with a CUS_ID.
                nList = doc.getElementsByTagName("traderoute");

                int routeId = 0, cusId = 0;

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            routeId = Integer.parseInt(getXmlText("ROUTE_ID", eElement));
                            // Both ids must be integer text, or the step fails.
                            cusId = Integer.parseInt(getXmlText("CUS_ID", eElement));

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //get the local id of the customer
                            long cusMasId = 0;
                            // The customer is looked up by server CUS_ID as a type 0 register row,
                            // the type the customer step stores. If none is found, cusMasId stays
                            // 0 and is used as is.
                            Cursor regData = db.getRegisterIdByRegId(companyId, cusId, 0);
                            while (regData.moveToNext())
                            {
                                cusMasId = regData.getInt(0);
                            }
                            regData.close();

                            long routeOrdId = 0;
                            // An existing link is found by server customer id and route id, while
                            // a new link is stored with the customer's local id.
                            Cursor tradeRoutesData = db.getTradeRouteId(companyId, cusId, routeId);
                            while (tradeRoutesData.moveToNext())
                            {
                                routeOrdId = tradeRoutesData.getInt(0);
                            }
                            tradeRoutesData.close();

                            //insert the trade route if it does not exist
                            if (routeOrdId == 0)
                            {
                                // Narrows the local customer id to int with the same
                                // long-to-string-to-int conversion as the agents step.
                                db.insertCustomerTradeRoute(companyId, Integer.parseInt(Long.toString(cusMasId)), routeId);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                // The same cleanup as the other steps, with the stack trace printed last.
                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;

                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the credit invoices
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_8.zip";

            // Credit invoices come from archive 8.
            new SyncCreditInvoicesTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports customers from archive 1 as type 0 register rows. REP_ID goes in the
     * upper-entry position, with address, contact fields and coordinates. Placeholder values are
     * cleared before each row is inserted or updated.
     */
    public final class SyncCustomersTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Customers");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 1.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_1.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_1.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every customer element; later steps look customers up by their server ID
                // as type 0 rows.
                nList = doc.getElementsByTagName("customer");

                int userId = 0, userUpper = 0, regRepId = 0;
                String regCode = "", regName = "", userAddress = "", userCity = "", userLandmark = "", userMobile1 = "", userMobile2 = "", userMobile3 = "", userMobile4 = "", userEmail = "", userLong = "", userLat = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            userId = Integer.parseInt(getXmlText("ID", eElement));
                            // ID and REP_ID must be integer text. userUpper is fixed at 0 for
                            // every customer.
                            regRepId = Integer.parseInt(getXmlText("REP_ID", eElement));
                            regCode = getXmlText("CO", eElement);
                            regName = getXmlText("DE", eElement);
                            userAddress = getXmlText("UA", eElement);
                            userUpper = 0;
                            userCity = getXmlText("BL", eElement);
                            userLandmark = getXmlText("AD", eElement);
                            userMobile1 = getXmlText("UD", eElement);
                            userMobile2 = getXmlText("M1", eElement);
                            userMobile3 = getXmlText("M2", eElement);
                            userMobile4 = getXmlText("M3", eElement);
                            userEmail = getXmlText("EM", eElement);
                            userLong = getXmlText("LG", eElement);
                            userLat = getXmlText("LT", eElement);

                            // N/A in any case clears the landmark, the second to fourth mobiles,
                            // the email and both coordinates. A lone - clears the address and the
                            // first mobile.
                            if (userLandmark.equalsIgnoreCase("N/A"))
                            {
                                userLandmark = "";
                            }

                            if (userMobile2.equalsIgnoreCase("N/A"))
                            {
                                userMobile2 = "";
                            }

                            if (userMobile3.equalsIgnoreCase("N/A"))
                            {
                                userMobile3 = "";
                            }

                            if (userMobile4.equalsIgnoreCase("N/A"))
                            {
                                userMobile4 = "";
                            }

                            if (userEmail.equalsIgnoreCase("N/A"))
                            {
                                userEmail = "";
                            }

                            if ("-".equals(userAddress))
                            {
                                userAddress = "";
                            }

                            if ("-".equals(userMobile1))
                            {
                                userMobile1 = "";
                            }

                            if (userLong.equalsIgnoreCase("N/A"))
                            {
                                userLong = "";
                            }

                            if (userLat.equalsIgnoreCase("N/A"))
                            {
                                userLat = "";
                            }

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the customer already exists
                            int cusMasId = 0;
                            // Customers are matched by server ID within the company as type 0
                            // rows. A match is updated; anything else is inserted.
                            Cursor cusMasIdData = db.getRegisterIdByRegId(companyId, userId, 0);
                            while (cusMasIdData.moveToNext())
                            {
                                cusMasId = cusMasIdData.getInt(0);
                            }
                            cusMasIdData.close();

                            //insert or update the customer
                            if (cusMasId == 0)
                            {
                                db.insertRegisterDetailed(companyId, userId, regRepId, 0, regCode, regName, userAddress, userUpper, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.parseDouble(userCity), userLandmark, userMobile1, userMobile2, userMobile3, userMobile4, userEmail, 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, userLong, userLat, 0, "", "", "", "", "");
                            }
                            else
                            {
                                db.updateRegister(cusMasId, userId, 0, regCode, regName, userAddress, userUpper, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.parseDouble(userCity), userLandmark, userMobile1, userMobile2, userMobile3, userMobile4, userEmail, 0, 0, 0, 0, 0, userLong, userLat, "", "", "", "", "");
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the trade routes
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_7.zip";

            // Trade routes (archive 7) come next, now that each customer has a local id.
            new SyncTradeRoutesTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports credit invoices from archive 8 and inserts only those not stored
     * yet. The bill type text is turned into a local BILL TYPES code id.
     */
    public final class SyncCreditInvoicesTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Credit Invoices");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 8.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_8.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_8.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every creditinvoice element.
                nList = doc.getElementsByTagName("creditinvoice");

                int importId = 0, importRegId = 0, importNo = 0;
                String importDate = "", importBillNo = "", importType = "";
                double importTot = 0, importDisc = 0, importPaid = 0, importTransport = 0;

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            importId = Integer.parseInt(getXmlText("TRANS_ID", eElement));
                            // TRANS_ID, CUSTOMER_ID and TRANS_NO must be integer text, and the
                            // four totals must be numbers. BILL_DATE is kept as raw text.
                            importRegId = Integer.parseInt(getXmlText("CUSTOMER_ID", eElement));
                            importDate = getXmlText("BILL_DATE", eElement);
                            importNo = Integer.parseInt(getXmlText("TRANS_NO", eElement));
                            importBillNo = getXmlText("BILL_NO", eElement);
                            importType = getXmlText("BILL_TYPE", eElement);
                            importTot = Double.parseDouble(getXmlText("TRANS_TOT", eElement));
                            importDisc = Double.parseDouble(getXmlText("DISC_TOT", eElement));
                            importPaid = Double.parseDouble(getXmlText("PAY_TOT", eElement));
                            importTransport = Double.parseDouble(getXmlText("TRANSPORT", eElement));

                            // N/A in any case in BILL_NO becomes an empty bill number.
                            if (importBillNo.equalsIgnoreCase("N/A"))
                            {
                                importBillNo = "";
                            }

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the invoice already exists
                            int importMasId = 0;
                            // An invoice already stored for the same company, server customer id
                            // and transaction id is left unchanged; there is no update path.
                            Cursor importMasIdData = db.getImportedCreditInvoiceId(companyId, importRegId, importId);
                            while (importMasIdData.moveToNext())
                            {
                                importMasId = importMasIdData.getInt(0);
                            }
                            importMasIdData.close();

                            int importTypeMasId = 0;
                            // BILL_TYPE is matched against code 1 of the BILL TYPES codes. An
                            // unknown type leaves importTypeMasId at 0, which is stored as is.
                            Cursor importTypeMasIdData = db.getCodeIdByTypeAndCode1(companyId, "BILL TYPES", importType);
                            while (importTypeMasIdData.moveToNext())
                            {
                                importTypeMasId = importTypeMasIdData.getInt(0);
                            }
                            importTypeMasIdData.close();

                            //insert the invoice if it does not exist
                            if (importMasId == 0)
                            {
                                // The customer is stored by its server id, not a local register
                                // id. The argument order differs from the read order: transport
                                // comes before discount and paid, and the last value is fixed at
                                // 0.0.
                                db.insertImportedCreditInvoice(companyId, importId, importRegId, importNo, importBillNo, importTypeMasId, importDate, importTot, importTransport, importDisc, importPaid, 0.0);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the promotions
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_9.zip";

            // Promotions come from archive 9.
            new SyncPromotionsTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports promotions from archive 9 and inserts only new ones. A promotion is
     * identified by the register id it belongs to and its quantity range.
     */
    public final class SyncPromotionsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Promotions");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 9.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_9.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_9.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every promotion element.
                nList = doc.getElementsByTagName("promotion");

                int promoRegId = 0, promoTypeId = 0, promoUnitId = 0, isSeasonal = 0, promoQuantityId = 0, priceTypeId = 0;
                String fromDate = "", toDate = "";
                double fromQty = 0, toQty = 0, promoQty = 0;

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            promoRegId = Integer.parseInt(getXmlText("REG_ID", eElement));
                            // Every numeric tag here is required; the dates are kept as the raw
                            // text of ST_DATE and EN_DATE.
                            promoTypeId = Integer.parseInt(getXmlText("PROMO_TYPE", eElement));
                            promoUnitId = Integer.parseInt(getXmlText("UNIT", eElement));
                            fromQty = Double.parseDouble(getXmlText("QTY_FROM", eElement));
                            toQty = Double.parseDouble(getXmlText("QTY_TO", eElement));
                            promoQty = Double.parseDouble(getXmlText("PROMO_QTY", eElement));
                            isSeasonal = Integer.parseInt(getXmlText("SEASONAL", eElement));
                            fromDate = getXmlText("ST_DATE", eElement);
                            toDate = getXmlText("EN_DATE", eElement);
                            promoQuantityId = Integer.parseInt(getXmlText("PROMO_ITEM", eElement));
                            priceTypeId = Integer.parseInt(getXmlText("PRICE_CAT", eElement));

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the promotion already exists
                            int promoMasId = 0;
                            // A promotion is a duplicate when company, REG_ID and both quantity
                            // bounds match. Ranges 1-10 and 11-20 for the same REG_ID are both
                            // kept, while a second 1-10 is skipped.
                            Cursor promoMasIdData = db.getPromotionId(companyId, promoRegId, fromQty, toQty);
                            while (promoMasIdData.moveToNext())
                            {
                                promoMasId = promoMasIdData.getInt(0);
                            }
                            promoMasIdData.close();

                            //insert the promotion if it does not exist
                            if (promoMasId == 0)
                            {
                                db.insertPromotion(companyId, promoRegId, promoTypeId, promoUnitId, fromQty, toQty, promoQty, isSeasonal, fromDate, toDate, promoQuantityId, priceTypeId);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the stocks
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_10.zip";

            // Stocks come from archive 10.
            new SyncStocksTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports stock rows from archive 10 and inserts only those not stored yet.
     * After a clean run it also saves MAIN STOCK as the default store location.
     */
    public final class SyncStocksTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Stocks");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 10.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_10.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_10.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every stock element.
                nList = doc.getElementsByTagName("stock");

                int regId = 0, itemId = 0, unitId = 0;
                String sku = "", batch = "", expiryDate = "", balCode = "";
                double stockQty = 0, stockFreeQty = 0, stockCost = 0, stockRet = 0, stockWs = 0, stockPr1 = 0, stockPr2 = 0, stockPr3 = 0, stockPr4 = 0, stockPr5 = 0;

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                // Unlike the other steps, the company id is looked up once before the loop; the
                // typed email cannot change during the step, so every row uses the same value.
                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            regId = Integer.parseInt(getXmlText("RID", eElement));
                            // RID and SID must be integer text, and RT must be a number.
                            itemId = Integer.parseInt(getXmlText("SID", eElement));
                            stockCost = Double.parseDouble(getXmlText("RT", eElement));

                            // Reset for each row, so a unit that is not found gives 0 rather than
                            // the previous row's unit. UNT is looked up among the UNITS codes, and
                            // unlike in the items step an unknown unit is not created.
                            unitId = 0;
                            Cursor codeMasterData = db.getCodeMasterIdByName(companyId, "UNITS", getXmlText("UNT", eElement));
                            while (codeMasterData.moveToNext())
                            {
                                unitId = codeMasterData.getInt(0);
                            }
                            codeMasterData.close();

                            //check if the stock already exists
                            int stockDataId = 0;
                            // An existing stock row is identified by company, register id, item
                            // id, unit and the cost value held at this point. A match is skipped.
                            Cursor stockData = db.getStockId(companyId, regId, itemId, unitId, stockCost);
                            while (stockData.moveToNext())
                            {
                                stockDataId = stockData.getInt(0);
                            }
                            stockData.close();

                            stockQty = Double.parseDouble(getXmlText("QTY", eElement));
                            stockFreeQty = Double.parseDouble(getXmlText("FRE", eElement));
                            stockCost = Double.parseDouble(getXmlText("CT", eElement));
                            stockRet = Double.parseDouble(getXmlText("RT", eElement));
                            stockWs = Double.parseDouble(getXmlText("WH", eElement));
                            stockPr1 = Double.parseDouble(getXmlText("P1", eElement));
                            stockPr2 = Double.parseDouble(getXmlText("P2", eElement));
                            stockPr3 = Double.parseDouble(getXmlText("P3", eElement));
                            stockPr4 = Double.parseDouble(getXmlText("P4", eElement));
                            stockPr5 = Double.parseDouble(getXmlText("P5", eElement));
                            sku = getXmlText("MF", eElement);
                            batch = getXmlText("EX", eElement);
                            expiryDate = getXmlText("BT", eElement);
                            balCode = "";

                            // A lone - becomes an empty string in each of the three text fields
                            // below. balCode is always empty.
                            if (sku.equalsIgnoreCase("-"))
                            {
                                sku = "";
                            }

                            if (batch.equalsIgnoreCase("-"))
                            {
                                batch = "";
                            }

                            if (expiryDate.equalsIgnoreCase("-"))
                            {
                                expiryDate = "";
                            }

                            // Only new stock rows are written; there is no update path.
                            if (stockDataId == 0)
                            {
                                db.insertStock(companyId, regId, itemId, unitId, stockQty, stockFreeQty, stockCost, stockRet, stockWs, stockPr1, stockPr2, stockPr3, stockPr4, stockPr5, sku, batch, expiryDate, balCode);
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }

                // Saved after the XML is deleted, and only when nothing above threw.
                db.saveSetting(companyId, "settings_default_store_location", "MAIN STOCK");
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the bank accounts
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_11.zip";

            // Bank accounts come from archive 11.
            new SyncBankAccountsTask().execute(downloadFileUrl);
        }
    }

    /**
     * Full-sync step: imports bank accounts from archive 11 as type 9 register rows with no upper
     * entry and an empty address, updating rows that already exist.
     */
    public final class SyncBankAccountsTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Bank Accounts");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 11.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_11.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_11.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every bank_account element.
                nList = doc.getElementsByTagName("bank_account");

                int bacId = 0, bacUpperId = 0, bacRegType = 0;
                String bacCode = "", bacName = "", bacAddress = "", bacNumber = "", bacName2 = "", bacBranch = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            bacId = Integer.parseInt(getXmlText("ID", eElement));
                            // Fixed values for every account: upper entry 0, register type 9 and
                            // no address. ID must be integer text.
                            bacUpperId = 0;
                            bacRegType = 9;
                            bacCode = getXmlText("CO", eElement);
                            bacName = getXmlText("NA", eElement);
                            bacAddress = "";
                            bacNumber = getXmlText("NU", eElement);
                            bacName2 = getXmlText("BK", eElement);
                            bacBranch = getXmlText("BR", eElement);

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the bank account already exists
                            int bulMasId = 0;
                            // Matched by server ID within the company and type 9.
                            Cursor bulMasIdData = db.getRegisterIdByRegId(companyId, bacId, bacRegType);
                            while (bulMasIdData.moveToNext())
                            {
                                bulMasId = bulMasIdData.getInt(0);
                            }
                            bulMasIdData.close();

                            //insert or update the bank account
                            if (bulMasId == 0)
                            {
                                // NU, BK and BR go in the three text positions that hold mobile
                                // numbers in the customer and representative calls.
                                db.insertRegisterDetailed(companyId, bacId, bacUpperId, bacRegType, bacCode, bacName, bacAddress, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", bacNumber, bacName2, bacBranch, "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", 0, "", "", "", "", "");
                            }
                            else
                            {
                                db.updateRegister(bulMasId, bacId, bacRegType, bacCode, bacName, bacAddress, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", bacNumber, bacName2, bacBranch, "", 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            dialog.dismiss();

            if (syncFailed)
            {
                enableControlsLater();
                return;
            }

            //Sync the sales representatives
            downloadFileUrl = getResources().getString(R.string.web_url) + "files/" + companyFolder + "/temp/mssql/" + session.getEmail().replace("@","").replace(".","") + "_13.zip";

            // Sales representatives (archive 13) are the last step.
            new SyncSalesRepresentativesTask().execute(downloadFileUrl);
        }
    }

    /**
     * Last step of the full chain: imports representatives from archive 13 as type 13 register
     * rows, then saves the download key and opens login.
     */
    public final class SyncSalesRepresentativesTask extends AsyncTask<String, Void, Void>
    {
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();

            //get the progress bar and show it
            dialog = new ProgressDialog(DownloadDataActivity.this);
            dialog.setTitle("Syncing Sales Representatives");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public Void doInBackground(String... aurl)
        {
            URL url;
            try
            {
                //Get the app external folder
                String f = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
                // Local files for archive 13.
                String outputFile = f + "/" + session.getEmail().replace("@","").replace(".","") + "_13.zip";
                String outputFileXML = f + "/" + session.getEmail().replace("@","").replace(".","") + "_13.xml";

                url = new URL(aurl[0]);

                //Create the output folder if it does not exist
                File files = new File(f);
                if (!files.exists())
                {
                    files.mkdirs();
                }

                //Download the zipped XML file into the local folder
                downloadFile(url.toString(), outputFile);

                //Extract the downloaded zipped XML file
                ZipFile z = new ZipFile(
                        outputFile,
                        session.getEmail().toCharArray()
                );
                try
                {
                    z.extractAll(f);

                    //delete the zipped file
                    File dFile = new File(outputFile);
                    if (dFile.exists())
                    {
                        dFile.delete();
                    }
                }
                catch (Exception e) { throw e; }

                nList = null;

                //read the XML file
                File fXmlFile = new File(outputFileXML);
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(fXmlFile);

                //convert the read data to an element list
                doc.getDocumentElement().normalize();
                // Reads every representative element.
                nList = doc.getElementsByTagName("representative");

                int repId = 0, repUpperId = 0, repRegType = 0;
                String repCode = "", repName = "", repAddress = "", repMobile1 = "", repMobile2 = "", repMobile3 = "", repEmail = "";

                //set the max value of the progress bar
                dialog.setMax(nList.getLength());

                for (int i = 0; i < nList.getLength(); i++)
                {
                    Node nNode = nList.item(i);
                    dialog.incrementProgressBy(1);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element eElement = (Element) nNode;

                        if (eElement.getLastChild() != null)
                        {
                            //get the values
                            repId = Integer.parseInt(getXmlText("ID", eElement));
                            // UD is the upper entry id and must be integer text, like ID. Every
                            // representative gets type 13 and an empty address.
                            repUpperId = Integer.parseInt(getXmlText("UD", eElement));
                            repRegType = 13;
                            repCode = getXmlText("CO", eElement);
                            repName = getXmlText("NA", eElement);
                            repAddress = "";
                            repMobile1 = getXmlText("M1", eElement);
                            repMobile2 = getXmlText("M2", eElement);
                            repMobile3 = getXmlText("M3", eElement);
                            repEmail = getXmlText("EM", eElement);

                            int companyId = 0;
                            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
                            while (companyDataId.moveToNext())
                            {
                                companyId = companyDataId.getInt(0);
                            }
                            companyDataId.close();

                            //check if the representative already exists
                            int repMasId = 0;
                            // Matched by server ID within the company and type 13; existing rows
                            // are updated.
                            Cursor repMasIdData = db.getRegisterIdByRegId(companyId, repId, repRegType);
                            while (repMasIdData.moveToNext())
                            {
                                repMasId = repMasIdData.getInt(0);
                            }
                            repMasIdData.close();

                            //insert or update the representative
                            if (repMasId == 0)
                            {
                                db.insertRegisterDetailed(companyId, repId, repUpperId, repRegType, repCode, repName, repAddress, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", repMobile1, repMobile2, repMobile3, repEmail, 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", 0, "", "", "", "", "");
                            }
                            else
                            {
                                db.updateRegister(repMasId, repId, repRegType, repCode, repName, repAddress, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", repMobile1, repMobile2, repMobile3, repEmail, 0, 0, 0, 0, 0, "", "", "", "", "", "", "");
                            }
                        }
                    }
                }

                //delete the read XML file
                File dFile = new File(outputFileXML);
                if (dFile.exists())
                {
                    dFile.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

                int companyId = 0;
                Cursor companyDataId = db.getCompanyId(session.getEmail());
                while (companyDataId.moveToNext())
                {
                    companyId = companyDataId.getInt(0);
                }
                companyDataId.close();
                db.deleteCompanyData(companyId);
                syncFailed = true;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result)
        {
            // On failure the dialog is closed here. On success it stays up while the keys are
            // saved and closes just before leaving.
            if (syncFailed)
            {
                dialog.dismiss();
                enableControlsLater();
                return;
            }

            int companyId = 0;
            // The company is found by the typed email, lowercased; if none matches, the keys are
            // saved with companyId 0.
            Cursor companyDataId = db.getCompanyId(txtDataDownloadEmail.getText().toString().toLowerCase());
            while (companyDataId.moveToNext())
            {
                companyId = companyDataId.getInt(0);
            }
            companyDataId.close();

            //save the sync token
            db.saveSetting(companyId, "DATA DOWNLOAD KEY", dataDownloadKey);
            // A full sync also stores the key once for each archive number it imported: 1, 2 and 6
            // through 13. Archives 3 and 4 get only the general DATA DOWNLOAD KEY.
            if (isFullSync)
            {
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 1", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 2", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 10", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 8", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 6", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 7", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 9", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 11", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 12", dataDownloadKey);
                db.saveSetting(companyId, "DATA DOWNLOAD KEY - 13", dataDownloadKey);
            }

            dialog.dismiss();

            // Leaves the same way as the quick sync in the settings step: clears the session's
            // working state, opens login and finishes this screen.
            session.clearKeepCompany();

            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back works only in add-business mode, where it returns to login. Otherwise the press is
     * ignored, because the default handling is never called.
     */
    @Override
    public void onBackPressed()
    {
        if (addBusinessMode == 1)
        {
            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the text of the first descendant element with the given tag, found at any depth in
     * document order, or "" when that element has no children (<FAX/> gives ""). An absent tag
     * makes item(0) null and the call throw NullPointerException, so optional tags must be checked
     * with getLength first. Only the first child is read, so an element whose first child is not
     * text yields null.
     */
    public static String getXmlText(String element, Element eElement)
    {
        if (eElement.getElementsByTagName(element).item(0).getChildNodes().item(0) != null)
        {
            return eElement.getElementsByTagName(element).item(0).getChildNodes().item(0).getNodeValue();
        }
        else
        {
            return "";
        }
    }

    /**
     * Folder name placed after files/ in each URL the onPostExecute methods build. It starts empty
     * and is read again each time a URL is built.
     */
    public String companyFolder = "";
}
