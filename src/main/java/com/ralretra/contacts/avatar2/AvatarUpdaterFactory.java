/*
 * Picks the avatar updater from DeviceInfo.contactsSourceId: CONTACT gives ContactAvatarUpdater,
 * GROUP gives GroupAvatarUpdater, and any other value returns null.
 */
package com.ralretra.contacts.avatar2;

import com.ralretra.util.DeviceInfo;

public final class AvatarUpdaterFactory {

    public static AvatarUpdater create() {
        AvatarUpdater result = null;
        switch (DeviceInfo.contactsSourceId) {
        case AvatarUpdater.Mode.CONTACT:
            result = new ContactAvatarUpdater();
            break;
        case AvatarUpdater.Mode.GROUP:
            result = new GroupAvatarUpdater();
            break;

        default:
            break;
        }
        return result;
    }

}
