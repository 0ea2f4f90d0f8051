/*
 * Handles a view click by branching on type, and each branch casts the stored activity to the one
 * screen it serves. The constructor's pair must therefore match: 0 needs a DataSyncActivity, 1 a
 * SendEmailActivity, and any other value an ItemsActivity, or the cast throws ClassCastException.
 * Two branches open another screen with string extras and then finish the host. The middle branch
 * stays on the screen and clears the email form.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.SendEmailActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.ItemsActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

import java.util.Objects;

/**
 * Single-stub View.OnClickListener, reused across multiple activities; the type selects the action.
 */
public final class ActivityActionListener implements View.OnClickListener {
    public final Activity activity;
    public final int type;

    public ActivityActionListener(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        // Any type other than 0 or 1, including a negative one, reaches the ItemsActivity branch.
        switch (type) {
            case 0:
                DataSyncActivity typedActivity = (DataSyncActivity) activity;
                Objects.requireNonNull(typedActivity);
                Intent intent = new Intent(typedActivity.getApplicationContext(), RenewSubscriptionActivity.class);
                intent.putExtra("type_of_payment", "point_packs");
                intent.putExtra("back_to", "data_sync");
                typedActivity.startActivity(intent);
                // finish runs after startActivity, so the host leaves the back stack and Back does
                // not return to it.
                typedActivity.finish();
                break;
            case 1:
                SendEmailActivity typedActivity1 = (SendEmailActivity) activity;
                typedActivity1.hideKeyboard();
                typedActivity1.imagePath = "";
                typedActivity1.selectedImageView.setImageBitmap(null);
                typedActivity1.messageInput.setText("");
                break;
            default:
                ItemsActivity typedActivity2 = (ItemsActivity) activity;
                Objects.requireNonNull(typedActivity2);
                Intent intent1 = new Intent(typedActivity2.getApplicationContext(), CodesActivity.class);
                intent1.putExtra("type", "CATEGORIES");
                intent1.putExtra("backTo", "Items");
                typedActivity2.startActivity(intent1);
                typedActivity2.finish();
                break;
        }
    }
}
