/*
 * Shows the current company's customers whose register STOCK is above zero, each with an
 * outstanding figure built from their imported credit invoice payments, and a grand total in a
 * label. onCreate checks the session, resolves the company id from the session email, wires the
 * list and calls loadCustomers once with an empty filter. Each edit of the search box calls
 * loadCustomers again with the trimmed text. loadCustomers refills the shared customers list in
 * place, so every call is followed by notifyDataSetChanged. A long press opens the credit invoice
 * screen for the chosen customer.
 */
package com.lannoren.lannoren.reports;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CustomerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CustomerOutstandingItem;
import app.helpers.BackClickListener;
import app.listeners.CursorUtils;
import app.listeners.ListDividerDecoration;
import app.listeners.MoneyMath;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.util.ArrayList;

public class ReportCustomerOutstandingActivity extends AppCompatActivity {
 public CompanyPrefs session;
 public AppDatabaseHelper dbHelper;
 public TextView totalLabel;
 public EditText searchInput;
 public CustomerAdapter adapter;
 /**
  * The adapter was built around this list object, so it is cleared and refilled rather than
  * replaced; a new list would leave the adapter showing stale rows.
  */
 public final ArrayList customers = new ArrayList<>();
 /**
  * Serves both as the value of getModUser that means no logged-in user and as the company id used
  * when the lookup returns no rows.
  */
 public static final int DEFAULT_COUNT = 0;

 @Override public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  session = new CompanyPrefs(getApplicationContext());
  // A mod user equal to DEFAULT_COUNT sends the user to the login screen after clearKeepCompany is
  // called on the session, and finish ends this screen.
  if (session.getModUser() == DEFAULT_COUNT) {
   session.clearKeepCompany();
   //Launching the login activity
   Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
   startActivity(intent);
   finish();
  }
  // SQLite database handler
  dbHelper = new AppDatabaseHelper(this);
  setContentView(R.layout.activity_report_customer_outstanding);
  setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
  Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
  toolbar.setTitle("Customer Outstanding");
  toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
  toolbar.setNavigationOnClickListener(new BackClickListener(this, 2));
  totalLabel = (TextView) findViewById(R.id.lblTotalOutstanding);
  searchInput = (EditText) findViewById(R.id.txtSearchCustomerOutstandingByName);
  RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
  adapter = new CustomerAdapter(customers);
  RecyclerView.LayoutManager instLayoutManager4search = new LinearLayoutManager(getApplicationContext());
  recyclerView.setLayoutManager(instLayoutManager4search);
  recyclerView.setItemAnimator(new DefaultItemAnimator());
  recyclerView.setAdapter(adapter);

  // If the lookup returns several rows, the last one wins; with none, the id stays 0. The value is
  // copied into a final local so the long-press callback can read it.
  Cursor compidcur = dbHelper.getCompanyId(session.getEmail());
  int comid = DEFAULT_COUNT;
  while (compidcur.moveToNext()) {
   comid = compidcur.getInt(0);
  }
  compidcur.close();
  final int companyId = comid;

  // An empty string selects the unfiltered query in loadCustomers.
  loadCustomers("");
  adapter.notifyDataSetChanged();

  recyclerView.addOnItemTouchListener(new com.lannoren.lannoren.RecyclerItemTouchListener(getApplicationContext(), recyclerView,
    new com.lannoren.lannoren.RecyclerItemTouchListener.ItemClickCallback() {
     @Override public void onItemClick(int position) { }

     @Override public void onItemLongClick(int position) {
      Intent reportDetails = new Intent(getApplicationContext(), CreditInvoicesActivity.class);
      // Position indexes the same list the adapter shows. The row's REG_ID is looked up as the
      // customer's MAS_REG_ID, which goes across as a string extra with the screen to return to.
      Cursor masRegId = dbHelper.getRegisterIdByRegId(companyId, ((CustomerOutstandingItem) customers.get(position)).id.intValue(), 0);
      masRegId.moveToFirst();
      reportDetails.putExtra("CUS_ID", Integer.toString(masRegId.getInt(0)));
      masRegId.close();
      reportDetails.putExtra("DESTINATION", "OUTSTANDING_REPORT");
      startActivity(reportDetails);
     }
    }
  ));
  Drawable dividerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);
  //Decoration
  recyclerView.addItemDecoration(new ListDividerDecoration(dividerDrawable));

  //Search field search or reset
  searchInput.addTextChangedListener(new TextWatcher() {
   @Override
   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
   }

   @Override
   public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
    // The text is read back from the field and trimmed instead of using str, so whitespace-only
    // input behaves like an empty field and reloads the full list.
    String searchStr = searchInput.getText().toString().trim();
    loadCustomers(searchStr);
    adapter.notifyDataSetChanged();
   }

   @Override
   public void afterTextChanged(Editable arg0) {
   }
  }); //addtextlistener ends here //edittext
 } //onCreate ends here//

 /**
  * Rebuilds customers for the given name fragment and writes the grand total to totalLabel, in two
  * passes. First it reads the matching register rows into instItems. Then, for each row, it sums
  * APP_PAYMENT over that customer's imported credit invoices. It adds a new item whose last field
  * is MoneyMath.subtract of that sum and the STOCK balance, and it adds balance minus payments to
  * the running total.
  */
 public final void loadCustomers(String str4search) {
  dbHelper = new AppDatabaseHelper(this);
  customers.clear();
  Cursor compidcur;
  compidcur = dbHelper.getCompanyId(session.getEmail());
  int comid = DEFAULT_COUNT;
  while (compidcur.moveToNext()) {
   comid = compidcur.getInt(0);
  }
  final Double[] tot_payment1 = {0.0};
  Double ori_outstandingamt = 0.0; //remaining balance
  Double tot_cus_outstanding = 0.0;
  // gettotpayment starts out holding the company-id cursor, and the first loop pass closes it
  // before the first payment query replaces it. With no customers, the close after the loop is the
  // only one it gets.
  Cursor gettotpayment = compidcur;
  // Customers with a positive balance, optionally filtered by name
  ArrayList instItems = new ArrayList<>();
  String query;
  // The two queries differ only in the REG_NAME LIKE clause, so the bind array below must match:
  // one argument for an empty filter, two otherwise.
  if ("".equals(str4search)) {
   query = "SELECT register.REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM register \nWHERE (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (register.COM_ID = ?) AND (register.STOCK > 0)\nORDER BY register.REG_NAME";
  } else {
   query = "SELECT register.REG_ID, register.REG_CODE, register.REG_NAME, register.ADDRESS, register.MOB_1, register.MOB_2, register.MOB_3, register.EMAIL, register.STOCK \nFROM register \nWHERE (register.REG_TYPE = 0) AND (register.FINACT = 0) AND (register.COM_ID = ?) AND (register.STOCK > 0) AND (register.REG_NAME LIKE ?)\nORDER BY register.REG_NAME";
  }
  SQLiteDatabase db = dbHelper.getReadableDatabase();
  Cursor customerCursor;
  if ("".equals(str4search)) {
   customerCursor = db.rawQuery(query, new String[]{Integer.toString(comid)});
  } else {
   // The % on both sides makes this a substring match; for the text ann, a name such as Joanna
   // matches.
   customerCursor = db.rawQuery(query, new String[]{Integer.toString(comid), "%" + str4search + "%"});
  }
  customerCursor.moveToFirst();
  while (!customerCursor.isAfterLast()) {
   instItems.add(new CustomerOutstandingItem(
     customerCursor.getInt(customerCursor.getColumnIndex("REG_ID")),
     customerCursor.getString(customerCursor.getColumnIndex("REG_CODE")),
     customerCursor.getString(customerCursor.getColumnIndex("REG_NAME")),
     customerCursor.getString(customerCursor.getColumnIndex("ADDRESS")),
     customerCursor.getString(customerCursor.getColumnIndex("MOB_1")),
     customerCursor.getString(customerCursor.getColumnIndex("MOB_2")),
     customerCursor.getString(customerCursor.getColumnIndex("MOB_3")),
     customerCursor.getString(customerCursor.getColumnIndex("EMAIL")),
     CursorUtils.getDoubleColumn(customerCursor, "STOCK")
   ));
   customerCursor.moveToNext();
  }
  customerCursor.close();
  for (int q = 0; q < instItems.size(); q++) {
   CustomerOutstandingItem instItem = (CustomerOutstandingItem) instItems.get(q);
   int customerId = instItem.id;
   // The reset keeps the previous customer's sum from carrying over when the payment cursor yields
   // no row.
   tot_payment1[0] = 0.0;
   gettotpayment.close();
   gettotpayment = dbHelper.getReadableDatabase().rawQuery(" SELECT SUM(APP_PAYMENT) AS TOT FROM importedcreditinvoices WHERE FINACT = 0 AND COM_ID = ? AND CUS_ID = ? ",
     new String[]{Integer.toString(comid), Integer.toString(customerId)});
   while (gettotpayment.moveToNext()) {
    tot_payment1[0] = gettotpayment.getDouble(0);
   }
   ori_outstandingamt = MoneyMath.subtract(tot_payment1[0], instItem.balance.doubleValue());
   customers.add(new CustomerOutstandingItem(
     instItem.id,
     instItem.code,
     instItem.name,
     instItem.getAddress(),
     instItem.mobile1,
     instItem.mobile2,
     instItem.mobile3,
     instItem.email,
     ori_outstandingamt
   ));
   // Adds balance minus payments to the total: a STOCK of 500 with 200 in payments adds 300.
   tot_cus_outstanding = (instItem.balance - tot_payment1[0] + tot_cus_outstanding);
  }
  gettotpayment.close();
  // Now we update the ui
  totalLabel.setText("Total: " + String.format("%,.2f", tot_cus_outstanding));
 }

 @Override
 public void onBackPressed() {
  // Back always goes to ReportsActivity and finishes this screen instead of returning to whatever
  // was below it on the stack.
  Intent reportDetails = new Intent(getApplicationContext(), ReportsActivity.class);
  startActivity(reportDetails);
  finish();
 } //back button ends here
}
