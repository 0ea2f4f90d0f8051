/*
 * Provides the Contact Us screen that posts the user's message, with an optional image, to the
 * backend as a multipart form. State used by the send path lives in public fields. message and
 * imagePath are what SendEmailTask posts. progressDialog is dismissed by both
 * SendEmailConnectCheck and the task, so it must be showing before a send starts. getPathFromUri
 * resolves a media Uri to a file system path.
 */
package com.lannoren.lannoren;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.data.CompanyPrefs;
import app.data.MultipartRequest;
import app.listeners.ActionClickListener;
import app.listeners.ActionDialogClickListener;
import app.listeners.ActivityActionListener;
import app.listeners.ButtonClickListener;
import app.listeners.ImagePickResultHandler;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public String message;
    public ProgressDialog progressDialog;
    /**
     * An empty string means no attachment; SendEmailTask only adds the file part when this is
     * non-empty.
     */
    public String imagePath = "";
    public EditText messageInput;
    public ImageView selectedImageView;

    public CompanyPrefs session;

    /**
     * Registered while the activity is being constructed, which meets the rule that
     * registerForActivityResult is called before the activity starts; picked results go to
     * ImagePickResultHandler.
     */
    public ActivityResultLauncher<Intent> imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ImagePickResultHandler(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_send_email);

        // Sets a StrictMode policy on the thread running onCreate that permits network access, so
        // a network request made on this thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
        StrictMode.setThreadPolicy(policy);

        session = new CompanyPrefs(getApplicationContext());
        // Unlike ReportsActivity, the login check runs after the layout is set. On modUser 0 it
        // clears the session except the company, opens login, finishes and returns before any view
        // is wired.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Contact Us");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        toolbar.setNavigationOnClickListener(new ButtonClickListener(this, 1));

        messageInput = (EditText) findViewById(R.id.txtMessage);

        Button btnSend = (Button) findViewById(R.id.btnSend);
        Button btnClear = (Button) findViewById(R.id.btnClearImage);
        Button btnSelectImage = (Button) findViewById(R.id.btnSelectImage);

        selectedImageView = (ImageView) findViewById(R.id.viewSelectedImage);

        btnSelectImage.setOnClickListener(new ActionDialogClickListener(this, 1));

        btnClear.setOnClickListener(new ActivityActionListener(this, 1));

        btnSend.setOnClickListener(new ActionClickListener(this, 1));
    }

    public final void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Posts the message in doInBackground and reports the outcome on the UI thread in
     * onPostExecute. sendFailed carries the result between them and is never reset, so each send
     * needs a new task instance, as AsyncTask allows one execution per instance anyway.
     */
    public final class SendEmailTask extends AsyncTask<Void, Void, Void> {

        private boolean sendFailed = false;

        @Override
        protected Void doInBackground(Void... params) {

            // backend_url is joined directly to the script name, so it must end with a slash.
            String connectUri = getResources().getString(R.string.backend_url) + "sendEmailWithAttachment.php";
            try {
                MultipartRequest multipart = new MultipartRequest(connectUri);

                // Form fields are E for the session email and M for the message text; F carries
                // the image file when one is set.
                multipart.addFormField("E", session.getEmail());
                multipart.addFormField("M", message);

                if (!"".equals(imagePath)) {
                    File imageFile = new File(imagePath);
                    multipart.addFilePart("F", imageFile);
                }
                // If getResponses returns no lines, sendFailed stays false and the send is
                // reported as successful.
                ArrayList<String> response = multipart.getResponses();
                // Each response line is parsed on its own. A line that is not JSON, or lacks "S",
                // is logged and the loop moves on to the next line. An S other than 1 marks the send
                // as failed.
                for (String line : response) {
                    try {
                        JSONObject output = new JSONObject(line);
                        if (output.getInt("S") != 1) {
                            // One failing line is enough: the flag is only ever set, so a later
                            // line with S equal to 1 does not clear it.
                            sendFailed = true;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            catch (IOException e) {
                e.printStackTrace();
                // Any IOException from building or sending the request counts as a failure.
                sendFailed = true;
            }


            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(Void voidResult) {
            // On failure the screen stays open with the typed message and selected image still in
            // place, so the user can send again.
            if (sendFailed) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(R.id.btnSend), "Message could not be sent", Snackbar.LENGTH_SHORT).show();
                return;
            }
            Snackbar.make(findViewById(R.id.btnSend), "Message successfully sent", Snackbar.LENGTH_SHORT).show();
            progressDialog.dismiss();

            // A successful send leaves for the dashboard and finishes this activity.
            Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(i);
            finish();

        }
    }

    /**
     * Queries uri with where as the selection, no arguments and all columns. It returns "", the
     * same value imagePath uses for no attachment, when there is no cursor or no row. The cursor
     * is closed on both paths.
     */
    public final String getPathFromUri(final ContentResolver resolver, final Uri uri, String where){
        // Looks up the file system path of the first matching media entry
        Cursor cursor = resolver.query(uri, null, where, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String column;
            // The Uri is compared by reference, so only the exact MediaStore constant objects pick
            // these branches; any other Uri, including an equal one built elsewhere, reads the
            // _data column.
            if(uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                column = MediaStore.Images.ImageColumns.DATA;
            }
            else if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                column = MediaStore.Audio.Media.DATA;
            }
            else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                column = MediaStore.Video.Media.DATA;
            }
            else {
                column = "_data";
            }
            // Only the first row is read, even if the selection matches several.
            String path = cursor.getString(cursor.getColumnIndex(column));
            cursor.close();
            return path;
        }
        else {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
    }

    @Override
    public final void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(i);
        finish();
    }
}
