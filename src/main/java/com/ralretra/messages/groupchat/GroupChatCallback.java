package com.ralretra.messages.groupchat;

/**
 * Abstract class for Group Chat Callback.
 */
public abstract class GroupChatCallback {

	/**
	 * Performs when a response could not be read as JSON; the response is parsed as an integer instead.
	 * 
	 * @param id the parsed response, or -1 if it is not an integer.
	 */
	public void onIdParsed(final int id) {
	}

	/**
	 * Performs when blank response has been received.
	 */
	public abstract void onEmptyResponse();

	/**
	 * Performs when a group has been created successful.
	 * 
	 * @param id id of the created group
	 */
	public void onGroupCreated(final long id) {
	}

	/**
	 * Performs the group has been loaded.
	 * 
	 * @param group the loaded group
	 */
	public void onGroupLoaded(final ChatState group) {
	}

	/**
	 * Performs after members has been added to the group.
	 * 
	 * @param response json response.
	 */
	public void onMembersAdded(final String response) {
	}

	/**
	 * Performs after members has been removed from the group.
	 * 
	 * @param response json response.
	 */
	public void onMembersRemoved(final String response) {
	}

	/**
	 * Performs after current user joined the group.
	 */
	public void onGroupJoined() {
	}

	/**
	 * Performs after current user left a group.
	 * 
	 * @param response json response.
	 */
	public void onGroupLeft(final String response) {
	}

	/**
	 * Performs after subject has been set.
	 * 
	 * @param response json response.
	 */
	public void onSubjectSet(final String response) {
	}

	/**
	 * Performs after message has been sent to the group.
	 */
	public void onMessageSent() {
	}

	/**
	 * Performs after admin has been added.
	 * 
	 * @param response json response.
	 */
	public void onAdminAdded(final String response) {
	}

	/**
	 * Performs after admin has been removed.
	 * 
	 * @param response json response.
	 */
	public void onAdminRemoved(final String response) {
	}
}
