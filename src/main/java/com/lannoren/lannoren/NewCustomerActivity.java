/*
 * Lets the user enter a new customer for a trade route chosen from a spinner, and tries to get the
 * device's location while the screen is shown. onCreate sends the user to the login screen when no
 * user is set. Otherwise it loads the company's trade routes into the spinner and hands the clear,
 * continue and back clicks to listener objects built with this activity. The public fields hold
 * the form state those listeners share. Location work runs through startLocationUpdates: it is
 * called from onResume once both location permissions are granted, and again after the permission
 * request with code 44 succeeds.
 */
package com.lannoren.lannoren;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.lannoren.lannoren.activities.UserLoginActivity;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener2;
import app.listeners.NavigateClickListener;
import app.listeners.ProfileLoadCallbacks;

import java.util.ArrayList;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import app.toast.ToastUtils;

public class NewCustomerActivity extends AppCompatActivity {
    public static final int ROUTE_NONE = 0;

    public CompanyPrefs userSession;
    public AppDatabaseHelper localDatabase;

    /**
     * Holds the TRADE_ROUTE intent extra, which preselects a spinner entry; an empty value leaves
     * the adapter's default selection.
     */
    public String tradeRoute = "";
    public String firstName = "", address = "", mobileNumber = "", email = "";
    /**
     * Overwritten on every spinner selection with the text of the selected entry.
     */
    public String selectedTradeRoute = "";

    public TextView tradeRouteLabel;
    public Spinner tradeRouteSpinner;
    public EditText firstNameInput;
    public EditText addressInput;
    public EditText mobileNumberInput;
    public EditText emailInput;
    public Button clearButton;
    public Button continueButton;

    public FusedLocationProviderClient locationHelper;
    /**
     * Both coordinates stay at 0.0 until something assigns them, so 0.0 also means no location
     * yet.
     */
    public Double longitude = 0.0;
    public Double latitude = 0.0;
    public final LocationCallback locationCallback = new NewCustomerActivity.NewLocationCallback();

    /**
     * Copies the latitude and longitude of the newest location in a result into the activity's
     * fields, replacing the earlier values.
     */
    private class NewLocationCallback extends LocationCallback {
        @Override
        public final void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // The flag is set only when both coarse and fine location are granted; having just one
        // counts as no permission.
        boolean locationAccessPermission = false;
        if ((ContextCompat.checkSelfPermission(NewCustomerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(NewCustomerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) { locationAccessPermission = true; }

        if (locationAccessPermission) {
            // Check if location is enabled, then start
            boolean locationIsEnabled = false;
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Either provider is enough: a device with only network location turned on still
            // counts as enabled.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationIsEnabled = true;
            }
            if (locationIsEnabled) {
                // Asks once for the last known location instead of starting a stream of updates.
                // The completed task goes to ProfileLoadCallbacks, which is built with this
                // activity.
                locationHelper.getLastLocation().addOnCompleteListener(new ProfileLoadCallbacks(NewCustomerActivity.this));
            } else {
                ToastUtils.warning(NewCustomerActivity.this, "Location not enabled", true).show();
                // Opens the system location settings. When the user comes back, onResume runs the
                // check again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        } else {
            // Code 44 must match the check in onRequestPermissionsResult, or a granted request
            // will not start location.
            ActivityCompat.requestPermissions(
                    NewCustomerActivity.this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    },
                    44);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and stops the screen from turning
        // off while the activity is in front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_customer);

        this.userSession = new CompanyPrefs(getApplicationContext());
        Intent i;
        // A getModUser value of 0 calls clearKeepCompany and opens the login screen. The return
        // skips the rest of setup, so no views or listeners are wired for a screen that is
        // closing.
        if (this.userSession.getModUser() == 0) {
            this.userSession.clearKeepCompany();
            i = new Intent(getApplicationContext(), UserLoginActivity.class);
            startActivity(i);
            finish();
            return;
        }
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitle("New Customer");
        myToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        // Get location
        locationHelper = LocationServices.getFusedLocationProviderClient(NewCustomerActivity.this);

        localDatabase = new AppDatabaseHelper(this);

        tradeRoute = getIntent().getStringExtra("TRADE_ROUTE");
        tradeRouteLabel = findViewById(R.id.txtNewCustomerTradeRoute);
        tradeRouteSpinner = findViewById(R.id.spnNewCustomerTradeRoute);
        firstNameInput = findViewById(R.id.txtFirstName);
        addressInput = findViewById(R.id.txtAddress);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmail);
        clearButton = findViewById(R.id.btnClear);
        continueButton = findViewById(R.id.btnContinue);

        int companyId = 0;
        // If several rows come back, the loop keeps the last one. An empty cursor leaves companyId
        // at 0, which is then used for the trade route lookups.
        Cursor companyIdCursor = this.localDatabase.getCompanyId(this.userSession.getEmail());
        while (companyIdCursor.moveToNext()) {
            companyId = companyIdCursor.getInt(0);
        }
        companyIdCursor.close();

        // Load trade routes
        ArrayList<String> tradeRouteList = localDatabase.getDistinctCode1s(
                "TRADE ROUTES", companyId, 1);
        // The list comes from getDistinctCode1s with the "TRADE ROUTES" key, the company id and 1.
        // Each string is shown as a single-choice row in the dropdown.
        ArrayAdapter tradeRouteAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, tradeRouteList);
        tradeRouteAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        tradeRouteSpinner.setAdapter(tradeRouteAdapter);
        if (!"".equals(tradeRoute)) {
            // getPosition finds the index of the entry equal to the extra. For example, with
            // routes [A, B, C] and extra "B", position 1 is selected.
            tradeRouteSpinner.setSelection(tradeRouteAdapter.getPosition(tradeRoute));
        }

        // Each listener gets this activity and the value 0. What a click does depends on those
        // listener classes.
        clearButton.setOnClickListener(new ActionClickListener3(this, 0));
        continueButton.setOnClickListener(new ButtonClickListener2(this, 0));
        myToolbar.setNavigationOnClickListener(new NavigateClickListener(this, 0));
        // Android's Spinner also calls onItemSelected for the first selection after layout, so the
        // label is filled in without any user action.
        tradeRouteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The company id is read again on every selection rather than reused from
                // onCreate, following the same rule: the last row wins and no rows gives 0.
                int companyId = 0;
                Cursor companyIdCursor = localDatabase.getCompanyId(userSession.getEmail());
                while (companyIdCursor.moveToNext()) {
                    companyId = companyIdCursor.getInt(0);
                }
                companyIdCursor.close();

                selectedTradeRoute = tradeRouteSpinner.getSelectedItem().toString();
                String tradeRouteDesc = "";
                // Looks up the description for the selected route. If several rows match, the last
                // one is kept.
                Cursor tradeRouteCursor1 = localDatabase.getTradeRouteCode2(companyId, tradeRouteSpinner.getSelectedItem().toString());
                while (tradeRouteCursor1.moveToNext()) {
                    tradeRouteDesc = tradeRouteCursor1.getString(0);
                }
                tradeRouteCursor1.close();

                // With no description the label is just "Trade Route". A description of "North"
                // gives "Trade Route: North".
                if ("".equals(tradeRouteDesc)) {
                    tradeRouteLabel.setText("Trade Route");
                } else {
                    tradeRouteLabel.setText("Trade Route: " + tradeRouteDesc);
                }
            }

            @Override
            public final void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        boolean locationAccessPermission = false;
        if ((ContextCompat.checkSelfPermission(NewCustomerActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(NewCustomerActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) { locationAccessPermission = true; }
        // onResume calls startLocationUpdates only when both permissions are already held, so
        // resuming never brings up the permission dialog.
        if (locationAccessPermission) {
            startLocationUpdates();
        }
    }

    @Override
    public final void onBackPressed() {
        // Goes back to TransActivity, passes on this screen's TRANS_TYPE extra unchanged, and
        // finishes so this screen is not left on the back stack.
        Intent i = new Intent(getApplicationContext(), TransActivity.class);
        i.putExtra("TRANS_TYPE", getIntent().getStringExtra("TRANS_TYPE"));
        startActivity(i);
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results (coarse, then fine, in the order requested) must be granted. An empty result
        // array, as when the dialog is dismissed, starts nothing.
        if (requestCode == 44 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Now that both permissions are granted, startLocationUpdates goes on to the provider
            // check instead of asking again.
            startLocationUpdates();
        }
    }
}
