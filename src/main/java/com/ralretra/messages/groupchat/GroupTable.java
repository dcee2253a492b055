package com.ralretra.messages.groupchat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretra.DatabaseHelper;

/**
 * Store/retrieve<br/>
 * A class provides database features necessary to store a {@link ChatState} instance.
 */
public final class GroupTable {
	final SQLiteDatabase database = DatabaseHelper.getDatabase();

	/**
	 * Shares this class's database handle; member rows are filtered by the same chat_id condition
	 * as groups.
	 */
	GroupMemberTable members = new GroupMemberTable();

	/**
	 * @param id Group chat table id
	 * @return {@link ChatState} status
	 */
	public final int getStatus(final long id) {
		final ChatState group = findGroup(String.valueOf(id));
		return group != null ? group.status : ChatState.GroupChatState.UNKNOWN;
	}

	/**
	 * Returns Group Chat State Object from group chat id
	 * 
	 * @param id Group chat table id
	 * @return {@link ChatState} Group chat state object
	 */
	public final ChatState findGroup(final String id) {
		final String condition = String.format("%s = ?", "chat_id");
		final String[] conditionArgs = { id };
		// The id is bound as a selection argument, so it needs no escaping.
		Cursor cursor =
		  database.query(true, "group_chat_groups",
		    new String[] { "chat_id", "subject", "owner",
		        "date", "status" }, condition, conditionArgs, null, null, null, null);

		final ChatState group;
		// Only the first matching row is used. The status column holds an index into
		// GroupChatState.values(), so a value outside that range throws.
		if (cursor.moveToNext()) {
			group = new ChatState(cursor.getString(1), cursor.getString(2), cursor.getString(3), members.queryMembers(
			  condition, conditionArgs), ChatState.GroupChatState.values()[cursor.getInt(4)]);
		} else {
			group = null;
		}
		// Closed before returning so the cursor is not leaked when no row matches.
		cursor.close();
		return group;
	}
}
