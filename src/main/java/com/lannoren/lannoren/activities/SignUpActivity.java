/*
 * Sign-up screen that collects an email and password with agreement to the terms, opens the
 * privacy and terms pages in a browser, and posts the account request to the backend.
 * sendSignUpRequest builds a JSON body from the activity's email and password fields plus the
 * device's Android ID, and queues it with Volley. Responses go to ServerCallbacks and errors to
 * BusinessLogoPickHandler. The sign-up and back buttons get listeners that are given this
 * activity.
 */
package com.lannoren.lannoren.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.lannoren.lannoren.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.NavigateOnClickListener;
import app.listeners.ServerCallbacks;
import app.listeners.SubmitClickListener;

import app.handlers.BusinessLogoPickHandler;

import app.data.AppDatabaseHelper;
import app.data.RequestQueueManager;

public class SignUpActivity extends AppCompatActivity {

    public EditText emailInput;
    public EditText passwordInput;
    public EditText repeatPasswordInput;
    public TextView privacyLabel;
    public TextView termsLabel;
    public Switch agreeSwitch;

    public Boolean agreedToTerms;

    public String email;
    public String password;
    public String pendingToken;

    public ProgressDialog progressDialog;

    /**
     * Reads activity.email and activity.password, so they must be set first. Because a JSON body
     * is given, Volley's JsonObjectRequest sends it as a POST to signUp.php under the backend_url
     * resource.
     */
    public static void sendSignUpRequest(SignUpActivity activity) {
        JSONObject params = new JSONObject();
        try {
            params.put("E", activity.email);
            params.put("P", activity.password);
            params.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // A failed put only prints the stack trace, and the request is still sent with
            // whatever keys were added.
            e.printStackTrace();
        }
        String url = activity.getResources().getString(R.string.backend_url) + "signUp.php";
        JsonObjectRequest request = new JsonObjectRequest(url, params, new ServerCallbacks(activity, 4),
                new BusinessLogoPickHandler(activity, 2));
        // Queued on the shared queue from RequestQueueManager, so the reply arrives later,
        // delivered on the main thread.
        RequestQueueManager.getInstance(activity).addToRequestQueue(request);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_sign_up);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("LANNOREN", MODE_PRIVATE);
        // Opens the LANNOREN preferences and commits an empty edit synchronously, so nothing is
        // written.
        prefs.edit().commit();

        //db
        new AppDatabaseHelper(this);

        Button signUpButton = (Button) this.findViewById(R.id.btnNewMemberSignUp);
        Button backButton = (Button) this.findViewById(R.id.btnBackToSignIn);

        emailInput = (EditText) findViewById(R.id.txtSignUpEmail);
        passwordInput = (EditText) findViewById(R.id.txtSignUpPassword);
        repeatPasswordInput = (EditText) findViewById(R.id.txtSignUpRepeatPassword);
        agreeSwitch = (Switch) findViewById(R.id.swSignUpAgree);
        privacyLabel = (TextView) findViewById(R.id.lblSignUpPrivacy);
        termsLabel = (TextView) findViewById(R.id.lblSignUpTerms);

        signUpButton.setOnClickListener(new SubmitClickListener(this, 2));

        privacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the browser opens.
                hideKeyboard();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopapp.example/app-privacy/"));
                startActivity(browserIntent);
            }
        });

        termsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopapp.example/terms/"));
                startActivity(browserIntent);
            }
        });

        backButton.setOnClickListener(new NavigateOnClickListener(this, 2));
    }

    /**
     * Uses the focused view's window token; when no view has focus, nothing is hidden.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back opens DownloadDataActivity with ADD_BUSINESS set to "1". finish is not called, so
        // this screen stays on the back stack.
        Intent downloadData = new Intent(getApplicationContext(), DownloadDataActivity.class);
        downloadData.putExtra("ADD_BUSINESS", "1");
        startActivity(downloadData);
    }
}
