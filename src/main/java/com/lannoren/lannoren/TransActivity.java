/*
 * Runs the billing screen, which lists saved quotations or invoices for the signed-in company user
 * and helps pick a customer for a new bill. onCreate first sends the user to login if the session
 * has no user, then reads the company id and the settings flags from SQLite, and wires the views.
 * loadTransactions refills the shared bills list that billAdapter shows, and the radio buttons and
 * the cancelled-bills switch call it again. Typing in the customer field queries the register
 * table for suggestions and then calls updateCustomerDetails, which fills the name, address and
 * balance labels. The bill type and sales representative spinners store the choice as default
 * codes that the next onCreate reads back. Location tracking starts only when the GPS setting is
 * on, from onCreate, onResume or a granted permission request.
 */
package com.lannoren.lannoren;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.lannoren.lannoren.activities.CreditInvoicesActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import app.adapters.BillSummaryAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.CompanyProfile;
import app.listeners.ActionClickListener2;
import app.listeners.ActionClickListener3;
import app.listeners.ButtonClickListener2;
import app.listeners.ServerCallbacks;
import app.listeners.ListDividerDecoration;
import app.listeners.MultiScreenClickListener;
import app.listeners.NavigateClickListener;
import app.listeners.NavigationClickListener3;
import app.listeners.ReportLaunchClickListener;
import app.listeners.TransItemMoveHandler;
import app.listeners.TransLongClickListener;

import app.toast.ToastUtils;
import androidx.appcompat.app.AppCompatActivity;
import app.handlers.NextClickListener;

import java.util.ArrayList;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

/**
 * UI state and settings live in fields rather than locals because the anonymous listeners created
 * in onCreate read and change them after onCreate has returned.
 */
public class TransActivity extends AppCompatActivity {
	// Location client, created only when the GPS tracker setting is on.
	public FusedLocationProviderClient locationTracker;
	/**
	 * Boxed coordinates that start at 0.0, so a reader sees 0.0 rather than null before any
	 * location result has been stored.
	 */
	public Double longitude = 0.0D;
	public Double latitude = 0.0D;
	/**
	 * Used both as the numeric zero in queries and as the default for every settings flag below.
	 */
	public static final int ZERO = 0;
	// Datos de sesión del usuario.
	public CompanyPrefs session;
	/**
	 * Each flag is 1 when its feature is turned off; onCreate reads them from the settings table,
	 * and they stay 0 when no setting row exists because the cursor loop never runs.
	 */
	public Integer newCustomerDisabled = ZERO;
	public Integer billTypeChangeDisabled = ZERO;
	public Integer cashInvoicingDisabled = ZERO;
	public Integer billCancellationDisabled = ZERO;

	// Muestro nombre, dirección y saldo del cliente según el código escrito en el campo.
	public final void updateCustomerDetails(Integer searchInUnicode) {
		String val = customerCodeInput.getText().toString();
		String code = "";
		// For "John Silva [C001]" this yields "C001". The final check keeps substring from
		// throwing: for "A]B[" the last "]" comes before the last "[", so code stays "".
		if (val.length() > ZERO && val.contains("[") && val.contains("]") && val.lastIndexOf("]") > val.lastIndexOf("[")) {
			int startIndex = val.lastIndexOf("[");
			int endIndex = val.lastIndexOf("]");
			code = val.substring(startIndex + 1, endIndex);
		}
		String regName = "";
		String regAddress = "";
		Double stock = 0.00D;
		Cursor customerUnicodeName;
		Cursor customerUnicodeAddress;
		// The loop keeps the first column of the last row, so masterUserId stays 0 when the email
		// has no company row.
		Cursor cursorMasterUserId = dbHelper.getCompanyId(session.getEmail());
		int masterUserId = 0;
		while (cursorMasterUserId.moveToNext()) {
			masterUserId = cursorMasterUserId.getInt(0);
		}
		cursorMasterUserId.close();
		if (searchInUnicode == 1) {
			customerUnicodeName = dbHelper.getRegisterNameUnicode(masterUserId, code, 0);
			while (customerUnicodeName.moveToNext()) {
				regName = customerUnicodeName.getString(0);
			}
			customerUnicodeAddress = dbHelper.getRegisterAddressUnicode(masterUserId, code, 0);
			while (customerUnicodeAddress.moveToNext()) {
				regAddress = customerUnicodeAddress.getString(0);
			}
			customerUnicodeAddress.close();
		} else {
			customerUnicodeName = dbHelper.getRegisterName(masterUserId, code, 0);
			while (customerUnicodeName.moveToNext()) {
				regName = customerUnicodeName.getString(0);
			}
			Cursor customerAddress = dbHelper.getRegisterAddress(masterUserId, code, 0);
			while (customerAddress.moveToNext()) {
				regAddress = customerAddress.getString(0);
			}
			customerAddress.close();
		}
		// This variable holds whichever name cursor either branch opened, so this single close
		// covers both paths.
		customerUnicodeName.close();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Arguments follow the placeholders in order: register type 0, the parsed code, then the
		// company id.
		String[] selectArgs = new String[]{Integer.toString(ZERO), code, Integer.toString(masterUserId)};
		Cursor cursorStock = db.rawQuery("select STOCK from register where REG_TYPE = ? AND REG_CODE = ? AND COM_ID = ?", selectArgs);
		while (cursorStock.moveToNext()) {
			stock = cursorStock.getDouble(0);
		}
		cursorStock.close();
		customerNameLabel.setText(regName);
		customerAddressLabel.setText(regAddress);
		// Default-locale formatting, so 1234.5 shows as "1234.50", or "1234,50" in a comma-decimal
		// locale. The click listener on this label formats 0.0 the same way, so its comparison
		// still matches.
		customerOutstandingLabel.setText(String.format("%.2f", stock));
		if ("".equals(regAddress)) {
			customerAddressLabel.setText("...");
		}
		// The "press for detail" hint shows only for a nonzero balance, which matches the case
		// where tapping the balance opens the credit invoices screen.
		if (stock == 0.00D) {
			detailHintLabel.setVisibility(View.INVISIBLE);
		} else {
			detailHintLabel.setVisibility(View.VISIBLE);
		}
		// The keyboard is hidden only once a real customer name is found, so it stays up while the
		// typed text matches nothing.
		if (!"".equals(regName.trim())) {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Final because billAdapter holds this same list; loadTransactions clears and refills it in
	 * place, and each caller must then call notifyDataSetChanged to redraw.
	 */
	public final ArrayList<CompanyProfile> bills = new ArrayList<>();
	public BillSummaryAdapter billAdapter;
	public TextView customerNameLabel;
	public TextView customerAddressLabel;
	public TextView customerOutstandingLabel;
	public TextView salesRepLabel;
	public TextView tradeRouteLabel;
	public TextView detailHintLabel;
	public Switch cashCustomerSwitch;
	public AutoCompleteTextView customerCodeInput;
	public EditText billNoField;
	public Spinner billTypeSpinner;
	public Spinner tradeRouteSpinner;
	public Spinner salesRepSpinner;

	/**
	 * Set by the balance label's click listener from getRegisterId; it keeps its previous value
	 * when that lookup returns no row.
	 */
	public int customerId = 0;
	public RadioButton quotationRadio;
	public RadioButton invoiceRadio;
	public int selectedCustomerId = 0;
	public AppDatabaseHelper dbHelper;
	/**
	 * Company id read in onCreate, used for the settings reads and by the spinner listeners when
	 * they store default codes.
	 */
	public int userId = 0;
	// Transaction type: 9 for quotations, 2 for invoices.
	public int transType = 2;
	public RecyclerView recyclerView;
	/**
	 * Reference number taken from the REF_NO extra and shown in the bill number field.
	 */
	public String refNo = "";
	public Integer searchInUnicode = ZERO;
	public Integer showCancelledBills = ZERO;
	public Integer gpsTrackerEnabled = ZERO;

	// Cargo la lista de transacciones desde SQLite.
	public final void loadTransactions(Integer transType, Integer searchInUnicode, Integer showCancelledBills) {
		dbHelper.close();
		dbHelper = new AppDatabaseHelper(this);
		bills.clear();
		Cursor cursorMasterUserId = dbHelper.getCompanyId(session.getEmail());
		int masterUserId = 0;
		while (cursorMasterUserId.moveToNext()) {
			masterUserId = cursorMasterUserId.getInt(0);
		}
		cursorMasterUserId.close();
		// Only the transaction type, the unicode flag and the cancelled flag change between
		// reloads; the other arguments are the same literals on every call.
		ArrayList<CompanyProfile> billsArrayList = dbHelper.searchTransactions(masterUserId, session.getModUser(), transType, searchInUnicode, showCancelledBills, 1, "", "", "ALL", "ALL", "ALL");
		for (int i = 0; i < billsArrayList.size(); i++) {
			CompanyProfile bill = billsArrayList.get(i);
			// The last three characters of the date (code) are dropped, so a 19-character value
			// becomes 16; a value shorter than three characters throws. A non-blank reference
			// (phone) is put in front of the street: "A" and street "Main" give "(A) Main".
			bills.add(new CompanyProfile(ZERO, bill.userId, "", bill.storeId,
					bill.email, bill.phone, ZERO, bill.rank, bill.code.substring(ZERO, bill.code.length() - 3),
					"", "", ZERO,
					"", ("".equals(bill.phone.trim()))
					? bill.street
					: "(" + bill.phone + ") " + bill.street,
					ZERO, "", "", bill.getAddress(), "", "", "", "",
					bill.pageCount, bill.latitude, bill.longitude, bill.logoUrl, bill.discountRate, bill.taxRate,
					bill.totalAmount, bill.balance, "", ""));
		}
	}


	/**
	 * Unchecks the invoice radio explicitly, switches to type 9 and reloads; loadTransactions must
	 * finish before notifyDataSetChanged so the adapter redraws the new rows.
	 */
	public final View.OnClickListener quotationClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			invoiceRadio.setChecked(false);
			transType = 9;
			loadTransactions(transType, searchInUnicode, showCancelledBills);
			billAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Mirror of the quotation listener for invoices, type 2.
	 */
	public final View.OnClickListener invoiceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			quotationRadio.setChecked(false);
			transType = 2;
			loadTransactions(transType, searchInUnicode, showCancelledBills);
			billAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Overwrites both coordinates with the newest location carried by each result.
	 */
	public final LocationCallback locationCallback = new LocationCallback() {
		@Override
		public final void onLocationResult(LocationResult locationResult) {
			Location location = locationResult.getLastLocation();
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}
	};


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry, even though the customer field is given focus at the
		// end of onCreate.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_billing);
		Context context = this.getApplicationContext();
		session = new CompanyPrefs(context);
		// A mod user of 0 means nobody is signed in, so the session is cleared and the login
		// screen opens.
		if (session.getModUser() == 0) {
			session.clearKeepCompany();
			context = this.getApplicationContext();
			startActivity(new Intent(context, UserLoginActivity.class));
			finish();
			return;
		}
		Toolbar toolbar = findViewById(R.id.my_toolbar);
		toolbar.setTitle("Billing");
		toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
		quotationRadio = findViewById(R.id.radioQot);
		invoiceRadio = findViewById(R.id.radioInv);
		Button nextButton = findViewById(R.id.btnNext);
		Button cancelButton = findViewById(R.id.btnClearCusCode);
		Button addCustomerButton = findViewById(R.id.btnTransAddNewCustomer);
		Button billingReportButton = findViewById(R.id.btnBillingReport);
		Button itemsSummaryButton = findViewById(R.id.btnItemSummary);
		Button customerHistoryButton = findViewById(R.id.btnCustomerHistory);
		ImageButton mapsButton = findViewById(R.id.btnLocationOnMap);
		billTypeSpinner = findViewById(R.id.spnBillType);
		tradeRouteSpinner = findViewById(R.id.spnTradeRoute);
		salesRepSpinner = findViewById(R.id.spnSalesRepresentative);
		tradeRouteLabel = findViewById(R.id.txtTradeRouteName);
		billNoField = findViewById(R.id.txtBillNo);
		customerCodeInput = findViewById(R.id.txtCustomerCode);
		customerNameLabel = findViewById(R.id.lblCusName);
		customerAddressLabel = findViewById(R.id.lblCusAddress);
		customerOutstandingLabel = findViewById(R.id.lblCustomerOutstanding);
		detailHintLabel = findViewById(R.id.lblPressForDetailView);
		salesRepLabel = findViewById(R.id.lblSalesRepresentative);
		Switch cancelledBillsSwitch = findViewById(R.id.swListCancelledBills);
		cashCustomerSwitch = findViewById(R.id.swCashCustomer);
		// Suggestions appear after the first typed character, and focusing the field selects its
		// text so new typing replaces the old customer.
		customerCodeInput.setThreshold(1);
		customerCodeInput.setSelectAllOnFocus(true);
		recyclerView = findViewById(R.id.recycler_view);
		// The adapter is bound to the empty list here; rows appear after loadTransactions and the
		// notify call further down.
		billAdapter = new BillSummaryAdapter(bills);
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(billAdapter);
		// Created here only until the first loadTransactions call replaces it.
		dbHelper = new AppDatabaseHelper(this);
		Cursor cursorMasterUserId = dbHelper.getCompanyId(session.getEmail());
		while (cursorMasterUserId.moveToNext()) {
			userId = cursorMasterUserId.getInt(0);
		}
		cursorMasterUserId.close();
		Cursor cursorSearchInUnicode = dbHelper.getSettingValue1(userId, "settings_search_in_unicode");
		while (cursorSearchInUnicode.moveToNext()) {
			searchInUnicode = cursorSearchInUnicode.getInt(0);
			// Unicode search stays off whatever the stored setting says.
			searchInUnicode = 0;
		}
		cursorSearchInUnicode.close();
		// Each setting cursor follows the same pattern: the last row wins, a missing row keeps the
		// default 0, and the cursor is closed right after.
		Cursor cursor = dbHelper.getSettingValue1(userId, "settings_disable_new_customer_registration");
		while (cursor.moveToNext()) {
			newCustomerDisabled = cursor.getInt(0);
		}
		cursor.close();
		Cursor cursor1 = dbHelper.getSettingValue1(userId, "settings_disable_bill_type_change");
		while (cursor1.moveToNext()) {
			billTypeChangeDisabled = cursor1.getInt(0);
		}
		cursor1.close();
		Cursor cursor2 = dbHelper.getSettingValue1(userId, "settings_disable_cash_invoicing");
		while (cursor2.moveToNext()) {
			cashInvoicingDisabled = cursor2.getInt(0);
		}
		cursor2.close();
		Cursor cursor3 = dbHelper.getSettingValue1(userId, "settings_disable_bill_cancellation");
		while (cursor3.moveToNext()) {
			billCancellationDisabled = cursor3.getInt(0);
		}
		cursor3.close();
		Cursor tracker = dbHelper.getSettingValue1(userId, "settings_enable_gps_tracker");
		while (tracker.moveToNext()) {
			gpsTrackerEnabled = tracker.getInt(0);
		}
		tracker.close();
		// locationTracker is created only here, and ensureLocationTracking uses it, so the later
		// callers also check gpsTrackerEnabled before calling it.
		if (gpsTrackerEnabled == 1) {
			locationTracker = LocationServices.getFusedLocationProviderClient(this);
			ensureLocationTracking();
		}
		if (newCustomerDisabled == 1) {
			addCustomerButton.setVisibility(View.GONE);
		}
		if (billTypeChangeDisabled == 1) {
			billTypeSpinner.setEnabled(false);
		}
		if (cashInvoicingDisabled == 1) {
			cashCustomerSwitch.setEnabled(false);
		}
		// The text watcher is attached further down, so setting the text here triggers no lookup
		// by itself; hence the explicit updateCustomerDetails call.
		if (getIntent().getStringExtra("CUS_CODE") != null) {
			customerCodeInput.setText(getIntent().getStringExtra("CUS_CODE"));
			updateCustomerDetails(searchInUnicode);
		}
		if (getIntent().getStringExtra("REF_NO") != null) {
			refNo = getIntent().getStringExtra("REF_NO");
			billNoField.setText(refNo);
		}
		// A non-numeric extra throws NumberFormatException. Only 9 checks the quotation radio; any
		// other value, for example "5", checks the invoice radio but transType keeps 5 for
		// loading.
		if (getIntent().getStringExtra("TRANS_TYPE") != null) {
			transType = Integer.parseInt(getIntent().getStringExtra("TRANS_TYPE"));
			if (transType == 9) {
				quotationRadio.setChecked(true);
				invoiceRadio.setChecked(false);
			} else {
				quotationRadio.setChecked(false);
				invoiceRadio.setChecked(true);
			}
		}
		// Runs after the extras are read so that a TRANS_TYPE passed in picks which list is
		// loaded.
		loadTransactions(transType, searchInUnicode, showCancelledBills);
		billAdapter.notifyDataSetChanged();
		// A long press opens the bill editor for that row, passing its stored id, the selected
		// bill type and the current type, then finishes this screen. It needs a selected bill
		// type, since getSelectedItem is dereferenced directly.
		recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new RecyclerItemTouchListener.ItemClickCallback() {
			@Override
			public void onItemLongClick(int position) {
				if (position != -1) {
					Intent intent = new Intent(getApplicationContext(), com.lannoren.lannoren.TransContActivity.class);
					intent.putExtra("TRANS_ID", Long.toString(bills.get(position).userId));
					intent.putExtra("BILL_TYPE", billTypeSpinner.getSelectedItem().toString());
					intent.putExtra("TRANS_TYPE", Integer.toString(transType));
					intent.putExtra("BACK_TO", "TRANS");
					startActivity(intent);
					finish();
				}
			}

			// Short taps on a bill are ignored.
			@Override
			public void onItemClick(int position) {

			}
		}));
		ListDividerDecoration divider = new ListDividerDecoration(ContextCompat.getDrawable(getApplicationContext(), R.drawable.item_seperator));
		recyclerView.addItemDecoration(divider);
		// The company id is queried again for this block; each spinner setup below repeats the
		// lookup on its own.
		Cursor cursorDefaultBillType = dbHelper.getCompanyId(session.getEmail());
		int defaultBillTypeUserId = 0;
		while (cursorDefaultBillType.moveToNext()) {
			defaultBillTypeUserId = cursorDefaultBillType.getInt(0);
		}
		cursorDefaultBillType.close();
		String defaultBillType = "";
		Cursor cursorBillType = dbHelper.getCodesByType(defaultBillTypeUserId, "DEFAULT BILL TYPE");
		while (cursorBillType.moveToNext()) {
			defaultBillType = cursorBillType.getString(0);
		}
		cursorBillType.close();
		// getDistinctCode1s is called with 0 here and with 1 for trade routes below; the lists
		// come back in the order the helper returns them.
		ArrayList<String> billTypeList = dbHelper.getDistinctCode1s("BILL TYPES", defaultBillTypeUserId, 0);
		ArrayAdapter<String> billTypeAdapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, billTypeList);
		billTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		billTypeSpinner.setAdapter(billTypeAdapter);
		// ArrayAdapter.getPosition gives -1 when the stored default is not in the list, so a stale
		// default does not map to any row.
		if (!"".equals(defaultBillType)) {
			billTypeSpinner.setSelection(billTypeAdapter.getPosition(defaultBillType));
		}
		Cursor cursorTradeRoute = dbHelper.getCompanyId(session.getEmail());
		int tradeRouteMasterUserId = 0;
		while (cursorTradeRoute.moveToNext()) {
			tradeRouteMasterUserId = cursorTradeRoute.getInt(0);
		}
		cursorTradeRoute.close();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectArgs = new String[]{Integer.toString(tradeRouteMasterUserId)};
		String defaultTradeRoute = "";
		// The default route is the CODE_1 of the last matching row: a TRADE ROUTES code for this
		// company with FINACT 0 and UPPER_LEVEL 1.
		Cursor cursor4 = db.rawQuery("SELECT CODE_1\n" +
				"FROM codes \n" +
				"WHERE FINACT = 0 AND COM_ID = ? AND CODE_TYPE = 'TRADE ROUTES' AND UPPER_LEVEL = 1", selectArgs);
		while (cursor4.moveToNext()) {
			defaultTradeRoute = cursor4.getString(0);
		}
		cursor4.close();
		// The suggestion query in the text watcher treats a selected value of "ALL" as no route
		// filter.
		ArrayList<String> tradeRouteCode1List = dbHelper.getDistinctCode1s("TRADE ROUTES", tradeRouteMasterUserId, 1);
		ArrayAdapter<String> tradeRouteCode1Adapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, tradeRouteCode1List);
		tradeRouteCode1Adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		tradeRouteSpinner.setAdapter(tradeRouteCode1Adapter);
		if (!"".equals(defaultTradeRoute)) {
			tradeRouteSpinner.setSelection(tradeRouteCode1Adapter.getPosition(defaultTradeRoute));
		}
		Cursor cursorSalesRepMasterUserId = dbHelper.getCompanyId(session.getEmail());
		int salesRepMasterUserId = 0;
		while (cursorSalesRepMasterUserId.moveToNext()) {
			salesRepMasterUserId = cursorSalesRepMasterUserId.getInt(0);
		}
		cursorSalesRepMasterUserId.close();
		int modUserId = ZERO;
		// Maps the session's mod user to a user id, used below only to find that user's own
		// register code.
		Cursor cursorUserId = dbHelper.getUserIdByMasterUser(session.getModUser());
		while (cursorUserId.moveToNext()) {
			modUserId = cursorUserId.getInt(0);
		}
		cursorUserId.close();
		String defaultSalesRep = "";
		// The stored DEFAULT REP CODE wins; only when it is empty does the code fall back to the
		// register code linked to this user. The first cursor is closed before it is replaced, and
		// the close after the block covers whichever cursor is current.
		Cursor cursorSalesRep = dbHelper.getCodesByType(salesRepMasterUserId, "DEFAULT REP CODE");
		while (cursorSalesRep.moveToNext()) {
			defaultSalesRep = cursorSalesRep.getString(0);
		}
		if ("".equals(defaultSalesRep)) {
			cursorSalesRep.close();
			cursorSalesRep = dbHelper.getRegisterCodesByRep(salesRepMasterUserId, modUserId);
			while (cursorSalesRep.moveToNext()) {
				defaultSalesRep = cursorSalesRep.getString(0);
			}
		}
		cursorSalesRep.close();
		ArrayList<String> salesRepCodeList = dbHelper.getDistinctRegisterCodes(salesRepMasterUserId, 1);
		ArrayAdapter<String> salesRepCodeAdapter = new ArrayAdapter<>(
				this, android.R.layout.simple_spinner_item, salesRepCodeList);
		salesRepCodeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		salesRepSpinner.setAdapter(salesRepCodeAdapter);
		if (!"".equals(defaultSalesRep)) {
			salesRepSpinner.setSelection(salesRepCodeAdapter.getPosition(defaultSalesRep));
		}
		// Spinner listeners are attached after the adapters and default selections are set, and
		// Android reports the initial selection once the spinner is laid out, so the default is
		// stored again on entry.
		billTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Upsert of the DEFAULT BILL TYPE code: with no existing row (id 0) it inserts,
				// otherwise it updates that row, so the next onCreate preselects this choice.
				Cursor cursorDefaultBillTypeMaster = dbHelper.getCodeMasterIdsByType(userId, "DEFAULT BILL TYPE");
				int defaultBillTypeMasterId = 0;
				while (cursorDefaultBillTypeMaster.moveToNext()) {
					defaultBillTypeMasterId = cursorDefaultBillTypeMaster.getInt(0);
				}
				cursorDefaultBillTypeMaster.close();
				if (defaultBillTypeMasterId == ZERO) {
					dbHelper.insertCode(userId, ZERO, ZERO, "DEFAULT BILL TYPE", billTypeSpinner.getSelectedItem().toString(), "", "", "");
				} else {
					dbHelper.updateCode(defaultBillTypeMasterId, ZERO, "DEFAULT BILL TYPE",
							billTypeSpinner.getSelectedItem().toString(), "", "", "");
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		tradeRouteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Links the chosen route for this company, then shows its CODE_2 in the label, or
				// plain "Trade Route" when none is found.
				dbHelper.linkTradeRoutes(userId, tradeRouteSpinner.getSelectedItem().toString());
				Cursor cursorTradeRouteCode2 = dbHelper.getTradeRouteCode2(userId, tradeRouteSpinner.getSelectedItem().toString());
				String selectedTradeRouteCode2 = "";
				while (cursorTradeRouteCode2.moveToNext()) {
					selectedTradeRouteCode2 = cursorTradeRouteCode2.getString(0);
				}
				cursorTradeRouteCode2.close();
				if ("".equals(selectedTradeRouteCode2)) {
					tradeRouteLabel.setText("Trade Route");
				} else {
					tradeRouteLabel.setText("Trade Route: " + selectedTradeRouteCode2);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		salesRepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Same upsert as the bill type, under DEFAULT REP CODE; the rep name is then
				// looked up with register type 13 for the label.
				Cursor cursorDefaultRepCodeMaster = dbHelper.getCodeMasterIdsByType(userId, "DEFAULT REP CODE");
				int selectedSalesRepMasterId = 0;
				while (cursorDefaultRepCodeMaster.moveToNext()) {
					selectedSalesRepMasterId = cursorDefaultRepCodeMaster.getInt(0);
				}
				cursorDefaultRepCodeMaster.close();
				if (selectedSalesRepMasterId == 0) {
					dbHelper.insertCode(userId, ZERO, ZERO, "DEFAULT REP CODE", salesRepSpinner.getSelectedItem().toString(), "", "", "");
				} else {
					dbHelper.updateCode(selectedSalesRepMasterId, ZERO, "DEFAULT REP CODE", salesRepSpinner.getSelectedItem().toString(), "", "", "");
				}
				Cursor cursorSalesRepName = dbHelper.getRegisterName(userId, salesRepSpinner.getSelectedItem().toString(), 13);
				String selectedSalesRepName = "";
				while (cursorSalesRepName.moveToNext()) {
					selectedSalesRepName = cursorSalesRepName.getString(0);
				}
				cursorSalesRepName.close();
				if ("".equals(selectedSalesRepName)) {
					salesRepLabel.setText("Sales Representative");
				} else {
					salesRepLabel.setText("Sales Representative: " + selectedSalesRepName);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Every change to the text re-runs the suggestion query and then refreshes the customer
		// details, including changes made by code such as the cash switch.
		customerCodeInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				Cursor cursorApplicableMasterUserId = dbHelper.getCompanyId(session.getEmail());
				int applicableMasterUserId = 0;
				while (cursorApplicableMasterUserId.moveToNext()) {
					applicableMasterUserId = cursorApplicableMasterUserId.getInt(0);
				}
				cursorApplicableMasterUserId.close();
				String searchText = customerCodeInput.getText().toString();
				// Needs a selected trade route, since getSelectedItem is dereferenced directly.
				String tradeRoute = tradeRouteSpinner.getSelectedItem().toString();
				ArrayList<String> registerCodeList = new ArrayList<>();
				SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
				String cashFilter = "";
				// In the "ALL" case this string is not only an ordering: it finishes the WHERE
				// clause after the builder's trailing "AND ", so that query has one placeholder.
				// The route branch replaces it with a plain ORDER BY.
				String orderBy = "COM_ID = ? order by REG_NAME";
				StringBuilder builder;
				// Quotes are blanked out so the typed text cannot close the LIKE literal.
				if (tradeRoute.equals("ALL")) {
					if (searchInUnicode == 1) {
						builder = new StringBuilder("select CASE REG_NAME_UNICODE  WHEN '' (REG_NAME || ' [' || REG_CODE ||']')  ELSE (REG_NAME_UNICODE || ' [' || REG_CODE ||']')  END  REG_CODE from register where REG_TYPE = 0 AND REG_NAME_UNICODE LIKE '%");
						builder.append(searchText.replace("'", " "));
						builder.append("%' AND ");
						if (cashInvoicingDisabled == 1) {
							cashFilter = " (REG_CODE <> 'CASH') AND\n";
						}
					} else {
						builder = new StringBuilder("select (REG_NAME || ' [' || REG_CODE ||']') as REG_CODE from register where REG_TYPE = 0 AND REG_NAME LIKE '%");
						builder.append(searchText.replace("'", " "));
						builder.append("%' AND ");
						if (cashInvoicingDisabled == 1) {
							cashFilter = " (REG_CODE <> 'CASH') AND\n";
						}
					}
				} else {
					orderBy = "ORDER BY register.REG_NAME";
					if (searchInUnicode == 1) {
						builder = new StringBuilder("select CASE REG_NAME_UNICODE  WHEN '' (register.REG_NAME ||register. ' [' || REG_CODE ||']')  ELSE (register.REG_NAME_UNICODE || ' [' || register.REG_CODE ||']')  END  REG_CODE, register.REG_NAME FROM codes INNER JOIN\ntraderoutes ON codes.CODE_ID = traderoutes.ROUTE_ID INNER JOIN\nregister ON traderoutes.CUS_ID = register.MAS_REG_ID\nWHERE (codes.CODE_TYPE = 'TRADE ROUTES') AND (codes.CODE_1 = ?) AND (register.REG_TYPE = 0) AND (register.REG_NAME_UNICODE LIKE '%");
						builder.append(searchText.replace("'", " "));
						// The route query binds four values: the route's CODE_1 and the company id
						// for each of register, traderoutes and codes.
						builder.append("%') AND (register.FINACT = 0) AND (traderoutes.FINACT = 0) AND (codes.FINACT = 0) AND \n(register.COM_ID = ?) AND (traderoutes.COM_ID = ?) AND (codes.COM_ID = ?)\n");
						if (cashInvoicingDisabled == 1) {
							cashFilter = " AND (register.REG_CODE <> 'CASH')\n";
						}
					} else {
						builder = new StringBuilder("SELECT (register.REG_NAME || ' [' || register.REG_CODE ||']') as REG_CODE, register.REG_NAME\nFROM codes INNER JOIN\ntraderoutes ON codes.CODE_ID = traderoutes.ROUTE_ID INNER JOIN\nregister ON traderoutes.CUS_ID = register.MAS_REG_ID\nWHERE (codes.CODE_TYPE = 'TRADE ROUTES') AND (codes.CODE_1 = ?) AND (register.REG_TYPE = 0) AND (register.REG_NAME LIKE '%");
						builder.append(searchText.replace("'", " "));
						builder.append("%') AND (register.FINACT = 0) AND (traderoutes.FINACT = 0) AND (codes.FINACT = 0) AND \n(register.COM_ID = ?) AND (traderoutes.COM_ID = ?) AND (codes.COM_ID = ?)\n");
						if (cashInvoicingDisabled == 1) {
							cashFilter = " AND (register.REG_CODE <> 'CASH')\n";
						}
					}
				}
				// The cash filter ends with AND in the "ALL" case so it can come before the COM_ID
				// clause, and starts with AND in the route case so it can follow the COM_ID
				// clauses.
				String query = builder.append(cashFilter).append(orderBy).toString();
				Cursor cursorCodes;
				// Argument arrays must match the placeholder count built above: one value for
				// "ALL", four otherwise.
				if (tradeRoute.equals("ALL")) {
					cursorCodes = readableDatabase.rawQuery(query, new String[]{Integer.toString(applicableMasterUserId)});
				} else {
					cursorCodes = readableDatabase.rawQuery(query,
							new String[]{tradeRoute, Integer.toString(applicableMasterUserId), Integer.toString(applicableMasterUserId),
									Integer.toString(applicableMasterUserId)});
				}
				// On an empty result isAfterLast is already true after moveToFirst, so the loop
				// adds nothing and the field gets an empty suggestion list.
				cursorCodes.moveToFirst();
				while (!cursorCodes.isAfterLast()) {
					// REG_CODE here is the "Name [CODE]" display string, which
					// updateCustomerDetails later parses back to the bare code.
					registerCodeList.add(cursorCodes.getString(cursorCodes.getColumnIndex("REG_CODE")));
					cursorCodes.moveToNext();
				}
				cursorCodes.close();
				ArrayAdapter<String> registerCodeAdapter = new ArrayAdapter<>(
						TransActivity.this, android.R.layout.simple_list_item_1, registerCodeList);
				// A new adapter replaces the suggestion list on every keystroke.
				customerCodeInput.setAdapter(registerCodeAdapter);
			}

			// Choosing a suggestion sets the text, so this runs the detail lookup for the chosen
			// customer.
			public void afterTextChanged(Editable arg0) {
				updateCustomerDetails(searchInUnicode);
			}
		});
		customerCodeInput.setOnLongClickListener(new TransLongClickListener(this));
		toolbar.setNavigationOnClickListener(new ActionClickListener2(this, 0));
		itemsSummaryButton.setOnClickListener(new MultiScreenClickListener(this, 1));
		customerHistoryButton.setOnClickListener(new ReportLaunchClickListener(this, 1));
		billingReportButton.setOnClickListener(new NextClickListener(this, 2));
		addCustomerButton.setOnClickListener(new NavigationClickListener3(this, 0));
		mapsButton.setOnClickListener(new ActionClickListener3(this, 1));
		nextButton.setOnClickListener(new ButtonClickListener2(this, 1));
		cancelButton.setOnClickListener(new NavigateClickListener(this, 1));
		// Opens the credit invoices screen for the typed customer only when the label shows a
		// nonzero balance, compared as text in the same format the label was filled with. This
		// screen is not finished, so back returns here.
		customerOutstandingLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!String.format("%.2f", 0.0D).equals(customerOutstandingLabel.getText().toString())) {
					if (v.getId() == R.id.lblCustomerOutstanding) {
						int outstandingUserId = userId;
						String selectedCodeWithMasterId = customerCodeInput.getText().toString();
						String selectedCustomerCode = "";
						if (selectedCodeWithMasterId.length() > ZERO && selectedCodeWithMasterId.contains("[") && selectedCodeWithMasterId.contains("]") && selectedCodeWithMasterId.lastIndexOf("]") > selectedCodeWithMasterId.lastIndexOf("[")) {
							int startIndex = selectedCodeWithMasterId.lastIndexOf("[");
							int endIndex = selectedCodeWithMasterId.lastIndexOf("]");
							selectedCustomerCode = selectedCodeWithMasterId.substring(startIndex + 1, endIndex);
						}
						// The customer code is parsed from the field again, with the same bracket
						// rule as updateCustomerDetails, then mapped to a register id.
						Cursor cursorCustomerId = dbHelper.getRegisterId(outstandingUserId, 0, selectedCustomerCode);
						while (cursorCustomerId.moveToNext()) {
							customerId = cursorCustomerId.getInt(0);
						}
						cursorCustomerId.close();
						Intent intent = new Intent(getApplicationContext(), CreditInvoicesActivity.class);
						intent.putExtra("CUS_ID", Integer.toString(customerId));
						intent.putExtra("DESTINATION", "BILLING");
						startActivity(intent);
					}
				}
			}
		});
		quotationRadio.setOnClickListener(quotationClickListener);
		invoiceRadio.setOnClickListener(invoiceClickListener);
		// Swiping bills is only available while bill cancellation is allowed.
		if (billCancellationDisabled == 0) {
			TransItemMoveHandler itemTouchHelperCallback = new TransItemMoveHandler(TransActivity.this, TransActivity.this);
			new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(recyclerView);
		}
		// Both branches store the flag and reload, so the list always follows the switch for the
		// current transaction type.
		cancelledBillsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showCancelledBills = 1;
					loadTransactions(transType, searchInUnicode, showCancelledBills);
					billAdapter.notifyDataSetChanged();
				} else {
					showCancelledBills = 0;
					loadTransactions(transType, searchInUnicode, showCancelledBills);
					billAdapter.notifyDataSetChanged();
				}
			}
		});
		// Turning the switch on writes "Cash Customer", which fires the text watcher; with no
		// brackets the parsed code is empty. Turning it off clears the field and returns focus for
		// typing.
		cashCustomerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isYes) {
				if (isYes) {
					customerCodeInput.setText("Cash Customer");
					customerCodeInput.setEnabled(false);
				} else {
					customerCodeInput.setText("");
					customerCodeInput.setEnabled(true);
					customerCodeInput.requestFocus();
				}
			}
		});
		customerCodeInput.requestFocus();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED && gpsTrackerEnabled == 1) {
			ensureLocationTracking();
		}
	}

	@SuppressLint("MissingPermission")
	public final void ensureLocationTracking() {
		boolean grantedPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		if (grantedPermission) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Either the GPS or the network provider is enough to go ahead.
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationTracker.getLastLocation().addOnCompleteListener(new ServerCallbacks(this, 0));
			} else {
				// The settings screen opens right after the toast, and onResume calls this method
				// again when the user returns.
				ToastUtils.info(this,
						"Please enable location", true).show();
				Intent myIntent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(myIntent);
			}
		} else {
			// Request code 44 must match the value checked in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION},
					44);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 44) {
			// Both results must be granted. ensureLocationTracking then checks both
			// permissions again before it starts tracking.
			if (grantResults.length > 1 && grantResults[ZERO] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				if (gpsTrackerEnabled == 1) {
					ensureLocationTracking();
				}
			}
		}
	}

	/**
	 * Cancelable, so back or a tap outside also closes it; the ok button's listener adds no
	 * behaviour of its own.
	 */
	public final void showNotAuthorizedDialog() {
		new AlertDialog.Builder(this)
				.setTitle("Message")
				.setMessage("Not Authorized")
				.setCancelable(true)
				.setPositiveButton("ok", new DismissListener())
				.show();
	}

	@Override
	public final void onBackPressed() {
		Intent myIntent = new Intent(getApplicationContext(), DashboardActivity.class);
		startActivity(myIntent);
		finish();
	}
}
