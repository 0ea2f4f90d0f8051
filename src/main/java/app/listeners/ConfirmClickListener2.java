/*
 * Mode 0 turns the entered customer into a local record: it reads the company id, then the user
 * and store location ids for that company and e-mail, resolves the chosen trade route to a code
 * id, inserts the customer under a temporary code, links the route when one was chosen, turns on
 * auto sync and opens the transaction screen. Mode 1 shows a progress message on the UI thread and
 * runs the profile update on a new thread through BusinessProfileSyncStarter. Each id lookup keeps
 * the first column of the cursor's last row and stays 0 when the cursor is empty.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.BusinessProfile;
import com.lannoren.lannoren.activities.BusinessProfileSyncStarter;

import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Positive button of the confirm dialogs: mode 0 saves a new customer from
 * {@link NewCustomerActivity}, any other mode starts the business profile
 * update in {@link BusinessProfile}.
 */
public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {

    public final int mode;
    public final AppCompatActivity host;

    public ConfirmClickListener2(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int ignored) {
        switch (this.mode) {
            case 0:
                NewCustomerActivity newCustomerActivity = (NewCustomerActivity) this.host;
                // Get company ID
                Cursor getCompanyToCreateCustomerCode = newCustomerActivity.localDatabase.getCompanyId(
                        newCustomerActivity.userSession.getEmail()
                );

                // An empty cursor leaves 0, which still flows into the user lookup and the insert.
                int company_id = 0;
                while(getCompanyToCreateCustomerCode.moveToNext()) {
                    company_id = getCompanyToCreateCustomerCode.getInt(0);
                }
                getCompanyToCreateCustomerCode.close();
                // Get user ID
                Cursor getUserIDToCustomerCode = newCustomerActivity.localDatabase.getUserLocalId(
                        company_id, newCustomerActivity.userSession.getEmail()
                );
                // The user lookup needs company_id, so the company query must run first.
                int userLocalId = 0;
                while (getUserIDToCustomerCode.moveToNext()) {
                    userLocalId = getUserIDToCustomerCode.getInt(0);
                }
                getUserIDToCustomerCode.close();
                // Get store location ID
                Cursor getStoreLocationToCustomerCode = newCustomerActivity.localDatabase.getUserStoreLocation(
                        newCustomerActivity.userSession.getEmail()
                );
                int store_location_id = 0;
                while(getStoreLocationToCustomerCode.moveToNext()) {
                    store_location_id = getStoreLocationToCustomerCode.getInt(0);
                }
                // Get trade route ID
                String selectedTradeRouteID = "0";
                // For "ALL" the route id stays "0" and no route link is written. The store cursor
                // variable is reused for the route query, so it is closed here first, and the
                // close after this block handles whichever cursor the variable then holds.
                if(!newCustomerActivity.tradeRouteSpinner.getSelectedItem().toString().equals("ALL")) {
                    getStoreLocationToCustomerCode.close();
                    getStoreLocationToCustomerCode = newCustomerActivity.localDatabase.getCodeIdByTypeAndCode1(
                            company_id, "TRADE ROUTES",
                            newCustomerActivity.tradeRouteSpinner.getSelectedItem().toString().trim()
                    );
                    selectedTradeRouteID = "0";
                    while(getStoreLocationToCustomerCode.moveToNext()) {
                        // Kept as text and parsed back with Integer.parseInt below; no matching
                        // row leaves "0".
                        selectedTradeRouteID = getStoreLocationToCustomerCode.getInt(0) + "";
                    }
                }
                getStoreLocationToCustomerCode.close();
                // The temporary code joins "TMP~", the device's secure android_id, the local user
                // id and the time to the second as 14 digits, so user 7 gives "TMP~" followed by
                // the id, then "7", then those 14 digits.
                String customer_code_tmp = "TMP~" + Settings.Secure.getString(
                        newCustomerActivity.getContentResolver(),
                        "android_id"
                ) + Integer.toString(userLocalId) + new SimpleDateFormat(
                        "yyyyMMddHHmmss"
                ).format(new Date());

                // Save to database
                Long customer_id = newCustomerActivity.localDatabase.insertCustomer(
                        company_id,
                        customer_code_tmp,
                        0,
                        store_location_id,
                        userLocalId,
                        newCustomerActivity.firstName,
                        newCustomerActivity.address,
                        newCustomerActivity.mobileNumber,
                        newCustomerActivity.email,
                        newCustomerActivity.selectedTradeRoute,
                        newCustomerActivity.longitude.toString(),
                        newCustomerActivity.latitude.toString()

                );

                // save customer and trade route
                if( Integer.parseInt(selectedTradeRouteID) != 0 ) {
                    // The row id returned by the insert is a Long and is passed on as an int
                    // through its text form.
                    newCustomerActivity.localDatabase.insertCustomerTradeRoute(company_id, Integer.parseInt(customer_id + ""), Integer.parseInt(selectedTradeRouteID));
                }

                // Sets the company's data_auto_sync_flag to "1" after every new customer.
                newCustomerActivity.localDatabase.saveSetting(
                        company_id,
                        "data_auto_sync_flag",
                        "1"
                );

                // take to trans page
                newCustomerActivity.startActivity(new Intent(newCustomerActivity.getApplicationContext(), TransActivity.class));
                newCustomerActivity.finish();
                break;

            default:
                BusinessProfile settingsBusinessProfileActivity = (BusinessProfile) this.host;
                settingsBusinessProfileActivity.showProgress("Updating business profile...");
                // The progress message is shown before the thread starts, so it is up while the
                // update runs off the UI thread.
                new Thread(new BusinessProfileSyncStarter(settingsBusinessProfileActivity)).start();
                break;
        }
    }
}
