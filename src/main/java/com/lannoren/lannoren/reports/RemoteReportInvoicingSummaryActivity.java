/*
 * Shows an invoicing summary report in a WebView. The report URL is built from the signed-in
 * session, the two date fields, the register code picked in the spinner and which of the two sale
 * radios is checked. onCreate sends a user with no session to login. Otherwise it reads company
 * and user ids from the local database, fills the dates with today, fills the spinner and wires
 * the listeners. Each listener (date pickers, radios, spinner) looks up a user id for the selected
 * code and calls loadPage with a freshly built URL. The view and database fields are assigned in
 * onCreate, and the listeners rely on that.
 */
package com.lannoren.lannoren.reports;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.UserLoginActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;


import app.listeners.ScreenNavClickListener;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

import app.ui.handlers.NoInternetCheckTask;

public class RemoteReportInvoicingSummaryActivity extends AppCompatActivity {
    public ProgressDialog loadingDialog;
    /**
     * Shared by both date pickers: each picker writes its chosen date here and each dialog opens
     * on the stored date, so a from-date just picked also seeds the next to-date dialog.
     */
    public final Calendar calendar = Calendar.getInstance();
    public static final int NO_INTERNET_PERMISSION = 0;

    // Session Manager Class
    public CompanyPrefs session;

    public RadioButton repSaleRadio;
    public RadioButton cashierSaleRadio;
    public WebView webView;
    public Spinner repSpinner;
    public TextView userTypeLabel;
    public EditText fromDateField;
    public EditText toDateField;

    public AppDatabaseHelper db;

    /**
     * Compared against adminHash() to choose admin mode; it stays empty when getUserName returns
     * no rows.
     */
    public String userType = "";
    /**
     * Read in onCreate and used by every listener's lookups; stays 0 if getCompanyId returns no
     * rows.
     */
    public int companyId = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens; the date fields are set through
        // picker dialogs on click.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Session class instance
        session = new CompanyPrefs(getApplicationContext());

        // A mod user of 0 counts as not signed in. The session is cleared but keeps the company,
        // login is started, and return stops onCreate before any view field is assigned.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();

            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(getApplicationContext(), UserLoginActivity.class);

            // Staring Login Activity
            startActivity(i);

            finish();
            return;
        }

        setContentView(R.layout.activity_remote_report_invoicing_summary);

        db = new AppDatabaseHelper(this);

        // Each cursor loop keeps the value from its last row, so the last row wins when there are
        // several and the default stays when there are none.
        Cursor c = db.getCompanyId(session.getEmail());
        while (c.moveToNext()) {
            companyId = c.getInt(0);
        }
        c.close();

        c = db.getUserName(session.getModUser());
        while (c.moveToNext()) {
            userType = c.getString(0);
        }
        c.close();

        Integer userId = 0;
        c = db.getUserIdByMasterUser(session.getModUser());
        while (c.moveToNext()) {
            userId = c.getInt(0);
        }
        c.close();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Invoicing Summary");
        myToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        myToolbar.setNavigationOnClickListener(new ScreenNavClickListener(this, 4));

        fromDateField = findViewById(R.id.dtpRemInvFromDate);
        toDateField = findViewById(R.id.dtpRemInvToDate);
        repSaleRadio = findViewById(R.id.rdoRepSale);
        cashierSaleRadio = findViewById(R.id.rdoCashierSale);
        webView = findViewById(R.id.webView);
        repSpinner = findViewById(R.id.spnRemInvByCode);
        userTypeLabel = findViewById(R.id.lblRemInvUserType);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Both fields start on today's date in yyyy-MM-dd form, so the first range covers a single
        // day.
        String date = dateFormat.format(new Date()).toUpperCase();
        fromDateField.setText(date);
        toDateField.setText(date);

        loadingDialog = new ProgressDialog(RemoteReportInvoicingSummaryActivity.this);
        loadingDialog.setMessage("Loading... Please wait...");
        loadingDialog.setIndeterminate(false);
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Runs on its own thread so onCreate carries on without waiting for the check.
        new Thread(new NoInternetCheckTask(RemoteReportInvoicingSummaryActivity.this)).start();

        c = db.getCompanyId(session.getEmail());
        int currentCompanyId = 0;
        while (c.moveToNext()) {
            currentCompanyId = c.getInt(0);
        }
        c.close();

        c = db.getUserIdByMasterUser(session.getModUser());
        // Reset before the read so that, with no rows, the fallback lookup below receives 0.
        userId = 0;
        while (c.moveToNext()) {
            userId = c.getInt(0);
        }
        c.close();

        String repCode = "";
        // A company-level code of type "DEFAULT REP CODE" is tried first. Only when that leaves
        // repCode empty are register codes tied to the signed-in user's id used.
        c = db.getCodesByType(currentCompanyId, "DEFAULT REP CODE");
        while (c.moveToNext()) {
            repCode = c.getString(0);
        }

        if ("".equals(repCode)) {
            c.close();
            c = db.getRegisterCodesByRep(currentCompanyId, userId);
            while (c.moveToNext()) {
                repCode = c.getString(0);
            }
        }
        c.close();

        ArrayList<String> arrRepCodes = db.getDistinctRegisterCodes(currentCompanyId, 0);

        ArrayAdapter<String> repCodesAdapter = new ArrayAdapter<>(RemoteReportInvoicingSummaryActivity.this,
                android.R.layout.simple_spinner_item, arrRepCodes);
        repCodesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        repSpinner.setAdapter(repCodesAdapter);

        // Preselects the default code only when one was found; otherwise the spinner keeps its
        // first item.
        if (!"".equals(repCode)) {
            repSpinner.setSelection(repCodesAdapter.getPosition(repCode));
        }

        // Non-admin users cannot change the code, so their reports stay on the preselected one.
        if (!adminHash().equals(userType)) {
            repSpinner.setEnabled(false);
            userTypeLabel.setText("Sales Representative");
        }

        // Runs when a from-date is picked: stores it, resolves the user id for the selected code,
        // clamps the range and reloads the report.
        final DatePickerDialog.OnDateSetListener fromDate = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            fromDateField.setText(sdf.format(calendar.getTime()));

            int userId1 = 0;
            // The user id is looked up from the spinner's current code with register type 13; the
            // last row wins and 0 means none was found.
            Cursor c1 = db.getUserIdsByRegisterType(companyId, selectedRepCode(), 13);
            while (c1.moveToNext()) {
                userId1 = c1.getInt(0);
            }
            c1.close();

            // Keep the to-date from falling before the from-date
            try {
                Date one = sdf.parse(fromDateField.getText().toString().trim());
                Date two = sdf.parse(toDateField.getText().toString().trim());
                // A negative difference means the to-date is earlier. For example, picking a
                // from-date three days after the to-date gives minus three days in milliseconds,
                // so the to-date is copied from the from-date and the range becomes one day.
                long difference = two.getTime() - one.getTime();

                if (difference < 0) {
                    toDateField.setText(fromDateField.getText().toString().trim());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Query values: e is the encoded session email, f and t are the field texts, and c is
            // the looked-up user id. i is "c" when the cashier radio is checked, otherwise "a" for
            // admins and "r" for everyone else.
            loadPage(RemoteReportInvoicingSummaryActivity.this,
                    getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + Uri.encode(session.getEmail()) +
                    "&f=" + fromDateField.getText() + "&t=" + toDateField.getText()
                    + "&c=" + Integer.toString(userId1) + "&i=" +
                    (cashierSaleRadio.isChecked() ? "c" : adminHash().equals(userType) ? "a" : "r"));
        };

        // Mirror of the from-date listener. Here the from-date is pulled forward to the to-date
        // when it falls later.
        final DatePickerDialog.OnDateSetListener toDate = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            toDateField.setText(sdf.format(calendar.getTime()));

            int userId12 = 0;
            Cursor c12 = db.getUserIdsByRegisterType(companyId, selectedRepCode(), 13);
            while (c12.moveToNext()) {
                userId12 = c12.getInt(0);
            }
            c12.close();

            // Keep the from-date from falling after the to-date
            try {
                Date one = sdf.parse(fromDateField.getText().toString().trim());
                Date two = sdf.parse(toDateField.getText().toString().trim());
                long difference = two.getTime() - one.getTime();

                if (difference < 0) {
                    fromDateField.setText(toDateField.getText().toString().trim());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            loadPage(RemoteReportInvoicingSummaryActivity.this,
                    getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + Uri.encode(session.getEmail()) +
                    "&f=" + fromDateField.getText() + "&t=" + toDateField.getText()
                    + "&c=" + Integer.toString(userId12) + "&i=" +
                    (cashierSaleRadio.isChecked() ? "c" : adminHash().equals(userType) ? "a" : "r"));
        };

        // Each dialog opens on the date last stored in the shared calendar, not on the field's
        // current text.
        fromDateField.setOnClickListener(arg0 -> new DatePickerDialog(RemoteReportInvoicingSummaryActivity.this,
                fromDate, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());

        toDateField.setOnClickListener(arg0 -> new DatePickerDialog(RemoteReportInvoicingSummaryActivity.this,
                toDate, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show());

        // Both listeners are fields built when the activity is constructed; they are only attached
        // here, after the views exist.
        cashierSaleRadio.setOnClickListener(cashierSaleListener);
        repSaleRadio.setOnClickListener(repSaleListener);

        repSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Reset at the start of every selection, so an id from an earlier selection cannot
            // leak into a later URL.
            public Integer repId = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int arg2, long id) {
                repId = 0;
                // The register name is used only for the label; an empty result shows the plain
                // "Sales Representative" text.
                Cursor c1 = db.getRegisterName(companyId, repSpinner.getSelectedItem().toString(), 13);
                String tempRep = "";
                while (c1.moveToNext()) {
                    tempRep = c1.getString(0);
                }
                c1.close();
                c1 = db.getUserIdsByRegisterType(companyId, repSpinner.getSelectedItem().toString().trim(), 13);
                while (c1.moveToNext()) {
                    repId = c1.getInt(0);
                }
                c1.close();

                userTypeLabel.setText("".equals(tempRep) ? "Sales Representative" : "Sales Representative: " + tempRep);

                // A repId of 0 means no user matched the selected code, so the nodata page is
                // loaded instead of a report with c=0.
                String url = repId != 0
                        ? getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + Uri.encode(session.getEmail()) +
                        "&f=" + fromDateField.getText() + "&t=" + toDateField.getText()
                        + "&c=" + repId.toString() + "&i=" +
                        (cashierSaleRadio.isChecked() ? "c" : adminHash().equals(userType) ? "a" : "r")
                        : getString(R.string.reports_url) + "/reports/nodata.php";
                loadPage(RemoteReportInvoicingSummaryActivity.this, url);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Also shows the nodata page when the selection is cleared.
                loadPage(RemoteReportInvoicingSummaryActivity.this, getString(R.string.reports_url) + "/reports/nodata.php");
            }
        });
    }

    /**
     * Static, so it takes the activity explicitly; it needs webView to have been assigned in
     * onCreate.
     */
    public static void loadPage(RemoteReportInvoicingSummaryActivity activity, String url) {
        activity.webView.loadUrl(url);
    }

    private String selectedRepCode() {
        Object item = repSpinner.getSelectedItem();
        // getSelectedItem is null when the spinner has no items, as with an empty code list. The
        // lookups then receive "" instead of failing on toString.
        return item == null ? "" : item.toString();
    }

    // Hex MD5 digest of "admin", compared with the stored user type
    public static String adminHash() {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update("admin".getBytes());
            byte[] messageDigest1 = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest1) {
                // Masking with 0xFF treats the byte as 0 to 255, so toHexString gives at most two
                // digits instead of a sign-extended int.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                // Pads single digits, so a byte of 0x0a gives "0a". The 16 digest bytes therefore
                // always yield 32 hex characters.
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the empty result then matches only an empty
        // userType.
        return "";
    }

    public final View.OnClickListener cashierSaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unchecks the rep radio so that only the cashier type is checked after this click.
            repSaleRadio.setChecked(false);

            Integer userId = 0;
            Cursor c = db.getUserIdsByRegisterType(companyId, selectedRepCode(), 13);
            while (c.moveToNext()) {
                userId = c.getInt(0);
            }
            c.close();

            // The cashier radio was just clicked, so i normally comes out as "c"; the date and
            // code values are read fresh from the views on each click.
            loadPage(RemoteReportInvoicingSummaryActivity.this,
                    getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + Uri.encode(session.getEmail()) +
                    "&f=" + fromDateField.getText() + "&t=" + toDateField.getText()
                    + "&c=" + userId.toString() + "&i=" +
                    (cashierSaleRadio.isChecked() ? "c" : adminHash().equals(userType) ? "a" : "r"));
        }
    };

    public final View.OnClickListener repSaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unchecks the cashier radio, so the i parameter below falls to "a" for admins or "r"
            // for others.
            cashierSaleRadio.setChecked(false);

            Integer userId = 0;
            Cursor c = db.getUserIdsByRegisterType(companyId, selectedRepCode(), 13);
            while (c.moveToNext()) {
                userId = c.getInt(0);
            }
            c.close();

            // Same URL shape as the other listeners; only the sale-type flag differs, because the
            // cashier radio is now off.
            loadPage(RemoteReportInvoicingSummaryActivity.this,
                    getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + Uri.encode(session.getEmail()) +
                    "&f=" + fromDateField.getText() + "&t=" + toDateField.getText()
                    + "&c=" + userId.toString() + "&i=" +
                    (cashierSaleRadio.isChecked() ? "c" : adminHash().equals(userType) ? "a" : "r"));
        }
    };
}
