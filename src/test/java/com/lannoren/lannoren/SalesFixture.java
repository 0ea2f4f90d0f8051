package com.lannoren.lannoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Test data of the selling and purchasing screens, stored through the app's own AppDatabaseHelper. */
final class SalesFixture {
    static final int COM = 1;
    final AppDatabaseHelper db = new AppDatabaseHelper(RuntimeEnvironment.getApplication());
    int unit, cat, itemA, itemB, cash, customer;

    /** A signed-in user of one company with a unit, a category, bill types RETAIL (RT) and SPECIAL (P3), two items (P1..P5 = RT + 1..5) and two customers. */
    SalesFixture() {
        db.insertCompany("shop@example.com", "Shop", "shop@example.com", "1 Main St", "011", "", "", "", "", "", "", null);
        db.insertUser(COM, 7, 0, 0, "cashier", "cashier", "pw");
        new CompanyPrefs(RuntimeEnvironment.getApplication()).save(1, COM, 1, "shop@example.com", "Shop", "1 Main St", "011", "", "", "");
        unit = db.insertCode(COM, 1, 0, "UNITS", "NOS", "", "", "");
        db.insertCode(COM, 2, 1, "CATEGORIES", "GENERAL", "", "", "");
        cat = 2;
        db.insertCode(COM, 3, 0, "BILL TYPES", "RETAIL", "RT", "", "");
        db.insertCode(COM, 8, 0, "BILL TYPES", "SPECIAL", "P3", "", "");
        db.insertCode(COM, 4, 0, "STOCK LOCATIONS", "MAIN", "", "", "");
        db.insertCode(COM, 5, 0, "PAY TERM", "CASH", "", "", "");
        db.insertCode(COM, 6, 0, "PAY TERM", "CHEQUE", "", "", "");
        db.saveSetting(COM, "settings_default_store_location", "MAIN");
        itemA = item(101, "A1", "Apple", 6, 10, 50);
        itemB = item(102, "B2", "Banana", 2, 4, 20);
        cash = (int) db.insertCustomer(COM, "CASH", 0, 0, 7, "Cash Customer", "", "", "", "", "0", "0");
        customer = (int) db.insertCustomer(COM, "C01", 201, 0, 7, "Mary", "2 Hill Rd", "", "", "", "0", "0");
    }

    int item(int regId, String code, String name, double cost, double rt, double stock) {
        return (int) db.insertRegisterDetailed(COM, regId, 0, 2, code, name, "", unit, cost, rt, rt, rt + 1, rt + 2, rt + 3, rt + 4, rt + 5,
                stock, "", "", "", "", "", "", cat, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                "", "", 0, "", "", "", "", "");
    }

    double num(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        Cursor c = db.getReadableDatabase().rawQuery(sql, a);
        double v = c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        c.close();
        return v;
    }

    static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the navigation (back arrow) button of the screen's my_toolbar. */
    static void navigateUp(Activity a) {
        android.view.ViewGroup bar = a.findViewById(R.id.my_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the snackbar's UNDO. A snackbar that an earlier test left behind is dismissed first, with
     * its animation, so the clock runs a second (less than the snackbar's own time) before the press.
     */
    static void undo(Activity a) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog shown last, then that dialog is closed with its positive button. */
    static String answer(boolean yes) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return msg;
    }

    /** Taps (or long-presses) the row at a position of a list, through its item touch listener. */
    static void touchRow(RecyclerView list, int position, boolean longPress) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
