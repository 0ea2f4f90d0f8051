/*
 * Shows the account activation screen for an email passed in by the launching intent, and sends
 * activation or resend requests to the backend. onCreate fills and locks the email field and
 * attaches the three buttons to external listener classes. The two request methods are static and
 * take the activity as an argument, so they read its public fields rather than this. Both requests
 * send the activity's email with the device's ANDROID_ID as JSON through Volley, and replies
 * arrive later through the handler objects passed in. hideKeyboard and showProgress are public
 * helpers for code that holds the activity.
 */
package com.lannoren.lannoren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lannoren.lannoren.R;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonObjectRequest;

import app.handlers.ClearSmsListener;
import app.data.RequestQueueManager;
import app.handlers.ActivationResponseHandler;
import app.handlers.ButtonClickListener;
import app.handlers.MultiResponseHandler;
import app.handlers.NavigationClickListener;
import app.handlers.SyncResponseCallback;
import app.listeners.ServerCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccount extends AppCompatActivity
{
    public static int dialogState = 0;
    public String email;
    public String activationCode;
    public ProgressDialog progressDialog;
    public EditText emailField;
    public EditText codeField;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen appears. The next line locks portrait, so
        // rotating the device does not recreate the activity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_activate_account);

        emailField = (EditText) findViewById(R.id.txtActivationEmail);
        codeField = (EditText) findViewById(R.id.txtActivationCode);

        Button activateButton = (Button) findViewById(R.id.btnActivateAccount);
        Button resendButton = (Button) findViewById(R.id.btnResendActivationCode);
        Button goBackButton = (Button) findViewById(R.id.btnGoBackToSignIn);

        // Whatever the caller passed as the "email" extra becomes both the shown text and the
        // value sent in requests. The field is locked below, so the two cannot diverge.
        email = getIntent().getStringExtra("email");
        emailField.setText(email);

        // Disable email edittext
        emailField.setFocusable(false);
        emailField.setEnabled(false);
        emailField.setCursorVisible(false);
        // Clearing the key listener removes text input entirely, and the transparent background
        // makes the locked field read as plain text.
        emailField.setKeyListener(null);
        emailField.setBackgroundColor(Color.TRANSPARENT);

        // Go Back to Sign In
        goBackButton.setOnClickListener(new NavigationClickListener(this, 0));

        // Resend Activation Code
        resendButton.setOnClickListener(new ButtonClickListener(this, 0));

        // Activate Account
        activateButton.setOnClickListener(new ClearSmsListener(this, 1));
    }

    // Activate account with the entered email and code
    public static void activateAccount(ActivateAccount activity)
    {
        // Keys E, C and D carry the email, the activation code and the device's ANDROID_ID.
        // onCreate never assigns activationCode, so it must be set before this method runs.
        JSONObject data = new JSONObject();

        try {
            data.put("E", activity.email);
            data.put("C", activity.activationCode);
            data.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The script name is appended to the backend_url string resource as is, so that resource
        // supplies any separator. Because data is non-null, Volley's JsonObjectRequest sends it as
        // a POST body. Queuing returns at once; the reply goes to ActivationResponseHandler on
        // success or to SyncResponseCallback on error.
        String url = activity.getResources().getString(R.string.backend_url) + "activate.php";

        // Create request to send to server
        JsonObjectRequest jsonActivate = new JsonObjectRequest(url, data, new ActivationResponseHandler(activity), new SyncResponseCallback(activity));

        // Send request
        RequestQueueManager.getInstance(activity).addToRequestQueue(jsonActivate);
    }

    // Resend activation code to email
    public static void resendActivationCode(ActivateAccount activity)
    {
        // Same request shape as activateAccount but without the C key, so only the email and the
        // device id are sent.
        JSONObject data = new JSONObject();

        try {
            data.put("E", activity.email);
            data.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success goes to MultiResponseHandler and errors go to ServerCallbacks, each built with
        // the activity.
        String url = activity.getResources().getString(R.string.backend_url) + "resend.php";

        // Create request to send to server
        JsonObjectRequest jsonActivate = new JsonObjectRequest(url, data, new MultiResponseHandler(activity, 0), new ServerCallbacks(activity, 1));

        // Send request
        RequestQueueManager.getInstance(activity).addToRequestQueue(jsonActivate);
    }

    public void hideKeyboard()
    {
        // Hide keyboard
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when no view holds focus. In that case there is no window
        // token to pass, and the keyboard is left as is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgress(String status)
    {
        // A new dialog is built on every call and replaces the reference in progressDialog, so
        // only the latest one can be dismissed through that field. setCancelable(false) stops back
        // presses from closing it.
        progressDialog = new ProgressDialog(ActivateAccount.this);
        progressDialog.setMessage(status);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
