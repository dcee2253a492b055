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
        /** The password the user set for signing in on the web (scp.ashx); "" while none is set. */
        public String userPassword = "";
        /** The login of the account that the user said invited them (rec.ashx); "" for none. */
        public String invitedBy = "";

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
            // Account removal, and the push token as the app sends it
            case "remove.ashx":
                return remove(request);
            case "pn.ashx":
                return push(request);
            case "search.ashx":
                return search(request);
            case "un.ashx":
                return appId(request);
            case "scp.ashx":
                return userPassword(request);
            case "rec.ashx":
                return recommendation(request);
            // The reseller rate check
            case "rates.ashx":
                return "api.provider.example".equals(request.host) ? rateCheck(request) : rates(request);
            case "pl.ashx":
                return plans(request);
            case "OnlineShop/store.ashx":
                return shopAmounts(request);
            case "OnlineShop/android.start":
                return paymentStart(request);
            case "OnlineShop/android.finalize":
                return paymentFinalize(request);
            case "config":
                return storeConfig(request);
            case "VUP/topup":
            case "OnlineShop/bonus":
                return page(request);
            // Voicemail settings
            case "vm.ashx":
                return voicemailSettings(request);
            // Attachments
            case "upload.ashx":
                return upload(request);
            case "download.ashx":
                return download(request);
            // Group chat
            case "gch.ashx":
                return groupChat(request);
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
        return didOffers(request, account);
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
            String since = request.field("ts") == null ? "" : request.field("ts");
            for (Account owner : accounts.values()) {
                if (owner != account && !owner.avatarStamp.isEmpty() && owner.avatarStamp.compareTo(since) > 0) {
                    list.put(avatarStatus(owner));
                }
            }
            return Reply.json(list);
        }
        return avatarFile(request, account);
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

    // Account removal, and the push token as the app sends it

    /** Removes the caller's account: its login and number are free again. */
    private static Reply remove(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        accounts.remove(account.login);
        return Reply.text(200, "200");
    }

    /** Keeps the push token (t) and device type (dt) the caller sends; "NULL" as the token unregisters it. */
    private static Reply push(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        account.pushToken = "NULL".equals(request.field("t")) ? "" : request.field("t");
        account.pushType = request.field("dt");
        return Reply.text(200, "200");
    }

    // User search, profile, app ID, password, avatars

    /**
     * Searches the accounts, by the one field the request carries: q a name (part of the app ID, first
     * or last name), em an e-mail, pn a number (digits, with or without its country code), un an app
     * ID. Answers the accounts found, each in the keys the app reads.
     */
    private static Reply search(Request request) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account account : accounts.values()) {
            if (request.field("q") != null ? contains(account.appId, request.field("q"))
                    || contains(account.firstName, request.field("q")) || contains(account.lastName, request.field("q"))
                    : request.field("em") != null ? !account.email.isEmpty() && account.email.equalsIgnoreCase(request.field("em"))
                    : request.field("pn") != null ? sameNumber(account, request.field("pn").replaceAll("^\\+|^00|\\D", ""))
                    : request.field("un") != null && !account.appId.isEmpty() && account.appId.equalsIgnoreCase(request.field("un"))) {
                list.put(new JSONObject().put("l", account.login).put("fn", account.firstName).put("ln", account.lastName)
                        .put("em", account.email).put("un", account.appId).put("os", "and").put("pn", account.number)
                        .put("co", account.country).put("ci", account.city).put("ts", account.avatarStamp)
                        .put("fe", account.avatar == null ? "0" : "1"));
            }
        }
        return Reply.json(list);
    }

    /** The account's number, given with its country code or, as dialled at home, without it. */
    private static boolean sameNumber(Account account, String number) {
        return account.number.equals(number) || account.number.equals(account.countryCode + number);
    }

    private static boolean contains(String text, String part) {
        return !part.isEmpty() && text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }

    /** Sets the caller's app ID (un), once: 408 when another account holds it, 409 when one is set already. */
    private static Reply appId(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String appId = request.field("un") == null ? "" : request.field("un").trim();
        if (!appId.matches("[A-Za-z0-9._]{3,}")) {
            return Reply.text(200, "400");
        }
        for (Account other : accounts.values()) {
            if (other != account && (appId.equalsIgnoreCase(other.appId) || appId.equalsIgnoreCase(other.login))) {
                return Reply.text(200, "408");
            }
        }
        if (!account.appId.isEmpty()) {
            return Reply.text(200, "409");
        }
        account.appId = appId;
        return Reply.text(200, "200");
    }

    /**
     * The caller's web password: with no field, 437 when one is set, else 438; np alone sets the first
     * one (200); op with np changes it: 440 for a wrong old one, 439 when both are the same.
     */
    private static Reply userPassword(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String old = request.field("op");
        String fresh = request.field("np");
        if (fresh == null) {
            return Reply.text(200, account.userPassword.isEmpty() ? "438" : "437");
        }
        if (fresh.length() < 6) {
            return Reply.text(200, "400");
        }
        if (old == null) {
            if (!account.userPassword.isEmpty()) {
                return Reply.text(200, "403");
            }
        } else if (account.userPassword.isEmpty() || !account.userPassword.equals(old)) {
            return Reply.text(200, "440");
        } else if (old.equals(fresh)) {
            return Reply.text(200, "439");
        }
        account.userPassword = fresh;
        return Reply.text(200, "200");
    }

    /**
     * Avatar files: "get" answers the image of the account named by av (404 for none), "add" keeps the
     * caller's uploaded datafile, "del" drops it; both answer the new stamp as a JSON string.
     */
    private static Reply avatarFile(Request request, Account account) {
        String action = String.valueOf(request.field("a"));
        if ("get".equals(action)) {
            Account owner = accounts.get(request.field("av"));
            return owner == null || owner.avatar == null ? Reply.text(404, "404") : new Reply(200, owner.avatar, "image/jpeg");
        } else if ("add".equals(action) && request.files.get("datafile") != null) {
            account.avatar = request.files.get("datafile");
        } else if ("del".equals(action)) {
            account.avatar = null;
        } else {
            return Reply.text(400, "unknown a");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        account.avatarStamp = format.format(new Date());
        return Reply.json(JSONObject.quote(account.avatarStamp));
    }

    /**
     * "Who invited me" (Basic authorization): t pn names the inviting account by its number v (with
     * its country code), t un by its app ID. 404 when no other account has it.
     */
    private static Reply recommendation(Request request) {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String value = String.valueOf(request.field("v"));
        for (Account inviter : accounts.values()) {
            if (inviter != account && ("pn".equals(request.field("t")) ? inviter.number.equals(value.replaceAll("\\D", ""))
                    : "un".equals(request.field("t")) && value.equalsIgnoreCase(inviter.appId))) {
                account.invitedBy = inviter.login;
                return Reply.text(200, "200");
            }
        }
        return Reply.text(200, "404");
    }

    // The reseller rate check (rates.ashx on api.provider.example), from the rate table below

    /**
     * The reseller's rate check (api.provider.example): the caller (l, p) asks for a number n ("int48..."),
     * the answer is {cr: {r: price, d: destination}, sr: {r: SMS price}} by the longest matching prefix; a number it
     * can't rate gets 404.
     */
    private static Reply rateCheck(Request request) throws JSONException {
        if (caller(request) == null) {
            return Reply.text(401, "401");
        }
        String number = String.valueOf(request.field("n")).replaceAll("\\D", "");
        Object[] best = null;
        for (Object[] rate : rateTable) {
            if (number.startsWith((String) rate[0]) && (best == null || ((String) rate[0]).length() > ((String) best[0]).length())) {
                best = rate;
            }
        }
        if (best == null) {
            return Reply.text(404, "404");
        }
        return Reply.json(new JSONObject()
                .put("cr", new JSONObject().put("r", String.format(Locale.US, "%.2f", (Double) best[2])).put("d", best[1]))
                .put("sr", new JSONObject().put("r", String.format(Locale.US, "%.2f", (Double) best[3]))));
    }

    // Rates, plans, DID numbers, the online shop, the top-up and bonus pages

    /** The operator's rate table: dialing prefix, destination, price a minute, a text message's price. */
    private static final List<Object[]> rateTable = new ArrayList<>();

    /** Adds a destination to the rate table with its price a minute and a text message's price, as the operator prices it. */
    public static synchronized void addRate(String prefix, String destination, double price, double smsPrice) {
        rateTable.add(new Object[]{prefix, destination, price, smsPrice});
    }

    /** The rates of a country (cc, its dialing code): {"cr":[{d,r}],"sr":[{d,r}],"pl":[]}, r in the caller's currency. */
    private static Reply rates(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        String code = request.field("cc");
        if (code == null) {
            return Reply.text(400, "400");
        }
        JSONArray callRates = new JSONArray();
        JSONArray smsRates = new JSONArray();
        for (Object[] rate : rateTable) {
            if (((String) rate[0]).startsWith(code)) {
                callRates.put(new JSONObject().put("d", rate[1]).put("r", money(account, (Double) rate[2])));
                smsRates.put(new JSONObject().put("d", rate[1]).put("r", money(account, (Double) rate[3])));
            }
        }
        return Reply.json(new JSONObject().put("cr", callRates).put("sr", smsRates).put("pl", new JSONArray()));
    }

    private static String money(Account account, double amount) {
        return String.format(Locale.US, "%s%.2f", java.util.Currency.getInstance(account.currency).getSymbol(Locale.US), amount);
    }

    /** One plan the operator sells: its terms are minutes (name, seconds a period). */
    public static final class Plan {
        public final int id;
        public final String name, description, country;
        public final double setupCost, periodCost;
        public final int months;
        /** da: the plan comes with a DID number; pr: a promotion; av: still sold. */
        public boolean premium, promo, available = true;
        public final Map<String, Integer> terms = new LinkedHashMap<>();

        Plan(int id, String name, String description, String country, double setupCost, double periodCost, int months) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.country = country;
            this.setupCost = setupCost;
            this.periodCost = periodCost;
            this.months = months;
        }
    }

    private static final Map<Integer, Plan> plans = new LinkedHashMap<>();
    /** The plans each account holds: login, then plan id to its expiry (yyyy-MM-dd). */
    private static final Map<String, Map<Integer, String>> heldPlans = new LinkedHashMap<>();

    /** Adds a plan to the operator's offer; country is an ISO code. */
    public static synchronized Plan addPlan(int id, String name, String description, String country,
            double setupCost, double periodCost, int months) {
        Plan plan = new Plan(id, name, description, country, setupCost, periodCost, months);
        plans.put(id, plan);
        return plan;
    }

    /** The plans an account holds, by id, with their expiry. */
    public static synchronized Map<Integer, String> heldPlans(String login) {
        return heldPlans.computeIfAbsent(login, l -> new LinkedHashMap<>());
    }

    /**
     * pl.ashx, on both bases. getPlans (pm co: a country's plans, all for none), getPlan (pm id: its
     * terms, "tp"), buyPlan (pm id: the setup cost off the credit, or 442 when it is short; a Play
     * subscription in gp instead pays for it), cancelPlan (pm id). Buy and cancel answer {id, av, ex}.
     */
    private static Reply plans(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        JSONObject pm = request.payload();
        Map<Integer, String> held = heldPlans(account.login);
        String method = request.field("m");
        if ("getPlans".equals(method)) {
            JSONArray list = new JSONArray();
            for (Plan plan : plans.values()) {
                if (pm.optString("co").isEmpty() || pm.optString("co").equals(plan.country)) {
                    list.put(planJson(plan).put("a", held.containsKey(plan.id)).put("ex", held.getOrDefault(plan.id, "")));
                }
            }
            return Reply.json(list);
        }
        Plan plan = plans.get(pm.optInt("id"));
        if (plan == null) {
            return Reply.text(200, "404");
        }
        if ("getPlan".equals(method)) {
            JSONArray terms = new JSONArray();
            for (Map.Entry<String, Integer> term : plan.terms.entrySet()) {
                terms.put(new JSONObject().put("n", term.getKey()).put("as", term.getValue()).put("ut", "ss").put("ft", "mm"));
            }
            return Reply.json(planJson(plan).put("tp", terms));
        } else if ("buyPlan".equals(method)) {
            JSONObject gp = pm.optJSONObject("gp");
            if (gp != null) {
                String sku = "com.ralretra.connect.subscriptionplan." + plan.id;
                if (!playPurchaseValid(gp, sku)) {
                    return Reply.text(200, "403");
                }
            } else if (account.credit < plan.setupCost) {
                return Reply.text(200, "442");
            } else {
                account.credit -= plan.setupCost;
            }
            java.util.Calendar expiry = java.util.Calendar.getInstance();
            if (held.containsKey(plan.id)) {
                try {
                    expiry.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(held.get(plan.id)));
                } catch (java.text.ParseException e) {
                    return Reply.text(500, "500");
                }
            }
            expiry.add(java.util.Calendar.MONTH, plan.months);
            held.put(plan.id, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime()));
            JSONObject did = pm.optJSONObject("did");
            if (did != null) {
                String prefix = did.has("npa") ? "1" + did.optString("npa") + did.optString("nxx") : did.optString("ac");
                String number = assignNumber(account, plan.country, prefix, held.get(plan.id));
                return Reply.json(new JSONObject().put("id", plan.id).put("av", plan.available).put("ex", held.get(plan.id)).put("did", number));
            }
            return Reply.json(new JSONObject().put("id", plan.id).put("av", plan.available).put("ex", held.get(plan.id)));
        } else if ("cancelPlan".equals(method)) {
            if (held.remove(plan.id) == null) {
                return Reply.text(200, "404");
            }
            return Reply.json(new JSONObject().put("id", plan.id).put("av", plan.available).put("ex", ""));
        }
        return Reply.text(400, "unknown m");
    }

    private static JSONObject planJson(Plan plan) throws JSONException {
        return new JSONObject().put("id", plan.id).put("n", plan.name).put("ds", plan.description).put("da", plan.premium)
                .put("pn", plan.months).put("sc", plan.setupCost).put("pc", plan.periodCost).put("av", plan.available)
                .put("pr", plan.promo).put("dl", "");
    }

    /** A DID number offer of the operator's: a country's numbers for some months, and the areas they come from. */
    public static final class DidOffer {
        public final int id;
        public final String dialCode, country;
        public final double price, setupCost;
        public final int months;
        /** Each area: name, area code, monthly fee, setup fee. */
        public final List<Object[]> areas = new ArrayList<>();

        DidOffer(int id, String dialCode, String country, double price, double setupCost, int months) {
            this.id = id;
            this.dialCode = dialCode;
            this.country = country;
            this.price = price;
            this.setupCost = setupCost;
            this.months = months;
        }

        public DidOffer addArea(String name, String areaCode) {
            areas.add(new Object[]{name, areaCode, 0, 0});
            return this;
        }
    }

    private static final Map<Integer, DidOffer> didOffers = new LinkedHashMap<>();
    private static int nextNumber = 1000;

    /** Adds a DID offer: numbers of a country (ISO code, dialing code) for some months at a price. */
    public static synchronized DidOffer addDidOffer(int id, String dialCode, String country, double price, int months) {
        DidOffer offer = new DidOffer(id, dialCode, country, price, 0, months);
        didOffers.put(id, offer);
        return offer;
    }

    /** A new number in an area, held by the account until expiry; answers the number. */
    private static String assignNumber(Account account, String country, String prefix, String expiry) {
        String number = prefix + (nextNumber++);
        account.dids.add(new String[]{number, country, expiry, "a"});
        return number;
    }

    /**
     * did.ashx besides getDids: getCountries (the offers), getAreas (pm id: an offer's areas; pid: a plan's),
     * buyDid (pm id, ac: a number of that area for the offer's price off the credit, HTTP 442 when it
     * is short; a Play subscription in gp pays instead), cancelDid (pm pn, cn: true removes the
     * number now, false keeps it until its paid time ends).
     */
    private static Reply didOffers(Request request, Account account) throws JSONException {
        JSONObject pm = request.payload();
        String method = request.field("dm");
        if ("getCountries".equals(method)) {
            JSONArray list = new JSONArray();
            for (DidOffer offer : didOffers.values()) {
                list.put(new JSONObject().put("id", offer.id).put("cc", offer.dialCode).put("co", offer.country)
                        .put("pc", offer.price).put("sc", offer.setupCost).put("pd", offer.months * 30).put("pn", offer.months));
            }
            return Reply.json(list);
        } else if ("getStates".equals(method) || "getRangeNumbers".equals(method)
                || "getAreas".equals(method) && pm.has("sc")) {
            return usNumbers(method, pm);
        } else if ("getAreas".equals(method)) {
            // by an offer's id, or by a plan's (pid): the areas of the numbers of the plan's country
            Plan plan = plans.get(pm.optInt("pid", -1));
            JSONArray list = new JSONArray();
            for (DidOffer offer : didOffers.values()) {
                if (plan != null ? offer.country.equals(plan.country) : offer.id == pm.optInt("id", -1)) {
                    for (Object[] area : offer.areas) {
                        list.put(new JSONObject().put("an", area[0]).put("ac", area[1]).put("la", area[2]).put("vg", area[3]).put("ww", ""));
                    }
                }
            }
            return Reply.json(list);
        } else if ("buyDid".equals(method)) {
            DidOffer offer = didOffers.get(pm.optInt("id"));
            String areaCode = null;
            for (Object[] area : offer == null ? List.<Object[]>of() : offer.areas) {
                if (area[1].equals(pm.optString("ac"))) {
                    areaCode = (String) area[1];
                }
            }
            if (areaCode == null) {
                return Reply.text(404, "404");
            }
            JSONObject gp = pm.optJSONObject("gp");
            if (gp != null) {
                if (!playPurchaseValid(gp, "com.ralretra.connect.intldid." + offer.id)) {
                    return Reply.text(403, "403");
                }
            } else if (account.credit < offer.price) {
                return Reply.text(442, "442");
            } else {
                account.credit -= offer.price;
            }
            java.util.Calendar expiry = java.util.Calendar.getInstance();
            expiry.add(java.util.Calendar.MONTH, offer.months);
            String ts = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime());
            String number = assignNumber(account, offer.country, offer.dialCode + areaCode + "55", ts);
            return Reply.json(new JSONObject().put("pn", number).put("co", offer.country).put("ts", ts).put("ds", "a"));
        } else if ("cancelDid".equals(method)) {
            for (String[] did : account.dids) {
                if (did[0].equals(pm.optString("pn"))) {
                    if (pm.optBoolean("cn")) {
                        account.dids.remove(did);
                    } else {
                        did[3] = "c";
                    }
                    return Reply.text(200, "200");
                }
            }
            return Reply.text(404, "404");
        }
        return Reply.text(400, "unknown dm");
    }

    /** Play purchases the server has taken already, by their token. */
    private static final List<String> playTokensUsed = new ArrayList<>();

    /**
     * A Play purchase (gp: pd its data, ed its signature) checked with Play, as the operator's server
     * does: Play must know that purchase, for this product, and its token may serve once.
     */
    private static boolean playPurchaseValid(JSONObject gp, String sku) throws JSONException {
        String data = gp.optString("pd");
        if (!com.android.vending.billing.PlayBillingStandIn.isGenuine(data, gp.optString("ed"))) {
            return false;
        }
        JSONObject purchase = new JSONObject(data);
        if (!sku.equals(purchase.optString("productId")) || playTokensUsed.contains(purchase.optString("purchaseToken"))) {
            return false;
        }
        playTokensUsed.add(purchase.optString("purchaseToken"));
        return true;
    }

    /** The credit amounts the online shop sells through Play: amount to its description. */
    private static final Map<Double, String> creditAmounts = new LinkedHashMap<>();

    /** Adds a credit amount to the online shop (its Play item is "<package>.recharge.<whole amount>"). */
    public static synchronized void addCreditAmount(double amount, String description) {
        creditAmounts.put(amount, description);
    }

    /** store.ashx sm=amounts: [{a, d, ld}]. */
    private static Reply shopAmounts(Request request) throws JSONException {
        if (caller(request) == null) {
            return Reply.text(401, "401");
        }
        if (!"amounts".equals(request.field("sm"))) {
            return Reply.text(400, "unknown sm");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<Double, String> amount : creditAmounts.entrySet()) {
            list.put(new JSONObject().put("a", amount.getKey()).put("d", amount.getValue()).put("ld", amount.getValue()));
        }
        return Reply.json(list);
    }

    /** android.start: a new payment's nonce for the caller, {status:"0", nonce, message}. */
    private static Reply paymentStart(Request request) throws JSONException {
        if (caller(request) == null) {
            return Reply.text(401, "401");
        }
        return Reply.json(new JSONObject().put("status", "0").put("nonce", String.valueOf(Math.abs(random.nextLong())))
                .put("message", ""));
    }

    /**
     * android.finalize, body {plainData: Play's purchase JSON, encryptedData: its signature}: a
     * purchase of "<package>.recharge.<amount>" that Play made, not taken before, credits the caller
     * that amount ({status:"0", orderId}); anything else is {status:"1", message}.
     */
    private static Reply paymentFinalize(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        String data = body.optString("plainData");
        JSONObject purchase = data.startsWith("{") ? new JSONObject(data) : new JSONObject();
        String sku = purchase.optString("productId");
        int at = sku.lastIndexOf(".recharge.");
        if (at < 0 || !playPurchaseValid(new JSONObject().put("pd", data).put("ed", body.optString("encryptedData")), sku)) {
            return Reply.json(new JSONObject().put("status", "1").put("message", "purchase not accepted"));
        }
        account.credit += Double.parseDouble(sku.substring(at + 10));
        return Reply.json(new JSONObject().put("status", "0").put("notificationId", "").put("orderId", purchase.optString("orderId"))
                .put("message", ""));
    }

    /**
     * The top-up page (VUP/topup, the login posted as l) and the bonus page: a small HTML page for the
     * account named, or a sign-in note without one, each with its link back to the app ("#exit").
     */
    private static Reply page(Request request) {
        Account account = accounts.get(String.valueOf(request.field("l")));
        String title = request.path.endsWith("topup") ? "Top up" : "Get more minutes";
        String text = account == null ? "<p>Please sign in.</p>"
                : "<p>Account " + account.login + ": " + money(account, account.credit) + "</p>";
        return new Reply(200, ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + text
                + "<a href=\"/" + request.host + "/" + request.path + "#exit\">Back to the app</a></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** config: the countries with international plans, {"international_plans":"DE, FR"} (the US plan is sold apart). */
    private static Reply storeConfig(Request request) throws JSONException {
        if (caller(request) == null) {
            return Reply.text(401, "401");
        }
        java.util.Set<String> countries = new java.util.LinkedHashSet<>();
        for (Plan plan : plans.values()) {
            if (!"US".equals(plan.country)) {
                countries.add(plan.country);
            }
        }
        return Reply.json(new JSONObject().put("international_plans", String.join(", ", countries)));
    }

    /** US numbers for the US plan: state code, state name, city, area code (npa), exchange (nxx). */
    private static final List<String[]> usNumbers = new ArrayList<>();

    /** Adds the US numbers of a city (its area code and exchange) in a state. */
    public static synchronized void addUsNumbers(String stateCode, String stateName, String city, String npa, String nxx) {
        usNumbers.add(new String[]{stateCode, stateName, city, npa, nxx});
    }

    /**
     * The US plan's numbers: getStates ([{sn, sc}]), getAreas (pm sc: the state's cities by area code,
     * [{an, ac, la, vg, ww}]), getRangeNumbers (pm sc, ac: the exchanges, [{gr, npa, nxx}]).
     */
    private static Reply usNumbers(String method, JSONObject pm) throws JSONException {
        JSONArray list = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (String[] numbers : usNumbers) {
            if ("getStates".equals(method) && seen.add(numbers[0])) {
                list.put(new JSONObject().put("sn", numbers[1]).put("sc", numbers[0]));
            } else if ("getAreas".equals(method) && numbers[0].equals(pm.optString("sc")) && seen.add(numbers[2] + numbers[3])) {
                list.put(new JSONObject().put("an", numbers[2]).put("ac", numbers[3]).put("la", 0).put("vg", 0).put("ww", ""));
            } else if ("getRangeNumbers".equals(method) && numbers[0].equals(pm.optString("sc"))
                    && numbers[3].equals(pm.optString("ac"))) {
                list.put(new JSONObject().put("gr", numbers[2]).put("npa", numbers[3]).put("nxx", numbers[4]));
            }
        }
        return Reply.json(list);
    }

    // Sending a push to the token that pn.ashx keeps, voicemail settings (vm.ashx)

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

    // Attachments (upload.ashx, download.ashx)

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

    // Group chat (gch.ashx); each member hears of a change over SIP, as "~[GC M:'<kind>' GID:<id> MID:<n>]"

    /** A group: its subject, owner, members (login to {display name, status code, joined date}) and admins. */
    public static final class Group {
        public final long id;
        public String subject = "";
        public final String owner, created;
        public final Map<String, String[]> members = new LinkedHashMap<>();
        public final List<String> admins = new ArrayList<>();
        /** The messages sent to the group, each as {sender's login, body}. */
        public final List<String[]> messages = new ArrayList<>();
        /** The group's avatar (null for none) and its stamp, changed with each upload. */
        public byte[] avatar;
        public String avatarStamp = "";

        Group(long id, String owner) {
            this.id = id;
            this.owner = owner;
            this.created = groupDate();
        }
    }

    private static final Map<Long, Group> groups = new LinkedHashMap<>();
    private static long nextGroupId = 1, nextGroupMessage = 1;

    public static synchronized Group group(long id) {
        return groups.get(id);
    }

    private static String groupDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** gm names the method, pm holds its JSON; the caller must be a member (444) and, to change others, an admin. */
    private static Reply groupChat(Request request) throws JSONException {
        Account account = caller(request);
        if (account == null) {
            return Reply.text(401, "401");
        }
        JSONObject pm = request.payload();
        String me = account.login;
        String dn = pm.optString("dn", me);
        if ("addGroup".equals(request.field("gm"))) {
            Group group = new Group(nextGroupId++, me);
            group.subject = pm.optString("gs");
            group.members.put(me, new String[] {dn, "j", groupDate()});
            group.admins.add(me);
            groups.put(group.id, group);
            addMembers(group, pm.optJSONArray("gm"));
            groupEvent(group, me, dn, "NG", membersOf(pm.optJSONArray("gm")), "");
            return Reply.json(new JSONObject().put("id", group.id));
        }
        Group group = groups.get(pm.optLong("id", -1));
        String[] mine = group == null ? null : group.members.get(me);
        if (mine == null || "d".equals(mine[1]) || "l".equals(mine[1]) && !"joinGroup".equals(request.field("gm"))) {
            return Reply.text(200, "444");
        }
        boolean admin = group.admins.contains(me);
        JSONArray logins = pm.optJSONArray("gm");
        switch (String.valueOf(request.field("gm"))) {
            case "getGroup":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String[]> member : group.members.entrySet()) {
                    list.put(new JSONObject().put("l", member.getKey()).put("dn", member.getValue()[0])
                            .put("s", member.getValue()[1]).put("ts", member.getValue()[2])
                            .put("a", group.admins.contains(member.getKey())));
                }
                return Reply.json(new JSONObject().put("id", String.valueOf(group.id)).put("gs", group.subject)
                        .put("o", group.owner).put("i", group.owner).put("ts", group.created).put("gm", list));
            case "joinGroup":
                mine[1] = "j";
                groupEvent(group, me, dn, "JG", null, "");
                return Reply.text(200, "200");
            case "leaveGroup":
                mine[1] = "l";
                group.admins.remove(me);
                groupEvent(group, me, dn, "LG", null, "");
                return Reply.text(200, "200");
            case "setGroupSubject":
                group.subject = pm.optString("gs");
                groupEvent(group, me, dn, "EG", null, "");
                return Reply.text(200, "200");
            case "sendMessage":
                group.messages.add(new String[] {me, pm.optString("mb")});
                long mid = groupEvent(group, me, dn, "MG", null, pm.optString("mb"));
                return Reply.json(new JSONObject().put("mid", mid));
            case "addMember":
                if (!admin) {
                    return Reply.text(200, "403");
                }
                addMembers(group, logins);
                groupEvent(group, me, dn, "NM", membersOf(logins), "");
                return Reply.text(200, "200");
            case "delMember":
            case "addAdmin":
            case "delAdmin":
                if (!admin) {
                    return Reply.text(200, "403");
                }
                for (String login : membersOf(logins)) {
                    if (!group.members.containsKey(login)) {
                        return Reply.text(200, "404");
                    }
                    group.admins.remove(login);
                    if ("addAdmin".equals(request.field("gm"))) {
                        group.admins.add(login);
                    } else if ("delMember".equals(request.field("gm"))) {
                        group.members.get(login)[1] = "d";
                    }
                }
                if ("delMember".equals(request.field("gm"))) {
                    groupEvent(group, me, dn, "DM", membersOf(logins), "");
                }
                return Reply.text(200, "200");
            case "uploadAvatar":
            case "downloadAvatar":
                return groupAvatar(request, group);
            default:
                return Reply.text(200, "400");
        }
    }

    private static void addMembers(Group group, JSONArray list) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject member = list.getJSONObject(i);
            if (accounts.containsKey(member.getString("l"))) {
                group.members.put(member.getString("l"), new String[] {member.optString("dn"), "w", groupDate()});
            }
        }
    }

    /** The logins of a list of {l, dn} objects or of plain logins. */
    private static List<String> membersOf(JSONArray list) throws JSONException {
        List<String> logins = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            Object item = list.get(i);
            logins.add(item instanceof JSONObject ? ((JSONObject) item).getString("l") : String.valueOf(item));
        }
        return logins;
    }

    /**
     * Tells the group's present members over SIP (those signed in on the SIP stand-in); a message or an invite goes to all but its sender.
     * Returns the message id.
     */
    private static long groupEvent(Group group, String from, String dn, String kind, List<String> about, String body) {
        long mid = nextGroupMessage++;
        String text = "~[GC M:'" + kind + "' GID:" + group.id + " MID:" + mid
                + (about == null ? "" : " MB:['" + String.join("','", about) + "']") + "]" + body;
        String uri = "\"" + dn + "\" <sip:" + from + "@localhost>";
        List<String> local = new ArrayList<>();
        for (com.ralretra.mjsip.shadows.ShadowPJSIPWrapper.Account sip : com.ralretra.mjsip.shadows.ShadowPJSIPWrapper.accounts()) {
            local.add(sip.user);
        }
        for (Map.Entry<String, String[]> member : group.members.entrySet()) {
            if (local.contains(member.getKey()) && "jw".contains(member.getValue()[1])
                    && !(("MG".equals(kind) || "NG".equals(kind)) && member.getKey().equals(from))) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(
                        () -> com.ralretra.mjsip.shadows.ShadowPJSIPWrapper.incomingMessage(uri, "text/plain", text));
            }
        }
        return mid;
    }

    // The group avatar, told apart by gm: "downloadAvatar" answers the image (404 for none),
    // "uploadAvatar" keeps the datafile (none drops it) and answers the new stamp as a JSON string
    private static Reply groupAvatar(Request request, Group group) {
        if ("downloadAvatar".equals(request.field("gm"))) {
            return group.avatar == null ? Reply.text(404, "404") : new Reply(200, group.avatar, "image/jpeg");
        }
        group.avatar = request.files.get("datafile");
        group.avatarStamp = groupDate();
        return Reply.json(JSONObject.quote(group.avatarStamp));
    }
}
