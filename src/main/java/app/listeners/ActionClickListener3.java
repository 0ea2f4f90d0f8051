/*
 * Handles button clicks for several screens; the action number given to the constructor decides
 * which activity type the owner is cast to and what runs. Action 0 clears a customer form. Action
 * 1 reads a customer code from a bracketed field, looks up the customer's stored coordinates and
 * opens a maps navigation intent. Action 2 checks a goods-received header, finds or creates the
 * related register rows, inserts a transaction and moves on to the line-entry screen. Any other
 * action goes back to the first password-reset step. Each database lookup keeps the value from the
 * last row, or 0 or an empty string when there are no rows.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.GrnContActivity;
import com.lannoren.lannoren.activities.ResetPasswordStep1;
import com.lannoren.lannoren.activities.ResetPasswordStep2;

import app.handlers.GrnFocusDialogListener;
import app.handlers.GrnFocusListener;

import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Activity the click acts on. Its runtime class must match the type the chosen action casts
     * to, or onClick throws ClassCastException.
     */
    public final AppCompatActivity owner;
    /**
     * Selects the branch in onClick. Values 0, 1 and 2 have their own cases, and any other value
     * runs the password-reset return.
     */
    public final int action;

    public ActionClickListener3(AppCompatActivity owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // Clears the four customer inputs and puts the cursor back in the first-name field so
            // a new entry can start.
            case 0:
                ((NewCustomerActivity) owner).firstNameInput.setText("");
                ((NewCustomerActivity) owner).addressInput.setText("");
                ((NewCustomerActivity) owner).mobileNumberInput.setText("");
                ((NewCustomerActivity) owner).emailInput.setText("");
                ((NewCustomerActivity) owner).firstNameInput.requestFocus();
                return;
            case 1: {
                final TransActivity transActivity = (TransActivity) owner;
                String customerInfo = transActivity.customerCodeInput.getText().toString();
                String customerCodeFinal = "";
                // Takes the text between the last '[' and the last ']'. For example, 'Shop A
                // [C001]' gives 'C001'. Text without a correctly ordered bracket pair leaves the
                // code empty.
                if (customerInfo.length() > 0 && customerInfo.contains("[") && customerInfo.contains("]") && customerInfo.lastIndexOf("]") > customerInfo.lastIndexOf("[")) {
                    int start_pos = customerInfo.lastIndexOf("[");
                    int end_pos = customerInfo.lastIndexOf("]");
                    customerCodeFinal = customerInfo.substring(start_pos + 1, end_pos);
                }

                // Resolves the session company to its id. The loop keeps the last row, and
                // company_id stays 0 if no row is found.
                Cursor company_result = transActivity.dbHelper.getCompanyId(transActivity.session.getCompany());
                int company_id = 0;
                while (company_result.moveToNext()) {
                    company_id = company_result.getInt(0);
                }
                company_result.close();
                // The SQL joins longitude and latitude with a comma. A row with both columns empty
                // gives ',', and a row with one column empty gives a leading or trailing comma.
                // The parameters bind register type 0, the extracted code and the company id.
                Cursor result_cursor = transActivity.dbHelper.getReadableDatabase().rawQuery("select LOC_LOG || ',' || LOC_LAT AS GEO_LOC from register where REG_TYPE = ? AND REG_CODE = ? AND COM_ID = ?", new String[]{Integer.toString(0), customerCodeFinal, Integer.toString(company_id)});
                String customer_geo_loc = "";
                while (result_cursor.moveToNext()) {
                    customer_geo_loc = result_cursor.getString(0);
                }
                result_cursor.close();

                // Continues only when both coordinates are present. With no matching row the
                // string stays empty and the click does nothing.
                if (!",".equals(customer_geo_loc) && !"".equals(customer_geo_loc)
                        && !customer_geo_loc.startsWith(",") && !customer_geo_loc.endsWith(",")) {
                    // Index 0 is longitude and index 1 is latitude, following the SQL
                    // concatenation order. For example, '79.86,6.92' gives latitude 6.92 and
                    // longitude 79.86.
                    String[] geo_loc_arr = customer_geo_loc.split(",");
                    double customer_lat = Double.parseDouble(geo_loc_arr[1].trim());
                    double customer_lng = Double.parseDouble(geo_loc_arr[0].trim());

                    // Latitude goes first in the destination. Locale.ENGLISH keeps a dot as the
                    // decimal separator, and %f writes six decimals, so the example becomes
                    // 6.920000,79.860000 followed by the code in parentheses.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", customer_lat, customer_lng, customerCodeFinal);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Targets the maps app package directly instead of letting the system choose a
                    // handler.
                    intent.setPackage("com.google.android.apps.maps");
                    transActivity.startActivity(intent);
                }
                return;
            }
            case 2: {
                final GrnActivity grnActivity = (GrnActivity) owner;
                // Copies the header inputs into the activity's pending fields before validation,
                // so the activity keeps these values whether or not the form passes.
                grnActivity.currentDate = grnActivity.dateText.getText().toString().trim();
                grnActivity.pendingSupplierInvoiceNo = grnActivity.supplierInvoiceInput.getText().toString().trim();
                grnActivity.pendingAgent = grnActivity.agentInput.getText().toString().trim();
                grnActivity.pendingDistributor = grnActivity.distributorInput.getText().toString().trim();
                grnActivity.pendingStoreLocation = grnActivity.storeLocationSpinner.getSelectedItem().toString();

                // Checks the invoice number first and the agent text second, and shows only the
                // first failing message. Each dialog's OK button gets its own focus listener built
                // from the activity.
                int formReady = 0;
                if ("".equals(grnActivity.pendingSupplierInvoiceNo)) {
                    AlertDialog.Builder supplierSerialEmptyDialog = new AlertDialog.Builder(grnActivity)
                            .setTitle("Message")
                            .setMessage("Please Enter Supplier Invoice Number")
                            .setCancelable(false);
                    supplierSerialEmptyDialog.setPositiveButton("ok", new GrnFocusListener(grnActivity)).show();
                } else if ("".equals(grnActivity.pendingAgent)) {
                    AlertDialog.Builder supplierTextEmptyDialog = new AlertDialog.Builder(grnActivity)
                            .setTitle("Message")
                            .setMessage("Please Enter Supplier Information")
                            .setCancelable(false);
                    supplierTextEmptyDialog.setPositiveButton("ok", new GrnFocusDialogListener(grnActivity)).show();
                } else {
                    formReady = 1;
                }

                if (formReady != 0) {

                    String supplier_invoice_no = grnActivity.pendingSupplierInvoiceNo;
                    // The agent input serves as the register code for the supplier lookup. The
                    // distributor input serves as the code for the second-level row looked up
                    // below.
                    String filter = grnActivity.pendingAgent;
                    String note = grnActivity.pendingDistributor;
                    String store_code = grnActivity.pendingStoreLocation;
                    String date = grnActivity.currentDate + " 00:00:00";
                    int supplier_id = 0;

                    Cursor company_result = grnActivity.database.getCompanyId(grnActivity.session.getCompany());
                    int company_id = 0;
                    while (company_result.moveToNext()) {
                        company_id = company_result.getInt(0);
                    }
                    company_result.close();

                    Cursor user_rs = grnActivity.database.getUserIdByMasterUser(grnActivity.session.getModUser());
                    int user_id = 0;
                    while (user_rs.moveToNext()) {
                        user_id = user_rs.getInt(0);
                    }
                    user_rs.close();

                    // Looks up a type-1 register row whose code equals the agent text. Validation
                    // has already rejected an empty agent, so the insert below runs whenever this
                    // lookup finds nothing, using the text as both code and name.
                    Cursor supplier_result = grnActivity.database.getRegisterId(company_id, 1, filter);
                    while (supplier_result.moveToNext()) {
                        supplier_id = supplier_result.getInt(0);
                    }
                    supplier_result.close();

                    if (supplier_id == 0 && !"".equals(filter.trim())) {
                        supplier_id = Integer.parseInt(Long.toString(grnActivity.database.insertRegisterDetailed(company_id, 0, 0, 1, filter, filter, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", 0, "", "", "", "", "")));
                    }

                    SQLiteDatabase db = grnActivity.database.getReadableDatabase();
                    String[] params = new String[4];
                    params[0] = Integer.toString(company_id);
                    params[1] = Integer.toString(company_id);
                    params[2] = note;
                    params[3] = filter;

                    // Finds an active type-12 row coded with the distributor text whose REP_ID
                    // points to an active type-1 row coded with the agent text. The company id is
                    // bound twice because each side of the self-join filters on it.
                    Cursor reg_rs = db.rawQuery(
                            "SELECT DISTINCT\n" +
                                    "register.MAS_REG_ID\n" +
                                    "FROM\n" +
                                    "register\n" +
                                    "INNER JOIN register AS reg_agents ON reg_agents.MAS_REG_ID = register.REP_ID\n" +
                                    "WHERE\n" +
                                    "register.FINACT = 0 AND\n" +
                                    "register.COM_ID = ? AND\n" +
                                    "register.REG_TYPE = 12 AND\n" +
                                    "reg_agents.FINACT = 0 AND\n" +
                                    "reg_agents.COM_ID = ? AND\n" +
                                    "reg_agents.REG_TYPE = 1 AND\n" +
                                    "register.REG_CODE = ? AND\n" +
                                    "reg_agents.REG_CODE = ?\n" +
                                    "ORDER BY\n" +
                                    "register.REG_CODE ASC\n", params);
                    int agent_id = 0;
                    while (reg_rs.moveToNext()) {
                        agent_id = reg_rs.getInt(0);
                    }
                    reg_rs.close();

                    // If no such row exists and the distributor text is not blank, one is created
                    // with the supplier id as its parent argument. A blank distributor leaves
                    // agent_id at 0.
                    if (agent_id == 0 && !"".equals(note.trim())) {
                        agent_id = Integer.parseInt(Long.toString(grnActivity.database.insertRegisterDetailed(company_id, 0, supplier_id, 12, note, note, "", 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", "", "", "", "", 0, 0, 0, 0, 0, 1, 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "", "", 0, "", "", "", "", "")));
                    }

                    // Maps the chosen store-location name to its id under the STOCK LOCATIONS code
                    // type. The id comes back as a string and is parsed, and it stays 0 when the
                    // name is not found.
                    Cursor location_result = grnActivity.database.getCodeIdByTypeAndCode1(company_id, "STOCK LOCATIONS", store_code);
                    int location_id = 0;
                    while (location_result.moveToNext()) {
                        location_id = Integer.parseInt(location_result.getString(0));
                    }
                    location_result.close();

                    SimpleDateFormat dfDate_rs = new SimpleDateFormat("yyyy-MM-dd");
                    // Both bounds of the range are today's date, so the count covers only today's
                    // transactions for department 1.
                    String dateTime_rs = dfDate_rs.format(new Date()), last_trans_date = dfDate_rs.format(new Date());

                    int trDepartment = 1;
                    Cursor rs = grnActivity.database.getTransactionCount(company_id, trDepartment, last_trans_date, dateTime_rs);

                    // Set to the last row's count plus one, and stays 0 when the cursor has no
                    // rows.
                    Integer last_running_number = 0;
                    while (rs.moveToNext()) {
                        last_running_number = rs.getInt(0) + 1;
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Builds the number from the current time as yyyyMMddHHmmss, a dash and the
                    // running number, so a count of 4 gives the suffix -5.
                    String trans_no = sdf.format(new Date());
                    trans_no += "-" + last_running_number.toString();
                    rs.close();
                    // Inserts the header with the location, invoice number, supplier and agent
                    // ids, the entered date at midnight and zero totals. The returned id becomes
                    // TRANS_ID.
                    long line_id = grnActivity.database.insertTransaction(company_id, 0, location_id, supplier_invoice_no, 1, Integer.parseInt(Long.toString(supplier_id)), Integer.parseInt(Long.toString(agent_id)), date, "0.0", "0.0", 0, 0, trans_no, 0, user_id);


                    // A non-zero id opens the line-entry screen and finishes this one, so Back
                    // does not return to the header form. Otherwise an error toast appears and the
                    // form stays open.
                    if (line_id != 0) {
                        Intent goEntryForm = new Intent(grnActivity.getApplicationContext(), GrnContActivity.class);
                        goEntryForm.putExtra("TRANS_ID", Long.toString(line_id));
                        grnActivity.startActivity(goEntryForm);
                        grnActivity.finish();
                    } else {
                        ToastUtils.error(grnActivity, "Not Saved", Toast.LENGTH_LONG, true).show();
                    }
                }
                return;
            }
            default:
                // Hides the keyboard, opens the first reset step and finishes the second.
                ResetPasswordStep2 resetPassword = (ResetPasswordStep2) owner;
                resetPassword.hideKeyboard();
                resetPassword.startActivity(new Intent(resetPassword.getApplicationContext(), ResetPasswordStep1.class));
                resetPassword.finish();
                return;
        }
    }
}
