/*
 * Test base for the account screens. It runs one back-office server per test class on port 8765,
 * backed by a new temporary folder. Tests set up state directly in three places: the server's
 * account.properties files, the device database through AppDatabaseHelper and CompanyPrefs, and
 * the encrypted preferences. They then drive the activities under Robolectric. waitFor is the
 * shared polling loop that started, waitToast and the subclasses use for asynchronous replies.
 * answer presses a button on the dialog currently on screen.
 */
package com.lannoren.lannoren.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.server.BackOfficeServer;

/** Shared set-up of the accounts tests: the back-office stand-in on 8765 with a fresh data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountsTestBase {
    static final String EMAIL = "shop@mail.example";
    /**
     * Static, so one server and one data folder serve all tests of a class; files one test writes
     * stay for the next unless account() rewrites them.
     */
    static BackOfficeServer server;
    static File data;

    @BeforeClass
    public static void startServer() throws IOException {
        // This runs before any test opens the secure preferences, which build a MasterKey.
        AndroidKeyStoreStandIn.install();
        data = Files.createTempDirectory("backoffice").toFile();
        // The port is fixed, so two classes of this base cannot run their servers at the same
        // time.
        server = BackOfficeServer.start(8765, data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static String day(int offset) {
        // LocalDate.toString gives yyyy-MM-dd; day(-3) is three days ago and day(0) is today.
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Runs the main looper until cond holds; replies, probes and background tasks arrive meanwhile. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds with a 50 ms sleep each, about 15 seconds plus idle time, before the
        // test fails.
        for (int i = 0; i < 300; i++) {
            // Idling first lets results already posted to the main thread run before the condition
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static Intent started(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll that finds it must
        // keep it. The one-element array lets the lambda store it, because a lambda can only
        // capture effectively final variables.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitToast(String text) throws InterruptedException {
        // Only the latest toast counts; if the text appeared but was replaced by another toast,
        // the wait times out.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses a button of the dialog on screen. */
    static void answer(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        // Idling runs the click handler's posted work before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The server's record of an account, written as a person may write it; extra key/value pairs override. */
    static Properties account(String email, String... keyValues) throws IOException {
        // Each record lives at data/accounts/<email>/account.properties.
        File dir = new File(data, "accounts/" + email);
        dir.mkdirs();
        Properties p = new Properties();
        // The defaults describe an active, unbanned account created ten days ago, with password
        // secret1.
        p.setProperty("password", "secret1");
        p.setProperty("activated", "true");
        p.setProperty("banned", "false");
        p.setProperty("created", day(-10));
        p.setProperty("mod_user", "1001");
        p.setProperty("dir_name", email.replace("@", "").replace(".", ""));
        p.setProperty("desktop_version", "1");
        p.setProperty("COM_NAME", "Corner Shop");
        // Extra arguments are read in key, value pairs and override the defaults; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "account.properties"))) {
            // store rewrites the whole file, so keys the server added earlier are dropped.
            p.store(out, null);
        }
        return p;
    }

    static Properties serverAccount(String email) throws IOException {
        Properties p = new Properties();
        // Throws FileNotFoundException if no account() call created the record.
        try (FileInputStream in = new FileInputStream(new File(data, "accounts/" + email + "/account.properties"))) {
            p.load(in);
        }
        return p;
    }

    static String serverFile(String email, String name) throws IOException {
        // Decoded with the platform charset; trim drops a trailing newline.
        return new String(Files.readAllBytes(new File(data, "accounts/" + email + "/" + name).toPath())).trim();
    }

    /** Installs a business on the device with users ADMIN / admin and CASHIER / cashier (password secret1); its id. */
    static int install(String email) {
        AppDatabaseHelper db = new AppDatabaseHelper(ctx());
        // The company row must exist before its id can be looked up for the user rows.
        db.insertCompany(email, "Corner Shop", email, "1 Main Street", "0771234567", "N/A", "N/A", "", "", "", "", null);
        int id = companyId(email);
        // User names and passwords are stored as MD5 hex, so every lookup by name must hash it
        // too, as loggedIn does.
        db.insertUser(id, 1, 1066, 3, "ADMIN", AppDatabaseHelper.md5Hex("admin"), AppDatabaseHelper.md5Hex("secret1"));
        db.insertUser(id, 2, 1067, 3, "CASHIER", AppDatabaseHelper.md5Hex("cashier"), AppDatabaseHelper.md5Hex("secret1"));
        return id;
    }

    static int companyId(String email) {
        Cursor c = new AppDatabaseHelper(ctx()).getCompanyId(email);
        // Gives 0 when the email has no company row; tests use that to check nothing was saved.
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    /** The session of a logged-in user of an installed business, as the login stores it. */
    static void loggedIn(String email, String user) {
        int id = companyId(email);
        // Needs install() to have run, because the user is found by the hashed name that install
        // stored.
        Cursor c = new AppDatabaseHelper(ctx()).getReadableDatabase().rawQuery(
                "SELECT MAS_USER_ID FROM users WHERE COM_ID = ? AND UN = ?", new String[]{"" + id, AppDatabaseHelper.md5Hex(user)});
        c.moveToFirst();
        // Stores the company id and that user's MAS_USER_ID in CompanyPrefs; the activities read
        // these as the current session.
        new CompanyPrefs(ctx()).save(0, id, c.getInt(0), email, "Corner Shop", "1 Main Street", "0771234567", "", "", "");
        c.close();
    }

    /** The app's secure preferences (licence dates, reward points), opened as the app opens them. */
    static SharedPreferences secure() throws Exception {
        // The key scheme, file name and encryption schemes match the doc comment's claim;
        // preferences opened another way could not read the same values.
        MasterKey key = new MasterKey.Builder(ctx()).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        return EncryptedSharedPreferences.create(ctx(), "secret_shared_prefs", key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    static void licence(String expiry, String rewardExpiry) throws Exception {
        // commit writes synchronously, so an activity built right after sees both dates.
        secure().edit().putString("expiry_date", expiry).putString("reward_expiry_date", rewardExpiry).commit();
    }

    static String secure(String key) throws Exception {
        // Gives "" when the key is absent.
        return secure().getString(key, "");
    }
}
