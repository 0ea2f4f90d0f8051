/*
 * Shows the reports menu, once a logged-in session is confirmed, as a list of nine report entries.
 * Taps on entries go to ReportsMenuClickListener, which reads database and session from this
 * activity's public fields. It uses showNotAuthorizedDialog when a report is disabled. The system
 * back key leaves for the dashboard and closes this screen.
 */
package com.lannoren.lannoren;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MenuCardAdapter;
import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.DismissDialogListener2;
import app.listeners.NavigationClickListener;

import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import java.util.ArrayList;

import app.menu.ReportMenuItem;

public class ReportsActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public AppDatabaseHelper database;
    public CompanyPrefs session;

    public ArrayList<ReportMenuItem> reportItems;
    public MenuCardAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        session = new CompanyPrefs(getApplicationContext());
        // A modUser of 0 sends the user to the login screen. The session is cleared with
        // clearKeepCompany, this activity finishes, and onCreate returns before the database or
        // layout exist, so database stays null.
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            return;
        }

        database = new AppDatabaseHelper(this);

        setContentView(R.layout.activity_reports);

        // Two toolbars are used: the toolbar view becomes the support action bar, while my_toolbar
        // carries the title, back arrow and navigation listener.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Reports");
        myToolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);

        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        reportItems = new ArrayList<>();
        // The adapter is built on the list while it is still empty; the entries are added
        // afterwards and notifyDataSetChanged below makes the view show them.
        adapter = new MenuCardAdapter(this, reportItems);
        recyclerView.setAdapter(adapter);

        // prepare the Data for the RecyclerView
        ReportMenuItem item1 = new ReportMenuItem("Desktop POS Summary", "Last synced update of the desktop POS system\n(Desktop)");
        // The add order fixes each entry's position. ReportsMenuClickListener maps positions 0 to
        // 8 to reports in this same order, e.g. position 3 is Expenses, so reordering or inserting
        // here must be matched there.
        reportItems.add(item1);
        ReportMenuItem item2 = new ReportMenuItem("Customer Outstanding", "Customer outstanding received from last data sync\n(APP + Desktop)");
        reportItems.add(item2);
        ReportMenuItem item3 = new ReportMenuItem("Current Stock", "Stock details received from last data sync\n(APP)");
        reportItems.add(item3);
        ReportMenuItem item4 = new ReportMenuItem("Expenses", "Expenses by date and categories\n(APP)");
        reportItems.add(item4);
        ReportMenuItem item5 = new ReportMenuItem("Billing Summary", "Your daily invoicing and quotation summary by value\n(APP)");
        reportItems.add(item5);
        ReportMenuItem item6 = new ReportMenuItem("Billing Item Summary", "Your daily invoicing and quotation item summary\n(APP)");
        reportItems.add(item6);
        ReportMenuItem item7 = new ReportMenuItem("Collection Details", "Your daily payment collection details\n(APP)");
        reportItems.add(item7);
        ReportMenuItem item8 = new ReportMenuItem("Item List", "List-up all registered products\n(APP + Desktop)");
        reportItems.add(item8);
        ReportMenuItem item9 = new ReportMenuItem("Invoicing Summary", "Your total daily invoicing summary by value\n(Desktop)");
        reportItems.add(item9);

        adapter.notifyDataSetChanged();

        // The gesture detector gets the application context, while the click listener holds this
        // activity so it can read its fields, start reports, finish this screen and show dialogs.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getApplicationContext(), recyclerView, new ReportsMenuClickListener(this)));

        myToolbar.setNavigationOnClickListener(new NavigationClickListener(this, 1));
    }

    /**
     * Static so the click listener can call it with the activity it holds. The dialog can be
     * cancelled with back, and its "ok" button uses DismissDialogListener2.
     */
    public static void showNotAuthorizedDialog(final ReportsActivity activity) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(activity);
        alertDialog2.setTitle("Message");
        alertDialog2.setMessage("Not Authorized");
        alertDialog2.setCancelable(true);
        alertDialog2.setPositiveButton("ok", new DismissDialogListener2());
        alertDialog2.show();
    }

    @Override
    public final void onBackPressed () {
        Intent i = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(i);
        finish();
    }

}
