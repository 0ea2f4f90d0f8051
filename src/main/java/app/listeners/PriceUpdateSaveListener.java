package app.listeners;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannoren.lannoren.PriceUpdateActivity;

/**
 * Dialog handler that writes the edited prices of the selected item to the register table and then
 * resets the price form. Visibility decides which column groups are written, so a hidden group
 * keeps its stored values.
 */
public final class PriceUpdateSaveListener implements DialogInterface.OnClickListener {
    public final PriceUpdateActivity activity;

    public PriceUpdateSaveListener(PriceUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PriceUpdateActivity act = this.activity;

        // Only the price groups whose inputs are visible get written back
        Boolean retailStatus = act.retailInput.getVisibility() == 0;

        // A result of 0 is View.VISIBLE, so both INVISIBLE and GONE count as hidden here.
        Boolean wholesaleStatus = act.wholesaleInput.getVisibility() == 0;

        Boolean price1Status = act.price1Input.getVisibility() == 0;

        Boolean price2Status = act.price2Input.getVisibility() == 0;

        Boolean price3Status = act.price3Input.getVisibility() == 0;

        Boolean price4Status = act.price4Input.getVisibility() == 0;

        Boolean price5Status = act.price5Input.getVisibility() == 0;

        Boolean costStatus = act.costInput.getVisibility() == 0;


        SQLiteOpenHelper dbHelper = act.dbHelper;
        String selectedItemCode = act.selectedItemCode;
        Double priceSlot1 = act.priceSlot1;
        Double priceSlot2 = act.priceSlot2;
        Double priceSlot3 = act.priceSlot3;
        Double priceSlot4 = act.priceSlot4;
        Double priceSlot5 = act.priceSlot5;
        Double priceSlot6 = act.priceSlot6;
        Double priceSlot7 = act.priceSlot7;
        Double priceSlot8 = act.priceSlot8;
        Double priceSlot9 = act.priceSlot9;
        Double priceSlot10 = act.priceSlot10;
        Double priceSlot11 = act.priceSlot11;
        Double priceSlot12 = act.priceSlot12;
        Double priceSlot13 = act.priceSlot13;
        Double priceSlot14 = act.priceSlot14;
        Double priceSlot15 = act.priceSlot15;
        Double priceSlot16 = act.priceSlot16;
        Double priceSlot17 = act.priceSlot17;
        Double priceSlot18 = act.priceSlot18;
        Double priceSlot19 = act.priceSlot19;
        Double priceSlot20 = act.priceSlot20;
        Double priceSlot21 = act.priceSlot21;
        Double priceSlot22 = act.priceSlot22;


        SQLiteDatabase dbObj = dbHelper.getWritableDatabase();

        ContentValues columnValueList = new ContentValues();

        if ( costStatus ) {
            columnValueList.put("COST", priceSlot1);
        }

        // Slot layout: slot 1 is cost, then three slots per group in the order price, minimum,
        // maximum. Retail uses 2, 3 and 4 and P5 uses 20, 21 and 22; each MA column takes the
        // higher slot of its group.
        if ( retailStatus ) {
            columnValueList.put("RT", priceSlot2);
            columnValueList.put("RTMA", priceSlot4);
            columnValueList.put("RTMI", priceSlot3);
        }

        if ( wholesaleStatus ) {
            columnValueList.put("WH", priceSlot5);
            columnValueList.put("WHMA", priceSlot7);
            columnValueList.put("WHMI", priceSlot6);
        }

        if ( price1Status ) {
            columnValueList.put("P1", priceSlot8);
            columnValueList.put("P1MA", priceSlot10);
            columnValueList.put("P1MI", priceSlot9);
        }

        if ( price2Status ) {
            columnValueList.put("P2", priceSlot11);
            columnValueList.put("P2MA", priceSlot13);
            columnValueList.put("P2MI", priceSlot12);
        }

        if ( price3Status ) {
            columnValueList.put("P3", priceSlot14);
            columnValueList.put("P3MA", priceSlot16);
            columnValueList.put("P3MI", priceSlot15);
        }

        if ( price4Status ) {
            columnValueList.put("P4", priceSlot17);
            columnValueList.put("P4MA", priceSlot19);
            columnValueList.put("P4MI", priceSlot18);
        }

        if ( price5Status ) {
            columnValueList.put("P5", priceSlot20);
            columnValueList.put("P5MA", priceSlot22);
            columnValueList.put("P5MI", priceSlot21);
        }

        // The sync columns are written on every save, even when no price group is visible, so
        // SYNC, SYNC_TIME and SYNC_KEY are always reset to 0, "" and 0.
        columnValueList.put("SYNC", 0);
        columnValueList.put("SYNC_TIME", "");
        columnValueList.put("SYNC_KEY", 0);

        // Rows are matched by REG_CODE; if no row has that code, nothing changes and no error is
        // raised.
        dbObj.update("register", columnValueList, " REG_CODE = ? ", new String[] {selectedItemCode});


        // After the write, the selection and all 22 slots return to their empty state, ready for
        // the next item.
        act.selectedItemCode = ""; act.priceSlot1 = 0.00d; act.priceSlot2 = 0.00d; act.priceSlot3 = 0.00d; act.priceSlot4 = 0.00d; act.priceSlot5 = 0.00d; act.priceSlot6 = 0.00d; act.priceSlot7 = 0.00d; act.priceSlot8 = 0.00d; act.priceSlot9 = 0.00d; act.priceSlot10 = 0.00d; act.priceSlot11 = 0.00d; act.priceSlot12 = 0.00d; act.priceSlot13 = 0.00d; act.priceSlot14 = 0.00d; act.priceSlot15 = 0.00d; act.priceSlot16 = 0.00d; act.priceSlot17 = 0.00d; act.priceSlot18 = 0.00d; act.priceSlot19 = 0.00d; act.priceSlot20 = 0.00d; act.priceSlot21 = 0.00d; act.priceSlot22 = 0.00d;

        act.itemNameLabel.setText("ITEM NAME");

        act.searchInput.setError(null);

        // Errors are cleared on every input, including hidden groups, so no stale marker shows
        // when a group becomes visible again.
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
