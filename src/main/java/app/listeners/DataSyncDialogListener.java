package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.DataSyncActivity;

/**
 * Dialog click listener that only reads a DataSyncActivity field.
 */
public final class DataSyncDialogListener implements DialogInterface.OnClickListener {

    /**
     * Holds no state, so one shared instance can serve every dialog.
     */
    public static final DataSyncDialogListener instance = new DataSyncDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
