/*
 * Builds the identify request body from injected configuration, SDK and app details. Its fields
 * are filled at construction through the Dagger injector so that toJson can read them.
 */
package com.norvavo.android.protocol.identify;

import com.norvavo.android.Applause;
import com.norvavo.android.common.AppInfo;
import com.norvavo.android.common.SdkProperties;
import com.norvavo.android.config.Configuration;
import com.norvavo.android.inject.DaggerInjector;
import com.norvavo.android.logic.ConditionWatcher;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.Request;
import com.norvavo.android.protocol.model.Version;

import org.json.JSONObject;

public class IdentifyRequest  implements Request {
  Configuration configuration;
  SdkProperties sdkProperties;
  AppInfo appInfo;

  public IdentifyRequest() {
    DaggerInjector.get().inject(this);
  }

  @Override
  public String toJson() {
    JSONObject requestBody = new JSONObject();

    JsonUtils.safePut(requestBody, "application_key", configuration.apiKey);
    // The SDK version number and name are wrapped in a Version and nested as its JSON form.
    JsonUtils.safePut(requestBody, "library_version", new Version(
        sdkProperties.getVersionNumber(),
        sdkProperties.getVersionName()).toJson()
    );
    JsonUtils.safePut(requestBody, "application_version", appInfo.getVersion().toJson());
    // Only Mode.QA maps to QA_MODE; any other mode, null included, is sent as MARKET_MODE.
    JsonUtils.safePut(requestBody, "mode", configuration.mode == Applause.Mode.QA ? "QA_MODE" : "MARKET_MODE");
    JsonUtils.safePut(requestBody, "initial_condition", ConditionWatcher.getFullCondition());

    return requestBody.toString();
  }
}
