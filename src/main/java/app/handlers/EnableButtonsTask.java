/*
 * Timer task that turns the download button, the process button and the record-count spinner of
 * the data download screen back on when it fires.
 */
package app.handlers;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import java.util.TimerTask;

public final class EnableButtonsTask extends TimerTask {

    public final SelectAndDownloadDataActivity activity;

    public EnableButtonsTask(final SelectAndDownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Timer callbacks run on a background thread, and Android views must only be changed on
        // the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                EnableButtonsTask.this.activity.downloadButton.setEnabled(true);
                EnableButtonsTask.this.activity.processButton.setEnabled(true);
                EnableButtonsTask.this.activity.recordCountSpinner.setEnabled(true);
            }
        });
    }
}
