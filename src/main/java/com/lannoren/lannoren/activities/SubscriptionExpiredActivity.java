package com.lannoren.lannoren.activities;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.rewarded.RewardedAd;
import androidx.appcompat.app.AppCompatActivity;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;
import app.handlers.ErrorToastCallback;
import app.handlers.ExpiredNoInternetErrorListener;
import app.handlers.RewardPointsFetchHandler;
import app.handlers.RewardPointsUpdateHandler;
import app.listeners.ActionClickListener2;
import app.listeners.MultiScreenClickListener;
import app.listeners.NavigationClickListener3;
import app.listeners.ReportLaunchClickListener;
import com.android.volley.toolbox.JsonObjectRequest;
import app.handlers.NextClickListener;

import com.lannoren.lannoren.R;

import org.json.JSONException;
import org.json.JSONObject;
import app.listeners.ResourceUtils;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.core.view.GravityCompat;

/**
 * Shown once the subscription has lapsed. Fields are public because the handler and listener
 * objects built here receive this activity and read or write them.
 */
public class SubscriptionExpiredActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 0;
    public CompanyPrefs session; // Company preferences instance
    public Button renewButton, renewByRewardPointsButton, earnRewardsButton, buyPointsButton; // Buttons for actions
    public TextView businessNameLabel, expiryDateLabel, rewardPointsLabel; // TextViews for business details
    public ProgressDialog progressDialog; // Dialog to show loading progress
    public RewardedAd helper;
    public Integer rewardPoints = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set screen orientation and activity view
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // Hide keyboard initially
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Set activity to portrait mode
        setContentView(R.layout.activity_subscription_expired); // Set the layout for the activity

        // Setting up toolbar and initializing view elements
        session = new CompanyPrefs(getApplicationContext());
        AppDatabaseHelper db = new AppDatabaseHelper(this);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Renew Subscription");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new ActionClickListener2(this, 3));

        // Initialize TextViews and Buttons for user interaction
        businessNameLabel = findViewById(R.id.lblSubExpBusinessName);
        expiryDateLabel = findViewById(R.id.lblSubExpExpDate);
        rewardPointsLabel = findViewById(R.id.lblSubExpRewardPoints);
        renewButton = findViewById(R.id.btnSubExpRenew);
        renewByRewardPointsButton = findViewById(R.id.btnSubExpRenewByRewardPoints);
        earnRewardsButton = findViewById(R.id.btnSubExpEarnRewards);
        buyPointsButton = findViewById(R.id.btnSubExpBuyPoints);
        businessNameLabel.setText(session.getCompany()); // Set business name from session

        // Initialize progress dialog for loading indicator
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Connecting Server");
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false); // Prevent user from dismissing the dialog
        // The dialog cannot be cancelled by the user and is shown before the request is queued, so
        // it stays up until code outside this method dismisses it.
        progressDialog.show(); // Show the dialog

        // Construct the URL for fetching data from server and set up the JSON request
        String requestUrl = ResourceUtils.buildUrl(getResources(), R.string.backend_url, new StringBuilder(), "getWorkingDirAndLabtechIDByEmail.php");
        JSONObject jsonRequestObject = new JSONObject();
        try {
            // "E" carries the stored email. If put fails, the exception is only printed and the
            // request is still sent with whatever the object holds.
            jsonRequestObject.put("E", session.getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set up request object with appropriate listeners
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(requestUrl, jsonRequestObject,
                new RewardPointsFetchHandler(this),
                new ExpiredNoInternetErrorListener(this)
        );
        // The request completes after onCreate returns. Results arrive through
        // RewardPointsFetchHandler, and failures through ExpiredNoInternetErrorListener.
        RequestQueueManager.getInstance(this).addToRequestQueue(jsonObjReq);

        // Set onClick listeners for each button
        renewButton.setOnClickListener(new MultiScreenClickListener(this, 3));
        renewByRewardPointsButton.setOnClickListener(new ReportLaunchClickListener(this, 3));
        earnRewardsButton.setOnClickListener(new NextClickListener(this, 4));
        buyPointsButton.setOnClickListener(new NavigationClickListener3(this, 2));
    }

    /**
     * Static helper that takes the activity explicitly. It turns all four action buttons on
     * together, so none is left disabled while another is usable.
     */
    public static void enableButtons(SubscriptionExpiredActivity act) {
        // Enable buttons for user interaction
        act.renewButton.setEnabled(true);
        act.renewByRewardPointsButton.setEnabled(true);
        act.earnRewardsButton.setEnabled(true);
        act.buyPointsButton.setEnabled(true);
    }

    /**
     * rewardPoints must not be null, because unboxing it in the comparison would throw
     * NullPointerException, which the JSONException catch does not handle.
     */
    public static void updateRewardPoints(SubscriptionExpiredActivity act, String email, String transactionType, Integer rewardPoints) {
        // Prepare JSON object to update points for a user
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("E", email);
            // Zero and negative counts are sent as 0. For example, -5 gives "P":0 and 120 gives
            // "P":120.
            if (rewardPoints <= 0) {
                jsonBody.put("P", 0);
            } else {
                jsonBody.put("P", rewardPoints);
            }
            jsonBody.put("T", transactionType);
            // "D" sends this device's ANDROID_ID with every points update.
            String ANDROID_ID = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            jsonBody.put("D", ANDROID_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Build request URL and set up JsonRequest object
        String requestUrl = ResourceUtils.buildUrl(act.getResources(), R.string.backend_url, new StringBuilder(), "updatePoints.php");
        // The transaction type also goes to the success handler, so it can act on the kind of
        // update that was sent.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(requestUrl, jsonBody,
                new RewardPointsUpdateHandler(act, transactionType), new ErrorToastCallback(act, 1));
        RequestQueueManager.getInstance(act).addToRequestQueue(jsonObjReq);
    }

    // Function to save various preferences related to subscription data
    public static void saveSubscriptionPrefs(SubscriptionExpiredActivity act, String lastSyncTime, String rewardPoints, String rewardPointsExpiry) {
        // The expiry date is read and written back unchanged, so only last_time, reward_points and
        // reward_expiry_date take new values. Each key goes through its own editor. Any exception
        // is printed and skips the remaining writes, so the stored keys may be only partly
        // updated.
        try {
            // Configure and get instance of app preferences
            MasterKey.Builder keyBuilder = new MasterKey.Builder(act.getApplicationContext());
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            MasterKey prefsKey = keyBuilder.build();
            SharedPreferences appPrefs = EncryptedSharedPreferences.create(act.getApplicationContext(), "secret_shared_prefs", prefsKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

            // Retrieve current expiry date so it is written back unchanged
            String expiryDate = appPrefs.getString("expiry_date", "");

            // Save the last sync time, reward points data, and expiry dates to preferences
            SharedPreferences.Editor lastTimeEdit = appPrefs.edit();
            // When no expiry date is stored, the default read above is what gets written back
            // under "expiry_date".
            lastTimeEdit.putString("last_time", lastSyncTime);
            lastTimeEdit.apply();

            SharedPreferences.Editor rewardPointsEdit = appPrefs.edit();
            rewardPointsEdit.putString("reward_points", rewardPoints);
            rewardPointsEdit.apply();

            SharedPreferences.Editor expiryDateEdit = appPrefs.edit();
            expiryDateEdit.putString("expiry_date", expiryDate);
            expiryDateEdit.apply();

            SharedPreferences.Editor rewardPointsExpiryEdit = appPrefs.edit();
            rewardPointsExpiryEdit.putString("reward_expiry_date", rewardPointsExpiry);
            rewardPointsExpiryEdit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed() is never called, so the back key alone never finishes this screen.
     * Only the drawer calls below run, and only when the check passes.
     */
    @Override
    public final void onBackPressed() {
        // Custom back button behavior for closing the navigation drawer if open
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }
}
