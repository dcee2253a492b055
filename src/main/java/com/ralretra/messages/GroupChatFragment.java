/*
 * Drives a group chat screen on top of the shared messages fragment: it creates or joins a group
 * from picked contacts, shows the group's members and settings in a side drawer, and edits the
 * subject, members, admins and avatar. Each edit builds a JSON request with the group id and the
 * user's international number, and runs it as a task on the provider. The provider's callback
 * reports back with a status string, and the group is reloaded only when that status is 200. Group
 * data and membership status live in the shared GroupEntityRepository, keyed by the numeric
 * address. initControllers must run before any request or progress call, because the provider and
 * the dialog are created there.
 */
package com.ralretra.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.accounts.profile.MyProfileActivity;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.NumberInputPanel;
import com.ralretra.contacts.MultipleContactsPicker;
import com.ralretra.contacts.ParacerableContactEntry;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.messages.attachment.ImageCaptureFragmentActivity;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.ChatState.GroupChatState;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupChatCallback;
import com.ralretra.messages.groupchat.GroupChatProvider;
import com.ralretra.messages.groupchat.AddAdminTask;
import com.ralretra.messages.groupchat.CreateGroupTask;
import com.ralretra.messages.groupchat.DelAdminTask;
import com.ralretra.messages.groupchat.DelMemberTask;
import com.ralretra.messages.groupchat.AddMembersTask;
import com.ralretra.messages.groupchat.SetSubjectTask;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.messages.adapters.GroupChatMessageAdapter;
import com.ralretra.messages.dialogs.MessageDialog;
import com.ralretra.messages.items.MessageItem;
import com.ralretra.messages.sending.BaseMessageSender;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.GroupChatDrawer;
import com.ralretra.messages.widget.GroupChatDrawerLayout;
import com.ralretra.networking.request.GcAvatarRequest;
import com.ralretra.networking.request.UploadGcAvatarRequest;
import com.ralretra.sip.GroupChatMessage;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.camera.CropImageActivityNew;
import com.ralretra.util.camera.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupChatFragment extends BaseMessagesFragment {
	private GroupChatDrawerLayout drawerLayout;
	
	private RelativeLayout drawerView;
	
	private GroupChatDrawer chatDrawer;
	
	private LinearLayout bottomBar2;
	
	/**
	 * Set when a picked group is still in the JOINING state. The next onGroupLoaded then sends the
	 * join request instead of showing the group, and clears the flag.
	 */
	private boolean pendingCreate;
	
	/**
	 * Group name shown in the title bar; getSubtitle falls back to the default title string when
	 * it is unset.
	 */
	String title;
	
	/**
	 * Sender address of the message that was last long-pressed, reported by getLocalAddress.
	 */
	private String selectedAddress;
	
	GroupChatProvider provider;
	
	ProgressDialog progressDialog;
	
	/**
	 * Items shown only while an address exists and the user is not marked NOT_MEMBER, see
	 * onPrepareOptionsMenu.
	 */
	private int[] menuItemIds = new int[] {
			R.id.action_messages_delete, R.id.gc_action_messages_settings };
	
	@Override
	public void onResume() {
		super.onResume();
		NotificationHelper
				.clearInviteNotification(getActivity().getApplicationContext());
		// Only a chat with an address is registered as the current conversation.
		if (hasAddress()) {
			NotificationHelper.setCurrentConversation(this.address);
		}
	}

	@Override
	public void onDestroyView() {
		// The adapter made in onViewCreated stops listening to the group and contact stores.
		((GroupChatMessageAdapter) adapter).removeListeners();
		super.onDestroyView();
	}
	
	@Override
	protected void updateActionBar() {
		super.updateActionBar();
		if (hasAddress()) {
			// A non-member loses the drawer and the bottom bar. Once there is an address, the
			// contact picker panel is no longer shown.
			if (getGroupState() == GroupChatState.NOT_MEMBER) {
				resetDrawer();
			}
			contacts.setPanelVisible(false);
		}
	}
	
	@Override
	protected void initControllers() {
		super.initControllers();
		// The handler replaces the base one so that message 3, posted by onThreadChanged with a
		// cached group, is handled.
		handler = new GroupChatHandler();
		provider = new GroupChatProvider(new GroupChatCallback() {
			@Override
			public void onGroupLeft(final String groupId) {
				// The string argument is parsed as an int status, and any value other than 200
				// leaves the state unchanged.
				final int code = Integer.valueOf(groupId);
				if (code == HttpStatus.SC_OK) {
					markNotMember();
					notifyLeftGroup();
				}
			}
			
			@Override
			public void onSubjectSet(final String groupId) {
				final int code = Integer.valueOf(groupId);
				if (code == HttpStatus.SC_OK) {
					loadGroup();
					downloadAvatar();
				}
			}
			
			@Override
			public void onGroupCreated(final long groupId) {
				dismissProgress();
				// The server's new numeric id becomes the address, so from here on getGroupId and
				// the repository key refer to the new group.
				address = String.valueOf(groupId);
				loadGroup();
				notifyNewGroup();
				updateActionBar();
			}
			
			@Override
			public void onGroupJoined() {
				setGroupState(GroupChatState.MEMBER);
				dismissProgress();
				loadGroup();
				downloadAvatar();
			}
			
			@Override
			public void onMembersAdded(final String groupId) {
				final int code = Integer.valueOf(groupId);
				if (code == HttpStatus.SC_OK) {
					loadGroup();
				}
			}
			
			@Override
			public void onMembersRemoved(final String groupId) {
				refreshOnOk(groupId);
			}
			
			@Override
			public void onAdminAdded(final String groupId) {
				refreshOnOk(groupId);
			}
			
			@Override
			public void onAdminRemoved(final String groupId) {
				refreshOnOk(groupId);
			}
			
			// Shared by the member and admin callbacks. The progress dialog is dismissed on every
			// result, but the group and avatar are refetched only for status 200.
			private void refreshOnOk(final String groupId) {
				final int code = Integer.valueOf(groupId);
				dismissProgress();
				if (code == HttpStatus.SC_OK) {
					loadGroup();
					downloadAvatar();
				}
			}
			
			@Override
			public void onGroupLoaded(final ChatState group) {
				// Owners send a delete request for every member whose status is LEFT before the
				// group is shown; non-owners keep such members.
				for (GroupMember member : group.members) {
					if (isOwner()
							&& member.status == GroupMember.MemberStatus.LEFT) {
						removeMember(new ContactMember(member));
					}
				}
				// The group is shown first, then cached in the repository and marked MEMBER, so
				// later getGroupData calls return this copy.
				GroupChatFragment.this.onGroupLoaded(group);
				saveGroup(group);
				setGroupState(GroupChatState.MEMBER);
			}
			
			@Override
			public void onIdParsed(final int code) {
				// Code 444 also dismisses the progress dialog and marks the user as not a member;
				// every code shows the API error toast.
				if (code == 444) {
					dismissProgress();
					markNotMember();
				}
				showApiError();
			}
			
			@Override
			public void onEmptyResponse() {
				dismissProgress();
				showApiError();
			}
		});
		// A single dialog is reused by showProgress and dismissProgress for all group requests.
		progressDialog = new ProgressDialog(context);
		title = getString(R.string.gc_activity_title);
	}
	
	/**
	 * Needs initControllers to have run, since progressDialog is created there.
	 */
	void showProgress(final int msg) {
		progressDialog.setMessage(getText(msg));
		progressDialog.show();
	}
	
	void dismissProgress() {
		// Does nothing when the dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Membership status is kept in the shared repository under getGroupId, which is -1 while there
	 * is no address.
	 */
	void setGroupState(final int state) {
		GroupEntityRepository.getInstance().updateStatus(getGroupId(), state);
	}
	
	void markNotMember() {
		setGroupState(GroupChatState.NOT_MEMBER);
		// Besides setting the status, closes and locks the drawer and hides the bottom bar through
		// resetDrawer.
		resetDrawer();
	}
	
	private int getGroupState() {
		return GroupEntityRepository.getInstance().getStatus(getGroupId());
	}
	
	ChatState getGroupData() {
		return GroupEntityRepository.getInstance().getGroup(getGroupId());
	}
	
	/**
	 * A null group, as when the repository has no copy yet, leaves the title and the drawer
	 * unchanged.
	 */
	private void applyGroup(final ChatState group) {
		if (group != null) {
			this.title = group.name;
			updateTitle();
			chatDrawer.setData(group);
			downloadAvatar();
		}
	}
	
	void updateTitle() {
		titleBar.setTitle(getSubtitle());
	}
	
	@Override
	protected void bindViews(View v) {
		super.bindViews(v);
		drawerLayout = (GroupChatDrawerLayout) v
				.findViewById(R.id.gc_message_activity_drawer_layout);
		// The drawer starts locked closed, so the user cannot swipe it open; it is opened only
		// programmatically from the settings menu item.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerView = (RelativeLayout) v.findViewById(R.id.gc_drawer);
		bottomBar2 = (LinearLayout) v
				.findViewById(R.id.messages_bottom_bar_container);
		
		chatDrawer = (GroupChatDrawer) v
				.findViewById(R.id.gc_message_activity_menu);
		chatDrawer.setDrawerListener(new GroupChatDrawer.DrawerListener() {
			@Override
			public void onContactsChanged() {
				// Restores the options menu that was hidden when the drawer was opened from
				// settings.
				setHasOptionsMenu(true);
				if (drawerLayout != null) drawerLayout.closeDrawers();
			}
			
			@Override
			public void onDeleteGroup() {
				removeThread();
			}
			
			@Override
			public void onRemoveAdmin(final GroupMember member) {
				removeAdmin(new ContactMember(member));
			}
			
			@Override
			public void onAvatarClicked() {
				MyProfileActivity.createAvatarChooser(context, false).create()
						.show();
			}
			
			@Override
			public void onAddAdmin(final GroupMember member) {
				addAdmin(new ContactMember(member));
			}
			
			@Override
			public void onAddMember() {
				final Bundle b = new Bundle();
				// The current members' contact ids are handed to the contacts helper under the key
				// contacts. Skipped members appear as 0, and with no cached group the array is
				// null.
				b.putLongArray("contacts", getMemberIds());
				contacts.handleBundle(b);
			}
			
			@Override
			public void onLeaveGroup() {
				showLeaveGroupDialog();
			}
			
			@Override
			public void onParticipantSelected(final GroupMember member) {
				showRemoveMemberDialog(member);
			}
			
			@Override
			public void onSubjectChanged(final String subject) {
				// The title changes locally before the request is sent; onSubjectSet reloads the
				// group and avatar only when the server answers 200.
				if (subject != null) {
					title = subject;
					updateTitle();
					final long gid = getGroupId();
					final String dn = getPhoneNumber();
					JSONObject params = new JSONObject();
					try {
						params.put("id", gid);
						params.put("gs", subject);
						params.put("dn", dn);
						new SetSubjectTask(provider, params).execute();
					} catch (JSONException e) {
						Log.d("GroupChatProvider delMember Json error: ", e);
					}
				}
			}
		});
		titleBar.presenceView.setVisibility(View.GONE);
		drawerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// consumes clicks so they do not reach the views behind the drawer
			}
		});
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(final View drawerView, final float arg1) {
			}
			
			@Override
			public void onDrawerOpened(final View drawerView) {
				// Opening the drawer reports its own screen name and swaps the title; closing it
				// restores the group title.
				pushScreenName("MessagesGroupInfo");
				titleBar.setTitle(((Activity) context)
						.getString(R.string.gc_drawer_open));
			}
			
			@Override
			public void onDrawerClosed(final View drawerView) {
				titleBar.setTitle(getSubtitle());
			}
			
			@Override
			public void onDrawerStateChanged(final int arg0) {
			}
		});
	}
	
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		// Delete and settings are hidden until a group address exists and the user is not marked
		// NOT_MEMBER.
		final boolean isGroup = hasAddress()
				&& getGroupState() != GroupChatState.NOT_MEMBER;
		setMenuItemsVisible(menuItemIds, menu, isGroup);
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.gc_messages, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.gc_action_messages_settings:
			// Opening the drawer hides the options menu. It comes back when the drawer is closed
			// by home, by onContactsChanged or by resetDrawer.
			if (!drawerLayout.isDrawerOpen(drawerView)) {
				drawerLayout.openDrawer(drawerView);
				setHasOptionsMenu(false);
			}
			break;
		case R.id.action_messages_delete:
			removeThread();
			break;
		}
		
		// Every item except home, including settings and delete, is also passed on to the base
		// class. Home either closes an open drawer or finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerView)) {
				setHasOptionsMenu(true);
				drawerLayout.closeDrawers();
			} else getActivity().finish();
		} else result = super.onOptionsItemSelected(item);
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		boolean result;
		if (info == null) {
			result = super.onContextItemSelected(item);
		} else {
			// The sender address is recorded before the base class handles the item, so
			// getLocalAddress already reports it during that handling.
			final MessageItem messageItem = (MessageItem) adapter
					.getItem(info.position);
			selectedAddress = messageItem.message.address;
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	private void resetDrawer() {
		// Brings back the options menu, closes and locks the drawer, and hides the bottom bar
		// container.
		setHasOptionsMenu(true);
		drawerLayout.closeDrawers();
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		bottomBar2.setVisibility(View.GONE);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.group_chat_message_activity;
	}
	
	@Override
	public int getAccountId() {
		return BaseMessageSender.SendMode.SECOND;
	}
	
	@Override
	protected String getScreenName() {
		return "MessagesGroupChat";
	}
	
	@Override
	protected String getSubtitle() {
		// A title for which StringUtils.isNull holds falls back to the default group chat title.
		return StringUtils.isNull(title) ? getString(R.string.gc_activity_title)
				: title;
	}
	
	/**
	 * Converts picked contacts to members. Each number is normalized and mapped to a login by the
	 * contacts manager, then added once per login with its international number and an empty third
	 * field. For example, two picked numbers that map to the same login yield a single member.
	 */
	private List<GroupMember> buildMemberList() {
		final List<ParacerableContactEntry> contacts = ((MultipleContactsPicker) this.contacts).pickedContacts;
		final List<GroupMember> members = new ArrayList<GroupMember>(
				contacts.size());
		for (ParacerableContactEntry contact : contacts) {
			final String normalized = SipContactsSyncManager
					.normalizeNumber(contact.currentPhone);
			final String vippie = sipService.getContactsManager()
					.getVippieNumber(normalized);
			if (!containsMember(vippie, members)) {
				members.add(new GroupMember(vippie, SipContactsSyncManager
						.toInternationalNumber(contact.currentPhone), ""));
				Log.d(String
						.format("GroupChatActivity get Vippie login for number: %s result: %s",
								normalized, vippie));
			}
		}
		return members;
	}
	
	/**
	 * Linear search by login over only the members built so far.
	 */
	private static boolean containsMember(final String loginToFind,
			final List<GroupMember> members) {
		for (GroupMember member : members) {
			if (loginToFind.equals(member.login)) return true;
		}
		return false;
	}
	
	/**
	 * The address is the numeric group id, and -1 is returned while there is no address; a
	 * non-numeric address throws NumberFormatException.
	 */
	long getGroupId() {
		return address != null ? Long.valueOf(address) : -1;
	}
	
	/**
	 * Starts creation with an empty subject and the picked contacts as members. onGroupCreated
	 * later sets the address and dismisses the progress dialog.
	 */
	void createGroup() {
		showProgress(R.string.gc_creating_msg);
		final String dn = getPhoneNumber();
		final List<GroupMember> members = buildMemberList();
		JSONObject params = new JSONObject();
		try {
			params.put("gs", "");
			params.put("dn", dn);
			params.put("gm", GroupChatProvider.toJsonArray(members));
			new CreateGroupTask(provider, params).execute();
		} catch (JSONException e1) {
			Log.d("GroupChatProvider createGroup Json error: ", e1);
		}
	}
	
	@Override
	public void onThreadChanged(final int threadId) {
		super.onThreadChanged(threadId);
		final ChatState group = getGroupData();
		if (group != null) {
			final Message msg = handler.obtainMessage(3, group);
			handler.sendMessage(msg);
		} else {
			loadGroup();
			downloadAvatar();
		}
	}
	
	/**
	 * Reads the file avatars/<address>.jpg, which the crop result in onActivityResult writes. If
	 * the file is missing or cannot be decoded, the empty large avatar is shown instead.
	 */
	protected void setGroupAvatar() {
		if (!StringUtils.isNull(address)) {
			final Bitmap bitmap = loadAvatarBitmap(null, address);
			if (bitmap != null) {
				chatDrawer.setAvatar(bitmap);
			} else {
				chatDrawer.setAvatar(R.drawable.avatar_empty_large);
			}
		}
	}
	
	@Override
	protected void setTyping(final boolean typing) {
	}
	
	@Override
	public void onMessage(final SipUri remote, final String body) {
		super.onMessage(remote, body);
	}
	
	@Override
	public BaseMessageAdapter createAdapter() {
		return new GroupChatMessageAdapter(getActivity());
	}
	
	@Override
	protected int getMessageType() {
		return 2;
	}
	
	/**
	 * Fetches the group by id through the provider; replies go to the callback built in
	 * initControllers.
	 */
	void loadGroup() {
		provider.getGroup(getGroupId());
	}
	
	/**
	 * Requests the full-size avatar for the group id. On success the drawer avatar is refreshed
	 * from the local file through setGroupAvatar; on failure only a log line is written.
	 */
	void downloadAvatar() {
		final AvatarManager manager = sipService.getAvatarManager();
		final String id = Long.toString(getGroupId());
		final AvatarManager.DownloadType type = AvatarManager.DownloadType.FULL_SIZE;
		
		final AvatarManager.AvatarDownloadListener listener = new AvatarManager.AvatarDownloadListener() {
			@Override
			public void onSuccess() {
				setGroupAvatar();
				Log.d("GroupChatActivity: downloaded avatar for : "
						+ getGroupId());
			}
			
			@Override
			public void onFailure() {
				Log.d("GroupChatActivity: couldn't download avatar for : "
						+ getGroupId());
			}
		};
		GcAvatarRequest request = new GcAvatarRequest();
		request.userId = id;
		request.setSettings(VippieApplication.getSettings());
		request.execute(new AvatarManager.AvatarDownloadCallback(manager, type, id, listener));
	}
	
	@Override
	protected void refreshContacts() {
		if (hasAddress()) {
			final long groupId = getGroupId();
			final String dn = getPhoneNumber();
			final List<GroupMember> members = buildMemberList();
			JSONObject params = new JSONObject();
			try {
				params.put("id", groupId);
				params.put("dn", dn);
				params.put("gm", GroupChatProvider.toJsonArray(members));
				new AddMembersTask(provider, params).execute();
			} catch (JSONException e1) {
				Log.d("GroupChatProvider addMembers Json error: ", e1);
			}
		} else {
			createGroup();
		}
	}
	
	@Override
	protected SipUri getSipUri() {
		final ChatState group = getGroupData();
		String to = null;
		if (group != null) {
			if (group.members != null) {
				// members joined with ';'
				final Iterator<GroupMember> iterator = group.members.iterator();
				if (iterator != null) {
					if (!iterator.hasNext()) {
						to = "";
					} else {
						GroupMember first = iterator.next();
						if (!iterator.hasNext()) {
							to = org.apache.commons.lang.ObjectUtils.toString(first);
						} else {
							org.apache.commons.lang.text.StrBuilder buffer = new org.apache.commons.lang.text.StrBuilder(256);
							if (first != null) {
								buffer.append((Object) first);
							}
							while (iterator.hasNext()) {
								buffer.append(";");
								Object obj = iterator.next();
								if (obj != null) {
									buffer.append(obj);
								}
							}
							to = buffer.toString();
						}
					}
				}
			}
		} else {
			to = "";
		}
		return SipUri.obtain(to, "", address, "");
	}
	
	@Override
	protected String getRawAddress() {
		return address;
	}
	
	public static String getLogin() {
		return VippieApplication.getSettings().getUserName();
	}
	
	/**
	 * The user's registration name in international form; every group request sends it as dn.
	 */
	public static String getPhoneNumber() {
		return SipContactsSyncManager.toInternationalNumber(VippieApplication
				.getSettings().getRegistrationUsername());
	}
	
	@Override
	public NumberInputPanel createContactsHelper() {
		return new MultipleContactsPicker(getActivity());
	}
	
	@Override
	protected void updateList() {
		// The placeholder replaces the list only when the last message is the new-group
		// notification and it is the only message. A null list also shows the placeholder, while
		// an empty list leaves visibility as it was. For example, a single NOTIFICATION_NEW_GROUP
		// message shows the placeholder, and a second message hides it.
		if (messages != null) {
			final int size = messages.size();
			if (size > 0) {
				final boolean notMember = ((SipMessage) messages.get(size - 1)).type2 == GroupChatMessage.Type.NOTIFICATION_NEW_GROUP
						&& size < 2;
				setPlaceholderVisible(notMember);
			}
		} else {
			setPlaceholderVisible(true);
		}
	}
	
	private void setPlaceholderVisible(final boolean placeholderVisible) {
		if (placeholderVisible) {
			showMessageText("");
			setListVisibility(View.GONE);
		} else {
			showMessageText((String) null);
			setListVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Request codes 11 and 13 pick a source image, and both continue into the crop screen,
		// whose result comes back as 12. Code 12 stores and uploads the cropped image, and other
		// codes go to the base class.
		if (resultCode == Activity.RESULT_OK) {
			String path, fileUri;
			File sourceFile, destinationFile;
			switch (requestCode) {
			case 11:
				analytics.trackEvent("AvatarCamera");
				// The camera image is read from a fixed temp file in the avatars folder rather
				// than from data.
				attachmentUri = Uri.fromFile(new File(StorageUtils
						.resolvePath("avatars/") + "VippieAvatarTemp.jpg"));
				startCropActivity();
				break;
			case 13:
				analytics.trackEvent("AvatarGallery");
				final Uri uri = data.getData();
				fileUri = uri.toString();
				// URIs with this prefix are cropped as given. Others are resolved to a file path,
				// and when no path is found the crop is skipped.
				if (!fileUri
						.startsWith("content://com.google.android.apps.photos.content")) {
					path = getAttachmentPath(uri);
					if (!StringUtils.isNull(path)) {
						fileUri = ImageCaptureFragmentActivity
								.toFileUri(path);
					} else break;
				}
				attachmentUri = Uri.parse(fileUri);
				// If the built URI turns out empty, the original gallery URI is used instead.
				if (StringUtils.isNull(attachmentUri.toString())) {
					attachmentUri = data.getData();
				}
				startCropActivity();
				break;
			case 12:
				// pendingUri was set by startCropActivity to the crop output file.
				path = pendingUri.getPath();
				Log.d("GroupChatActivity group path: " + path);
				
				sourceFile = new File(path);
				// Copying to avatars/<address>.jpg lets setGroupAvatar and loadAvatarBitmap find
				// the new image; the upload still sends the cropped temp file.
				destinationFile = new File(StorageUtils.resolvePath("avatars/")
						+ address + ".jpg");
				try {
					StorageUtils.copyFile(sourceFile, destinationFile);
					setGroupAvatar();
					
					// The upload metadata names the group and the user's number. On a JSON error,
					// the trace is printed and the upload goes on with whatever was put.
					JSONObject o = new JSONObject();
					try {
						o.put("id", address);
						o.put("dn", getPhoneNumber());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					String gcMetadata = o.toString();
					
					AvatarManager.AvatarSendListener listener = new AvatarManager.AvatarSendListener() {
						@Override
						public void onSendFailed() {
							com.ralretra.commons.util.Log
									.e("Couldn't upload GC avatar");
						}
						
						@Override
						public void onSent(String cur) {
							com.ralretra.commons.util.Log
									.d("Successfully uploaded GC avatar");
						}
					};
					
					UploadGcAvatarRequest request = new UploadGcAvatarRequest();
					request.filePath = path;
					request.gcMetadata = gcMetadata;
					request.setSettings(VippieApplication.getSettings());
					
					request.execute(new AvatarManager.AvatarUploadCallback(listener));
				} catch (final IOException e) {
					// A failed copy skips both the local refresh and the upload.
					Log.e(e);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
		
		// This check runs whatever the branch above did: cancelling request 10001 while no group
		// address exists closes the screen.
		if (!this.hasAddress() && resultCode == Activity.RESULT_CANCELED
				&& requestCode == 10001) {
			getActivity().finish();
		}
	}
	
	/**
	 * Crop output always goes to the same temp file, which the 12 branch of onActivityResult
	 * copies from.
	 */
	private void startCropActivity() {
		final Intent intent = new Intent(getActivity(),
				CropImageActivityNew.class);
		intent.setDataAndType(attachmentUri, "image/*");
		MyProfileActivity.putCropExtras(intent);
		pendingUri = Uri.fromFile(new File(StorageUtils.resolvePath("avatars/")
				+ "VippieCropTemp.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingUri);
		startActivityForResult(intent, 12);
	}
	
	@Override
	protected void handlePickedContacts(final Intent data) {
		// A missing extra clears the address. A different address switches to it and reloads
		// messages, and the same address keeps the current list.
		String newAddress = data.getStringExtra("EXTRA_ADDRESS");
		if (newAddress == null) {
			this.address = null;
			updateActionBar();
		} else if (!newAddress.equals(address)) {
			this.address = newAddress;
			updateActionBar();
			loadMessages(true);
		}
		if (this.hasAddress()) {
			final int state = getGroupState();
			// Not-members get the locked drawer. A JOINING group sets pendingCreate, shows
			// progress and fetches the group, so onGroupLoaded sends the join. Any other state
			// shows the cached group at once and refetches it.
			switch (state) {
			case GroupChatState.NOT_MEMBER:
				resetDrawer();
				break;
			case GroupChatState.JOINING:
				this.pendingCreate = true;
				progressDialog.show();
				loadGroup();
				break;
			default:
				applyGroup(getGroupData());
				loadGroup();
				break;
			}
		}
		Log.v(String.format("GroupChatActivity address: %s", address));
		super.handlePickedContacts(data);
	}
	
	@Override
	public String getLocalAddress() {
		return selectedAddress;
	}
	
	protected boolean isOwner() {
		return chatDrawer.mode == 1;
	}
	
	/**
	 * Returns chosen when no number is given or the file is missing, while an existing file that
	 * does not decode gives null from BitmapFactory. The stream is closed in every case.
	 */
	private static Bitmap loadAvatarBitmap(final Bitmap chosen,
			final String userNumber) {
		if (userNumber != null) {
			final String path = StorageUtils.resolvePath("avatars/")
					+ userNumber + ".jpg";
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(path));
				return BitmapFactory.decodeStream(in);
			} catch (final FileNotFoundException e) {
				Log.e("MessagesActivity: error reading file from path: "
						+ path, e);
			} finally {
				StreamUtils.closeQuietly(in);
			}
		}
		return chosen;
	}
	
	@Override
	protected void onAttachmentRequested() {
		super.onAttachmentRequested();
		showAttachmentPopup(context, rootView);
	}
	
	@Override
	protected void clearNotification() {
		NotificationHelper.clearNotificationById(getActivity(), 2);
	}
	
	/**
	 * The OK button runs RemoveMemberClickListener, which sends the delete request; the text names
	 * the member by contactName.
	 */
	void showRemoveMemberDialog(final GroupMember member) {
		final ContactMember obj = new ContactMember(member);
		final View.OnClickListener listener = new RemoveMemberClickListener(this,
				obj);
		MessageDialog md = new MessageDialog(((Activity) context));
		md.setTitleResource(R.string.gc_delete_user_header);
		md.setMessage(((Activity) context).getResources().getString(
				R.string.button_remove_capital));
		md.setOkListener(listener);
		final String message = String.format(
				((Activity) context).getResources().getString(
						R.string.gc_delete_user_text), obj.contactName);
		if (md.messageView != null) {
			md.messageView.setVisibility(View.VISIBLE);
		}
		md.messageView.setText(message);
		md.show();
	}
	
	/**
	 * Sends a single delete for the member's login, which must parse as a long. The callback's
	 * onMembersRemoved dismisses the progress dialog and reloads on 200.
	 */
	void removeMember(final ContactMember member) {
		showProgress(R.string.gc_del_member_msg);
		
		final long gid = getGroupId();
		final String dn = getPhoneNumber();
		final List<Long> members = toIdList(member.login);
		JSONObject params = new JSONObject();
		try {
			params.put("id", gid);
			params.put("dn", dn);
			params.put("gm", new JSONArray(members));
			new DelMemberTask(provider, params).execute();
		} catch (JSONException e1) {
			Log.d("GroupChatProvider delMember Json error: ", e1);
		}
	}
	
	/**
	 * Same request shape as removeMember, answered by onAdminAdded.
	 */
	void addAdmin(final ContactMember member) {
		showProgress(R.string.gc_add_admin_msg);
		
		final long gid = getGroupId();
		final String dn = getPhoneNumber();
		final List<Long> members = toIdList(member.login);
		JSONObject params = new JSONObject();
		try {
			params.put("id", gid);
			params.put("dn", dn);
			params.put("gm", new JSONArray(members));
			new AddAdminTask(provider, params).execute();
		} catch (JSONException e1) {
			Log.d("GroupChatProvider delMember Json error: ", e1);
		}
	}
	
	/**
	 * Same request shape as removeMember, answered by onAdminRemoved.
	 */
	void removeAdmin(final ContactMember member) {
		showProgress(R.string.gc_del_admin_msg);
		
		final long gid = getGroupId();
		final String dn = getPhoneNumber();
		final List<Long> members = toIdList(member.login);
		
		JSONObject params = new JSONObject();
		try {
			params.put("id", gid);
			params.put("dn", dn);
			params.put("gm", new JSONArray(members));
			new DelAdminTask(provider, params).execute();
		} catch (JSONException e1) {
			Log.d("GroupChatProvider delMember Json error: ", e1);
		}
	}
	
	/**
	 * Wraps one numeric login, so "123" becomes [123]; a non-numeric login throws
	 * NumberFormatException.
	 */
	private static List<Long> toIdList(final String login) {
		return Arrays.asList(Long.valueOf(login).longValue());
	}
	
	/**
	 * Posts a local notification into this group's thread with the leave text.
	 */
	void notifyLeftGroup() {
		final String text = getResources().getString(
				R.string.gc_notification_group_leave);
		SipManager2.showNotification(address, text,
				GroupChatMessage.Type.NOTIFICATION_LEAVE_GROUP);
	}
	
	/**
	 * updateList shows the placeholder while a message of this type is the only one in the list.
	 */
	void notifyNewGroup() {
		SipManager2.showNotification(address, "",
				GroupChatMessage.Type.NOTIFICATION_NEW_GROUP);
	}
	
	void showLeaveGroupDialog() {
		// Confirming sends the leave request and removes the thread; the callback's onGroupLeft
		// marks the user as not a member on 200.
		final View.OnClickListener listener = new LeaveGroupClickListener(this);
		MessageDialog md = new MessageDialog((Activity) context);
		md.setTitleResource(R.string.gc_leave_group_header);
		if (md.messageView != null) {
			md.messageView.setVisibility(View.VISIBLE);
		}
		md.messageView.setText(R.string.gc_leave_group_text);
		md.setMessage(((Activity) context).getResources().getString(
				R.string.button_leave_capital));
		md.setOkListener(listener);
		md.show();
	}
	
	/**
	 * The array has one slot per member, in list order. Members without a contact id, and members
	 * that are DELETED or LEFT, keep 0. Returns null when no group is cached.
	 */
	long[] getMemberIds() {
		final ChatState group = getGroupData();
		long[] ids = null;
		if (group != null) {
			ids = new long[group.members.size()];
			for (int i = 0; i < ids.length; ++i) {
				final GroupMember groupMember = group.members.get(i);
				final ContactMember member = new ContactMember(groupMember);
				if (member.contactId != -1
						&& groupMember.status != GroupMember.MemberStatus.DELETED
						&& groupMember.status != GroupMember.MemberStatus.LEFT) {
					ids[i] = member.contactId;
				}
			}
		}
		return ids;
	}
	
	void onGroupLoaded(final ChatState group) {
		// The first load after a JOINING pick sends the join request instead of showing the group,
		// then clears the flag so the next load applies normally.
		if (this.pendingCreate) {
			this.pendingCreate = !this.pendingCreate;
			dismissProgress();
			new JoinGroupClickListener(this).onClick(null);
		} else {
			applyGroup(group);
			// The list is refreshed only while the fragment is attached.
			if (isAdded()) updateList();
		}
	}
	
	void saveGroup(final ChatState group) {
		if (group != null) {
			GroupEntityRepository.getInstance().saveGroup(getGroupId(), group);
		}
	}
	
	/**
	 * Adds message 3, which carries a cached ChatState, on top of the base handler's messages.
	 */
	private final class GroupChatHandler extends MessagesHandler {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:
				final ChatState chatState = (ChatState) msg.obj;
				final List<GroupMember> members = chatState.members;
				// the last member that left is dropped from the loaded list
				GroupMember fakeMember = null;
				// For owners, every LEFT member triggers a delete request. The list is changed
				// only after the loop, because removing inside a for-each would throw
				// ConcurrentModificationException.
				for (GroupMember member : members) {
					if (isOwner()
							&& member.status == GroupMember.MemberStatus.LEFT) {
						removeMember(new ContactMember(member));
						fakeMember = member;
					}
				}
				
				if (fakeMember != null) {
					members.remove(fakeMember);
				}
				
				// Takes the same path as a server load, but does not save the group or change its
				// status.
				onGroupLoaded(chatState);
				updateActionBar();
				break;
			}
		}
	}
	
	private void showApiError() {
		Toast.makeText(context, R.string.gc_api_error_msg, Toast.LENGTH_SHORT)
				.show();
	}
}
