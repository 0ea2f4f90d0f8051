package app.listeners;

import android.content.Context;
import android.widget.Toast;

import com.lannoren.lannoren.DataSyncActivity;

/**
 * Shows the failed request's message for a short time, using the application context.
 */
public final class DataSyncFailureCallback implements i2.r_2.a_2 {
    public final DataSyncActivity activity;

    public DataSyncFailureCallback(DataSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(i2.v_2 error) {
        Context context = activity;
        int flag = DataSyncActivity.DEFAULT_FLAG;
        a9.a_2.b(context.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT, true).show();
    }
}
