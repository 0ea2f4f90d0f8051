package com.lannoren.lannoren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.server.BackOfficeServer;

/**
 * The start (README): the back-office stand-in on port 8765 with its data in stubs/data, then the
 * manifest's launcher activity under Robolectric, following the screens it hands on to, and the
 * texts the screen shows. Not a test (plain `mvn test` skips it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Installed before any activity is built, so that code using the Android key store finds a
        // provider under Robolectric.
        AndroidKeyStoreStandIn.install();
        BackOfficeServer server = BackOfficeServer.start(8765, new File("stubs/data"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            // Each pass builds the screen named by the intent with that same intent, so its extras
            // reach it. Idling the main looper lets posted work, such as a redirect, run. A screen
            // that is finishing hands on its next started intent; one that stays open ends the
            // loop.
            while (intent != null) {
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                shown = Robolectric.buildActivity(screen, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                // For example, a launcher that at once starts a login screen and finishes leads to
                // a second pass with the login screen, which then stays and is printed.
                intent = shown.isFinishing() ? shadowOf(shown).getNextStartedActivity() : null;
            }
            System.out.println("=== " + shown.getClass().getSimpleName() + " ===");
            print(shown.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints visible views depth-first. A TextView with text prints that text, which covers button
     * labels. An empty EditText prints its hint in brackets. A ViewGroup recurses into its
     * children in order. Anything else prints nothing.
     */
    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden layout
        // suppresses its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("[" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
