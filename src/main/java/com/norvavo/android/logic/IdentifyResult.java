/*
 * Maps a protocol status string to an identify outcome: OK to OK, BAD_APPLICATION to
 * WRONG_APPLICATION, and every other status to OFFLINE. As a result fromString never yields
 * WRONG_MODE or WRONG_LIBRARY, and isOK counts OFFLINE as success.
 */
package com.norvavo.android.logic;

import com.norvavo.android.util.Protocol;

public enum IdentifyResult {
    OK, WRONG_APPLICATION, WRONG_MODE, WRONG_LIBRARY, OFFLINE;

    public final boolean isOK() {
        return this == OK || this == OFFLINE;
    }

    public static IdentifyResult fromString(String value) {
        Protocol.SC.StatusType statusType = Protocol.SC.StatusType.fromString(value);
        IdentifyResult result;
        switch (statusType) {
            case OK:
                result = OK;
                break;
            case BAD_APPLICATION:
                result = WRONG_APPLICATION;
                break;
            default:
                result = OFFLINE;
                break;
        }
        return result;
    }
}
