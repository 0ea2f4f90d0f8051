/*
 * Sends three screens on by action code. The settings and no-internet screens both go to the
 * dashboard and finish, while the dashboard branch opens billing in its current billingMode.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.SettingsActivity;
import com.lannoren.lannoren.activities.DashboardActivity;
import com.lannoren.lannoren.activities.NoInternetActivity;

import java.util.Objects;
import androidx.appcompat.app.AppCompatActivity;

public final class NavigationClickListener2 implements View.OnClickListener {
    public final int action;
    /**
     * Must be SettingsActivity for action 0, DashboardActivity for 1, and NoInternetActivity for
     * any other value, or the cast throws.
     */
    public final AppCompatActivity screen;

    public NavigationClickListener2(AppCompatActivity screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) screen;
                Objects.requireNonNull(settingsActivity);
                Intent intent = new Intent(settingsActivity.getApplicationContext(), DashboardActivity.class);
                settingsActivity.startActivity(intent);
                settingsActivity.finish();
                return;
            case 1:
                DashboardActivity dashboardActivity = (DashboardActivity) screen;
                // Passes the activity's own billingMode, so the mode in effect at the moment of
                // the click is used.
                dashboardActivity.openBilling(dashboardActivity.billingMode);
                return;
            default:
                NoInternetActivity noInternetActivity = (NoInternetActivity) screen;
                Objects.requireNonNull(noInternetActivity);
                Intent dashboardIntent = new Intent(noInternetActivity.getApplicationContext(), DashboardActivity.class);
                noInternetActivity.startActivity(dashboardIntent);
                noInternetActivity.finish();
                return;
        }
    }
}
