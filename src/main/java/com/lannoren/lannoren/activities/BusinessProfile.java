/*
 * Edits an account's business profile, for a new member after sign-up or for an admin. onCreate
 * takes the account e-mail from the "email" extra or CompanyPrefs and shows the locally stored
 * logo. It then opens a progress dialog and starts BusinessProfileServerCheck on its own thread,
 * which leads to fetchBusinessProfile and ProfileLoadCallbacks. Saving and logo removal both go
 * through postProfile, run from SyncProfileTask or RetryProfileTask. On status 1 their
 * onPostExecute copies the change into the local company table, and both dismiss the shared
 * progressDialog, so one must be showing before either task starts.
 */
package com.lannoren.lannoren.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lannoren.lannoren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import app.data.MultipartRequest;
import app.data.RequestQueueManager;
import app.handlers.BusinessLogoPickHandler;
import app.handlers.BusinessProfileNoOpClickListener;
import app.handlers.BusinessProfileServerCheck;
import app.handlers.RemoveLogoClickListener;
import app.listeners.ActionClickListener2;
import app.listeners.MultiScreenClickListener;
import app.listeners.ReportLaunchClickListener;
import app.toast.ToastUtils;

/**
 * Business profile of an account: a new member completes it after sign-up, activation or a first
 * sign-in without a company; the admin edits it from the Dashboard. The account is companyId, the
 * e-mail from the "email" extra, else the logged-in one.
 */
public class BusinessProfile extends AppCompatActivity
{
    public static final int IMAGE_SELECT = 1;
    public static int defaultFlag = 0;

    public EditText nameInput, addressInput, hotlineInput, landPhoneInput, mobileInput, websiteInput, emailInput;
    public Spinner countrySpinner;
    public ImageView logoView;
    public String logoPath;
    /**
     * When non-null, postProfile uploads it as logo.jpg and SyncProfileTask stores it in the
     * database. A successful RetryProfileTask sets it back to null.
     */
    public Bitmap logoBitmap;
    public String businessName, businessAddress, country, hotline, landPhone, mobile, website, contactEmail;
    /**
     * Replaced on every showProgress call. fetchBusinessProfile's error listener and both tasks
     * dismiss whichever dialog it refers to when they finish.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the account e-mail, not a numeric id. It is sent as the "E" form field and matched
     * against REG_EMAIL in the local updates.
     */
    public String companyId;
    /**
     * Read from the "newMember" extra, false when absent. When true, a successful save moves on to
     * DownloadDataActivity and closes this screen.
     */
    public boolean newMember;
    public ActivityResultLauncher<Intent> imagePickerLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile);

        newMember = getIntent().getBooleanExtra("newMember", false);
        // An explicit "email" extra takes precedence. Without one, the e-mail saved in
        // CompanyPrefs is edited.
        companyId = getIntent().getStringExtra("email");
        if (companyId == null)
        {
            companyId = new CompanyPrefs(getApplicationContext()).getEmail();
        }

        nameInput = findViewById(R.id.txtBPName);
        addressInput = findViewById(R.id.txtBPAddress);
        countrySpinner = findViewById(R.id.spnBPCountry);
        hotlineInput = findViewById(R.id.txtBPHotline);
        landPhoneInput = findViewById(R.id.txtBPLandPhone);
        mobileInput = findViewById(R.id.txtBPMobile);
        websiteInput = findViewById(R.id.txtBPWebsite);
        emailInput = findViewById(R.id.txtBPEmail);
        logoView = findViewById(R.id.imgBPLogo);

        // The launcher is registered here in onCreate because AndroidX only accepts result
        // registrations before the activity reaches STARTED.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new BusinessLogoPickHandler(this, 0));

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Business Profile");
        toolbar.setNavigationIcon(R.drawable.ic_menu_back_arrow_24dp);
        toolbar.setNavigationOnClickListener(new ActionClickListener2(this, 1));

        findViewById(R.id.btnBPUpdate).setOnClickListener(new MultiScreenClickListener(this, 2));
        findViewById(R.id.btnBPSelectLogo).setOnClickListener(new ReportLaunchClickListener(this, 2));
        findViewById(R.id.btnBPRemoveLogo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new AlertDialog.Builder(BusinessProfile.this)
                        .setTitle("Remove Logo")
                        .setMessage("Are you sure you want to remove logo ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new RemoveLogoClickListener(BusinessProfile.this))
                        .setNegativeButton("No", BusinessProfileNoOpClickListener.instance)
                        .show();
            }
        });

        // the stored logo, as the Dashboard shows it
        Cursor c_logo = new AppDatabaseHelper(this).getCompanyLogo(companyId);
        // Each row with a non-empty blob replaces the image, so the last such row wins. With only
        // null or empty blobs, the layout's default image stays.
        while (c_logo.moveToNext())
        {
            byte[] logo = c_logo.getBlob(0);
            if (logo != null && logo.length != 0)
            {
                logoView.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
            }
        }
        c_logo.close();

        // The dialog is opened before the server check starts, so the load's result or error
        // handler has a dialog to dismiss.
        showProgress("Loading.. Please wait...");
        new Thread(new BusinessProfileServerCheck(this)).start();
    }

    /**
     * Builds a one-element array [{"E": email, "D": device ANDROID_ID}] and POSTs it to
     * getBusinessProfile.php. Success goes to ProfileLoadCallbacks. A JSONException is only
     * printed, and the row is sent with whatever keys were already put.
     */
    public static void fetchBusinessProfile(final BusinessProfile activity, String email)
    {
        JSONArray body = new JSONArray();
        JSONObject row = new JSONObject();
        try
        {
            row.put("E", email);
            row.put("D", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        body.put(row);

        String url = activity.getResources().getString(R.string.backend_url) + "getBusinessProfile.php";
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, body, new app.listeners.ProfileLoadCallbacks(activity), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Closes the loading dialog opened in onCreate, so a failed load does not leave
                // the screen blocked.
                activity.progressDialog.dismiss();
                // String.valueOf turns a null error message into the text "null" rather than
                // throwing.
                ToastUtils.error(activity, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT, true).show();
            }
        });
        RequestQueueManager.getInstance(activity).addToRequestQueue(request);
    }

    public void hideKeyboard()
    {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null)
        {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgress(String status)
    {
        // Each call creates a new dialog and overwrites the reference without dismissing the
        // previous one. Non-cancelable means only code can close it.
        progressDialog = new ProgressDialog(BusinessProfile.this);
        progressDialog.setMessage(status);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Reads the MediaStore DATA column of the first matching row. Returns null when the resolver
     * gives no cursor or the cursor has no row.
     */
    public String getImagePath(ContentResolver resolver, Uri uri, String selection)
    {
        String path = null;
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    // Posts the profile (and the picked logo) to the server; status 1 means saved
    public int postProfile(String script, boolean withFields)
    {
        int status = 0;
        try
        {
            MultipartRequest request = new MultipartRequest(getResources().getString(R.string.backend_url) + script);
            request.addFormField("E", companyId);
            request.addFormField("D", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            if (withFields)
            {
                // The String fields are sent as they stand, so they must be filled from the inputs
                // before SyncProfileTask runs.
                request.addFormField("COM_NAME", businessName);
                request.addFormField("COM_ADDRESS", businessAddress);
                request.addFormField("COUNTRY", country);
                request.addFormField("COM_HOT", hotline);
                request.addFormField("COM_LAND", landPhone);
                request.addFormField("COM_MOB", mobile);
                request.addFormField("COM_WEB", website);
                request.addFormField("COM_EMAIL", contactEmail);
                if (logoBitmap != null)
                {
                    // The logo is re-encoded as JPEG at quality 90 into one fixed cache file,
                    // overwritten on each save, and that file is attached as the "logo" part.
                    File logo = new File(getCacheDir(), "logo.jpg");
                    FileOutputStream out = new FileOutputStream(logo);
                    logoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    request.addFilePart("logo", logo);
                }
            }
            List<String> responses = request.getResponses();
            for (String response : responses)
            {
                try
                {
                    status = new JSONObject(response).getInt("S");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return status;
    }

    // Update the business profile on the server, then locally
    public final class SyncProfileTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params)
        {
            return postProfile("updateBusinessProfile.php", true);
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            // The dialog is dismissed before the status check, so it closes on failure as well as
            // on success.
            progressDialog.dismiss();
            if (status != 1)
            {
                ToastUtils.error(BusinessProfile.this, "Failed to update business profile", Toast.LENGTH_SHORT, true).show();
                return;
            }
            AppDatabaseHelper db = new AppDatabaseHelper(BusinessProfile.this);
            // Mirrors the saved fields into the company row whose REG_EMAIL is the account. The
            // SQL parameters follow the column order of the statement.
            db.getWritableDatabase().execSQL("UPDATE company SET COM_NAME = ?, COM_ADDRESS = ?, COM_HOT = ?, COM_LAND = ?, COM_MOB = ?, COM_WEBSITE = ?, COM_EMAIL = ? WHERE REG_EMAIL = ?",
                    new Object[]{businessName, businessAddress, hotline, landPhone, mobile, website, contactEmail, companyId});
            // A null logoBitmap leaves the stored logo as it was.
            if (logoBitmap != null)
            {
                db.updateCompanyLogo(companyId, logoBitmap);
            }
            ToastUtils.success(BusinessProfile.this, "Business profile updated", true).show();
            if (newMember)
            {
                // the server now holds the company, so the account can sign in and download
                Intent intent = new Intent(getApplicationContext(), DownloadDataActivity.class);
                intent.putExtra("ADD_BUSINESS", "1");
                startActivity(intent);
                // finish removes this screen from the back stack, so back from the download screen
                // does not return to the profile form.
                finish();
            }
        }
    }

    // Remove the logo on the server and locally
    public final class RetryProfileTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params)
        {
            // withFields false sends only E and D. The script identifies the account from those
            // two fields alone.
            return postProfile("removeBusinessLogo.php", false);
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            progressDialog.dismiss();
            if (status != 1)
            {
                ToastUtils.error(BusinessProfile.this, "Failed to remove logo", Toast.LENGTH_SHORT, true).show();
                return;
            }
            // The local logo is cleared only after the server reports 1, so the device and server
            // stay in step.
            new AppDatabaseHelper(BusinessProfile.this).getWritableDatabase()
                    .execSQL("UPDATE company SET COM_LOGO = NULL WHERE REG_EMAIL = ?", new Object[]{companyId});
            // Clearing the bitmap keeps a later save from uploading the removed logo again.
            logoBitmap = null;
            logoPath = null;
            logoView.setImageResource(R.drawable.ic_logo_placeholder);
            ToastUtils.success(BusinessProfile.this, "Logo removed", true).show();
        }
    }
}
