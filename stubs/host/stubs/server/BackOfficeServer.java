package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * <b>Back-office stand-in.</b> A small HTTP server (the JDK's com.sun.net.httpserver) that replaces the app vendor's
 * back office, which can't be had: the sign-in service (accounts, activation and reset codes, device approval), the
 * licence server (it always refuses), the reward-points ledger, the store of the business data that the shop's
 * desktop program would upload, the inbox of the phone's uploads, the support mailbox, the two report pages, and the
 * third-party SMS gateway. It listens on 127.0.0.1 only and keeps everything in one data folder.
 * Start: {@link #start(int, File)} / {@link #stop()}, or {@link #main} (port 8765 and folder {@code stubs/data}
 * unless given as the two arguments).
 *
 * <h2>Addresses (the app's settings in res/values/strings.xml point here)</h2>
 * <ul>
 * <li>{@code backend_url} = {@code http://127.0.0.1:8765/backend/}: the API, {@code /backend/<name>.php}.</li>
 * <li>{@code web_url} = {@code http://127.0.0.1:8765/web/}: files, {@code /web/files/<F>/...}.</li>
 * <li>Probe hosts: {@code /vendor}, {@code /storefront}, {@code /service}, {@code /server}; report host
 * {@code /reports}; SMS gateway host {@code /sms}. A GET (or HEAD) on any base (these, {@code /}, {@code /backend/},
 * {@code /web/}) answers 200.</li>
 * </ul>
 *
 * <h2>Endpoints</h2> All {@code .php} API calls are POSTs whose body is JSON (an object, or an array holding one
 * object) unless marked multipart; every reply is JSON. E = account e-mail (trimmed, lower case), D = device id.
 * <ul>
 * <li>{@code signUp.php {E,P,D}} → {@code {S}}: SUCCESS (new or not yet activated account: password set, an
 * activation code "e-mailed"), UPDATE (activated, no business profile yet), EXIST (activated with a profile),
 * BANNED, UNKNOWN (no e-mail or password).</li>
 * <li>{@code activate.php {E,C,D}} → {@code {S}}: SUCCESS, INCORRECT (wrong code), ACTIVATED (already), UNKNOWN (no
 * such account).</li>
 * <li>{@code resend.php {E,D}} → {@code {S}}: SUCCESS (new code), REQUESTED (a code went out less than 60 s ago),
 * ACTIVATED, BANNED, FAILED (the code could not be written), UNKNOWN.</li>
 * <li>{@code resetPasswordStep1.php {E,D}} → {@code {S}}: SUCCESS (a reset code "e-mailed"), REQUESTED (one went out
 * less than 60 s ago; it stays valid), BANNED, UNKNOWN (no such account).</li>
 * <li>{@code resetPasswordStep2.php {E,V,P,D}} → {@code {S}}: SUCCESS (password set to P, code used up), INCORRECT,
 * BANNED, UNKNOWN.</li>
 * <li>{@code downloadDataRequest.php {E,P,D}} → {@code {STATUS,MOD_USER,DIR_NAME,DOWNLOADKEY,DESKTOPVERSION,POINTS,
 * EXPIRY,EMAIL,COMPANY,ADDRESS,PHONE}}. STATUS APPROVED for an activated account with the right password (the
 * device is approved and recorded), else UNKNOWN with nothing else. COMPANY is the profile's business name, or
 * the REG_NAME of the placed company file (_6) when the profile has none; empty means a new member.</li>
 * <li>{@code getWorkingDirAndLabtechIDByEmail.php {E}} → {@code {ID,P,K,I,D,Y}}: ID = MOD_USER, P = the folder F,
 * K = the download key, I = reward points, D = desktop data version, Y = licence end; {@code {}} for an unknown
 * e-mail.</li>
 * <li>{@code getBusinessProfile.php [{E,D}]} → {@code [{USER_ID,DIR_NAME,COM_NAME,COM_ADDRESS,COUNTRY,COM_HOT,
 * COM_LAND,COM_MOB,COM_WEB,COM_EMAIL}]} (blank values are taken from the placed company file; COUNTRY "0" = not
 * set); {@code []} for an unknown e-mail.</li>
 * <li>{@code updateBusinessProfile.php}, multipart (or JSON without a logo): fields E, D, COM_NAME, COM_ADDRESS,
 * COUNTRY, COM_HOT, COM_LAND, COM_MOB, COM_WEB, COM_EMAIL, and an optional file part (any name) = the logo, kept
 * as the account's logo.jpg; → {@code {S:1}}, {@code {S:0}} for an unknown e-mail. Only the fields sent are
 * changed.</li>
 * <li>{@code removeBusinessLogo.php {E,D}} → {@code {S:1}} once the logo is gone ({@code {S:0}} unknown e-mail).</li>
 * <li>{@code getPaymentProfile.php [{E,D}]} → {@code [{DIR_NAME,PAY_FIRST_NAME,PAY_LAST_NAME,PAY_ADDRESS_LINE_1,
 * PAY_POSTAL_CODE,PAY_CITY,COUNTRY,PAY_EMAL,PAY_MOBILE_1}]}: the payer details last sent to renewSubscription.php;
 * {@code []} for an unknown e-mail.</li>
 * <li>{@code renewSubscription.php {dir_name,type_of_payment,subscription,duration,first_name,last_name,address_1,
 * country,city,postal_code,mobile,email,device}} → {@code {STATUS:0,POINTS,EXPIRY}}: it keeps the payer details,
 * and never takes a payment, adds points or extends a licence.</li>
 * <li>{@code updatePoints.php {E,P,T,D}} → {@code {S,P}}: T=B spends one point, S=0 when there is none; T=A (sent
 * only after an earned ad or a paid purchase, which never happen here) adds nothing, S=0; P in the reply = the
 * balance. The only way points change.</li>
 * <li>{@code upload.php}, multipart: M = e-mail, T = 0 (data) or 2 (database backup), {@code file_k} with its stored
 * name in {@code file_name_k}. → {@code {"S":1}} only once every file is stored; {@code {"S":0}} for an unknown
 * e-mail, another T or no file.</li>
 * <li>{@code sendEmailWithAttachment.php}, multipart: E, M and an optional file part F → {@code {S:1}} once the
 * message is in the outbox ({@code {S:0}} without E or M).</li>
 * <li>{@code getDailySummary.php {E}} (any further keys are ignored) → {@code [{T,V,L}...]}, rows T 0..7 = total sale,
 * opening balance, cash receiving, other income, expenses, bank deposit, purchasing, cash refund for today
 * (server clock), computed from the uploads and the placed files (see {@link #dailySummary}); L (on row 0) = when
 * the account's data last changed. {@code []} for an unknown e-mail.</li>
 * <li>GET {@code /reports/reports/invoicingSummary.php?e=&f=&t=&c=&i=}: an HTML page listing the invoices from f to t
 * (yyyy-MM-dd, inclusive) with their totals; c ≠ 0 keeps those of sales rep c (i = a or r) or of cashier c
 * (i = c). GET {@code /reports/reports/nodata.php}: the page shown when no rep is chosen.</li>
 * <li>POST {@code /sms/api/v2/send.php}, form data user_id, api_key, sender_id, to, message → the message is
 * recorded; {@code {"status":"success"}} ({@code "error"} without to or message).</li>
 * <li>GET/HEAD {@code /web/files/<F>/logo.jpg} and {@code /web/files/<F>/temp/mssql/<E>_<N>.zip}: see below; 404
 * when absent.</li>
 * </ul>
 * Here F = ceil(MOD_USER / 1000) + "/" + DIR_NAME, and E in file names = the e-mail without its "@" and "." signs.
 *
 * <h2>Data folder</h2> (&lt;e-mail&gt; in lower case)
 * <pre>
 * accounts/&lt;e-mail&gt;/account.properties   the account (written by sign-up; a person may write one by hand): keys
 *        password (plain), activated (true/false), banned (true/false), created (yyyy-MM-dd), mod_user, dir_name,
 *        desktop_version, devices, code_time, the profile keys COM_NAME ... COM_EMAIL and the payer keys PAY_*
 * accounts/&lt;e-mail&gt;/activation-code.txt  the activation code it would e-mail (just the code)
 * accounts/&lt;e-mail&gt;/reset-code.txt       the password-reset code it would e-mail (just the code)
 * accounts/&lt;e-mail&gt;/data/&lt;E&gt;_&lt;N&gt;.xml     THE BUSINESS DATA, placed by a person or a test (below)
 * accounts/&lt;e-mail&gt;/logo.jpg            the business logo (placed, or sent with updateBusinessProfile.php)
 * accounts/&lt;e-mail&gt;/uploads/&lt;name&gt;       data the phone uploaded (upload.php T=0), under its file_name_k
 * accounts/&lt;e-mail&gt;/backups/&lt;name&gt;       database backups (upload.php T=2)
 * outbox/&lt;time&gt;-&lt;n&gt;/message.txt (+ the attachment)   each message sent with sendEmailWithAttachment.php
 * sms/messages.log                        one tab-separated line per SMS: time, user_id, sender_id, to, message
 * </pre>
 * <b>Business data for an account</b>: the shop's desktop program is another host; here a person (or a test) places
 * its data as plain XML files in {@code accounts/<e-mail>/data/}, one per kind, named {@code <E>_<N>.xml} with
 * N = 6 company, 4 users, 3 codes, 12 agents and distributors, 2 items, 1 customers, 7 trade routes, 8 credit
 * invoices, 9 promotions, 10 stocks, 11 bank accounts, 13 sales reps. Each holds the record elements the app's
 * importers read (DataSyncActivity), e.g. for N=6 {@code <companies><company><REG_EMAIL>owner@shop.example</REG_EMAIL>
 * <REG_NAME>..</REG_NAME><ADDRESS>..</ADDRESS><MOB_1/><MOB_2/><MOB_3/><FAX/><EMAIL/></company></companies>}; the
 * root element is free, and a file with only the root is an empty set. The account must exist (sign up in the app, or write its
 * account.properties). The server serves each placed file as {@code files/<F>/temp/mssql/<E>_<N>.zip}, zipped at
 * request time with the account e-mail as password; a kind not placed answers 404. The download key K (DOWNLOADKEY)
 * is a digest of the placed files and the logo, so it changes whenever they change. The desktop data version
 * reported (DESKTOPVERSION, D) is the account's desktop_version (1 at sign-up).
 * <p><b>Licence</b>: every expiry date it reports (EXPIRY, Y) is the day before the account was created (at the
 * latest yesterday), a date already past.
 * <p><b>Reward points</b> can't be had here: each balance (POINTS, I, P) starts at 0, lives only in this object's
 * memory (no file holds it) and changes only through updatePoints.php; test code alone gives points, {@link #points()}.
 */
public class BackOfficeServer {
    public static final int DEFAULT_PORT = 8765;
    private static final int[] KINDS = {1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13};
    private static final long RESEND_MS = 60_000;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    private int outboxCount;
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();

    private BackOfficeServer(HttpServer http, ExecutorService pool, File dataDir) {
        this.http = http;
        this.pool = pool;
        this.dataDir = dataDir;
    }

    /** Starts the server on 127.0.0.1:port with its data in dataDir (created when missing). */
    public static BackOfficeServer start(int port, File dataDir) {
        try {
            File dir = dataDir.getAbsoluteFile();
            dir.mkdirs();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool();
            BackOfficeServer server = new BackOfficeServer(http, pool, dir);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The reward-points balance of each account (by e-mail); for test code alone, which may give an account points. */
    public Map<String, Integer> points() {
        return balances;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, dir);
        System.out.println("Back-office stand-in on http://127.0.0.1:" + port + "/ with its data in " + dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(String text) {
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String text) {
        return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(reply.status, -1);
            } else {
                ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, String query, String contentType, byte[] body) throws Exception {
        boolean get = "GET".equals(method) || "HEAD".equals(method);
        String base = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        if (get && Arrays.asList("/", "/backend", "/web", "/vendor", "/storefront", "/service", "/server", "/reports", "/sms").contains(base)) {
            return new Reply(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/backend/") && path.endsWith(".php") && "POST".equals(method)) {
            return api(path.substring("/backend/".length(), path.length() - 4), contentType, body);
        }
        if (get && path.startsWith("/web/files/")) return file(path.substring("/web/files/".length()));
        if (get && path.equals("/reports/reports/invoicingSummary.php")) return invoicingSummary(query(query));
        if (get && path.equals("/reports/reports/nodata.php")) {
            return html(page("Invoicing Summary", "<p>No data. Select a sales representative.</p>"));
        }
        if ("POST".equals(method) && path.equals("/sms/api/v2/send.php")) {
            return sms(query(new String(body, StandardCharsets.UTF_8)));
        }
        return notFound();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** A request value as text ("" when absent; whole numbers without ".0"). */
    private static String str(Map<String, ?> p, String key) {
        Object v = p.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return Long.toString(((Double) v).longValue());
        return v.toString();
    }

    // ---------------------------------------------------------------- accounts

    private final class Account {
        final String email;
        final File dir;
        final Properties props = new Properties();

        Account(String email) throws IOException {
            this.email = email;
            this.dir = new File(dataDir, "accounts/" + email);
            File f = new File(dir, "account.properties");
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    props.load(in);
                }
            }
        }

        boolean exists() {
            return new File(dir, "account.properties").isFile();
        }

        String get(String key) {
            return props.getProperty(key, "").trim();
        }

        boolean is(String key) {
            return "true".equalsIgnoreCase(get(key));
        }

        void save() throws IOException {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, "account.properties"))) {
                props.store(out, "Account of the back-office stand-in");
            }
        }

        int intValue(String key) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** E: the e-mail without "@" and ".", as the app names the files. */
        String fileKey() {
            return email.replace("@", "").replace(".", "");
        }

        String folder() {
            return (int) Math.ceil(intValue("mod_user") / 1000.0) + "/" + get("dir_name");
        }

        File dataFile(int kind) {
            return new File(dir, "data/" + fileKey() + "_" + kind + ".xml");
        }

        File logo() {
            return new File(dir, "logo.jpg");
        }

        int points() {
            return balances.getOrDefault(email, 0);
        }

        /** The licence end: always a date already past. */
        String expiry() {
            LocalDate yesterday = LocalDate.now().minusDays(1);
            try {
                LocalDate d = LocalDate.parse(get("created")).minusDays(1);
                return (d.isBefore(yesterday) ? d : yesterday).toString();
            } catch (RuntimeException e) {
                return yesterday.toString();
            }
        }

        void addDevice(String device) {
            if (device.isEmpty()) return;
            List<String> devices = new ArrayList<>(Arrays.asList(get("devices").split(",")));
            devices.remove("");
            if (!devices.contains(device)) devices.add(device);
            props.setProperty("devices", String.join(",", devices));
        }

        /** The download key: a digest of the placed business data and the logo. */
        String downloadKey() throws Exception {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (int kind : KINDS) {
                File f = dataFile(kind);
                if (f.isFile()) {
                    md.update(f.getName().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f.toPath()));
                }
            }
            if (logo().isFile()) md.update(Files.readAllBytes(logo().toPath()));
            StringBuilder b = new StringBuilder();
            for (byte x : md.digest()) b.append(String.format("%02x", x));
            return b.substring(0, 16);
        }

        /** The business profile: the saved keys, blanks filled from the placed company file (_6). */
        Map<String, String> profile() throws Exception {
            Map<String, String> company = new HashMap<>();
            List<Element> rows = elements(dataFile(6), "company");
            if (!rows.isEmpty()) {
                Element c = rows.get(0);
                String[][] from = {{"COM_NAME", "REG_NAME"}, {"COM_ADDRESS", "ADDRESS"}, {"COM_MOB", "MOB_1"},
                        {"COM_HOT", "MOB_2"}, {"COM_LAND", "MOB_3"}, {"COM_EMAIL", "EMAIL"}, {"COM_WEB", "WEBSITE"}};
                for (String[] pair : from) company.put(pair[0], text(c, pair[1]));
            }
            Map<String, String> p = new LinkedHashMap<>();
            for (String key : new String[]{"COM_NAME", "COM_ADDRESS", "COUNTRY", "COM_HOT", "COM_LAND", "COM_MOB", "COM_WEB", "COM_EMAIL"}) {
                String v = get(key);
                if (v.isEmpty()) v = company.getOrDefault(key, "");
                if (v.isEmpty() && key.equals("COUNTRY")) v = "0";
                p.put(key, v);
            }
            return p;
        }
    }

    /** The account for a request's e-mail, or null when the e-mail can't name one. */
    private Account account(String email) throws IOException {
        String e = email.trim().toLowerCase(Locale.ROOT);
        if (e.isEmpty() || !e.contains("@") || e.contains("/") || e.contains("\\") || e.startsWith(".")) return null;
        return new Account(e);
    }

    private List<Account> accounts() throws IOException {
        List<Account> list = new ArrayList<>();
        String[] names = new File(dataDir, "accounts").list();
        if (names == null) return list;
        Arrays.sort(names);
        for (String n : names) {
            Account a = account(n);
            if (a != null && a.exists()) list.add(a);
        }
        return list;
    }

    private String newCode(Account a, String fileName) throws IOException {
        String code = String.format("%06d", random.nextInt(1_000_000));
        a.dir.mkdirs();
        Files.write(new File(a.dir, fileName).toPath(), code.getBytes(StandardCharsets.UTF_8));
        a.props.setProperty("code_time", Long.toString(System.currentTimeMillis()));
        return code;
    }

    private static boolean codeSentLately(Account a) {
        try {
            return System.currentTimeMillis() - Long.parseLong(a.get("code_time")) < RESEND_MS;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String readCode(Account a, String fileName) throws IOException {
        File f = new File(a.dir, fileName);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim() : "";
    }

    // ---------------------------------------------------------------- the API

    @SuppressWarnings("unchecked")
    private Reply api(String name, String contentType, byte[] body) throws Exception {
        Multipart form = Multipart.is(contentType) ? new Multipart(contentType, body) : null;
        Map<String, Object> p = new HashMap<>();
        if (form != null) {
            p.putAll(form.fields);
        } else {
            Object parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (parsed instanceof List && !((List<Object>) parsed).isEmpty()) parsed = ((List<Object>) parsed).get(0);
            if (parsed instanceof Map) p = (Map<String, Object>) parsed;
        }
        String device = str(p, "D");
        Account a = name.equals("upload") ? account(str(p, "M")) : account(str(p, "E"));
        boolean known = a != null && a.exists();
        switch (name) {
            case "signUp": {
                String password = str(p, "P");
                if (a == null || password.isEmpty()) return status("UNKNOWN");
                if (known && a.is("banned")) return status("BANNED");
                if (known && a.is("activated")) return status(a.profile().get("COM_NAME").isEmpty() ? "UPDATE" : "EXIST");
                if (!known) {
                    int next = 1001;
                    for (Account other : accounts()) next = Math.max(next, other.intValue("mod_user") + 1);
                    a.props.setProperty("mod_user", Integer.toString(next));
                    a.props.setProperty("dir_name", a.fileKey());
                    a.props.setProperty("created", LocalDate.now().toString());
                    a.props.setProperty("desktop_version", "1");
                    a.props.setProperty("activated", "false");
                    a.props.setProperty("banned", "false");
                }
                a.props.setProperty("password", password);
                a.addDevice(device);
                newCode(a, "activation-code.txt");
                a.save();
                return status("SUCCESS");
            }
            case "activate": {
                if (!known) return status("UNKNOWN");
                if (a.is("activated")) return status("ACTIVATED");
                if (!str(p, "C").trim().equals(readCode(a, "activation-code.txt"))) return status("INCORRECT");
                a.props.setProperty("activated", "true");
                a.addDevice(device);
                a.save();
                return status("SUCCESS");
            }
            case "resend": {
                if (!known) return status("UNKNOWN");
                if (a.is("banned")) return status("BANNED");
                if (a.is("activated")) return status("ACTIVATED");
                if (codeSentLately(a)) return status("REQUESTED");
                try {
                    newCode(a, "activation-code.txt");
                } catch (IOException e) {
                    return status("FAILED");
                }
                a.save();
                return status("SUCCESS");
            }
            case "resetPasswordStep1": {
                if (!known) return status("UNKNOWN");
                if (a.is("banned")) return status("BANNED");
                if (codeSentLately(a) && !readCode(a, "reset-code.txt").isEmpty()) return status("REQUESTED");
                newCode(a, "reset-code.txt");
                a.save();
                return status("SUCCESS");
            }
            case "resetPasswordStep2": {
                if (!known) return status("UNKNOWN");
                if (a.is("banned")) return status("BANNED");
                String code = readCode(a, "reset-code.txt");
                if (code.isEmpty() || !code.equals(str(p, "V").trim()) || str(p, "P").isEmpty()) return status("INCORRECT");
                a.props.setProperty("password", str(p, "P"));
                Files.delete(new File(a.dir, "reset-code.txt").toPath());
                a.save();
                return status("SUCCESS");
            }
            case "downloadDataRequest": {
                if (!known || a.is("banned") || !a.is("activated") || !a.get("password").equals(str(p, "P"))) {
                    return json(Json.obj("STATUS", "UNKNOWN"));
                }
                a.addDevice(device);
                a.save();
                Map<String, String> profile = a.profile();
                String phone = profile.get("COM_MOB").isEmpty() ? profile.get("COM_HOT") : profile.get("COM_MOB");
                return json(Json.obj("STATUS", "APPROVED", "MOD_USER", a.intValue("mod_user"), "DIR_NAME", a.get("dir_name"),
                        "DOWNLOADKEY", a.downloadKey(), "DESKTOPVERSION", a.intValue("desktop_version"),
                        "POINTS", a.points(), "EXPIRY", a.expiry(), "EMAIL", a.email,
                        "COMPANY", profile.get("COM_NAME"), "ADDRESS", profile.get("COM_ADDRESS"), "PHONE", phone));
            }
            case "getWorkingDirAndLabtechIDByEmail": {
                if (!known) return json("{}");
                return json(Json.obj("ID", a.intValue("mod_user"), "P", a.folder(), "K", a.downloadKey(),
                        "I", a.points(), "D", a.intValue("desktop_version"), "Y", a.expiry()));
            }
            case "getBusinessProfile": {
                if (!known) return json("[]");
                List<Object> kv = new ArrayList<>(Arrays.asList("USER_ID", a.intValue("mod_user"), "DIR_NAME", a.get("dir_name")));
                for (Map.Entry<String, String> e : a.profile().entrySet()) {
                    kv.add(e.getKey());
                    kv.add(e.getValue());
                }
                return json(Json.array(List.of(Json.obj(kv.toArray()))));
            }
            case "updateBusinessProfile": {
                if (!known) return json(Json.obj("S", 0));
                for (String key : new String[]{"COM_NAME", "COM_ADDRESS", "COUNTRY", "COM_HOT", "COM_LAND", "COM_MOB", "COM_WEB", "COM_EMAIL"}) {
                    if (p.containsKey(key)) a.props.setProperty(key, str(p, key));
                }
                byte[] logo = null;
                if (form != null && !form.files.isEmpty()) logo = form.files.values().iterator().next().data;
                else if (!str(p, "LOGO").isEmpty()) logo = Base64.getDecoder().decode(str(p, "LOGO"));
                if (logo != null && logo.length > 0) Files.write(a.logo().toPath(), logo);
                a.addDevice(device);
                a.save();
                return json(Json.obj("S", 1));
            }
            case "removeBusinessLogo": {
                if (!known) return json(Json.obj("S", 0));
                Files.deleteIfExists(a.logo().toPath());
                return json(Json.obj("S", 1));
            }
            case "getPaymentProfile": {
                if (!known) return json("[]");
                String payEmail = a.get("PAY_EMAL").isEmpty() ? a.email : a.get("PAY_EMAL");
                return json(Json.array(List.of(Json.obj("DIR_NAME", a.get("dir_name"),
                        "PAY_FIRST_NAME", a.get("PAY_FIRST_NAME"), "PAY_LAST_NAME", a.get("PAY_LAST_NAME"),
                        "PAY_ADDRESS_LINE_1", a.get("PAY_ADDRESS_LINE_1"), "PAY_POSTAL_CODE", a.get("PAY_POSTAL_CODE"),
                        "PAY_CITY", a.get("PAY_CITY"), "COUNTRY", a.get("PAY_COUNTRY"), "PAY_EMAL", payEmail,
                        "PAY_MOBILE_1", a.get("PAY_MOBILE_1")))));
            }
            case "renewSubscription": {
                Account payer = null;
                for (Account other : accounts()) {
                    if (other.get("dir_name").equals(str(p, "dir_name"))) payer = other;
                }
                if (payer == null) {
                    return json(Json.obj("STATUS", 0, "POINTS", 0, "EXPIRY", LocalDate.now().minusDays(1).toString()));
                }
                String[][] keep = {{"first_name", "PAY_FIRST_NAME"}, {"last_name", "PAY_LAST_NAME"},
                        {"address_1", "PAY_ADDRESS_LINE_1"}, {"postal_code", "PAY_POSTAL_CODE"}, {"city", "PAY_CITY"},
                        {"country", "PAY_COUNTRY"}, {"email", "PAY_EMAL"}, {"mobile", "PAY_MOBILE_1"}};
                for (String[] k : keep) if (p.containsKey(k[0])) payer.props.setProperty(k[1], str(p, k[0]));
                payer.save();
                // Payments are never taken here: no points are added and the licence is not extended.
                return json(Json.obj("STATUS", 0, "POINTS", payer.points(), "EXPIRY", payer.expiry()));
            }
            case "updatePoints": {
                if (!known) return json(Json.obj("S", 0, "P", 0));
                int points = a.points();
                int s = 0;
                if ("B".equals(str(p, "T")) && points > 0) {
                    points -= 1;
                    s = 1;
                    balances.put(a.email, points);
                }
                return json(Json.obj("S", s, "P", points));
            }
            case "upload": {
                String t = str(p, "T");
                if (!known || form == null || form.files.isEmpty() || !(t.equals("0") || t.equals("2"))) return json(Json.obj("S", 0));
                File into = new File(a.dir, t.equals("0") ? "uploads" : "backups");
                into.mkdirs();
                for (Map.Entry<String, Multipart.Part> e : form.files.entrySet()) {
                    String stored = str(p, e.getKey().replace("file_", "file_name_"));
                    stored = new File(stored.isEmpty() ? e.getValue().fileName : stored).getName();
                    if (stored.isEmpty() || stored.startsWith(".")) stored = "upload-" + System.currentTimeMillis();
                    Files.write(new File(into, stored).toPath(), e.getValue().data);
                }
                return json(Json.obj("S", 1));
            }
            case "sendEmailWithAttachment": {
                String from = str(p, "E").trim();
                if (from.isEmpty() || str(p, "M").isEmpty()) return json(Json.obj("S", 0));
                File box = new File(dataDir, "outbox/" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.ROOT).format(new Date()) + "-" + (++outboxCount));
                box.mkdirs();
                String message = "From: " + from + "\nTo: support\n\n" + str(p, "M") + "\n";
                if (form != null) {
                    for (Multipart.Part part : form.files.values()) {
                        String fileName = new File(part.fileName).getName();
                        if (fileName.isEmpty() || fileName.startsWith(".") || fileName.equals("message.txt")) fileName = "attachment";
                        Files.write(new File(box, fileName).toPath(), part.data);
                        message += "Attachment: " + fileName + "\n";
                    }
                }
                Files.write(new File(box, "message.txt").toPath(), message.getBytes(StandardCharsets.UTF_8));
                return json(Json.obj("S", 1));
            }
            case "getDailySummary": {
                if (!known) return json("[]");
                return json(dailySummary(a));
            }
            default:
                return notFound();
        }
    }

    private static Reply status(String s) {
        return json(Json.obj("S", s));
    }

    // ---------------------------------------------------------------- files

    private Reply file(String rest) throws Exception {
        // rest = <F>/logo.jpg or <F>/temp/mssql/<E>_<N>.zip, F = <n>/<dir_name>
        String[] parts = rest.split("/");
        if (parts.length < 3) return notFound();
        String folder = parts[0] + "/" + parts[1];
        Account owner = null;
        for (Account a : accounts()) if (a.folder().equals(folder)) owner = a;
        if (owner == null) return notFound();
        String tail = rest.substring(folder.length() + 1);
        if (tail.equals("logo.jpg")) {
            return owner.logo().isFile() ? new Reply(200, "image/jpeg", Files.readAllBytes(owner.logo().toPath())) : notFound();
        }
        String prefix = "temp/mssql/" + owner.fileKey() + "_";
        if (!tail.startsWith(prefix) || !tail.endsWith(".zip")) return notFound();
        int kind;
        try {
            kind = Integer.parseInt(tail.substring(prefix.length(), tail.length() - 4));
        } catch (NumberFormatException e) {
            return notFound();
        }
        File xml = owner.dataFile(kind);
        if (!xml.isFile()) return notFound();
        File tmp = File.createTempFile("data", ".zip", dataDir);
        try {
            Files.delete(tmp.toPath());
            ZipParameters params = new ZipParameters();
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            params.setFileNameInZip(xml.getName());
            try (ZipFile zip = new ZipFile(tmp, owner.email.toCharArray())) {
                zip.addFile(xml, params);
            }
            return new Reply(200, "application/zip", Files.readAllBytes(tmp.toPath()));
        } finally {
            Files.deleteIfExists(tmp.toPath());
        }
    }

    // ---------------------------------------------------------------- XML the server reads

    private static List<Element> elements(File f, String tag) throws Exception {
        List<Element> list = new ArrayList<>();
        if (!f.isFile()) return list;
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    /** The text of a direct child element ("" when absent). */
    private static String text(Element e, String child) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(child)) return n.getTextContent().trim();
        }
        return "";
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) list.add((Element) n);
            else if (n instanceof Element) list.addAll(children((Element) n, tag));
        }
        return list;
    }

    private static double amount(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String day(String date) {
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    private static boolean active(String finact) {
        return finact.isEmpty() || finact.equals("0");
    }

    /** The uploaded files of one kind (inv, grn, exp, pay), oldest first. */
    private static List<File> uploads(Account a, String kind) {
        List<File> list = new ArrayList<>();
        File[] files = new File(a.dir, "uploads").listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) if (f.getName().toLowerCase(Locale.ROOT).endsWith(kind + ".xml")) list.add(f);
        return list;
    }

    /** A sale: an uploaded invoice or a placed credit invoice. */
    private static final class Sale {
        String date, billNo, customer, rep, cashier;
        double total, paid, refund;
        final List<String[]> payments = new ArrayList<>(); // date, amount, bank account id
    }

    /** The value of a transaction: its active lines (quantity x price, less line discount), its discount and transport. */
    private static double transValue(Element t, String priceTag) {
        double sub = 0;
        for (Element line : children(t, "TRANS_CONT")) {
            if (!active(text(line, "TRANS_CONT_FINACT"))) continue;
            sub += amount(text(line, "QTY")) * amount(text(line, priceTag)) - amount(text(line, "ITM_DISC_TOT"));
        }
        double rate = amount(text(t, "DISC_RATE"));
        double discount = "%".equals(text(t, "DISC_TYPE")) ? sub * rate / 100 : rate;
        return sub - discount + amount(text(t, "TRANSPORT"));
    }

    /** Every sale the account's data holds: uploaded invoices (the last upload of a TRANS_ID/TRANS_NO wins; their rep is the placed rep of their DIT_CODE) and placed credit invoices. */
    private static List<Sale> sales(Account a) throws Exception {
        Map<String, Sale> byKey = new LinkedHashMap<>();
        Map<String, String> reps = new HashMap<>();
        for (Element r : elements(a.dataFile(13), "representative")) reps.put(text(r, "CO"), text(r, "ID"));
        for (File f : uploads(a, "inv")) {
            for (Element t : elements(f, "TRANS")) {
                String type = text(t, "TRANS_TYPE");
                if (!active(text(t, "TRANS_FINACT")) || type.equals("9") || type.equals("1")) continue;
                Sale s = new Sale();
                s.date = text(t, "TRANS_DATE");
                s.billNo = text(t, "BILL_NO");
                s.customer = text(t, "CUS_NAME");
                s.rep = reps.getOrDefault(text(t, "DIT_CODE"), "");
                s.cashier = text(t, "MEM_ID");
                s.total = transValue(t, "UP");
                for (Element line : children(t, "TRANS_CONT")) {
                    double qty = amount(text(line, "QTY"));
                    if (active(text(line, "TRANS_CONT_FINACT")) && qty < 0) s.refund -= qty * amount(text(line, "UP"));
                }
                for (Element pay : children(t, "PAYMENT")) {
                    s.paid += amount(text(pay, "PAID_AMOUNT"));
                    s.payments.add(new String[]{text(pay, "PAID_DATE"), text(pay, "PAID_AMOUNT"), text(pay, "BANK_ACC_ID")});
                }
                byKey.put(text(t, "TRANS_ID") + "|" + text(t, "TRANS_NO"), s);
            }
        }
        List<Sale> list = new ArrayList<>(byKey.values());
        Map<String, Element> customers = new HashMap<>();
        for (Element c : elements(a.dataFile(1), "customer")) customers.put(text(c, "ID"), c);
        for (Element ci : elements(a.dataFile(8), "creditinvoice")) {
            Sale s = new Sale();
            Element customer = customers.get(text(ci, "CUSTOMER_ID"));
            s.date = text(ci, "BILL_DATE");
            s.billNo = text(ci, "TRANS_NO");
            s.customer = customer == null ? text(ci, "CUSTOMER_ID") : text(customer, "DE");
            s.rep = customer == null ? "" : text(customer, "REP_ID");
            s.cashier = "";
            s.total = amount(text(ci, "TRANS_TOT"));
            s.paid = amount(text(ci, "PAY_TOT"));
            list.add(s);
        }
        return list;
    }

    /**
     * The daily summary rows for today: 0 total sale (sales dated today), 1 opening balance (the cash balance of
     * the days before: receipts less bank receipts, expenses, purchases and refunds), 2 cash receiving (payments
     * dated today), 3 other income (the data holds none), 4 expenses (uploaded expenses), 5 bank deposit (payments
     * into a bank account), 6 purchasing (uploaded goods received), 7 cash refund (returned lines of today's sales).
     */
    private static String dailySummary(Account a) throws Exception {
        String today = LocalDate.now().toString();
        double[] now = new double[8];
        double[] before = new double[8];
        List<String[]> payments = new ArrayList<>();
        for (Sale s : sales(a)) {
            double[] into = day(s.date).equals(today) ? now : day(s.date).compareTo(today) < 0 ? before : null;
            if (into != null) {
                into[0] += s.total;
                into[7] += s.refund;
            }
            payments.addAll(s.payments);
        }
        for (File f : uploads(a, "pay")) {
            for (Element pay : elements(f, "PAYMENTS")) {
                payments.add(new String[]{text(pay, "PAID_DATE"), text(pay, "PAID_AMOUNT"), text(pay, "BANK_ACC_ID")});
            }
        }
        for (String[] pay : payments) {
            double[] into = day(pay[0]).equals(today) ? now : day(pay[0]).compareTo(today) < 0 ? before : null;
            if (into == null) continue;
            into[2] += amount(pay[1]);
            if (!active(pay[2])) into[5] += amount(pay[1]);
        }
        for (File f : uploads(a, "exp")) {
            for (Element e : elements(f, "EXPENSES")) {
                String d = day(text(e, "EXPENSE_DATE"));
                double[] into = d.equals(today) ? now : d.compareTo(today) < 0 ? before : null;
                if (into != null) into[4] += amount(text(e, "AMOUNT"));
            }
        }
        Map<String, Element> grns = new LinkedHashMap<>();
        for (File f : uploads(a, "grn")) {
            for (Element t : elements(f, "TRANS")) grns.put(text(t, "TRANS_ID") + "|" + text(t, "TRANS_NO"), t);
        }
        for (Element t : grns.values()) {
            if (!active(text(t, "TRANS_FINACT"))) continue;
            String d = day(text(t, "TRANS_DATE"));
            double[] into = d.equals(today) ? now : d.compareTo(today) < 0 ? before : null;
            if (into != null) into[6] += transValue(t, "COST");
        }
        now[1] = before[1] + before[2] + before[3] - before[4] - before[5] - before[6] - before[7];
        List<String> rows = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            String v = String.format(Locale.ROOT, "%.2f", now[t]);
            rows.add(t == 0 ? Json.obj("T", "0", "V", v, "L", lastChange(a)) : Json.obj("T", Integer.toString(t), "V", v));
        }
        return Json.array(rows);
    }

    /** When the account's data (uploads or placed files) last changed, or "" when it has none. */
    private static String lastChange(Account a) {
        long last = 0;
        for (String sub : new String[]{"uploads", "data"}) {
            File[] files = new File(a.dir, sub).listFiles();
            if (files != null) for (File f : files) last = Math.max(last, f.lastModified());
        }
        return last == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(last));
    }

    // ---------------------------------------------------------------- report page and SMS gateway

    private Reply invoicingSummary(Map<String, String> q) throws Exception {
        String from = q.getOrDefault("f", "");
        String to = q.getOrDefault("t", "");
        String who = q.getOrDefault("c", "0").trim();
        String kind = q.getOrDefault("i", "a");
        Account a = account(q.getOrDefault("e", ""));
        if (a == null || !a.exists()) return html(page("Invoicing Summary", "<p>No account for " + esc(q.getOrDefault("e", "")) + ".</p>"));
        StringBuilder rows = new StringBuilder();
        double total = 0, paid = 0;
        int count = 0;
        List<Sale> sales = sales(a);
        sales.sort((x, y) -> x.date.compareTo(y.date));
        for (Sale s : sales) {
            String d = day(s.date);
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
            if (!who.isEmpty() && !who.equals("0") && !who.equals("c".equals(kind) ? s.cashier : s.rep)) continue;
            rows.append("<tr><td>").append(esc(d)).append("</td><td>").append(esc(s.billNo)).append("</td><td>")
                    .append(esc(s.customer)).append("</td><td align=\"right\">").append(money(s.total))
                    .append("</td><td align=\"right\">").append(money(s.paid)).append("</td><td align=\"right\">")
                    .append(money(s.total - s.paid)).append("</td></tr>\n");
            total += s.total;
            paid += s.paid;
            count++;
        }
        String caption = "c".equals(kind) ? "Cashier sale" : "r".equals(kind) ? "Sales representative sale" : "All sales";
        return html(page("Invoicing Summary", "<p>" + esc(a.email) + " &middot; " + esc(from) + " to " + esc(to) + " &middot; " + caption + "</p>\n"
                + "<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n<tr><th>Date</th><th>Bill No</th><th>Customer</th><th>Amount</th><th>Paid</th><th>Balance</th></tr>\n"
                + rows + "<tr><th colspan=\"3\">Total (" + count + " invoices)</th><th align=\"right\">" + money(total)
                + "</th><th align=\"right\">" + money(paid) + "</th><th align=\"right\">" + money(total - paid) + "</th></tr>\n</table>"));
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%,.2f", v);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>\n<h3>"
                + title + "</h3>\n" + content + "\n</body></html>\n";
    }

    private Reply sms(Map<String, String> form) throws IOException {
        String to = form.getOrDefault("to", "").trim();
        String message = form.getOrDefault("message", "");
        if (to.isEmpty() || message.isEmpty()) return json(Json.obj("status", "error", "message", "to and message are required"));
        File log = new File(dataDir, "sms/messages.log");
        log.getParentFile().mkdirs();
        String line = String.join("\t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()),
                form.getOrDefault("user_id", ""), form.getOrDefault("sender_id", ""), to,
                message.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t")) + "\n";
        Files.write(log.toPath(), line.getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.APPEND);
        return json(Json.obj("status", "success"));
    }
}
