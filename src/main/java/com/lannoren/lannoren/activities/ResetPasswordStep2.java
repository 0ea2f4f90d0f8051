/*
 * Completes a password reset. The email arrives from the previous screen as the "email" extra and
 * is shown in a read-only field. submitPasswordReset posts the email, verification code, new
 * password and device ID to resetPasswordStep2.php. ResetPasswordStep2ResponseHandler receives the
 * reply and ErrorToastCallback receives errors. The static submit method sends the public fields
 * as they stand, so the code and new password must be stored in them before it runs.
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

import app.data.RequestQueueManager;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.ErrorToastCallback;
import app.handlers.ResetPasswordStep2ResponseHandler;

import com.android.volley.toolbox.JsonObjectRequest;

import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener2;

import org.json.JSONException;
import org.json.JSONObject;
import app.listeners.ResourceUtils;


public class ResetPasswordStep2 extends AppCompatActivity {

    /**
     * Used as the flags argument when hiding the keyboard and as the mode passed to
     * ErrorToastCallback.
     */
    public static final int  UNSET_VALUE = 0;
    public EditText emailField, verificationCodeField, newPasswordField, repeatPasswordField;
    public Button resetButton, resendCodeButton;
    public ProgressDialog progressDialog;
    public String email, verificationCode, newPassword, repeatPassword;

    /**
     * Every field starts as "", so an unset value is sent as an empty string rather than omitted.
     */
    public ResetPasswordStep2() {
        super();
        this.email = "";
        this.verificationCode = "";
        this.newPassword = "";
        this.repeatPassword = "";
    }

    /**
     * Sends email under "E", code under "V", new password under "P" and ANDROID_ID under "D". If
     * email is null because the extra was missing, org.json's put drops the "E" key. A
     * JSONException only prints its trace.
     */
    public static void submitPasswordReset( ResetPasswordStep2 step ) {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("E", step.email);
            jsonRequest.put("V", step.verificationCode);
            jsonRequest.put("P", step.newPassword);
            jsonRequest.put("D", Settings.Secure.getString(step.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ResourceUtils.buildUrl(step.getResources(), R.string.backend_url, new StringBuilder(), "resetPasswordStep2.php");
        JsonObjectRequest request = new JsonObjectRequest(
            url,
            jsonRequest,
            new ResetPasswordStep2ResponseHandler(step),
            new ErrorToastCallback(step, UNSET_VALUE)
        );
        RequestQueueManager.getInstance(step).addToRequestQueue(request);
    }

    /**
     * With no focused view, the method returns without touching the keyboard.
     */
    public final void hideKeyboard() {
        View viewByFocused = this.getCurrentFocus();
        if ( viewByFocused != null ) {
            InputMethodManager
                    inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(viewByFocused.getWindowToken(), UNSET_VALUE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_reset_password_step_2);

        this.emailField = findViewById(R.id.txtRP2Email);
        this.verificationCodeField = findViewById(R.id.txtRP2VerificationCode);
        this.newPasswordField = findViewById(R.id.txtRP2NewPassword);
        this.repeatPasswordField = findViewById(R.id.txtRP2RepeatNewPassword);
        this.resendCodeButton = findViewById(R.id.btnRP2ResendCode);
        this.resetButton = findViewById(R.id.btnRP2ResetPassword);

        // getStringExtra returns null when the extra is absent. That null replaces the
        // constructor's empty string, and setText then shows an empty field.
        this.email = getIntent().getStringExtra("email");
        this.emailField.setText(this.email);
        // Removing focus, the cursor and the key listener, and disabling the field, stops the user
        // from editing the email passed in. The transparent background makes it look like plain
        // text.
        this.emailField.setFocusable(false);
        this.emailField.setEnabled(false);
        this.emailField.setCursorVisible(false);
        this.emailField.setKeyListener(null);
        this.emailField.setBackgroundColor(Color.TRANSPARENT);

        // The resend and reset buttons both get listeners built with this activity and mode 3.
        this.resendCodeButton.setOnClickListener(new ActionClickListener3(this, 3));
        this.resetButton.setOnClickListener(new ButtonClickListener2(this, 3));

    }

}
