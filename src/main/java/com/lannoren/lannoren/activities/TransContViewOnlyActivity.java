package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TransactionLineAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.InvoiceRecord;
import app.listeners.ClickHandler;
import app.listeners.ListDividerDecoration;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.reports.ReportsCustomerLastInvoicesActivity;

import java.util.ArrayList;
import androidx.core.content.ContextCompat;

/**
 * A read-only list of one transaction's lines, chosen by the TRANS_TYPE and TRANS_ID string
 * extras.
 */
public class TransContViewOnlyActivity extends AppCompatActivity {
    public CompanyPrefs session;  // Preferences instance for company-related data
    public RecyclerView recyclerView;  // RecyclerView to display a list of transactions
    public TransactionLineAdapter adapter;  // Adapter to bind transaction data to the RecyclerView
    public final ArrayList transList = new ArrayList();  // List to hold transaction records
    public AppDatabaseHelper database;  // Database helper for SQLite operations
    public int transType = 2;  // Default value for transaction type

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Setting up the layout of the activity
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_customer_last_invoices_cont);

        // Get session preferences for the current company and check the signed-in user
        session = new CompanyPrefs(getApplicationContext());
        // A mod user of 0 sends the user to login. finish() does not return from onCreate, so the
        // setup below still runs on the finishing activity.
        if (session.getModUser() == 0) {
            // Clear session data and redirect to login when no user is set
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        // Set up the toolbar with title, navigation icon, and click action
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Billing History");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 5));

        // Initialize database helper instance
        database = new AppDatabaseHelper(this);

        // Retrieve transaction type and ID from intent
        transType = Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE"));
        // Both extras are required as numeric strings. A missing or non-numeric TRANS_TYPE or
        // TRANS_ID makes Integer.parseInt throw NumberFormatException, and onCreate fails.
        String transId = getIntent().getStringExtra("TRANS_ID");
        recyclerView = findViewById(R.id.recycler_view);

        // Set up RecyclerView with transaction list and layout manager
        adapter = new TransactionLineAdapter(transList, transType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The list is still empty at this point. refresh is called again after the loop fills it.
        adapter.notifyDataSetChanged();
        int companyId = 0;
        // Passed as the sync argument of queryTransactionItems, and always 0 on this screen.
        Integer sync = 0;
        transList.clear();

        // Fetch transaction data from the database and populate the transaction list
        database = new AppDatabaseHelper(this);
        Cursor cursor = database.getCompanyId(session.getEmail());

        // Get the company ID using the user's email
        while (cursor.moveToNext()) {
            companyId = cursor.getInt(0);
        }
        cursor.close();
        ArrayList<InvoiceRecord> getTransItems = database.queryTransactionItems(companyId, sync, Integer.parseInt(transId));
        // Populate the transaction list and display in the RecyclerView
        for (int i = 0; i < getTransItems.size(); i++) {
            // Each record is copied field by field into a new InvoiceRecord, so transList holds
            // new objects rather than the ones the query returned.
            InvoiceRecord transRecord = getTransItems.get(i);

            // Extracting and storing transaction details into the transaction list
            transList.add(new InvoiceRecord(transRecord.clientId, transRecord.invoiceNo, transRecord.orderId, transRecord.serviceId, transRecord.receiptNumber, transRecord.customerCode, transRecord.cardNumber, transRecord.unitPrice, transRecord.itemPrice, transRecord.lineTotal, transRecord.subTotal, transRecord.grandTotal, transRecord.paymentMethod, transRecord.memo, transRecord.status, transRecord.reference, transRecord.paidAmount, transRecord.changeAmount, transRecord.discountAmount, transRecord.taxAmount, transRecord.shippingFee, transRecord.roundingAdjust, transRecord.dueDate, transRecord.issueDate, transRecord.postedDate, transRecord.voidReason, transRecord.extraFee, transRecord.currencyCode, transRecord.netAmount, transRecord.grossAmount));

            // Values are unboxed but not used
            transRecord.subTotal.doubleValue();
            // A null subTotal, grandTotal or grossAmount throws NullPointerException here and
            // stops the screen from loading.
            transRecord.grandTotal.doubleValue();
            transRecord.grossAmount.doubleValue();
        }
        // Add a divider between RecyclerView items for better visual separation
        adapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator)));
    }

    // Override back button behavior to return to the report screen
    @Override
    public final void onBackPressed() {
        // Returns to the invoice list with the customer extras this screen received and BACK_TO
        // set to "BILLING". TRANS_TYPE is sent as an int, not as the string form this screen
        // reads.
        Intent nextScreen = new Intent(getApplicationContext(), ReportsCustomerLastInvoicesActivity.class);
        nextScreen.putExtra("TRANS_TYPE", transType);
        nextScreen.putExtra("BACK_TO", "BILLING");
        nextScreen.putExtra("CUS_CODE", getIntent().getStringExtra("CUS_CODE"));
        nextScreen.putExtra("CUS_NAME", getIntent().getStringExtra("CUS_NAME"));
        startActivity(nextScreen);
        finish();
    }
}
