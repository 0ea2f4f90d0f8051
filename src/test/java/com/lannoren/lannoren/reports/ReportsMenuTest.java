/*
 * Drives the reports menu through ReportsTestBase: it counts the menu's cards, taps them by
 * adapter position, and reads either the activity started next from the Robolectric shadow or the
 * alert shown instead.
 */
package com.lannoren.lannoren.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.ReportsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reports menu opens each report from its card unless the company's setting disables it. */
public class ReportsMenuTest extends ReportsTestBase {

    @Test
    public void cardsOpenTheirReportsUnlessDisabled() {
        Activity menu = open(ReportsActivity.class);
        // Counts the adapter's items, so cards scrolled off screen still count toward the 9.
        assertEquals(9, rows(menu, R.id.recycler_view));
        touchRow(menu, R.id.recycler_view, 4, false);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReportsBillingValueSummaryActivity.class.getName(), next.getComponent().getClassName());
        // The started screen gets the extra BACK_TO set to REPORTS.
        assertEquals("REPORTS", next.getStringExtra("BACK_TO"));

        db.saveSetting(company, "settings_disable_expenses_report", "1");
        db.saveSetting(company, "settings_disable_collection_details_report", "1");
        // A fresh menu is opened after both settings are saved, and the later taps go to that
        // instance.
        menu = open(ReportsActivity.class);
        touchRow(menu, R.id.recycler_view, 3, false);
        // Tapping row 3 now starts nothing and leaves a Not Authorized alert.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Not Authorized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The invoicing summary card has a setting of its own.
        touchRow(menu, R.id.recycler_view, 8, false);
        assertEquals(RemoteReportInvoicingSummaryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
