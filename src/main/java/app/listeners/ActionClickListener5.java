/*
 * Handles button clicks on five screens, picking the behaviour from actionId: confirming a print
 * on the transaction screen, resetting the codes form, starting a download for the record type
 * chosen in a spinner, signing a user in, and otherwise leaving the report item list for the
 * reports screen. Each branch casts target to the activity it expects, so the listener must be
 * built with an actionId that matches its activity. The sign-in branch reads several rows through
 * the activity's database helper and saves a session. It then either opens the dashboard at once
 * or only within configured hours, managing the activity's login and sync timers along the way.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;
import com.lannoren.lannoren.reports.ReportsItemListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import app.data.AppDatabaseHelper;
import app.handlers.DashboardOrSelectDataListener;
import app.handlers.UsageTimeLimitTask;
import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;
import android.content.SharedPreferences;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Holds no state beyond the two final fields, so the branch an instance takes never changes after
 * construction.
 */
public final class ActionClickListener5 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 print confirmation, 1 form reset, 2 data download, 3
     * sign-in, any other value the return to reports.
     */
    public final int actionId;
    /**
     * Cast to a concrete activity inside each branch; a mismatch with actionId throws
     * ClassCastException on the first click.
     */
    public final AppCompatActivity target;

    @Override
    public final void onClick(View view) {
        // Each case returns on its own, so control never falls through into the next branch.
        switch (actionId) {
            case 0: {
                TransContActivity transCont = (TransContActivity) target;
                int i = TransContActivity.DEFAULT_INDEX;
                // The keyboard is hidden before validation so the dialog and any validation
                // messages are not covered.
                transCont.hideKeyboard();

                // Both checks must pass, and hasItems is not called when validatePayment fails
                // because && short-circuits; nothing is shown here when either fails.
                if (transCont.validatePayment() && transCont.hasItems()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(transCont);
                    builder.setTitle("Print");
                    builder.setMessage("Do you really want to proceed ?");
                    // Not cancelable, so the dialog closes only through Yes, which hands over to
                    // ActivityClickListener with code 2, or through No.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new ActivityClickListener(transCont, 2));
                    builder.setNegativeButton("No", DialogActionListener.transContAction);
                    builder.show();
                }
                return;
            }
            case 1: {
                CodesActivity codes = (CodesActivity) target;
                int i = CodesActivity.DEFAULT_FLAG;
                // Delegates entirely to the activity, with no check or confirmation.
                codes.resetForm();
                return;
            }
            case 2: {
                SelectAndDownloadDataActivity download = (SelectAndDownloadDataActivity) target;

                // The spinner label is matched against fixed strings and mapped to a numeric code
                // for confirmDownload, for example "Stocks" becomes "10" and "Credit Invoices"
                // becomes "8". The checks are separate ifs, but one selection matches at most one
                // label, and an unlisted label does nothing.
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Customers")) {
                    download.confirmDownload("1");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Items")) {
                    download.confirmDownload("2");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Stocks")) {
                    download.confirmDownload("10");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Credit Invoices")) {
                    download.confirmDownload("8");
                }
                // Settings bypass confirmDownload: the company's stored download key is compared
                // with the activity's syncValue first, so an up-to-date device only gets a
                // snackbar.
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Settings")) {
                    // The company id comes from the session email; if no row matches, compId stays
                    // 0 and the key lookup below runs for company 0.
                    Cursor cursor = download.dbHelper.getCompanyId(download.session.getEmail());
                    int compId = 0;
                    // Keeps the last row's value, so with several matches the last one wins.
                    while (cursor.moveToNext()) {
                        compId = cursor.getInt(0);
                    }
                    cursor.close();

                    Cursor keyCursor = download.dbHelper.getSettingValue1(compId, "DATA DOWNLOAD KEY - 6");
                    String downloadKey = "";
                    while (keyCursor.moveToNext()) {
                        downloadKey = keyCursor.getString(0);
                    }
                    keyCursor.close();

                    // A match means the stored key already equals the activity's syncValue, so no
                    // download is offered.
                    if (downloadKey.equals(download.syncValue)) {
                        Snackbar.make(download.downloadButton, "Latest update downloaded", Snackbar.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(download);
                        builder.setTitle("Download Data");
                        builder.setMessage("Do you really want to proceed ?");
                        builder.setCancelable(false);
                        // Yes hands over to DialogActionListener2 with code 2; No uses a shared
                        // listener instance.
                        builder.setPositiveButton("Yes", new DialogActionListener2(download, 2));
                        builder.setNegativeButton("No", DashboardOrSelectDataListener.selectDataInstance);
                        builder.show();
                    }
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Trade Routes")) {
                    download.confirmDownload("7");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Promotions")) {
                    download.confirmDownload("9");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Bank Accounts")) {
                    download.confirmDownload("11");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Agent and Distributors")) {
                    download.confirmDownload("12");
                }
                if (download.recordTypeSpinner.getSelectedItem().toString().equals("Sales Representatives")) {
                    download.confirmDownload("13");
                }
                return;
            }
            case 3: {
                UserLoginActivity login = (UserLoginActivity) target;
                int i = UserLoginActivity.DEFAULT_FLAG;
                // Only a focused view has a window token from which the soft keyboard can be
                // hidden.
                View focusedView = login.getCurrentFocus();
                if (focusedView != null) {
                    ((InputMethodManager) login.getSystemService("input_method")).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                // Sign-in time stamp in the device's default time zone; it is stored as last_time
                // below whether or not the credentials later match.
                String lastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                try {
                    // Builds an AES256_GCM master key and opens an encrypted preferences file with
                    // it; any failure in this block is only printed, and sign-in continues.
                    MasterKey.Builder keyBuilder = new MasterKey.Builder(login.getApplicationContext());
                    keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                    MasterKey keyConfig = keyBuilder.build();
                    SharedPreferences appPreferences = EncryptedSharedPreferences.create(login.getApplicationContext(), "secret_shared_prefs", keyConfig, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    String expiryDate = appPreferences.getString("expiry_date", "");
                    String rewardPoints = appPreferences.getString("reward_points", "");

                    // Writes last_time, writes back reward_points and expiry_date with the values
                    // just read, and copies expiry_date into reward_expiry_date, each in its own
                    // applied edit.
                    appPreferences.edit().putString("last_time", lastTime).apply();
                    appPreferences.edit().putString("reward_points", rewardPoints).apply();
                    appPreferences.edit().putString("expiry_date", expiryDate).apply();
                    appPreferences.edit().putString("reward_expiry_date", expiryDate).apply();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The lowercased company spinner label is used as the company nickname in the
                // queries below.
                login.companyEmail = login.companySpinner.getSelectedItem().toString().toLowerCase();
                // Trimmed, so input made only of spaces counts as empty.
                login.userName = login.userNameInput.getText().toString().trim();
                login.password = login.passwordInput.getText().toString().trim();

                boolean valid = true;
                // Only the first missing field is reported and focused; a blank user name hides a
                // blank password.
                if ("".equals(login.userName)) {
                    ToastUtils.error(login, "Please enter user-name", Toast.LENGTH_LONG, false).show();
                    login.userNameInput.requestFocus();
                    valid = false;
                } else if ("".equals(login.password)) {
                    ToastUtils.error(login, "Please enter password", Toast.LENGTH_LONG, false).show();
                    login.passwordInput.requestFocus();
                    valid = false;
                }
                if (valid) {
                    int companyId = 0;
                    // companyId stays 0 when no company row matches the lowercased label.
                    Cursor cursor = login.dbHelper.getCompanyId(login.companyEmail);
                    while (cursor.moveToNext()) {
                        companyId = cursor.getInt(0);
                    }

                    cursor.close();
                    int userId = 0;
                    // Credentials are compared as MD5 hex of the trimmed input against UN and
                    // PASS, and both the user and the company must have FINACT 0. userId stays 0
                    // when nothing matches, which later means not authorized.
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery(
                                    "SELECT users.MAS_USER_ID\nFROM company INNER JOIN\nusers ON company.MAS_COM_ID = users.COM_ID\nWHERE (users.UN = ?) AND (users.PASS = ?)\nAND (company.NICK_NAME = ?) AND (users.COM_ID = ?) AND (users.FINACT = 0) AND (company.FINACT = 0)",
                                    new String[]{
                                            AppDatabaseHelper.md5Hex(login.userName),
                                            AppDatabaseHelper.md5Hex(login.password),
                                            login.companyEmail,
                                            Integer.toString(companyId)
                                    }
                            );
                    while (cursor.moveToNext()) {
                        userId = cursor.getInt(0);
                    }

                    cursor.close();
                    String regEmail = "";
                    // REG_EMAIL is found with the same credentials and nickname but without the
                    // company id filter; it keys every company detail query that follows.
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery(
                                    "SELECT company.REG_EMAIL\nFROM company INNER JOIN\nusers ON company.MAS_COM_ID = users.COM_ID\nWHERE (users.UN = ?) AND (users.PASS = ?)\nAND (company.NICK_NAME = ?) AND (users.FINACT = 0) AND (company.FINACT = 0)",
                                    new String[]{
                                            AppDatabaseHelper.md5Hex(login.userName),
                                            AppDatabaseHelper.md5Hex(login.password),
                                            login.companyEmail
                                    }
                            );
                    while (cursor.moveToNext()) {
                        regEmail = cursor.getString(0);
                    }

                    cursor.close();
                    String comName = "";
                    // Each company field is read in its own query by REG_EMAIL, keeping the last
                    // row; a field with no row stays empty.
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_NAME from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        comName = cursor.getString(0);
                    }

                    cursor.close();
                    String comAddress = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery(
                                    "select COM_ADDRESS from company where REG_EMAIL = ?",
                                    new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        comAddress = cursor.getString(0);
                    }

                    cursor.close();
                    String hotline = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_HOT from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        hotline = cursor.getString(0);
                    }

                    cursor.close();
                    String phoneNumbers = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_MOB from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        phoneNumbers = cursor.getString(0);
                    }

                    cursor.close();
                    String landline = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_LAND from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        landline = cursor.getString(0);
                    }

                    cursor.close();
                    String slogan = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_SLOGAN from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        slogan = cursor.getString(0);
                    }

                    cursor.close();
                    String whatsapp = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_WHATSAPP from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        whatsapp = cursor.getString(0);
                    }

                    cursor.close();
                    String website = "";
                    cursor = login.dbHelper
                            .getReadableDatabase()
                            .rawQuery("select COM_WEBSITE from company where REG_EMAIL = ?", new String[]{regEmail});
                    while (cursor.moveToNext()) {
                        website = cursor.getString(0);
                    }
                    cursor.close();

                    // Join hotline, mobile and landline into one comma separated list, skipping "N/A" values
                    if ("N/A".equals(hotline)) {
                        hotline = "";
                    }
                    // Example: hotline "N/A", mobile "0771" and landline "0112" give "0771, 0112";
                    // with all three present the order is hotline, mobile, landline.
                    if (!"N/A".equals(phoneNumbers)) {
                        if (!"".equals(hotline)) {
                            phoneNumbers = hotline + ", " + phoneNumbers;
                        }
                    } else {
                        // Mobile is "N/A" on this path, so the list starts from the hotline, which
                        // may already be empty.
                        phoneNumbers = hotline;
                    }
                    if (!"N/A".equals(landline)) {
                        phoneNumbers = !"".equals(phoneNumbers) ? phoneNumbers + ", " + landline : landline;
                    }
                    // The remaining "N/A" fields are blanked so the session stores empty strings
                    // instead.
                    if ("N/A".equals(slogan)) {
                        slogan = "";
                    }
                    if ("N/A".equals(whatsapp)) {
                        whatsapp = "";
                    }
                    if ("N/A".equals(website)) {
                        website = "";
                    }
                    Toast toast;
                    // A nonzero userId means the credential query matched a row.
                    if (userId != 0) {
                        Timer timer = login.loginTimer;
                        // Sign-in succeeded, so the activity's loginTimer is stopped and purged.
                        if (timer != null) {
                            timer.cancel();
                            login.loginTimer.purge();
                        }
                        // A user named admin, in any letter case, is let in without the
                        // usage-hours check.
                        if ("admin".equals(login.userName.toLowerCase())) {
                            // The session is saved with the company details and committed
                            // synchronously before auto sync starts and the dashboard opens.
                            login.session.save(0, companyId, userId, regEmail, comName, comAddress, phoneNumbers, slogan, website, whatsapp);
                            login.session.editor.commit();
                            login.startAutoSync();

                            // Any existing syncTimer is cancelled after startAutoSync, since this
                            // path enforces no usage hours.
                            timer = login.syncTimer;
                            if (timer != null) {
                                timer.cancel();
                                login.syncTimer.purge();
                            }
                            login.openDashboard();
                            return;
                        }

                        int limitByTime = 0;
                        // A setting value of 1 turns on the usage-hours limit; any other value, or
                        // no row (0), lets the user straight in.
                        cursor = login.dbHelper.getSettingValue1(companyId, "settings_limit_app_usability_by_time");
                        while (cursor.moveToNext()) {
                            limitByTime = cursor.getInt(0);
                        }

                        // The cursor is closed on both paths: here before returning, otherwise
                        // just after this block.
                        if (limitByTime != 1) {
                            cursor.close();
                            login.session.save(0, companyId, userId, regEmail, comName, comAddress, phoneNumbers, slogan, website, whatsapp);
                            login.session.editor.commit();
                            login.startAutoSync();

                            timer = login.syncTimer;
                            if (timer != null) {
                                timer.cancel();
                                login.syncTimer.purge();
                            }
                            login.openDashboard();
                            return;
                        }

                        cursor.close();
                        boolean withinHours = false;

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                        String time = simpleDateFormat.format(new Date());
                        String[] split = time.split(":", 2);
                        int hours = Integer.parseInt(split[0]);
                        int minutes = Integer.parseInt(split[1]);
                        // The current time as minutes since midnight, e.g. 14:05 gives 845.
                        int nowMinutes = hours * 60 + minutes;

                        // Login is allowed only between the configured "from" and "to" times
                        cursor = login.dbHelper.getSettingValue1(companyId, "settings_limit_app_usability_by_time_from");
                        while (cursor.moveToNext()) {
                            time = cursor.getString(0);
                        }

                        // The window is inclusive at both ends: with from "08:30" (510) and to
                        // "17:00" (1020), 845 passes and 1021 does not.
                        if (!"".equals(time)) {
                            split = time.split(":", 2);
                            // The "to" setting is read only when the current time is at or after
                            // "from".
                            if (nowMinutes >= Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1])) {
                                cursor.close();
                                cursor = login.dbHelper.getSettingValue1(companyId, "settings_limit_app_usability_by_time_to");
                                while (cursor.moveToNext()) {
                                    time = cursor.getString(0);
                                }

                                if (!"".equals(time)) {
                                    split = time.split(":", 2);
                                    if (nowMinutes <= Integer.parseInt(split[0]) * 60 + Integer.parseInt(split[1])) {
                                        withinHours = true;
                                    }
                                }
                            }
                        }
                        // Closes whichever cursor is current: the "from" one, or the "to" one that
                        // replaced it.
                        cursor.close();

                        if (withinHours) {
                            login.session.save(0, companyId, userId, regEmail, comName, comAddress, phoneNumbers, slogan, website, whatsapp);
                            login.session.editor.commit();
                            login.startAutoSync();
                            login.openDashboard();

                            // Within hours a new syncTimer runs UsageTimeLimitTask at once and
                            // then every 60000 ms for this company.
                            login.syncTimer = new Timer();
                            login.syncTimer.scheduleAtFixedRate(new UsageTimeLimitTask(login, companyId), 0L, 60000L);
                            return;
                        }
                        // Outside the window the user is refused with an error toast and no
                        // session is saved.
                        toast = ToastUtils.error(login, "Usage limited.", 1, true);
                    } else {
                        toast = ToastUtils.warning(login, "You are not authorized to login", false);
                    }
                    // One show call covers both refusals: outside hours, or no matching user.
                    toast.show();
                }
                return;
            }
            default: {
                // Reached for any actionId other than 0 to 3.
                ReportsItemListActivity activity = (ReportsItemListActivity) target;
                int i = ReportsItemListActivity.DEFAULT_FLAG;
                // Opens the reports screen and finishes this one, so back does not return to the
                // item list.
                activity.startActivity(new Intent(activity.getApplicationContext(), ReportsActivity.class));
                activity.finish();
            }
        }
    }

    /**
     * Arguments are stored as given; the pairing of target and actionId is checked only by the
     * casts in onClick.
     */
    public ActionClickListener5(AppCompatActivity target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
}
