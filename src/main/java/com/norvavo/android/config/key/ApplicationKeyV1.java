/*
 * Parses and checks a versioned API key made of five parts separated by "g": version, app key,
 * server type, profile id and checksum. isValid parses the parts, stores the profile and server
 * type in fields, rejects on-premise keys that still use the default server URL, and verifies the
 * checksum. apply then reads those fields, so it only has an effect after a successful isValid.
 */
package com.norvavo.android.config.key;

import android.text.TextUtils;

import com.norvavo.android.config.Configuration;
import com.norvavo.android.log.LibLog;

public class ApplicationKeyV1 extends ApplicationKey {

    /**
     * A lowercase hex checksum from checksumAdler32 never contains "g", so it cannot split the
     * checksum part.
     */
    static final String NEW_KEYS_SEPARATOR = "g";

    ServerType serverType = ServerType.UNKNOWN;
    ProfileId profileId = ProfileId.UNKNOWN;

    public ApplicationKeyV1(Configuration configuration) {
        super(configuration);
    }

    @Override
    public void apply() {
        // Only BETA profiles change the configuration; the server URL is replaced only for SAAS,
        // while betaEnabled is set for any BETA key.
        if(profileId == ProfileId.BETA) {
            if(serverType == ServerType.SAAS) {
                configuration.serverURL = "https://beta.service.example";
            }
            configuration.betaEnabled = true;
        }
    }

    @Override
    public boolean isValid() {
        boolean result;

        // The version check runs first; the other parts are parsed only for a five-part key whose
        // first part is the integer 1.
        if (!TextUtils.isEmpty(configuration.apiKey) && extractVersion() == 1) {
            profileId = extractProfileId();
            if (profileId != ProfileId.UNKNOWN) {

                serverType = extractServerType();
                if (serverType != ServerType.UNKNOWN) {
                    // An on-premise key must come with a server URL other than the default one,
                    // otherwise it is rejected before the checksum is checked.
                    if (serverType == ServerType.ON_PREMISE && "https://sdk.service.example".equals(configuration.serverURL)) {
                        LibLog.e("SDK", "ON_PREMISE server type requires server URL different than https://sdk.service.example");
                        result = false;
                    } else {
                        String apikeyChecksum = extractChecksum();
                        result = validateChecksum(configuration.apiKey, apikeyChecksum);
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    boolean validateChecksum(String apiKey, String receivedChecksum) {
        boolean result;
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(receivedChecksum)) {
            result = false;
        } else {
            // The checksum covers the key with the checksum text removed, for example
            // "1gabcgXgYgc0ffee" is checked on "1gabcgXgYg", trailing separator included.
            String retrievedChecksum = checksumAdler32(apiKey.replace(receivedChecksum, ""));
            result = receivedChecksum.equals(retrievedChecksum);
        }
        return result;
    }

    public String[] split() {
        // String.split drops trailing empty parts, so a key ending in "g" yields fewer than five
        // parts and fails the length checks below.
        return configuration.apiKey == null ? new String[]{} : configuration.apiKey.split(NEW_KEYS_SEPARATOR);
    }

    int extractVersion() {
        int result = -1;
        String[] split = split();
        // Any part count other than five gives -1, which isValid treats as invalid.
        if (split.length == 5) {
            try {
                result = Integer.parseInt(split[0]);
            } catch (NumberFormatException e) {
                result = -1;
            }
        }
        return result;
    }

    String extractAppKey() {
        String result = null;
        String[] split = split();
        if (split.length == 5) {
            result = split[1];
        }
        return result;
    }

    ServerType extractServerType() {
        ServerType result = ServerType.UNKNOWN;
        String[] split = split();
        if (split.length == 5) {
            // Strings not recognised by fromString give whatever value it returns for them;
            // isValid rejects the key only when that value is UNKNOWN.
            result = ServerType.fromString(split[2]);
        }
        return result;
    }

    ProfileId extractProfileId() {
        ProfileId result = ProfileId.UNKNOWN;
        String[] split = split();
        if (split.length == 5) {
            result = ProfileId.fromString(split[3]);
        }
        return result;
    }

    String extractChecksum() {
        String result = null;
        String[] split = split();
        if (split.length == 5) {
            result = split[4];
        }
        return result;
    }

}
