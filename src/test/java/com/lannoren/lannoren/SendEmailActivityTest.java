package com.lannoren.lannoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.lannoren.lannoren.activities.DashboardActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendEmailActivityTest extends SyncTestBase {

    @Test
    public void theMessageWithItsPictureReachesTheSupportOutbox() throws Exception {
        // Gives the server account 3 reward points, then puts the same business and admin user
        // into the app's own database so the activity opens as a logged-in user.
        account(3);
        installAndLogIn();
        SendEmailActivity a = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        Button send = a.findViewById(R.id.btnSend);
        // The first press has an empty message, so the test expects an inline error on the field
        // and no confirmation dialog at all (dialogTitle() returns null when no dialog was ever
        // shown).
        send.performClick();
        assertEquals("Message cannot be empty", a.messageInput.getError().toString());
        assertNull(dialogTitle());

        a.messageInput.setText("Please call me back");
        File picture = new File(ctx().getCacheDir(), "shelf.jpg");
        // A three-byte file is enough: the last check compares only its length, 3, with the copy
        // the server keeps.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        a.imagePath = picture.getPath();   // as the picker leaves it
        send.performClick();
        // Confirms the dialog that the filled-in send opens; the upload then runs while waitFor
        // keeps idling the main looper until the activity finishes.
        yes();
        waitFor(a::isFinishing);
        assertEquals(DashboardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The outbox is expected to hold exactly one message folder, holding message.txt with the
        // account's email and the typed text, plus the picture under its own file name.
        File[] out = new File(data, "outbox").listFiles();
        assertEquals(1, out.length);
        String text = new String(Files.readAllBytes(new File(out[0], "message.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains(EMAIL) && text.contains("Please call me back"));
        assertEquals(3, new File(out[0], "shelf.jpg").length());
    }
}
