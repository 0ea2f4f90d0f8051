/*
 * Opens the second, final confirmation before a stock reset in SettingsActivity. The dialog is not
 * cancelable, so it must be answered with Yes or No. Yes hands off to StockResetActionListener for
 * the same activity, and No uses the shared SettingsOkListener.instance.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialog listener for SettingsActivity that opens the second-stage AlertDialog asking
 * the user to confirm the stock reset.
 */
public final class StockResetConfirmListener implements DialogInterface.OnClickListener {

    public final com.lannoren.lannoren.SettingsActivity activity;

    public StockResetConfirmListener(com.lannoren.lannoren.SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A new builder is made on each click, so every click shows a fresh dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Confirm Stock Reset!");
        alertDialogBuilder.setMessage("Are you sure, This action can't undone once started ?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new StockResetActionListener(activity));
        alertDialogBuilder.setNegativeButton("No", SettingsOkListener.instance);
        alertDialogBuilder.show();
    }
}
