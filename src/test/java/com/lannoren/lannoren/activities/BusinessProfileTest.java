/*
 * Covers the business profile screen in two modes. In the first, a new member whose server record
 * has no name fills in the form and is sent on to the data download. In the second, a logged-in
 * admin picks a logo, which is uploaded to the server and stored in the device database, and then
 * removes it from both.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lannoren.lannoren.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabaseHelper;

public class BusinessProfileTest extends AccountsTestBase {

    private static BusinessProfile open(Intent intent) throws Exception {
        BusinessProfile b = Robolectric.buildActivity(BusinessProfile.class, intent).setup().get();
        // The screen loads the profile from the server under a progress dialog; tests act only
        // once it closes.
        waitFor(() -> !b.progressDialog.isShowing());
        return b;
    }

    @Test
    public void newMemberCompletesTheProfile() throws Exception {
        // An empty COM_NAME on the server makes the screen treat the profile as incomplete.
        account(EMAIL, "COM_NAME", "");
        BusinessProfile b = open(new Intent().putExtra("email", EMAIL).putExtra("newMember", true));
        assertTrue(b.nameInput.isEnabled());
        // With the name still empty, validation fails before any dialog or request.
        b.findViewById(R.id.btnBPUpdate).performClick();
        assertEquals("Please enter business name", ShadowToast.getTextOfLatestToast());

        b.nameInput.setText("Corner Shop");
        b.addressInput.setText("1 Main Street");
        b.mobileInput.setText("0771234567");
        b.findViewById(R.id.btnBPUpdate).performClick();
        // Confirms the update dialog; the upload and the next screen follow asynchronously, so
        // started() waits.
        yes();
        Intent next = started(b);
        assertEquals(DownloadDataActivity.class.getName(), next.getComponent().getClassName());
        // The server record now holds the form values, including COM_MOB, which the record did not
        // have before.
        assertEquals("Corner Shop", serverAccount(EMAIL).getProperty("COM_NAME"));
        assertEquals("0771234567", serverAccount(EMAIL).getProperty("COM_MOB"));
    }

    @Test
    public void logoIsPickedSentAndRemoved() throws Exception {
        account(EMAIL, "COM_ADDRESS", "1 Main Street", "COM_MOB", "0771234567", "COUNTRY", "Sri Lanka");
        install(EMAIL);
        loggedIn(EMAIL, "admin");
        BusinessProfile b = open(new Intent().putExtra("newMember", false));
        assertEquals("Corner Shop", b.nameInput.getText().toString());
        // For an existing business the name field is read-only.
        assertFalse(b.nameInput.isEnabled());
        assertEquals("Sri Lanka", b.countrySpinner.getSelectedItem());

        File picked = new File(ctx().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40x30 PNG placed in the cache serves as the picked image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        b.findViewById(R.id.btnBPSelectLogo).performClick();
        // The button must start a GET_CONTENT request for a result; the test then delivers the
        // file URI as if chosen.
        ShadowActivity.IntentForResult pick = shadowOf(b).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(b).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picture was 40 pixels wide and the bitmap is 200, so the activity rescales what it
        // receives.
        assertEquals(200, b.logoBitmap.getWidth());

        b.findViewById(R.id.btnBPUpdate).performClick();
        yes();
        waitToast("Business profile updated");
        File logo = new File(data, "accounts/" + EMAIL + "/logo.jpg");
        // The update sends the logo; the server keeps it as logo.jpg in the account folder.
        assertTrue(logo.isFile());
        assertNotNull(storedLogo());

        b.findViewById(R.id.btnBPRemoveLogo).performClick();
        yes();
        waitToast("Logo removed");
        // Removing deletes the server file, clears the in-memory bitmap and nulls the stored blob.
        assertFalse(logo.exists());
        assertNull(b.logoBitmap);
        assertNull(storedLogo());
    }

    private static byte[] storedLogo() {
        Cursor c = new AppDatabaseHelper(ctx()).getCompanyLogo(EMAIL);
        // Null both when the company has no row and when its logo column is null.
        byte[] logo = c.moveToFirst() ? c.getBlob(0) : null;
        c.close();
        return logo;
    }
}
