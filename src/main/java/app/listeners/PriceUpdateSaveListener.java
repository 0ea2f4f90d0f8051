/*
 * When the save dialog is confirmed, writes the price-update screen's current values to the
 * register row whose REG_CODE matches the selected item code, then resets the screen for the next
 * item. Only groups whose main input is visible are written, each value with its min and max, so
 * hidden groups keep their stored values. The written numbers come from the activity's Double
 * fields, not from the input text, so those fields must hold the intended values before this runs.
 */
package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import com.lannoren.lannoren.PriceUpdateActivity;

public final class PriceUpdateSaveListener implements DialogInterface.OnClickListener {
    public final PriceUpdateActivity activity;

    public PriceUpdateSaveListener(PriceUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // All state is read from and reset on this one activity; the dialog arguments are not
        // used.
        PriceUpdateActivity act = this.activity;

        // Only the price groups whose inputs are visible get written back
        Boolean retailStatus = act.retailInput.getVisibility() == View.VISIBLE;

        // Both INVISIBLE and GONE count as hidden here.
        Boolean wholesaleStatus = act.wholesaleInput.getVisibility() == View.VISIBLE;

        // Only the main input's visibility decides a group; the visibility of the matching min and
        // max inputs is never checked.
        Boolean price1Status = act.price1Input.getVisibility() == View.VISIBLE;

        Boolean price2Status = act.price2Input.getVisibility() == View.VISIBLE;

        Boolean price3Status = act.price3Input.getVisibility() == View.VISIBLE;

        Boolean price4Status = act.price4Input.getVisibility() == View.VISIBLE;

        Boolean price5Status = act.price5Input.getVisibility() == View.VISIBLE;

        Boolean costStatus = act.costInput.getVisibility() == View.VISIBLE;


        SQLiteOpenHelper dbHelper = act.dbHelper;
        String selectedItemCode = act.selectedItemCode;
        // These values are copied into locals before the reset further down sets every field to
        // zero, so the update must stay ahead of that reset.
        Double cost = act.cost;
        Double retail = act.retail;
        Double retailMin = act.retailMin;
        Double retailMax = act.retailMax;
        Double wholesale = act.wholesale;
        Double wholesaleMin = act.wholesaleMin;
        Double wholesaleMax = act.wholesaleMax;
        Double price1 = act.price1;
        Double price1Min = act.price1Min;
        Double price1Max = act.price1Max;
        Double price2 = act.price2;
        Double price2Min = act.price2Min;
        Double price2Max = act.price2Max;
        Double price3 = act.price3;
        Double price3Min = act.price3Min;
        Double price3Max = act.price3Max;
        Double price4 = act.price4;
        Double price4Min = act.price4Min;
        Double price4Max = act.price4Max;
        Double price5 = act.price5;
        Double price5Min = act.price5Min;
        Double price5Max = act.price5Max;


        // A writable handle is taken on every click, and the write below runs directly on it
        // without a transaction.
        SQLiteDatabase dbObj = dbHelper.getWritableDatabase();

        ContentValues columnValueList = new ContentValues();

        // Cost is a single column with no min or max pair.
        if ( costStatus ) {
            columnValueList.put("COST", cost);
        }

        // Example: if only the retail input is visible, the update carries RT, RTMA and RTMI plus
        // the three sync columns, six columns in all.
        if ( retailStatus ) {
            columnValueList.put("RT", retail);
            columnValueList.put("RTMA", retailMax);
            columnValueList.put("RTMI", retailMin);
        }

        if ( wholesaleStatus ) {
            columnValueList.put("WH", wholesale);
            columnValueList.put("WHMA", wholesaleMax);
            columnValueList.put("WHMI", wholesaleMin);
        }

        if ( price1Status ) {
            columnValueList.put("P1", price1);
            columnValueList.put("P1MA", price1Max);
            columnValueList.put("P1MI", price1Min);
        }

        if ( price2Status ) {
            columnValueList.put("P2", price2);
            columnValueList.put("P2MA", price2Max);
            columnValueList.put("P2MI", price2Min);
        }

        if ( price3Status ) {
            columnValueList.put("P3", price3);
            columnValueList.put("P3MA", price3Max);
            columnValueList.put("P3MI", price3Min);
        }

        if ( price4Status ) {
            columnValueList.put("P4", price4);
            columnValueList.put("P4MA", price4Max);
            columnValueList.put("P4MI", price4Min);
        }

        if ( price5Status ) {
            columnValueList.put("P5", price5);
            columnValueList.put("P5MA", price5Max);
            columnValueList.put("P5MI", price5Min);
        }

        // The sync columns are always written, even when no price group is visible, so a confirmed
        // save always changes at least these three columns on the matching row.
        columnValueList.put("SYNC", 0);
        columnValueList.put("SYNC_TIME", "");
        columnValueList.put("SYNC_KEY", 0);

        // The item code is bound as a selection argument. If no row has that REG_CODE, nothing
        // changes, and the returned row count is not checked.
        dbObj.update("register", columnValueList, " REG_CODE = ? ", new String[] {selectedItemCode});


        // After the write, the selection and all 22 prices return to their empty state, ready for
        // the next item.
        act.selectedItemCode = ""; act.cost = 0.00d; act.retail = 0.00d; act.retailMin = 0.00d; act.retailMax = 0.00d; act.wholesale = 0.00d; act.wholesaleMin = 0.00d; act.wholesaleMax = 0.00d; act.price1 = 0.00d; act.price1Min = 0.00d; act.price1Max = 0.00d; act.price2 = 0.00d; act.price2Min = 0.00d; act.price2Max = 0.00d; act.price3 = 0.00d; act.price3Min = 0.00d; act.price3Max = 0.00d; act.price4 = 0.00d; act.price4Min = 0.00d; act.price4Max = 0.00d; act.price5 = 0.00d; act.price5Min = 0.00d; act.price5Max = 0.00d;

        // The name label goes back to its placeholder text.
        act.itemNameLabel.setText("ITEM NAME");

        // Errors are removed from the search box and from all 22 price inputs, including ones that
        // are hidden.
        act.searchInput.setError(null);

        act.retailMinInput.setError(null);
        act.wholesaleMinInput.setError(null);
        act.price1MinInput.setError(null);
        act.price2MinInput.setError(null);
        act.price3MinInput.setError(null);
        act.price4MinInput.setError(null);
        act.price5MinInput.setError(null);
        act.costInput.setError(null);
        act.retailInput.setError(null);
        act.wholesaleInput.setError(null);
        act.price1Input.setError(null);
        act.price2Input.setError(null);
        act.price3Input.setError(null);
        act.price4Input.setError(null);
        act.price5Input.setError(null);
        act.retailMaxInput.setError(null);
        act.wholesaleMaxInput.setError(null);
        act.price1MaxInput.setError(null);
        act.price2MaxInput.setError(null);
        act.price3MaxInput.setError(null);
        act.price4MaxInput.setError(null);
        act.price5MaxInput.setError(null);

        // Text is cleared on the 22 price inputs only; the search box keeps whatever was typed in
        // it.
        act.retailMinInput.setText("");
        act.wholesaleMinInput.setText("");
        act.price1MinInput.setText("");
        act.price2MinInput.setText("");
        act.price3MinInput.setText("");
        act.price4MinInput.setText("");
        act.price5MinInput.setText("");
        act.costInput.setText("");
        act.retailInput.setText("");
        act.wholesaleInput.setText("");
        act.price1Input.setText("");
        act.price2Input.setText("");
        act.price3Input.setText("");
        act.price4Input.setText("");
        act.price5Input.setText("");
        act.retailMaxInput.setText("");
        act.wholesaleMaxInput.setText("");
        act.price1MaxInput.setText("");
        act.price2MaxInput.setText("");
        act.price3MaxInput.setText("");
        act.price4MaxInput.setText("");
        act.price5MaxInput.setText("");
    }
}
