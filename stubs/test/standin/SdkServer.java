// Stand-in for the feedback SDK's server (com.norvavo.android, Configuration.serverURL), which can't be had
// here. A JDK HttpServer on 127.0.0.1 with a free port; start() sets the system property sdk.server.url to
// its base URL, which a host hands to its Configuration. It answers the calls the SDK makes (util.Network,
// protocol.ApiAdapter): device/identify, device/login (HTTP Basic credentials), device/messages (the packet),
// the v2 attachment call api/v2/attachments/upload/ and the uploads to the URLs it handed out.
// It keeps apps by key, users and their passwords, sessions, the packets received and the files uploaded, and
// computes each answer from them: an unknown key is a bad application, a wrong password is refused (a user who
// logged in from a device before is named for it at identify and may log in from it without one: the quick
// login), an unknown session key is a bad session. A run adds its data with addApp and addUser.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {

    public static final String PROPERTY = "sdk.server.url";
    /** The identity the SDK logs in with in market mode. */
    public static final String ANONYMOUS = "anonymous@mail.example";

    /** One application registered with the server: what its bootstrap says. */
    public static final class App {
        public final String key;
        /** FULL, DONT_LOG or NONE. */
        public String permission = "FULL";
        public String loggingLevel = "VERBOSE";
        public boolean showTutorial = false;
        /** Attachments go through the v2 call (metadata first, then a PUT) rather than to the packet's upload URLs. */
        public boolean apiV2Uploads = false;
        /** Condition groups the SDK is to watch ("screen", "power", "networking", ...). */
        public final List<String> conditions = new ArrayList<>(Arrays.asList("screen", "power", "networking", "system"));
        /** The test cycles offered at login: id and name. */
        public final Map<Long, String> testCycles = new LinkedHashMap<>();
        /** The users who logged in to this app with their password, by device id; identify names them for the quick login. */
        final Map<String, List<String>> deviceUsers = new LinkedHashMap<>();

        App(String key) {
            this.key = key;
        }
    }

    /** One session: who logged in to which app, in which mode, and the packets it sent. */
    public static final class Session {
        public final String key, appKey, email, mode;
        public final List<JSONObject> packets = new ArrayList<>();

        Session(String key, String appKey, String email, String mode) {
            this.key = key;
            this.appKey = appKey;
            this.email = email;
            this.mode = mode;
        }

        /** The data of every message of the given type this session sent, in order. */
        public List<JSONObject> messages(String type) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject packet : packets) {
                JSONArray messages = packet.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject data = messages.optJSONObject(i).optJSONObject("data");
                    if (data != null && type.equals(data.optString("type"))) {
                        found.add(data);
                    }
                }
            }
            return found;
        }
    }

    private static final Map<String, App> apps = new LinkedHashMap<>();
    private static final Map<String, String[]> users = new LinkedHashMap<>();
    private static final Map<String, Session> sessions = new LinkedHashMap<>();
    private static final List<String> requests = new ArrayList<>();
    /** Upload paths handed out and not yet used, and the files received, by upload path. */
    private static final List<String> uploadsExpected = new ArrayList<>();
    private static final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private static int identifies;
    private static HttpServer server;
    private static String baseUrl;

    private SdkServer() {
    }

    /** Starts the server once and sets the property sdk.server.url; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SdkServer::exchange);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    public static synchronized App addApp(String key) {
        App app = new App(key);
        apps.put(key, app);
        return app;
    }

    public static synchronized void addUser(String email, String password, String name) {
        users.put(email, new String[]{password, name});
    }

    public static synchronized int identifies() {
        return identifies;
    }

    public static synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** The sessions of one user (ANONYMOUS for market mode). */
    public static synchronized List<Session> sessions(String email) {
        List<Session> found = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (session.email.equals(email)) {
                found.add(session);
            }
        }
        return found;
    }

    /** The files uploaded, by their upload path ("upload/<issue id>/<n>"). */
    public static synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** "path" of each request received, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            byte[] in;
            try (InputStream stream = exchange.getRequestBody()) {
                in = stream.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            synchronized (SdkServer.class) {
                requests.add(path);
                body = answer(path, exchange, in);
            }
            if (body == null) {
                status = 404;
                body = "{\"status\":\"BAD_REQUEST\"}";
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"status\":\"INTERNAL_ERROR\"}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String answer(String path, HttpExchange exchange, byte[] in) throws JSONException {
        if (path.startsWith("upload/")) {
            return upload(path, exchange.getRequestHeaders().getFirst("Content-Type"), in);
        }
        JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
        switch (path) {
            case "device/identify":
                return identify(request).toString();
            case "device/login":
                return login(request, exchange.getRequestHeaders().getFirst("Authorization")).toString();
            case "device/messages":
                return messages(request).toString();
            case "api/v2/attachments/upload/":
                return attachment(request).toString();
            default:
                return null;
        }
    }

    private static JSONObject identify(JSONObject request) throws JSONException {
        identifies++;
        App app = apps.get(request.optString("application_key"));
        if (app == null) {
            return new JSONObject().put("status", "BAD_APPLICATION");
        }
        JSONArray known = new JSONArray();
        for (String email : app.deviceUsers.getOrDefault(deviceId(request), new ArrayList<>())) {
            known.put(new JSONObject().put("email", email).put("name", users.get(email)[1]));
        }
        return new JSONObject().put("status", "OK").put("bootstrap", bootstrap(app)).put("users", known);
    }

    private static JSONObject login(JSONObject request, String authorization) throws JSONException {
        App app = apps.get(request.optString("application_key"));
        if (app == null) {
            return new JSONObject().put("status", "BAD_APPLICATION");
        }
        String mode = request.optString("mode");
        String credentials = authorization == null || !authorization.startsWith("Basic ") ? ":"
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        String email = colon < 0 ? credentials : credentials.substring(0, colon);
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        boolean anonymous = "MARKET_MODE".equals(mode) && ANONYMOUS.equals(email);
        String[] user = users.get(email);
        String device = deviceId(request);
        List<String> deviceUsers = app.deviceUsers.computeIfAbsent(device, d -> new ArrayList<>());
        // a user named for this device logs in from it without a password (the quick login)
        boolean quick = user != null && password.isEmpty() && !device.isEmpty() && deviceUsers.contains(email);
        if (!anonymous && !quick && (user == null || !user[0].equals(password))) {
            return new JSONObject().put("status", "BAD_CREDENTIALS");
        }
        if (!anonymous && !device.isEmpty() && !deviceUsers.contains(email)) {
            deviceUsers.add(email);
        }
        Session session = new Session(UUID.randomUUID().toString(), app.key, email, mode);
        sessions.put(session.key, session);
        JSONArray cycles = new JSONArray();
        for (Map.Entry<Long, String> cycle : app.testCycles.entrySet()) {
            cycles.put(new JSONObject().put("id", cycle.getKey()).put("name", cycle.getValue()));
        }
        return new JSONObject().put("status", "OK").put("session_key", session.key)
                .put("bootstrap", bootstrap(app)).put("ut_test_cycles", cycles);
    }

    /** The device id that QA mode sends in the initial condition; "" when there is none. */
    private static String deviceId(JSONObject request) {
        JSONObject condition = request.optJSONObject("initial_condition");
        JSONObject system = condition == null ? null : condition.optJSONObject("system");
        return system == null ? "" : system.optString("device-id");
    }

    private static JSONObject bootstrap(App app) throws JSONException {
        JSONObject filter = new JSONObject();
        for (String condition : app.conditions) {
            filter.put(condition, true);
        }
        JSONObject configuration = new JSONObject().put("logging_level", app.loggingLevel)
                .put("condition_filter", filter).put("show_tutorial", app.showTutorial)
                .put("api_v2_uploads", app.apiV2Uploads);
        return new JSONObject().put("permissions", app.permission).put("configuration", configuration);
    }

    /** Keeps the packet; every message with attachments gets one upload URL per attachment. */
    private static JSONObject messages(JSONObject packet) throws JSONException {
        Session session = sessions.get(packet.optString("session_key"));
        if (session == null) {
            return new JSONObject().put("status", "BAD_SESSION");
        }
        session.packets.add(packet);
        JSONObject urls = new JSONObject();
        JSONArray messages = packet.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject data = messages.getJSONObject(i).optJSONObject("data");
            int count = data == null ? 0 : data.optInt("num_attachments");
            if (count > 0) {
                JSONArray issueUrls = new JSONArray();
                for (int n = 0; n < count; n++) {
                    issueUrls.put(baseUrl + "/" + expectUpload(data.getString("issue_id")));
                }
                urls.put(data.getString("issue_id"), issueUrls);
            }
        }
        return new JSONObject().put("status", "OK").put("upload_urls", urls);
    }

    /** v2: the file's metadata first; the answer says where to PUT it (the next path the packet handed out). */
    private static JSONObject attachment(JSONObject request) throws JSONException {
        String issuePath = "upload/" + request.getString("issue_id") + "/";
        String path = null;
        for (String expected : uploadsExpected) {
            if (path == null && expected.startsWith(issuePath)) {
                path = expected;
            }
        }
        String url = baseUrl + "/" + (path != null ? path : expectUpload(request.getString("issue_id")));
        return new JSONObject().put("upload_url", url).put("method", "PUT")
                .put("headers", new JSONObject().put("Content-Type", request.optString("content_type")));
    }

    private static String expectUpload(String issueId) {
        int n = 0;
        while (uploadsExpected.contains("upload/" + issueId + "/" + n) || uploads.containsKey("upload/" + issueId + "/" + n)) {
            n++;
        }
        uploadsExpected.add("upload/" + issueId + "/" + n);
        return "upload/" + issueId + "/" + n;
    }

    /** Stores the file sent to a path handed out: the "file" part of a multipart body, or the raw body. */
    private static String upload(String path, String type, byte[] body) {
        if (!uploadsExpected.remove(path)) {
            return null;
        }
        byte[] file = body;
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] delimiter = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
            file = Arrays.copyOfRange(body, start, indexOf(body, delimiter, start));
        }
        uploads.put(path, file);
        return "{\"status\":\"OK\"}";
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
