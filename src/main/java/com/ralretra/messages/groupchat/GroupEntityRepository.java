package com.ralretra.messages.groupchat;

import android.content.ContentValues;

import com.ralretra.commons.util.Log;
import com.ralretra.messages.groupchat.GroupMember.MemberStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Repository Group Chat local store.
 */
public class GroupEntityRepository implements GroupRepository {

	private GroupTable groupStore;
	private static GroupEntityRepository instance;
	private Set<GroupChangeListener> listeners;

	/**
	 * Class constructor
	 */
	protected GroupEntityRepository() {
		groupStore = new GroupTable();
		// Copy-on-write set: notification walks a snapshot, adding a listener meanwhile does not
		// throw, and duplicates are ignored.
		listeners = new CopyOnWriteArraySet<GroupChangeListener>();
	}

	/**
	 * Gets object instance.
	 * 
	 * @return {@link GroupRepository} instance
	 */
	public static GroupRepository getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		synchronized (GroupEntityRepository.class) {
			if (instance == null) {
				instance = new GroupEntityRepository();
			}
		}
		return instance;
	}

	/**
	 * Adds {@link GroupChangeListener listener}
	 * 
	 * @param listener GroupChangeListener
	 */
	@Override
	public final void addListener(final GroupChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void removeListener(final GroupChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Saves Group Chat Group data;
	 * 
	 * @param id    Group chat table id
	 * @param group {@link ChatState}
	 */
	@Override
	public final synchronized void saveGroup(final long id, final ChatState group) {
		if (groupStore.findGroup(String.valueOf(id)) != null) {
			if (group != null) {
				final ContentValues values = new ContentValues();
				values.put("chat_id", id);
				values.put("subject", group.subject);
				values.put("owner", group.owner);
				values.put("date", group.date);
				// Stored as status minus one, e.g. 3 is written as 2. A status of 0 keeps the
				// status read back for this group.
				values.put("status", group.status != 0 ? group.status - 1
				  : groupStore.getStatus(id) - 1);
				groupStore.database.update("group_chat_groups", values, "chat_id = ?",
				  new String[] { String.valueOf(id) });
				final GroupMemberTable memberTable = groupStore.members;

				List<GroupMember> existing = memberTable.getMembers(String.valueOf(id));
				// Member lists are compared by login only. Stored {a, b} and incoming {b, c}: c is
				// inserted, b updated, a marked DELETED.
				List<GroupMember> membersRemaining = new ArrayList<GroupMember>(group.members);
				List<GroupMember> membersExisting = new ArrayList<GroupMember>(group.members);
				List<GroupMember> membersRemoved = new ArrayList<GroupMember>(existing);

				membersRemaining.removeAll(existing);
				membersExisting.retainAll(existing);
				membersRemoved.removeAll(group.members);

				memberTable.insertMembers(id, membersRemaining);
				memberTable.updateMembers(id, membersExisting);
				// Members that vanished keep their rows, marked DELETED rather than removed.
				memberTable.setMembersStatus(id, membersRemoved, MemberStatus.DELETED);
			}
		} else if (group != null) {
			final ContentValues values = new ContentValues();
			values.put("chat_id", id);
			values.put("subject", group.subject);
			values.put("owner", group.owner);
			values.put("date", group.date);
			// A newly seen group always starts as UNKNOWN, whatever status it carries.
			values.put("status", ChatState.GroupChatState.UNKNOWN - 1);
			groupStore.database.insert("group_chat_groups", null, values);
			groupStore.members.insertMembers(id, group.members);
		}
		// Listeners are told even when group is null and nothing was written.
		notifyChanged(id);
	}

	/**
	 * Updates Group Chat Group Information.
	 * 
	 * @param id     Group chat table id.
	 * @param status group status
	 */
	@Override
	public final synchronized void updateStatus(final long id, final int status) {
		// Does nothing for an unknown group and notifies no listener. Stored as status minus one.
		if (groupStore.findGroup(String.valueOf(id)) != null) {
			ContentValues dValues = new ContentValues();
			dValues.put("status", status - 1);
			groupStore.database.update("group_chat_groups", dValues, "chat_id = ?",
			  new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Reads Group Chat Group Information.
	 * 
	 * @param id Group chat table id.
	 * @return {@link ChatState} group chat
	 */
	@Override
	public final synchronized ChatState getGroup(final long id) {
		return groupStore.findGroup(String.valueOf(id));
	}

	/**
	 * Gets the group status.
	 * 
	 * @param id Group chat table id
	 * @return group status
	 */
	@Override
	public final synchronized int getStatus(final long id) {
		return groupStore.getStatus(id);
	}

	/**
	 * Gets Group Members
	 * 
	 * @param id id Group chat table id
	 * @return {@link GroupMember} List.
	 */
	@Override
	public final synchronized List<GroupMember> getMembers(final long id) {
		return groupStore.members.getMembers(String.valueOf(id));
	}

	@Override
	public final synchronized void deleteGroup(final long id) {
		// Deletes the group row, then its member rows; listeners are not notified.
		if (groupStore.findGroup(String.valueOf(id)) != null) {
			final String condition = String.format("%s = ?", "chat_id");
			final String[] conditionArgs = { String.valueOf(id) };

			groupStore.database.delete("group_chat_groups", condition, conditionArgs);
			GroupMemberTable members = groupStore.members;
			final String condition2 = String.format("%s = ?", "chat_id");
			final String[] conditionArgs2 = { String.valueOf(id) };
			members.database.delete("group_chat_members", condition2, conditionArgs2);
		}
	}

	private void notifyChanged(final long id) {
		// Listeners are called synchronously on the caller's thread.
		Log.e("GroupEntityRepository: onChange group " + id);
		for (GroupChangeListener listener : listeners) {
			listener.onGroupChanged(id);
		}
	}
}
