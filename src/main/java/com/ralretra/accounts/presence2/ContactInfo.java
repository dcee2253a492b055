/*
 * Immutable contact record built from a VersionInfo and a chat id, copying several VersionInfo
 * fields under new names and leaving lastActive null.
 */
package com.ralretra.accounts.presence2;

import com.ralretra.networking.model.VersionInfo;

import java.util.Date;

public final class ContactInfo {
    public final int id;
    public final String name;
    public final String phone;
    public final Date lastActive;
    public final String statusMessage;
    public final boolean visible;
    public final String sourceKey;
    public final String avatarUrl;

    public ContactInfo(VersionInfo versionInfo, String chatId) {
        this.id = versionInfo.clientId;
        this.name = versionInfo.login;
        // Visible only when appVersion is exactly "1"; a null or any other value gives false.
        this.visible = "1".equals(versionInfo.appVersion);
        this.statusMessage = versionInfo.timestamp;
        this.avatarUrl = versionInfo.appVersionDate;
        this.phone = versionInfo.timestampText;
        this.sourceKey = chatId;
        this.lastActive = null;
    }
}
