package com.ralretra.contacts.avatar;

/**
 * Observer callbacks may arrive on background threads.
 */
public interface AvatarObserver {

	/**
	 * Callback method to inform about new changed avatar thumbnail.
	 */
	void onThumbnailChanged();

	/**
	 * Callback method to inform about new added full-size avatar
	 * 
	 * @param login Login whose full-size avatar was added
	 */
	void onFullSizeAdded(String login);

	/**
	 * Called after the own full-size avatar is saved and its timestamp is stored.
	 */
	void onOwnAvatarChanged();
}
