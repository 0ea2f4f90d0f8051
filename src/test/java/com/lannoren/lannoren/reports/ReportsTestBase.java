/*
 * Before each test, stores a company and an admin user in the app database and saves them as the
 * logged-in pair in CompanyPrefs. It then gives helpers that seed codes, registers and bills, and
 * helpers that drive activities on Robolectric's paused main looper. open, pickDate, touchRow and
 * yes each end by idling that looper, so posted work has run before a test asserts. Receipts go to
 * a new temp folder named by the printer.dir property, and printed() polls receipts.txt there.
 */
package com.lannoren.lannoren.reports;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

/** A logged-in shop with its data stored through AppDatabaseHelper, and the receipt printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReportsTestBase {
    /**
     * Used both to insert the company and to look up its id again.
     */
    static final String EMAIL = "shop@mail.example";
    /**
     * ISO yyyy-MM-dd form, the same form pickDate parses.
     */
    static final String TODAY = LocalDate.now().toString();
    /**
     * Set again by logIn before each test.
     */
    AppDatabaseHelper db;
    int company, user;
    File printer;

    @Before
    public void logIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        db = new AppDatabaseHelper(ctx);
        db.insertCompany(EMAIL, "Corner Shop", EMAIL, "Main St", "", "", "", "", "", "", "", null);
        // first takes the last row, so a duplicate company email yields the newest id.
        company = first(db.getCompanyId(EMAIL));
        // The same 7 is what bill passes for each transaction and line, and findUserMasId(7,
        // company) reads back this user's id.
        db.insertUser(company, 7, 0, 0, "Admin", AppDatabaseHelper.md5Hex("admin"), AppDatabaseHelper.md5Hex("pw"));
        user = first(db.findUserMasId(7, company));
        new CompanyPrefs(ctx).save(1, company, user, EMAIL, "Corner Shop", "Main St", "", "", "", "");
        printer = Files.createTempDirectory("printer").toFile();
        // The property is JVM-wide, so PrintOptions.selectFirstPaired writes here and not under
        // the app's files dir.
        System.setProperty("printer.dir", printer.getPath());
        // Granted up front so that code checking the BLUETOOTH permission goes ahead under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
    }

    /**
     * Returns column 0 of the last row, or 0 for an empty cursor, and closes the cursor either
     * way. For rows 5 then 9 it returns 9.
     */
    static int first(Cursor c) {
        int v = 0;
        while (c.moveToNext()) v = c.getInt(0);
        c.close();
        return v;
    }

    int code(String type, int codeId, int upper, String name) {
        return db.insertCode(company, codeId, upper, type, name, "", "", "");
    }

    /** A register row (0 customer, 2 item) and its MAS_REG_ID. */
    int register(int regType, int regId, String code, String name, double cost, double price, double stock, int cat1) {
        return (int) db.insertRegisterDetailed(company, regId, 0, regType, code, name, "", 0, cost, price, 0, 0, 0, 0, 0, 0,
                stock, "", "", "", "", "", "", cat1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", 1,
                "", "", "", "", "");
    }

    /** A saved bill with its lines {itemId, qty, price}, totals as TransContActivity writes them. */
    int bill(int type, String date, String no, int customer, int billType, double discount, double paid, double[]... lines) {
        // The transaction and each of its lines are tied to user 7 from logIn.
        int id = (int) db.insertTransaction(company, 0, 1, no, type, customer, 0, date, "", "", 0, 0, no, billType, 7);
        double total = 0;
        for (double[] l : lines) {
            db.insertTransactionContent(company, date, id, (int) l[0], l[1], 0, l[2], 0, 0, 0, 0, 7, 0, l[2], 0, 0, 0, 0,
                    0, 0, "", "", "", "", 0, "", 0, 0);
            // The total is the sum of qty × price, before discount. For lines {1, 2, 3.5} and {2,
            // 1, 10} it is 17.
            total += l[1] * l[2];
        }
        db.updateTransTotals(company, id, 0, total, "", 0, discount, 0, paid);
        return id;
    }

    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key, value pairs, and an odd count throws at extras[k + 1].
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // setup() runs the activity through create to resume.
        T a = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        // Runs only the tasks that are due now. The looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** Picks a date in the date field's picker. */
    static void pickDate(Activity a, int field, String date) {
        a.findViewById(field).performClick();
        LocalDate d = LocalDate.parse(date);
        // Android date pickers count months from 0, so March is passed as 2.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
                .onDateSet(null, d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        idle();
    }

    /** Taps (or long-presses) the row at a position, as a finger would. */
    static void touchRow(Activity a, int list, int position, boolean longPress) {
        RecyclerView rv = a.findViewById(list);
        // Scrolls first, or findViewByPosition returns null for a row that is not laid out.
        rv.scrollToPosition(position);
        // A second touch within the double-tap time would count as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Holds the press on the looper clock past the long-press timeout, so the long-press
            // callback fires before the UP.
            shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        }
        // Uses the same down time t, so the UP ends the gesture that began at the DOWN.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Presses Yes (or OK) on the dialog on screen. */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Tries up to 300 times with 50 ms of real sleep, about 15 s. Each try idles first, so
        // results posted to the main looper get handled.
        for (int i = 0; i < 300; i++) {
            idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The receipts the printer stand-in has printed so far, once the last one is written whole. */
    String printed() throws Exception {
        File f = new File(printer, "receipts.txt");
        // Waits until the file ends with the cut line, so a receipt still being appended is never
        // returned.
        waitFor(() -> f.isFile() && read(f).endsWith("--- cut ---\n"));
        return read(f);
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Returning "" on a read error keeps waitFor polling, with no failure.
            return "";
        }
    }
}
