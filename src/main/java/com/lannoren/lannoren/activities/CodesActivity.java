/*
 * Lets the user browse code values of a chosen type for the signed-in company, and edit or add
 * them. onCreate checks the session, preselects the spinner entry that matches the "type" extra,
 * and wires up the spinner, list and buttons. Each spinner selection stores the type and calls
 * loadValues, which rebuilds the list from the database. Tapping a value copies it into the edit
 * field and looks up its id into selectedId, which resetForm zeroes again. Both the list tap and
 * loadValues first resolve the company id from the session email, and back navigation returns to
 * the screen named by the "backTo" extra.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.lannoren.lannoren.ExpensesActivity;
import com.lannoren.lannoren.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.ActionClickListener5;
import app.listeners.ActivityLauncherListener;
import app.listeners.ClickHandler;

public class CodesActivity extends AppCompatActivity
{
    public static final int DEFAULT_FLAG = 0;
    public CompanyPrefs session;
    public AppDatabaseHelper db;

    public Spinner typeSpinner;
    public ListView valuesList;
    public EditText valueField;
    public Button updateButton;
    public Button newButton;

    public int selectedId = 0;
    public String type = "";
    public String selectedValue = "";
    public String backTo = "";

    public ArrayList codeValues;
    public ArrayAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_codes);

        session = new CompanyPrefs(getApplicationContext());

        // Return to login when no user module is set
        if (session.getModUser() == 0) {
            session.clearKeepCompany();
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
            finish();
            // Returning stops onCreate right after finish(), so no views or database helper are
            // set up for an activity that is closing.
            return;
        }

        db = new AppDatabaseHelper(CodesActivity.this);

        // Both extras steer the screen: type picks the initial spinner entry, and backTo picks the
        // screen that onBackPressed opens.
        type = getIntent().getStringExtra("type");
        backTo = getIntent().getStringExtra("backTo");

        typeSpinner = (Spinner) findViewById(R.id.spnCodeTypes);
        valueField = (EditText) findViewById(R.id.txtCodeValue);
        updateButton = (Button) findViewById(R.id.btnUpdateCode);
        newButton = (Button) findViewById(R.id.btnNewCode);

        valuesList = (ListView) findViewById(R.id.lstCodeValues);

        // Matching ignores case, so a type of "items" selects a spinner entry "Items". With no
        // match, the spinner keeps its default entry.
        if (!"".equals(type)) {
            for (int i=0; i<typeSpinner.getCount(); i++) {
                if (typeSpinner.getItemAtPosition(i).toString().toLowerCase().equals(type.toLowerCase())) {
                    typeSpinner.setSelection(i);
                    break;
                }
            }
        }

        // Customize action bar
        Toolbar my_toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("Types and Values");
        my_toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        my_toolbar.setNavigationOnClickListener(new ActivityLauncherListener(CodesActivity.this, 2));

        // Types spinner selection change
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the spinner's own spelling of the type, which the database lookups then
                // use. The spinner reports its current selection once it is laid out, so this also
                // runs after the preselection above and performs the first load.
                type = typeSpinner.getItemAtPosition(position).toString();
                loadValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                return;
            }
        });
        // END Types spinner selection change

        // Update Code button click
        updateButton.setOnClickListener(new ClickHandler(CodesActivity.this, 2));

        // New Code button click
        newButton.setOnClickListener(new ActionClickListener5(CodesActivity.this, 1));

        // List view item click
        valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // The cast relies on the adapter list holding Strings, as filled by loadValues.
                String code = (String) parent.getItemAtPosition(position);

                int companyId = 0;
                Cursor rsCompanyId = db.getCompanyId(session.getEmail());
                // If the email matches several rows the last one wins; with none, companyId stays
                // 0.
                while (rsCompanyId.moveToNext()) {
                    companyId = rsCompanyId.getInt(0);
                }
                rsCompanyId.close();

                Cursor rsId = db.getCodeMasterIdByName(companyId, type, code);
                // selectedId receives the id of the last matching row for this company, type and
                // value.
                while (rsId.moveToNext()) {
                    selectedId = rsId.getInt(0);
                }

                // The field shows the tapped value so it can be edited in place.
                valueField.setText(code);

                rsId.close();
            }
        });
        // END List view item click
    }

    // Clear the form and reload the values
    public void resetForm()
    {
        // Zeroing selectedId drops the link to any tapped row. The list is then rebuilt from the
        // database, so it shows the stored values.
        selectedId = 0;
        selectedValue = "";

        valueField.setText("");

        loadValues();

        // Focus returns to the value field so the next entry can be typed at once.
        valueField.requestFocus();
    }

    // Load code values to list
    public void loadValues()
    {
        int companyId = 0;
        Cursor rsCompanyId = db.getCompanyId(session.getEmail());
        // Same company lookup as the list tap: the last row wins, and the id stays 0 if there is
        // none.
        while (rsCompanyId.moveToNext()) {
            companyId = rsCompanyId.getInt(0);
        }
        rsCompanyId.close();

        codeValues = db.getDistinctCode1s(type, companyId, 0);

        // A new adapter is built on every load rather than updating the old one, so the list
        // always shows the result of the latest query for the current type.
        adapter = new ArrayAdapter(CodesActivity.this, android.R.layout.simple_spinner_item, codeValues);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        valuesList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = null;

        // A known backTo value opens its screen and finishes this one. Items also passes ITEM_ID
        // "0".
        if ("Expenses".equals(backTo)) {
            intent = new Intent(getApplicationContext(), ExpensesActivity.class);
        } else if ("Items".equals(backTo)) {
            intent = new Intent(getApplicationContext(), ItemsActivity.class);
            intent.putExtra("ITEM_ID", "0");
        } else if ("GRN".equals(backTo)) {
            intent = new Intent(getApplicationContext(), GrnActivity.class);
        } else {
            // For any other backTo, including null, the method returns without calling super. The
            // back press is then ignored and the screen stays open.
            return;
        }

        startActivity(intent);

        finish();
    }
}
