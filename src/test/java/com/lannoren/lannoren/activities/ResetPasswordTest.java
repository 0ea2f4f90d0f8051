/*
 * Covers both password reset steps against the server record. Step one checks the email format,
 * then asks the server for a code and passes the email to step two. Step two checks the code and
 * the repeated password, sets the new password on the server, and returns to sign-in.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.lannoren.lannoren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AccountsTestBase {

    @Test
    public void stepOneRequestsACode() throws Exception {
        account(EMAIL);
        ResetPasswordStep1 s = Robolectric.buildActivity(ResetPasswordStep1.class).setup().get();
        ((EditText) s.findViewById(R.id.txtRP1Email)).setText("not-an-email");
        s.findViewById(R.id.btnRP1ResetPassword).performClick();
        // A malformed email is rejected locally, before any dialog or request.
        assertEquals("Email address not valid", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.txtRP1Email)).setText(EMAIL);
        s.findViewById(R.id.btnRP1ResetPassword).performClick();
        yes();
        Intent next = started(s);
        assertEquals(ResetPasswordStep2.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("email"));
        // The server wrote a six-character code to the account folder.
        assertEquals(6, serverFile(EMAIL, "reset-code.txt").length());
    }

    @Test
    public void stepTwoSetsTheNewPassword() throws Exception {
        account(EMAIL);
        // Writes a known code where the server keeps it, so the test can type the same value.
        java.nio.file.Files.write(new java.io.File(data, "accounts/" + EMAIL + "/reset-code.txt").toPath(), "735102".getBytes());
        ResetPasswordStep2 s = Robolectric.buildActivity(ResetPasswordStep2.class, new Intent().putExtra("email", EMAIL)).setup().get();
        ((EditText) s.findViewById(R.id.txtRP2VerificationCode)).setText("735102");
        ((EditText) s.findViewById(R.id.txtRP2NewPassword)).setText("newpass1");
        ((EditText) s.findViewById(R.id.txtRP2RepeatNewPassword)).setText("newpass2");
        s.findViewById(R.id.btnRP2ResetPassword).performClick();
        // A mismatch is caught before the confirmation dialog.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.txtRP2RepeatNewPassword)).setText("newpass1");
        s.findViewById(R.id.btnRP2ResetPassword).performClick();
        yes();
        Intent next = started(s);
        assertEquals(DownloadDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Password changed. Please Sign-in", ShadowToast.getTextOfLatestToast());
        // The server record's password changed to the new value.
        assertEquals("newpass1", serverAccount(EMAIL).getProperty("password"));
    }
}
