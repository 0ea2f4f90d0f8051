/*
 * On a long press, opens SelectCustomerActivity with the current trade route, bill number and
 * transaction type as string extras, then finishes this screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.SelectCustomerActivity;

@SuppressWarnings("all")
public final class TransLongClickListener implements View.OnLongClickListener {

    private final TransActivity activity;

    public TransLongClickListener(TransActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), SelectCustomerActivity.class);
        intent.putExtra("TRADE_ROUTE", this.activity.tradeRouteSpinner.getSelectedItem().toString());
        intent.putExtra("REF_NO", this.activity.billNoField.getText().toString());
        intent.putExtra("TRANS_TYPE", Integer.toString(this.activity.transType));
        this.activity.startActivity(intent);
        // finish() removes this screen from the back stack, leaving customer selection in its
        // place.
        this.activity.finish();
        // Returning false marks the long click as not consumed, so the view may also handle it as
        // a normal click.
        return false;
    }
}
