package com.ralretra.mjsip.shadows;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native SIP stack (libpjsip) behind com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper,
 * which can't be had here: a Robolectric shadow of the wrapper's natives holding a small in-memory
 * SIP stack. Accounts get ids, registration is answered 200 (or the status a run set for the
 * account's user), outgoing calls are answered by the remote side at once (or refused with the
 * status a run set for the number), messages get a delivery status, and a presence subscription is
 * answered with the presence last published for that user. Every answer reaches the
 * app through the wrapper's own private static callbacks, called by reflection and posted to the
 * main looper, as the native side would call them from its own thread. A run hands in incoming
 * calls, messages, SIP INFO, presence and voicemail (MWI) notifies with the public static methods
 * below. Named in src/test/resources/robolectric.properties; the stack starts empty for each
 * application (each test).
 */
@Implements(className = ShadowPJSIPWrapper.WRAPPER)
public class ShadowPJSIPWrapper {

    static final String WRAPPER = "com.ralretra.mjsip.pjsipwrapper.PJSIPWrapper";

    /** Invite session states, as callstateCallback carries them. */
    public static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONNECTING = 4, CONFIRMED = 5, DISCONNECTED = 6;
    /** Media states, as audioMediaStateCallback and videoMediaStateCallback carry them. */
    public static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1, MEDIA_LOCAL_HOLD = 2;
    /** The stack's "invalid argument" status, for unknown accounts and calls. */
    static final int EINVAL = 70004;

    public static final class Account {
        public final int id;
        public String uri, registrar, user;
        public boolean isDefault;
        /** The last registration answer; 0 when unregistered. */
        public int regStatus;

        Account(int id) {
            this.id = id;
        }
    }

    public static final class Call {
        public final int id, accountId;
        public final String remote;
        public final boolean incoming;
        public int state, media, video;
        public boolean conference;
        public final StringBuilder dtmf = new StringBuilder();
        public String transferTo;

        Call(int id, int accountId, String remote, boolean incoming) {
            this.id = id;
            this.accountId = accountId;
            this.remote = remote;
            this.incoming = incoming;
        }
    }

    /** An outgoing MESSAGE or INFO, with the arguments as SipServiceStub passes them. */
    public static final class Message {
        public final int accountId;
        public final String method, body, to, from, contentType, messageId, confirmationId;

        Message(int accountId, String method, String body, String to, String from, String contentType,
                String messageId, String confirmationId) {
            this.accountId = accountId;
            this.method = method;
            this.body = body;
            this.to = to;
            this.from = from;
            this.contentType = contentType;
            this.messageId = messageId;
            this.confirmationId = confirmationId;
        }
    }

    private static final class Stack {
        final Application app;
        final Map<String, Object> settings = new HashMap<>();
        final Map<Integer, Account> accounts = new TreeMap<>();
        final Map<Integer, Call> calls = new TreeMap<>();
        final List<Message> sent = new ArrayList<>();
        final Map<String, Integer> registrationStatus = new HashMap<>();
        final Map<String, Integer> callStatus = new HashMap<>();
        final Map<String, Integer> messageStatus = new HashMap<>();
        /** The presence published per user, as {status, note}, and the users subscribed to. */
        final Map<String, Object[]> presence = new HashMap<>();
        final Set<String> subscriptions = new HashSet<>();
        int nextAccount, nextCall, nextMessage;
        /** The voicemail box: id, caller number, caller name, type (0 new, 1 unheard, 2 saved), start, seconds. */
        final List<String[]> voicemails = new ArrayList<>();

        Stack(Application app) {
            this.app = app;
        }
    }

    private static Stack stack;

    private static synchronized Stack stack() {
        Application app = RuntimeEnvironment.getApplication();
        if (stack == null || stack.app != app) {
            stack = new Stack(app);
        }
        return stack;
    }

    // ---- natives ----

    @Implementation
    protected static int init(Object ctx, int localLogLevel, String userAgent, boolean enableOpenSL,
            boolean enableTelephony, boolean enableVideo) {
        return 0;
    }

    @Implementation
    protected static synchronized int create() {
        stack().accounts.clear();
        stack().calls.clear();
        return 0;
    }

    @Implementation
    protected static int main() {
        return 0;
    }

    @Implementation
    protected static synchronized int release() {
        stack().accounts.clear();
        stack().calls.clear();
        return 0;
    }

    @Implementation
    protected static synchronized int createOrModifyAccount(String id, String regURI, String user, String pwd,
            String proxy, String xcapHost, boolean registration, boolean presence, boolean mwi, String transport,
            int cid, boolean isDefault) {
        Stack s = stack();
        Account account = s.accounts.get(cid);
        if (account == null) {
            account = new Account(s.nextAccount++);
            s.accounts.put(account.id, account);
        }
        // PjsipManager passes the account URI first, then the registrar.
        account.uri = id;
        account.registrar = regURI;
        account.user = user(id);
        account.isDefault = isDefault;
        callback("accountsCallback");
        return account.id;
    }

    @Implementation
    protected static synchronized int registerAccount(int cid) {
        Account account = stack().accounts.get(cid);
        if (account == null) {
            return EINVAL;
        }
        // Without a network the registrar can't be reached: the request times out.
        int status = networkUp() ? answer(stack().registrationStatus, account.user, 200) : 408;
        account.regStatus = status;
        callback("regstateCallback", from(int.class, cid), from(int.class, status), from(String.class, reason(status)));
        return 0;
    }

    @Implementation
    protected static synchronized int unregisterAccount(int cid) {
        Account account = stack().accounts.get(cid);
        if (account == null) {
            return EINVAL;
        }
        account.regStatus = 0;
        callback("regstateCallback", from(int.class, cid), from(int.class, 0), from(String.class, ""));
        return 0;
    }

    @Implementation
    protected static synchronized int removeAccount(int cid) {
        return stack().accounts.remove(cid) != null ? 0 : EINVAL;
    }

    @Implementation
    protected static synchronized int[] getAccounts() {
        int[] ids = new int[stack().accounts.size()];
        int i = 0;
        for (int id : stack().accounts.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /** A new network re-registers a registered account, as the stack does on an IP change. */
    @Implementation
    protected static synchronized int networkChanged(int cid) {
        Account account = stack().accounts.get(cid);
        if (account == null) {
            return EINVAL;
        }
        return account.regStatus == 200 ? registerAccount(cid) : 0;
    }

    @Implementation
    protected static synchronized int makeCall(int cid, String uri, boolean withVideo, boolean hold) {
        Stack s = stack();
        if (!s.accounts.containsKey(cid)) {
            return -1;
        }
        Call call = new Call(s.nextCall++, cid, uri, false);
        s.calls.put(call.id, call);
        setState(call, CALLING, 0);
        int status = answer(s.callStatus, user(uri), 200);
        if (status >= 300) {
            setState(call, DISCONNECTED, status);
        } else {
            setState(call, EARLY, 180);
            connect(call, withVideo);
        }
        return call.id;
    }

    @Implementation
    protected static int makeCallToParking(int cid, String station, boolean withVideo, String streamId) {
        return makeCall(cid, station, withVideo, false);
    }

    @Implementation
    protected static synchronized int answerCall(int callId, int code, boolean withVideo) {
        Call call = liveCall(callId);
        if (call == null) {
            return EINVAL;
        }
        if (code >= 300) {
            setState(call, DISCONNECTED, code);
        } else if (code >= 200) {
            connect(call, withVideo);
        } else {
            setState(call, EARLY, code);
        }
        return 0;
    }

    @Implementation
    protected static synchronized int hangupCall(int callId) {
        Call call = liveCall(callId);
        if (call == null) {
            return EINVAL;
        }
        end(call, call.state == CONFIRMED ? 200 : call.incoming ? 603 : 487);
        return 0;
    }

    @Implementation
    protected static synchronized int setCallHold(int callId, boolean hold) {
        Call call = confirmedCall(callId);
        if (call == null) {
            return EINVAL;
        }
        call.media = hold ? MEDIA_LOCAL_HOLD : MEDIA_ACTIVE;
        callback("audioMediaStateCallback", from(int.class, callId), from(int.class, call.media));
        return 0;
    }

    @Implementation
    protected static synchronized int setCallVideo(int callId, boolean withVideo) {
        Call call = confirmedCall(callId);
        if (call == null) {
            return EINVAL;
        }
        call.video = withVideo ? MEDIA_ACTIVE : MEDIA_NONE;
        callback("videoMediaStateCallback", from(int.class, callId), from(int.class, call.video));
        return 0;
    }

    @Implementation
    protected static synchronized void addToConference(int callId) {
        Call call = confirmedCall(callId);
        if (call != null) {
            call.conference = true;
        }
    }

    @Implementation
    protected static synchronized void removeFromConference(int callId) {
        Call call = stack().calls.get(callId);
        if (call != null) {
            call.conference = false;
        }
    }

    @Implementation
    protected static synchronized int dialDTMF(int callId, String digits, int duration) {
        Call call = confirmedCall(callId);
        if (call == null) {
            return EINVAL;
        }
        call.dtmf.append(digits);
        return 0;
    }

    /** The transferred call ends once the transfer target has taken it. */
    @Implementation
    protected static synchronized int transferCall(int callId, String destUri) {
        Call call = confirmedCall(callId);
        if (call == null) {
            return EINVAL;
        }
        call.transferTo = destUri;
        end(call, 200);
        return 0;
    }

    @Implementation
    protected static synchronized int transferCalls(int callId, int destCallId) {
        Call call = confirmedCall(callId);
        Call dest = confirmedCall(destCallId);
        if (call == null || dest == null) {
            return EINVAL;
        }
        call.transferTo = dest.remote;
        end(call, 200);
        end(dest, 200);
        return 0;
    }

    /** SipServiceStub passes (account, body, uri, from uri, content type, message id, confirmation id). */
    @Implementation
    protected static synchronized int sendSMS(int accountId, String xmlData, String dst, String cid, String imdn_id,
            String mt, String contentType) {
        if (!stack().accounts.containsKey(accountId)) {
            return EINVAL;
        }
        stack().sent.add(new Message(accountId, "MESSAGE", xmlData, dst, cid, imdn_id, mt, contentType));
        int status = answer(stack().messageStatus, user(dst), 200);
        callback("messageSendStatusReceivedCallback", from(String.class, dst), from(String.class, contentType),
                from(int.class, status), from(String.class, reason(status)), from(String.class, cid));
        siplink(dst, xmlData);
        return 0;
    }

    /** SipServiceStub passes (account, body, uri, from uri, content type, from); a failed delivery is returned. */
    @Implementation
    protected static synchronized int sendInfo(int accountId, String xmlData, String contentType, String dst,
            String cid, String mt) {
        if (!stack().accounts.containsKey(accountId)) {
            return EINVAL;
        }
        stack().sent.add(new Message(accountId, "INFO", xmlData, contentType, dst, cid, mt, null));
        int status = answer(stack().messageStatus, user(contentType), 200);
        return status < 300 ? 0 : status;
    }

    /** A subscription is answered at once with the presence published for that user, if any. */
    @Implementation
    protected static synchronized int subscribeForPresence(String uri, boolean toSubscribe) {
        String user = user(uri);
        if (!toSubscribe) {
            stack().subscriptions.remove(user);
            return 0;
        }
        stack().subscriptions.add(user);
        Object[] known = stack().presence.get(user);
        if (known != null) {
            callback("presenceCallback", from(String.class, uri), from(int.class, known[0]), from(String.class, known[1]));
        }
        return 0;
    }

    @Implementation
    protected static synchronized int publishMyPresence(int cid, int status, String note) {
        Account account = stack().accounts.get(cid);
        if (account == null) {
            return EINVAL;
        }
        presence(account.uri, status, note);
        return 0;
    }

    @Implementation
    protected static synchronized void setIceEnabled(boolean value) {
        stack().settings.put("ice", value);
    }

    @Implementation
    protected static synchronized void setTunnelIP(String ip) {
        stack().settings.put("tunnelIp", ip);
    }

    @Implementation
    protected static synchronized void setTunnelPort(int port) {
        stack().settings.put("tunnelPort", port);
    }

    @Implementation
    protected static synchronized void setCodecPriority(String codec, int priority, int samplerate) {
        stack().settings.put("codec:" + codec, priority);
    }

    @Implementation
    protected static synchronized void setStunServer(String value) {
        stack().settings.put("stun", value);
    }

    @Implementation
    protected static synchronized void setTurnServer(boolean enabled, String server, String user, String password,
            String realm) {
        stack().settings.put("turn", enabled ? new String[] {server, user, password, realm} : null);
    }

    @Implementation
    protected static synchronized void setOutboundProxy(String proxy) {
        stack().settings.put("outboundProxy", proxy);
    }

    @Implementation
    protected static synchronized void setTransportSecurity(int serverVerify, int clientVerify, String certPath) {
        stack().settings.put("security", serverVerify);
    }

    @Implementation
    protected static synchronized void setUserAgent(String userAgent) {
        stack().settings.put("userAgent", userAgent);
    }

    // ---- what a run sets and hands in ----

    /** The registrar answers this status for the account whose user is given (null: any account). */
    public static synchronized void setRegistrationStatus(String user, int status) {
        stack().registrationStatus.put(user, status);
    }

    /** The called number (user part, null: any) answers with this final status; 200 by default. */
    public static synchronized void setCallStatus(String user, int status) {
        stack().callStatus.put(user, status);
    }

    /** Messages to this user (null: any) get this delivery status; 200 by default. */
    public static synchronized void setMessageStatus(String user, int status) {
        stack().messageStatus.put(user, status);
    }

    /** A call from the given URI arrives on the default account; returns its call id. */
    public static synchronized int incomingCall(String fromUri, boolean video) {
        Call call = new Call(stack().nextCall++, defaultAccount().id, fromUri, true);
        call.state = INCOMING;
        stack().calls.put(call.id, call);
        callback("callIncomingCallback", from(int.class, call.id), from(String.class, fromUri), from(boolean.class, video));
        return call.id;
    }

    /** The remote side of a call hangs up (or cancels one that was not answered). */
    public static synchronized void remoteHangup(int callId) {
        Call call = liveCall(callId);
        if (call == null) {
            throw new IllegalArgumentException("no call " + callId);
        }
        end(call, call.state == CONFIRMED ? 200 : 487);
    }

    /** The remote side of a confirmed call offers video. */
    public static void remoteVideoOffer(int callId) {
        callback("callRemoteVideoOfferCallback", from(int.class, callId));
    }

    /** A MESSAGE arrives, with the body sent as UTF-8 bytes as the stack hands it over. */
    public static synchronized void incomingMessage(String fromUri, String contentType, String body) {
        defaultAccount();
        callback("messageBytesReceivedCallback", from(String.class, fromUri), from(String.class, contentType),
                from(byte[].class, body.getBytes(StandardCharsets.UTF_8)),
                from(String.class, String.valueOf(++stack().nextMessage)));
    }

    public static void incomingInfo(String body) {
        callback("infoCallback", from(String.class, body));
    }

    /** A message-summary NOTIFY for the default account, e.g. "Messages-Waiting: yes\r\nVoice-Message: 2/0". */
    public static synchronized void mwi(String body) {
        Account account = defaultAccount();
        callback("mwiCallback", from(int.class, account.id), from(String.class, account.registrar), from(String.class, body));
    }

    /** The user of this address of record publishes a presence; subscribers are notified. */
    public static synchronized void presence(String aor, int status, String note) {
        String user = user(aor);
        stack().presence.put(user, new Object[] {status, note});
        if (stack().subscriptions.contains(user)) {
            callback("presenceCallback", from(String.class, aor), from(int.class, status), from(String.class, note));
        }
    }

    // ---- what a run reads ----

    public static synchronized List<Account> accounts() {
        return new ArrayList<>(stack().accounts.values());
    }

    public static synchronized Call call(int callId) {
        return stack().calls.get(callId);
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(stack().calls.values());
    }

    public static synchronized List<Message> sent() {
        return new ArrayList<>(stack().sent);
    }

    /** A setting the app gave the stack: "stun", "turn", "outboundProxy", "userAgent", "codec:NAME", ... */
    public static synchronized Object setting(String name) {
        return stack().settings.get(name);
    }

    // ---- inside the stack ----

    private static Account defaultAccount() {
        for (Account account : stack().accounts.values()) {
            if (account.isDefault) {
                return account;
            }
        }
        throw new IllegalStateException("no SIP account yet");
    }

    private static Call liveCall(int callId) {
        Call call = stack().calls.get(callId);
        return call != null && call.state != DISCONNECTED ? call : null;
    }

    private static Call confirmedCall(int callId) {
        Call call = stack().calls.get(callId);
        return call != null && call.state == CONFIRMED ? call : null;
    }

    private static void connect(Call call, boolean withVideo) {
        setState(call, CONNECTING, 200);
        setState(call, CONFIRMED, 200);
        call.media = MEDIA_ACTIVE;
        callback("audioMediaStateCallback", from(int.class, call.id), from(int.class, call.media));
        if (withVideo) {
            call.video = MEDIA_ACTIVE;
            callback("videoMediaStateCallback", from(int.class, call.id), from(int.class, call.video));
        }
    }

    private static void end(Call call, int status) {
        call.media = MEDIA_NONE;
        call.video = MEDIA_NONE;
        call.conference = false;
        setState(call, DISCONNECTED, status);
    }

    private static void setState(Call call, int state, int status) {
        call.state = state;
        callback("callstateCallback", from(int.class, call.id), from(int.class, state), from(int.class, status),
                from(String.class, reason(status)));
    }

    /** The status a run set for this user, else for any user, else the default. */
    private static int answer(Map<String, Integer> answers, String user, int otherwise) {
        Integer status = answers.containsKey(user) ? answers.get(user) : answers.get(null);
        return status != null ? status : otherwise;
    }

    /** The user part of a SIP URI such as "Name" <sip:user@host;transport=tcp>. */
    static String user(String uri) {
        if (uri == null) {
            return null;
        }
        int start = uri.indexOf("sip:");
        start = start < 0 ? 0 : start + 4;
        int end = uri.indexOf('@', start);
        return end < 0 ? null : uri.substring(start, end);
    }

    private static String reason(int status) {
        switch (status) {
            case 0: return "";
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 402: return "Payment Required";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 503: return "Service Unavailable";
            case 603: return "Decline";
            default: return "Status " + status;
        }
    }

    /** Calls the wrapper's private static callback on the main looper, as native code would. */
    private static void callback(final String name, final ClassParameter<?>... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callStaticMethod(ShadowPJSIPWrapper.class.getClassLoader(), WRAPPER, name, args);
            }
        });
    }

    // What a run reads of the presence published

    /** The presence a user last published, as {status, note}; null for none. */
    public static synchronized Object[] published(String user) {
        return stack().presence.get(user);
    }

    /** Whether the device has a connected network (the host's ConnectivityManager), as the stack's transport sees it. */
    private static boolean networkUp() {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    // The voicemail server, reached by SIPLINK_COMMAND messages

    /** A message left in the voicemail box; type 0 new, 1 unheard, 2 saved. */
    public static synchronized void addVoicemail(int id, String callerNumber, String callerName, int type,
            String start, int seconds) {
        stack().voicemails.add(new String[] {String.valueOf(id), callerNumber, callerName, String.valueOf(type), start,
                String.valueOf(seconds)});
    }

    public static synchronized List<String[]> voicemails() {
        return new ArrayList<>(stack().voicemails);
    }

    /** Answers the commands sent to the siplink user: lists the voicemail box, sets a message's type, deletes one. */
    private static void siplink(String to, String body) {
        if (!"jalvatra".equals(user(to)) || body == null || !body.startsWith("SIPLINK_COMMAND")) {
            return;
        }
        List<String[]> box = stack().voicemails;
        if (body.contains("Get VoiceMail messages")) {
            StringBuilder xml = new StringBuilder("SIPLINK_COMMAND : Voicemail messages : <voicemail_messages>");
            for (String[] vm : box) {
                xml.append("<voicemail_message><id>").append(vm[0]).append("</id><caller_ani>").append(vm[1])
                        .append("</caller_ani><display_name>").append(vm[2]).append("</display_name><message_type>")
                        .append(vm[3]).append("</message_type><message_start>").append(vm[4])
                        .append("</message_start><duration>").append(vm[5]).append("</duration></voicemail_message>");
            }
            incomingMessage("<" + to.replaceAll("[<>]", "") + ">", "text/plain", xml.append("</voicemail_messages>").toString());
        } else if (body.contains("Set VoiceMail message type")) {
            String id = between(body, "<id>", "</id>");
            for (String[] vm : box) {
                if (vm[0].equals(id)) {
                    vm[3] = between(body, "<message_type>", "</message_type>");
                }
            }
        } else if (body.contains("Delete VoiceMail message")) {
            String id = between(body, "<id>", "</id>");
            box.removeIf(vm -> vm[0].equals(id));
        }
    }

    private static String between(String text, String open, String close) {
        int start = text.indexOf(open) + open.length();
        return text.substring(start, text.indexOf(close, start));
    }
}
