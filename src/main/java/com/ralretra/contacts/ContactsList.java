/*
 * LinearLayout that inflates a contacts layout and wires a HeaderListView to a ContactsAdapter, a
 * message line and one button. Callers load data with setContacts, narrow it with setFilter, pick
 * a mode with the set*Filter methods and hear about picks through ContactsSelectedListener. An
 * item tap runs the item's own selection listener, reads checked positions back through
 * getPickedContacts, switches the filter mode to match the first pick, calls setFilter to reapply
 * and then notifies the listener. Filter state is kept in this view and in the adapter, and
 * setFilter keeps the two texts equal.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.socialmedia.tellfriend.TellFriendActivity;
import com.ralretra.ui.applidium.headerlistview.HeaderListView;
import com.ralretra.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsList extends LinearLayout {
    ContactsAdapter adapter;
    Context context;
    private HeaderListView listView;
    private TextView messageText;
    private TextView inviteButton;
    /**
     * Last text given to setFilter; the item click handler passes it back to setFilter after
     * changing the mode. It starts empty.
     */
    private String filterText = "";
    /**
     * Optional; while it is null, picks are not reported to anyone.
     */
    private ContactsSelectedListener selectedListener = null;

    public interface ContactsSelectedListener {
        void onContactsSelected(List<ContactListItem> list);
    }

    public ContactsList(Context context) {
        super(context);
        init(context);
    }

    public ContactsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Log.v("ContactsView.init()");
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.contacts_list, this);
        this.messageText = (TextView) findViewById(R.id.contacts_message);
        this.inviteButton = (TextView) findViewById(R.id.contacts_invite);
        this.listView = (HeaderListView) findViewById(R.id.contacts_list_contacts);
        // The one button does two jobs: when filter mode is on and nothing matches it opens
        // TellFriendActivity; otherwise it asks the contacts app to show or create a contact for
        // tel: followed by the filter text.
        this.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ContactsList list = ContactsList.this;
                // Reads the adapter's copy of the filter text, which setFilter keeps equal to this
                // view's filterText.
                String filter = ContactsList.this.adapter.filterText;
                if (list.adapter.isFilterMode() && list.adapter.getCount() == 0) {
                    Intent intent = new Intent(list.context, TellFriendActivity.class);
                    list.context.startActivity(intent);
                } else {
                    Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + filter));
                    intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
                    // No installed app may handle the contacts action, and startActivity then
                    // throws, so the catch shows a short toast instead (0 is Toast.LENGTH_SHORT).
                    try {
                        list.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(list.getContext(), list.getContext().getString(R.string.no_activity), 0).show();
                    }
                }
            }
        });
        // Built with the application context rather than this view's context.
        this.adapter = new ContactsAdapter(VippieApplication.getAppContext());
        ContactsAdapter contactsAdapter = this.adapter;
        // The contains check keeps ContactListAdapter registered once, even if init ran again on
        // the same adapter.
        if (!contactsAdapter.registeredTypes.contains(ContactListAdapter.class)) {
            contactsAdapter.registeredTypes.add(ContactListAdapter.class);
        }
        this.listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                try {
                    ContactListItem item = (ContactListItem) ContactsList.this.adapter.getItem(pos);
                    item.getSelectionListener().onEntrySelected(item);
                    // getPickedContacts rebuilds its list on every call, so this log line and the
                    // next line each walk the checked positions.
                    Log.d("ContactsList setOnItemClickListener()  pickedContacts size: " + ContactsList.this.getPickedContacts().size());
                    List<ContactListItem> pickedContacts = ContactsList.this.getPickedContacts();
                    // The first picked contact picks the mode: if NumberUtils does not call its
                    // subtitle a non-Vippie number, setVippieFilter gives mode 1, otherwise
                    // setNonVippieFilter gives mode 3. setFilter then reapplies with the unchanged
                    // text.
                    if (pickedContacts.size() > 0) {
                        if (!NumberUtils.isNonVippieNumber(pickedContacts.get(0).getSubtitle())) {
                            ContactsList.this.setVippieFilter(true);
                            Log.d("ContactsList setOnItemClickListener() setting vippie filter");
                        } else {
                            ContactsList.this.setNonVippieFilter(true);
                            Log.d("ContactsList setOnItemClickListener() setting NON-vippie filter");
                        }
                        ContactsList.this.setFilter(ContactsList.this.filterText);
                    } else {
                        ContactsList.this.setVippieFilter(false);
                        ContactsList.this.setNonVippieFilter(false);
                        ContactsList.this.setFilter(ContactsList.this.filterText);
                        Log.d("ContactsList setOnItemClickListener() disabling all filters");
                    }
                    // The listener gets the same list that set the mode, and that list may be
                    // empty.
                    if (ContactsList.this.selectedListener != null) {
                        ContactsList.this.selectedListener.onContactsSelected(pickedContacts);
                    }
                    ContactsList.this.refresh();
                } catch (Exception e) {
                    Log.e("Error handling click event on contactlist item", e);
                }
            }
        });
        this.listView.setAdapter(this.adapter);
    }

    public void setContactsSelectedListener(ContactsSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Replaces the adapter's index with a new ContactIndex built from the array, reapplies the
     * current filter and always notifies; setFilter, by contrast, notifies only when applyFilter
     * returns true.
     */
    public void setContacts(ContactListItem[] mContacts) {
        if (this.adapter != null) {
            ContactsAdapter contactsAdapter = this.adapter;
            contactsAdapter.index = new ContactIndex(mContacts);
            contactsAdapter.applyFilter();
            contactsAdapter.notifyDataSetChanged();
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.listView.getListView().setOnScrollListener(listener);
    }

    /**
     * Only CHOICE_MODE_MULTIPLE has an effect: it sets the list's choice mode and turns on the
     * adapter's selectionMode. Other values are ignored, and nothing in this class turns
     * selectionMode off again.
     */
    public void setChoiceMode(int choiceMode) {
        if (AbsListView.CHOICE_MODE_MULTIPLE == choiceMode) {
            this.listView.getListView().setChoiceMode(choiceMode);
            this.adapter.selectionMode = true;
        }
    }

    /**
     * Walks the sparse array of checked positions and keeps only the entries whose value is true,
     * because unchecked positions can remain with false; e.g. {2:true, 5:false, 7:true} yields the
     * items at 2 and 7, in key order.
     */
    public List<ContactListItem> getPickedContacts() {
        SparseBooleanArray checked = this.listView.getListView().getCheckedItemPositions();
        int size = checked.size();
        List<ContactListItem> resultData = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            if (checked.valueAt(i)) {
                ContactListItem item = (ContactListItem) this.adapter.getItem(key);
                resultData.add(item);
            }
        }
        return resultData;
    }

    /**
     * Stores the text here and in the adapter, reapplies the filter, then sets the button's
     * visibility and label and calls selectOnly(null) before refreshing the list.
     */
    public void setFilter(String filterText) {
        this.filterText = filterText;
        if (this.adapter != null) {
            ContactsAdapter contactsAdapter = this.adapter;
            contactsAdapter.filterText = filterText;
            if (contactsAdapter.applyFilter()) {
                contactsAdapter.notifyDataSetChanged();
            }
            // 0 is View.VISIBLE and 8 is View.GONE, so the button appears only when the filter
            // leaves no items.
            if (this.adapter.getCount() == 0) {
                this.inviteButton.setVisibility(0);
            } else {
                this.inviteButton.setVisibility(8);
            }
            setAddContactBtnText(this.adapter.isFilterMode());
            this.adapter.selectOnly((ContactListAdapter) null);
            refresh();
        }
    }

    /**
     * In filter mode the label is the invite string resource with the app name formatted into it;
     * otherwise it is the add-contact menu string.
     */
    protected void setAddContactBtnText(boolean isFitler) {
        if (isFitler) {
            this.inviteButton.setText(String.format(this.context.getString(R.string.contact_invite_to_vippie), new Object[]{this.context.getString(com.ralretra.mjsip.R.string.app_name)}));
        } else {
            this.inviteButton.setText(R.string.menu_add_contact);
        }
    }

    /**
     * Null hides the line; any other text, including an empty string, shows it.
     */
    public void setMessage(String message) {
        if (message == null) {
            this.messageText.setVisibility(8);
        } else {
            this.messageText.setVisibility(0);
        }
        this.messageText.setText(message);
    }

    /**
     * Resource id 0 hides the line and leaves its old text in place; any other id shows the line
     * and loads that text.
     */
    public void setMessage(int messageId) {
        if (messageId == 0) {
            this.messageText.setVisibility(8);
        } else {
            this.messageText.setVisibility(0);
            this.messageText.setText(messageId);
        }
    }

    public ListAdapter getListAdapter() {
        return this.adapter;
    }

    public ListView getList() {
        return this.listView.getListView();
    }

    public final void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the adapter field directly and does not notify the adapter.
     */
    public void setNumberTypesFilter(int visible) {
        this.adapter.maxVisible = visible;
    }

    /**
     * The four mode setters share one field, so enabling one replaces any other, and turning any
     * one off writes 0 even when another mode was active; e.g. setFavoriteFilter(true) then
     * setVippieFilter(false) leaves 0. None of them reapplies the filter; the click handler calls
     * setFilter afterwards.
     */
    public void setVippieFilter(boolean set) {
        if (this.adapter != null) {
            ContactsAdapter contactsAdapter = this.adapter;
            if (set) {
                contactsAdapter.filterMode = 1;
            } else {
                contactsAdapter.filterMode = 0;
            }
        }
    }

    public void setNonVippieFilter(boolean set) {
        if (this.adapter != null) {
            Log.d("ContactsList setNonVippieFilter " + set);
            ContactsAdapter contactsAdapter = this.adapter;
            if (set) {
                contactsAdapter.filterMode = 3;
            } else {
                contactsAdapter.filterMode = 0;
            }
        }
    }

    public void setFavoriteFilter(boolean set) {
        if (this.adapter != null) {
            ContactsAdapter contactsAdapter = this.adapter;
            if (set) {
                contactsAdapter.filterMode = 2;
            } else {
                contactsAdapter.filterMode = 0;
            }
        }
    }

    public void setVippieAndAmericaFilter(boolean set) {
        if (this.adapter != null) {
            ContactsAdapter contactsAdapter = this.adapter;
            if (set) {
                contactsAdapter.filterMode = 4;
            } else {
                contactsAdapter.filterMode = 0;
            }
        }
    }

    /**
     * Clears the three listeners so the anonymous handlers that hold this view are dropped; init
     * is not run again, so they stay cleared if the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.inviteButton.setOnClickListener(null);
        this.listView.getListView().setOnItemClickListener(null);
        this.listView.getListView().setOnScrollListener(null);
    }

    /**
     * Stores the caller's array in the adapter's selectedIds as it is; the array is not copied.
     */
    public void setInvalidContactsId(long[] ids) {
        this.adapter.selectedIds = ids;
    }
}
