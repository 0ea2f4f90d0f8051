/*
 * Sends one SMS through the screen and reads the server's message log to check that the sender's
 * fields and the form's receiver and text were passed along. The sender list on the screen comes
 * from a code row inserted before the activity opens.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.lannoren.lannoren.R;
import com.lannoren.lannoren.SyncTestBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SendSMSActivityTest extends SyncTestBase {

    @Test
    public void theSmsGoesThroughTheGatewayWithTheSendersKeys() throws Exception {
        account(3);
        int id = installAndLogIn();
        // The SMS sender code row must exist before the screen opens, which fills the spinner with
        // MYSHOP.
        db().insertCode(id, 9, 1, "SMS SENDER ID", "MYSHOP", "1234", "apikey", "-");
        SendSMSActivity a = Robolectric.buildActivity(SendSMSActivity.class).setup().get();
        assertEquals("MYSHOP", a.senderIdSpinner.getSelectedItem().toString());
        a.receiverInput.setText("0771234567");
        Button send = a.findViewById(R.id.btnSendSMS);
        send.performClick();
        // An empty message sets an error on the field instead of opening a dialog.
        assertEquals("Message cannot be empty", a.messageInput.getError().toString());

        a.messageInput.setText("Your order is ready");
        send.performClick();
        yes();
        File log = new File(data, "sms/messages.log");
        // Sending is asynchronous; the log file appearing and the dialog closing both mark the
        // end.
        waitFor(() -> log.exists() && !a.progressDialog.isShowing());
        String line = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log line is tab-separated: 1234 and MYSHOP from the code row, then the receiver and
        // the text.
        assertTrue(line, line.contains("1234\tMYSHOP\t0771234567\tYour order is ready"));
    }
}
