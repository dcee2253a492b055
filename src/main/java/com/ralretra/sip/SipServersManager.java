/*
 * Keeps a static list of prefix-to-DNS server entries plus a TURN server, fetched over HTTP or
 * loaded from a private cache file, and applies them to the settings. init2 either parses the
 * cached file at once for a push start or starts a background fetch. The fetch thread parses the
 * reply and caches it. On success, checkServerChange picks the server for the registration
 * username, writes the TURN settings, and restarts or reconfigures the SIP manager. A
 * syncInProgress flag drops fetches requested while one is running. Static helpers format caller
 * identities and classify numbers.
 */
package com.ralretra.sip;

import android.content.Context;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.networking.http.BooleanCallback;
import com.ralretra.networking.http.CallbackThread;
import com.ralretra.networking.http.FastPostHttp;
import com.ralretra.networking.model.SipServerEntry;
import com.ralretra.settings.AppSettings;
import com.ralretra.settings.SipSettings;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SipServersManager {

    /**
     * Shared by all instances; each successful parse replaces its contents.
     */
    public static ArrayList<SipServerEntry> servers = new ArrayList<>();

    /**
     * Holds either the sentinel turn_disabled or host:3478; isTurnEnabled compares against the
     * sentinel.
     */
    public String turnServer = "turn_disabled";
    Boolean serversLoaded;

    private Context context;
    private int serverCounter = 0;
    Boolean syncInProgress = false;

    public SipServersManager(Context context) {
        this.context = context;
        serverCounter = 0;
    }

    public final int init2(Boolean fromPush) {
        Log.i("SipServersManager called init(), serverCounter: " + serverCounter);

        // A push start reads only the cache file and never contacts the web server. A parse error
        // is logged and leaves the current list in place.
        if (fromPush) {
            String serverList = loadServerList();

            try {
                parseServers(serverList);
            } catch (JSONException e) {
                Log.e("SipServersManager: problem parsing servers for push", e);
            }
        } else {
            requestServerSync();
        }
        // The result is 0 on every path.
        return 0;
    }

    private synchronized void requestServerSync() {
        serverCounter++;
        if (servers.size() == 0 || serverCounter > 0 || serverCounter == 0) {
            synchronized (syncInProgress) {
                // Only one fetch runs at a time. A request made while the flag is set is logged
                // and dropped, not queued.
                if (!syncInProgress) {
                    syncInProgress = true;
                } else {
                    Log.e("SipServersManager: sync in progress droping new request!");
                    return;
                }
            }
            BooleanCallback listener = new BooleanCallback() {
                @Override
                public final void accept(Boolean value) {
                    // The flag is cleared only after checkServerChange returns, so a fetch
                    // requested during the check is dropped as well.
                    serversLoaded = value;
                    if (serversLoaded) {
                        checkServerChange();
                    }
                    synchronized (syncInProgress) {
                        syncInProgress = false;
                    }
                }
            };
            Log.d("SipServersManager: thread start");
            // The fetch and its callback both run on this new thread, so checkServerChange runs
            // there too.
            ServerFetchTask thread = new ServerFetchTask();
            thread.listener = listener;
            thread.start();
        }
    }

    final synchronized void checkServerChange() {
        Log.d("SipServersManager: check for server change");
        SipSettings settings = VippieApplication.getSettings();
        String currentSipServer = settings.getSipServer();
        // An empty result means no entry matched, and then the SIP server setting is left
        // untouched.
        String preferredSipServer = getDnsForPrefix(settings.getRegistrationUsername());

        Log.d("SipServersManager: server old: " + currentSipServer + "new: " + preferredSipServer);
        Log.d("SipServersManager: turn server : " + turnServer);
        String currentTurnServer = settings.getTurnServer();

        AppSettings appSettings = VippieApplication.getSettings().getAppSettings();
        // The TURN settings, including stun mode 0 with TURN and 1 without, are written and saved
        // on every check, whether or not they changed.
        appSettings.getSetting("settings_key_enabled_turn").setBoolean(isTurnEnabled());
        appSettings.getSetting("settings_key_turn_server").value = turnServer;
        appSettings.getSetting("settings_key_stun_mode").setInt(isTurnEnabled() ? 0 : 1);
        appSettings.save();

        // Compared with the value read before the save, so a new TURN server is still detected
        // even though it has just been written.
        boolean turnServerChanged = !turnServer.equals(currentTurnServer);

        boolean mainServerChanged;
        if (preferredSipServer.equals("")) {
            mainServerChanged = false;
        } else {
            if (!currentSipServer.equals(preferredSipServer)) {
                Log.d("SipServersManager: server changed, will reregister, old: " + currentSipServer + "new: " + preferredSipServer);
                settings.setServerAddress(preferredSipServer);
                mainServerChanged = true;
            } else {
                mainServerChanged = false;
            }
        }

        // A TURN change forces a full stop, open and new registration and takes precedence. A
        // change of the main server alone only reapplies the accounts.
        if (turnServerChanged) {
            VippieApplication.getInstance().sipManager.stop();
            try {
                VippieApplication.getInstance().sipManager.open(false);
                VippieApplication.startSipRegistration();
            } catch (SipManager2.SipManagerException e) {
                Log.e("SipServersManager: Problem starting sipManager");
            }
        } else if (mainServerChanged) {
            VippieApplication.getInstance().sipManager.applyAccounts();
        }

        serverCounter = 0;
    }

    private boolean isTurnEnabled() {
        return !"turn_disabled".equals(turnServer);
    }

    /**
     * Picks the entry with the longest prefix that starts the number: with prefixes 48 and 4812,
     * the number 48123 matches 4812. Among matches of equal length the first wins, since only a
     * strictly longer prefix replaces it. An empty or unmatched number gives an empty string.
     */
    public static String getDnsForPrefix(String number) {
        VippieApplication.getSettings();
        SipServerEntry lastMatchingEntry = null;
        if (!StringUtils.isNull(number) && number.length() > 0) {
            int length = 0;
            for (int i = 0; i < servers.size(); i++) {
                if (number.startsWith(servers.get(i).prefix) && length < servers.get(i).prefix.length()) {
                    lastMatchingEntry = servers.get(i);
                    length = servers.get(i).prefix.length();
                }
            }
            if (lastMatchingEntry != null) {
                return lastMatchingEntry.dns;
            }
        }
        return "";
    }

    /**
     * For an identity with no display name whose parsed user starts with int, every "int" is
     * removed from the user and the rest is quoted and put in front of the original text with no
     * space. For example, user int123 gives "123" followed by the original string.
     */
    public static String formatInternalNumber(String aidentity) {
        Uri contact = SipUri.parse(aidentity);

        if (contact.displayName == null) {
            String userPart = contact.user;
            if (userPart.startsWith("int")) {
                aidentity = String.format("\"%s\"%s", userPart.replace("int", ""), aidentity);
            }
        }

        return aidentity;
    }

    public static String formatCallerId(String incomingCallerId) {
        Uri originalIdentity = SipUri.parse(incomingCallerId);

        if (originalIdentity.displayName == null) {
            // With no display name, the identity is rebuilt through SipUri.obtain with the user
            // part passed in two argument positions, before its display name is used below.
            originalIdentity = SipUri.obtain(originalIdentity.user, originalIdentity.host, originalIdentity.user, originalIdentity.suffix);
            Log.d("SipServersManager no displayname in incoming call, swapping to user: " + originalIdentity.user);
        }

        // The string is parsed again with a display name that addPlusPrefix has prefixed with a
        // plus sign.
        originalIdentity = SipUri.parseWithHost(incomingCallerId, addPlusPrefix(originalIdentity.displayName));
        String scheme = originalIdentity.getScheme();

        // A blank scheme adds nothing; otherwise the scheme and a colon, such as sip:, are added.
        String schemePrefix = StringUtils.isBlank(scheme) ? "" : scheme + ":";
        // The @host part appears only when the host is not blank. For example, display 123, scheme
        // sip, user 123, host h and an empty suffix give "123" sip:123@h.
        if (StringUtils.isBlank(originalIdentity.host)) {
            return !StringUtils.isBlank(originalIdentity.displayName) ? String.format("\"%s\" %s%s%s", originalIdentity.displayName, schemePrefix, originalIdentity.user, originalIdentity.suffix)
                    : String.format("%s%s%s", schemePrefix, originalIdentity.user, originalIdentity.suffix);
        }
        return !StringUtils.isBlank(originalIdentity.displayName) ? String.format("\"%s\" %s%s@%s%s", originalIdentity.displayName, schemePrefix, originalIdentity.user, originalIdentity.host, originalIdentity.suffix)
                : String.format("%s%s@%s%s", schemePrefix, originalIdentity.user, originalIdentity.host, originalIdentity.suffix);
    }

    public static String addPlusPrefix(String number) {
        // Alpha addresses and numbers that already start with + are returned as they are; 4812
        // becomes +4812.
        return SipContactsSyncManager.isAlphaAddress(number) || number.startsWith("+") ? number : "+" + number;
    }

    /**
     * Returns false when the request throws or the body fails to parse. On success, the body, or
     * the cached copy it fell back to, is written back to the cache file.
     */
    private boolean fetchServersFromWeb() {
        String response = "";
        Log.i("SipServersManager: reading servers from webserver");
        FastPostHttp httpCon = new FastPostHttp();
        try {
            response = httpCon.postForBody(null, VippieApplication.getNameResolver().resolveName("/balancing.ashx"));

            Log.d("response: " + response);
        } catch (Exception e) {
            Log.e(e);
            return false;
        }
        // Too short to be a server list: fall back to the cached copy
        if (response.length() < 10) {
            response = loadServerList();
        }

        try {
            parseServers(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        saveServerList(response);
        Log.i("SipServersManager: reading servers from webserver done");
        return true;

    }

    private void parseServers(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray serverArray = json.getJSONArray("servers");

        // Every entry is built before the shared list is touched, so a missing prefix or dns key
        // throws and leaves the current list in place.
        ArrayList<SipServerEntry> serverList = new ArrayList<>(serverArray.length());

        SipServerEntry server;
        String prefix;
        String ip;
        for (int i = 0; i < serverArray.length(); i++) {
            prefix = serverArray.getJSONObject(i).getString("prefix");
            ip = serverArray.getJSONObject(i).getString("dns");
            server = new SipServerEntry(prefix, ip);
            serverList.add(server);
        }
        servers.clear();
        servers.addAll(serverList);
        turnServer = parseTurnServer(response);
        // The forced-TURN setting overrides whatever TURN server the reply gave with a fixed
        // address.
        if (VippieApplication.getSettings().isForcedTurn()) {
            turnServer = "turn.sip-provider.example:3478";
        }
    }

    private static String parseTurnServer(String response) {
        String serverString = "turn_disabled";
        try {
            JSONObject json = new JSONObject(response);
            // A missing turn key leaves turn_disabled; otherwise :3478 is appended, so host1
            // becomes host1:3478.
            serverString = json.getString("turn") + ":3478";
        } catch (JSONException e) {
        }
        return serverString;
    }

    /**
     * Save server list
     *
     * @return always 0
     */
    private int saveServerList(String response) {
        int ret = 0;
        String FILENAME = "vservlist";
        // Write errors are printed and ignored, and the caller gets no signal of them.
        try {
            FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    private String loadServerList() {
        // A missing or unreadable file yields an empty string, which parseServers then rejects.
        String response = "";
        String FILENAME = "vservlist";

        FileInputStream fis;
        try {
            fis = context.openFileInput(FILENAME);
            InputStreamReader isr = new InputStreamReader(fis);
            char[] inputBuffer = new char[fis.available()];
            isr.read(inputBuffer);
            response = new String(inputBuffer);
            isr.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static boolean isOffnetOrVoicemailNumber(String sipuri) {
        // Takes the text between the first sip: and the first @: sip:750@host gives 750 and true.
        // If sip: is absent, indexOf gives -1 and the cut starts at index 3. If @ is absent,
        // substring throws.
        int indexOf = sipuri.indexOf("sip:");
        String number = sipuri.substring("sip:".length() + indexOf, sipuri.indexOf("@"));
        // True when the number contains 950msg, equals 750 or starts with int.
        boolean returnVal = number.contains("950msg");
        if (number.equals("750")) {
            returnVal = true;
        }
        if (number.startsWith("int")) {
            returnVal = true;
        }

        Log.i("SipServersManager.isOffnetOrVoicemailNumber(): " + "number:" + number + " ? :  (" + returnVal + ")");
        return returnVal;
    }

    /**
     * Runs the fetch on this thread and hands its result to the listener that was assigned before
     * start.
     */
    private final class ServerFetchTask extends CallbackThread {

        @Override
        public final void run() {
            final Boolean value = fetchServersFromWeb();
            listener.accept(value);
        }
    }
}
