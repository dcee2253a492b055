package com.ralretra.messages.groupchat;

import java.util.List;

/**
 * Provide access to the group chat local cache.
 */
public interface GroupRepository {
	/**
	 * Instance change listener for object state changes
	 */
	public interface GroupChangeListener {

	  /**
		 * Performs when the object state changed.
		 * 
		 * @param id group ID
		 */
		void onGroupChanged(final long id);
	}

	/**
	 * Registers a listener for onGroupChanged; adding the same listener twice keeps one entry.
	 */
	void addListener(final GroupChangeListener listener);

	void removeListener(final GroupChangeListener listener);

	/**
	 * Saves the group.
	 * 
	 * @param id    group ID
	 * @param group Instance of {@link ChatState}
	 */
	void saveGroup(final long id, final ChatState group);

	/**
	 * Updates the group status.
	 * 
	 * @param id     group ID
	 * @param status group chat state
	 */
	void updateStatus(final long id, final int status);

	/**
	 * Performs to get ChatState instance.
	 * 
	 * @param id group ID
	 * @return instance of {@link ChatState}
	 */
	ChatState getGroup(final long id);

	/**
	 * Performs to get group chat status.
	 * 
	 * @param id group ID
	 * @return group chat {@link ChatState} status integer value
	 */
	int getStatus(final long id);

	/**
	 * @param id Group chat id
	 * @return {@link GroupMember GroupMember} list for a specific GroupId
	 */
	List<GroupMember> getMembers(final long id);

	/**
	 * Performs to delete group.
	 * @param id Group chat id
	 */
	void deleteGroup(final long id);
}
