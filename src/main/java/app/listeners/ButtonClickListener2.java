/*
 * Handles button clicks for four screens, picking the branch by the action code given at
 * construction and casting the held activity to match. Action 0 checks the new customer form and,
 * if the name and address are present, asks for confirmation. Action 1 resolves the customer and a
 * set of ids, saves a transaction header with a generated bill code, and moves on to the line
 * entry screen. Action 2 opens a date picker for the goods received screen. Any other code checks
 * the reset password form and asks for confirmation. Every branch reads the activity's fields and
 * views directly, and several write results back to it.
 */
package app.listeners;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lannoren.lannoren.NewCustomerActivity;
import com.lannoren.lannoren.TransActivity;
import com.lannoren.lannoren.TransContActivity;
import com.lannoren.lannoren.activities.GrnActivity;
import com.lannoren.lannoren.activities.ResetPasswordStep2;

import app.handlers.GrnDateSetListener;
import app.handlers.ResetPasswordIgnoreListener;
import app.handlers.ResetPasswordStartListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import androidx.appcompat.app.AppCompatActivity;
import app.toast.ToastUtils;

@SuppressWarnings("all")
public final class ButtonClickListener2 implements View.OnClickListener {

    /**
     * Each case casts this to a specific activity type, so the action code must match the activity
     * passed in.
     */
    private final AppCompatActivity activity;

    /**
     * 0 new customer, 1 save transaction header, 2 goods received date picker, any other value
     * reset password.
     */
    private final int action;

    public ButtonClickListener2(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        switch (this.action) {
            case 0:

                NewCustomerActivity n = (NewCustomerActivity) this.activity;

                // Trimmed values are stored back on the activity, so later steps read these fields
                // rather than the inputs.
                n.firstName = n.firstNameInput.getText().toString().trim();
                n.address = n.addressInput.getText().toString().trim();
                n.mobileNumber = n.mobileNumberInput.getText().toString().trim();
                n.email = n.emailInput.getText().toString().trim();

                boolean check = true;
                AlertDialog.Builder adb;

                // Only the first failing check is reported: a missing name is shown before a
                // missing address, and mobile number and email are not checked here.
                if ("".equals(n.firstName)) {

                    adb = new AlertDialog.Builder(n)
                            .setTitle("Message")
                            .setMessage("Please Enter Customer Name")
                            .setCancelable(false)
                            .setPositiveButton("ok", new FocusFieldListener(n));

                    adb.show();

                    check = false;

                } else if ("".equals(n.address)) {

                    adb = new AlertDialog.Builder(n)
                            .setTitle("Message")
                            .setMessage("Please Enter Customer Address")
                            .setCancelable(false)
                            .setPositiveButton("ok", new SecondFieldFocusListener(n));

                    adb.show();

                    check = false;
                }

                if (check) {
                    // Called before the confirmation is answered, so it runs even if the user then
                    // picks No.
                    n.startLocationUpdates();

                    adb = new AlertDialog.Builder(n);
                    adb.setTitle("Add Customer");
                    adb.setMessage("Do you really want to proceed ?");
                    adb.setCancelable(false);
                    // Yes continues through ConfirmClickListener2 with action 0; No uses the
                    // shared DialogChoiceListener.newCustomerClick.
                    adb.setPositiveButton("Yes", new ConfirmClickListener2(n, 0));
                    adb.setNegativeButton("No", DialogChoiceListener.newCustomerClick);
                    adb.show();

                    // hide the keyboard if a view has focus
                    View view = n.getCurrentFocus();
                    // getCurrentFocus returns null when no view has focus, and hiding the keyboard
                    // needs a focused view's window token.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) n.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return;

            case 1:

                TransActivity tr = (TransActivity) this.activity;

                boolean isChecked;

                // Type 9 unless the invoice radio is checked, which makes it 2.
                Integer typeId = 9;
                isChecked = tr.invoiceRadio.isChecked();
                if (isChecked) {
                    typeId = 2;
                }
                tr.refNo = tr.billNoField.getText().toString();
                // Cash sales keep the code CASH. Otherwise the code is the text between the last
                // '[' and the last ']', e.g. "Shop A [C001]" gives "C001"; text without a bracket
                // pair in that order gives an empty code.
                String customerCode = "CASH";
                isChecked = tr.customerCodeInput.isEnabled();
                if (isChecked) {
                    customerCode = tr.customerCodeInput.getText().toString();
                    customerCode = ((customerCode.length() > 0) && (customerCode.contains("["))
                            && (customerCode.contains("]")) && (customerCode.lastIndexOf("]") > customerCode.lastIndexOf("["))) ? customerCode.substring(customerCode.lastIndexOf("[") + 1, customerCode.lastIndexOf("]")) : "";
                }

                customerCode = "CASH";
                isChecked = tr.customerCodeInput.isEnabled();
                if (isChecked) {
                    customerCode = tr.customerCodeInput.getText().toString();
                    customerCode = ((customerCode.length() > 0) && (customerCode.contains("["))
                            && (customerCode.contains("]")) && (customerCode.lastIndexOf("]") > customerCode.lastIndexOf("["))) ? customerCode.substring(customerCode.lastIndexOf("[") + 1, customerCode.lastIndexOf("]")) : "";
                }

                // selectedCustomerId takes the id from the last matching row. 0 is treated as no customer
                // selected and stops the save.
                tr.selectedCustomerId = 0;
                // This check passes tr.userId as the first argument, while the save below looks
                // the customer up again by companyId.
                Cursor cursor = tr.dbHelper.getRegisterId(tr.userId, 0, customerCode);
                while (cursor.moveToNext()) {
                    tr.selectedCustomerId = cursor.getInt(0);
                }
                cursor.close();
                if (tr.selectedCustomerId == 0) {
                    adb = new AlertDialog.Builder(tr)
                            .setTitle("Message")
                            .setMessage("Please select customer")
                            .setCancelable(true)
                            .setPositiveButton("ok", new OkListener());

                    adb.show();
                    tr.customerCodeInput.requestFocus();
                } else {
                    Integer transType = typeId;
                    String refNo = tr.refNo;
                    Double longitude = tr.longitude;
                    Double latitude = tr.latitude;
                    String repCode = tr.salesRepSpinner.getSelectedItem().toString();

                    // Full timestamp for the transaction record; the bill code below uses a
                    // compact form of the same moment.
                    SimpleDateFormat dateFormatSys = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTime = dateFormatSys.format(new Date());

                    Integer companyId = 0;
                    Integer customerId = 0;
                    Integer billTypeId = 0;
                    Integer userId = 0;
                    Integer salesRepId = 0;
                    Integer stockLocationId = 0;
                    String storeLocation = "";

                    Cursor c;
                    c = tr.dbHelper.getCompanyId(tr.session.getEmail());
                    while (c.moveToNext()) {
                        companyId = c.getInt(0);
                    }
                    c.close();
                    c = tr.dbHelper.getRegisterId(companyId, 0, customerCode);
                    while (c.moveToNext()) {
                        customerId = c.getInt(0);
                    }
                    c.close();
                    // Bill type and sales rep are matched by the text shown in their spinners.
                    c = tr.dbHelper.getCodeIdByTypeAndCode1(companyId, "BILL TYPES", tr.billTypeSpinner.getSelectedItem().toString());
                    while (c.moveToNext()) {
                        billTypeId = c.getInt(0);
                    }
                    c.close();
                    c = tr.dbHelper.getUserIdByMasterUser(tr.session.getModUser());
                    while (c.moveToNext()) {
                        userId = c.getInt(0);
                    }
                    c.close();
                    // The rep is looked up as register type 13, and only when a rep name is
                    // selected; otherwise salesRepId stays 0.
                    if (!"".equals(repCode)) {
                        c = tr.dbHelper.getRegisterId(companyId, 13, repCode);
                        while (c.moveToNext()) {
                            salesRepId = c.getInt(0);
                        }
                        c.close();
                    }

                    c = tr.dbHelper.getSettingValue1(companyId, "settings_default_store_location");
                    while (c.moveToNext()) {
                        storeLocation = c.getString(0);
                    }
                    c.close();
                    c = tr.dbHelper.getCodeIdByTypeAndCode1(companyId, "STOCK LOCATIONS", storeLocation);
                    while (c.moveToNext()) {
                        // The id arrives as text and is parsed, so non-numeric text would throw
                        // NumberFormatException.
                        stockLocationId = Integer.parseInt(c.getString(0));
                    }
                    c.close();

                    // Start and end are both today's date, so the count covers only transactions
                    // of this type dated today.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String startDate = dateFormat.format(new Date());

                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                    String endDate = dateFormat2.format(new Date());

                    Integer count = 0;
                    // count becomes the returned total plus one, e.g. 4 earlier transactions give
                    // 5; with no row it stays 0.
                    c = tr.dbHelper.getTransactionCount(companyId, transType, startDate, endDate);
                    while (c.moveToNext()) {
                        count = c.getInt(0);
                        count++;
                    }

                    SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyyMMddHHmmss");
                    // The bill code is a second-resolution timestamp, then "-" and the count, so
                    // the fifth bill of the day ends in "-5".
                    String billCode = dateFormat3.format(new Date());
                    billCode += "-" + count.toString();
                    c.close();

                    long result = tr.dbHelper.insertTransaction(companyId, 0, stockLocationId, refNo, transType, customerId, salesRepId,
                            currentTime, longitude.toString(), latitude.toString(), 0, 0, billCode, billTypeId, userId);
                    // A non-zero result is taken as the new transaction's id; it sets
                    // data_auto_sync_flag to 1 and is passed on as the TRANS_ID string. A zero
                    // result only shows the Not Saved toast.
                    if (result != 0) {
                        tr.dbHelper.saveSetting(companyId, "data_auto_sync_flag", "1");

                        Intent intent = new Intent(tr.getApplicationContext(), TransContActivity.class);
                        intent.putExtra("TRANS_ID", Long.toString(result));
                        intent.putExtra("BILL_TYPE", tr.billTypeSpinner.getSelectedItem().toString());
                        intent.putExtra("REP_CODE", tr.salesRepSpinner.getSelectedItem().toString());
                        intent.putExtra("TRANS_TYPE", Integer.toString(transType));
                        intent.putExtra("BACK_TO", "TRANS");
                        tr.startActivity(intent);
                        // finish() removes this screen from the back stack, so Back from the line
                        // entry screen does not return to this header form.
                        tr.finish();
                    } else {
                        Toast toast = ToastUtils.error(tr, "Not Saved", Toast.LENGTH_LONG, true);
                        toast.show();
                    }
                }
                return;

            case 2:

                GrnActivity g = (GrnActivity) this.activity;
                // Calendar.MONTH is zero-based, the same as DatePickerDialog's month argument, so
                // the value passes through unchanged.
                Calendar mcurrentDate = Calendar.getInstance();
                int year = mcurrentDate.get(Calendar.YEAR);
                int month = mcurrentDate.get(Calendar.MONTH);
                int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                // GrnDateSetListener receives whatever date the user picks.
                DatePickerDialog mDatePicker = new DatePickerDialog(g, new GrnDateSetListener(g), year, month, day);
                mDatePicker.show();
                return;

            default:

                // Any action other than 0, 1 or 2 lands here, so the activity must be a
                // ResetPasswordStep2.
                ResetPasswordStep2 resetPassword = (ResetPasswordStep2) this.activity;

                boolean reset = true;

                // The keyboard is hidden before validation, whether or not the checks pass.
                resetPassword.hideKeyboard();

                // Only these three fields are re-read here; the email is checked as already held
                // in resetPassword.email.
                resetPassword.verificationCode = resetPassword.verificationCodeField.getText().toString().trim();
                resetPassword.newPassword = resetPassword.newPasswordField.getText().toString().trim();
                resetPassword.repeatPassword = resetPassword.repeatPasswordField.getText().toString().trim();

                Toast toast;

                // Checks run in order and only the first failure is shown as a toast, with focus
                // moved to the matching field.
                if ("".equals(resetPassword.email)) {

                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Please enter email address", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.emailField.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(resetPassword.email).matches()) {
                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Email address not valid", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.emailField.requestFocus();
                } else if ("".equals(resetPassword.verificationCode)) {

                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Please enter verification code", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.verificationCodeField.requestFocus();
                } else if ("".equals(resetPassword.newPassword) || "".equals(resetPassword.repeatPassword)) {

                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Please enter new password", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.newPasswordField.requestFocus();
                } else if (!resetPassword.newPassword.equals(resetPassword.repeatPassword)) {

                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Passwords do not match", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.newPasswordField.requestFocus();
                } else if (resetPassword.newPassword.trim().length() <= 5) {

                    reset = false;

                    toast = ToastUtils.error(resetPassword, "Password length should grater than 5 characters", Toast.LENGTH_LONG, false);
                    toast.show();

                    resetPassword.newPasswordField.requestFocus();
                }

                // Nothing is sent yet; the reset starts only if the user answers Yes, through
                // ResetPasswordStartListener.
                if (reset) {

                    adb = new AlertDialog.Builder(resetPassword);
                    adb.setTitle("Reset Password");
                    adb.setMessage("Are you sure you want to reset password ?");
                    adb.setCancelable(false);
                    adb.setPositiveButton("Yes", new ResetPasswordStartListener(resetPassword));
                    adb.setNegativeButton("No", ResetPasswordIgnoreListener.instance);
                    adb.show();
                }
                return;
        }
    }
}
