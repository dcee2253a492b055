/*
 * Turns the server's login reply into a status, a session key, a Bootstrap and a list of test
 * cycles. getDefault is the fallback, with UNKNOWN status, a locally generated key, the default
 * bootstrap and an empty test cycle list. Status strings map onto the nested enum
 * case-insensitively, and anything unrecognised becomes UNKNOWN. equals, hashCode and toString
 * cover all four fields and tolerate nulls.
 */
package com.norvavo.android.protocol.login;

import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.session.Session;
import com.norvavo.android.session.TestCycle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginResponse {
    public static enum Status {
        OK,
        BAD_REQUEST,
        BAD_CREDENTIALS,
        BAD_APPLICATION,
        BAD_MODE,
        BAD_LIBRARY,
        BAD_ENVIRONMENT,
        APPLICATION_INACTIVE,
        TOO_MANY_DEVICES,
        BAD_CONDITION,
        BAD_TIMESTAMP,
        INTERNAL_ERROR,
        API_EXCEPTION,
        UNKNOWN;

        /**
         * Compares against the constant names ignoring case, so "ok" and "OK" both give OK; null,
         * empty or unlisted text gives UNKNOWN.
         */
        public static Status fromString(String str) {
            if (str != null) {
                for (Status s : Status.values()) {
                    if (str.equalsIgnoreCase(s.name())) return s;
                }
            }
            return UNKNOWN;
        }
    }

    public Status status;
    public String sessionKey;
    public Bootstrap bootstrap;
    public List<TestCycle> testCycles;

    public static LoginResponse fromJson(JSONObject jsonObject) {
        LoginResponse loginResponse = new LoginResponse();

        // A missing status key yields the empty string, which matches no constant and so becomes
        // UNKNOWN.
        loginResponse.status = Status.fromString(jsonObject.optString("status", ""));
        // Java evaluates the fallback argument on every call, so a local session key is generated
        // even when the server sent one; it is kept only when session_key is absent.
        loginResponse.sessionKey = jsonObject.optString("session_key", Session.generateLocalSessionKey());
        // A missing or non-object bootstrap entry gives null here, which Bootstrap.fromJSONObject
        // turns into its default.
        loginResponse.bootstrap = Bootstrap.fromJSONObject(jsonObject.optJSONObject("bootstrap"));
        loginResponse.testCycles = TestCycle.fromJsonArray(jsonObject.optJSONArray("ut_test_cycles"));

        return loginResponse;
    }

    public static LoginResponse getDefault() {
        LoginResponse loginResponse = new LoginResponse();

        loginResponse.status = Status.UNKNOWN;
        loginResponse.sessionKey = Session.generateLocalSessionKey();
        loginResponse.bootstrap = Bootstrap.getDefault();
        loginResponse.testCycles = new ArrayList<TestCycle>();

        return loginResponse;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "status=" + status +
                ", sessionKey='" + sessionKey + '\'' +
                ", bootstrap=" + bootstrap +
                ", testCycles=" + testCycles +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LoginResponse that = (LoginResponse) o;

        if (bootstrap != null ? !bootstrap.equals(that.bootstrap) : that.bootstrap != null) return false;
        if (sessionKey != null ? !sessionKey.equals(that.sessionKey) : that.sessionKey != null) return false;
        if (status != that.status) return false;
        if (testCycles != null ? !testCycles.equals(that.testCycles) : that.testCycles != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        result = 31 * result + (bootstrap != null ? bootstrap.hashCode() : 0);
        result = 31 * result + (testCycles != null ? testCycles.hashCode() : 0);
        return result;
    }
}
