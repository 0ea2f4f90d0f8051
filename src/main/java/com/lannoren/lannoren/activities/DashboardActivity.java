/*
 * Main screen after login. With no session user it sends the user to the login screen; otherwise
 * it loads the user name, company id and logo from the local database and greets by time of day.
 * It locks the feature buttons and drawer, then reads licence dates from encrypted shared
 * preferences. When both dates pass isNotExpired, a blocking progress dialog is shown and a JSON
 * request is queued whose callbacks receive this activity; otherwise enableMenuButtons unlocks at
 * once. The renew button's visibility is the lock flag that the menu and drawer handlers test, and
 * each screen change here starts another activity and finishes this one.
 */
package com.lannoren.lannoren.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lannoren.lannoren.ExpensesActivity;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.SettingsActivity;
import com.lannoren.lannoren.TransActivity;

import app.handlers.ButtonClickListener;
import app.handlers.DashboardClickIgnoreListener;
import app.handlers.DashboardIgnoreListener;
import app.handlers.DashboardOrSelectDataListener;
import app.handlers.DashboardReportClickListener;
import app.handlers.NavigationClickListener;
import app.handlers.RenewSubscriptionCallback;
import app.handlers.SyncResponseCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBarDrawerToggle;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;


import app.handlers.ClearSmsListener;

import app.listeners.ConfirmClickListener;
import app.listeners.DialogActionListener2;
import app.listeners.NavigationClickListener2;
import app.listeners.SaveOrLogoutClickListener;
import app.listeners.ScreenNavClickListener;

import com.android.volley.toolbox.JsonObjectRequest;


import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import app.listeners.ResourceUtils;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
    {
        /**
         * Company id found for the session email; it stays 0 when the lookup returns no rows, and
         * with several rows the last one wins.
         */
        public int recently_modified_companyID = 0;
        // the logged-in company, handed to openBilling / openExpenses
        public int billingMode = 0, selectedBusinessId = 0;
        public static final int UNSET = 0;

        /**
         * Assigned in onCreate only after the login check, so it stays null when onCreate takes
         * the early return.
         */
        public AppDatabaseHelper db;
        public CompanyPrefs session;
        /**
         * Created only on the path that queues the licence request and stays null when the
         * dashboard unlocks directly; it is public, so code holding this activity can reach it.
         */
        public android.app.ProgressDialog progressDialog;

        public DrawerLayout drawer;

        public ImageButton btnLogOff;
        public ImageButton btnToggleBusiness;
        public ImageButton btnBilling;
        public ImageButton btnExpenses;
        public ImageButton btnPurchasing;
        public ImageButton btnItems;
        public ImageButton btnReports;
        public ImageButton btnDataSync;
        public TextView lblSubscriptionExpiry;
        /**
         * Its visibility doubles as the licence lock flag: VISIBLE means locked, and
         * enableMenuButtons hides it to unlock.
         */
        public Button btnRenewSubscription;

        public Spinner spnBusiness;

        @Override
        public final void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setContentView(R.layout.activity_main);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            session = new CompanyPrefs(getApplicationContext());

            // When the session user is 0, the login screen replaces this one; the return stops the
            // rest of onCreate from running on a finishing activity whose db and views are unset.
            if(session.getModUser() == 0)
            {
                session.clearKeepCompany();
                Intent intToMain = new Intent(getApplicationContext(), UserLoginActivity.class);
                startActivity(intToMain);
                finish();
                return;
            }

            db = new AppDatabaseHelper(this);
            String rewardExpiryDate = "";
            String userName = "";

            Cursor user_name = db.getEmployeeName(session.getModUser());

            // Only the last row is kept; with no rows the name stays empty and the greeting ends
            // with a bare space.
            while(user_name.moveToNext())
            {
                userName = user_name.getString(0);
            }
            user_name.close();

            Cursor c_business = db.getCompanyId(session.getEmail());
            while (c_business.moveToNext())
            {
                recently_modified_companyID = c_business.getInt(0);
            }
            c_business.close();
            // selectedBusinessId is the company whose settings row gates the Price Update drawer
            // item.
            billingMode = selectedBusinessId = recently_modified_companyID;

            btnLogOff = findViewById(R.id.btnLogOff);
            btnToggleBusiness = findViewById(R.id.btnToggleBusiness);
            btnBilling = findViewById(R.id.btnBilling);
            btnExpenses = findViewById(R.id.btnExpenses);
            btnPurchasing = findViewById(R.id.btnPurchasing);
            btnItems = findViewById(R.id.btnItems);
            btnReports = findViewById(R.id.btnReports);
            btnDataSync = findViewById(R.id.btnDataSync);
            lblSubscriptionExpiry = findViewById(R.id.lblSubscriptionExpiry);
            btnRenewSubscription = findViewById(R.id.btnRenewSubscription);

            spnBusiness = findViewById(R.id.spnChangeBusiness);
            // Both are set VISIBLE again below before the licence branch, so these two calls do
            // not decide the final state.
            lblSubscriptionExpiry.setVisibility(View.GONE);
            btnRenewSubscription.setVisibility(View.GONE);

            drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.nav_view);

            // DrawerToggle ties the toolbar's navigation icon to this drawer, using the app's open
            // and close description strings.
            ActionBarDrawerToggle toggle = new DrawerToggle(
                    this,
                    drawer, toolbar);

            // register the toggle as a drawer listener
            drawer.addDrawerListener(toggle);

            // sync the toggle icon and description with the drawer state
            toggle.syncState();

            // Drawer item taps are handled by onNavigationItemSelected below.
            navigationView.setNavigationItemSelectedListener(this);

            // show username on the dashboard
            TextView lblUserWelcome = findViewById(R.id.lblUserWelcome);
            TextView lblBusinessName = findViewById(R.id.lblBusinessName);

            String welcome_message = "";
            Calendar calendar = Calendar.getInstance();
            int HOUR = calendar.get(Calendar.HOUR_OF_DAY);

            // Hours are on the 24-hour clock: 0–11 morning, 12–15 afternoon, 16–20 evening, 21–23
            // night; for example 15:59 gives Good Afternoon and 16:00 gives Good Evening. Every
            // hour from 0 to 23 matches one branch.
            if (HOUR >= 0 && HOUR < 12) welcome_message = "Good Morning";
            else if (HOUR >= 12 && HOUR < 16) welcome_message = "Good Afternoon";
            else if (HOUR >= 16 && HOUR < 21) welcome_message = "Good Evening";
            else if (HOUR >= 21 && HOUR < 24) welcome_message = "Good Night";


            lblUserWelcome.setText(welcome_message + " " + userName);
            lblBusinessName.setText(session.getCompany());

            View headerView = navigationView.getHeaderView(0);
            ImageView nav_logo = headerView.findViewById(R.id.nav_logo);
            TextView navWelcome = headerView.findViewById(R.id.nav_welcome_text);
            navWelcome.setText(session.getCompany());

            //Lookup the logo from database
            Cursor c_logo = db.getCompanyLogo(session.getEmail());
            // With several rows each non-empty blob is decoded and the last one stays on the
            // image; null or empty blobs leave the header image unchanged.
            while (c_logo.moveToNext())
            {
                byte[] logo = c_logo.getBlob(0);
                if (logo != null && logo.length != 0)
                {
                    nav_logo.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
                }
            }
            c_logo.close();

            // lock the dashboard until the license state is known
            lblSubscriptionExpiry.setVisibility(View.VISIBLE);
            btnRenewSubscription.setVisibility(View.VISIBLE);
            // LOCK_MODE_LOCKED_CLOSED keeps the user from opening the drawer by swiping;
            // enableMenuButtons restores LOCK_MODE_UNLOCKED.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            btnItems.setEnabled(false);
            btnPurchasing.setEnabled(false);
            btnExpenses.setEnabled(false);
            btnReports.setEnabled(false);
            btnBilling.setEnabled(false);
            // btnLogOff and btnToggleBusiness are left enabled while the dashboard is locked.
            btnDataSync.setEnabled(false);

            String expiry_date = "";
            try
            {
                // The file name and encryption schemes match those in saveLicenseInfo, which
                // writes these keys.
                MasterKey.Builder configBuilder = new MasterKey.Builder(getApplicationContext());
                configBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey config = configBuilder.build();
                SharedPreferences prefs = EncryptedSharedPreferences.create(getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                expiry_date = prefs.getString("expiry_date", "");
                rewardExpiryDate = prefs.getString("reward_expiry_date", "");
            }
            catch (Exception e)
            {
                // On any exception both dates stay empty; isNotExpired returns false for empty
                // input, so the else branch runs enableMenuButtons.
                e.printStackTrace();
            }

            // isNotExpired is true only for a date on or before today, so the licence request is
            // sent when both stored dates have been reached; otherwise the dashboard is unlocked
            // right away.
            if (isNotExpired(expiry_date) && isNotExpired(rewardExpiryDate))
            {
                progressDialog = new android.app.ProgressDialog(this);
                progressDialog.setTitle("Checking License");
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Not cancelable, so back presses and outside taps cannot close it.
                progressDialog.setCancelable(false);
                progressDialog.show();


                //now send an HTTP request to check the license
                String url = ResourceUtils.buildUrl(getResources(), R.string.backend_url, new StringBuilder(), "getWorkingDirAndLabtechIDByEmail.php");
                JSONObject jsonBody = new JSONObject();
                // The body is a single field "E" holding the session email; a JSONException here
                // only leaves that field unset.
                try { jsonBody.put("E", session.getEmail()); }catch (JSONException e) { e.printStackTrace(); }

                // Volley sends this as POST because a non-null body is given; both callbacks
                // receive this activity.
                JsonObjectRequest json_request = new JsonObjectRequest(url, jsonBody,new SyncResponseCallback(this), new RenewSubscriptionCallback(this));
                // The request goes on the shared RequestQueueManager queue, and Volley delivers
                // its result on the main thread after onCreate has returned.
                RequestQueueManager.getInstance(this).addToRequestQueue(json_request);
            }
            else
            {
                enableMenuButtons();
            }

            // Each handler receives this activity and an int code; btnToggleBusiness uses one
            // shared static instance.
            btnLogOff.setOnClickListener(new DashboardReportClickListener(this));
            btnToggleBusiness.setOnClickListener(DashboardClickIgnoreListener.instance);
            btnBilling.setOnClickListener(new NavigationClickListener2(this,1));
            btnExpenses.setOnClickListener(new ConfirmClickListener(this, 1));
            btnPurchasing.setOnClickListener(new ScreenNavClickListener(this, 1));
            btnItems.setOnClickListener(new NavigationClickListener(this, 1));
            btnReports.setOnClickListener(new ButtonClickListener(this, 1));
            btnDataSync.setOnClickListener(new ClearSmsListener(this, 2));
            // app.handlers.NavigationClickListener2 is written out in full because a class with
            // the same simple name is imported from app.listeners.
            btnRenewSubscription.setOnClickListener(new app.handlers.NavigationClickListener2(this, 0));

            spnBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Every selection shows the not-authorized message; no business switch happens
                    // here.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this)
                            .setTitle("Message")
                            .setMessage("You Are Not Authorized")
                            .setCancelable(true)
                            .setPositiveButton("ok", new AuthorizedDialogDismissListener());
                    alertDialogBuilder.show();


                    Transition transition = new Fade();
                    transition.setDuration(1000L);
                    transition.addTarget(R.id.spnChangeBusiness);
                    // The spinner is both the scene root and the only target, so the 1000 ms fade
                    // applies to it alone.
                    TransitionManager.beginDelayedTransition(spnBusiness, transition);
                    // Each selection flips between VISIBLE and INVISIBLE, and a GONE spinner
                    // becomes INVISIBLE; INVISIBLE keeps its layout space, so the surrounding
                    // views do not shift.
                    spnBusiness.setVisibility(spnBusiness.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public final void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public final boolean onOptionsItemSelected(MenuItem item)
        {

            // Get the name of the current logged in user
            String currentUsername = "";
            // Queried on every menu tap so the check uses the current session user; the last row
            // wins and no rows leave the name empty.
            Cursor current_user = db.getUserName(session.getModUser());
            while (current_user.moveToNext())
            {
                currentUsername = current_user.getString(0);
            }
            current_user.close();

            //All menu items can only be accessed if admin
            int id = item.getItemId();
            // Each admin item does nothing while the renew button is visible and otherwise needs
            // the user name to equal md5Admin(); any other user gets showNotAuthorized.
            if (id == R.id.action_settings)
            {
                if (btnRenewSubscription.getVisibility() != View.VISIBLE)
                {
                    if (md5Admin().equals(currentUsername))
                    {
                        Intent intToSettings = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(intToSettings);
                        finish();
                    } else
                    { showNotAuthorized(); }
                }
            } else if (id == R.id.action_invoicing_settings)
            {
                if (btnRenewSubscription.getVisibility() != View.VISIBLE)
                {
                    if (md5Admin().equals(currentUsername))
                    {
                        Intent intToSettings = new Intent(getApplicationContext(), InvoicingSettingsActivity.class);
                        startActivity(intToSettings);
                        finish();
                    } else
                    { showNotAuthorized(); }
                }
            } else if (id == R.id.action_business_profile)
            {
                if (btnRenewSubscription.getVisibility() != View.VISIBLE)
                {
                    if (md5Admin().equals(currentUsername))
                    {
                        Intent intent = new Intent(getApplicationContext(), BusinessProfile.class);
                        intent.putExtra("newMember", false);
                        startActivity(intent);
                        finish();
                    } else
                    { showNotAuthorized(); }
                }
            }
            else if (id == R.id.action_add_business)
            {

                if (btnRenewSubscription.getVisibility() != View.VISIBLE)
                {
                    if (md5Admin().equals(currentUsername))
                    {
                        Intent intent = new Intent(getApplicationContext(), DownloadDataActivity.class);
                        intent.putExtra("ADD_BUSINESS", "1");

                        startActivity(intent);
                        finish();
                    } else
                    { showNotAuthorized(); }
                }
            }
            else if (id == R.id.action_logout)
            {
                // Logout and Exit are offered to every user, even while the dashboard is locked.
                confirmLogout();
            }
            else if (id == R.id.action_exit)
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Exit App?");
                alertDialogBuilder.setPositiveButton("yes", new DialogActionListener2(this, 1));
                alertDialogBuilder.setNegativeButton("No", DashboardOrSelectDataListener.dashboardInstance);

                alertDialogBuilder.create().show();
            }
            // Returns the superclass result even for items handled above.
            return super.onOptionsItemSelected(item);
        }

        // MD5 hex digest of "admin", compared with the current user name
        public static String md5Admin()
        {
            String md5 = "";
            try
            {
                // MD5 gives a 16-byte digest, so the result is 32 lowercase hex characters; if MD5
                // is unavailable, the empty string is returned.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update("admin".getBytes());
                byte[] mdbytes = md.digest();

                //convert the byte to hex format
                StringBuilder sb = new StringBuilder();
                for (byte mdbyte : mdbytes)
                {
                    // Masking with 0xff maps a negative byte into 0–255, so byte -1 becomes "ff"
                    // rather than "ffffffff"; a value below 16 such as 0x0a gives "a", which the
                    // loop pads to "0a".
                    StringBuilder mdString = new StringBuilder(Integer.toHexString(0xff & mdbyte));
                    while (mdString.length() < 2)
                        mdString.insert(0, "0");


                    sb.append(mdString);
                }
                md5 = sb.toString();
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
            return md5;
        }

        public final boolean isNotExpired(String ExpiryDate)
        {
            // Empty or blank input returns false before any parsing.
            if (ExpiryDate.isEmpty() || ExpiryDate.trim().equals("")) return false;

            boolean result = false;
            // Both sides go through the same yyyy-MM-dd pattern, so today's date is cut to
            // midnight and the time of day plays no part.
            @SuppressLint("SimpleDateFormat") DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            @SuppressLint("SimpleDateFormat")
            String modifiedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            try
            {
                Date date1 = formatter.parse(ExpiryDate);
                Date date2 = formatter.parse(modifiedDate);

                // Outcomes by case: expiry after today gives false, expiry equal to today gives
                // true, expiry before today gives true. With today as day D, an expiry of D+1
                // returns false and D-1 returns true.
                if (date2.compareTo(date1) < 0)
                {

                }
                else if (date1.compareTo(date2) == 0)
                {
                    // Date.compareTo compares getTime, so equal dates always pass this inner test.
                    if (date1.getTime() >= date2.getTime())
                    {
                        result = true;
                    }
                }
                else
                {
                    result = true;
                }
            }
            catch (ParseException e)
            {
                // An unparseable string leaves result false.
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Reverses the lock set in onCreate; hiding the renew button clears the flag read by
         * onOptionsItemSelected and onNavigationItemSelected.
         */
        public final void enableMenuButtons()
        {
            lblSubscriptionExpiry.setVisibility(View.GONE);
            btnRenewSubscription.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            btnItems.setEnabled(true);
            btnPurchasing.setEnabled(true);
            btnExpenses.setEnabled(true);
            btnReports.setEnabled(true);
            btnBilling.setEnabled(true);
            btnDataSync.setEnabled(true);
        }

        public final void confirmLogout()
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Logout?");
            alertDialogBuilder.setPositiveButton("yes", new SaveOrLogoutClickListener(this, 1));
            alertDialogBuilder.setNegativeButton("No", DashboardIgnoreListener.instance);

            alertDialogBuilder.create().show();
        }

        /**
         * Stores the three given values and moves the previously stored expiry_date into
         * reward_expiry_date.
         */
        public final void saveLicenseInfo(String last_time, String points, String expiry_date)
        {
            try
            {
                MasterKey.Builder configBuilder = new MasterKey.Builder(getApplicationContext());
                configBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey config = configBuilder.build();
                SharedPreferences prefs = EncryptedSharedPreferences.create(getApplicationContext(), "secret_shared_prefs", config, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                // This must be read before expiry_date is overwritten below, because apply updates
                // the in-memory values at once.
                String oldRewardExpiryDate = prefs.getString("expiry_date", "");

                // Each key gets its own edit and apply; apply writes to disk asynchronously and
                // does not report failures.
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("last_time", last_time);
                prefsEdit.apply();

                prefsEdit = prefs.edit();
                prefsEdit.putString("reward_points", points);
                prefsEdit.apply();

                prefsEdit = prefs.edit();
                prefsEdit.putString("expiry_date", expiry_date);
                prefsEdit.apply();

                prefsEdit = prefs.edit();
                prefsEdit.putString("reward_expiry_date", oldRewardExpiryDate);
                prefsEdit.apply();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * With no settings row, disable stays 0 and billing opens; only a stored 1 blocks it, and
         * with several rows the last one decides.
         */
        public final void openBilling(int company_id)
        {
            Integer disable = 0;
            //now check if features are enabled settings_disable_invoicing
            Cursor settings = db.getSettingValue1(company_id, "settings_disable_invoicing");
            while (settings.moveToNext())
            {
                disable = settings.getInt(0);
            }
            settings.close();

            if (disable == 1)
            {
                showNotAuthorized();
            } else
            {
                Intent intToTrans = new Intent(getApplicationContext(), TransActivity.class);
                startActivity(intToTrans);
                finish();
            }

        }

        /**
         * Same gate as openBilling, keyed on settings_disable_expenses and opening
         * ExpensesActivity.
         */
        public final void openExpenses(int company_id)
        {
            Integer disable = 0;
            //now check if features are enabled settings_disable_expenses
            Cursor settings = db.getSettingValue1(company_id, "settings_disable_expenses");
            while (settings.moveToNext())
            {
                disable = settings.getInt(0);
            }
            settings.close();

            if (disable == 1)
            {
                showNotAuthorized();
            } else
            {
                Intent intToTrans = new Intent(getApplicationContext(), ExpensesActivity.class);
                startActivity(intToTrans);
                finish();
            }

        }

        /**
         * Has no settings gate; ItemsActivity receives ITEM_ID as the string "0".
         */
        public final void openItems()
        {
            Intent itemsIntent = new Intent(getApplicationContext(), ItemsActivity.class);
            itemsIntent.putExtra("ITEM_ID", "0");
            startActivity(itemsIntent);
            finish();
        }

        /**
         * NotAuthorizedDialogDismissListener has an empty body, so the dialog closes through
         * AlertDialog's default button handling.
         */
        public final void showNotAuthorized()
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle("Message")
                .setMessage("Not Authorized")
                .setCancelable(true)
                .setPositiveButton("ok", new NotAuthorizedDialogDismissListener());
            alertDialogBuilder.show();
        }

        @Override
        public final void onBackPressed()
        {
            // Looks the drawer up again instead of using the field; when it is closed nothing
            // happens, since super.onBackPressed is not called, so back never leaves the
            // dashboard.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START))
            {
                drawer.closeDrawer(GravityCompat.START);
            }
        }

        // The drawer: Contact Us, Send SMS and Price Update (unless settings_disable_price_update is 1), under the same licence lock as the dashboard buttons
        @Override
        public boolean onNavigationItemSelected(MenuItem item)
        {
            // The drawer closes on every tap, including taps that are ignored while the dashboard
            // is locked.
            drawer.closeDrawer(GravityCompat.START);
            if (btnRenewSubscription.getVisibility() == View.VISIBLE)
            {
                return false;
            }
            int id = item.getItemId();
            // Any other item id maps to null and is reported as not handled.
            Class<?> target = id == R.id.nav_contact_us ? SendEmailActivity.class : id == R.id.nav_send_sms ? SendSMSActivity.class : id == R.id.nav_price_update ? ItemCategoryActivity.class : null;
            if (target == null)
            {
                return false;
            }
            Intent intent = new Intent(getApplicationContext(), target);
            if (id == R.id.nav_price_update)
            {
                Integer disable = 0;
                //now check if features are enabled settings_disable_price_update
                Cursor settings = db.getSettingValue1(selectedBusinessId, "settings_disable_price_update");
                while (settings.moveToNext())
                {
                    disable = settings.getInt(0);
                }
                settings.close();
                if (disable == 1)
                {
                    showNotAuthorized();
                    // Returns true, marking the item handled even though nothing is opened.
                    return true;
                }
                // ItemCategoryActivity receives empty strings for C1 to C5 and DEST set to "1".
                for (String category : new String[]{"C1", "C2", "C3", "C4", "C5"})
                {
                    intent.putExtra(category, "");
                }
                intent.putExtra("DEST", "1");
            }
            startActivity(intent);
            finish();
            return true;
        }

        @Override
        public final boolean onCreateOptionsMenu(Menu menu)
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            // Returning true lets the inflated menu be shown.
            return true;
        }
    }
