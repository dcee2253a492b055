/*
 * Sends the join request for the fragment's group with the user's number and shows the joining
 * progress dialog; onGroupLoaded also calls it directly with a null view.
 */
package com.ralretra.messages;

import android.view.View;

import com.ralretra.connect.R;

final class JoinGroupClickListener implements View.OnClickListener {
	final GroupChatFragment fragment;
	
	JoinGroupClickListener(final GroupChatFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(final View v) {
		fragment.provider.joinGroup(fragment.getGroupId(),
				GroupChatFragment.getPhoneNumber());
		fragment.showProgress(R.string.gc_appending_msg);
		fragment.progressDialog.show();
	}
}
