/*
 * Handles a dialog button in one of two ways chosen by mode. In mode 0 it gathers ids for a new
 * transaction from a series of database lookups, inserts the transaction and, on success, reopens
 * TransContActivity on the new row; in any other mode it clears the session and opens the login
 * screen. Each lookup loops over its cursor and keeps the first column of the last row, so a
 * lookup with no rows leaves its value at 0 or "". The shop id found first feeds every later
 * lookup and the insert.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;

/**
 * Mode-dispatched dialog listener:
 *
 *  • mode 0 = TransContActivity: saves a new transaction and reopens the activity for it.
 *  • any other mode = DashboardActivity: logs the user out and opens the login screen.
 */
public final class SaveOrLogoutClickListener implements DialogInterface.OnClickListener {
    /** 0 = TransContActivity save, any other value = DashboardActivity logout. */
    public final int mode;

    public final AppCompatActivity target;

    public SaveOrLogoutClickListener(AppCompatActivity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // mode 0 = TransContActivity
            case 0:
                com.lannoren.lannoren.TransContActivity transActivity =
                        (com.lannoren.lannoren.TransContActivity) target;
                {
                    // Local time in the default time zone, formatted with this pattern, is stored
                    // as the transaction's time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTs = sdf.format(new Date());

                    int shopId = 0;
                    // The shop id comes from the session email; with no matching row, shopId stays
                    // 0 and every later lookup runs with 0.
                    Cursor cur = transActivity.db.getCompanyId(transActivity.session.getEmail());
                    while (cur.moveToNext()) {
                        shopId = cur.getInt(0);
                    }
                    cur.close();

                    int cashCode = 0;
                    cur = transActivity.db.getRegisterId(shopId, 0, "CASH");
                    while (cur.moveToNext()) {
                        cashCode = cur.getInt(0);
                    }
                    cur.close();

                    int billTypeCode = 0;
                    // The bill type code is looked up from the BILL_TYPE extra of the intent that
                    // opened this activity.
                    cur = transActivity.db.getCodeIdByTypeAndCode1(shopId, "BILL TYPES",
                            transActivity.getIntent().getStringExtra("BILL_TYPE")
                    );
                    while (cur.moveToNext()) {
                        billTypeCode = cur.getInt(0);
                    }
                    cur.close();

                    int userCode = 0;
                    cur = transActivity.db.getUserIdByMasterUser(transActivity.session.getModUser());
                    while (cur.moveToNext()) {
                        userCode = cur.getInt(0);
                    }
                    cur.close();

                    int custCode = 0;
                    // A null, empty or blank repCode skips the lookup and leaves custCode at 0;
                    // otherwise the trimmed value is used.
                    if (transActivity.repCode != null && !transActivity.repCode.isEmpty() && !transActivity.repCode.trim().isEmpty() && !"".equals(transActivity.repCode.trim())) {
                        cur = transActivity.db.getRegisterId(shopId, 13, transActivity.repCode.trim());
                        while (cur.moveToNext()) {
                            custCode = cur.getInt(0);
                        }
                        cur.close();
                    }

                    String defaultLocation = "";
                    // The default store location name read from settings is turned into a stock
                    // location id by the next lookup.
                    cur = transActivity.db.getSettingValue1(shopId, "settings_default_store_location");
                    while (cur.moveToNext()) {
                        defaultLocation = cur.getString(0);
                    }
                    cur.close();

                    int stlocId = 0;
                    cur = transActivity.db.getCodeIdByTypeAndCode1(shopId, "STOCK LOCATIONS", defaultLocation);
                    // The id comes back as a string and is parsed; a non-numeric value throws
                    // NumberFormatException, and the finally block still closes the cursor on that
                    // path.
                    try {
                        while (cur.moveToNext()) {
                            stlocId = Integer.parseInt(cur.getString(0));
                        }
                    } finally {
                        cur.close();
                    }

                    SimpleDateFormat sdfRef = new SimpleDateFormat("yyyy-MM-dd");
                    String startDate = sdfRef.format(new Date()), endDate = sdfRef.format(new Date());
                    Integer transRefNo = 0;
                    // Start and end date are both today's date, so the count covers only today's
                    // transactions of this type.
                    cur = transActivity.db.getTransactionCount(shopId, transActivity.transType, startDate, endDate);
                    while (cur.moveToNext()) {
                        // The reference number is the count plus one, so 4 earlier transactions
                        // today give 5; with no row it stays 0.
                        transRefNo = cur.getInt(0) + 1;
                    }
                    SimpleDateFormat sdfTstamp = new SimpleDateFormat("yyyyMMddHHmmss");
                    String tStamp = sdfTstamp.format(new Date());
                    // The reference is appended to a second-precision timestamp, giving the form
                    // yyyyMMddHHmmss-5 for a count of 4.
                    tStamp += "-" + transRefNo.toString();

                    cur.close();
                    // longitude and latitude must be non-null at this point, because toString is
                    // called on them.
                    long trCode = transActivity.db.insertTransaction(
                            shopId, 0, stlocId, "", transActivity.transType,
                            cashCode, custCode, currentTs, transActivity.longitude.toString(),
                            transActivity.latitude.toString(), 0, 0, tStamp, billTypeCode, userCode
                    );
                    // Only a result of 0 counts as failure: it shows the error toast and leaves
                    // the activity open.
                    if (trCode != 0) {
                        // Sets this shop's data_auto_sync_flag setting to "1" after each
                        // successful insert.
                        transActivity.db.saveSetting(shopId, "data_auto_sync_flag", "1");
                        Intent sIntent = new Intent(transActivity.getApplicationContext(), com.lannoren.lannoren.TransContActivity.class);
                        // The new row id goes forward as the TRANS_ID string, with bill type,
                        // transaction type and repCode carried over from the current screen.
                        sIntent.putExtra("TRANS_ID", Long.toString(trCode));
                        sIntent.putExtra("BILL_TYPE", transActivity.getIntent().getStringExtra("BILL_TYPE"));
                        sIntent.putExtra("TRANS_TYPE", Integer.toString(transActivity.transType));
                        sIntent.putExtra("REP_CODE", transActivity.repCode);
                        transActivity.startActivity(sIntent);
                        transActivity.finish();
                    } else {
                        ToastUtils.error(transActivity, "Not Saved", Toast.LENGTH_LONG, true).show();
                    }
                }
                // return ends onClick just as break would here.
                return;

            // any other mode = DashboardActivity
            default:
                // Logout branch: the session is cleared before the login screen starts, and the
                // dashboard is finished after it.
                com.lannoren.lannoren.activities.DashboardActivity dashActivity =
                        (com.lannoren.lannoren.activities.DashboardActivity) target;
                // Clear user login data
                dashActivity.session.clearKeepCompany();
                // Launching the login activity
                Intent intent = new Intent(dashActivity.getApplicationContext(), com.lannoren.lannoren.activities.UserLoginActivity.class);
                dashActivity.startActivity(intent);
                dashActivity.finish();
                break;
        }
    }
}
