/*
 * Holds the server-sent bootstrap: a Permission, a BootstrapConfiguration and an Update.
 * fromJSONObject parses each part with that part's own parser and falls back to getDefault when
 * the whole object is missing. toJson writes the same three keys back out.
 */
package com.norvavo.android.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrap {

    public Permission permission;
    public BootstrapConfiguration configuration;
    /**
     * Unlike the two public fields, the update is fixed at construction and reachable only through
     * getUpdate.
     */
    private final Update update;

    public Update getUpdate() {
        return update;
    }

    public static Bootstrap fromJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return Bootstrap.getDefault();
        } else {
            // optString returns the empty string for an absent key, and Permission.fromString maps
            // that to NONE, whereas getDefault uses DONT_LOG.
            Permission permission = Permission.fromString(jsonObject.optString("permissions"));
            BootstrapConfiguration configuration = BootstrapConfiguration.fromJSONObject(jsonObject.optJSONObject("configuration"));
            Update update = Update.fromJson(jsonObject.optJSONObject("update"));
            return new Bootstrap(permission, configuration, update);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("permissions", permission.toString());
            json.put("configuration", configuration.toJson());
            json.put("update", update.toJson());
        } catch (JSONException e) {
        }
        return json;
    }

    public Bootstrap(Permission permission, BootstrapConfiguration configuration, Update update) {
        this.permission = permission;
        this.configuration = configuration;
        this.update = update;
    }

    public BootstrapConfiguration getConfiguration() {
        return configuration;
    }

    public static Bootstrap getDefault() {
        return new Bootstrap(Permission.DONT_LOG, BootstrapConfiguration.getDefault(),Update.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bootstrap)) return false;

        Bootstrap that = (Bootstrap) o;

        // The fields are compared directly, so equals and hashCode rely on all three parts being
        // non-null, as the parsers and getDefault provide.
        if (!configuration.equals(that.configuration)) return false;
        if (permission != that.permission) return false;
        if (!update.equals(that.update)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = update.hashCode();
        result = 31 * result + permission.hashCode();
        result = 31 * result + configuration.hashCode();
        return result;
    }
}
