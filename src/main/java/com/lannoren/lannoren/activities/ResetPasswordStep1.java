/*
 * Collects an email for a password reset and posts it with the device ID to
 * resetPasswordStep1.php. ResetPasswordResponseHandler receives the reply and ProfileLoadCallbacks
 * receives errors. goToStep2 then passes the email to ResetPasswordStep2 and closes this screen.
 * The static request method reads the public email field, so that field must hold the entered
 * address before it is called.
 */
package com.lannoren.lannoren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lannoren.lannoren.R;

import app.data.RequestQueueManager;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ResetPasswordResponseHandler;

import com.android.volley.toolbox.JsonObjectRequest;

import app.listeners.ActionClickListener2;
import app.listeners.ProfileLoadCallbacks;
import app.listeners.ReportNavClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import app.listeners.ResourceUtils;


public class ResetPasswordStep1 extends AppCompatActivity {

    /**
     * Used as the flags argument of hideSoftInputFromWindow, where 0 means no flags.
     */
    public static final int  UNSET_VALUE = 0;
    public EditText emailField;
    public Button signInButton, resetButton;
    public ProgressDialog progressDialog;
    /**
     * Starts as "" rather than null, so an unset email is sent as an empty string.
     */
    public String email;

    public ResetPasswordStep1() {
        super();
        this.email = "";
    }

    /**
     * Sends step.email under "E" and the device's ANDROID_ID under "D". Volley posts the body
     * because it is not null. A JSONException only prints its trace, and the request is still
     * queued.
     */
    public static void requestPasswordReset( ResetPasswordStep1 step ) {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("E", step.email);
            jsonRequest.put("D", Settings.Secure.getString(step.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ResourceUtils.buildUrl(step.getResources(), R.string.backend_url, new StringBuilder(), "resetPasswordStep1.php");
        JsonObjectRequest request = new JsonObjectRequest(
            url,
            jsonRequest,
            new ResetPasswordResponseHandler(step),
            new ProfileLoadCallbacks(step)
        );
        RequestQueueManager.getInstance(step).addToRequestQueue(request);
    }

    /**
     * With no focused view there is no window token to hide the keyboard from, so the method does
     * nothing.
     */
    public final void hideKeyboard() {
        View viewByFocused = this.getCurrentFocus();
        if ( viewByFocused != null ) {
            InputMethodManager
                inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewByFocused.getWindowToken(), UNSET_VALUE);
        }
    }

    /**
     * Hides the keyboard while this window still holds focus, then passes the email as the "email"
     * extra that ResetPasswordStep2 reads. finish() means back from step 2 does not return here.
     */
    public final void goToStep2 () {
        hideKeyboard();

        Intent intent = new Intent(getApplicationContext(), ResetPasswordStep2.class);
        intent.putExtra("email", this.email);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_reset_password_step_1);

        this.emailField = findViewById(R.id.txtRP1Email);
        this.signInButton = findViewById(R.id.btnRP1SignIn);
        this.resetButton = findViewById(R.id.btnRP1ResetPassword);

        // Each button's action lives in a listener given this activity and a mode number, 1 for
        // sign-in and 2 for reset.
        this.signInButton.setOnClickListener(new ReportNavClickListener(this, 1));
        this.resetButton.setOnClickListener(new ActionClickListener2(this, 2));
    }

}
