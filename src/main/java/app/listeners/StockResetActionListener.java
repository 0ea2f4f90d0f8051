/*
 * Resolves the default store location in two lookups. The setting gives the location's code, and
 * the STOCK LOCATIONS code table gives its id, which resetStockQuantity then uses.
 */
package app.listeners;

import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.Toast;

/**
 * Second "Yes" of SettingsActivity's "Confirm Stock Reset!": sets the stock of the default store
 * location (settings_default_store_location) to zero, the way DataSyncActivity does before a
 * download.
 */
public final class StockResetActionListener implements DialogInterface.OnClickListener {

    public final com.lannoren.lannoren.SettingsActivity activity;

    public StockResetActionListener(com.lannoren.lannoren.SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String defaultStockLocationCode = "";
        int defaultStockLocationId = 0;
        Cursor cursor = activity.database.getSettingValue1(activity.shopId, "settings_default_store_location");
        // With no setting row the code stays empty, and with no matching code row below the id
        // stays 0; that 0 is still passed to the reset.
        while (cursor.moveToNext()) {
            defaultStockLocationCode = cursor.getString(0);
        }
        cursor.close();

        cursor = activity.database.getCodeIdByTypeAndCode1(activity.shopId, "STOCK LOCATIONS", defaultStockLocationCode);
        while (cursor.moveToNext()) {
            // The id column is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException.
            defaultStockLocationId = Integer.parseInt(cursor.getString(0));
        }
        cursor.close();

        activity.database.resetStockQuantity(activity.shopId, defaultStockLocationId);
        Toast.makeText(activity, "Stock reset to zero", Toast.LENGTH_SHORT).show();
    }
}
