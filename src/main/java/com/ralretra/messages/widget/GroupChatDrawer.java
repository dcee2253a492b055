/*
 * Side drawer for a group chat that shows the group avatar, subject, a created-by line, the
 * participant count and the member list, and turns taps and long-press menu choices into
 * DrawerListener calls. The host calls setDrawerListener and then setData with a ChatState.
 * setData works out from the members whether the signed-in user is an admin, applies that through
 * setMode, fills the adapter, and then writes the date line and the subject. The mode field is
 * shared state: it decides whether the add-member row is shown, which context-menu items appear
 * and which subject placeholder is used. Adapter callbacks and context-menu items both go through
 * the one GroupMenuListener built here, which forwards to the DrawerListener when one is set.
 */
package com.ralretra.messages.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.messages.adapters.GroupMenuAdapter;
import com.ralretra.messages.dialogs.GroupSubjectDialog;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.ContactMember;
import com.ralretra.messages.groupchat.GroupMember;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StringUtils;

import java.text.ParseException;
import java.util.Date;

public class GroupChatDrawer extends RelativeLayout {

    /**
     * Used only by the View profile context-menu item, which looks up the member's contact by
     * address.
     */
    ContactsRepository contactsManager;
    // -1 not set yet, 0 member, 1 admin
    public int mode = -1;
    /**
     * Holds the most recently opened subject dialog; the OK handler reads the edited text through
     * this field rather than through a local copy.
     */
    GroupSubjectDialog subjectDialog;
    private Activity activity;
    private LinearLayout addMemberContainer;
    private FloatingActionButton addMemberButton;
    private FloatingActionButton changeNameButton;
    private LinearLayout actionButtonContainer;
    private TextView actionButtonText;
    private ImageView actionButtonIcon;
    private TextView dateText;
    private TextView participantsText;
    private TextView subjectText;
    private ListView participantsList;
    private GroupMenuAdapter participantsAdapter;
    /**
     * True only when the last setSubject call received a real subject, so the subject view shows
     * it rather than a placeholder; the edit dialog reads this flag to decide whether to prefill.
     */
    private boolean hasSubject;
    /**
     * Display name of the member whose login equals ChatState.owner; if no member matches, it
     * keeps its value from an earlier setData call.
     */
    private String creatorName;
    private ImageView avatarImage;
    /**
     * Set through setDrawerListener; handlers that check it for null do nothing until it is set.
     */
    DrawerListener drawerListener;

    public GroupChatDrawer(Context context) {
        super(context);
        init(context);
    }

    public GroupChatDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupChatDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        VippieApplication.getInstance().components.inject(this);

        // Inflates the drawer layout as children of this RelativeLayout, so the findViewById calls
        // below search that inflated tree.
        LayoutInflater.from(getContext()).inflate(getContentLayoutId(), this);
        // The context must be an Activity, or this cast throws. The activity is needed for the
        // context menu, the subject dialog and starting the profile screen.
        activity = (Activity) context;
        participantsList = (ListView) findViewById(R.id.gc_drawer_list);
        // Registering the list means a long press opens the menu built in setupContextMenu.
        activity.registerForContextMenu(participantsList);
        addMemberContainer = (LinearLayout) findViewById(R.id.gc_add_member_container);
        addMemberButton = (FloatingActionButton) findViewById(R.id.gc_add_member_icon);
        changeNameButton = (FloatingActionButton) findViewById(R.id.gc_change_name_btn);
        actionButtonContainer = (LinearLayout) findViewById(R.id.gc_action_btn_container);
        actionButtonText = (TextView) findViewById(R.id.gc_action_btn_text);
        actionButtonIcon = (ImageView) findViewById(R.id.gc_action_icon);
        dateText = (TextView) findViewById(R.id.gc_group_date);
        participantsText = (TextView) findViewById(R.id.gc_participants_text);
        subjectText = (TextView) findViewById(R.id.gc_subject_edit);
        avatarImage = (ImageView) findViewById(R.id.avatar_image);

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerListener.onAvatarClicked();
            }
        });

        // Shared by the add-member row and its button, so a tap on either one sends onAddMember.
        View.OnClickListener addMemberListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerListener != null) {
                    drawerListener.onAddMember();
                }
            }
        };
        // Bound below to the action button container and its icon, and forwards onLeaveGroup;
        // setMode gives that button its label.
        View.OnClickListener leaveGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerListener != null) {
                    drawerListener.onLeaveGroup();
                }
            }
        };
        View.OnClickListener deleteGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        View.OnClickListener destroyGroupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerListener != null) {
                    drawerListener.onDeleteGroup();
                    if (drawerListener != null) {
                        drawerListener.onContactsChanged();
                    }
                }

            }
        };

        addMemberContainer.setOnClickListener(addMemberListener);
        addMemberButton.setOnClickListener(addMemberListener);
        actionButtonContainer.setOnClickListener(leaveGroupListener);
        actionButtonIcon.setOnClickListener(leaveGroupListener);

        Activity activity = (Activity) getContext();
        participantsAdapter = new GroupMenuAdapter(activity);
        // The context-menu items below call this same adapter listener, so adapter events and menu
        // choices share one forwarding path.
        participantsAdapter.listener = getAdapterListener();
        participantsList.setAdapter(participantsAdapter);
        // Installs the long-press menu now; setMode installs it again once the mode is known.
        setupContextMenu();
    }

    /**
     * Only mode 1 counts as admin. The unset value -1 and the member value 0 both read as not
     * admin.
     */
    private boolean isAdmin() {
        return mode == 1;
    }

    private int getContentLayoutId() {
        return R.layout.group_chat_drawer_new;
    }

    /**
     * Bridges adapter events to the DrawerListener: onMemberRemoved forwards to onAddAdmin,
     * onMemberPromoted to onRemoveAdmin, and onMemberInvited to onParticipantSelected. A count
     * change only updates the participants text and does not involve the listener.
     */
    private GroupMenuAdapter.GroupMenuListener getAdapterListener() {
        return new GroupMenuAdapter.GroupMenuListener() {

            public void onMemberCountChanged(int count) {
                setParticipantsCount(count);
            }

            public void onMemberInvited(GroupMember member) {
                if (drawerListener != null) {
                    drawerListener.onParticipantSelected(member);
                }
            }

            public void onMemberRemoved(GroupMember member) {
                if (drawerListener != null) {
                    drawerListener.onAddAdmin(member);
                }
            }

            public void onMemberPromoted(GroupMember member) {
                if (drawerListener != null) {
                    drawerListener.onRemoveAdmin(member);
                }
            }
        };
    }

    /**
     * Returns a fresh handler on each call; setMode attaches one to the change-name button and
     * another to the subject text.
     */
    private View.OnClickListener getSubjectContainerListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Prefills the dialog only when a real subject is shown. While a placeholder is
                // displayed the dialog starts empty, so the placeholder text is never edited into
                // a subject.
                String subject = hasSubject ? subjectText.getText().toString() : "";

                subjectDialog = new GroupSubjectDialog(activity, subject);
                subjectDialog.setOkListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Trimmed before use, so a subject made only of spaces becomes empty.
                        String newSubject = subjectDialog.subjectEdit.getText().toString().trim();
                        // The subject view and the listener are updated together, and only when a
                        // listener is set; without one, OK just closes the dialog.
                        if (drawerListener != null) {
                            setSubject(newSubject);
                            drawerListener.onSubjectChanged(newSubject);
                        }
                        subjectDialog.dismiss();
                    }
                });
                subjectDialog.show();
            }
        };
    }

    /**
     * The menu is rebuilt each time it opens and reads mode at that moment, so a mode change
     * applies on the next long press.
     */
    private void setupContextMenu() {
        participantsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int statusLeave = R.string.button_leave;

                AdapterView.AdapterContextMenuInfo info;
                // A menu opened without adapter position info is logged and gets no items.
                try {
                    info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                } catch (ClassCastException e) {
                    Log.e(e);
                    return;
                }
                int position = info.position;
                // Every item in the list must be a ContactMember for this cast to succeed.
                final ContactMember member = (ContactMember) participantsList.getAdapter().getItem(position);

                // Item 0 opens ContactInfoActivity for the contact found by the member's name,
                // with the call log hidden and the raw name passed as the non-contact number.
                menu.add(0, 0, 0, R.string.gc_menu_view_profile)
                        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(final MenuItem item) {
                                Contact contact = contactsManager.findContactByAddress(member.name, true);

                                Intent intent = new Intent(activity, ContactInfoActivity.class);
                                intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
                                intent.putExtra("extra_show_call_log", false);
                                intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", member.name);
                                activity.startActivity(intent);
                                return true;
                            }
                        });

                // Admins get an item that toggles the member's admin flag plus a remove-or-leave
                // item. Everyone else gets only a leave item, and only on their own row.
                if (mode == 1) {
                    if (!member.admin) {
                        // The add-admin item calls the adapter listener's onMemberRemoved, which
                        // ends at DrawerListener.onAddAdmin.
                        menu.add(0, 1, 0, R.string.gc_menu_add_admin)
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(final MenuItem item) {
                                        GroupMenuAdapter adapter = participantsAdapter;
                                        if (adapter.listener != null) {
                                            adapter.listener.onMemberRemoved(member);
                                        }
                                        return true;
                                    }
                                });
                    } else {
                        // The remove-admin item calls onMemberPromoted, which ends at
                        // DrawerListener.onRemoveAdmin.
                        menu.add(0, 2, 0, R.string.gc_menu_del_admin)
                                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(final MenuItem item) {
                                        GroupMenuAdapter adapter = participantsAdapter;
                                        if (adapter.listener != null) {
                                            adapter.listener.onMemberPromoted(member);
                                        }
                                        return true;
                                    }
                                });
                    }
                    // Compares the row's login with the signed-in user name: on the user's own row
                    // item 3 reads Leave, on any other row it reads Delete user.
                    final boolean isCurrentUser = member.login.equals(VippieApplication.getSettings().getUserName());
                    int resId = isCurrentUser ? statusLeave : R.string.gc_menu_delete_user;

                    menu.add(0, 3, 0, resId).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem item) {
                            // Leaving calls the DrawerListener directly, while deleting another
                            // member goes through onMemberInvited and ends at
                            // onParticipantSelected.
                            if (isCurrentUser) {
                                drawerListener.onLeaveGroup();
                            } else {
                                GroupMenuAdapter adapter = participantsAdapter;
                                if (adapter.listener != null) {
                                    adapter.listener.onMemberInvited(member);
                                }
                            }

                            return true;
                        }
                    });
                } else {
                    // Members see no admin items; only their own row gains a leave item, using the
                    // same id 3 as the admin version.
                    if (member.login.equals(VippieApplication.getSettings().getUserName())) {
                        menu.add(0, 3, 0, R.string.button_leave).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(final MenuItem item) {
                                drawerListener.onLeaveGroup();

                                return true;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Must run before setSubject so that the placeholder choice sees the new mode; setData calls
     * them in that order.
     */
    private void setMode(int mode) {
        this.mode = mode;
        // The subject text and the change-name button are wired in every mode, so members can open
        // the subject dialog too.
        subjectText.setVisibility(VISIBLE);
        changeNameButton.setOnClickListener(getSubjectContainerListener());
        subjectText.setOnClickListener(getSubjectContainerListener());

        if (isAdmin()) {
            addMemberContainer.setVisibility(View.VISIBLE);
        } else {
            addMemberContainer.setVisibility(View.GONE);
        }

        actionButtonText.setText(R.string.button_delete_gc);

        // Passes the admin flag to the adapter, then reinstalls the menu listener.
        participantsAdapter.adminMode = isAdmin();
        setupContextMenu();
    }

    /**
     * Fills the participants template with the count as text; for example, a count of 5 is passed
     * as the string 5.
     */
    private void setParticipantsCount(int count) {
        String text = String.format(getContext().getString(R.string.gc_settings_participants_count), String
                .valueOf(count));
        participantsText.setText(text);
    }

    /**
     * Builds the line in two steps. The date goes into the date template, then that result and
     * creatorName go into the created-by template, so creatorName must be set first.
     */
    private void setGroupDate(String date) {
        String dateInfo = String.format(getContext().getString(R.string.gc_settings_date), date);
        date = String.format(getContext().getString(R.string.gc_created_by), dateInfo, creatorName);
        dateText.setText(date);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Order matters here: mode first, then the members, then the creator before the date line that
     * uses it, and the subject last so its placeholder matches the mode.
     */
    public void setData(final ChatState data) {
        boolean currentUserIsAdmin = false;
        // The user counts as admin only when a member has the signed-in login and its admin flag
        // is set; the loop stops at the first such member.
        for (GroupMember m : data.members) {
            if (m.login.equals(VippieApplication.getSettings().getUserName()) && m.admin) {
                currentUserIsAdmin = true;
                break;
            }
        }
        setMode(currentUserIsAdmin ? 1 : 0);
        participantsAdapter.copyFrom(data);
        // This loop has no break, so if several members match the owner, the last one's name wins.
        for (GroupMember m : data.members) {
            if (m.login.equals(data.owner)) {
                creatorName = new ContactMember(m).contactName;
            }
        }
        String dateString = data.date;
        Date date = null;
        try {
            // Turns a date-T-time string into date-space-time before parsing. On a ParseException
            // the error is logged and date stays null when it is formatted.
            date = DateUtils2.parseUtcDate(dateString.replace("T", " "));
        } catch (ParseException e) {
            Log.e("Error with preparing group chat date.");
        }
        setGroupDate(DateUtils2.formatDateAndTime(getContext(), date));

        setSubject(data.subject);
    }

    public void setSubject(String subject) {
        // If StringUtils.isNull rejects the subject, it is shown and hasSubject is set. Otherwise
        // a placeholder goes in: the set-up prompt for admins, the no-subject text for others.
        if (!StringUtils.isNull(subject)) {
            hasSubject = true;
            setSubjectText(subject);
        } else {
            hasSubject = false;

            int resId = isAdmin() ? R.string.gc_settings_setup_subject : R.string.gc_settings_no_subject;
            setSubjectText(getContext().getString(resId));
        }
    }

    private void setSubjectText(final String text) {
        subjectText.setText(text);
    }

    /**
     * Delegates to the updater's setAvatarOrPlaceholder for the avatar view; the int overload
     * below sets a drawable resource directly.
     */
    public void setAvatar(Bitmap bitmap) {
        AvatarUpdaterFactory.create().setAvatarOrPlaceholder(avatarImage, bitmap);
    }

    public void setAvatar(int id) {
        avatarImage.setImageResource(id);
    }

    /**
     * Implemented by the host to receive the drawer's taps and menu choices; apart from the
     * subject text, the drawer applies none of these actions itself.
     */
    public interface DrawerListener {

        public void onParticipantSelected(GroupMember member);

        public void onLeaveGroup();

        public void onDeleteGroup();

        public void onSubjectChanged(String newSubject);

        public void onAddMember();

        public void onAddAdmin(GroupMember member);

        public void onRemoveAdmin(GroupMember member);

        public void onAvatarClicked();

        public void onContactsChanged();
    }
}
