/*
 * Leaves the fragment's group using the user's number, and removes the conversation thread without
 * waiting for the server reply.
 */
package com.ralretra.messages;

import android.view.View;

final class LeaveGroupClickListener implements View.OnClickListener {
	final GroupChatFragment fragment;
	
	LeaveGroupClickListener(final GroupChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View v) {
		fragment.provider.leaveGroup(fragment.getGroupId(),
				GroupChatFragment.getPhoneNumber());
		fragment.removeThread();
	}
}
