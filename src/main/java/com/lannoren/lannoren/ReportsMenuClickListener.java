/*
 * Decides what a tap on the reports menu does. It looks up the company id for the session email,
 * then reads that company's disable flag for the tapped report. It either opens the report screen
 * or shows the Not Authorized dialog. The nine branches follow the same steps; only the setting
 * key, target activity and extras differ. Opening a report finishes ReportsActivity, so the menu
 * is not left on the back stack. Positions outside 0 to 8, including -1 for a tap between items,
 * match no branch and do nothing after the company lookup.
 */
package com.lannoren.lannoren;

import android.content.Intent;
import android.database.Cursor;

import com.lannoren.lannoren.reports.DailySummaryActivity;
import com.lannoren.lannoren.reports.RemoteReportInvoicingSummaryActivity;
import com.lannoren.lannoren.reports.ReportBillingItemSummaryActivity;
import com.lannoren.lannoren.reports.ReportCustomerOutstandingActivity;
import com.lannoren.lannoren.reports.ReportPhysicalStockActivity;
import com.lannoren.lannoren.reports.ReportsBillingPaymentsDetailsActivity;
import com.lannoren.lannoren.reports.ReportsBillingValueSummaryActivity;
import com.lannoren.lannoren.reports.ReportsExpensesActivity;
import com.lannoren.lannoren.reports.ReportsItemListActivity;

public final class ReportsMenuClickListener implements RecyclerItemTouchListener.ItemClickCallback {

    public final ReportsActivity activity;

    public ReportsMenuClickListener(ReportsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {

        // each report can be disabled per company through its settings flag
        int companyId = 0;
        // This query runs on every tap, even one that matches no branch.
        Cursor companyIdCur = activity.database.getCompanyId(activity.session.getEmail());
        while (companyIdCur.moveToNext()) {
            companyId = companyIdCur.getInt(0);
        }
        // Each cursor is closed as soon as its value is read, before any activity is started.
        companyIdCur.close();

        // Branch order mirrors the entry order in ReportsActivity.onCreate: 0 is Desktop POS
        // Summary through 8 Invoicing Summary.
        if (position == 0) {
            // hide_menu defaults to 0, so a company with no row for this setting sees the report;
            // as with companyId, the last row read wins.
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_desktop_pos_summary_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            // Comparing the boxed Integer with the int 0 unboxes it, so this is a value test; any
            // nonzero value, e.g. 1, blocks the report.
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), DailySummaryActivity.class);
                activity.startActivity(i);
                // Finishing here makes the report screen replace the menu rather than stack over
                // it.
                activity.finish();
            }
            else {
                // A refusal keeps ReportsActivity open; only the dialog is shown.
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 1) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_customer_outstanding_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportCustomerOutstandingActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 2) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_current_stock_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportPhysicalStockActivity.class);
                // The stock screen gets five empty C extras and DEST "0" but, unlike positions 4
                // to 8, no BACK_TO extra.
                i.putExtra("C1", "");
                i.putExtra("C2", "");
                i.putExtra("C3", "");
                i.putExtra("C4", "");
                i.putExtra("C5", "");
                i.putExtra("DEST", "0");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 3) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_expenses_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportsExpensesActivity.class);
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 4) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_billing_summary_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportsBillingValueSummaryActivity.class);
                // Positions 4 to 8 each pass BACK_TO set to "REPORTS"; positions 0 to 3 pass none.
                i.putExtra("BACK_TO", "REPORTS");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 5) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_billing_item_summary_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportBillingItemSummaryActivity.class);
                i.putExtra("BACK_TO", "REPORTS");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 6) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_collection_details_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportsBillingPaymentsDetailsActivity.class);
                i.putExtra("BACK_TO", "REPORTS");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 7) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_item_list_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), ReportsItemListActivity.class);
                // The item list gets the same empty C1 to C5 extras and DEST "0" as the stock
                // report, plus BACK_TO.
                i.putExtra("DEST", "0");
                i.putExtra("C1", "");
                i.putExtra("C2", "");
                i.putExtra("C3", "");
                i.putExtra("C4", "");
                i.putExtra("C5", "");
                i.putExtra("BACK_TO", "REPORTS");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
        else if (position == 8) {
            Integer hide_menu = 0;
            Cursor menuCur = activity.database.getSettingValue1(companyId, "settings_disable_invoicing_summary_report");
            while (menuCur.moveToNext()) {
                hide_menu = menuCur.getInt(0);
            }
            menuCur.close();
            if (hide_menu == 0) {
                Intent i = new Intent(activity.getApplicationContext(), RemoteReportInvoicingSummaryActivity.class);
                i.putExtra("BACK_TO", "REPORTS");
                activity.startActivity(i);
                activity.finish();
            }
            else {
                ReportsActivity.showNotAuthorizedDialog(activity);
            }
        }
    }

    @Override
    public void onItemLongClick(int position) {
    }
}
