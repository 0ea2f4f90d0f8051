/*
 * Lists the current company's stock items through queryItems and prints them as a receipt. The
 * list is narrowed by five filter values received as intent extras and by the text in the amount
 * field. onCreate reads the C1–C5 and DEST extras, wires the list, loads it once and reloads it on
 * every edit of the amount field. loadStock refills the shared items list in place, so each call
 * is followed by notifyDataSetChanged. A long press forwards the item id, the same filters and
 * DEST to the item details screen. printStock builds the receipt from whatever items holds and
 * needs the BLUETOOTH permission; when that is missing, it asks for it and is called again from
 * onRequestPermissionsResult.
 */
package com.lannoren.lannoren.reports;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PriceTierAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.ItemRecord;
import app.listeners.ListDividerDecoration;
import app.listeners.SubmitClickListener;
import app.printing.PrintJob;
import app.printing.PrintTask;
import app.ui.handlers.PhysicalStockBackListener;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.ItemDetailsActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReportPhysicalStockActivity extends AppCompatActivity {
 public CompanyPrefs session;
 public AppDatabaseHelper dbHelper;
 public EditText amountInput;
 public PriceTierAdapter adapter;
 /**
  * Shared with the adapter. loadStock clears and refills it, and printStock reads whatever it
  * currently holds, so a print reflects the last filter applied.
  */
 public final ArrayList items = new ArrayList<>();
 /**
  * onCreate replaces these five values with the C1–C5 extras. They are passed unchanged to
  * queryItems and sent back out under the same keys on a long press.
  */
 public String categoryFilter = "";
 public String brandFilter = "";
 public String supplierFilter = "";
 public String groupFilter = "";
 public String locationFilter = "";
 /**
  * Filled from the DEST extra and forwarded with the same key; nothing in this screen branches on
  * it.
  */
 public String destination = "";
 public static final int DEFAULT_COUNT = 0;

 @Override public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  session = new CompanyPrefs(getApplicationContext());
  if (session.getModUser() == DEFAULT_COUNT) {
   session.clearKeepCompany();
   //Launching the login activity
   Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
   startActivity(intent);
   finish();
  }
  // SQLite database handler
  dbHelper = new AppDatabaseHelper(this);
  setContentView(R.layout.activity_report_stock);
  Intent intent2 = getIntent();
  this.categoryFilter = intent2.getStringExtra("C1");
  this.brandFilter = intent2.getStringExtra("C2");
  this.supplierFilter = intent2.getStringExtra("C3");
  this.groupFilter = intent2.getStringExtra("C4");
  this.locationFilter = intent2.getStringExtra("C5");
  this.destination = intent2.getStringExtra("DEST");
  setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
  Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
  toolbar.setTitle("Current Stock");
  toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
  toolbar.setNavigationOnClickListener(new PhysicalStockBackListener(this));
  amountInput = (EditText) findViewById(R.id.txtAmount);
  Button printButton = (Button) findViewById(R.id.btnRStockPrint);
  RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
  adapter = new PriceTierAdapter(items, "CT");
  RecyclerView.LayoutManager instLayoutManager4search = new LinearLayoutManager(getApplicationContext());
  recyclerView.setLayoutManager(instLayoutManager4search);
  recyclerView.setItemAnimator(new DefaultItemAnimator());
  recyclerView.setAdapter(adapter);

  Cursor compidcur = dbHelper.getCompanyId(session.getEmail());
  int comid = DEFAULT_COUNT;
  while (compidcur.moveToNext()) {
   comid = compidcur.getInt(0);
  }
  compidcur.close();
  // The first load uses the amount field's current trimmed text, which is normally empty at
  // creation, so queryItems is limited only by the five filters.
  loadStock(this.categoryFilter, this.brandFilter, this.supplierFilter, this.groupFilter, this.locationFilter,
    amountInput.getText().toString().trim());
  adapter.notifyDataSetChanged();

  recyclerView.addOnItemTouchListener(new com.lannoren.lannoren.RecyclerItemTouchListener(getApplicationContext(), recyclerView,
    new com.lannoren.lannoren.RecyclerItemTouchListener.ItemClickCallback() {
     @Override public void onItemClick(int position) { }

     @Override public void onItemLongClick(int position) {
      Intent reportDetails = new Intent(getApplicationContext(), ItemDetailsActivity.class);
      // Position indexes items directly, so the lookup relies on the adapter showing the rows in
      // the same order as the list.
      reportDetails.putExtra("ITEM_ID", Integer.toString(((ItemRecord) items.get(position)).id.intValue()));
      // The filters and DEST travel with the item id under the same keys this screen read them
      // from.
      reportDetails.putExtra("C1", categoryFilter.trim());
      reportDetails.putExtra("C2", brandFilter.trim());
      reportDetails.putExtra("C3", supplierFilter.trim());
      reportDetails.putExtra("C4", groupFilter.trim());
      reportDetails.putExtra("C5", locationFilter.trim());
      reportDetails.putExtra("DEST", destination.trim());
      startActivity(reportDetails);
     }
    }
  ));
  Drawable dividerDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator);
  //Decoration
  recyclerView.addItemDecoration(new ListDividerDecoration(dividerDrawable));

  //Search field search or reset
  amountInput.addTextChangedListener(new TextWatcher() {
   @Override
   public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
   }

   @Override
   public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
    // Every change reloads, so clearing the field brings back the full list.
    loadStock(categoryFilter, brandFilter, supplierFilter, groupFilter, locationFilter,
      amountInput.getText().toString().trim());
    // Without this call the adapter keeps its old row count after items is cleared and refilled.
    adapter.notifyDataSetChanged();
   }

   @Override
   public void afterTextChanged(Editable arg0) {
   }
  }); //addtextlistener ends here //edittext

  printButton.setOnClickListener(new SubmitClickListener(this, 3));
 } //onCreate ends here//

 /**
  * Each call clears items and resolves the company id from the session email, using 0 if no row
  * comes back. It then runs queryItems with the five filters and the amount text, with 0, an empty
  * string and 0 as the other arguments. Each returned record is copied field by field into a new
  * ItemRecord that is appended to items.
  */
 public final void loadStock(String category, String brand, String supplier, String group, String location, String str4amount) {
  dbHelper = new AppDatabaseHelper(this);
  items.clear();
  Cursor compidcur;
  compidcur = dbHelper.getCompanyId(session.getEmail());
  int comid = DEFAULT_COUNT;
  while (compidcur.moveToNext()) {
   comid = compidcur.getInt(0);
  }
  compidcur.close();
  // Get ALL CURRENT STOCK
  ArrayList<ItemRecord> instItems = dbHelper.queryItems(comid, 0, category, brand, supplier, group, location,
    str4amount, "", 0);
  for (int q = 0; q < instItems.size(); q++) {
   ItemRecord instItem = instItems.get(q);
   items.add(new ItemRecord(
     instItem.id,
     instItem.code,
     instItem.name,
     instItem.altName,
     instItem.unit,
     instItem.costPrice,
     instItem.stock,
     instItem.free,
     instItem.retailPrice,
     instItem.wholesalePrice,
     instItem.price1,
     instItem.price2,
     instItem.price3,
     instItem.price4,
     instItem.price5,
     instItem.mf,
     instItem.ex,
     instItem.bt,
     instItem.im,
     instItem.category
   ));
  }
 }

 /**
  * Printing requires the BLUETOOTH permission. Without it, the permission is requested with code
  * 1, and a grant calls this method again.
  */
 public final void printStock() {
  boolean permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED; // checkSelfPermission ends here
  if (permissionCheck) {
   AsyncTask<PrintJob, Integer, Integer> printTask = new PrintTask(this);
   Cursor compidcur;
   compidcur = dbHelper.getCompanyId(session.getEmail());
   int comid = DEFAULT_COUNT;
   while (compidcur.moveToNext()) {
    comid = compidcur.getInt(0);
   }
   compidcur.close();
   // printer paper size setting of the company
   Cursor getprinttypecur;
   // The last row of the paper size setting is used. An empty result leaves printerType empty,
   // which falls back to the 2 Inch layout below.
   getprinttypecur = dbHelper.getSettingValue1(comid, "settings_printer_paper_size");
   String printerType = "";
   while (getprinttypecur.moveToNext()) {
    printerType = getprinttypecur.getString(0);
   }
   getprinttypecur.close();
   // The time is formatted once here for the Date line; the closing line of the receipt formats
   // the current time again with the same pattern.
   SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
   String format = s.format(new Date());
   Cursor getsalescur = dbHelper.getUserName(session.getModUser());
   String username = "";
   while (getsalescur.moveToNext()) {
    username = getsalescur.getString(0);
   }
   getsalescur.close();

   String pagewidth = printerType;
   if ("".equals(printerType)) {
    pagewidth = "2 Inch";
   }

   // The width and row count for each paper size go into PrintJob along with 203. Only an exact
   // match on 3 Inch picks the wider layout; any other stored value, including unknown text, uses
   // the two-inch one.
   int threeinchrows = 47;
   int twoinchrows = 32;
   float threeinchwidth = 70;
   float twoinchwidth = 48;
   if ("3 Inch".equals(pagewidth)){
    PrintJob mPrintJob = new PrintJob(null, 203, threeinchwidth, threeinchrows);
    String allitems = "";
    // Each item becomes its name after [L] and its stock in bold after [R], followed by a rule
    // line as wide as this layout's header rules.
    for (int q = 0; q < items.size(); q++) {
     allitems += "[L]" + ((ItemRecord) items.get(q)).name + "[R]<b>" + ((ItemRecord) items
       .get(q)).stock + "\n[C]------------------------------------------------\n";
    }
    // The receipt is built from the company name, the Physical Stock title, the Date line, an
    // ITEM/STOCK header between double rules, the item lines and a closing timestamp line.
    String content = "[L]\n" + "[C]<b><font size='tall'>"+session.getCompany()+"</font></b>\n[C]Physical Stock\n" +
      "[C]------------------------------------------------"+
      "\n[L]Date[L]"+ format +"\n"
      +"[C]================================================"
      +"\n[L]ITEM[R]STOCK"
      +"\n[C]================================================\n"
      + allitems
      + "[C]------------------------------------------------\n[C]"
      + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
      + "\n"+ "[C]Software by: www.pos-vendor.example";
    mPrintJob.textToPrint = content;
    // printTask is created before the branch, and exactly one of the two branches executes it with
    // its single job.
    printTask.execute(mPrintJob);

   }else{
    // Same structure as the three-inch branch, with the narrower width, the smaller row count and
    // shorter rule lines.
    PrintJob mPrintJob = new PrintJob(null, 203, twoinchwidth, twoinchrows);
    String allitems = "";
    for (int q = 0; q < items.size(); q++) {
     allitems += "[L]" + ((ItemRecord) items.get(q)).name + "[R]<b>" + ((ItemRecord) items
       .get(q)).stock + "\n[C]--------------------------------\n";
    }
    String content = "[L]\n" + "[C]<b><font size='tall'>"+session.getCompany()+"</font></b>\n[C]Physical Stock\n" +
      "[C]--------------------------------"+ "\n[L]Date[L]"+ format +"\n"+
      "[C]================================\n[L]ITEM[R]STOCK\n[C]================================\n"
      + allitems
      + "[C]--------------------------------\n[C]"
      + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
      + "\n"+ "[C]Software by: www.pos-vendor.example";
    mPrintJob.textToPrint = content;
    printTask.execute(mPrintJob);
   }
  } else {
   // Ask for the permission; printing resumes in onRequestPermissionsResult
   ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, 1);
  }
 }

 @Override
 public void onBackPressed() {
  // Back always goes to ReportsActivity and finishes this screen instead of returning to the item
  // details or filter screen.
  Intent reportDetails = new Intent(getApplicationContext(), ReportsActivity.class);
  startActivity(reportDetails);
  finish();
 } //back button ends here

 @Override // Look for BLUETOOTH permission
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  // Only request code 1, the one printStock uses, is handled. A denial or an empty result array
  // does nothing, so printing stays stopped until the user triggers it again.
  switch (requestCode) {
   case 1: {
    // If request is cancelled, the result arrays are empty.
    if (grantResults.length > 0
     && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
     // permission was granted, do the print task
     printStock();
    }
    return;
   }
  }
 }

}
