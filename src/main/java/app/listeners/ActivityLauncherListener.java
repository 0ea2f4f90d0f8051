/*
 * Dispatches a click by its action code across four screens. Action 0 leaves price update for the
 * item-category screen, carrying the five category filters and the destination. Actions 1 and the
 * default clear the item inputs on the transaction and GRN continuation screens. Action 2 leaves
 * the codes screen for whichever screen its backTo value names.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.lannoren.lannoren.ExpensesActivity;
import com.lannoren.lannoren.ItemCategoryActivity;
import com.lannoren.lannoren.PriceUpdateActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.CodesActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.GrnContActivity;
import com.lannoren.lannoren.activities.ItemsActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityLauncherListener implements View.OnClickListener {
    public final AppCompatActivity target;
    public final int action;

    public ActivityLauncherListener(AppCompatActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (this.action) {
            case 0:
                PriceUpdateActivity priceUpdate = (PriceUpdateActivity) this.target;

                i = new Intent(priceUpdate.getApplicationContext(), ItemCategoryActivity.class);
                // Each filter is trimmed before it is sent, so the category screen receives values
                // without surrounding spaces under keys C1 to C5 and DEST.
                i.putExtra("C1", priceUpdate.categoryFilter1.trim());
                i.putExtra("C2", priceUpdate.categoryFilter2.trim());
                i.putExtra("C3", priceUpdate.categoryFilter3.trim());
                i.putExtra("C4", priceUpdate.categoryFilter4.trim());
                i.putExtra("C5", priceUpdate.categoryFilter5.trim());
                i.putExtra("DEST", priceUpdate.destination.trim());
                priceUpdate.startActivity(i);
                priceUpdate.finish();
                break;
            case 1:
                TransContActivity transCont = (TransContActivity) this.target;

                // The keyboard is hidden before the inputs are cleared. The screen stays open
                // because nothing is started or finished here.
                transCont.hideKeyboard();
                transCont.clearItemInputs(1);

                break;
            case 2:
                CodesActivity codes = (CodesActivity) this.target;

                String backTo = codes.backTo;

                // Calling equals on the literal handles a null backTo, which falls through to the
                // final else.
                if ( "Expenses".equals(backTo) )
                {
                    i = new Intent(codes.getApplicationContext(), ExpensesActivity.class);
                } else if( "Items".equals(backTo) ) {
                    i = new Intent(codes.getApplicationContext(), ItemsActivity.class);
                    // Items is always opened with ITEM_ID "0" from this path.
                    i.putExtra("ITEM_ID", "0");
                } else if( "GRN".equals(backTo) ) {
                    i = new Intent(codes.getApplicationContext(), GrnActivity.class);
                } else {
                    // An unrecognised backTo returns before starting or finishing anything, so the
                    // codes screen stays open.
                    return;
                }

                codes.startActivity(i);
                codes.finish();
                break;
            default:
                // Every action other than 0, 1 and 2 is treated as the GRN continuation screen.
                GrnContActivity grnCont = (GrnContActivity) this.target;

                grnCont.hideKeyboard();
                grnCont.clearItemInputs(1);
                break;

        }
    }
}
