// Stand-in for the app's web API: the operator's servers (api.phone-service.example, webapi.example,
// web.phone-service.example, api.provider.example, payments.example and the others the code names),
// which can't be had here. A JDK HttpServer on 127.0.0.1 with a free port; start() points the app's one
// server setting (networking.ServerUrls, the system property com.ralretra.server.url) at it, so each URL
// the app builds arrives as /<original host>/<path>, and the first path segment tells the servers apart
// (a path that the code makes absolute, such as "/balance.ashx", arrives without it).
// It holds the operator's data in memory (accounts, the SIP server list for balancing) and computes each
// answer from it and from the request: no canned answers. A run fills it with the static methods
// (addAccount, credit, addSipServer), as the operator would; each account starts with no credit.
package standin;

import com.ralretra.networking.ServerUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebApiServer {

    /** One account of the operator's: what the app's calls read and change. */
    public static final class Account {
        public final String login;
        public String password;
        /** The phone number with its country code, digits only ("48600100200"). */
        public String number;
        public String countryCode;
        public String appId = "";
        public String email = "";
        public String firstName = "", lastName = "", country = "", city = "", gender = "", birthday = "";
        public int timeZone, promo;
        public byte[] avatar;
        /** Changes with each avatar upload or delete; "" while there is none. */
        public String avatarStamp = "";
        public String textStatus = "";
        public long lastActive;
        public String pushToken = "", pushType = "";
        public int voicemail;
        public String voicemailEmail = "";
        public double credit;
        public String currency = "USD";
        /** The DID numbers the account holds: number, country ISO, next payment date, status ("a" or "c"). */
        public final List<String[]> dids = new ArrayList<>();
        /** Bonus minutes left, by their kind. */
        public final Map<String, Double> bonusMinutes = new LinkedHashMap<>();
        /** The address book the app synchronised, by contact id; and the sync results not yet fetched, by token. */
        final Map<Long, JSONObject> addressBook = new LinkedHashMap<>();
        final Map<String, JSONObject> syncResults = new LinkedHashMap<>();
        /** What the app last said hello with: its version, OS release and device id. */
        public String helloVersion, helloOs, helloDevice;
        /** The Google account (its "sub") and the Facebook account (its id) linked to this account; "" for none. */
        public String googleId = "", facebookId = "";

        Account(String login, String password, String number, String countryCode) {
            this.login = login;
            this.password = password;
            this.number = number;
            this.countryCode = countryCode;
        }
    }

    /** One request as the stand-in reads it. */
    static final class Request {
        String host, path, method;
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;

        String field(String name) {
            return form.get(name);
        }

        String header(String name) {
            List<String> values = headers.get(name.toLowerCase(Locale.US));
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        JSONObject payload() throws JSONException {
            String pm = field("pm");
            return pm == null || pm.isEmpty() ? new JSONObject() : new JSONObject(pm);
        }
    }

    /** An answer: its status and body. */
    static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply text(int status, String text) {
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        static Reply json(Object json) {
            return new Reply(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** An account that was active this recently counts as online. */
    private static final long ONLINE_MILLIS = 5 * 60 * 1000;

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final List<String[]> sipServers = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static String turnServer;
    private static HttpServer server;
    private static String baseUrl;

    private WebApiServer() {
    }

    /** Starts the server once and points the app's server setting at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", WebApiServer::exchange);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(ServerUrls.PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Opens an account, with no credit, as the operator would. */
    public static synchronized Account addAccount(String login, String password, String countryCode, String number) {
        Account account = new Account(login, password, countryCode + number, countryCode);
        accounts.put(login, account);
        return account;
    }

    public static synchronized Account account(String login) {
        return accounts.get(login);
    }

    /** Adds to an account's credit, as a payment does. */
    public static synchronized void credit(String login, double amount) {
        accounts.get(login).credit += amount;
    }

    /** Adds a balancing entry: numbers starting with prefix register at the SIP server dns. */
    public static synchronized void addSipServer(String prefix, String dns) {
        sipServers.add(new String[]{prefix, dns});
    }

    /** The TURN server that balancing hands out; null hands out none. */
    public static synchronized void setTurnServer(String host) {
        turnServer = host;
    }

    /** "host/path" of each request received, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            synchronized (WebApiServer.class) {
                requests.add(request.host + "/" + request.path);
                reply = answer(request);
            }
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
        exchange.getResponseHeaders().set("Expires", httpDate(System.currentTimeMillis() + ONLINE_MILLIS));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        int slash = path.indexOf('/');
        String first = slash < 0 ? path : path.substring(0, slash);
        // the first segment names the original host; a path the code made absolute comes without it
        if (first.contains(".") && !first.endsWith(".ashx") && slash > 0) {
            request.host = first;
            request.path = path.substring(slash + 1).replaceAll("^/+", "");
        } else {
            request.host = "";
            request.path = path;
        }
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(Locale.US), header.getValue());
        }
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
        }
        if (exchange.getRequestURI().getRawQuery() != null) {
            parseForm(exchange.getRequestURI().getRawQuery(), request.form);
        }
        String type = request.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(request.body, StandardCharsets.UTF_8), request.form);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
        }
        return request;
    }

    private static void parseForm(String text, Map<String, String> form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts become form fields; parts with a file name are kept as files under their field name. */
    private static void parseMultipart(Request request, String boundary) {
        byte[] body = request.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (attribute(headers, "filename") != null) {
                request.files.put(name, content);
            } else if (name != null) {
                request.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The account that made the request: by its l/p fields, else by a Basic Authorization header. */
    static Account caller(Request request) {
        if (request.field("l") != null) {
            Account account = accounts.get(request.field("l"));
            return account != null && account.password.equals(request.field("p")) ? account : null;
        }
        List<String> values = request.headers.get("authorization");
        for (String value : values == null ? List.<String>of() : values) {
            if (!value.startsWith("Basic ")) {
                continue;
            }
            String credentials = new String(Base64.getDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            Account account = colon < 0 ? null : accounts.get(credentials.substring(0, colon));
            if (account != null && account.password.equals(credentials.substring(colon + 1))) {
                return account;
            }
        }
        return null;
    }

    private static Reply answer(Request request) throws JSONException {
        switch (request.path) {
            case "balancing.ashx":
                return balancing();
            case "hello.ashx":
                return hello(request);
            case "profile.ashx":
                return profile(request);
            case "did.ashx":
                return did(request);
            case "presence":
                return presence(request);
            case "avatar.ashx":
                return avatar(request);
            case "contacts.ashx":
                return contacts(request);
            case "balance.ashx":
                return balance(request);
            case "register.ashx":
                return register(request, null);
            case "ds.ashx":
                return deliveryState(request);
            case "nc.ashx":
                return noCode(request);
            case "spn.ashx":
                return newNumber(request);
            case "pd.ashx":
                return profileData(request);
            case "social-signin/google":
            case "social-signin/facebook":
                return socialSignIn(request);
            // issue 24: push token, voicemail settings
            case "pn.ashx":
                return push(request);
            case "vm.ashx":
                return voicemailSettings(request);
            // issue 24: attachments
            case "upload.ashx":
                return upload(request);
            case "download.ashx":
                return download(request);
            default:
                return Reply.text(404, "no such method: " + request.path);
        }
    }

    private static Reply balancing() throws JSONException {
        JSONArray list = new JSONArray();
        for (String[] entry : sipServers) {
            list.put(new JSONObject().put("prefix", entry[0]).put("dns", entry[1]));
        }
        JSONObject answer = new JSONObject().put("servers", list);
        if (turnServer != null) {
            answer.put("turn", turnServer);
        }
        return Reply.json(answer);
    }

    /** Records the app version and device that the phone's account said hello from. */
    private static Reply hello(Request request) {
        Account account = accounts.get(request.field("phone"));
        if (account == null) {
            return Reply.text(404, "unknown phone");
        }
        account.helloVersion = request.field("dv");
        account.helloOs = request.field("osVersion");
        account.helloDevice = request.field("deviceId");
        return Reply.text(200, "200");
    }

    private static Reply profile(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        return Reply.json(new JSONObject().put("fn", account.firstName).put("ln", account.lastName)
                .put("em", account.email).put("co", account.country).put("ci", account.city)
                .put("sx", account.gender).put("tz", account.timeZone).put("bd", account.birthday)
                .put("sp", account.promo).put("pn", account.number).put("cc", account.countryCode)
                .put("un", account.appId));
    }

    private static Reply did(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        if ("getDids".equals(request.field("dm"))) {
            JSONArray list = new JSONArray();
            for (String[] did : account.dids) {
                list.put(new JSONObject().put("pn", did[0]).put("co", did[1]).put("ts", did[2]).put("ds", did[3]));
            }
            return Reply.json(list);
        }
        return Reply.text(400, "unknown dm");
    }

    /**
     * Presence of the other accounts, in the keys the app reads: ts their text status, tsdt their number,
     * av "1" while they are online, avdt their avatar stamp. An account is online for a while after it
     * said it was active (setLastActive).
     */
    private static Reply presence(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String method = request.field("m");
        if ("getBuddyStatus".equals(method)) {
            JSONArray list = new JSONArray();
            int id = 0;
            for (Account buddy : accounts.values()) {
                id++;
                if (buddy != account) {
                    list.put(new JSONObject().put("id", id).put("l", buddy.login).put("s", online(buddy) ? "online" : "offline")
                            .put("ts", buddy.textStatus).put("tsdt", buddy.number).put("av", online(buddy) ? "1" : "0")
                            .put("avdt", buddy.avatarStamp).put("pv", "").put("pvdt", ""));
                }
            }
            return Reply.json(list);
        } else if ("setTextStatus".equals(method)) {
            account.textStatus = request.payload().optString("ts");
            return Reply.text(200, "200");
        } else if ("setLastActive".equals(method)) {
            account.lastActive = System.currentTimeMillis();
            return Reply.text(200, "200");
        } else if ("getLastActive".equals(method)) {
            Account buddy = accounts.get(request.payload().optString("l"));
            if (buddy == null) {
                return Reply.text(404, "404");
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return Reply.json(new JSONObject().put("s", online(buddy) ? "online" : "offline")
                    .put("ls", buddy.lastActive == 0 ? "" : format.format(new Date(buddy.lastActive))));
        }
        return Reply.text(400, "unknown m");
    }

    private static boolean online(Account account) {
        return System.currentTimeMillis() - account.lastActive < ONLINE_MILLIS;
    }

    /** Avatar stamps: "check" with av names one account, with ts asks for every changed one. */
    private static Reply avatar(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        if ("check".equals(request.field("a")) && request.field("av") != null) {
            Account owner = accounts.get(request.field("av"));
            if (owner == null) {
                return Reply.text(404, "404");
            }
            return Reply.json(avatarStatus(owner));
        } else if ("check".equals(request.field("a"))) {
            JSONArray list = new JSONArray();
            for (Account owner : accounts.values()) {
                if (owner != account && !owner.avatarStamp.isEmpty()) {
                    list.put(avatarStatus(owner));
                }
            }
            return Reply.json(list);
        }
        return Reply.text(400, "unknown a");
    }

    private static JSONObject avatarStatus(Account owner) throws JSONException {
        return new JSONObject().put("l", owner.login).put("fe", owner.avatar == null ? 0 : 1).put("ts", owner.avatarStamp);
    }

    /**
     * The address-book sync: "full" replaces the synchronised contacts, "update" changes some, each
     * answered with a token; "check" with that token answers which of the contacts' numbers and user
     * names belong to accounts ({"add":{"phones":[...],"users":[...]}}, or {} for none); "remove"
     * drops contacts by id.
     */
    private static Reply contacts(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String method = request.field("sm");
        if ("check".equals(method)) {
            JSONObject result = account.syncResults.remove(request.field("cl"));
            return result == null ? Reply.text(200, "404") : Reply.json(result);
        }
        JSONArray list = new JSONArray(request.field("cl"));
        if ("remove".equals(method)) {
            for (int i = 0; i < list.length(); i++) {
                account.addressBook.remove(list.getLong(i));
            }
            return Reply.text(200, "200");
        }
        if ("full".equals(method)) {
            account.addressBook.clear();
        } else if (!"update".equals(method)) {
            return Reply.text(200, "400");
        }
        JSONArray phones = new JSONArray();
        JSONArray users = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject contact = list.getJSONObject(i);
            long id = contact.getLong("id");
            account.addressBook.put(id, contact);
            JSONArray numbers = contact.optJSONArray("numbers");
            for (int j = 0; numbers != null && j < numbers.length(); j++) {
                String number = String.valueOf(numbers.getJSONObject(j).getLong("number"));
                for (Account owner : accounts.values()) {
                    if (owner != account && number.equals(owner.number)) {
                        phones.put(new JSONObject().put("id", id).put("n", number).put("l", owner.login).put("os", "and"));
                    }
                }
            }
            JSONArray names = contact.optJSONArray("users");
            for (int j = 0; names != null && j < names.length(); j++) {
                Account owner = accounts.get(names.getJSONObject(j).getString("name"));
                if (owner != null && owner != account) {
                    users.put(new JSONObject().put("id", id).put("u", owner.login).put("l", owner.login).put("os", "and"));
                }
            }
        }
        String token = java.util.UUID.randomUUID().toString();
        account.syncResults.put(token, phones.length() + users.length() == 0 ? new JSONObject()
                : new JSONObject().put("add", new JSONObject().put("phones", phones).put("users", users)));
        return Reply.text(200, token);
    }

    /** The account's credit, formatted in its currency, and its bonus minutes. */
    private static Reply balance(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        JSONArray bonuses = new JSONArray();
        for (Map.Entry<String, Double> bonus : account.bonusMinutes.entrySet()) {
            bonuses.put(new JSONObject().put("min", bonus.getValue()).put("type", bonus.getKey()));
        }
        java.util.Currency currency = java.util.Currency.getInstance(account.currency);
        return Reply.json(new JSONObject().put("bt", String.format(Locale.US, "%s%.2f", currency.getSymbol(Locale.US), account.credit))
                .put("bv", account.credit).put("bc", account.currency).put("bn", bonuses));
    }


    private static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** The SMS sender whose texts the app reads as activation codes. */
    public static final String SMS_SENDER = "mjConnect";

    /** A number's verification under way: the code sent to it and the device that asked for it. */
    static final class Verification {
        String code, udid, googleId, facebookId;
    }

    private static final Map<String, Verification> verifications = new LinkedHashMap<>();
    private static final Map<String, List<String>> smsSent = new LinkedHashMap<>();
    private static final List<Map<String, String>> noCodeReports = new ArrayList<>();
    private static final java.security.SecureRandom random = new java.security.SecureRandom();

    /** The texts the operator's SMS gateway sent to a number (with its country code, digits only), oldest first. */
    public static synchronized List<String> smsSent(String number) {
        return new ArrayList<>(smsSent.getOrDefault(number, List.of()));
    }

    /** The "no code received" reports (their form fields), oldest first. */
    public static synchronized List<Map<String, String>> noCodeReports() {
        return new ArrayList<>(noCodeReports);
    }

    private static Account accountByNumber(String number) {
        for (Account account : accounts.values()) {
            if (account.number.equals(number)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Number registration, and (with caller, from spn.ashx) a new number for the caller's account.
     * code -1 sends an SMS with a new 4-digit code for cc+pn and answers 201 (in progress); -2 has the
     * code read out in a call back (kept with the texts, "Call: ...") and answers 421 (code required).
     * A 4-digit code checks the one sent: wrong or none is 405; right answers the account's credentials
     * {"l","p"}, a new account's if no account has the number (or the caller's, now with that number).
     */
    private static Reply register(Request request, Account caller) throws JSONException {
        String code = request.field("code");
        String cc = request.field("cc");
        String pn = request.field("pn");
        if (code == null || cc == null || pn == null || !(cc + pn).matches("\\d{6,16}")) {
            return Reply.text(200, "422");
        }
        String number = cc + pn;
        if ("-1".equals(code) || "-2".equals(code)) {
            Verification verification = new Verification();
            verification.code = String.valueOf(1000 + random.nextInt(9000)); // the app takes 1000-9999
            verification.udid = request.field("udid");
            verification.googleId = request.field("gl");
            verification.facebookId = request.field("fb");
            verifications.put(number, verification);
            smsSent.computeIfAbsent(number, n -> new ArrayList<>()).add(("-1".equals(code) ? "" : "Call: ")
                    + "Your activation code is " + verification.code);
            return Reply.text(200, "-1".equals(code) ? "201" : "421");
        }
        if (!code.matches("\\d{4}")) {
            return Reply.text(200, "400");
        }
        Verification verification = verifications.get(number);
        if (verification == null || !verification.code.equals(code)) {
            return Reply.text(200, "405");
        }
        verifications.remove(number);
        Account account = caller != null ? caller : accountByNumber(number);
        if (account == null) {
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                password.append((char) ('a' + random.nextInt(26)));
            }
            account = addAccount(number, password.toString(), cc, pn);
        }
        account.number = number;
        account.countryCode = cc;
        if (verification.googleId != null) {
            account.googleId = verification.googleId;
        }
        if (verification.facebookId != null) {
            account.facebookId = verification.facebookId;
        }
        return Reply.json(new JSONObject().put("l", account.login).put("p", account.password));
    }

    /** The state of the device's verification: c 0 once its code was sent; none under way is 404. */
    private static Reply deliveryState(Request request) throws JSONException {
        for (Verification verification : verifications.values()) {
            if (verification.udid != null && verification.udid.equals(request.field("udid"))) {
                return Reply.json(new JSONObject().put("s", "sent").put("c", "0"));
            }
        }
        return Reply.text(200, "404");
    }

    /** A "no code received" report, kept for the operator's support. */
    private static Reply noCode(Request request) {
        if (request.field("pn") == null || request.field("em") == null) {
            return Reply.text(200, "400");
        }
        noCodeReports.add(new LinkedHashMap<>(request.form));
        return Reply.text(200, "200");
    }

    /**
     * Sign-in with a Google ID token or a Facebook access token (idt), as the sign-in stand-ins issue
     * them: the account linked to that Google or Facebook account answers its credentials {"l","p"};
     * with none linked, the provider's id ({"gl"} or {"fb"}) for registering; a token that names no
     * account is 401.
     */
    private static Reply socialSignIn(Request request) throws JSONException {
        boolean google = request.path.endsWith("google");
        String token = request.field("idt");
        JSONObject claims;
        try {
            java.util.Base64.Decoder decoder = java.util.Base64.getUrlDecoder();
            claims = google ? new JSONObject(new String(decoder.decode(token.split("\\.")[1]), StandardCharsets.UTF_8))
                    : new JSONObject(new String(decoder.decode(token.substring(3)), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return Reply.text(401, "401");
        }
        String id = google ? claims.optString("sub") : claims.optString("id");
        if (id.isEmpty() || (google ? !"accounts.google.com".equals(claims.optString("iss")) : !token.startsWith("EAA"))) {
            return Reply.text(401, "401");
        }
        for (Account account : accounts.values()) {
            if (id.equals(google ? account.googleId : account.facebookId)) {
                return Reply.json(new JSONObject().put("l", account.login).put("p", account.password));
            }
        }
        return Reply.json(new JSONObject().put(google ? "gl" : "fb", id));
    }

    /**
     * A new number for the caller's account (Basic authorization): as register.ashx, but the code
     * sent proves the new number for that account; a number of another account's is 403.
     */
    private static Reply newNumber(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        Account owner = accountByNumber(request.field("cc") + request.field("pn"));
        if (owner != null && owner != account) {
            return Reply.text(200, "403");
        }
        return register(request, account);
    }

    /** Sets the caller's profile fields that the request carries; "NULL" clears one. */
    private static Reply profileData(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        Map<String, String> form = new LinkedHashMap<>(request.form);
        form.replaceAll((name, value) -> "NULL".equals(value) ? "" : value);
        account.firstName = form.getOrDefault("fn", account.firstName);
        account.lastName = form.getOrDefault("ln", account.lastName);
        account.email = form.getOrDefault("em", account.email);
        account.country = form.getOrDefault("co", account.country);
        account.city = form.getOrDefault("ci", account.city);
        account.gender = form.getOrDefault("sx", account.gender);
        account.birthday = form.getOrDefault("bd", account.birthday);
        if (form.containsKey("tz")) {
            account.timeZone = form.get("tz").isEmpty() ? 0 : Integer.parseInt(form.get("tz"));
        }
        if (form.containsKey("sp")) {
            account.promo = "1".equals(form.get("sp")) ? 1 : 0;
        }
        return Reply.text(200, "200");
    }

    // issue 24: push token (pn.ashx) and sending a push to it, voicemail settings (vm.ashx)

    /** Keeps the caller's push token (dt, as the app sends it; "NULL" forgets it) and its kind (t). */
    private static Reply push(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String token = request.field("dt");
        account.pushToken = token == null || "NULL".equals(token) ? "" : token;
        account.pushType = account.pushToken.isEmpty() ? "" : request.field("t");
        return Reply.text(200, "200");
    }

    /** Pushes the data to the account's registered token through the push service; false when it has none. */
    public static boolean sendPush(String login, Map<String, String> data) {
        Account account = accounts.get(login);
        if (account == null || account.pushToken.isEmpty()) {
            return false;
        }
        android.os.Bundle extras = new android.os.Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        return com.google.android.gsf.C2dmRegistrationService.deliver(
                org.robolectric.RuntimeEnvironment.getApplication(), account.pushToken, extras);
    }

    /** With vm (0 on, -1 off) and em it sets the caller's voicemail; without, it answers them ("NULL": no e-mail). */
    private static Reply voicemailSettings(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        if (request.field("vm") != null) {
            account.voicemail = Integer.parseInt(request.field("vm"));
            String email = request.field("em");
            account.voicemailEmail = email == null || "NULL".equals(email) ? "" : email;
            return Reply.text(200, "200");
        }
        return Reply.json(new JSONObject().put("vm", account.voicemail)
                .put("em", account.voicemailEmail.isEmpty() ? "NULL" : account.voicemailEmail));
    }

    // issue 24: attachments (upload.ashx, download.ashx)

    /** Uploaded files by their id: the uploader, the recipient, the bytes. */
    private static final Map<Long, Object[]> files = new LinkedHashMap<>();
    private static long nextFileId = 1000;

    /** Keeps the file a user (l) sends to another (r); answers its id. */
    private static Reply upload(Request request) {
        byte[] data = request.files.get("datafile");
        if (data == null || request.field("l") == null) {
            return Reply.text(400, "1");
        }
        return Reply.text(200, String.valueOf(storeFile(request.field("l"), request.field("r"), data)));
    }

    /** A file as another user uploaded it; returns its id. */
    public static synchronized long storeFile(String from, String to, byte[] data) {
        long id = nextFileId++;
        files.put(id, new Object[] {from, to, data});
        return id;
    }

    public static synchronized byte[] file(long id) {
        Object[] file = files.get(id);
        return file == null ? null : (byte[]) file[2];
    }

    /** The file by id; with w and h an image is scaled down to fit them (a thumbnail, JPEG). */
    private static Reply download(Request request) {
        byte[] data = request.field("id") == null ? null : file(Long.parseLong(request.field("id")));
        if (data == null) {
            return Reply.text(404, "404");
        }
        if (request.field("w") == null || request.field("h") == null) {
            return new Reply(200, data, "application/octet-stream");
        }
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            double scale = Math.min(1, Math.min(Double.parseDouble(request.field("w")) / image.getWidth(),
                    Double.parseDouble(request.field("h")) / image.getHeight()));
            int width = Math.max(1, (int) (image.getWidth() * scale));
            int height = Math.max(1, (int) (image.getHeight() * scale));
            java.awt.image.BufferedImage thumb = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(image.getScaledInstance(width, height, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(thumb, "jpg", out);
            return new Reply(200, out.toByteArray(), "image/jpeg");
        } catch (IOException | RuntimeException e) {
            return Reply.text(415, "not an image");
        }
    }
}
