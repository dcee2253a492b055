package com.ralretra.contacts.avatar2;

/**
 * Avatar display for AvatarUpdater.Mode.GROUP, the mode DeviceInfo.contactsSourceId selects
 * (written from AvatarUpdaterFactory, its only caller). It shows avatars as ContactAvatarUpdater does.
 */
public final class GroupAvatarUpdater extends ContactAvatarUpdater {
}
