/*
 * Builds the JSON body for a login call. The constructor requests injection of the configuration,
 * app info, SDK properties and context fields, and toJson reads them to emit library version,
 * mode, application key, package name, application version, an initial condition and a timestamp.
 * A caller may set a raw JSON condition string before serialising; otherwise the current condition
 * from ConditionWatcher is sent.
 */
package com.norvavo.android.protocol.login;

import android.content.Context;

import com.norvavo.android.Applause;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ConditionWatcher;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.Request;
import com.norvavo.android.protocol.model.Version;
import com.norvavo.android.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest implements Request {
    Configuration configuration;
    AppInfo appInfo;
    SdkProperties sdkProperties;
    Context context;

    /**
     * Raw JSON text; null makes toJson send ConditionWatcher's full condition instead.
     */
    String initialCondition;

    public void setInitialCondition(String initialCondition) {
        this.initialCondition = initialCondition;
    }

    public LoginRequest() {
        DaggerInjector.get().inject(this);
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        JsonUtils.safePut(jsonObject, "library_version",
                new Version(sdkProperties.getVersionNumber(), sdkProperties.getVersionName()).toJson());

        // Only QA maps to QA_MODE; every other mode value, including null, is sent as MARKET_MODE.
        JsonUtils.safePut(jsonObject, "mode",
                configuration.mode == Applause.Mode.QA ? "QA_MODE" : "MARKET_MODE");

        JsonUtils.safePut(jsonObject, "application_key", appInfo.getApiKey());

        JsonUtils.safePut(jsonObject, "app_platform_id", context.getPackageName());

        JsonUtils.safePut(jsonObject, "application_version", appInfo.getVersion().toJson());

        // A malformed string does not fail the request: it is replaced by an empty object, so "{x"
        // yields an empty initial_condition.
        if (initialCondition != null) {
            try {
                JsonUtils.safePut(jsonObject, "initial_condition", new JSONObject(initialCondition));
            } catch (JSONException e) {
                JsonUtils.safePut(jsonObject, "initial_condition", new JSONObject());
            }
        } else {
            JsonUtils.safePut(jsonObject, "initial_condition", ConditionWatcher.getFullCondition());
        }

        // Read at serialisation time, so two toJson calls on the same request may carry different
        // timestamps.
        JsonUtils.safePut(jsonObject, "timestamp", Common.getCurrentTimestamp());

        return jsonObject.toString();
    }
}
