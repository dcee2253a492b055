/*
 * Describes an available app update as a version, a download link and a changelog, read from and
 * written to JSON under the three key constants. An update counts as present only when its link is
 * non-empty. A null JSON object maps to the shared EMPTY instance.
 */
package com.norvavo.android.protocol.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    public static final String LINK_KEY = "link";
    public static final String CHANGELOG_KEY = "changelog";
    public static final String VERSION_KEY = "current_version";
    public String link;
    public String changelog;
    public Version version;

    /**
     * Built once when the class loads; since its fields are public and mutable, a change to it
     * shows up in every later fromJson(null) result.
     */
    public static Update EMPTY = getDefault();

	public Update(Version version, String link, String changelog) {
        this.version = version;
		this.link = link;
		this.changelog = changelog;
	}

    public boolean hasUpdate() {
        return !TextUtils.isEmpty(link);
    }

    public static Update getDefault() {
        return new Update(Version.getDefault(), "", "");
    }

    public static Update fromJson(JSONObject json) {
        if (json == null) return EMPTY;

        Version version = Version.fromJSONObject(json.optJSONObject(VERSION_KEY));
        // optString without a fallback gives the empty string for an absent key, so a parsed
        // update without a link reports hasUpdate as false.
        String link = json.optString(LINK_KEY);
        String changelog = json.optString(CHANGELOG_KEY);
        return new Update(version, link, changelog);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(LINK_KEY, link);
            json.put(CHANGELOG_KEY, changelog);
            json.put(VERSION_KEY, version != null ? version.toJson() : null);
        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Update)) return false;

        Update update = (Update) o;

        // equals and hashCode dereference all three fields, so they rely on them being non-null,
        // as getDefault and fromJson produce.
        if (!changelog.equals(update.changelog)) return false;
        if (!link.equals(update.link)) return false;
        if (!version.equals(update.version)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = version.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + changelog.hashCode();
        return result;
    }
}
