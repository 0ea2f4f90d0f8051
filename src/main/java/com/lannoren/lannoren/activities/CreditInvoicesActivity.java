/*
 * Shows a customer's credit invoices that still have an unpaid balance, with the customer's code,
 * name and address above them and a summed balance below. onCreate resolves the company id from
 * the session email and reads the unicode search setting to choose which name and address queries
 * to run. It then turns the invoice list into rows of four string columns behind a header row. A
 * long press on an invoice rebuilds the same filtered list to find that invoice and opens
 * PaymentsActivity for it. The "DESTINATION" extra decides whether back returns to billing or to
 * the outstanding report.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.reports.ReportCustomerOutstandingActivity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.InvoiceRowAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CreditInvoice;
import app.listeners.DataSyncNavClickListener;

public class CreditInvoicesActivity extends AppCompatActivity
{
    public CompanyPrefs session;
    public AppDatabaseHelper db;

    public ArrayList<HashMap<String, String>> invoiceRows;
    public Integer companyId = 0;
    public Integer customerId = 0;
    public String customerCode = "";
    public String customerName = "";
    public String customerAddress = "";
    public TextView codeText;
    public TextView nameText;
    public TextView addressText;
    public TextView totalText;
    public Integer unicodeSearch = 0;
    public String destination = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        session = new CompanyPrefs(getApplicationContext());

        // Return to login when no user module is set
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            // Returning skips the rest of onCreate, so no layout or database work happens for an
            // activity that is closing.
            return;
        }

        db = new AppDatabaseHelper(this);

        setContentView(R.layout.activity_customer_credit_invoices);

        Cursor rsCompanyId = db.getCompanyId(session.getEmail());
        while (rsCompanyId.moveToNext()) {
            // The last matching row wins. With no row, companyId stays 0 and every later lookup
            // uses 0.
            companyId = rsCompanyId.getInt(0);
        }
        rsCompanyId.close();

        // Use unicode characters to search (1/0)
        Cursor rsSettingValue = db.getSettingValue1(companyId, "settings_search_in_unicode");
        while (rsSettingValue.moveToNext()) {
            // unicodeSearch stays 0 when the setting row is missing, which selects the plain name
            // and address queries.
            unicodeSearch = rsSettingValue.getInt(0);
        }
        rsSettingValue.close();

        ListView invoiceList = (ListView) findViewById(R.id.listViewCreditInvoices);
        codeText = (TextView) findViewById(R.id.txtCusCode);
        nameText = (TextView) findViewById(R.id.txtCusName);
        addressText = (TextView) findViewById(R.id.txtCusAddress);
        totalText = (TextView) findViewById(R.id.txtCreditTotal);

        // CUS_ID must hold a decimal integer string, because Integer.parseInt throws on null or
        // any other text.
        customerId = Integer.parseInt(getIntent().getStringExtra("CUS_ID"));
        // DESTINATION is read only in onBackPressed.
        destination = getIntent().getStringExtra("DESTINATION");

        // Customer details
        Cursor rsCustomerCode = db.getRegisterCode(companyId, 0, customerId);
        // The customer code found here keys the name and address lookups below.
        while (rsCustomerCode.moveToNext()) {
            customerCode = rsCustomerCode.getString(0);
        }
        rsCustomerCode.close();

        // rsAddress is declared outside the branches so that one close after them covers both
        // queries. Each name cursor is closed inside its own branch.
        Cursor rsAddress;
        if (unicodeSearch == 1) {
            Cursor rsCustomerName = db.getRegisterNameUnicode(companyId, customerCode, 0);
            while (rsCustomerName.moveToNext()) {
                customerName = rsCustomerName.getString(0);
            }
            rsCustomerName.close();

            rsAddress = db.getRegisterAddressUnicode(companyId, customerCode, 0);
            while (rsAddress.moveToNext()) {
                customerAddress = rsAddress.getString(0);
            }
        } else {
            Cursor rsCustomerName = db.getRegisterName(companyId, customerCode, 0);
            while (rsCustomerName.moveToNext()) {
                customerName = rsCustomerName.getString(0);
            }
            rsCustomerName.close();

            rsAddress = db.getRegisterAddress(companyId, customerCode, 0);
            while (rsAddress.moveToNext()) {
                customerAddress = rsAddress.getString(0);
            }
        }

        rsAddress.close();
        // END Customer details

        codeText.setText(customerCode);
        nameText.setText(customerName);
        addressText.setText(customerAddress);

        // Customize action bar
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("Credit Invoices");
        my_toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        my_toolbar.setNavigationOnClickListener(new DataSyncNavClickListener(CreditInvoicesActivity.this, 1));

        Double totalBalance = 0.0;

        invoiceRows = new ArrayList<HashMap<String, String>>();
        ArrayList<CreditInvoice> data = db.getCreditInvoices(companyId, customerId);

        // Header row
        HashMap<String, String> item = new HashMap<String, String>();
        // Row 0 is this header, so each invoice row sits one position past its index among the
        // shown invoices. The long-press handler relies on this.
        item.put("First", "Date");
        item.put("Second", "Invoice");
        item.put("Third", "Total");
        item.put("Fourth", "Balance");
        invoiceRows.add(item);

        for (int i = 0; i < data.size(); i++) {
            CreditInvoice invoice = data.get(i);

            // The balance is the amount less what has been paid and credited. For example, 1000.00
            // − (600.00 + 150.00) = 250.00.
            Double balance = invoice.amount - (invoice.paid + invoice.credit);

            // Only invoices that still owe something appear as rows.
            if (balance > 0) {
                item = new HashMap<String, String>();
                // Drops the last nine characters of the stored date, such as a trailing space plus
                // an hh:mm:ss time. It throws if the string is shorter than nine characters.
                item.put("First", invoice.date.substring(0, invoice.date.length() - 9));
                item.put("Second", invoice.invoiceNo.toString());
                // %.2f uses the default locale, so the decimal separator follows the device
                // settings.
                item.put("Third", String.format("%.2f", invoice.amount));
                item.put("Fourth", String.format("%.2f", balance));

                invoiceRows.add(item);
            }

            // The total adds every invoice's balance, not only the shown ones. A zero balance adds
            // nothing, and a negative one lowers the total.
            totalBalance = totalBalance + balance;
        }

        // The comma flag adds digit grouping, so 12345.5 shows as "Total: 12,345.50" in a locale
        // that uses commas and a point.
        totalText.setText("Total: " + String.format("%,.2f", totalBalance));

        InvoiceRowAdapter adapter = new InvoiceRowAdapter(CreditInvoicesActivity.this, invoiceRows);
        invoiceList.setAdapter(adapter);

        // Open the payment screen for the invoice on long press
        invoiceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int index, long arg3) {
                // Exclude header
                if (index != 0){
                    // The filtered list is fetched again rather than kept from onCreate. Position
                    // index − 1 therefore matches the right invoice only while the database
                    // returns the same invoices in the same order.
                    invoiceRows = new ArrayList<HashMap<String, String>>();
                    ArrayList<CreditInvoice> data = db.getCreditInvoices(companyId, customerId);
                    ArrayList<CreditInvoice> shown = new ArrayList<CreditInvoice>();
                    for (CreditInvoice c : data) {
                        Double balance = c.amount - (c.paid + c.credit);
                        if (balance > 0) {
                            shown.add(c);
                        }
                    }
                    // With the header at 0, the first invoice row is at index 1 and maps to
                    // shown.get(0).
                    CreditInvoice invoice = shown.get(index - 1);

                    Intent intent = new Intent(getApplicationContext(), PaymentsActivity.class);
                    intent.putExtra("TRANS_ID", invoice.transId.toString());
                    // TRANS_TYPE "2" and IS_CREDIT_INVOICE "1" are sent as strings, like every
                    // extra here.
                    intent.putExtra("TRANS_TYPE", "2");
                    intent.putExtra("TRANS_AMOUNT", String.format("%.2f", invoice.amount));
                    // INV_PAYMENT carries the part already settled, paid plus credit, so the
                    // payment screen receives both the full amount and the settled part.
                    intent.putExtra("INV_PAYMENT", String.format("%.2f", invoice.paid + invoice.credit));
                    intent.putExtra("IS_CREDIT_INVOICE", "1");
                    intent.putExtra("CUS_ID", invoice.customerId.toString());
                    startActivity(intent);

                    // Finishing keeps this screen off the back stack once the payment screen
                    // opens.
                    finish();
                }

                // Returning true consumes the long press, including one on the header, so no click
                // event follows it.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        Intent intent;

        // Billing gets the customer back as "Name [Code]", for example "Main Store [C001]". Every
        // other destination, including a missing one, opens the outstanding report.
        if ("BILLING".equals(destination)) {
            intent = new Intent(getApplicationContext(), TransActivity.class);
            intent.putExtra("CUS_CODE", customerName + " [" + customerCode + "]");
        } else {
            intent = new Intent(getApplicationContext(), ReportCustomerOutstandingActivity.class);
        }

        startActivity(intent);

        // An explicit target is started and this screen finished, so back always lands on the
        // chosen screen rather than on whatever launched this one.
        finish();
    }
}
