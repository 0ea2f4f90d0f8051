/*
 * Login screen for users of the businesses stored on the device. onCreate lists the distinct
 * NICK_NAME values of company rows with FINACT = 0 in the spinner. With none, it forwards to
 * DownloadDataActivity and finishes. Otherwise it wires the login button and starts a Timer that
 * runs UserLoginSyncTimerTask at once and then every AUTO_SYNC_PERIOD until onDestroy cancels it.
 * exportXmlFiles and UploadDataTask reuse DataSyncActivity's static export and upload on the
 * folder from exportFolder.
 */
package com.lannoren.lannoren.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.lannoren.lannoren.DataSyncActivity;
import com.lannoren.lannoren.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.listeners.ActionClickListener5;

/**
 * The start: a user of an installed business logs in (company, user name, password). With no
 * business installed it sends the person to DownloadDataActivity's sign-in.
 */
public class UserLoginActivity extends AppCompatActivity
{
    public static final int DEFAULT_FLAG = 0;
    // period of the background check for unsynced data (ms)
    public static final long AUTO_SYNC_PERIOD = 5 * 60000L;
    // the files DataSync exports, in upload order
    public static final String[] EXPORTS = {"inv", "exp", "reg", "pay", "grn"};

    public AppDatabaseHelper dbHelper;
    /**
     * Both names refer to the one CompanyPrefs object assigned in onCreate.
     */
    public CompanyPrefs session, sessionPrefs;
    public Spinner companySpinner;
    public EditText userNameInput, passwordInput;
    public String companyEmail, userName, password;
    public Timer loginTimer, syncTimer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        dbHelper = new AppDatabaseHelper(this);
        session = sessionPrefs = new CompanyPrefs(getApplicationContext());

        ArrayList<String> companies = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT DISTINCT NICK_NAME FROM company WHERE FINACT = 0", null);
        while (cursor.moveToNext())
        {
            companies.add(cursor.getString(0));
        }
        cursor.close();

        if (companies.isEmpty())
        {
            // Returning right after finish keeps onCreate from binding views and starting the
            // timer for a screen that is closing.
            startActivity(new Intent(getApplicationContext(), DownloadDataActivity.class));
            finish();
            return;
        }

        companySpinner = findViewById(R.id.spnLoginCompany);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, companies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(adapter);
        userNameInput = findViewById(R.id.txtLoginUserName);
        passwordInput = findViewById(R.id.txtLoginPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new ActionClickListener5(this, 3));

        startAutoSync();
    }

    public void startAutoSync()
    {
        // Cancelling first means a repeated call replaces the schedule instead of adding a second
        // timer.
        if (loginTimer != null)
        {
            loginTimer.cancel();
        }
        loginTimer = new Timer();
        // An initial delay of 0 runs the first check as soon as the screen opens.
        loginTimer.scheduleAtFixedRate(new UserLoginSyncTimerTask(this), 0, AUTO_SYNC_PERIOD);
    }

    @Override
    protected void onDestroy()
    {
        // On the no-company path onCreate returns before the timer exists, hence the null check.
        if (loginTimer != null)
        {
            loginTimer.cancel();
            loginTimer = null;
        }
        super.onDestroy();
    }

    public void openDashboard()
    {
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
    }

    public String exportFolder()
    {
        // The result ends with a separator, so callers append a bare file name such as "inv.xml".
        return getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
    }

    // Exports the unsynced data as DataSync does; 1 when there is a file to upload
    public int exportXmlFiles()
    {
        DataSyncActivity.exportDataXml(this, dbHelper, sessionPrefs);
        for (String name : EXPORTS)
        {
            if (new File(exportFolder() + name + ".xml").exists())
            {
                return 1;
            }
        }
        return 0;
    }

    // Uploads the exported files (upload.php, T=0) and marks the records synced once stored, without a screen
    public final class UploadDataTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            String folderPath = exportFolder();
            // Only when the upload reports 1 is the company's data_auto_sync_flag setting reset to
            // "0". The company id is the last row found for the session e-mail, or 0 when none
            // matches.
            if (DataSyncActivity.uploadDataXml(UserLoginActivity.this, dbHelper, sessionPrefs, folderPath) == 1)
            {
                int companyId = 0;
                Cursor cursor = dbHelper.getCompanyId(sessionPrefs.getEmail());
                while (cursor.moveToNext())
                {
                    companyId = cursor.getInt(0);
                }
                cursor.close();
                dbHelper.saveSetting(companyId, "data_auto_sync_flag", "0");
            }
            // The exported files are deleted whether or not the upload succeeded, so the next
            // export starts from an empty folder.
            for (String name : EXPORTS)
            {
                new File(folderPath + name + ".xml").delete();
            }
            return null;
        }
    }
}
