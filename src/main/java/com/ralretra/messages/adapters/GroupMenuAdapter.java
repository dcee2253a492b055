/*
 * Shows a group's members as menu rows with name, status, admin label and avatar. refresh builds
 * the displayed list on a worker thread. It drops deleted and departed members, sorts the rest by
 * name and puts the local user last, then posts the result to a Handler. The Handler applies the
 * result only if it comes from the latest refresh, reports the member count to the listener and
 * redraws. bindView fills each row from the resulting ContactMember, and getCount and getItem read
 * that list rather than the base class's items.
 */
package com.ralretra.messages.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.messages.GroupChatFragment;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.util.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class GroupMenuAdapter extends GroupMemberAdapter {

	/**
	 * Of these callbacks, this adapter itself calls only onMemberCountChanged.
	 */
	public interface GroupMenuListener {
		void onMemberRemoved(GroupMember member);

		void onMemberInvited(GroupMember member);

		void onMemberCountChanged(int memberCount);

        void onMemberPromoted(GroupMember selected);


    }

	/**
	 * The list actually shown. Only the handler replaces it, on the thread that created the
	 * adapter.
	 */
	private List<ContactMember> members = new ArrayList<ContactMember>();

	/**
	 * Incremented by each refresh; only the list built by the latest refresh is applied.
	 */
	private final AtomicInteger refreshGeneration = new AtomicInteger();

    public boolean adminMode;

	public GroupMenuListener listener;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the adapter. The
	 * list swap and notifyDataSetChanged therefore run on that thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				// Stale results are dropped. For example, if refreshes 1 and 2 were started and
				// the list from 1 arrives after the generation became 2, arg1 is 1, which is not
				// 2, and it is ignored.
				if (msg.arg1 != refreshGeneration.get()) {
					break;
				}
				List<GroupMember> newItems = (List<GroupMember>) msg.obj;
				members = new ArrayList<ContactMember>((List) newItems);
				if (listener != null) {
					// The reported count includes every entry in the new list whose status is not
					// DELETED, including the self entry appended last.
					int count = 0;
					for (GroupMember g : newItems) {
						if (g.status != GroupMember.MemberStatus.DELETED) {
							count++;
						}
					}
					listener.onMemberCountChanged(count);
				}
				notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Constructor
	 */
	public GroupMenuAdapter(final Activity activity) {
		super(activity);
	}

	/**
	 * @see android.widget.BaseAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return members.size();
	}

	/**
	 * @see android.widget.BaseAdapter#getItem(int)
	 */
	@Override
	public Object getItem(final int position) {
		return this.members.get(position);
	}

	/**
	 * @see com.ralretra.messages.adapters.GroupMemberAdapter#bindView(int,
	 *      android.view.View)
	 */
	@Override
	protected View bindView(final int position, View view) {

		ViewHolder holder;

		ContactMember member = (ContactMember) this.getItem(position);


		// The first use of a row inflates the layout and caches the found views in a ViewHolder
		// tag; recycled rows reuse that tag.
		if (view == null) {
			View root = inflater.inflate(R.layout.group_chat_menu_user_row,
					null);

			holder = new ViewHolder();
			holder.container = (LinearLayout) root
					.findViewById(R.id.gc_menu_user_container);
			holder.nameView = (TextView) root
					.findViewById(R.id.gc_menu_user_name);
			holder.statusIcon = (ImageView) root
					.findViewById(R.id.gc_menu_user_status_icon);
			holder.statusView = (TextView) root
					.findViewById(R.id.gc_menu_user_status);
			holder.adminView = (TextView) root
					.findViewById(R.id.gc_menu_user_admin);
			holder.avatarView = (ImageView) root
					.findViewById(R.id.avatar_image);
			holder.avatarStatusIcon = (ImageView) root
					.findViewById(R.id.avatar_status_icon);

			holder.removeButton = (ImageButton) root
					.findViewById(R.id.gc_menu_remove_user);

			root.setTag(holder);

			view = root;
		} else {
			holder = (ViewHolder) view.getTag();
		}

		/**
		 * Name
		 */

		if (member.login.equals(GroupChatFragment.getLogin())) {
			holder.nameView.setText(R.string.gc_me_text);
		} else {

			String contact = member.contactName;

			holder.nameView.setText(contact);
		}

        /**
		 * Status
		 */
        int iconResource = R.drawable.ic_gc_waiting;

        // Statuses without a case keep the waiting icon.
        switch (member.status) {
            case LEFT:
                iconResource = R.drawable.ic_gc_left;
                break;
            case JOINED:
                iconResource = R.drawable.ic_gc_joined;
                break;
            case WAITING:
                iconResource = R.drawable.ic_gc_waiting;
                break;
            default:
                break;
        }


		holder.statusIcon.setBackgroundResource(iconResource);
		// The status icon is hidden by default; only a non-admin member in WAITING makes it
		// visible.
		holder.statusIcon.setVisibility(View.GONE);

        /**
		 * Admin
		 */

        if (this.adminMode) {
            holder.adminView.setVisibility(View.VISIBLE);
        } else {
            holder.adminView.setVisibility(View.GONE);
        }
		Resources r = VippieApplication.getAppContext().getResources();

        if (member.admin) {
            holder.adminView.setVisibility(View.VISIBLE);
            holder.adminView.setText(R.string.gc_group_admin);
            holder.adminView.setTextColor(r.getColor(R.color.vippie_orange));
        } else {
            // A non-admin JOINED member shows green joined text, visible according to adminMode. A
            // WAITING member hides the label and shows the status icon instead.
            if (member.status.equals(GroupMember.MemberStatus.JOINED)) {
                holder.adminView.setText(R.string.gc_status_joined);
                holder.adminView.setTextColor(r.getColor(R.color.vippie_green));
            } else if (member.status.equals(GroupMember.MemberStatus.WAITING)) {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.adminView.setVisibility(View.GONE);
            }

        }

		/**
		 * Avatar
		 */
		final String address = member.login;
		boolean isMe = address.equals(GroupChatFragment.getLogin());
		boolean avatarSet = false;

		ImageView avatarImage = holder.avatarView;

		// Avatar sources in order: own profile avatar, then the saved thumbnail when getThumbnailFilename
		// is not the string "null", then the contact photo.
		if (isMe) {
			android.graphics.Bitmap avatar = UserProfileService.loadAvatar();
			if (avatarImage != null) {
				AvatarUpdaterFactory.create().setAvatar(avatarImage,
						avatar);
			}
		} else if (!"null".equals(sipService.getAvatarManager()
                .getThumbnailFilename(address))) {

            // The thumbnail is read from the avatars storage folder as <login>_thumbnail.jpg.
            Bitmap bm = BitmapFactory.decodeFile(
                    StorageUtils.resolvePath("avatars/") + address
                            + "_thumbnail.jpg");

            // When setAvatar reports false, the contact photo from the base class is used instead.
            avatarSet = AvatarUpdaterFactory.create().setAvatar(avatarImage, bm);
			if (!avatarSet)
				super.loadAvatar(avatarImage,member);

		} else
		{
			super.loadAvatar(avatarImage,member);
		}

		/**
		 * Online Status
		 */
		holder.avatarStatusIcon.setVisibility(View.GONE);
		return view;
	}

	/**
	 * @see com.ralretra.messages.adapters.GroupMemberAdapter#refresh()
	 */
	@Override
	protected void refresh() {
		// The generation is taken on the calling thread before the worker starts, so each worker
		// carries its own number.
		final int generation = refreshGeneration.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ContactMember> newItems = new ArrayList<ContactMember>(
						items.size());
				GroupMember self = null;
				for (GroupMember m : items) {
					// Self is the member whose login equals GroupChatFragment.getLogin().
					if (m.login.equals(GroupChatFragment.getLogin())) {
						self = m;
					}

					// Only members that are neither DELETED nor LEFT are listed. The self entry is
					// skipped here so it can be added after sorting.
					if (m.status != GroupMember.MemberStatus.DELETED
							&& m.status != GroupMember.MemberStatus.LEFT) {
						if (m.equals(self)) {
							continue;
						}
						ContactMember cm = new ContactMember(m);
						newItems.add(cm);
					}
				}
				// Sorting ignores case, and self is then appended last whatever its status.
				// Members "Zoe", "adam" and self become adam, Zoe, self.
				Collections.sort(newItems, new NameComparator(GroupMenuAdapter.this));
				newItems.add(new ContactMember(self));
				// The generation travels in arg1 so the handler can tell whether this result is
				// still current.
				Message msg = updateHandler.obtainMessage(0, generation, 0, newItems);
				updateHandler.sendMessage(msg);
			}
		}

		).start();
	}

	static final class ViewHolder {
		public LinearLayout container;
		public TextView nameView;
		public ImageView statusIcon;
		public TextView statusView;
		public TextView adminView;
		public ImageView avatarView;
		public ImageView avatarStatusIcon;
		public ImageButton removeButton;
	}

}
