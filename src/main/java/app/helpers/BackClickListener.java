/*
 * In mode 1, it reads the eight billing fields into the activity and checks them in order. It then
 * either shows one message or starts the payment screen for a result. Every other mode returns to
 * ReportsActivity and finishes. Each message dialog cannot be cancelled, so its OK listener, which
 * is different for each field, is the only way out.
 */
package app.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.lannoren.ReportsActivity;
import com.lannoren.lannoren.activities.RenewSubscriptionActivity;

import app.handlers.FocusRenewalFieldListener;
import app.handlers.RenewFirstFocusClickListener;
import app.handlers.RenewFocusListenerT;
import app.handlers.RenewFocusListenerU;
import app.handlers.RenewFocusListenerY;
import app.handlers.RenewFocusListenerZ;
import app.handlers.RenewOtherFocusClickListener;
import app.handlers.RenewSecondFocusClickListener;
import app.handlers.RenewThirdFocusClickListener;

/**
 * Click handler of two screens, chosen by mode: 1 is RenewSubscriptionActivity's "Continue", any
 * other value ReportCustomerOutstandingActivity's toolbar back. The activity must be of the
 * mode's type or the cast throws ClassCastException.
 */
public final class BackClickListener implements View.OnClickListener {

    /** Request code under which RenewSubscriptionActivity.onActivityResult reads the payment result. */
    public static final int PAYMENT_REQUEST = 19850107;

    public final Activity activity;
    public final int mode;

    public BackClickListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Any mode other than 1 needs only a plain Activity, so no cast happens on this path.
        if (mode != 1) {
            activity.startActivity(new Intent(activity.getApplicationContext(), ReportsActivity.class));
            activity.finish();
            return;
        }
        RenewSubscriptionActivity a = (RenewSubscriptionActivity) activity;
        // The values are stored on the activity before validation, so they stay there even when a
        // check fails.
        a.firstName = text(a.firstNameView);
        a.lastName = text(a.lastNameView);
        a.address = text(a.addressView);
        a.country = selectedText(a.countrySpinner);
        a.city = text(a.cityView);
        a.postalCode = text(a.postalCodeView);
        a.mobile = text(a.mobileView);
        a.email = text(a.emailView);

        // The first missing entry is reported; the message's OK returns to its field.
        if ("".equals(a.firstName)) {
            alert(a, "Please enter first name", new RenewOtherFocusClickListener(a));
        } else if ("".equals(a.lastName)) {
            alert(a, "Please enter last name", new FocusRenewalFieldListener(a));
        } else if ("".equals(a.address)) {
            alert(a, "Please enter address", new RenewFocusListenerT(a));
        } else if ("".equals(a.country)) {
            alert(a, "Please select country", new RenewFocusListenerU(a));
        } else if ("".equals(a.city)) {
            alert(a, "Please enter city", new RenewFocusListenerY(a));
        } else if ("".equals(a.postalCode)) {
            alert(a, "Please enter postal code", new RenewFocusListenerZ(a));
        } else if ("".equals(a.mobile)) {
            alert(a, "Please enter mobile number", new RenewFirstFocusClickListener(a));
        } else if ("".equals(a.email)) {
            alert(a, "Please enter email", new RenewSecondFocusClickListener(a));
        } else if (!a.agreedSwitch.isChecked()) {
            // The agreement switch is checked only after every text field and the country are
            // filled.
            alert(a, "You should agree to our Privacy Policy, Terms of Use and Refund Policy", new RenewThirdFocusClickListener(a));
        } else {
            // A licence renewal buys the package (months only for "Monthly"); otherwise a point pack.
            if ("license_renewal".equals(a.typeOfPayment)) {
                a.subscription = selectedText(a.packageSpinner);
                // The duration is the number before the first space of the spinner text, e.g. "6
                // Months" gives 6; text that does not start with a number makes parseInt throw
                // NumberFormatException.
                a.duration = "Monthly".equals(a.subscription) ? Integer.parseInt(selectedText(a.durationSpinner).split(" ")[0]) : 0;
            } else {
                a.subscription = selectedText(a.pointPacksSpinner);
                a.duration = 0;
            }
            // No extras are attached; subscription and duration are held only in the activity's
            // fields.
            a.startActivityForResult(new Intent(a, v9.PaymentGatewayActivity.class), PAYMENT_REQUEST);
        }
    }

    private static void alert(Activity a, String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(a).setTitle("Message").setMessage(message).setCancelable(false)
                .setPositiveButton("ok", ok).show();
    }

    private static String text(TextView view) {
        // Trimming means a field holding only spaces counts as empty.
        return view.getText().toString().trim();
    }

    private static String selectedText(Spinner spinner) {
        // A spinner with no selection yields an empty string, which fails the country check.
        return spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString().trim();
    }
}
