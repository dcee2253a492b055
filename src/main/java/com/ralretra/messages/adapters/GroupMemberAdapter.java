/*
 * Base list adapter for group members. The constructor injects the SIP manager and the contact
 * repository, then keeps a layout inflater from the activity. copyFrom replaces the member list
 * and thread id from a ChatState and then calls the subclass's refresh. getView always defers to
 * the subclass's bindView. loadAvatar shows a member's contact photo, using a contact lookup only
 * when the member has a contact id.
 */
package com.ralretra.messages.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralretra.VippieApplication;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.BitmapCallbacks;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupMemberAdapter extends BaseAdapter {

	/**
	 * Group members to show on screen.
	 */
	List<GroupMember> items;

	/**
	 * Set by injection in the constructor, together with avatarLoader; both are null before that
	 * call.
	 */
	SipManager2 sipService;

	ContactsRepository avatarLoader;

	protected Activity activity;
	/**
	 * The callback ignores bitmaps that load later, so loadAvatar shows only the bitmap that
	 * loadContactPhoto returns directly.
	 */
	private BitmapCallbacks.BitmapCallback<Contact> avatarCallback = new BitmapCallbacks.BitmapCallback<Contact>()
	{

		@Override
		public void onBitmapLoaded(Bitmap avatar) {

		}
	};
	protected String threadId;
	protected LayoutInflater inflater;
	public GroupMemberAdapter(final Activity activity) {
		// Injection runs first, so sipService and avatarLoader are set before any subclass code
		// can use them.
		VippieApplication.getInstance().components.inject(this);
		this.activity = activity;
		items = new ArrayList<GroupMember>();
		inflater = this.activity.getLayoutInflater();
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup container) {
		return bindView(position, convertView);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}

	protected abstract void refresh();

	protected abstract View bindView(int position, View view);

	/**
	 * items and threadId are assigned before refresh, so refresh works on the new list. The
	 * ChatState's list is assigned by reference.
	 */
	public final void copyFrom(final ChatState chatState) {
		this.items = chatState.members;
		threadId = chatState.id;
		refresh();
	}

	/**
	 * Loads avatar for a specified group member.
	 *
	 * @param view
	 *            the image view where avatar will be loaded
	 * @param member
	 *            group member to load avatar for.
	 */
	final void loadAvatar(ImageView view, ContactMember member) {

		long contactId = member.contactId;

		Contact contact = null;

		// A contactId of -1 means no contact; contact then stays null and is still passed to
		// loadContactPhoto.
		if(contactId != -1)
		{
			contact = avatarLoader.findContactById(contactId, true);
		}
		Bitmap debugAvatar = avatarLoader.loadContactPhoto(contact,
				avatarCallback);
		AvatarUpdaterFactory.create().setAvatar(view,
				debugAvatar);

	}

}
