/*
 * The mode given at construction picks both the activity the host is cast to and the action. Mode
 * 0 passes the TRANS_TYPE extra it received on to the transaction screen unchanged, so that screen
 * reopens with the same type. Mode 1 only resets views of the transaction screen. The GRN branch
 * recomputes today's date, blanks the form, reloads store locations and focuses the invoice field.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.GrnActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode 0 goes back from the new customer screen to the transaction screen,
 * mode 1 clears the customer fields of the transaction screen, any other
 * mode resets the GRN form.
 */
public final class NavigateClickListener implements View.OnClickListener {

    public final int mode;
    public final AppCompatActivity host;

    public NavigateClickListener(AppCompatActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                NewCustomerActivity newCustomerActivity = (NewCustomerActivity) this.host;
                Intent nextPage = new Intent(newCustomerActivity.getApplicationContext(), TransActivity.class);
                // NavigationClickListener3 mode 0 sets this extra from transType; if it is absent,
                // null is passed on.
                nextPage.putExtra("TRANS_TYPE", newCustomerActivity.getIntent().getStringExtra("TRANS_TYPE"));
                newCustomerActivity.startActivity(nextPage);
                newCustomerActivity.finish();
                break;

            case 1:
                TransActivity transActivity = (TransActivity) this.host;
                transActivity.customerCodeInput.clearListSelection();
                transActivity.customerCodeInput.setText("");
                transActivity.billNoField.setText("");
                // The labels go back to their "..." placeholders, the cash customer switch is
                // turned off and the outstanding amount shows "0.00".
                transActivity.customerNameLabel.setText("...");
                transActivity.customerAddressLabel.setText("...");
                transActivity.cashCustomerSwitch.setChecked(false);
                transActivity.customerOutstandingLabel.setText("0.00");
                break;

            default:
                GrnActivity grnActivity = (GrnActivity) this.host;
                // Today's date, written as year-month-day with dashes using the default locale, is
                // stored on the activity and shown in the date label.
                grnActivity.currentDate = new SimpleDateFormat("yyyy-MM-dd",
                        Locale.getDefault()).format(Calendar.getInstance().getTime());
                grnActivity.dateText.setText(grnActivity.currentDate);
                grnActivity.supplierInvoiceInput.setText("");
                grnActivity.agentInput.setText("");
                grnActivity.agentNameText.setText("");
                grnActivity.distributorInput.setText("");
                grnActivity.distributorNameText.setText("");
                // Store locations are reloaded only after the text fields are cleared, and focus
                // goes to the supplier invoice field last.
                grnActivity.loadStoreLocations();
                grnActivity.supplierInvoiceInput.requestFocus();
                break;
        }

    }
}
