/*
 * Sends a text message through an HTTP SMS gateway. The recipient is typed or picked from the
 * phone's contacts, the sender ID comes from the company's codes, and the message length is shown
 * as it is typed. onCreate wires the views, fills the sender ID spinner with the company default
 * preselected, and asks for contacts access; onActivityResult copies a picked contact's number
 * into the recipient box. SendSmsTask reads the selected sender ID's credentials from SQLite,
 * posts the form to the gateway and reports the outcome in a Snackbar. It reads recipientNumber,
 * smsMessage and progressDialog, so these must be set before it runs.
 */
package com.lannoren.lannoren.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.R;

import app.handlers.ClearSmsListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.handlers.NavigationClickListener;
import app.handlers.NavigationClickListener2;
import app.handlers.StartActivityForResultListener;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

public class SendSMSActivity extends AppCompatActivity {

    /**
     * Value of getModUser when no user is stored, and the company ID used when the lookup finds
     * none.
     */
    private static final int DEFAULT_ID = 0;

    /**
     * Dismissed by SendSmsTask when it finishes, whether the send worked or failed.
     */
    public ProgressDialog progressDialog;

    public TextView receiverLabel;
    public TextView messageLabel;
    public EditText receiverInput;
    public EditText messageInput;
    public Button selectContactButton;
    public Spinner senderIdSpinner;

    /**
     * Read by SendSmsTask as the "to" and "message" form values. URLEncoder.encode throws on null,
     * and the task reports that as a failed send.
     */
    public String recipientNumber;
    public String smsMessage;

    public AppDatabaseHelper dbHelper;

    public CompanyPrefs session;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.activity_send_sms);

        //session
        session = new CompanyPrefs(getApplicationContext());
        // No stored user, so the session is cleared and login is started; setup below still runs
        // for this instance.
        if (session.getModUser() == DEFAULT_ID) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
        }

        //db
        dbHelper = new AppDatabaseHelper(this);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Send SMS");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        receiverLabel = (TextView) this.findViewById(R.id.lblReceivingNumber);
        messageLabel = (TextView) this.findViewById(R.id.lblMessage);
        receiverInput = (EditText) this.findViewById(R.id.txtReceivingNumber);
        messageInput = (EditText) this.findViewById(R.id.txtSMSMessage);
        selectContactButton = (Button) this.findViewById(R.id.btnSelect);
        Button sendMessageButton = (Button) this.findViewById(R.id.btnSendSMS);
        Button clearMessageButton = (Button) this.findViewById(R.id.btnClearSMS);
        senderIdSpinner = (Spinner) this.findViewById(R.id.spnSenderID);

        // charFilter is a field initialiser, which runs when the activity is constructed, so it is
        // already set here even though it is declared further down.
        messageInput.setFilters(new InputFilter[]{charFilter});

        // A contact-pick intent. The listener starts it for a result, which onActivityResult
        // handles.
        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        selectContactButton.setOnClickListener(new StartActivityForResultListener(this, intent));
        clearMessageButton.setOnClickListener(new ClearSmsListener(this, 3));
        sendMessageButton.setOnClickListener(new NavigationClickListener2(this, 2));

        //session
        Cursor cSession = dbHelper.getCompanyId(session.getEmail());
        // The last row wins and the ID stays 0 with no rows. It is used for the sender ID lookups
        // below.
        int companyId = DEFAULT_ID;
        while (cSession.moveToNext()) {
            companyId = cSession.getInt(0);
        }
        cSession.close();

        //toolbar nav
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 3));

        //text changed
        receiverInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // When the box is emptied, the label loses the contact name that onActivityResult
                // added.
                if (receiverInput.length() == 0) {
                    receiverLabel.setText("SMS Receiver's Number");
                }
            }
        });

        //text changed
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Counts characters after every edit, e.g. typing "Hi" shows "Message (Characters:
                // 2)". Characters blocked by charFilter never reach the box, so they are not
                // counted.
                String length = String.valueOf(messageInput.length());
                messageLabel.setText("Message (Characters: " + length + ")");
            }
        });

        SQLiteDatabase mDb1 = dbHelper.getReadableDatabase();
        // UPPER_LEVEL = 1 marks the default sender ID. If several rows match, the last one is
        // kept; with none, the text stays empty.
        String query1 = "select CODE_1 from codes where FINACT = 0 and CODE_TYPE = 'SMS SENDER ID' and UPPER_LEVEL = 1 AND COM_ID = ? ";
        Cursor defSenderId = mDb1.rawQuery(query1, new String[]{Integer.toString(companyId)});
        String defSenderIdTxt = "";
        while (defSenderId.moveToNext()) {
            defSenderIdTxt = defSenderId.getString(0);
        }
        defSenderId.close();

        final ArrayList<String> codes = dbHelper.getDistinctCode1s("SMS SENDER ID", companyId, DEFAULT_ID);
        // Appended after the codes, so it is always the last spinner entry.
        codes.add("Please Select");
        ArrayAdapter<String> senderIdAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, codes);
        senderIdAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        senderIdSpinner.setAdapter(senderIdAdapter);
        if (!"".equals(defSenderIdTxt)) {
            // getPosition finds the default by matching its text in the list.
            senderIdSpinner.setSelection(senderIdAdapter.getPosition(defSenderIdTxt));
        } else if (!senderIdAdapter.isEmpty()) {
            // The adapter always holds at least "Please Select". Without a default, this selects
            // the first sender ID, or "Please Select" when the company has none.
            senderIdSpinner.setSelection(0);
        }

        //permission
        boolean contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        // Request code 0 ties this request to the check in onRequestPermissionsResult.
        if (!contactsPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The button follows only the first result, which is READ_CONTACTS because that is the
        // only permission requested. An empty result array, as on a cancelled request, changes
        // nothing.
        if (requestCode == 0 && grantResults.length > 0) {
            boolean contactsPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            selectContactButton.setEnabled(contactsPermission);
        }
    }

    /**
     * Drops the listed special characters from the message as they are typed.
     */
    public SpecialCharFilter charFilter = new SpecialCharFilter();

    @Override
    public final void onBackPressed() {
        // Back goes to the dashboard and closes this screen.
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    @Override
    public final void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        String contactName = "";
        String phoneNumber = "";
        if (resultCode == RESULT_OK) {
            // Only request code 1 is handled, read as a contact chosen from the contacts list.
            // Other codes or a cancelled pick leave the fields as they are.
            if (reqCode == 1) {
                if (data != null) {
                    Uri contactData = data.getData();
                    // Reads the picked contact's row to get its ID, its display name and whether
                    // it has a phone number.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    try {
                        if (c.moveToFirst()) {
                            int contactIdIdx = c.getColumnIndex(ContactsContract.Contacts._ID);
                            int hasPhoneIdx = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                            contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String contactId = c.getString(contactIdIdx);
                            // HAS_PHONE_NUMBER is stored as text, so it is parsed, and only 1
                            // leads to the phone lookup.
                            int hasPhone = Integer.valueOf(c.getString(hasPhoneIdx));
                            if (hasPhone == 1) {
                                Cursor phones = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                                // Each phone row overwrites the box, so a contact with two numbers
                                // ends with the second one shown.
                                while (phones.moveToNext()) {
                                    phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // display data
                                    receiverLabel.setText("SMS Receiver's Number (" + contactName + ")");
                                    receiverInput.setText(phoneNumber);
                                    messageInput.requestFocus();
                                }
                                phones.close();
                            }
                        }
                    } finally {
                        // The contact cursor is closed even if reading it throws.
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Posts one SMS through the gateway off the main thread, then reports the result back on the
     * main thread.
     */
    public final class SendSmsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by either catch in doInBackground and read in onPostExecute; AsyncTask makes the
         * background write visible there.
         */
        private boolean sendFailed = false;

        @Override
        public final Void doInBackground(Void... arg0) {
            try {
                SQLiteDatabase mDb = dbHelper.getReadableDatabase();
                // Looks up the gateway user ID (CODE_2) and API key (CODE_3) of the selected
                // sender ID. The company comes from session.getMasComId(), not from the email
                // lookup that onCreate uses.
                String query = "select CODE_2, CODE_3, UPPER_LEVEL from codes where FINACT = 0 and CODE_TYPE = 'SMS SENDER ID' AND COM_ID = ? and CODE_1 = ? ";
                Cursor senderIds = mDb.rawQuery(query, new String[]{Integer.toString(session.getMasComId()),
                        senderIdSpinner.getSelectedItem().toString()});
                String id = "";
                String key = "";
                // The last matching row wins. With no match both values stay empty and are still
                // sent.
                while (senderIds.moveToNext()) {
                    id = senderIds.getString(0);
                    key = senderIds.getString(1);
                }
                senderIds.close();

                // Construct the POST data
                String data = URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(id, "UTF-8");
                data += "&" + URLEncoder.encode("api_key", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");
                data += "&" + URLEncoder.encode("sender_id", "UTF-8") + "=" + URLEncoder.encode(senderIdSpinner.getSelectedItem().toString(), "UTF-8");
                data += "&" + URLEncoder.encode("to", "UTF-8") + "=" + URLEncoder.encode(recipientNumber, "UTF-8");
                data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(smsMessage, "UTF-8");

                // Post the data and read the server response
                BufferedReader reader = null;
                OutputStreamWriter wr = null;
                try {
                    // The gateway base URL comes from a string resource, and the send path is
                    // appended to it.
                    String urlTxt = getString(R.string.sms_gateway_url) + "/api/v2/send.php";
                    URL url = new URL(urlTxt);
                    URLConnection connection = url.openConnection();
                    // setDoOutput makes an HTTP connection send the body as a POST.
                    connection.setDoOutput(true);

                    wr = new OutputStreamWriter(connection.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // Reading the response completes the request. On an HTTP connection, an error
                    // status makes getInputStream throw, and the catch below turns that into a
                    // failed send.
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (reader.readLine() != null) {
                        // the response is read but not used
                    }
                } catch (Exception ex) {
                    // Connection and gateway errors mark the send as failed. The outer catch
                    // covers errors that happen before connecting, such as in the lookup or the
                    // encoding.
                    sendFailed = true;
                } finally {
                    // Each close has its own try, so a reader that was never opened, or that fails
                    // to close, does not stop the writer from being closed.
                    try {
                        reader.close();
                    } catch (Exception ex) {
                    }
                    try {
                        wr.close();
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception e) {
                sendFailed = true;
            }
            return null;
        }

        /**
         * Runs on the main thread after every completion.
         */
        @Override
        public final void onPostExecute(Void result) {
            // The progress dialog is dismissed in both branches, and each Snackbar is anchored to
            // the send button.
            if (sendFailed) {
                progressDialog.dismiss();
                Snackbar.make(findViewById(R.id.btnSendSMS), "Message could not be sent", Snackbar.LENGTH_SHORT).show();
                return;
            }
            Snackbar.make(findViewById(R.id.btnSendSMS), "Message successfully sent", Snackbar.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
            // After a successful send, focus returns to the recipient box; the fields are not
            // cleared.
            receiverInput.requestFocus();
        }
    }
}
