/*
 * Lets the user choose up to five levels of item category from cascading spinners, preselecting
 * the values passed in the extras C1 to C5. Level one is filled by loadCategory1 from
 * db.getCategories. Each spinner's selection listener queries the codes table for children of the
 * names chosen so far and refills the next spinner. Setting that spinner's adapter and selection
 * then fires its own listener, so a change ripples down to level five. Each listener looks up the
 * company id from the session email before its query. Back opens the reports or dashboard screen
 * depending on the "DEST" extra.
 */
package com.lannoren.lannoren;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.MultiScreenClickListener;
import app.listeners.ReportLaunchClickListener;

import com.lannoren.lannoren.activities.DashboardActivity;

import app.handlers.NextClickListener;

import java.util.ArrayList;


public class ItemCategoryActivity extends Activity {

    public Spinner spnCat1;
    public Spinner spnCat2;
    public Spinner spnCat3;
    public Spinner spnCat4;
    public Spinner spnCat5;
    public Button btnClearCategories;
    public Button btnNext;

    public CompanyPrefs session;

    public AppDatabaseHelper db;

    /**
     * strCat1 to strCat5 come from the extras and are used only for preselection; they are not
     * updated when the user picks another value. A missing extra leaves null, which no option list
     * contains, so nothing is preselected.
     */
    public String strCat1 = "";
    public String strCat2 = "";
    public String strCat3 = "";
    public String strCat4 = "";
    public String strCat5 = "";

    /**
     * Parsed from the "DEST" extra, which must be present and numeric, since Integer.parseInt
     * throws NumberFormatException on null or on other text. A value of 0 sends back to
     * ReportsActivity; any other value sends back to DashboardActivity.
     */
    public Integer loadMethod = 0;


    /**
     * Passed as the int argument to the toolbar and clear-button listeners; NextClickListener gets
     * 1 instead.
     */
    public static final int DEFAULT_VALUE = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_select_item_category);

        Intent i = getIntent();
        strCat1 = i.getStringExtra("C1");
        strCat2 = i.getStringExtra("C2");
        strCat3 = i.getStringExtra("C3");
        strCat4 = i.getStringExtra("C4");
        strCat5 = i.getStringExtra("C5");

        loadMethod = Integer.parseInt(i.getStringExtra("DEST"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Item Category");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new MultiScreenClickListener(this, DEFAULT_VALUE));

        db = new AppDatabaseHelper(this);

        session = new CompanyPrefs(getApplicationContext());

        spnCat1 = (Spinner) findViewById(R.id.spnCat1);
        spnCat2 = (Spinner) findViewById(R.id.spnCat2);
        spnCat3 = (Spinner) findViewById(R.id.spnCat3);
        spnCat4 = (Spinner) findViewById(R.id.spnCat4);
        spnCat5 = (Spinner) findViewById(R.id.spnCat5);
        btnClearCategories = (Button) findViewById(R.id.btnClearItemCategory);
        btnNext = (Button) findViewById(R.id.btnItemcategoryNext);

        // Runs after the views, db and session exist. The spinner's first selection is delivered
        // after layout, so the listener attached below still receives it and starts the cascade
        // into spnCat2.
        loadCategory1(strCat1);

        btnClearCategories.setOnClickListener(new ReportLaunchClickListener(this, DEFAULT_VALUE));
        btnNext.setOnClickListener(new NextClickListener(this, 1));

        spnCat1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The level-one name is trimmed before the query, so stored codes must match
                // without surrounding spaces.
                String cat1 = spnCat1.getSelectedItem().toString();

                Cursor cursorCompany = db.getCompanyId(session.getEmail());
                // The loop keeps the last row's id; an empty cursor leaves companyId at 0, so
                // every query finds only codes of company 0.
                int companyId = 0;
                while (cursorCompany.moveToNext()) {
                    companyId = cursorCompany.getInt(0);
                }
                cursorCompany.close();

                ArrayList<String> optionsCat2 = new ArrayList<String>();
                // Each lower list starts with a blank entry so the level can be left empty.
                // Choosing the blank passes "" as that level's name to the next query, which then
                // yields only its own blank unless a code with an empty name exists.
                optionsCat2.add("");
                // Joins codes to itself, where a child's UPPER_LEVEL equals its parent's CODE_ID.
                // The top row must be active (FINACT = 0), of type CATEGORIES, named cat1 and
                // owned by the company, and the children must share that company and type. Child
                // names come back sorted ascending.
                Cursor cursor = db.getReadableDatabase()
                        .rawQuery("SELECT\nCAT2.CODE_1\nFROM\ncodes\nINNER JOIN codes AS CAT2 ON CAT2.UPPER_LEVEL = codes.CODE_ID\nWHERE\ncodes.FINACT = 0 AND\ncodes.CODE_TYPE = 'CATEGORIES' AND\ncodes.CODE_1 = ? AND\ncodes.COM_ID = ? AND\nCAT2.COM_ID = ? AND\nCAT2.CODE_TYPE = 'CATEGORIES'\nORDER BY\nCAT2.CODE_1 ASC;",
                        new String[]{cat1.trim(), Integer.toString(companyId), Integer.toString(companyId)});
                // moveToFirst on an empty cursor leaves it after the last row, so the loop adds
                // nothing and only the blank entry remains.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    optionsCat2.add(cursor.getString(cursor.getColumnIndex("CODE_1")));
                    cursor.moveToNext();
                }
                cursor.close();

                ArrayAdapter<String> adapterCat2 = new ArrayAdapter<String>(ItemCategoryActivity.this, android.R.layout.simple_spinner_item, optionsCat2);
                adapterCat2.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnCat2.setAdapter(adapterCat2);
                // The passed-in value is reselected when present; otherwise the spinner stays on
                // the blank first entry. Either way, the new adapter makes spnCat2's listener run
                // and refill level three.
                if ( optionsCat2.contains(strCat2) ) {
                    spnCat2.setSelection(adapterCat2.getPosition(strCat2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnCat2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Both upper levels are read from the spinners at the moment of selection, not
                // from strCat1 or strCat2.
                String cat1 = spnCat1.getSelectedItem().toString();
                String cat2 = spnCat2.getSelectedItem().toString();

                Cursor cursorCompany = db.getCompanyId(session.getEmail());
                int companyId = 0;
                while (cursorCompany.moveToNext()) {
                    companyId = cursorCompany.getInt(0);
                }
                cursorCompany.close();

                ArrayList<String> optionsCat3 = new ArrayList<String>();
                optionsCat3.add("");
                // This query extends the chain one level: the parent and grandparent must each be
                // active, of type CATEGORIES, named as selected and in the company. Five
                // parameters bind in order: two names, then the company id three times.
                Cursor cursor = db.getReadableDatabase()
                        .rawQuery("SELECT\nCAT3.CODE_1\nFROM\ncodes\nINNER JOIN codes AS CAT2 ON CAT2.UPPER_LEVEL = codes.CODE_ID\nINNER JOIN codes AS CAT3 ON CAT2.CODE_ID = CAT3.UPPER_LEVEL\nWHERE\ncodes.FINACT = 0 AND\ncodes.CODE_TYPE = 'CATEGORIES' AND\ncodes.CODE_1 = ? AND\nCAT2.FINACT = 0 AND\nCAT2.CODE_TYPE = 'CATEGORIES' AND\nCAT2.CODE_1 = ? AND\nCAT3.FINACT = 0 AND\ncodes.COM_ID = ? AND\nCAT2.COM_ID = ? AND\nCAT3.COM_ID = ? AND\nCAT3.CODE_TYPE = 'CATEGORIES'\nORDER BY\nCAT3.CODE_1 ASC;",
                        new String[]{cat1.trim(), cat2.trim(), Integer.toString(companyId), Integer.toString(companyId),
                        Integer.toString(companyId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    optionsCat3.add(cursor.getString(cursor.getColumnIndex("CODE_1")));
                    cursor.moveToNext();
                }
                cursor.close();

                ArrayAdapter<String> adapterCat3 = new ArrayAdapter<String>(ItemCategoryActivity.this, android.R.layout.simple_spinner_item, optionsCat3);
                adapterCat3.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnCat3.setAdapter(adapterCat3);
                // Example: if C3 was "Tools" and the new list is ["", "Parts", "Tools"], position
                // 2 is selected; if C3 is absent from the list, position 0, the blank, stays
                // selected.
                if ( optionsCat3.contains(strCat3) ) {
                    spnCat3.setSelection(adapterCat3.getPosition(strCat3));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnCat3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String cat1 = spnCat1.getSelectedItem().toString();
                String cat2 = spnCat2.getSelectedItem().toString();
                String cat3 = spnCat3.getSelectedItem().toString();

                Cursor cursorCompany = db.getCompanyId(session.getEmail());
                int companyId = 0;
                while (cursorCompany.moveToNext()) {
                    companyId = cursorCompany.getInt(0);
                }
                cursorCompany.close();

                ArrayList<String> optionsCat4 = new ArrayList<String>();
                optionsCat4.add("");
                // This query uses a four-level chain with three selected names and the company id
                // bound four times, one for each joined copy of codes.
                Cursor cursor = db.getReadableDatabase()
                        .rawQuery("SELECT\nCAT4.CODE_1\nFROM\ncodes\nINNER JOIN codes AS CAT2 ON CAT2.UPPER_LEVEL = codes.CODE_ID\nINNER JOIN codes AS CAT3 ON CAT2.CODE_ID = CAT3.UPPER_LEVEL\nINNER JOIN codes AS CAT4 ON CAT3.CODE_ID = CAT4.UPPER_LEVEL\nWHERE\ncodes.FINACT = 0 AND\ncodes.CODE_TYPE = 'CATEGORIES' AND\ncodes.CODE_1 = ? AND\nCAT2.FINACT = 0 AND\nCAT2.CODE_TYPE = 'CATEGORIES' AND\nCAT2.CODE_1 = ? AND\nCAT3.FINACT = 0 AND\nCAT3.CODE_TYPE = 'CATEGORIES' AND\nCAT3.CODE_1 = ? AND\nCAT4.FINACT = 0 AND\ncodes.COM_ID = ? AND\nCAT2.COM_ID = ? AND\nCAT3.COM_ID = ? AND\nCAT4.COM_ID = ? AND\nCAT4.CODE_TYPE = 'CATEGORIES'\nORDER BY\nCAT4.CODE_1 ASC;",
                        new String[]{cat1.trim(), cat2.trim(), cat3.trim(), Integer.toString(companyId),
                        Integer.toString(companyId), Integer.toString(companyId),
                        Integer.toString(companyId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    optionsCat4.add(cursor.getString(cursor.getColumnIndex("CODE_1")));
                    cursor.moveToNext();
                }
                cursor.close();

                ArrayAdapter<String> adapterCat4 = new ArrayAdapter<String>(ItemCategoryActivity.this, android.R.layout.simple_spinner_item, optionsCat4);
                adapterCat4.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnCat4.setAdapter(adapterCat4);
                if ( optionsCat4.contains(strCat4) ) {
                    spnCat4.setSelection(adapterCat4.getPosition(strCat4));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spnCat4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reading all four spinners here means a change at any higher level reaches this
                // query through the chain of listener calls before level five is rebuilt.
                String cat1 = spnCat1.getSelectedItem().toString();
                String cat2 = spnCat2.getSelectedItem().toString();
                String cat3 = spnCat3.getSelectedItem().toString();
                String cat4 = spnCat4.getSelectedItem().toString();

                Cursor cursorCompany = db.getCompanyId(session.getEmail());
                int companyId = 0;
                while (cursorCompany.moveToNext()) {
                    companyId = cursorCompany.getInt(0);
                }
                cursorCompany.close();

                ArrayList<String> optionsCat5 = new ArrayList<String>();
                optionsCat5.add("");
                // Level five's query binds four names and then the company id five times. The
                // ORDER BY sorts the names so the blank entry added first stays on top.
                Cursor cursor = db.getReadableDatabase()
                        .rawQuery("SELECT\nCAT5.CODE_1\nFROM\ncodes\nINNER JOIN codes AS CAT2 ON CAT2.UPPER_LEVEL = codes.CODE_ID\nINNER JOIN codes AS CAT3 ON CAT2.CODE_ID = CAT3.UPPER_LEVEL\nINNER JOIN codes AS CAT4 ON CAT3.CODE_ID = CAT4.UPPER_LEVEL\nINNER JOIN codes AS CAT5 ON CAT4.CODE_ID = CAT5.UPPER_LEVEL\nWHERE\ncodes.FINACT = 0 AND\ncodes.CODE_TYPE = 'CATEGORIES' AND\ncodes.CODE_1 = ? AND\nCAT2.FINACT = 0 AND\nCAT2.CODE_TYPE = 'CATEGORIES' AND\nCAT2.CODE_1 = ? AND\nCAT3.FINACT = 0 AND\nCAT3.CODE_TYPE = 'CATEGORIES' AND\nCAT3.CODE_1 = ? AND\nCAT4.FINACT = 0 AND\nCAT4.CODE_TYPE = 'CATEGORIES' AND\nCAT4.CODE_1 = ? AND\ncodes.COM_ID = ? AND \nCAT2.COM_ID = ? AND \nCAT3.COM_ID = ? AND \nCAT4.COM_ID = ? AND \nCAT5.COM_ID = ? \nORDER BY\nCAT5.CODE_1 ASC;",
                        new String[]{cat1.trim(), cat2.trim(), cat3.trim(), cat4.trim(), Integer.toString(companyId),
                        Integer.toString(companyId), Integer.toString(companyId),
                        Integer.toString(companyId), Integer.toString(companyId)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    optionsCat5.add(cursor.getString(cursor.getColumnIndex("CODE_1")));
                    cursor.moveToNext();
                }
                cursor.close();

                ArrayAdapter<String> adapterCat5 = new ArrayAdapter<String>(ItemCategoryActivity.this, android.R.layout.simple_spinner_item, optionsCat5);
                adapterCat5.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                spnCat5.setAdapter(adapterCat5);
                // spnCat5 ends the cascade, and this code attaches no listener to it.
                if ( optionsCat5.contains(strCat5) ) {
                    spnCat5.setSelection(adapterCat5.getPosition(strCat5));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Starts the target screen without calling finish() or super, so this activity stays in the
     * back stack under the new one.
     */
    @Override
    public void onBackPressed() {
        Intent i;
        if ( loadMethod == 0 ) {
            i = new Intent(getApplicationContext(),ReportsActivity.class);

        } else {
            i = new Intent(getApplicationContext(),DashboardActivity.class);
        }

        startActivity(i);
    }

    /**
     * Fills spnCat1 from db.getCategories for the company at level 1, with no blank entry added
     * here. It then selects categoryValue when the list contains it; otherwise the spinner keeps
     * its first entry.
     */
    public void loadCategory1 (String categoryValue) {

        Cursor cursorCompany = db.getCompanyId(session.getEmail());
        int companyId = 0;
        // As in the listeners, the last row's id wins and an empty cursor leaves 0.
        while (cursorCompany.moveToNext()) {
            companyId = cursorCompany.getInt(0);
        }
        cursorCompany.close();

        ArrayList<String> optionsCat1 = db.getCategories(companyId,1);
        ArrayAdapter<String> adapterCat1 = new ArrayAdapter<String>(ItemCategoryActivity.this, android.R.layout.simple_spinner_item, optionsCat1);
        adapterCat1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spnCat1.setAdapter(adapterCat1);

        if ( optionsCat1.contains(categoryValue) ) {
            spnCat1.setSelection(adapterCat1.getPosition(categoryValue));
        }
    }
}
