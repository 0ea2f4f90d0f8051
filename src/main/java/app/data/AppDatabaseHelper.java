/*
 * Creates the schema on first open and wraps every read and write that the screens and the sync
 * code make. Reads go through query, which binds all arguments as strings, and come back either as
 * a Cursor the caller must close or as lists of records built and closed here. Writes use
 * ContentValues inserts and updates, or exec, which binds values as given. Items and customers
 * have two ids: transaction headers, lines and trade-route links refer to MAS_REG_ID, while stock
 * batches, imported credit invoices and promotions hold the back-office REG_ID, so several queries
 * join register to translate between them. The upload reads rows with SYNC 0 through the get and
 * search methods and then flags them with markRecordsSynced.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's local database "LannoRen.db". Rows of every table carry COM_ID (the local company id),
 * FINACT (0 active, 1 deleted or cancelled) and, where they are uploaded, SYNC (0 not yet uploaded,
 * 1 uploaded). Master rows keep the back office's id (REG_ID, CODE_ID, USERID) beside the local key
 * (MAS_REG_ID, MAS_CODE_ID, MAS_USER_ID); rows made on the device get negative back-office ids.
 * Lookups return a cursor whose column 0 holds the value, empty when nothing matches.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "LannoRen.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Parallel arrays: index i maps a tier code to its register column, and the two differ only at
     * index 0, where register keeps COST while stocks and trans_cont name the column CT. The tier
     * codes also serve as the price column names of stocks and trans_cont, so their order must
     * match the ct, rt, wh, p1..p5 arguments of those inserts.
     */
    private static final String[] PRICE_TIERS = {"CT", "RT", "WH", "P1", "P2", "P3", "P4", "P5"};
    private static final String[] PRICE_COLUMNS = {"COST", "RT", "WH", "P1", "P2", "P3", "P4", "P5"};

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. register's SYNC defaults to 1, so
        // downloaded master rows count as uploaded, while the transaction tables default to 0, so
        // every row made on the device waits for the upload.
        db.execSQL("CREATE TABLE company (MAS_COM_ID INTEGER PRIMARY KEY AUTOINCREMENT, REG_EMAIL TEXT, NICK_NAME TEXT,"
                + " COM_NAME TEXT, COM_EMAIL TEXT, COM_ADDRESS TEXT, COM_MOB TEXT, COM_HOT TEXT, COM_LAND TEXT, COM_FAX TEXT,"
                + " COM_SLOGAN TEXT, COM_WHATSAPP TEXT, COM_WEBSITE TEXT, COM_LOGO BLOB, FINACT INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE users (MAS_USER_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, USERID INTEGER,"
                + " EMPLOYEE_ID INTEGER, REG_TYPE INTEGER, REG_NAME TEXT, UN TEXT, PASS TEXT, FINACT INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE codes (MAS_CODE_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, CODE_ID INTEGER,"
                + " UPPER_LEVEL INTEGER, CODE_TYPE TEXT, CODE_1 TEXT, CODE_2 TEXT, CODE_3 TEXT, CODE_TEXT TEXT,"
                + " FINACT INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE register (MAS_REG_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, REG_ID INTEGER,"
                + " REP_ID INTEGER DEFAULT 0, REG_TYPE INTEGER, REG_CODE TEXT, REG_NAME TEXT, REG_NAME_UNICODE TEXT DEFAULT '',"
                + " UNIT INTEGER DEFAULT 0, COST REAL DEFAULT 0, RT REAL DEFAULT 0, WH REAL DEFAULT 0, P1 REAL DEFAULT 0,"
                + " P2 REAL DEFAULT 0, P3 REAL DEFAULT 0, P4 REAL DEFAULT 0, P5 REAL DEFAULT 0, STOCK REAL DEFAULT 0,"
                + " ADDRESS TEXT DEFAULT '', ADDRESS_UNICODE TEXT DEFAULT '', MOB_1 TEXT DEFAULT '', MOB_2 TEXT DEFAULT '',"
                + " MOB_3 TEXT DEFAULT '', EMAIL TEXT DEFAULT '', CAT1 INTEGER DEFAULT 0, CAT2 INTEGER DEFAULT 0,"
                + " CAT3 INTEGER DEFAULT 0, CAT4 INTEGER DEFAULT 0, CAT5 INTEGER DEFAULT 0,"
                + " RTMA REAL DEFAULT 0, RTMI REAL DEFAULT 0, WHMA REAL DEFAULT 0, WHMI REAL DEFAULT 0, P1MA REAL DEFAULT 0,"
                + " P1MI REAL DEFAULT 0, P2MA REAL DEFAULT 0, P2MI REAL DEFAULT 0, P3MA REAL DEFAULT 0, P3MI REAL DEFAULT 0,"
                + " P4MA REAL DEFAULT 0, P4MI REAL DEFAULT 0, P5MA REAL DEFAULT 0, P5MI REAL DEFAULT 0,"
                + " LOC_LOG TEXT DEFAULT '', LOC_LAT TEXT DEFAULT '', BAR_CODE_1 TEXT DEFAULT '', BAR_CODE_2 TEXT DEFAULT '',"
                + " BAR_CODE_3 TEXT DEFAULT '', BAR_CODE_4 TEXT DEFAULT '', BAR_CODE_5 TEXT DEFAULT '', TRADE_ROUTE TEXT,"
                + " FINACT INTEGER DEFAULT 0, SYNC INTEGER DEFAULT 1, SYNC_TIME TEXT DEFAULT '', SYNC_KEY INTEGER DEFAULT 0)");
        // ITEM_ID here holds the item's REG_ID, while trans_cont.ITEM_ID holds its MAS_REG_ID, so
        // stock and line queries join register on different columns.
        db.execSQL("CREATE TABLE stocks (STOCK_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, ITEM_ID INTEGER,"
                + " STOCK_LOC_ID INTEGER, UNIT_ID INTEGER, STOCK_QTY REAL DEFAULT 0, FREE REAL DEFAULT 0, CT REAL DEFAULT 0,"
                + " RT REAL DEFAULT 0, WH REAL DEFAULT 0, P1 REAL DEFAULT 0, P2 REAL DEFAULT 0, P3 REAL DEFAULT 0,"
                + " P4 REAL DEFAULT 0, P5 REAL DEFAULT 0, MF TEXT DEFAULT '', EX TEXT DEFAULT '', BT TEXT DEFAULT '',"
                + " IM TEXT DEFAULT '', FINACT INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE trans (TRANS_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, STOCK_LOC_ID INTEGER,"
                + " REF_NO TEXT, TRANS_TYPE INTEGER, CUS_ID INTEGER, REP_ID INTEGER, TRANS_DATE TEXT, LOC_LOG TEXT,"
                + " LOC_LAT TEXT, TRANS_NO TEXT, BILL_TYPE INTEGER, MEM_ID INTEGER, TRANS_TOT REAL DEFAULT 0,"
                + " DISC_TYPE TEXT DEFAULT '', DISC_RATE REAL DEFAULT 0, DISC_TOT REAL DEFAULT 0, TRANSPORT REAL DEFAULT 0,"
                + " PAY_TOT REAL DEFAULT 0, FINACT INTEGER DEFAULT 0, SYNC INTEGER DEFAULT 0, SYNC_TIME TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE trans_cont (TRANS_CONT_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER,"
                + " TRANS_DATE TEXT, TRANS_ID INTEGER, ITEM_ID INTEGER, QTY REAL DEFAULT 0, FREE REAL DEFAULT 0,"
                + " UP REAL DEFAULT 0, LOC_LOG TEXT, LOC_LAT TEXT, MEM_ID INTEGER, CT REAL DEFAULT 0, RT REAL DEFAULT 0,"
                + " WH REAL DEFAULT 0, P1 REAL DEFAULT 0, P2 REAL DEFAULT 0, P3 REAL DEFAULT 0, P4 REAL DEFAULT 0,"
                + " P5 REAL DEFAULT 0, MF TEXT DEFAULT '', EX TEXT DEFAULT '', BT TEXT DEFAULT '', IM TEXT DEFAULT '',"
                + " UNIT_DISC REAL DEFAULT 0, DISC_TYPE TEXT DEFAULT '', DISC_RATE REAL DEFAULT 0, DISC_TOT REAL DEFAULT 0,"
                + " FINACT INTEGER DEFAULT 0, SYNC INTEGER DEFAULT 0, SYNC_TIME TEXT DEFAULT '')");
        // IS_CREDIT_INVOICE decides what TRANS_ID refers to: a trans row when 0, an
        // importedcreditinvoices TRANS_ID when 1.
        db.execSQL("CREATE TABLE payments (MAS_PAYMENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER,"
                + " TRANS_ID INTEGER, CASHIER_ID INTEGER, IS_CREDIT_INVOICE INTEGER DEFAULT 0, PAID_DATE TEXT,"
                + " PAID_AMOUNT REAL DEFAULT 0, PAY_TERM INTEGER, CHQ_CC_NUMBER TEXT DEFAULT '', CHQ_DATE TEXT DEFAULT '',"
                + " BANK_ACC_ID INTEGER DEFAULT 0, PAY_LOC_LOG TEXT, PAY_LOC_LAT TEXT, FINACT INTEGER DEFAULT 0,"
                + " SYNC INTEGER DEFAULT 0, SYNC_TIME TEXT DEFAULT '')");
        db.execSQL("CREATE TABLE expenses (MAS_EXPENSE_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER,"
                + " EXPENSE_DATE TEXT, EXPENSE_TYPE TEXT, SUB_EXPENSE_TYPE TEXT DEFAULT '', EXPENSE_REMARKS TEXT DEFAULT '',"
                + " AMOUNT REAL DEFAULT 0, MEM_ID INTEGER, FINACT INTEGER DEFAULT 0, SYNC INTEGER DEFAULT 0,"
                + " SYNC_TIME TEXT DEFAULT '')");
        // CUS_ID holds the customer's back-office REG_ID, which getCreditInvoices and
        // PAYMENT_COLUMNS map to a type 0 register row.
        db.execSQL("CREATE TABLE importedcreditinvoices (IMP_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER,"
                + " TRANS_ID INTEGER, CUS_ID INTEGER, TRANS_NO INTEGER, BILL_NO TEXT, BILL_TYPE INTEGER, BILL_DATE TEXT,"
                + " TRANS_TOT REAL DEFAULT 0, TRANSPORT REAL DEFAULT 0, DISC_TOT REAL DEFAULT 0, PAY_TOT REAL DEFAULT 0,"
                + " APP_PAYMENT REAL DEFAULT 0, FINACT INTEGER DEFAULT 0)");
        // CUS_ID is a customer MAS_REG_ID and ROUTE_ID a TRADE ROUTES CODE_ID.
        db.execSQL("CREATE TABLE traderoutes (TR_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, CUS_ID INTEGER,"
                + " ROUTE_ID INTEGER, FINACT INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE promotions (PROMO_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, REG_ID INTEGER,"
                + " PROMO_TYPE INTEGER, UNIT INTEGER, QTY_FROM REAL, QTY_TO REAL, PROMO_QTY REAL, SEASONAL INTEGER,"
                + " ST_DATE TEXT, EN_DATE TEXT, PROMO_ITEM INTEGER, PRICE_CAT INTEGER, FINACT INTEGER DEFAULT 0)");
        // The UNIQUE pair keeps one value per company and name; saveSetting depends on it to
        // overwrite rather than add.
        db.execSQL("CREATE TABLE settings (SETTING_ID INTEGER PRIMARY KEY AUTOINCREMENT, COM_ID INTEGER, NAME TEXT,"
                + " VALUE TEXT, UNIQUE (COM_ID, NAME))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** MD5 of the UTF-8 bytes as 32 lower-case hex characters (the form users.UN and users.PASS hold). */
    public static String md5Hex(String s) {
        // Each byte is masked to 0..255 and printed as two hex digits with a leading zero kept
        // (0x0a gives "0a"), so 16 digest bytes give 32 characters. MD5 is one of the digests
        // every Java platform must provide, so the checked exception is rethrown unchecked instead
        // of being declared.
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private static String[] args(Object... values) {
        // Turns bind values into the String[] that rawQuery, update and delete take. Numbers
        // become their decimal text (12.5 as "12.5") and null becomes "", so a null argument
        // matches an empty string, never SQL NULL. Bound text has no affinity, so SQLite converts
        // it to a number when it is compared with an INTEGER or REAL column; ID = "7" still
        // matches 7.
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        return out;
    }

    private Cursor query(String sql, Object... values) {
        // Every read opens the readable database. The returned cursor belongs to the caller, who
        // must close it.
        return getReadableDatabase().rawQuery(sql, args(values));
    }

    private void exec(String sql, Object... values) {
        // Unlike query, the values are bound as their Java objects, so numbers stay numeric and
        // null binds SQL NULL. It is used for statements that return no rows.
        getWritableDatabase().execSQL(sql, values);
    }

    private static int intOf(Integer value) {
        // Treats a missing boxed value as 0, so callers may pass null ids and amounts straight
        // through.
        return value == null ? 0 : value;
    }

    private static double dbl(Double value) {
        return value == null ? 0.0 : value;
    }

    private static String now() {
        // Locale.US keeps the digits ASCII, so stored times sort and compare correctly as text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The price column of a tier code ("CT" is COST in register, CT elsewhere); null for an unknown tier. */
    private static String tierColumn(String tier, boolean register) {
        // The result is spliced into SQL text, so only the fixed names of the two arrays can reach
        // a query. Any other tier, null included, gives null, and the callers then drop the price
        // condition or return an empty cursor. Example: "CT" gives COST for register and CT for
        // stocks; "P3" gives P3 for both.
        for (int i = 0; i < PRICE_TIERS.length; i++) {
            if (PRICE_TIERS[i].equals(tier)) {
                return register ? PRICE_COLUMNS[i] : PRICE_TIERS[i];
            }
        }
        return null;
    }

    private ArrayList<String> strings(String first, String sql, Object... values) {
        ArrayList<String> list = new ArrayList<>();
        // An optional head entry such as "ALL" or "" lets a spinner offer a no-filter choice
        // before the names read from column 0.
        if (first != null) {
            list.add(first);
        }
        Cursor c = query(sql, values);
        while (c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- company

    /** MAS_COM_ID of the company registered under this e-mail (or nickname). */
    public Cursor getCompanyId(String email) {
        // The one argument is bound three times, so a login may give the registration e-mail, the
        // lower-cased nickname that companyValues stores, or the company name. Deleted companies
        // (FINACT 1) are skipped.
        return query("SELECT MAS_COM_ID FROM company WHERE (REG_EMAIL = ? OR NICK_NAME = ? OR COM_NAME = ?) AND FINACT = 0",
                email, email, email);
    }

    /** MAS_COM_ID of the company that has a user of this name. */
    public Cursor getCompaniesByUser(String userName) {
        // A user may give the display name or the login name; the login name is matched by its md5
        // because UN holds the hash. String.valueOf turns a null name into "null" instead of
        // throwing.
        return query("SELECT users.COM_ID FROM users WHERE (users.REG_NAME = ? OR users.UN = ?) AND users.FINACT = 0",
                userName, md5Hex(String.valueOf(userName)));
    }

    /**
     * REG_EMAIL is written only here. updateCompanyInfo and the logo methods find the row by it,
     * so it acts as the company's key.
     */
    public void insertCompany(String regEmail, String comName, String comEmail, String address, String mob1,
                              String mob2, String mob3, String fax, String slogan, String whatsapp, String website,
                              byte[] logo) {
        ContentValues cv = companyValues(regEmail, comName, comEmail, address, mob1, mob2, mob3, fax, slogan,
                whatsapp, website, logo);
        cv.put("REG_EMAIL", regEmail);
        cv.put("FINACT", 0);
        getWritableDatabase().insert("company", null, cv);
    }

    public void updateCompanyInfo(String regEmail, String comName, String comEmail, String address, String mob1,
                                  String mob2, String mob3, String fax, String slogan, String whatsapp, String website,
                                  byte[] logo) {
        ContentValues cv = companyValues(regEmail, comName, comEmail, address, mob1, mob2, mob3, fax, slogan,
                whatsapp, website, logo);
        getWritableDatabase().update("company", cv, "REG_EMAIL = ?", args(regEmail));
    }

    private static ContentValues companyValues(String regEmail, String comName, String comEmail, String address,
                                               String mob1, String mob2, String mob3, String fax, String slogan,
                                               String whatsapp, String website, byte[] logo) {
        ContentValues cv = new ContentValues();
        // NICK_NAME is the lower-cased registration e-mail, which getCompanyId also accepts as a
        // login. Locale.ROOT keeps the case mapping independent of the device language.
        cv.put("NICK_NAME", regEmail == null ? "" : regEmail.toLowerCase(Locale.ROOT));
        cv.put("COM_NAME", comName);
        cv.put("COM_EMAIL", comEmail);
        cv.put("COM_ADDRESS", address);
        cv.put("COM_MOB", mob1);
        cv.put("COM_HOT", mob2);
        cv.put("COM_LAND", mob3);
        cv.put("COM_FAX", fax);
        cv.put("COM_SLOGAN", slogan);
        cv.put("COM_WHATSAPP", whatsapp);
        cv.put("COM_WEBSITE", website);
        // A null logo leaves COM_LOGO out, so an update keeps the stored image instead of clearing
        // it.
        if (logo != null) {
            cv.put("COM_LOGO", logo);
        }
        return cv;
    }

    public void updateCompanyLogo(String email, Bitmap logo) {
        // A null bitmap changes nothing. PNG is lossless, so the quality argument has no effect
        // and the stored bytes hold the full image.
        if (logo == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        ContentValues cv = new ContentValues();
        cv.put("COM_LOGO", out.toByteArray());
        getWritableDatabase().update("company", cv, "REG_EMAIL = ?", args(email));
    }

    public Cursor getCompanyLogo(String email) {
        return query("SELECT COM_LOGO FROM company WHERE REG_EMAIL = ?", email);
    }

    /** Removes every row of the company (the rollback of a failed download, and "clear data"). */
    public void deleteCompanyData(int companyId) {
        // Id 0 returns at once, so rows stored with COM_ID 0 are never removed by this call. The
        // child tables go first and the company row last.
        if (companyId == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{"users", "codes", "register", "stocks", "trans", "trans_cont", "payments",
                "expenses", "importedcreditinvoices", "traderoutes", "promotions", "settings"}) {
            db.delete(table, "COM_ID = ?", args(companyId));
        }
        db.delete("company", "MAS_COM_ID = ?", args(companyId));
    }

    /** Clears the company's promotions before they are downloaded again (the download only inserts them). */
    public void deleteCompanyPromotionData(Integer companyId) {
        // args turns a null id into "", which equals no integer COM_ID, so a null id deletes
        // nothing.
        getWritableDatabase().delete("promotions", "COM_ID = ?", args(companyId));
    }

    // ---------------------------------------------------------------- users

    public void insertUser(int companyId, int userId, int employeeId, int regType, String regName, String un,
                           String pass) {
        // UN and PASS are stored as given, so callers must pass the md5 forms that the lookups
        // compare against md5Hex of the typed name.
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("USERID", userId);
        cv.put("EMPLOYEE_ID", employeeId);
        cv.put("REG_TYPE", regType);
        cv.put("REG_NAME", regName);
        cv.put("UN", un);
        cv.put("PASS", pass);
        cv.put("FINACT", 0);
        getWritableDatabase().insert("users", null, cv);
    }

    public void updateUser(int masUserId, int regType, String regName, String un, String pass) {
        // Keyed by the local MAS_USER_ID; COM_ID and the back-office USERID are left as they were.
        exec("UPDATE users SET REG_TYPE = ?, REG_NAME = ?, UN = ?, PASS = ? WHERE MAS_USER_ID = ?",
                regType, regName, un, pass, masUserId);
    }

    public Cursor findUserMasId(int userId, int companyId) {
        // An empty cursor means no local row holds that back-office USERID in the company yet.
        return query("SELECT MAS_USER_ID FROM users WHERE USERID = ? AND COM_ID = ?", userId, companyId);
    }

    /** Back-office USERID of the logged-in user (the session keeps MAS_USER_ID). */
    public Cursor getUserIdByMasterUser(Integer modUser) {
        return query("SELECT USERID FROM users WHERE MAS_USER_ID = ?", modUser);
    }

    public Cursor getUserLocalId(int companyId, String userName) {
        // Matches the plain display name or the md5 of the login name; the returned USERID is the
        // back-office id, not MAS_USER_ID.
        return query("SELECT USERID FROM users WHERE COM_ID = ? AND (REG_NAME = ? OR UN = ?) AND FINACT = 0",
                companyId, userName, md5Hex(String.valueOf(userName)));
    }

    /** users.UN (the md5 of the login name) of the logged-in user. */
    public Cursor getUserName(Integer modUser) {
        return query("SELECT UN FROM users WHERE MAS_USER_ID = ?", modUser);
    }

    /** Display name (users.REG_NAME) of the logged-in user. */
    public Cursor getEmployeeName(Integer modUser) {
        return query("SELECT REG_NAME FROM users WHERE MAS_USER_ID = ?", modUser);
    }

    /** CODE_ID of the default store location of the company of the user. */
    public Cursor getUserStoreLocation(String userName) {
        // The default location is stored as a setting whose VALUE is a location name, so the join
        // turns it into the CODE_ID of the active STOCK LOCATIONS code with that CODE_1. No rows
        // come back when the user, the setting or the code is missing.
        return query("SELECT codes.CODE_ID FROM users INNER JOIN settings ON settings.COM_ID = users.COM_ID"
                        + " AND settings.NAME = 'settings_default_store_location'"
                        + " INNER JOIN codes ON codes.COM_ID = users.COM_ID AND codes.CODE_TYPE = 'STOCK LOCATIONS'"
                        + " AND codes.CODE_1 = settings.VALUE AND codes.FINACT = 0"
                        + " WHERE (users.REG_NAME = ? OR users.UN = ?) AND users.FINACT = 0",
                userName, md5Hex(String.valueOf(userName)));
    }

    // ---------------------------------------------------------------- codes

    /** Inserts a code row and returns its MAS_CODE_ID. */
    public int insertCode(int companyId, int codeId, int upperLevel, String codeType, String code1, String code2,
                          String code3, String codeText) {
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("CODE_ID", codeId);
        cv.put("UPPER_LEVEL", upperLevel);
        cv.put("CODE_TYPE", codeType);
        cv.put("CODE_1", code1);
        cv.put("CODE_2", code2);
        cv.put("CODE_3", code3);
        cv.put("CODE_TEXT", codeText);
        cv.put("FINACT", 0);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and the cast keeps that
        // as -1.
        return (int) getWritableDatabase().insert("codes", null, cv);
    }

    public void updateCode(int masCodeId, int upperLevel, String codeType, String code1, String code2, String code3,
                           String codeText) {
        // Keyed by MAS_CODE_ID; the back-office CODE_ID and COM_ID stay unchanged.
        exec("UPDATE codes SET UPPER_LEVEL = ?, CODE_TYPE = ?, CODE_1 = ?, CODE_2 = ?, CODE_3 = ?, CODE_TEXT = ?"
                + " WHERE MAS_CODE_ID = ?", upperLevel, codeType, code1, code2, code3, codeText, masCodeId);
    }

    public Cursor getCodeMasterIdById(int companyId, int codeId) {
        // There is no FINACT condition, so deleted codes are found too, unlike the by-name lookups
        // below.
        return query("SELECT MAS_CODE_ID FROM codes WHERE COM_ID = ? AND CODE_ID = ?", companyId, codeId);
    }

    public Cursor getCodeMasterIdByName(int companyId, String codeType, String code1) {
        return query("SELECT MAS_CODE_ID FROM codes WHERE COM_ID = ? AND CODE_TYPE = ? AND CODE_1 = ? AND FINACT = 0",
                companyId, codeType, code1);
    }

    /** Back-office CODE_ID of a code by type and name (stock location, bill type, pay term, trade route). */
    public Cursor getCodeIdByTypeAndCode1(int companyId, String codeType, String code1) {
        return query("SELECT CODE_ID FROM codes WHERE COM_ID = ? AND CODE_TYPE = ? AND CODE_1 = ? AND FINACT = 0",
                companyId, codeType, code1);
    }

    public Cursor getCodeMasterIdsByType(int companyId, String codeType) {
        // Also without a FINACT condition: deleted codes of the type are included.
        return query("SELECT MAS_CODE_ID FROM codes WHERE COM_ID = ? AND CODE_TYPE = ?", companyId, codeType);
    }

    /** CODE_1 and UPPER_LEVEL of the codes of a type (captions and per-company defaults). */
    public Cursor getCodesByType(int companyId, String codeType) {
        return query("SELECT CODE_1, UPPER_LEVEL FROM codes WHERE COM_ID = ? AND CODE_TYPE = ? AND FINACT = 0",
                companyId, codeType);
    }

    /** The names of the codes of a type; withAll 1 puts "ALL" first. */
    public ArrayList<String> getDistinctCode1s(String codeType, int companyId, int withAll) {
        // DISTINCT collapses codes that share a name, and the names come sorted after the optional
        // head entry.
        return strings(withAll == 1 ? "ALL" : null, "SELECT DISTINCT CODE_1 FROM codes WHERE CODE_TYPE = ? AND COM_ID = ?"
                + " AND FINACT = 0 ORDER BY CODE_1", codeType, companyId);
    }

    /** Top-level categories; flag 1 puts a blank entry (no filter) first. */
    public ArrayList<String> getCategories(int companyId, int flag) {
        // A category is top-level when no other CATEGORIES code of the company has the CODE_ID
        // named by its UPPER_LEVEL. The p.CODE_ID <> c.CODE_ID test lets a code that points at
        // itself count as top-level.
        return strings(flag == 1 ? "" : null, "SELECT DISTINCT c.CODE_1 FROM codes c WHERE c.COM_ID = ?"
                + " AND c.CODE_TYPE = 'CATEGORIES' AND c.FINACT = 0 AND NOT EXISTS (SELECT 1 FROM codes p"
                + " WHERE p.COM_ID = c.COM_ID AND p.CODE_TYPE = 'CATEGORIES' AND p.CODE_ID = c.UPPER_LEVEL"
                + " AND p.CODE_ID <> c.CODE_ID) ORDER BY c.CODE_1", companyId);
    }

    public Cursor getCategoryId(int companyId, String categoryName, int level) {
        // Any active CATEGORIES code with that name matches, whatever its place in the tree.
        return query("SELECT CODE_ID FROM codes WHERE COM_ID = ? AND CODE_TYPE = 'CATEGORIES' AND CODE_1 = ?"
                + " AND FINACT = 0", companyId, categoryName);
    }

    /** The lowest CODE_ID below 0 (0 when none): the caller takes one less as a new local id. */
    public Cursor getMinMasterId(Integer companyId) {
        // Example: with local codes -1 and -4 the cursor holds -4, and the next new id is -5; with
        // no negative codes IFNULL gives 0 and the next is -1.
        return query("SELECT IFNULL(MIN(CODE_ID), 0) FROM codes WHERE COM_ID = ? AND CODE_ID < 0", companyId);
    }

    public Cursor getTradeRouteCode2(int companyId, String tradeRoute) {
        return query("SELECT CODE_2 FROM codes WHERE COM_ID = ? AND CODE_TYPE = 'TRADE ROUTES' AND CODE_1 = ?"
                + " AND FINACT = 0", companyId, tradeRoute);
    }

    public Cursor getBillTypeCode2(int companyId, Integer billTypeId) {
        // A null billTypeId binds "" and finds nothing.
        return query("SELECT CODE_2 FROM codes WHERE COM_ID = ? AND CODE_TYPE = 'BILL TYPES' AND CODE_ID = ?"
                + " AND FINACT = 0", companyId, billTypeId);
    }

    public Cursor getStockLocationCode1(int companyId, Integer stockLocId) {
        return query("SELECT CODE_1 FROM codes WHERE COM_ID = ? AND CODE_TYPE = 'STOCK LOCATIONS' AND CODE_ID = ?"
                + " AND FINACT = 0", companyId, stockLocId);
    }

    /** Marks the chosen trade route as the current one (UPPER_LEVEL 1); "ALL" marks none. */
    public void linkTradeRoutes(int companyId, String tradeRoute) {
        // One statement rewrites UPPER_LEVEL of every TRADE ROUTES code of the company, so the
        // previous choice is cleared in the same step. For these codes UPPER_LEVEL holds the
        // marker rather than a parent id.
        exec("UPDATE codes SET UPPER_LEVEL = CASE WHEN CODE_1 = ? THEN 1 ELSE 0 END"
                + " WHERE COM_ID = ? AND CODE_TYPE = 'TRADE ROUTES'", tradeRoute, companyId);
    }

    /** Expense categories (top-level EXPENSES codes); withAll 1 puts "ALL" first. */
    public ArrayList<String> getExpenseCodes(int companyId, int withAll) {
        // Uses the same top-level rule as getCategories, applied to EXPENSES codes.
        return strings(withAll == 1 ? "ALL" : null, "SELECT DISTINCT c.CODE_1 FROM codes c WHERE c.COM_ID = ?"
                + " AND c.CODE_TYPE = 'EXPENSES' AND c.FINACT = 0 AND NOT EXISTS (SELECT 1 FROM codes p"
                + " WHERE p.COM_ID = c.COM_ID AND p.CODE_TYPE = 'EXPENSES' AND p.CODE_ID = c.UPPER_LEVEL"
                + " AND p.CODE_ID <> c.CODE_ID) ORDER BY c.CODE_1", companyId);
    }

    /** Sub-categories of an expense category; withAll 1 puts "ALL" first. */
    public ArrayList<String> getSubExpenseCodes(int companyId, String category, int withAll) {
        // A sub-category is an EXPENSES code whose UPPER_LEVEL is the CODE_ID of the named
        // category. The <> test keeps a category that points at itself out of its own list.
        return strings(withAll == 1 ? "ALL" : null, "SELECT DISTINCT s.CODE_1 FROM codes s INNER JOIN codes p"
                + " ON p.CODE_ID = s.UPPER_LEVEL AND p.COM_ID = s.COM_ID AND p.CODE_TYPE = 'EXPENSES'"
                + " WHERE s.COM_ID = ? AND s.CODE_TYPE = 'EXPENSES' AND s.FINACT = 0 AND p.CODE_1 = ?"
                + " AND s.CODE_ID <> p.CODE_ID ORDER BY s.CODE_1", companyId, category);
    }

    // ---------------------------------------------------------------- register

    /** Inserts a register row from its 52 values and returns the new MAS_REG_ID. */
    public long insertRegisterDetailed(int companyId, int regId, int repId, int regType, String code, String name,
                                       String nameUnicode, int unit, double cost, double rt, double wh, double p1,
                                       double p2, double p3, double p4, double p5, double stock, String address,
                                       String addressUnicode, String mob1, String mob2, String mob3, String email,
                                       int cat1, int cat2, int cat3, int cat4, int cat5, int sync, int finact,
                                       double rtma, double rtmi, double whma, double whmi, double p1ma, double p1mi,
                                       double p2ma, double p2mi, double p3ma, double p3mi, double p4ma, double p4mi,
                                       double p5ma, double p5mi, String locLog, String locLat, int syncKey,
                                       String bar1, String bar2, String bar3, String bar4, String bar5) {
        // registerValues fills the columns shared with updateRegister. REP_ID, SYNC, FINACT,
        // SYNC_KEY and the fourteen price limits are written only here, which is why an update
        // keeps them.
        ContentValues cv = registerValues(regId, regType, code, name, nameUnicode, unit, cost, rt, wh, p1, p2, p3, p4,
                p5, stock, address, addressUnicode, mob1, mob2, mob3, email, cat1, cat2, cat3, cat4, cat5, locLog,
                locLat, bar1, bar2, bar3, bar4, bar5);
        cv.put("COM_ID", companyId);
        cv.put("REP_ID", repId);
        cv.put("SYNC", sync);
        cv.put("FINACT", finact);
        cv.put("SYNC_KEY", syncKey);
        // limits and values are parallel, so RTMA gets rtma and P5MI gets p5mi; the two arrays
        // must keep the same order.
        String[] limits = {"RTMA", "RTMI", "WHMA", "WHMI", "P1MA", "P1MI", "P2MA", "P2MI", "P3MA", "P3MI", "P4MA",
                "P4MI", "P5MA", "P5MI"};
        double[] values = {rtma, rtmi, whma, whmi, p1ma, p1mi, p2ma, p2mi, p3ma, p3mi, p4ma, p4mi, p5ma, p5mi};
        for (int i = 0; i < limits.length; i++) {
            cv.put(limits[i], values[i]);
        }
        // Returns -1 when the row could not be written.
        return getWritableDatabase().insert("register", null, cv);
    }

    /** Updates a register row (all but REP_ID and the price limits) by MAS_REG_ID. */
    public void updateRegister(int masRegId, int regId, int regType, String code, String name, String nameUnicode,
                               int unit, double cost, double rt, double wh, double p1, double p2, double p3, double p4,
                               double p5, double stock, String address, String addressUnicode, String mob1,
                               String mob2, String mob3, String email, int cat1, int cat2, int cat3, int cat4,
                               int cat5, String locLog, String locLat, String bar1, String bar2, String bar3,
                               String bar4, String bar5) {
        ContentValues cv = registerValues(regId, regType, code, name, nameUnicode, unit, cost, rt, wh, p1, p2, p3, p4,
                p5, stock, address, addressUnicode, mob1, mob2, mob3, email, cat1, cat2, cat3, cat4, cat5, locLog,
                locLat, bar1, bar2, bar3, bar4, bar5);
        // Keyed by MAS_REG_ID alone; COM_ID is neither matched nor changed.
        getWritableDatabase().update("register", cv, "MAS_REG_ID = ?", args(masRegId));
    }

    /** An item edited on the device: updated like updateRegister and flagged for upload. */
    public void updateItem(int masRegId, int regId, int regType, String code, String name, String nameUnicode,
                           int unit, double cost, double rt, double wh, double p1, double p2, double p3, double p4,
                           double p5, double stock, String address, String addressUnicode, String mob1, String mob2,
                           String mob3, String email, int cat1, int cat2, int cat3, int cat4, int cat5, String locLog,
                           String locLat, String bar1, String bar2, String bar3, String bar4, String bar5) {
        updateRegister(masRegId, regId, regType, code, name, nameUnicode, unit, cost, rt, wh, p1, p2, p3, p4, p5, stock,
                address, addressUnicode, mob1, mob2, mob3, email, cat1, cat2, cat3, cat4, cat5, locLog, locLat, bar1,
                bar2, bar3, bar4, bar5);
        // The sync flags are reset after the field update, so the edited row has SYNC 0 and is
        // counted by countUnsyncedRegisters and read by getRegisters on the next upload.
        exec("UPDATE register SET SYNC = 0, SYNC_TIME = '', SYNC_KEY = 0 WHERE MAS_REG_ID = ?", masRegId);
    }

    private static ContentValues registerValues(int regId, int regType, String code, String name, String nameUnicode,
                                                int unit, double cost, double rt, double wh, double p1, double p2,
                                                double p3, double p4, double p5, double stock, String address,
                                                String addressUnicode, String mob1, String mob2, String mob3,
                                                String email, int cat1, int cat2, int cat3, int cat4, int cat5,
                                                String locLog, String locLat, String bar1, String bar2, String bar3,
                                                String bar4, String bar5) {
        ContentValues cv = new ContentValues();
        cv.put("REG_ID", regId);
        cv.put("REG_TYPE", regType);
        cv.put("REG_CODE", code);
        cv.put("REG_NAME", name);
        cv.put("REG_NAME_UNICODE", nameUnicode);
        cv.put("UNIT", unit);
        // Prices go in tier order through PRICE_COLUMNS, so cost lands in COST and p5 in P5.
        double[] prices = {cost, rt, wh, p1, p2, p3, p4, p5};
        for (int i = 0; i < prices.length; i++) {
            cv.put(PRICE_COLUMNS[i], prices[i]);
        }
        cv.put("STOCK", stock);
        cv.put("ADDRESS", address);
        cv.put("ADDRESS_UNICODE", addressUnicode);
        cv.put("MOB_1", mob1);
        cv.put("MOB_2", mob2);
        cv.put("MOB_3", mob3);
        cv.put("EMAIL", email);
        int[] cats = {cat1, cat2, cat3, cat4, cat5};
        String[] bars = {bar1, bar2, bar3, bar4, bar5};
        // One loop writes both CAT1..CAT5 and BAR_CODE_1..BAR_CODE_5 from the parallel arrays.
        for (int i = 0; i < 5; i++) {
            cv.put("CAT" + (i + 1), cats[i]);
            cv.put("BAR_CODE_" + (i + 1), bars[i]);
        }
        cv.put("LOC_LOG", locLog);
        cv.put("LOC_LAT", locLat);
        return cv;
    }

    /** Inserts a customer made on the device (uploaded with reg.xml) and returns its MAS_REG_ID. */
    public long insertCustomer(int companyId, String regCode, int regId, int storeLocationId, int userId, String name,
                               String address, String mobile, String email, String tradeRoute, String longitude,
                               String latitude) {
        // REG_TYPE 0 marks a customer, the type that the credit-invoice and payment joins look
        // for. SYNC 0 queues the row for upload. Prices, limits and the unicode columns take their
        // table defaults.
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("REG_ID", regId);
        cv.put("REG_TYPE", 0);
        cv.put("REG_CODE", regCode);
        cv.put("REG_NAME", name);
        cv.put("ADDRESS", address);
        cv.put("MOB_1", mobile);
        cv.put("EMAIL", email);
        cv.put("TRADE_ROUTE", tradeRoute);
        cv.put("LOC_LOG", longitude);
        cv.put("LOC_LAT", latitude);
        cv.put("STOCK", 0.0);
        cv.put("FINACT", 0);
        cv.put("SYNC", 0);
        cv.put("SYNC_KEY", 1);
        return getWritableDatabase().insert("register", null, cv);
    }

    public Cursor getRegisterIdByRegId(int companyId, int regId, int regType) {
        // There is no FINACT condition, so deleted rows are found too, unlike getRegisterId.
        return query("SELECT MAS_REG_ID FROM register WHERE COM_ID = ? AND REG_ID = ? AND REG_TYPE = ?",
                companyId, regId, regType);
    }

    public Cursor getRegisterIdByCode(int companyId, int regType, String code) {
        return query("SELECT MAS_REG_ID FROM register WHERE COM_ID = ? AND REG_TYPE = ? AND REG_CODE = ?",
                companyId, regType, code);
    }

    /** MAS_REG_ID of an active register row by type and code (the id transactions refer to). */
    public Cursor getRegisterId(int companyId, int regType, String code) {
        return query("SELECT MAS_REG_ID FROM register WHERE COM_ID = ? AND REG_TYPE = ? AND REG_CODE = ?"
                + " AND FINACT = 0", companyId, regType, code);
    }

    /** Back-office REG_ID by code and type. */
    public Cursor getUserIdsByRegisterType(int companyId, String code, int regType) {
        // Returns REG_ID, the back-office id, rather than MAS_REG_ID.
        return query("SELECT REG_ID FROM register WHERE COM_ID = ? AND REG_CODE = ? AND REG_TYPE = ?",
                companyId, code, regType);
    }

    /** UNIT (codes.MAS_CODE_ID) of a register row by type and code. */
    public Cursor getRegisterUnit(int companyId, int regType, String code) {
        return query("SELECT UNIT FROM register WHERE COM_ID = ? AND REG_TYPE = ? AND REG_CODE = ?",
                companyId, regType, code);
    }

    public Cursor getRegisterName(int companyId, String code, int regType) {
        return registerText("REG_NAME", companyId, code, regType);
    }

    public Cursor getRegisterNameUnicode(int companyId, String code, int regType) {
        // Falls back to REG_NAME when the unicode name is NULL or empty, so unicode printing still
        // gets text for rows that have only the plain name.
        return registerText("CASE WHEN IFNULL(REG_NAME_UNICODE, '') = '' THEN REG_NAME ELSE REG_NAME_UNICODE END",
                companyId, code, regType);
    }

    public Cursor getRegisterAddress(int companyId, String code, int regType) {
        return registerText("ADDRESS", companyId, code, regType);
    }

    public Cursor getRegisterAddressUnicode(int companyId, String code, int regType) {
        return registerText("CASE WHEN IFNULL(ADDRESS_UNICODE, '') = '' THEN ADDRESS ELSE ADDRESS_UNICODE END",
                companyId, code, regType);
    }

    public Cursor getRegisterMobile1(int companyId, String code, int regType) {
        return registerText("MOB_1", companyId, code, regType);
    }

    /**
     * column is spliced into the SQL, so callers pass only the fixed column names and expressions
     * of the methods above.
     */
    private Cursor registerText(String column, int companyId, String code, int regType) {
        return query("SELECT " + column + " FROM register WHERE COM_ID = ? AND REG_CODE = ? AND REG_TYPE = ?",
                companyId, code, regType);
    }

    public Cursor getRegisterCode(int companyId, int regType, Integer masRegId) {
        return query("SELECT REG_CODE FROM register WHERE COM_ID = ? AND REG_TYPE = ? AND MAS_REG_ID = ?",
                companyId, regType, masRegId);
    }

    /** REG_CODE of the sales rep (type 13) of a user (users.EMPLOYEE_ID = register.REG_ID). */
    public Cursor getRegisterCodesByRep(int companyId, int userId) {
        // A user's EMPLOYEE_ID is the REG_ID of a register row of type 13; there are no rows when
        // the user has none.
        return query("SELECT r.REG_CODE FROM register r INNER JOIN users u ON u.EMPLOYEE_ID = r.REG_ID"
                + " AND u.COM_ID = r.COM_ID WHERE r.COM_ID = ? AND u.USERID = ? AND r.REG_TYPE = 13", companyId, userId);
    }

    /** Codes of the sales reps; flag 1 puts a blank entry (no rep) first. */
    public ArrayList<String> getDistinctRegisterCodes(int companyId, int flag) {
        return strings(flag == 1 ? "" : null, "SELECT DISTINCT REG_CODE FROM register WHERE COM_ID = ?"
                + " AND REG_TYPE = 13 AND FINACT = 0 ORDER BY REG_CODE", companyId);
    }

    /** Max prices (RTMA..P5MA), min prices (RTMI..P5MI), prices (RT..P5) and COST of an item: 22 columns. */
    public Cursor getRegisterPrices(int companyId, String itemCode) {
        // Readers index by position: 0-6 are the maxima RT..P5, 7-13 the minima RT..P5, 14-20 the
        // prices RT..P5 and 21 is COST. REG_TYPE 2 limits the match to items.
        return query("SELECT RTMA, WHMA, P1MA, P2MA, P3MA, P4MA, P5MA, RTMI, WHMI, P1MI, P2MI, P3MI, P4MI, P5MI,"
                + " RT, WH, P1, P2, P3, P4, P5, COST FROM register WHERE COM_ID = ? AND REG_TYPE = 2 AND REG_CODE = ?",
                companyId, itemCode);
    }

    /** The price of an item at a tier ("CT", "RT", "WH", "P1".."P5"). */
    public Cursor getRegisterPrice(int companyId, String itemCode, String tier) {
        // Example: tier "WH" reads WH and "CT" reads COST. An unknown tier returns a query that
        // yields no rows, so the caller sees the same empty cursor as for an unknown item.
        String column = tierColumn(tier, true);
        if (column == null) {
            return query("SELECT 0 WHERE 0");
        }
        return query("SELECT " + column + " FROM register WHERE COM_ID = ? AND REG_TYPE = 2 AND REG_CODE = ?",
                companyId, itemCode);
    }

    /** Retail price (MRP) of an item by MAS_REG_ID. */
    public Cursor getRegisterRate(int companyId, int itemId) {
        return query("SELECT RT FROM register WHERE COM_ID = ? AND MAS_REG_ID = ?", companyId, itemId);
    }

    /** On-hand stock of an item row r: the sum of its stock batches, or its STOCK while it has none. */
    private static final String ITEM_STOCK = "IFNULL((SELECT SUM(s.STOCK_QTY) FROM stocks s WHERE s.COM_ID = r.COM_ID"
            + " AND s.ITEM_ID = r.REG_ID), r.STOCK)";

    /**
     * Active items of the company, or the one item whose REG_ID is itemId. cat1..cat5 filter on the
     * category names of CAT1..CAT5 (blank: no filter); text1/text2 match the name and the code or
     * barcodes; flag 0 keeps only items in stock.
     */
    public ArrayList<ItemRecord> queryItems(int companyId, int itemId, String cat1, String cat2, String cat3,
                                            String cat4, String cat5, String text1, String text2, int flag) {
        // The SELECT order must match the ItemRecord constructor: 0 REG_ID, 1 code, 2 name, 3
        // unicode name, 4 unit name, 5 COST, 6 on-hand stock, 7 a constant 0, 8-14 RT..P5, 15-18
        // blank strings, 19 the name of the CAT1 category. itemId is compared with REG_ID, the
        // back-office id.
        StringBuilder sql = new StringBuilder("SELECT r.REG_ID, r.REG_CODE, r.REG_NAME, r.REG_NAME_UNICODE,"
                + " IFNULL((SELECT u.CODE_1 FROM codes u WHERE u.MAS_CODE_ID = r.UNIT), ''), r.COST, " + ITEM_STOCK + ", 0,"
                + " r.RT, r.WH, r.P1, r.P2, r.P3, r.P4, r.P5, '', '', '', '',"
                + " IFNULL((SELECT k.CODE_1 FROM codes k WHERE k.COM_ID = r.COM_ID AND k.CODE_TYPE = 'CATEGORIES'"
                + " AND k.CODE_ID = r.CAT1 LIMIT 1), '')"
                + " FROM register r WHERE r.COM_ID = ? AND r.REG_TYPE = 2 AND r.FINACT = 0");
        // values collects bind arguments in the same order as their ? marks are appended, which
        // the query relies on.
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        if (itemId != 0) {
            sql.append(" AND r.REG_ID = ?");
            values.add(itemId);
        }
        String[] cats = {cat1, cat2, cat3, cat4, cat5};
        for (int i = 0; i < cats.length; i++) {
            // Blank, null and "ALL" add no condition. A name is trimmed and matched against every
            // CATEGORIES code with that CODE_1, so equally named codes all qualify.
            if (cats[i] != null && !cats[i].trim().isEmpty() && !"ALL".equals(cats[i])) {
                sql.append(" AND r.CAT").append(i + 1).append(" IN (SELECT k.CODE_ID FROM codes k WHERE k.COM_ID = r.COM_ID"
                        + " AND k.CODE_TYPE = 'CATEGORIES' AND k.CODE_1 = ?)");
                values.add(cats[i].trim());
            }
        }
        for (String text : new String[]{text1, text2}) {
            if (text != null && !text.trim().isEmpty()) {
                // Each non-blank text adds one AND group, so text1 and text2 must both match.
                // Name, unicode name and code match anywhere through LIKE, which ignores ASCII
                // case; barcodes must match exactly. Example: "cola" binds "%cola%" three times
                // and "cola" five times, eight values for eight marks.
                sql.append(" AND (r.REG_NAME LIKE ? OR r.REG_NAME_UNICODE LIKE ? OR r.REG_CODE LIKE ?"
                        + " OR r.BAR_CODE_1 = ? OR r.BAR_CODE_2 = ? OR r.BAR_CODE_3 = ? OR r.BAR_CODE_4 = ?"
                        + " OR r.BAR_CODE_5 = ?)");
                String like = "%" + text.trim() + "%";
                values.add(like);
                values.add(like);
                values.add(like);
                for (int i = 0; i < 5; i++) {
                    values.add(text.trim());
                }
            }
        }
        if (flag == 0) {
            // ITEM_STOCK sums the item's batches in stocks, matched on REG_ID, and falls back to
            // register.STOCK only when there is no batch, because SUM over no rows is NULL.
            // Example: batches of 5 and -2 give 3; no batches and STOCK 7 give 7.
            sql.append(" AND ").append(ITEM_STOCK).append(" > 0");
        }
        sql.append(" ORDER BY r.REG_NAME");
        ArrayList<ItemRecord> list = new ArrayList<>();
        Cursor c = query(sql.toString(), values.toArray());
        while (c.moveToNext()) {
            list.add(new ItemRecord(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getDouble(5), c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10),
                    c.getDouble(11), c.getDouble(12), c.getDouble(13), c.getDouble(14), c.getString(15),
                    c.getString(16), c.getString(17), c.getString(18), c.getString(19)));
        }
        c.close();
        return list;
    }

    /** Lowers the on-hand STOCK of an item (MAS_REG_ID) by the quantity sold; a return (qty < 0) raises it. */
    public void addRegisterStock(int companyId, int itemId, Integer unitId, Double qty) {
        // Example: qty 3 turns STOCK 10 into 7 and qty -2 turns it into 12; a null qty subtracts
        // 0. Only register.STOCK changes, not the stocks batches.
        exec("UPDATE register SET STOCK = STOCK - ? WHERE COM_ID = ? AND MAS_REG_ID = ?", dbl(qty), companyId, itemId);
    }

    /** Register rows not yet uploaded, as reg.xml carries them. */
    public ArrayList<ProductRecord> getRegisters(int companyId, int syncFlag, Integer modUser) {
        ArrayList<ProductRecord> list = new ArrayList<>();
        // The column order follows the ProductRecord constructor, not the table, so the two must
        // change together. TRADE_ROUTE is passed as null when it is NULL. There is no FINACT
        // condition, so deleted rows come back with FINACT in column 0.
        Cursor c = query("SELECT r.FINACT, r.REG_TYPE, r.REG_ID, r.REG_CODE, r.REG_NAME,"
                + " IFNULL((SELECT u.CODE_1 FROM codes u WHERE u.MAS_CODE_ID = r.UNIT), ''), r.COST, r.WHMA, r.WH, r.P1,"
                + " r.P2, r.P3, r.P4, r.P2MA, r.ADDRESS, r.MOB_1, r.MOB_2, r.MOB_3, r.EMAIL, r.TRADE_ROUTE, r.RTMA,"
                + " r.RTMI, r.WHMI, r.P3MA, r.P4MI, r.P1MI, r.P2MI, r.P5MI, r.RT, r.P3MI, r.P4MA, r.P5, r.P5MA, r.P1MA,"
                + " r.LOC_LOG, r.LOC_LAT FROM register r WHERE r.COM_ID = ? AND r.SYNC = ?", companyId, syncFlag);
        while (c.moveToNext()) {
            list.add(new ProductRecord(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10),
                    c.getDouble(11), c.getDouble(12), c.getDouble(13), c.getString(14), c.getString(15),
                    c.getString(16), c.getString(17), c.getString(18), c.isNull(19) ? null : c.getString(19),
                    c.getDouble(20), c.getDouble(21), c.getDouble(22), c.getDouble(23), c.getDouble(24),
                    c.getDouble(25), c.getDouble(26), c.getDouble(27), c.getDouble(28), c.getDouble(29),
                    c.getDouble(30), c.getDouble(31), c.getDouble(32), c.getDouble(33), c.getString(34),
                    c.getString(35)));
        }
        c.close();
        return list;
    }

    public Cursor countUnsyncedRegisters(int companyId) {
        // Counts deleted rows as well, since only SYNC is tested.
        return query("SELECT COUNT(*) FROM register WHERE COM_ID = ? AND SYNC = 0", companyId);
    }

    // ---------------------------------------------------------------- stocks
    // stocks.ITEM_ID holds the item's back-office REG_ID (as downloaded); the screens pass MAS_REG_ID
    // to queryStock/updateStock, which translate it.

    private static final String ITEM_REG_ID = "(SELECT REG_ID FROM register WHERE MAS_REG_ID = ?)";

    /** Inserts a stock batch; itemId is the item's REG_ID. */
    public void insertStock(int companyId, int itemId, int stockLocId, int unitId, double qty, double free,
                            double ct, double rt, double wh, double p1, double p2, double p3, double p4, double p5,
                            String mf, String ex, String bt, String im) {
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        // itemId goes into ITEM_ID as given, so callers must pass REG_ID; updateStock translates
        // from MAS_REG_ID before it calls here.
        cv.put("ITEM_ID", itemId);
        cv.put("STOCK_LOC_ID", stockLocId);
        cv.put("UNIT_ID", unitId);
        cv.put("STOCK_QTY", qty);
        cv.put("FREE", free);
        double[] prices = {ct, rt, wh, p1, p2, p3, p4, p5};
        for (int i = 0; i < prices.length; i++) {
            // The tier codes double as the stocks price columns, so ct lands in CT.
            cv.put(PRICE_TIERS[i], prices[i]);
        }
        cv.put("MF", mf);
        cv.put("EX", ex);
        cv.put("BT", bt);
        cv.put("IM", im);
        getWritableDatabase().insert("stocks", null, cv);
    }

    /** Row id of the stock batch of an item (REG_ID) at a location, unit and retail price. */
    public Cursor getStockId(int companyId, int itemId, int stockLocId, int unitId, double rt) {
        // rt is bound as text and compared as a REAL, so 120 and 120.0 find the same batch. The
        // batch strings are not part of this key.
        return query("SELECT STOCK_ID FROM stocks WHERE COM_ID = ? AND ITEM_ID = ? AND STOCK_LOC_ID = ? AND UNIT_ID = ?"
                + " AND RT = ?", companyId, itemId, stockLocId, unitId, rt);
    }

    /**
     * On-hand quantity of an item (MAS_REG_ID) at a location: the batch whose tier price equals
     * price and whose batch strings match. A 0 unit, a 0 price and blank batch strings leave that
     * part open, so they give the item's total at the location.
     */
    public Cursor queryStock(int companyId, int itemId, int stockLocId, int unitId, String tier, Double price,
                             String mf, String ex, String bt, String im) {
        // The first three marks are company, the MAS_REG_ID that ITEM_REG_ID turns into REG_ID,
        // and location. An item without a register row makes the subquery NULL and the sum 0.
        // IFNULL turns the SUM of no rows into 0, so the cursor always has one row.
        StringBuilder sql = new StringBuilder("SELECT IFNULL(SUM(STOCK_QTY), 0) FROM stocks WHERE COM_ID = ?"
                + " AND ITEM_ID = " + ITEM_REG_ID + " AND STOCK_LOC_ID = ?");
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        values.add(itemId);
        values.add(stockLocId);
        if (unitId != 0) {
            sql.append(" AND UNIT_ID = ?");
            values.add(unitId);
        }
        String column = tierColumn(tier, false);
        // A price condition is added only for a known tier and a non-zero price. Example: tier
        // "RT" with price 150 keeps batches whose RT is 150, while tier "XX" or price 0 counts
        // them all.
        if (column != null && dbl(price) != 0.0) {
            sql.append(" AND ").append(column).append(" = ?");
            values.add(dbl(price));
        }
        String[] batch = {mf, ex, bt, im};
        String[] names = {"MF", "EX", "BT", "IM"};
        for (int i = 0; i < 4; i++) {
            // Null or empty batch strings add nothing; the others must match exactly.
            if (batch[i] != null && !batch[i].isEmpty()) {
                sql.append(" AND ").append(names[i]).append(" = ?");
                values.add(batch[i]);
            }
        }
        return query(sql.toString(), values.toArray());
    }

    /**
     * Sets the quantity of the batch of an item (MAS_REG_ID) at a location, unit and retail price, the
     * key the download gives a batch (getStockId) and queryStock reads with "RT", inserting the batch
     * with all its prices if missing.
     */
    public void updateStock(int companyId, int itemId, int stockLocId, int unitId, double newQty, double free,
                            double ct, double rt, double wh, double p1, double p2, double p3, double p4, double p5,
                            String mf, String ex, String bt, String im) {
        SQLiteDatabase db = getWritableDatabase();
        // The batch strings are not part of the key, so the update changes every batch with this
        // location, unit and RT.
        String where = "COM_ID = ? AND ITEM_ID = " + ITEM_REG_ID + " AND STOCK_LOC_ID = ? AND UNIT_ID = ? AND RT = ?";
        String[] whereArgs = args(companyId, itemId, stockLocId, unitId, rt);
        ContentValues cv = new ContentValues();
        cv.put("STOCK_QTY", newQty);
        // A free quantity of 0 leaves FREE as stored on update, while a new batch gets the 0.
        if (free != 0.0) {
            cv.put("FREE", free);
        }
        // update returns the number of changed rows, so 0 means no batch exists yet. The insert
        // needs the REG_ID because insertStock writes ITEM_ID untranslated; if no register row has
        // that MAS_REG_ID, itemId itself is used.
        if (db.update("stocks", cv, where, whereArgs) == 0) {
            int regId = itemId;
            Cursor c = query("SELECT REG_ID FROM register WHERE MAS_REG_ID = ?", itemId);
            while (c.moveToNext()) {
                regId = c.getInt(0);
            }
            c.close();
            insertStock(companyId, regId, stockLocId, unitId, newQty, free, ct, rt, wh, p1, p2, p3, p4, p5,
                    nz(mf), nz(ex), nz(bt), nz(im));
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    public void resetStockQuantity(int companyId, int stockLocId) {
        // Zeros STOCK_QTY and FREE of every batch of the company at the location but keeps the
        // rows and their prices, so updateStock can update them by key instead of inserting.
        exec("UPDATE stocks SET STOCK_QTY = 0, FREE = 0 WHERE COM_ID = ? AND STOCK_LOC_ID = ?", companyId, stockLocId);
    }

    // ---------------------------------------------------------------- trans (headers)

    /** Inserts a transaction header (GRN 1, invoice 2, quotation 9) and returns its TRANS_ID. */
    public long insertTransaction(int companyId, int unused, int stockLocId, String refNo, int transType, int cusId,
                                  int repId, String transDate, String locLog, String locLat, int finact, int sync,
                                  String transNo, int billTypeId, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("STOCK_LOC_ID", stockLocId);
        cv.put("REF_NO", refNo);
        cv.put("TRANS_TYPE", transType);
        cv.put("CUS_ID", cusId);
        cv.put("REP_ID", repId);
        cv.put("TRANS_DATE", transDate);
        cv.put("LOC_LOG", locLog);
        cv.put("LOC_LAT", locLat);
        cv.put("FINACT", finact);
        cv.put("SYNC", sync);
        cv.put("TRANS_NO", transNo);
        cv.put("BILL_TYPE", billTypeId);
        cv.put("MEM_ID", userId);
        long id = getWritableDatabase().insert("trans", null, cv);
        // insert gives -1 on failure, which becomes 0 here; AUTOINCREMENT ids start at 1, so 0
        // never names a saved header.
        return id < 0 ? 0 : id;
    }

    /** Number of transactions of a type dated between two yyyy-MM-dd days. */
    public Cursor getTransactionCount(int companyId, int transType, String fromDate, String toDate) {
        // substr keeps the yyyy-MM-dd part of a stored date-time, and BETWEEN includes both days.
        // The text comparison works because the format is fixed-width.
        return query("SELECT COUNT(*) FROM trans WHERE COM_ID = ? AND TRANS_TYPE = ?"
                + " AND substr(TRANS_DATE, 1, 10) BETWEEN ? AND ?", companyId, transType, fromDate, toDate);
    }

    public void updateTransTotals(int companyId, int transId, double unused, double transTot, String discType,
                                  double discRate, double discTot, double transport, double payTot) {
        // Writes every total in one statement and sets SYNC 0, so the changed header goes out
        // again on the next upload.
        exec("UPDATE trans SET TRANS_TOT = ?, DISC_TYPE = ?, DISC_RATE = ?, DISC_TOT = ?, TRANSPORT = ?, PAY_TOT = ?,"
                + " SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ?", transTot, discType, discRate, discTot, transport, payTot,
                companyId, transId);
    }

    public void deactivateTransaction(int companyId, Integer transId) {
        // Only the header changes; its lines keep their FINACT.
        exec("UPDATE trans SET FINACT = 1, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ?", companyId, intOf(transId));
    }

    /** Restores a cancelled header and the lines that were cancelled with it (FINACT 2). */
    public void reactivateTransaction(int companyId, Integer transId) {
        // The header comes back first, then only the lines that cancelGrnItems set to 2; lines
        // removed one by one keep FINACT 1.
        exec("UPDATE trans SET FINACT = 0, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ?", companyId, intOf(transId));
        exec("UPDATE trans_cont SET FINACT = 0, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ? AND FINACT = 2", companyId,
                intOf(transId));
    }

    /**
     * %s is filled by headerColumns with the customer-name expression, so the text must hold no
     * other % sign. Customers and reps are LEFT JOINed by MAS_REG_ID, so a header whose register
     * row is missing still appears, with blank fields. Location and bill type names come from
     * codes by CODE_ID, the first match or ''. LOC_LAT is cast to REAL because it is read with
     * getDouble.
     */
    private static final String HEADER_COLUMNS = "SELECT t.FINACT, t.TRANS_ID,"
            + " IFNULL((SELECT l.CODE_1 FROM codes l WHERE l.COM_ID = t.COM_ID AND l.CODE_TYPE = 'STOCK LOCATIONS'"
            + " AND l.CODE_ID = t.STOCK_LOC_ID LIMIT 1), ''), t.STOCK_LOC_ID, t.TRANS_NO, IFNULL(t.REF_NO, ''),"
            + " t.TRANS_TYPE, t.BILL_TYPE, t.TRANS_DATE, IFNULL(t.LOC_LOG, ''),"
            + " IFNULL((SELECT b.CODE_1 FROM codes b WHERE b.COM_ID = t.COM_ID AND b.CODE_TYPE = 'BILL TYPES'"
            + " AND b.CODE_ID = t.BILL_TYPE LIMIT 1), ''), t.CUS_ID, IFNULL(c.REG_CODE, ''), %s, t.REP_ID,"
            + " IFNULL(r.REG_CODE, ''), IFNULL(r.REG_NAME, ''), IFNULL(c.ADDRESS, ''), IFNULL(c.MOB_1, ''),"
            + " IFNULL(c.MOB_2, ''), IFNULL(c.MOB_3, ''), IFNULL(c.EMAIL, ''), t.MEM_ID, CAST(t.LOC_LAT AS REAL),"
            + " t.TRANS_TOT, t.DISC_TYPE, t.DISC_RATE, t.DISC_TOT, t.TRANSPORT, t.PAY_TOT, IFNULL(c.LOC_LOG, ''),"
            + " IFNULL(c.LOC_LAT, '') FROM trans t LEFT JOIN register c ON c.MAS_REG_ID = t.CUS_ID"
            + " LEFT JOIN register r ON r.MAS_REG_ID = t.REP_ID WHERE t.COM_ID = ?";

    private static String headerColumns(int unicode) {
        // unicode 1 picks the customer's unicode name, falling back to REG_NAME when it is blank;
        // any other value gives REG_NAME.
        return String.format(HEADER_COLUMNS, unicode == 1
                ? "IFNULL(CASE WHEN IFNULL(c.REG_NAME_UNICODE, '') = '' THEN c.REG_NAME ELSE c.REG_NAME_UNICODE END, '')"
                : "IFNULL(c.REG_NAME, '')");
    }

    /**
     * A header row: 1 FINACT, 2 TRANS_ID, 3 location name, 4 STOCK_LOC_ID, 5 TRANS_NO, 6 REF_NO,
     * 7 TRANS_TYPE, 8 BILL_TYPE, 9 TRANS_DATE, 10 LOC_LOG, 11 bill type name, 12 CUS_ID, 13-14
     * customer (supplier) code and name, 15 REP_ID, 16-17 rep (distributor) code and name, 18-22
     * customer ADDRESS, MOB_1..3, EMAIL, 23 MEM_ID, 24 LOC_LAT, 25 TRANS_TOT, 26 DISC_TYPE,
     * 27 DISC_RATE, 28 DISC_TOT, 29 TRANSPORT, 30 PAY_TOT, 31-32 customer LOC_LOG and LOC_LAT.
     */
    private static ArrayList<CompanyProfile> headers(Cursor c) {
        // Reads by position with 0-based indices, one less than the numbers above, and closes the
        // cursor it is given.
        ArrayList<CompanyProfile> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new CompanyProfile(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getInt(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getInt(11), c.getString(12), c.getString(13), c.getInt(14), c.getString(15), c.getString(16),
                    c.getString(17), c.getString(18), c.getString(19), c.getString(20), c.getString(21), c.getInt(22),
                    c.getDouble(23), c.getDouble(24), c.getString(25), c.getDouble(26), c.getDouble(27),
                    c.getDouble(28), c.getDouble(29), c.getString(30), c.getString(31)));
        }
        c.close();
        return list;
    }

    /**
     * Invoice and quotation headers. transType -1 takes every type in both states (the upload);
     * otherwise cancelled 1 lists cancelled headers, 0 active ones. unsyncedOnly 1 keeps headers not
     * yet uploaded. Dates are yyyy-MM-dd ("" no limit); "ALL" leaves trade route, type and bill type
     * open; type is "CREDIT INVOICES", "PAID INVOICES" or "DISCOUNTED INVOICES".
     */
    public ArrayList<CompanyProfile> searchTransactions(int companyId, Integer modUser, int transType, int unicode,
                                                        int cancelled, int unsyncedOnly, String dateFrom,
                                                        String dateTo, String tradeRoute, String type,
                                                        String billType) {
        StringBuilder sql = new StringBuilder(headerColumns(unicode));
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        // -1 takes invoices (2) and quotations (9) with no FINACT condition, so cancelled has no
        // effect there. Any other type also fixes FINACT: 1 when cancelled is 1, otherwise 0.
        if (transType == -1) {
            sql.append(" AND t.TRANS_TYPE IN (2, 9)");
        } else {
            sql.append(" AND t.TRANS_TYPE = ? AND t.FINACT = ?");
            values.add(transType);
            values.add(cancelled == 1 ? 1 : 0);
        }
        if (unsyncedOnly == 1) {
            sql.append(" AND t.SYNC = 0");
        }
        appendBillFilters(sql, values, dateFrom, dateTo, tradeRoute, billType);
        // The outstanding amount is TRANS_TOT + TRANSPORT - DISC_TOT - PAY_TOT: 1000 + 50 - 100 -
        // 800 = 150 counts as credit, while a payment of 950 gives 0 and counts as paid. Any other
        // type adds no condition.
        if ("CREDIT INVOICES".equals(type)) {
            sql.append(" AND t.TRANS_TOT + t.TRANSPORT - t.DISC_TOT - t.PAY_TOT > 0");
        } else if ("PAID INVOICES".equals(type)) {
            sql.append(" AND t.TRANS_TOT + t.TRANSPORT - t.DISC_TOT - t.PAY_TOT <= 0");
        } else if ("DISCOUNTED INVOICES".equals(type)) {
            sql.append(" AND t.DISC_TOT > 0");
        }
        // Newest first, by id rather than by date.
        sql.append(" ORDER BY t.TRANS_ID DESC");
        return headers(query(sql.toString(), values.toArray()));
    }

    /**
     * GRN headers (TRANS_TYPE 1) dated between two yyyy-MM-dd days, cancelled ones when showDeleted
     * is 1. Blank dates (the upload) give every GRN not yet uploaded, cancelled ones included.
     */
    public ArrayList<CompanyProfile> getSalesTransactions(int companyId, Integer modUser, int showDeleted,
                                                          String dateFrom, String dateTo) {
        String sql = headerColumns(0) + " AND t.TRANS_TYPE = 1";
        // Both dates blank selects the upload set: SYNC 0 in either FINACT state, oldest first.
        // Otherwise FINACT is fixed and substr compares the day only, newest first.
        if ((dateFrom == null || dateFrom.isEmpty()) && (dateTo == null || dateTo.isEmpty())) {
            return headers(query(sql + " AND t.SYNC = 0 ORDER BY t.TRANS_ID", companyId));
        }
        return headers(query(sql + " AND t.FINACT = ? AND substr(t.TRANS_DATE, 1, 10) BETWEEN ? AND ?"
                + " ORDER BY t.TRANS_ID DESC", companyId, showDeleted == 1 ? 1 : 0, dateFrom, dateTo));
    }

    public ArrayList<CompanyProfile> getTransactionById(int companyId, int transId, Integer unicode) {
        // A null unicode becomes 0, the plain-name form.
        return headers(query(headerColumns(intOf(unicode)) + " AND t.TRANS_ID = ?", companyId, transId));
    }

    public Cursor queryStoreId(int companyId, Integer transId) {
        return query("SELECT STOCK_LOC_ID FROM trans WHERE COM_ID = ? AND TRANS_ID = ?", companyId, intOf(transId));
    }

    public Cursor countUnsyncedTransactions(int companyId, Integer userId) {
        // Counts every header with SYNC 0, of any type and FINACT.
        return query("SELECT COUNT(*) FROM trans WHERE COM_ID = ? AND SYNC = 0", companyId);
    }

    /** Writes the total paid on an invoice (trans.PAY_TOT) or on an imported credit invoice (APP_PAYMENT). */
    public void updateInvoicePayment(int companyId, int transId, Double amount, int isCreditInvoice) {
        // The amount replaces the stored total instead of adding to it, and a null amount writes
        // 0. importedcreditinvoices has no SYNC column, so only the trans branch flags the row for
        // upload.
        if (isCreditInvoice == 1) {
            exec("UPDATE importedcreditinvoices SET APP_PAYMENT = ? WHERE COM_ID = ? AND TRANS_ID = ?",
                    dbl(amount), companyId, transId);
        } else {
            exec("UPDATE trans SET PAY_TOT = ?, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ?", dbl(amount), companyId,
                    transId);
        }
    }

    // ---------------------------------------------------------------- trans_cont (lines)

    /** Inserts a line and returns its TRANS_CONT_ID (0 when it was not saved). */
    public long insertTransactionContent(int companyId, String date, int transId, int itemId, double qty, double free,
                                         double up, double locLog, double locLat, int finact, int sync, int userId,
                                         double ct, double rt, double wh, double p1, double p2, double p3, double p4,
                                         double p5, String mf, String ex, String bt, String im, double unitDisc,
                                         String discType, double discRate, double discTot) {
        // ITEM_ID is the item's MAS_REG_ID, the id that the line queries join register on.
        // Coordinates arrive as doubles and are stored as text through String.valueOf; null batch
        // strings become "".
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("TRANS_DATE", date);
        cv.put("TRANS_ID", transId);
        cv.put("ITEM_ID", itemId);
        cv.put("QTY", qty);
        cv.put("FREE", free);
        cv.put("UP", up);
        cv.put("LOC_LOG", String.valueOf(locLog));
        cv.put("LOC_LAT", String.valueOf(locLat));
        cv.put("FINACT", finact);
        cv.put("SYNC", sync);
        cv.put("MEM_ID", userId);
        double[] prices = {ct, rt, wh, p1, p2, p3, p4, p5};
        for (int i = 0; i < prices.length; i++) {
            cv.put(PRICE_TIERS[i], prices[i]);
        }
        cv.put("MF", nz(mf));
        cv.put("EX", nz(ex));
        cv.put("BT", nz(bt));
        cv.put("IM", nz(im));
        cv.put("UNIT_DISC", unitDisc);
        cv.put("DISC_TYPE", discType);
        cv.put("DISC_RATE", discRate);
        cv.put("DISC_TOT", discTot);
        long id = getWritableDatabase().insert("trans_cont", null, cv);
        return id < 0 ? 0 : id;
    }

    /** Quantity of a line, 0 when there is none. */
    public double getTransContQty(int companyId, Integer transId, int transContId, int itemId) {
        // TRANS_CONT_ID is the primary key, so at most one row matches; the other conditions make
        // sure the line belongs to that transaction and item, and a mismatch gives 0.
        double qty = 0.0;
        Cursor c = query("SELECT QTY FROM trans_cont WHERE COM_ID = ? AND TRANS_ID = ? AND TRANS_CONT_ID = ?"
                + " AND ITEM_ID = ?", companyId, intOf(transId), transContId, itemId);
        while (c.moveToNext()) {
            qty = c.getDouble(0);
        }
        c.close();
        return qty;
    }

    public void deactivateTransactionContent(int companyId, Integer transContId) {
        // Removes one line on its own with FINACT 1, which reactivateTransaction leaves untouched.
        exec("UPDATE trans_cont SET FINACT = 1, SYNC = 0 WHERE COM_ID = ? AND TRANS_CONT_ID = ?", companyId,
                intOf(transContId));
    }

    public void reactivateTransactionContent(int companyId, Integer transContId) {
        // Sets the line back to 0, whether it was 1 or 2.
        exec("UPDATE trans_cont SET FINACT = 0, SYNC = 0 WHERE COM_ID = ? AND TRANS_CONT_ID = ?", companyId,
                intOf(transContId));
    }

    /**
     * Cancels the active lines of a GRN together with it: they get FINACT 2, which the lists of a
     * cancelled header still show (its stock is then reversed line by line) and which
     * reactivateTransaction turns back to 0. Lines removed one by one (FINACT 1) stay removed.
     */
    public void cancelGrnItems(int companyId, Integer transId) {
        exec("UPDATE trans_cont SET FINACT = 2, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ? AND FINACT = 0", companyId,
                intOf(transId));
    }

    /**
     * %s takes the item-name expression from lines, so no other % may appear. Lines join their
     * header for TRANS_TYPE and join register by MAS_REG_ID. FINACT comes back as text: '0' for
     * active, '1' for both 1 and 2. UNIT falls back to 0 when the item row is missing.
     */
    private static final String LINE_COLUMNS = "SELECT l.COM_ID, t.TRANS_TYPE, l.TRANS_CONT_ID, l.ITEM_ID,"
            + " IFNULL(r.REG_CODE, ''), %s, IFNULL(l.LOC_LAT, ''), l.CT, l.RT, l.WH, l.QTY, l.UP,"
            + " CASE WHEN l.FINACT = 0 THEN '0' ELSE '1' END,"
            + " IFNULL(l.LOC_LOG, ''), IFNULL(r.UNIT, 0), IFNULL((SELECT k.CODE_1 FROM codes k WHERE k.COM_ID = r.COM_ID"
            + " AND k.CODE_TYPE = 'CATEGORIES' AND k.CODE_ID = r.CAT1 LIMIT 1), ''), l.MEM_ID, l.P1, l.P2, l.P3, l.P4,"
            + " l.P5, l.BT, l.MF, l.EX, l.IM, l.FREE, l.DISC_TYPE, l.DISC_RATE, l.DISC_TOT"
            + " FROM trans_cont l INNER JOIN trans t ON t.TRANS_ID = l.TRANS_ID"
            + " LEFT JOIN register r ON r.MAS_REG_ID = l.ITEM_ID WHERE l.COM_ID = ? AND l.TRANS_ID = ?";

    /**
     * A line: 1 COM_ID, 2 TRANS_TYPE, 3 TRANS_CONT_ID, 4 ITEM_ID, 5 item code, 6 item name,
     * 7 LOC_LAT, 8-10 CT RT WH, 11 QTY, 12 UP, 13 FINACT, 14 LOC_LOG, 15 UNIT, 16 category name,
     * 17 MEM_ID, 18-22 P1..P5, 23-26 BT MF EX IM, 27 FREE, 28 DISC_TYPE, 29 DISC_RATE, 30 DISC_TOT.
     */
    private ArrayList<InvoiceRecord> lines(int unicode, String extra, Object... values) {
        // The same fallback as the header query: the unicode name when it is non-blank, otherwise
        // REG_NAME.
        String name = unicode == 1
                ? "IFNULL(CASE WHEN IFNULL(r.REG_NAME_UNICODE, '') = '' THEN r.REG_NAME ELSE r.REG_NAME_UNICODE END, '')"
                : "IFNULL(r.REG_NAME, '')";
        ArrayList<InvoiceRecord> list = new ArrayList<>();
        // extra goes before the ORDER BY and may use the l and t aliases; the first two values
        // bind company and transaction.
        Cursor c = query(String.format(LINE_COLUMNS, name) + extra + " ORDER BY l.TRANS_CONT_ID", values);
        while (c.moveToNext()) {
            list.add(new InvoiceRecord(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getDouble(7), c.getDouble(8), c.getDouble(9), c.getDouble(10),
                    c.getDouble(11), c.getString(12), c.getString(13), c.getInt(14), c.getString(15), c.getDouble(16),
                    c.getDouble(17), c.getDouble(18), c.getDouble(19), c.getDouble(20), c.getDouble(21),
                    c.getString(22), c.getString(23), c.getString(24), c.getString(25), c.getDouble(26),
                    c.getString(27), c.getDouble(28), c.getDouble(29)));
        }
        c.close();
        return list;
    }

    /**
     * The active lines of a transaction (of a cancelled GRN: the lines cancelled with it); unicode
     * 1 gives the items' unicode names.
     */
    public ArrayList<InvoiceRecord> queryTransactionItems(int companyId, Integer unicode, int transId) {
        // On an active header this gives the FINACT 0 lines only. On a header with FINACT 1 it
        // also gives the FINACT 2 lines cancelled with it, while lines removed one by one (1)
        // never show.
        return lines(intOf(unicode), " AND (l.FINACT = 0 OR (t.FINACT = 1 AND l.FINACT = 2))", companyId, transId);
    }

    /** The lines of a transaction still to upload, cancelled ones included. */
    public ArrayList<InvoiceRecord> getTransactionItems(int companyId, Integer transId, Integer modUser) {
        // Without any FINACT or SYNC condition, every line of the transaction comes back with its
        // own FINACT.
        return lines(0, "", companyId, intOf(transId));
    }

    /**
     * Sold lines per item and price for the item summary report: show is "ALL", "BILLED ITEMS"
     * (priced sales), "FREE ISSUES" (UP 0) or "RETURNS" (QTY below 0).
     */
    public ArrayList<BillLineItem> getItemSales(int companyId, Integer modUser, int cancelled, int syncFilter,
                                                int transType, String dateFrom, String dateTo, String tradeRoute,
                                                String billType, String show) {
        // Rows are grouped per item and unit price, so each item appears once per price: 3 and 2
        // units at 100 plus 1 unit at 90 give two rows, 5 at 100 and 1 at 90. MIN picks one line
        // id, transaction id and date for each group. Column 11 is a blank string, and the
        // discount and quantity are sums.
        StringBuilder sql = new StringBuilder("SELECT MIN(l.TRANS_CONT_ID), MIN(l.TRANS_ID), MIN(t.TRANS_DATE),"
                + " IFNULL(r.REG_CODE, ''), l.ITEM_ID, IFNULL(r.UNIT, 0),"
                + " IFNULL((SELECT u.CODE_1 FROM codes u WHERE u.MAS_CODE_ID = r.UNIT), ''), IFNULL(r.REG_NAME, ''),"
                + " IFNULL(r.REG_NAME_UNICODE, ''), IFNULL(r.BAR_CODE_1, ''),"
                + " IFNULL((SELECT k.CODE_1 FROM codes k WHERE k.COM_ID = r.COM_ID AND k.CODE_TYPE = 'CATEGORIES'"
                + " AND k.CODE_ID = r.CAT1 LIMIT 1), ''), '', SUM(l.DISC_TOT), SUM(l.QTY), l.UP"
                + " FROM trans_cont l INNER JOIN trans t ON t.TRANS_ID = l.TRANS_ID"
                + " LEFT JOIN register r ON r.MAS_REG_ID = l.ITEM_ID"
                + " WHERE l.COM_ID = ? AND t.TRANS_TYPE = ? AND t.FINACT = ? AND l.FINACT = 0");
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        values.add(transType);
        values.add(cancelled == 1 ? 1 : 0);
        // syncFilter 0 or 1 selects by upload state; any other value, such as -1, takes both.
        if (syncFilter == 0 || syncFilter == 1) {
            sql.append(" AND t.SYNC = ?");
            values.add(syncFilter);
        }
        appendBillFilters(sql, values, dateFrom, dateTo, tradeRoute, billType);
        // Any other show value, "ALL" included, adds no line filter. A return with UP 0 counts
        // under both FREE ISSUES and RETURNS.
        if ("BILLED ITEMS".equals(show)) {
            sql.append(" AND l.QTY > 0 AND l.UP > 0");
        } else if ("FREE ISSUES".equals(show)) {
            sql.append(" AND l.UP = 0");
        } else if ("RETURNS".equals(show)) {
            sql.append(" AND l.QTY < 0");
        }
        sql.append(" GROUP BY l.ITEM_ID, l.UP ORDER BY r.REG_NAME, l.UP");
        ArrayList<BillLineItem> list = new ArrayList<>();
        Cursor c = query(sql.toString(), values.toArray());
        while (c.moveToNext()) {
            list.add(new BillLineItem(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getInt(4),
                    c.getInt(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                    c.getString(11), c.getDouble(12), c.getDouble(13), c.getDouble(14)));
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- payments

    public void insertPayment(int companyId, int transId, int cashierId, int isCreditInvoice, String paidDate,
                              double amount, int payTermId, String chqCcNo, String chqDate, int bankAccId,
                              Double locLog, Double locLat, int finact, int sync) {
        // Null coordinates are stored as "0.0" and null cheque fields as "". TRANS_ID names a
        // trans row when isCreditInvoice is 0 and an imported credit invoice when it is 1.
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("TRANS_ID", transId);
        cv.put("CASHIER_ID", cashierId);
        cv.put("IS_CREDIT_INVOICE", isCreditInvoice);
        cv.put("PAID_DATE", paidDate);
        cv.put("PAID_AMOUNT", amount);
        cv.put("PAY_TERM", payTermId);
        cv.put("CHQ_CC_NUMBER", nz(chqCcNo));
        cv.put("CHQ_DATE", nz(chqDate));
        cv.put("BANK_ACC_ID", bankAccId);
        cv.put("PAY_LOC_LOG", String.valueOf(dbl(locLog)));
        cv.put("PAY_LOC_LAT", String.valueOf(dbl(locLat)));
        cv.put("FINACT", finact);
        cv.put("SYNC", sync);
        getWritableDatabase().insert("payments", null, cv);
    }

    /**
     * Each payment joins either trans or importedcreditinvoices, chosen by IS_CREDIT_INVOICE
     * inside the ON clauses. For a credit invoice the lowest IMP_ID with that TRANS_ID is taken,
     * so duplicate imports do not repeat the payment, and the customer is found through its
     * back-office CUS_ID on a type 0 row. For an invoice, t.CUS_ID is already a MAS_REG_ID. Column
     * 13 is the invoice number as text.
     */
    private static final String PAYMENT_COLUMNS = "SELECT p.MAS_PAYMENT_ID, p.TRANS_ID, p.COM_ID, p.CASHIER_ID,"
            + " p.IS_CREDIT_INVOICE, p.PAID_DATE, p.PAID_AMOUNT, IFNULL((SELECT k.CODE_1 FROM codes k WHERE"
            + " k.COM_ID = p.COM_ID AND k.CODE_TYPE = 'PAY TERM' AND k.CODE_ID = p.PAY_TERM LIMIT 1), ''),"
            + " p.CHQ_CC_NUMBER, p.CHQ_DATE, p.BANK_ACC_ID, IFNULL(p.PAY_LOC_LOG, ''), IFNULL(p.PAY_LOC_LAT, ''),"
            + " CASE WHEN p.IS_CREDIT_INVOICE = 1 THEN CAST(i.TRANS_NO AS TEXT) ELSE IFNULL(t.TRANS_NO, '') END,"
            + " IFNULL(c.REG_NAME, '') FROM payments p"
            + " LEFT JOIN trans t ON p.IS_CREDIT_INVOICE = 0 AND t.TRANS_ID = p.TRANS_ID"
            + " LEFT JOIN importedcreditinvoices i ON p.IS_CREDIT_INVOICE = 1 AND i.IMP_ID = (SELECT MIN(i2.IMP_ID)"
            + " FROM importedcreditinvoices i2 WHERE i2.COM_ID = p.COM_ID AND i2.TRANS_ID = p.TRANS_ID)"
            + " LEFT JOIN register c ON c.MAS_REG_ID = CASE WHEN p.IS_CREDIT_INVOICE = 1 THEN (SELECT MIN(c2.MAS_REG_ID)"
            + " FROM register c2 WHERE c2.COM_ID = p.COM_ID AND c2.REG_TYPE = 0 AND c2.REG_ID = i.CUS_ID) ELSE t.CUS_ID END"
            + " WHERE p.COM_ID = ? AND p.IS_CREDIT_INVOICE = ?";

    private static ArrayList<PaymentRecord> payments(Cursor c) {
        // Reads the fifteen columns by position and closes the cursor it is given.
        ArrayList<PaymentRecord> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new PaymentRecord(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getString(5), c.getDouble(6), c.getString(7), c.getString(8), c.getString(9), c.getInt(10),
                    c.getString(11), c.getString(12), c.getString(13), c.getString(14)));
        }
        c.close();
        return list;
    }

    /**
     * Active payments on one invoice or credit invoice (transId 0: all). Dates are yyyy-MM-dd ("" no
     * limit); "ALL" leaves trade route, bill type and pay term open.
     */
    public ArrayList<PaymentRecord> queryPayments(int companyId, int transId, int isCreditInvoice, String dateFrom,
                                                  String dateTo, String tradeRoute, String billType, String payTerm) {
        // Binds company and isCreditInvoice first, then the optional conditions in the order they
        // are appended.
        StringBuilder sql = new StringBuilder(PAYMENT_COLUMNS).append(" AND p.FINACT = 0");
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        values.add(isCreditInvoice);
        if (transId != 0) {
            sql.append(" AND p.TRANS_ID = ?");
            values.add(transId);
        }
        if (dateFrom != null && !dateFrom.isEmpty()) {
            sql.append(" AND substr(p.PAID_DATE, 1, 10) >= ?");
            values.add(dateFrom);
        }
        if (dateTo != null && !dateTo.isEmpty()) {
            sql.append(" AND substr(p.PAID_DATE, 1, 10) <= ?");
            values.add(dateTo);
        }
        // The route test uses the joined customer c, so a payment whose customer row is missing
        // drops out once a route is chosen.
        if (tradeRoute != null && !"ALL".equals(tradeRoute)) {
            sql.append(" AND c.MAS_REG_ID IN (SELECT tr.CUS_ID FROM traderoutes tr INNER JOIN codes k"
                    + " ON k.CODE_ID = tr.ROUTE_ID AND k.COM_ID = tr.COM_ID AND k.CODE_TYPE = 'TRADE ROUTES'"
                    + " WHERE tr.COM_ID = p.COM_ID AND tr.FINACT = 0 AND k.CODE_1 = ?)");
            values.add(tradeRoute);
        }
        if (billType != null && !"ALL".equals(billType)) {
            // The bill type comes from whichever header the payment joined.
            sql.append(" AND CASE WHEN p.IS_CREDIT_INVOICE = 1 THEN i.BILL_TYPE ELSE t.BILL_TYPE END IN"
                    + " (SELECT b.CODE_ID FROM codes b WHERE b.COM_ID = p.COM_ID AND b.CODE_TYPE = 'BILL TYPES'"
                    + " AND b.CODE_1 = ?)");
            values.add(billType);
        }
        if (payTerm != null && !"ALL".equals(payTerm)) {
            sql.append(" AND p.PAY_TERM IN (SELECT k.CODE_ID FROM codes k WHERE k.COM_ID = p.COM_ID"
                    + " AND k.CODE_TYPE = 'PAY TERM' AND k.CODE_1 = ?)");
            values.add(payTerm);
        }
        sql.append(" ORDER BY p.MAS_PAYMENT_ID");
        return payments(query(sql.toString(), values.toArray()));
    }

    /** Active payments not yet uploaded (transId 0: of every invoice). */
    public ArrayList<PaymentRecord> getPendingPayments(int companyId, int transId, int isCreditInvoice,
                                                       Integer modUser) {
        // Only active payments that are not yet uploaded; the two branches differ only by the
        // transaction condition.
        String sql = PAYMENT_COLUMNS + " AND p.FINACT = 0 AND p.SYNC = 0";
        if (transId != 0) {
            return payments(query(sql + " AND p.TRANS_ID = ? ORDER BY p.MAS_PAYMENT_ID", companyId, isCreditInvoice,
                    transId));
        }
        return payments(query(sql + " ORDER BY p.MAS_PAYMENT_ID", companyId, isCreditInvoice));
    }

    /**
     * Puts a swiped payment back: both callers return the row to the list after the call (the
     * payments screen's undo, and the swipe of an already uploaded payment, which must stay).
     */
    public void deletePayment(int companyId, int paymentId, int isCreditInvoice) {
        // Only FINACT is written; SYNC stays as it was, so an uploaded payment keeps SYNC 1.
        exec("UPDATE payments SET FINACT = 0 WHERE COM_ID = ? AND MAS_PAYMENT_ID = ? AND IS_CREDIT_INVOICE = ?",
                companyId, paymentId, isCreditInvoice);
    }

    public void deactivatePayment(int companyId, Integer transId) {
        // Cancels every invoice payment of the transaction at once and queues them with SYNC 0;
        // credit-invoice payments are left alone.
        exec("UPDATE payments SET FINACT = 1, SYNC = 0 WHERE COM_ID = ? AND TRANS_ID = ? AND IS_CREDIT_INVOICE = 0",
                companyId, intOf(transId));
    }

    public Cursor countUnsyncedPayments(int companyId, Integer userId) {
        // Only active payments are counted, matching what getPendingPayments returns.
        return query("SELECT COUNT(*) FROM payments WHERE COM_ID = ? AND SYNC = 0 AND FINACT = 0", companyId);
    }

    // ---------------------------------------------------------------- imported credit invoices

    public Cursor getImportedCreditInvoiceId(int companyId, int cusId, int transId) {
        // The company, customer and back-office transaction id together identify an import.
        return query("SELECT IMP_ID FROM importedcreditinvoices WHERE COM_ID = ? AND CUS_ID = ? AND TRANS_ID = ?",
                companyId, cusId, transId);
    }

    public void insertImportedCreditInvoice(int companyId, int transId, int cusId, int transNo, String billNo,
                                            int billTypeId, String billDate, double transTot, double transport,
                                            double discTot, double payTot, double appPayment) {
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("TRANS_ID", transId);
        cv.put("CUS_ID", cusId);
        cv.put("TRANS_NO", transNo);
        cv.put("BILL_NO", billNo);
        cv.put("BILL_TYPE", billTypeId);
        cv.put("BILL_DATE", billDate);
        cv.put("TRANS_TOT", transTot);
        cv.put("TRANSPORT", transport);
        cv.put("DISC_TOT", discTot);
        cv.put("PAY_TOT", payTot);
        cv.put("APP_PAYMENT", appPayment);
        cv.put("FINACT", 0);
        // These rows carry no SYNC column, so markRecordsSynced never touches them.
        getWritableDatabase().insert("importedcreditinvoices", null, cv);
    }

    /** The customer's (MAS_REG_ID) imported credit invoices that still have a balance, oldest first. */
    public ArrayList<CreditInvoice> getCreditInvoices(Integer companyId, Integer customerId) {
        ArrayList<CreditInvoice> list = new ArrayList<>();
        // Column 4 is the net bill, TRANS_TOT + TRANSPORT - DISC_TOT. A bill stays listed while
        // that minus PAY_TOT and APP_PAYMENT is above 0: 500 + 20 - 20 - 300 - 100 = 100.
        // customerId is a MAS_REG_ID, matched through the type 0 register row whose REG_ID equals
        // the imported CUS_ID; null ids become 0.
        Cursor c = query("SELECT i.TRANS_ID, r.MAS_REG_ID, i.BILL_DATE, i.TRANS_NO, i.TRANS_TOT + i.TRANSPORT - i.DISC_TOT,"
                + " i.PAY_TOT, i.APP_PAYMENT FROM importedcreditinvoices i INNER JOIN register r ON r.COM_ID = i.COM_ID"
                + " AND r.REG_TYPE = 0 AND r.REG_ID = i.CUS_ID WHERE i.COM_ID = ? AND r.MAS_REG_ID = ?"
                + " AND i.FINACT = 0 AND i.TRANS_TOT + i.TRANSPORT - i.DISC_TOT - i.PAY_TOT - i.APP_PAYMENT > 0"
                + " ORDER BY i.BILL_DATE, i.TRANS_ID", intOf(companyId), intOf(customerId));
        while (c.moveToNext()) {
            list.add(new CreditInvoice(c.getInt(0), c.getInt(1), c.getString(2), c.getInt(3), c.getDouble(4),
                    c.getDouble(5), c.getDouble(6)));
        }
        c.close();
        return list;
    }

    // ---------------------------------------------------------------- trade routes

    /** Link row of a customer (back-office REG_ID) and a trade route. */
    public Cursor getTradeRouteId(int companyId, int customerRegId, int routeId) {
        // traderoutes.CUS_ID holds a MAS_REG_ID, so the join maps it back to the back-office
        // REG_ID that the caller passes.
        return query("SELECT t.TR_ID FROM traderoutes t INNER JOIN register r ON r.MAS_REG_ID = t.CUS_ID"
                + " WHERE t.COM_ID = ? AND r.REG_ID = ? AND r.REG_TYPE = 0 AND t.ROUTE_ID = ?", companyId, customerRegId,
                routeId);
    }

    /** Links a customer (MAS_REG_ID) to a trade route (CODE_ID). */
    public void insertCustomerTradeRoute(int companyId, int cusMasRegId, int routeId) {
        // Inserts without a check, so getTradeRouteId is what tells whether the link already
        // exists.
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("CUS_ID", cusMasRegId);
        cv.put("ROUTE_ID", routeId);
        cv.put("FINACT", 0);
        getWritableDatabase().insert("traderoutes", null, cv);
    }

    // ---------------------------------------------------------------- promotions

    public Cursor getPromotionId(int companyId, int regId, double qtyFrom, double qtyTo) {
        // The quantities are bound as text and compared as REAL, so 10 and 10.0 find the same
        // promotion.
        return query("SELECT PROMO_ID FROM promotions WHERE COM_ID = ? AND REG_ID = ? AND QTY_FROM = ? AND QTY_TO = ?",
                companyId, regId, qtyFrom, qtyTo);
    }

    public void insertPromotion(int companyId, int regId, int promoType, int unit, double qtyFrom, double qtyTo,
                                double promoQty, int seasonal, String stDate, String enDate, int promoItem,
                                int priceCat) {
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        // REG_ID is the back-office id; getDiscountedPrice reaches it through register.
        cv.put("REG_ID", regId);
        cv.put("PROMO_TYPE", promoType);
        cv.put("UNIT", unit);
        cv.put("QTY_FROM", qtyFrom);
        cv.put("QTY_TO", qtyTo);
        cv.put("PROMO_QTY", promoQty);
        cv.put("SEASONAL", seasonal);
        cv.put("ST_DATE", stDate);
        cv.put("EN_DATE", enDate);
        cv.put("PROMO_ITEM", promoItem);
        cv.put("PRICE_CAT", priceCat);
        cv.put("FINACT", 0);
        getWritableDatabase().insert("promotions", null, cv);
    }

    /**
     * The unit price for a line holding qty of an item (MAS_REG_ID): a promotion of the item whose
     * quantity range holds qty (and, when seasonal, whose dates hold today) takes PROMO_QTY percent
     * off (PROMO_TYPE 1) or PROMO_QTY off each unit (PROMO_TYPE 2). Without one the price stays.
     */
    public Double getDiscountedPrice(int companyId, int itemId, String tier, Double qty, Double unitPrice) {
        // qty is bound twice, for the lower and the upper bound, and QTY_TO 0 means no upper
        // limit. When several promotions fit, the one with the highest QTY_FROM wins. Seasonal
        // dates compare as yyyy-MM-dd text, both ends included. At price 200, type 1 with
        // PROMO_QTY 10 takes 20 off to give 180, type 2 with 15 gives 185, and type 2 with 250
        // stops at 0 through Math.max.
        double price = dbl(unitPrice);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Cursor c = query("SELECT p.PROMO_TYPE, p.PROMO_QTY FROM promotions p INNER JOIN register r"
                + " ON r.COM_ID = p.COM_ID AND r.REG_ID = p.REG_ID AND r.REG_TYPE = 2"
                + " WHERE p.COM_ID = ? AND r.MAS_REG_ID = ? AND p.FINACT = 0 AND p.PROMO_TYPE IN (1, 2)"
                + " AND ? >= p.QTY_FROM AND (? <= p.QTY_TO OR p.QTY_TO = 0)"
                + " AND (p.SEASONAL = 0 OR ? BETWEEN substr(p.ST_DATE, 1, 10) AND substr(p.EN_DATE, 1, 10))"
                + " ORDER BY p.QTY_FROM DESC LIMIT 1", companyId, itemId, dbl(qty), dbl(qty), today);
        if (c.moveToNext()) {
            double off = c.getInt(0) == 1 ? price * c.getDouble(1) / 100.0 : c.getDouble(1);
            price = Math.max(0.0, price - off);
        }
        c.close();
        return price;
    }

    // ---------------------------------------------------------------- expenses

    /** Records an expense (not yet uploaded). */
    public long insertExpense(int companyId, String expenseDate, String expenseType, String subExpenseType,
                              String remarks, double amount, Integer modUser) {
        // A null user becomes 0 in MEM_ID. The return is the new MAS_EXPENSE_ID, or -1 when the
        // row could not be written.
        ContentValues cv = new ContentValues();
        cv.put("COM_ID", companyId);
        cv.put("EXPENSE_DATE", expenseDate);
        cv.put("EXPENSE_TYPE", expenseType);
        cv.put("SUB_EXPENSE_TYPE", nz(subExpenseType));
        cv.put("EXPENSE_REMARKS", nz(remarks));
        cv.put("AMOUNT", amount);
        cv.put("MEM_ID", intOf(modUser));
        cv.put("FINACT", 0);
        cv.put("SYNC", 0);
        return getWritableDatabase().insert("expenses", null, cv);
    }

    /**
     * FINACT and MEM_ID are cast to text because the Expense constructor takes them as strings;
     * the order must match that constructor.
     */
    private static final String EXPENSE_COLUMNS = "SELECT MAS_EXPENSE_ID, COM_ID, EXPENSE_DATE, EXPENSE_TYPE,"
            + " SUB_EXPENSE_TYPE, CAST(FINACT AS TEXT), EXPENSE_REMARKS, CAST(MEM_ID AS TEXT), AMOUNT FROM expenses"
            + " WHERE COM_ID = ?";

    private static ArrayList<Expense> expenses(Cursor c) {
        ArrayList<Expense> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(new Expense(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getDouble(8)));
        }
        c.close();
        return list;
    }

    /** Active expenses dated between two yyyy-MM-dd days; "ALL" leaves category or sub-category open. */
    public ArrayList<Expense> getFilteredExpenses(int companyId, String dateFrom, String dateTo, String category,
                                                  String subCategory) {
        // Both dates are bound, so both must be given; substr compares the day part, both ends
        // included.
        StringBuilder sql = new StringBuilder(EXPENSE_COLUMNS).append(" AND FINACT = 0"
                + " AND substr(EXPENSE_DATE, 1, 10) BETWEEN ? AND ?");
        ArrayList<Object> values = new ArrayList<>();
        values.add(companyId);
        values.add(dateFrom);
        values.add(dateTo);
        // Null or "ALL" leaves a level open, and the sub-category is matched on its own, whatever
        // the category.
        if (category != null && !"ALL".equals(category)) {
            sql.append(" AND EXPENSE_TYPE = ?");
            values.add(category);
        }
        if (subCategory != null && !"ALL".equals(subCategory)) {
            sql.append(" AND SUB_EXPENSE_TYPE = ?");
            values.add(subCategory);
        }
        sql.append(" ORDER BY EXPENSE_DATE, MAS_EXPENSE_ID");
        return expenses(query(sql.toString(), values.toArray()));
    }

    /** Active expenses not yet uploaded. */
    public ArrayList<Expense> getExpenses(int companyId, Integer modUser) {
        // Only active expenses with SYNC 0, in insertion order.
        return expenses(query(EXPENSE_COLUMNS + " AND FINACT = 0 AND SYNC = 0 ORDER BY MAS_EXPENSE_ID", companyId));
    }

    public Cursor countUnsyncedExpenses(int companyId, Integer modUser) {
        return query("SELECT COUNT(*) FROM expenses WHERE COM_ID = ? AND SYNC = 0 AND FINACT = 0", companyId);
    }

    // ---------------------------------------------------------------- settings (per company)

    public void saveSetting(int companyId, String name, String value) {
        // Updates first and inserts only when no row changed, so saving a name twice replaces its
        // value instead of adding a row.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("VALUE", value);
        if (db.update("settings", cv, "COM_ID = ? AND NAME = ?", args(companyId, name)) == 0) {
            cv.put("COM_ID", companyId);
            cv.put("NAME", name);
            db.insert("settings", null, cv);
        }
    }

    public Cursor getSettingValue1(int companyId, String name) {
        // An empty cursor means the setting was never saved for this company.
        return query("SELECT VALUE FROM settings WHERE COM_ID = ? AND NAME = ?", companyId, name);
    }

    // ---------------------------------------------------------------- upload

    /** Marks what the upload sent as uploaded: every row of the company still flagged SYNC 0. */
    public void markRecordsSynced(Integer companyId, String syncTime, Integer modUser, Integer userId) {
        // One ContentValues serves all five tables. Tables without a SYNC column, such as codes
        // and importedcreditinvoices, are not touched. Rows already at SYNC 1 keep their earlier
        // SYNC_TIME.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("SYNC", 1);
        cv.put("SYNC_TIME", syncTime);
        for (String table : new String[]{"trans", "trans_cont", "payments", "expenses", "register"}) {
            db.update(table, cv, "COM_ID = ? AND SYNC = 0", args(intOf(companyId)));
        }
    }

    /** The report filters on a transaction header t: its day range, its customer's trade route and its bill type. */
    private static void appendBillFilters(StringBuilder sql, ArrayList<Object> values, String dateFrom, String dateTo,
                                          String tradeRoute, String billType) {
        // Conditions are appended with their values in step, so a caller must add its earlier bind
        // values first and any later ones after. Blank dates, and null or "ALL" for route and bill
        // type, add nothing. The route test finds the route by its CODE_1 name in traderoutes,
        // whose CUS_ID is a MAS_REG_ID like t.CUS_ID.
        if (dateFrom != null && !dateFrom.isEmpty()) {
            sql.append(" AND substr(t.TRANS_DATE, 1, 10) >= ?");
            values.add(dateFrom);
        }
        if (dateTo != null && !dateTo.isEmpty()) {
            sql.append(" AND substr(t.TRANS_DATE, 1, 10) <= ?");
            values.add(dateTo);
        }
        if (tradeRoute != null && !"ALL".equals(tradeRoute)) {
            sql.append(" AND t.CUS_ID IN (SELECT tr.CUS_ID FROM traderoutes tr INNER JOIN codes k ON k.CODE_ID = tr.ROUTE_ID"
                    + " AND k.COM_ID = tr.COM_ID AND k.CODE_TYPE = 'TRADE ROUTES' WHERE tr.COM_ID = t.COM_ID"
                    + " AND tr.FINACT = 0 AND k.CODE_1 = ?)");
            values.add(tradeRoute);
        }
        if (billType != null && !"ALL".equals(billType)) {
            sql.append(" AND t.BILL_TYPE IN (SELECT b.CODE_ID FROM codes b WHERE b.COM_ID = t.COM_ID"
                    + " AND b.CODE_TYPE = 'BILL TYPES' AND b.CODE_1 = ?)");
            values.add(billType);
        }
    }
}
