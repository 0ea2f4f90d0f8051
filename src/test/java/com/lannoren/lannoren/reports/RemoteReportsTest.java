/*
 * Starts BackOfficeServer once for the whole class, on port 8765 over a temporary folder. It
 * writes one account with desktop XML data (a credit invoice, a customer and a rep) plus uploaded
 * invoice and expense files. The daily summary shows figures read from the server. The invoicing
 * summary loads a server URL into a WebView, and the test fetches that same URL itself to check
 * the page content.
 */
package com.lannoren.lannoren.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lannoren.lannoren.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.BackOfficeServer;

/**
 * The two Desktop reports, read from the back-office stand-in: the account's desktop data is placed
 * in its data folder as a person would place it.
 */
public class RemoteReportsTest extends ReportsTestBase {
    static BackOfficeServer server;
    static File data;

    @BeforeClass
    public static void startServer() throws Exception {
        data = Files.createTempDirectory("backoffice").toFile();
        server = BackOfficeServer.start(8765, data);
        File account = new File(data, "accounts/" + EMAIL);
        // Writes the account's properties file; the XML files that follow go into its data and
        // uploads folders.
        write(new File(account, "account.properties"), "password=pw\nactivated=true\nmod_user=1001\ndir_name=shop\n");
        write(new File(account, "data/shopmailexample_8.xml"), "<invoices><creditinvoice><TRANS_ID>900</TRANS_ID>"
                + "<CUSTOMER_ID>101</CUSTOMER_ID><TRANS_NO>777</TRANS_NO><BILL_DATE>" + TODAY + "</BILL_DATE>"
                + "<TRANS_TOT>1500</TRANS_TOT><PAY_TOT>0</PAY_TOT></creditinvoice></invoices>");
        write(new File(account, "data/shopmailexample_1.xml"), "<customers><customer><ID>101</ID><DE>Alice</DE>"
                + "<REP_ID>55</REP_ID></customer></customers>");
        write(new File(account, "data/shopmailexample_13.xml"), "<reps><representative><ID>55</ID><CO>R1</CO></representative></reps>");
        write(new File(account, "uploads/shopmailexample_inv.xml"), "<TRANS_LIST><TRANS><TRANS_ID>1</TRANS_ID><TRANS_TYPE>2</TRANS_TYPE>"
                + "<DIT_ID>1</DIT_ID><DIT_CODE>R1</DIT_CODE><TRANS_DATE>" + TODAY + " 10:00:00</TRANS_DATE>"
                + "<TRANS_CONT><QTY>1</QTY><UP>100</UP></TRANS_CONT></TRANS></TRANS_LIST>");
        write(new File(account, "uploads/shopmailexample_exp.xml"), "<expenses><EXPENSES><EXPENSE_DATE>" + TODAY
                + " 09:00:00</EXPENSE_DATE><AMOUNT>20</AMOUNT></EXPENSES></expenses>");
    }

    /**
     * Creates any missing parent folders first, since the account's data and uploads folders do
     * not exist in the new temporary directory.
     */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopTimer() {
        // reportTimer is static on the activity, so it is cancelled after every test to stop it
        // running on into the next one.
        if (DailySummaryActivity.reportTimer != null) DailySummaryActivity.reportTimer.cancel();
    }

    @Test
    public void dailySummaryShowsTheServersFiguresAndPrintsThem() throws Exception {
        Activity a = open(DailySummaryActivity.class);
        // Waits for the server figures to arrive. The 1600 matches the credit invoice's 1500 plus
        // the uploaded invoice's 1 × 100. The 20 expense then gives a balance of -20.
        waitFor(() -> text(a, R.id.lblDSTotalInvoicing).equals("1600.00"));
        assertEquals("20.00", text(a, R.id.lblDSExpenses));
        assertEquals("20.00", text(a, R.id.lblDSDebitTotal));
        assertEquals("-20.00", text(a, R.id.lblDSBalance));
        // Only the year at the start of the update time is checked.
        assertTrue(text(a, R.id.lblDS_Last_Updated).startsWith("LAST UPDATED ON: " + TODAY.substring(0, 4)));

        a.findViewById(R.id.btnDSPrint).performClick();
        yes();
        String ticket = printed();
        assertTrue(ticket, ticket.matches("(?s).*TOTAL SALE :\\s+1600\\.00.*BALANCE :\\s+-20\\.00.*"));
    }

    @Test
    public void invoicingSummaryShowsTheServersPageOfTheRepOrCashier() throws Exception {
        register(13, 55, "R1", "Rep One", 0, 0, 0, 0);
        Activity a = open(RemoteReportInvoicingSummaryActivity.class, "BACK_TO", "REPORTS");
        WebView web = a.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the email with @ written as %40, today as both from and to, and i=a.
        // Registering rep 55 under the code R1 is what yields c=55.
        assertEquals(a.getString(R.string.reports_url) + "/reports/invoicingSummary.php?e=" + EMAIL.replace("@", "%40") + "&f=" + TODAY
                + "&t=" + TODAY + "&c=55&i=a", url);
        String page = fetch(url);
        // The page lists invoice 777 for the customer at 1,500.00 and counts two invoices in its
        // total.
        assertTrue(page.contains("<td>777</td><td>Alice</td><td align=\"right\">1,500.00"));
        assertTrue(page.contains("Total (2 invoices)"));
        a.findViewById(R.id.rdoCashierSale).performClick();
        // Choosing cashier sale reloads the WebView with a page that counts no invoices.
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("Total (0 invoices)"));
    }

    @Test
    public void invoicingSummaryWithNoRepCodesShowsTheCashiersSales() throws Exception {
        Activity a = open(RemoteReportInvoicingSummaryActivity.class, "BACK_TO", "REPORTS");
        a.findViewById(R.id.rdoCashierSale).performClick();
        // With no rep registered, the URL ends in c=0 and i=c.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&c=0&i=c"));
    }

    static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 text, and try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
