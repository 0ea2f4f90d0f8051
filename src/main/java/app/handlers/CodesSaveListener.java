/*
 * Saves the code chosen in a CodesActivity when its dialog is confirmed, then resets that
 * activity's form. The company id is looked up from the session email. A selectedId of 0 means no
 * existing row was picked, so the code is matched by company, type and value and is then either
 * inserted or updated. Any other selectedId updates that row directly.
 */
package app.handlers;

import android.content.DialogInterface;
import android.database.Cursor;

import com.lannoren.lannoren.activities.CodesActivity;

public final class CodesSaveListener implements DialogInterface.OnClickListener {

    public final CodesActivity activity;

    public CodesSaveListener(final CodesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Get companyId
        final Cursor companyCursor = activity.db.getCompanyId(activity.session.getEmail());
        // With no matching row companyId stays 0, and with several rows the last one read wins;
        // the same rule applies to both lookups below.
        int companyId = 0;
        while (companyCursor.moveToNext()) {
            companyId = companyCursor.getInt(0);
        }
        companyCursor.close();
        if (activity.selectedId == 0) {
            // Check for name repetition.
            final Cursor masterIdCursor = activity.db.getCodeMasterIdByName(companyId, activity.type, activity.selectedValue);
            int codesMasterId = 0;
            while (masterIdCursor.moveToNext()) {
                codesMasterId = masterIdCursor.getInt(0);
            }
            masterIdCursor.close();
            // Get codeId
            final Cursor codeIdCursor = activity.db.getCodeIdByTypeAndCode1(companyId, activity.type, activity.selectedValue);

            int codeId = 0;
            while (codeIdCursor.moveToNext()) {
                codeId = codeIdCursor.getInt(0);
            }
            codeIdCursor.close();


            // No master row with this name exists for the company and type, so a new row is
            // inserted; otherwise the found row is updated, which keeps the name from being stored
            // twice.
            if (codesMasterId == 0) {
                // codeId comes from the type-and-code lookup and is 0 when nothing matched.
                activity.db.insertCode(companyId, codeId, 0, activity.type, activity.selectedValue, "", "", "");
            } else {
                activity.db.updateCode(codesMasterId, 0, activity.type, activity.selectedValue, "", "", "");
            }
        } else {
            activity.db.updateCode(activity.selectedId, 0, activity.type, activity.selectedValue, "", "", "");
        }
        // Reset the form.
        activity.resetForm();
    }
}
