/*
 * Shows the desktop POS day summary and prints it. onCreate sends a session whose getModUser() is
 * 0 back to login. Otherwise it binds the labels, disables both buttons and restarts the static
 * reportTimer with DailySummaryRefreshTask, which fires at once and every 60000 ms. loadSummary
 * prints the double fields and summaryDate as they currently stand, building a tagged receipt
 * whose layout depends on the stored paper-size setting. The toolbar back arrow and the back key
 * both go through DataSyncNavClickListener(this, 3).
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lannoren.lannoren.R;
import com.lannoren.lannoren.activities.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.RequestQueueManager;
import app.handlers.ActivityErrorCallback;
import app.handlers.JsonSummaryCallback;
import app.listeners.ActionDialogClickListener;
import app.listeners.ButtonClickListener;
import app.listeners.DataSyncNavClickListener;
import app.printing.PrintJob;
import app.printing.PrintTask;
import app.ui.handlers.DailySummaryRefreshTask;

/**
 * Desktop POS Summary: the day's figures of the desktop POS as the back office last received them.
 * The rows come from backend_url + "getDailySummary.php" (POST [{"E": email, "U": userId}], answer
 * a JSON array of {"T", "V"[, "L"]} rows read by JsonSummaryCallback). The refresh button and a
 * one-minute timer fetch them again; print sends them to the receipt printer.
 */
public class DailySummaryActivity extends AppCompatActivity {

    /**
     * Static so that a newly created screen can cancel the timer left by an earlier instance
     * before starting its own.
     */
    public static Timer reportTimer;

    public CompanyPrefs session;
    public AppDatabaseHelper db;
    /**
     * String form of the logged-in user id. It is sent as "U" in the summary request.
     */
    public String userId = "";

    public Button refreshButton, printButton;
    public TextView lastUpdatedView, totalInvoicingView, opbView, cashReceivingView, otherIncomeView, expensesView,
            bankDepositView, purchasingView, cashRefundView, balanceView, totalReceivingView, debitTotalView;

    public String summaryDate = "";
    /**
     * Figures printed by loadSummary. They keep 0.0 until something stores an answer in them.
     */
    public double totalSale, opb, cashReceiving, otherIncome, expenses, bankDeposit, purchasing, cashRefund,
            totalReceiving, debit, balance;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        session = new CompanyPrefs(getApplicationContext());
        // With user id 0 the session is cleared except for the company and the login screen opens.
        // The return skips the rest of onCreate, which would otherwise run without a layout.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }
        db = new AppDatabaseHelper(this);
        userId = Integer.toString(session.getModUser());

        setContentView(R.layout.activity_daily_summary);
        // The support action bar is R.id.toolbar, while the title and navigation are set on the
        // separate R.id.my_toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Desktop POS Summary");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new DataSyncNavClickListener(this, 3));

        lastUpdatedView = findViewById(R.id.lblDS_Last_Updated);
        totalInvoicingView = findViewById(R.id.lblDSTotalInvoicing);
        opbView = findViewById(R.id.lblDSOpb);
        cashReceivingView = findViewById(R.id.lblDSCashReceiving);
        otherIncomeView = findViewById(R.id.lblDSOtherIncome);
        totalReceivingView = findViewById(R.id.lblDSTotalReceiving);
        expensesView = findViewById(R.id.lblDSExpenses);
        bankDepositView = findViewById(R.id.lblDSBankDeposit);
        purchasingView = findViewById(R.id.lblDSPurchasing);
        cashRefundView = findViewById(R.id.lblDSCashRefund);
        debitTotalView = findViewById(R.id.lblDSDebitTotal);
        balanceView = findViewById(R.id.lblDSBalance);
        refreshButton = findViewById(R.id.btnDSRefresh);
        printButton = findViewById(R.id.btnDSPrint);

        // Both buttons wait for the first answer; JsonSummaryCallback enables them.
        refreshButton.setEnabled(false);
        printButton.setEnabled(false);
        refreshButton.setOnClickListener(new ButtonClickListener(this, 3));
        printButton.setOnClickListener(new ActionDialogClickListener(this, 3));

        // Cancelling before replacing the static reference leaves only one refresh loop running
        // across instances.
        if (reportTimer != null) {
            reportTimer.cancel();
        }
        reportTimer = new Timer();
        // Delay 0 and period 60000L mean an immediate fetch, then one fetch per minute.
        reportTimer.schedule(new DailySummaryRefreshTask(this), 0L, 60000L);
    }

    /** Queues the summary request; called from BackendConnectionCheck's thread. */
    public static void fetchAppData(DailySummaryActivity activity, String userId) {
        // If building the row throws, nothing is put into body and an empty array is POSTed.
        JSONArray body = new JSONArray();
        try {
            body.put(new JSONObject().put("E", activity.session.getEmail()).put("U", userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = activity.getResources().getString(R.string.backend_url) + "getDailySummary.php";
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, body,
                new JsonSummaryCallback(activity, 1), new ActivityErrorCallback(activity, 1));
        RequestQueueManager.getInstance(activity).addToRequestQueue(request);
    }

    /** Prints the figures on screen (the Yes of the print dialog). */
    public void loadSummary() {
        // Without BLUETOOTH permission it asks with request code 1 and stops.
        // onRequestPermissionsResult calls this method again once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
            return;
        }
        // Both lookups keep the last row read. With no rows, companyId stays 0 and paperSize stays
        // empty.
        int companyId = 0;
        Cursor c = db.getCompanyId(session.getEmail());
        while (c.moveToNext()) {
            companyId = c.getInt(0);
        }
        c.close();
        String paperSize = "";
        c = db.getSettingValue1(companyId, "settings_printer_paper_size");
        while (c.moveToNext()) {
            paperSize = c.getString(0);
        }
        c.close();

        // Only the exact value "3 Inch" selects the wide layout. Any other value, including an
        // empty one, gives the narrow rule and job.
        boolean wide = "3 Inch".equals(paperSize);
        String rule = wide ? "[C]------------------------------------------------\n" : "[C]--------------------------------\n";
        // Amounts use two decimals in the default locale, so 1234.5 prints as 1234.50 under a
        // dot-decimal locale. The last line stamps the print time, not summaryDate.
        String text = "[L]\n[C]<b><font size='tall'>" + session.getCompany() + "</font></b>\n[C]Desktop POS Summary\n" + rule
                + "[L]Last Updated[R]" + summaryDate + "\n" + rule
                + "[L]TOTAL SALE :[R]" + String.format("%.2f", totalSale) + "\n" + rule
                + "[L]OPENING BALANCE :[R]" + String.format("%.2f", opb) + "\n"
                + "[L]CASH RECEIVING :[R]" + String.format("%.2f", cashReceiving) + "\n"
                + "[L]OTHER INCOME :[R]" + String.format("%.2f", otherIncome) + "\n"
                + "[L]<b>TOTAL RECEIVING :</b>[R]<b>" + String.format("%.2f", totalReceiving) + "</b>\n" + rule
                + "[L]EXPENSES :[R]" + String.format("%.2f", expenses) + "\n"
                + "[L]BANK DEPOSIT :[R]" + String.format("%.2f", bankDeposit) + "\n"
                + "[L]PURCHASING :[R]" + String.format("%.2f", purchasing) + "\n"
                + "[L]CASH REFUND :[R]" + String.format("%.2f", cashRefund) + "\n"
                + "[L]<b>TOTAL DEBIT :</b>[R]<b>" + String.format("%.2f", debit) + "</b>\n" + rule
                + "[L]<b>BALANCE :</b>[R]<b>" + String.format("%.2f", balance) + "</b>\n" + rule
                + "[C]" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The wide and narrow jobs pair with the long and short rule chosen above.
        PrintJob job = wide ? new PrintJob(null, 203, 70f, 47) : new PrintJob(null, 203, 48f, 32);
        job.textToPrint = text;
        new PrintTask(this).execute(job);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 1 retries the print. A denial leaves the screen as it is.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSummary();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the same listener as the toolbar arrow, passing no view.
        new DataSyncNavClickListener(this, 3).onClick(null);
    }
}
