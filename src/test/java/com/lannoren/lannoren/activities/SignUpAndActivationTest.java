/*
 * Covers sign-up and activation. The sign-up form is submitted three times: with mismatched
 * passwords, then without the agreement switch, then valid. The test checks the toast each time,
 * that nothing starts until the last attempt, and that the server then stores the account
 * unactivated. Activation tests seed an unactivated account with a known code file and try a wrong
 * code, the right code and two resends in a row.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.lannoren.lannoren.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpAndActivationTest extends AccountsTestBase {

    /**
     * Casts the found view to EditText, so the id must name an EditText in that activity's layout.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signUpSendsToActivation() throws Exception {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(s, R.id.txtSignUpEmail, "New@Mail.example");
        type(s, R.id.txtSignUpPassword, "secret1");
        type(s, R.id.txtSignUpRepeatPassword, "secret2");
        s.findViewById(R.id.btnNewMemberSignUp).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        type(s, R.id.txtSignUpRepeatPassword, "secret1");
        s.findViewById(R.id.btnNewMemberSignUp).performClick();
        assertEquals("You should agreed to our Privacy Policy and Terms of Use", ShadowToast.getTextOfLatestToast());
        // Both rejected attempts stop before any navigation, so no activity has been started yet.
        assertNull(shadowOf(s).getNextStartedActivity());

        ((Switch) s.findViewById(R.id.swSignUpAgree)).setChecked(true);
        s.findViewById(R.id.btnNewMemberSignUp).performClick();
        Intent next = started(s);
        assertEquals(ActivateAccount.class.getName(), next.getComponent().getClassName());
        // The email was typed with capitals, but it arrives lower-cased both in the extra and as
        // the key of the server account.
        assertEquals("new@mail.example", next.getStringExtra("email"));
        assertEquals("secret1", serverAccount("new@mail.example").getProperty("password"));
        assertEquals("false", serverAccount("new@mail.example").getProperty("activated"));
    }

    /**
     * Writes the code file straight into the server's account folder under data, so the code
     * exists before the screen asks for it. The account itself is unactivated and has a blank
     * COM_NAME.
     */
    private static ActivateAccount activation() throws Exception {
        account(EMAIL, "activated", "false", "COM_NAME", "");
        java.nio.file.Files.write(new java.io.File(data, "accounts/" + EMAIL + "/activation-code.txt").toPath(), "428613".getBytes());
        return Robolectric.buildActivity(ActivateAccount.class, new Intent().putExtra("email", EMAIL)).setup().get();
    }

    @Test
    public void emailedCodeActivatesTheAccount() throws Exception {
        ActivateAccount a = activation();
        assertFalse(a.emailField.isEnabled());
        a.codeField.setText("111111");
        a.findViewById(R.id.btnActivateAccount).performClick();
        waitToast("Activation code incorrect");

        // Reads the code back from the server's own file, the value that the server compares the
        // entry against.
        a.codeField.setText(serverFile(EMAIL, "activation-code.txt"));
        a.findViewById(R.id.btnActivateAccount).performClick();
        Intent next = started(a);
        assertEquals(BusinessProfile.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("newMember", false));
        assertEquals("true", serverAccount(EMAIL).getProperty("activated"));
    }

    @Test
    public void codeIsResentOnceAMinute() throws Exception {
        ActivateAccount a = activation();
        a.findViewById(R.id.btnResendActivationCode).performClick();
        // A resend asks for confirmation first, and yes() accepts that dialog.
        yes();
        waitToast("Activation code resent. Please check your email");
        // The first resend replaces the seeded code with a different one.
        assertFalse(serverFile(EMAIL, "activation-code.txt").equals("428613"));
        // A second resend straight after the first is refused with a retry message.
        a.findViewById(R.id.btnResendActivationCode).performClick();
        yes();
        waitToast("Please try again in a few minutes");
    }
}
