/*
 * Carries the identify reply: its result, bootstrap, user list and splash message. fromJson reads
 * these four fields from the server's JSON, and getDefault supplies an offline fallback. toJson
 * writes the fields back under the same four keys that fromJson reads.
 */
package com.norvavo.android.protocol.identify;

import com.norvavo.android.common.User;
import com.norvavo.android.logic.IdentifyResult;
import com.norvavo.android.protocol.JsonUtils;
import com.norvavo.android.protocol.model.Bootstrap;
import com.norvavo.android.protocol.model.BootstrapConfiguration;
import com.norvavo.android.protocol.model.SplashMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyResponse {
  public static final String TAG = IdentifyResponse.class.getSimpleName();

  /**
   * Outcome of the identify call; OFFLINE by default
   */
  IdentifyResult result;
  Bootstrap bootstrap;
  List<User> users;
  SplashMessage splashMessage;

  public IdentifyResult getResult() {
    return result;
  }

  public Bootstrap getBootstrap() {
    return bootstrap;
  }

  public BootstrapConfiguration getConfiguration() {
    // Delegates to the bootstrap, so it needs a non-null bootstrap.
    return bootstrap.getConfiguration();
  }

  public List<User> getUsers() {
    return users;
  }

  public SplashMessage getSplashMessage() {
    return splashMessage;
  }

  public IdentifyResponse(IdentifyResult result, Bootstrap bootstrap, List<User> users,
      SplashMessage splashMessage) {
    this.result = result;
    this.bootstrap = bootstrap;
    this.users = users;
    this.splashMessage = splashMessage;
  }

  public static IdentifyResponse fromJson(JSONObject json) {
    // The opt getters do not throw on missing keys. A missing status gives an empty string, and
    // missing objects or arrays give null, which are handed to each part's parser as they are.
    String resultString = json.optString("status");
    JSONObject bootstrapJson = json.optJSONObject("bootstrap");
    JSONArray userJson = json.optJSONArray("users");
    JSONObject messageJson = json.optJSONObject("message");

    IdentifyResult result = IdentifyResult.fromString(resultString);
    Bootstrap bootstrap = Bootstrap.fromJSONObject(bootstrapJson);
    List<User> users = User.fromJsonArray(userJson);
    SplashMessage splashMessage = SplashMessage.fromJson(messageJson);

    return new IdentifyResponse(result, bootstrap, users, splashMessage);
  }

  public static IdentifyResponse getDefault() {
    // OFFLINE result with a default bootstrap, an empty user list and an empty splash message,
    // used by ApiResponseCache before any identify reply is stored.
    IdentifyResult result = IdentifyResult.OFFLINE;
    Bootstrap bootstrap = Bootstrap.getDefault();
    List<User> users = new ArrayList<>();
    SplashMessage splashMessage = new SplashMessage();

    return new IdentifyResponse(result, bootstrap, users, splashMessage);
  }

  public String toJson() {
    JSONObject responseBody = new JSONObject();

    JsonUtils.safePut(responseBody, "status", result.toString());
    JsonUtils.safePut(responseBody, "bootstrap", bootstrap.toJson());
    JsonUtils.safePut(responseBody, "users", User.toJson(users));
    JsonUtils.safePut(responseBody, "message", splashMessage.toJson());

    return responseBody.toString();
  }
}
