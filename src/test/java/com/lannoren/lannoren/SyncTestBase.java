package com.lannoren.lannoren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.AppDatabaseHelper;
import app.data.CompanyPrefs;
import stubs.keystore.AndroidKeyStoreStandIn;
import stubs.server.BackOfficeServer;

/** Shared set-up of the data sync tests: the back-office stand-in on 8765 with a fresh data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestBase {
    /**
     * The account's address; E is the same text with the "@" and "." removed, and the server uses
     * it as the account's folder and file prefix.
     */
    public static final String EMAIL = "sync@shop.example";
    public static final String E = "syncshopexample";
    public static BackOfficeServer server;
    public static File data;

    @BeforeClass
    public static void startServer() throws IOException {
        AndroidKeyStoreStandIn.install();
        // A new temporary folder for each test class keeps accounts, uploads and outbox messages
        // from earlier classes out of the checks.
        data = Files.createTempDirectory("backoffice").toFile();
        server = BackOfficeServer.start(8765, data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppDatabaseHelper db() {
        return new AppDatabaseHelper(ctx());
    }

    /** Runs the main looper until cond holds; replies, probes and background tasks arrive meanwhile. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // The looper is idled before each check so results posted from background threads are
            // delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Presses "Yes" on the dialog on screen. */
    public static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog has been shown yet, which lets a test assert that none appeared.
     */
    public static String dialogTitle() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getTitle().toString();
    }

    /** The server's account (a person may write it by hand) with F = "2/" + E, and reward points given by the test. */
    public static void account(int points) throws IOException {
        // Writes account.properties under accounts/<email> as plain key–value pairs; the password
        // and dir_name must match what placeBusiness and the log-in use.
        File dir = new File(data, "accounts/" + EMAIL);
        dir.mkdirs();
        Properties p = new Properties();
        p.setProperty("password", "secret1");
        p.setProperty("activated", "true");
        p.setProperty("banned", "false");
        p.setProperty("created", "2024-01-01");
        p.setProperty("mod_user", "1001");
        p.setProperty("dir_name", E);
        p.setProperty("desktop_version", "1");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "account.properties"))) {
            p.store(out, null);
        }
        // Points live only in the running server's memory, so they are set again for each test
        // that needs them.
        server.points().put(EMAIL, points);
    }

    public static int points() throws IOException {
        // An account with no entry counts as 0 points.
        return server.points().getOrDefault(EMAIL, 0);
    }

    /** Places the desktop program's data of kind n for the account, as a person would. */
    public static void place(int n, String records) throws IOException {
        File dir = new File(data, "accounts/" + EMAIL + "/data");
        dir.mkdirs();
        Files.write(new File(dir, E + "_" + n + ".xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>" + records + "</list>").getBytes(StandardCharsets.UTF_8));
    }

    /** A business's data set: company, admin user, a unit, two items, a customer on a route; the other kinds empty. */
    public static void placeBusiness() throws IOException {
        place(6, "<company><REG_EMAIL>" + EMAIL + "</REG_EMAIL><REG_NAME>Sync Shop</REG_NAME><ADDRESS>1 Main St</ADDRESS>"
                + "<MOB_1>0771234567</MOB_1><MOB_2></MOB_2><MOB_3></MOB_3><FAX></FAX><EMAIL>" + EMAIL + "</EMAIL></company>");
        // User name and password are stored as MD5 hex, the same form installAndLogIn writes on
        // the device, so both sides accept admin/secret1.
        place(4, "<user><USERID>1</USERID><EMPLOYEE_ID>1066</EMPLOYEE_ID><REG_TYPE>3</REG_TYPE><REG_NAME>ADMIN</REG_NAME>"
                + "<UN>" + AppDatabaseHelper.md5Hex("admin") + "</UN><PASS>" + AppDatabaseHelper.md5Hex("secret1") + "</PASS></user>");
        place(3, "<code><CODE_ID>5</CODE_ID><CODE_TYPE>UNITS</CODE_TYPE><CODE_1>PCS</CODE_1><CODE_2>N/A</CODE_2>"
                + "<CODE_3>N/A</CODE_3><CODE_TEXT>-</CODE_TEXT><UPPER_LEVEL>0</UPPER_LEVEL></code>");
        place(2, item(55, "I055", "Soap") + item(56, "I056", "Rice"));
        place(1, "<customer><ID>101</ID><REP_ID>0</REP_ID><CO>C001</CO><DE>Jane Stores</DE><UA>-</UA><BL>1250.00</BL>"
                + "<AD>N/A</AD><UD>-</UD><M1>0771234567</M1><M2>N/A</M2><M3>N/A</M3><EM>N/A</EM><LG>N/A</LG><LT>N/A</LT></customer>");
        place(7, "<traderoute><ROUTE_ID>2</ROUTE_ID><CUS_ID>101</CUS_ID></traderoute>");
        // Kinds 8–13 get an empty <list> so every kind from 1 to 13 has a file.
        for (int n : new int[]{8, 9, 10, 11, 12, 13}) {
            place(n, "");
        }
    }

    /**
     * Builds one item record with prices CT 80, RT 100 and WH 95, unit PCS, and 25 further fields
     * all set to 0: five price tiers, fourteen limits, ST and five categories.
     */
    public static String item(int id, String code, String name) {
        StringBuilder s = new StringBuilder("<item><ID>" + id + "</ID><CO>" + code + "</CO><DE>" + name + "</DE><UA>-</UA>"
                + "<UN>PCS</UN><CT>80</CT><RT>100</RT><WH>95</WH>");
        for (String t : new String[]{"P1", "P2", "P3", "P4", "P5", "RTMA", "RTMI", "WHMA", "WHMI", "P1MA", "P1MI", "P2MA",
                "P2MI", "P3MA", "P3MI", "P4MA", "P4MI", "P5MA", "P5MI", "ST", "CAT1", "CAT2", "CAT3", "CAT4", "CAT5"}) {
            s.append('<').append(t).append(">0</").append(t).append('>');
        }
        return s.append("</item>").toString();
    }

    /** Installs the business on the device with its admin user and logs that user in; the company id. */
    public static int installAndLogIn() {
        AppDatabaseHelper db = db();
        db.insertCompany(EMAIL, "Sync Shop", EMAIL, "1 Main St", "0771234567", "", "", "", "", "", "", null);
        // The id is read back by email after the insert, because insertCompany's return value is
        // not used here.
        int id = companyId();
        db.insertUser(id, 1, 1066, 3, "ADMIN", AppDatabaseHelper.md5Hex("admin"), AppDatabaseHelper.md5Hex("secret1"));
        // Finds the new user's MAS_USER_ID so it can be saved in the preferences as the logged-in
        // user. The cursor is read before it is closed.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT MAS_USER_ID FROM users WHERE COM_ID = ?", new String[]{"" + id});
        c.moveToFirst();
        new CompanyPrefs(ctx()).save(0, id, c.getInt(0), EMAIL, "Sync Shop", "1 Main St", "0771234567", "", "", "");
        c.close();
        return id;
    }

    public static int companyId() {
        Cursor c = db().getCompanyId(EMAIL);
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return id;
    }

    /** One number from the app's database. */
    public static int count(String sql, Object... args) {
        // Every argument is bound as text through String.valueOf, so ints and strings can be
        // passed alike. An empty result gives 0.
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Cursor c = db().getReadableDatabase().rawQuery(sql, a);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    public static String setting(int companyId, String name) {
        // Returns null when the company has no setting with that name.
        Cursor c = db().getSettingValue1(companyId, name);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** The files the server stored for the account under a folder (uploads, backups). */
    public static File[] stored(String folder) {
        File[] f = new File(data, "accounts/" + EMAIL + "/" + folder).listFiles();
        // A folder the server has not created yet gives an empty array instead of null, so tests
        // can check a length of 0.
        return f == null ? new File[0] : f;
    }
}
