/*
 * OK handler for the remove-member dialog; it sends the delete request for the member captured
 * when the dialog was built.
 */
package com.ralretra.messages;

import android.view.View;

import com.ralretra.messages.groupchat.ContactMember;

final class RemoveMemberClickListener implements View.OnClickListener {
	final GroupChatFragment fragment;
	final ContactMember member;
	
	RemoveMemberClickListener(final GroupChatFragment fragment,
			final ContactMember member) {
		this.fragment = fragment;
		this.member = member;
	}
	
	@Override
	public void onClick(final View v) {
		fragment.removeMember(member);
	}
}
