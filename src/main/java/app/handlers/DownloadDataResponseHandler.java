/*
 * Turns the JSON array from a download request into local data: for each company object it stores
 * a company row for the signed-in user's email. It then seeds that company with two user rows, a
 * run of code rows (categories, pay terms, stock location, bill types and price names) and a cash
 * customer. Every code row's id is worked out from a fresh minimum-id query just before it is
 * inserted. Once at least one element has been processed, the activity opens the login screen and
 * finishes. The progress dialog is closed at the end in every case that reaches it.
 */
package app.handlers;

import android.content.Intent;
import android.database.Cursor;

import com.lannoren.lannoren.activities.DownloadDataActivity;
import com.lannoren.lannoren.activities.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.Response;

/**
 * Success listener for one download request, holding the DownloadDataActivity whose session, db,
 * dialog and navigation it uses.
 */
public final class DownloadDataResponseHandler implements Response.Listener {
    public final DownloadDataActivity activity;

    public DownloadDataResponseHandler(DownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        DownloadDataActivity activity = this.activity;
        // The reply must be a JSON array of company objects, and each element yields one fully
        // seeded local company.
        JSONArray response = (JSONArray) obj;
        String currentUserEmail = activity.session.getEmail();
        int i = 0;
        Integer defaultValue = 0;
        String email = "";
        String companyName = "";
        String companyAddress = "";
        String mobile = "";
        String tel = "";
        String landline = "";
        String website = "";
        try {
            while (i < response.length()) {
                // Any read in this loop that throws JSONException leaves the loop at once. Rows
                // already written for earlier elements stay, and the login screen is not opened.
                JSONObject company = response.getJSONObject(i);
                // All strings are reset for each element, so a key missing from one object stores
                // "" rather than carrying over the previous element's value.
                email = companyName = companyAddress = mobile = tel = landline = website = "";
                if (company.has("USER_ID")) {
                    company.getInt("USER_ID");
                }
                if (company.has("DIR_NAME")) {
                    company.getString("DIR_NAME");
                }
                if (company.has("COM_NAME")) {
                    companyName = company.getString("COM_NAME");
                }
                if (company.has("COM_ADDRESS")) {
                    companyAddress = company.getString("COM_ADDRESS");
                }
                if (company.has("COUNTRY")) {
                    company.getString("COUNTRY");
                }
                if (company.has("COM_HOT")) {
                    tel = company.getString("COM_HOT");
                }
                if (company.has("COM_LAND")) {
                    landline = company.getString("COM_LAND");
                }
                if (company.has("COM_MOB")) {
                    mobile = company.getString("COM_MOB");
                }
                if (company.has("COM_WEB")) {
                    website = company.getString("COM_WEB");
                }
                if (company.has("COM_EMAIL")) {
                    email = company.getString("COM_EMAIL");
                }
                // Both emails are lowercased, and the lookup just below uses the same lowercased
                // user email, so the new company is found by the key it was stored under.
                activity.db.insertCompany(currentUserEmail.toLowerCase(), companyName, email.toLowerCase(), companyAddress, mobile, tel, landline, "", "", "", website, null);
                // Only the last row counts: newCompanyId ends as column 0 of the final row, or
                // stays 0 if the cursor is empty.
                Cursor companies = activity.db.getCompanyId(currentUserEmail.toLowerCase());
                int newCompanyId = 0;
                while (companies.moveToNext()) {
                    newCompanyId = companies.getInt(0);
                }
                companies.close();

                // Two fixed user rows are tied to the new company id before any code rows are
                // seeded.
                activity.db.insertUser(newCompanyId, 1, 1066, 3, "ADMIN", "21232f297a57a5a743894a0e4a801fc3", "21232f297a57a5a743894a0e4a801fc3");
                activity.db.insertUser(newCompanyId, 2, 1067, 3, "DEVELOPER", "5e8edd851d2fdfbd7415232c67367cc3", "da1ec6c96235c82b5e413484a046ae9a");

                // Starting at -1 means the first code gets id -1 if the min-id query returns no
                // row. A row with value m sets maxId to m - 1, so m = -4 gives -5. An empty cursor
                // at a later step keeps the previous maxId.
                int maxId = -1;
                Cursor cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "CATEGORIES", "NONE", "", "", "");

                // The minimum is queried again before each insert instead of decrementing maxId
                // locally, so every code id is derived from the rows the database holds at that
                // moment.
                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                // Pay term rows carry a short code as the third text argument, while categories
                // and the stock location pass an empty one.
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "BAD DEBT", "BDB", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "BANK DEPOSIT", "BND", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "CASH", "CSH", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "CHEQUE", "CHQ", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "CREDIT CARD", "CCD", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "EZ CASH", "EZC", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "GIFT VOUCHERS", "GVC", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "M CASH", "MCH", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "ONLINE TRANSFER", "OTH", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "OVERPAYMENT", "OVP", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "PAY PAL", "PPL", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "REWARD POINTS", "RWP", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "PAY TERM", "WIRE TRANSFER", "WTR", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, defaultValue, "STOCK LOCATIONS", "MAIN STOCK", "", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                // From the bill types on, the argument after maxId is 1 rather than defaultValue's
                // 0.
                activity.db.insertCode(newCompanyId, maxId, 1, "BILL TYPES", "RETAIL", "RT", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, 1, "BILL TYPES", "WHOLESALE", "WH", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, 1, "COST PRICE NAME", "COST", "", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, 1, "RETAIL PRICE NAME", "RT", "", "", "");

                cursor = activity.db.getMinMasterId(newCompanyId);
                while (cursor.moveToNext()) {
                    maxId = cursor.getInt(0) - 1;
                }
                cursor.close();
                activity.db.insertCode(newCompanyId, maxId, 1, "WHOLESALE PRICE NAME", "WH", "", "", "");

                // Like the company id, the local user id is column 0 of the last matching row, or
                // 0 when nothing matches. It and nextCompanyId are passed to the cash customer
                // below.
                int nextUserId = 0;
                Cursor users = activity.db.getUserLocalId(newCompanyId, activity.session.getEmail());
                while (users.moveToNext()) {
                    nextUserId = users.getInt(0);
                }
                users.close();

                // nextCompanyId comes from a lookup by the session email, not from newCompanyId,
                // and keeps column 0 of the last row returned.
                int nextCompanyId = 0;
                Cursor companies2 = activity.db.getCompaniesByUser(activity.session.getEmail());
                while (companies2.moveToNext()) {
                    nextCompanyId = companies2.getInt(0);
                }
                companies2.close();

                // Each processed company gets one CASH customer row, inserted after the user and
                // company ids it takes have been read.
                activity.db.insertCustomer(newCompanyId, "CASH", defaultValue, nextCompanyId, nextUserId, "CASH CUSTOMER", "", "", "", "", "", "");

                i++;
            }
            // Navigation needs at least one processed element, so an empty array only closes the
            // dialog and leaves this screen open. finish removes the download screen from the back
            // stack.
            if (i > 0) {
                activity.hideKeyboard();
                activity.startActivity(new Intent(activity.getApplicationContext(), UserLoginActivity.class));
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Placed after the catch, so the dialog closes on success, on an empty array and after a
        // JSONException alike.
        activity.dialog.dismiss();
    }
}
