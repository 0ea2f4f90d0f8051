package app.listeners;

import android.content.DialogInterface;

/**
 * "Yes" of TransContActivity's "Remove Trans" dialog, shown when the bill has no items: cancels
 * the empty transaction of the TRANS_ID extra, flags the data for syncing and leaves the screen
 * the way TransBackClickListener does.
 */
public final class RemoveTransListener implements DialogInterface.OnClickListener {

    public final com.lannoren.lannoren.TransContActivity activity;

    public RemoveTransListener(com.lannoren.lannoren.TransContActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int transId = Integer.parseInt(activity.getIntent().getStringExtra("TRANS_ID"));
        activity.db.deactivateTransaction(activity.companyId, transId);
        activity.db.saveSetting(activity.companyId, "data_auto_sync_flag", "1");
        new TransBackClickListener(activity).onClick(dialog, which);
    }
}
