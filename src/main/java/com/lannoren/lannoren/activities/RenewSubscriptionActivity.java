/*
 * Shows a form where a user either renews a subscription or buys reward points, chosen by the
 * "type_of_payment" intent extra. onCreate checks the session, wires the views, hides the spinners
 * the chosen mode does not use, and starts a server check on its own thread behind a progress
 * dialog the user cannot dismiss. The spinner listeners only rewrite the charge text from fixed
 * price tables. When a started screen returns RESULT_OK with its result extra, onActivityResult
 * calls submitRenewal, which posts the values held in this activity's public fields.
 * fetchPaymentProfile is a separate static request that posts an email and the device ID.
 */
package com.lannoren.lannoren.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;


import com.lannoren.lannoren.R;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;

import androidx.appcompat.app.AppCompatActivity;

import app.handlers.MultiResponseHandler;
import app.handlers.NavigationClickListener2;
import app.handlers.RenewSubscriptionCallback;
import app.handlers.RenewSubscriptionServerCheck;

import app.helpers.BackClickListener;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Arrays;
import java.util.List;

import app.listeners.ServerCallbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import v9.f_2;
import com.android.volley.Request;
import app.toast.ToastUtils;
import app.listeners.ResourceUtils;

public class RenewSubscriptionActivity extends AppCompatActivity {

    public static final int UNSET_VALUE = 0;
    public CompanyPrefs session;
    public Spinner countrySpinner;
    public TextView
        firstNameView, lastNameView, addressView, cityView, postalCodeView, mobileView, emailView;
    public TextView privacyLabel, termsLabel, refundPolicyLabel, chargeText, renewalInfoText, selectionTitleText;
    public Button continueButton;
    public Switch agreedSwitch;
    public ProgressDialog progressDialog;
    /**
     * Values sent by submitRenewal. Each starts as an empty string and is sent as it stands at
     * call time, so it must be filled in before the payment result arrives. typeOfPayment is
     * replaced in onCreate by the intent extra.
     */
    public String
        typeOfPayment = "",
        dirName = "",
        subscription = "",
        firstName = "",
        lastName = "",
        address = "",
        country = "",
        city = "",
        postalCode = "",
        mobile = "",
        email = "";
    public Spinner packageSpinner, durationSpinner, pointPacksSpinner;
    /**
     * duration starts at 0 and is sent under the "duration" key.
     */
    public Integer
        duration = 0, pendingDuration = 0;

    /**
     * Back always opens the dashboard and finishes this screen, instead of returning to the screen
     * that started it.
     */
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_renew_subscription);

        this.session = new CompanyPrefs(getApplicationContext());
        // When getModUser() returns 0, the session is cleared through clearKeepCompany and the
        // login screen opens. The return skips all view wiring and the server check for this
        // finishing activity.
        if (this.session.getModUser() == 0) {
            this.session.clearKeepCompany();
            Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Only the constructor's side effects matter here, because the instance is not kept.
        new AppDatabaseHelper(this);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener2(this, 1));

        this.firstNameView = findViewById(R.id.txtFirstName);
        this.lastNameView = findViewById(R.id.txtLastName);
        this.addressView = findViewById(R.id.txtAddress);
        this.countrySpinner = findViewById(R.id.spnCountry);
        this.packageSpinner = findViewById(R.id.spnPackage);
        this.durationSpinner = findViewById(R.id.spnDuration);
        this.pointPacksSpinner = findViewById(R.id.spnPointPacks);
        this.cityView = findViewById(R.id.txtCity);
        this.postalCodeView = findViewById(R.id.txtPostalCode);
        this.mobileView = findViewById(R.id.txtMobileNumber);
        this.emailView = findViewById(R.id.txtEmail);
        this.continueButton = findViewById(R.id.btnContinue);
        this.agreedSwitch = findViewById(R.id.swAgreed);
        this.privacyLabel = findViewById(R.id.lblPrivacy);
        this.termsLabel = findViewById(R.id.lblTerms);
        this.chargeText = findViewById(R.id.txtYouWillBeCharged);
        this.refundPolicyLabel = findViewById(R.id.lblRefundPolicy);
        this.renewalInfoText = findViewById(R.id.lblRenewalInfo);
        this.selectionTitleText = findViewById(R.id.lblSelectionTitle);

        Spinner firstSpinner;
        // getStringExtra gives null when the extra is absent. Calling equals on the literal avoids
        // a NullPointerException, so null takes the reward-points branch.
        this.typeOfPayment = getIntent().getStringExtra("type_of_payment");

        if ("license_renewal".equals(this.typeOfPayment)) {
            toolbar.setTitle("Renew Subscription");
            this.selectionTitleText.setText("Package and Duration");
            this.renewalInfoText.setText(
                "Please select the package you wish to subscribe. In monthly subscription package you " +
                "will be charged 1000 LKR per month and in Lifetime subscription package you will be charged 45000 LKR. " +
                "Monthly subscription package is valid for 30 days and no expiry in Lifetime subscripiton package."
            );
            firstSpinner = this.pointPacksSpinner;
        } else {
            toolbar.setTitle("Buy Reward Points");
            this.selectionTitleText.setText("Reward Point Packs");
            this.renewalInfoText.setText(
                "Please select the reward point pack you wish to purchase. Your " +
                "reward point collection updates instantly once complete the purchase."
            );
            this.packageSpinner.setVisibility(View.GONE);
            firstSpinner = this.durationSpinner;
        }
        // Hides the spinner chosen above. In renewal mode that is the point-pack spinner. In
        // points mode it is the duration spinner, and the package spinner is already hidden, so
        // only point packs remain.
        firstSpinner.setVisibility(View.GONE);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading.. Please wait...");
        this.progressDialog.setIndeterminate(false);
        // setCancelable(false) stops back presses and outside taps from closing the dialog while
        // the check runs.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // The check runs on a separate thread, so onCreate returns without waiting for it. It
        // receives this activity, so it can reach the public fields and the dialog.
        Thread heavyThread = new Thread(new RenewSubscriptionServerCheck(this));
        heavyThread.start();

        List<String>
            countryArray = Arrays.asList(getResources().getStringArray(R.array.spn_array_countries));
        // The adapter is only used to look up the default country's position
        ArrayAdapter<String> spinnerCountryAdapter = new ArrayAdapter<>(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            countryArray
        );

        // The position is looked up in the string array, not in the spinner, so it is right only
        // if the spinner lists that array in the same order. If "Sri Lanka" is absent, getPosition
        // returns -1.
        this.countrySpinner.setSelection(spinnerCountryAdapter.getPosition("Sri Lanka"));

        this.continueButton.setOnClickListener(new BackClickListener(this, 1));

        // Every pack costs 4 LKR per point. For example, "250 Reward Points" shows 1,000.00 LKR
        // and "2500 Reward Points" shows 10,000.00 LKR. Matching uses the exact label, and a label
        // that matches none leaves the previous charge text in place.
        this.pointPacksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(250) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 1,000.00 LKR");
                }
                else if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(500) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 2,000.00 LKR");
                }
                else if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(1000) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 4,000.00 LKR");
                }
                else if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(1500) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 6,000.00 LKR");
                }
                else if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(2000) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 8,000.00 LKR");
                }
                else if (pointPacksSpinner.getSelectedItem().toString().equals(String.valueOf(2500) + " Reward Points")) {
                    chargeText.setText("You will be Charged: 10,000.00 LKR");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Any label other than exactly "Monthly" is priced at 45,000.00 LKR and disables the
        // duration spinner. Choosing Monthly shows the one-month price whatever duration is
        // selected; the duration listener updates it only when the duration changes.
        this.packageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (packageSpinner.getSelectedItem().toString().equals("Monthly")) {
                    durationSpinner.setEnabled(true);
                    chargeText.setText("You will be Charged: 1,000.00 LKR");
                } else {
                    durationSpinner.setEnabled(false);
                    chargeText.setText("You will be Charged: 45,000.00 LKR");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The price is 1,000 LKR times the month count. For example, "3 Months" shows 3,000.00 and
        // "12 Months" shows 12,000.00. Nothing changes if the package is not Monthly or the label
        // is outside 1 to 12 months.
        this.durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (packageSpinner.getSelectedItem().toString().equals("Monthly")) {
                    if (durationSpinner.getSelectedItem().toString().equals("1 Month")) {
                        chargeText.setText("You will be Charged: 1,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("2 Months")) {
                        chargeText.setText("You will be Charged: 2,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("3 Months")) {
                        chargeText.setText("You will be Charged: 3,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("4 Months")) {
                        chargeText.setText("You will be Charged: 4,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("5 Months")) {
                        chargeText.setText("You will be Charged: 5,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("6 Months")) {
                        chargeText.setText("You will be Charged: 6,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("7 Months")) {
                        chargeText.setText("You will be Charged: 7,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("8 Months")) {
                        chargeText.setText("You will be Charged: 8,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("9 Months")) {
                        chargeText.setText("You will be Charged: 9,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("10 Months")) {
                        chargeText.setText("You will be Charged: 10,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("11 Months")) {
                        chargeText.setText("You will be Charged: 11,000.00 LKR");
                    } else if (durationSpinner.getSelectedItem().toString().equals("12 Months")) {
                        chargeText.setText("You will be Charged: 12,000.00 LKR");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each policy label opens its fixed page with ACTION_VIEW, which the system hands to an
        // app that can show the link.
        this.privacyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/app-privacy/"));
                startActivity(browserIntent);
            }
        });
        this.termsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/terms/"));
                startActivity(browserIntent);
            }
        });
        this.refundPolicyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/refund/"));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Posts the stored form values plus this device's ANDROID_ID to renewSubscription.php.
     * Volley's JsonObjectRequest uses POST because the body is not null. A JSONException only
     * prints its stack trace, so the request still goes out with the keys added before the
     * failure.
     */
    public final void submitRenewal() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("dir_name", this.dirName);
            jsonRequest.put("type_of_payment", this.typeOfPayment);
            jsonRequest.put("subscription", this.subscription);
            jsonRequest.put("duration", this.duration);
            jsonRequest.put("first_name", this.firstName);
            jsonRequest.put("last_name", this.lastName);
            jsonRequest.put("address_1", this.address);
            jsonRequest.put("country", this.country);
            jsonRequest.put("city", this.city);
            jsonRequest.put("postal_code", this.postalCode);
            jsonRequest.put("mobile", this.mobile);
            jsonRequest.put("email", this.email);
            jsonRequest.put("device", Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.ANDROID_ID
            ));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = ResourceUtils.buildUrl(getResources(), R.string.backend_url, new StringBuilder(), "renewSubscription.php");
        JsonObjectRequest request = new JsonObjectRequest(
            url,
            jsonRequest,
            new RenewSubscriptionCallback(this),
            new ServerCallbacks(this, 3)
        );
        // Queueing returns at once, and the reply arrives later through the callbacks above.
        RequestQueueManager.getInstance(this).addToRequestQueue(request);
    }

    /**
     * A resultCode other than RESULT_OK, such as a cancel, is ignored without any message.
     */
    @Override
    public final void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handle the payment screen's result
        if ( requestCode != 19850107 || data == null || !data.hasExtra("INTENT_EXTRA_RESULT") ) { return; }

        // getSerializableExtra can still yield null, which takes the "No response received" branch
        // below.
        final f_2 sdkRequest =
                (f_2) data.getSerializableExtra( "INTENT_EXTRA_RESULT" );

        if ( resultCode == RESULT_OK ) {
            Toast theToast;
            if (sdkRequest != null) {
                // hasPaid is true only when the result's i field equals 1; any other value takes
                // the warning path.
                boolean hasPaid = sdkRequest.i == 1;

                // The backend is notified whatever the payment outcome
                submitRenewal();

                // When paid, the dashboard opens and the return skips the toast. The renewal
                // request was queued just before finish.
                if (hasPaid) {

                    Intent api = new Intent(getApplicationContext(), DashboardActivity.class);
                    startActivity(api);
                    finish();

                    return;
                }

                // When not paid, the user stays on this form and sees a warning, so they can try
                // again.
                theToast = ToastUtils.warning(this, "Payment failed. Please try again", false);

            } else {
                theToast = ToastUtils.error(this, "No response received", Toast.LENGTH_LONG, false);
            }
            theToast.show();
        }
    }

    /**
     * Static, taking the activity as a parameter. It wraps one object, holding the email under "E"
     * and the device ID under "D", in a JSONArray and posts it to getPaymentProfile.php.
     * MultiResponseHandler with mode 1 receives the reply and ServerCallbacks with mode 3 receives
     * errors. If vEmail is null, org.json's put removes the "E" key instead of storing a null.
     */
    public static void fetchPaymentProfile (RenewSubscriptionActivity activity, String vEmail) {
        JSONObject jsonObject = new JSONObject();
        JSONArray listArray = new JSONArray();
        try {
            jsonObject.put("E", vEmail);
            jsonObject.put("D", Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ANDROID_ID
            ));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listArray.put(jsonObject);

        String url = ResourceUtils.buildUrl(activity.getResources(), R.string.backend_url, new StringBuilder(), "getPaymentProfile.php");
        JsonArrayRequest request = new JsonArrayRequest(
            Request.Method.POST,
            url,
            listArray,
            new MultiResponseHandler(activity, 1),
            new ServerCallbacks(activity, 3)
        );
        RequestQueueManager.getInstance(activity).addToRequestQueue(request);
    }

}
