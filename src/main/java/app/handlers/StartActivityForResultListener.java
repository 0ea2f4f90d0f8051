/*
 * Click listener that starts the intent given at construction from SendSMSActivity for a result
 * with request code 1, so the reply reaches that activity's onActivityResult.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.activities.SendSMSActivity;

public final class StartActivityForResultListener implements View.OnClickListener {

    public final SendSMSActivity activity;
    public final Intent intent;

    public StartActivityForResultListener(final SendSMSActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(final View v) {
        this.activity.startActivityForResult(this.intent, 1);
    }
}
