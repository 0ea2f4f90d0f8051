/*
 * Gives dialogs one shared click listener per host screen: six static instances, each built with a
 * type from 0 to 5 that picks a branch in onClick. Each branch only reads one static member of the
 * matching activity class into a local. Neither the dialog nor the pressed button is used.
 */
package app.listeners;

import android.content.DialogInterface;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;
import com.lannoren.lannoren.reports.DailySummaryActivity;

import java.util.Timer;

/**
 * Single-stub DialogInterface.OnClickListener, reused across multiple activities.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * The inline notes name the activity each type belongs to; type 5 and any value outside 0 to 4
     * reach the default branch.
     */
    public static final DialogActionListener dataSyncAction =
            new DialogActionListener(0 /* DataSyncActivity */);
    public static final DialogActionListener sendEmailAction =
            new DialogActionListener(1 /* SendEmailActivity */);
    public static final DialogActionListener transContAction =
            new DialogActionListener(2 /* TransContActivity */);
    public static final DialogActionListener itemsAction =
            new DialogActionListener(3 /* ItemsActivity */);
    public static final DialogActionListener selectDownloadAction =
            new DialogActionListener(4 /* SelectAndDownloadDataActivity */);
    public static final DialogActionListener dailySummaryAction =
            new DialogActionListener(5 /* DailySummaryActivity */);

    public final int type;

    public DialogActionListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                int dataSyncConst = DataSyncActivity.DEFAULT_REQUEST_CODE;
                break;
            case 1:
                int sendEmailConst = SendEmailActivity.DEFAULT_INDEX;
                break;
            case 2:
                int transContConst = TransContActivity.DEFAULT_INDEX;
                break;
            case 3:
                int itemsConst = ItemsActivity.DEFAULT_INDEX;
                break;
            case 4:
                int downloadConst = SelectAndDownloadDataActivity.DEFAULT_VALUE;
                break;
            default:
                // Reads DailySummaryActivity's shared report timer without calling any method on
                // it.
                Timer dailySummaryTimer = DailySummaryActivity.reportTimer;
                break;
        }
    }
}
