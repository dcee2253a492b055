/*
 * Shows the call log as a list, optionally narrowed to the number passed in the activity intent as
 * "EXTRA_NUMBER". Each load request runs on a new background thread that first waits for the
 * previous one. The thread queries the CallsLogDao, merges consecutive rows with the same name,
 * formats addresses, stores the batch in loadedResult and posts message 1 so the handler shows it
 * on its thread. Call-log and contact changes trigger a reload, presence changes only redraw rows,
 * and a context menu offers calling, messaging, details, deletion and adding to the phone book.
 */
package com.ralretra.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import javax.inject.Inject;

import com.ralretra.TrackedListFragment;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsManager;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.PhoneContact;
import com.ralretra.contacts.phonebook.PhoneBookHandler;
import com.ralretra.contacts.phonebook.PhoneBookHandlerFactory;
import com.ralretra.sip.ContactPresenceManager.ContactPresenceListener;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.NotificationHelper;

/**
 * Fragment responsible for displaying the call log.
 */
final public class CallsLogFragment2 extends TrackedListFragment implements ContactsManager.ContactsChangeListener,
        CallsLogDao.CallsLogListener {
    /**
     * Set by the members injector at the start of onCreate, before anything else here uses it.
     */
    @Inject
    SipManager2 sipManager;
    @Inject
    ContactsRepository contactsManager;
    /**
     * Taken from VippieApplication.getRecentsManager. The fragment registers as its listener in
     * onCreate and unregisters in onDestroy.
     */
    private CallsLogDao callLog;
    private CallsLogAdapter adapter;
    /**
     * True when no number filter is set. It decides whether a list click dials the number directly
     * or takes the full call path, and whether the Details menu item appears.
     */
    private boolean showAllEntries;
    private boolean filterByNumber;
    /**
     * The number from the intent extra; null means all numbers. EntriesLoader passes it to every
     * finder.
     */
    private String phoneNumber;
    private ContactPresenceListener sipListener = new SipListener();
    private ImageButton inOutFilterButton;
    private ImageButton missedFilterButton;
    ContactDisplayProvider nameResolver = new DisplayNameProvider();
    private PhoneBookHandler contactAction;
    /**
     * The most recently started loader. The next loader joins it, so loads finish in the order
     * they started.
     */
    private Thread loaderThread;
    private TextView messageText;
    /**
     * List scroll state saved in onSaveInstanceState and reapplied after each load.
     */
    private Parcelable listState;
    /**
     * Loader mode: 0 means all entries, and 1 to 3 select call types 0, 1 and 2 as mapped in
     * EntriesLoader.
     */
    private int viewType;
    /**
     * Written by a loader thread. It is read by the handler when message 1 arrives, and by
     * onResume to decide whether to skip a reload.
     */
    private CallsLogAdapter.EntryBatch loadedResult;

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the fragment. Loader results reach the list only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 carries the array in obj; message 1 reads the shared loadedResult
                    // instead.
                    CallsLogEntry2[] entries = (CallsLogEntry2[]) msg.obj;
                    adapter.setEntries(entries);
                    // Restoring after setEntries keeps the user's scroll position across reloads.
                    restoreListState();
                    updateMessage(entries);
                    break;

                case 1:
                    adapter.setEntries(loadedResult.entries);
                    restoreListState();
                    updateMessage(loadedResult.entries);
                    break;
            }
        }

    };

    private void restoreListState() {
        // isAdded guards getListView, which needs the fragment's view.
        if (listState != null && isAdded()) {
            getListView().onRestoreInstanceState(listState);
        }
    }

    /**
     * A null or empty result shows the empty-list text. Otherwise the message line shows the
     * formatted filter number as a header, or is hidden when there is no filter.
     */
    private void updateMessage(CallsLogEntry2[] filteredEntries) {
        if (filteredEntries == null || filteredEntries.length <= 0) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(R.string.calllog_empty_list);
        } else {
            if (phoneNumber != null) {
                setMessageText(nameResolver.formatNumber(phoneNumber));
            } else {
                setMessageText(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.callslog, container, false);

        messageText = (TextView) view.findViewById(R.id.calllog_message);
        inOutFilterButton = (ImageButton) view.findViewById(R.id.call_log_filter_in_out);
        missedFilterButton = (ImageButton) view.findViewById(R.id.call_log_filter_missed);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first because contactsManager is used a few lines below.
        VippieApplication.getInstance().components.inject(this);

        this.callLog = VippieApplication.getRecentsManager();
        adapter = new CallsLogAdapter(getActivity()) {

        };

        // Show all entries
        viewType = 0;
        // Read here so the first load already applies the number filter; onViewCreated reads it
        // again.
        phoneNumber = getActivity().getIntent().getStringExtra("EXTRA_NUMBER");
        // This load starts before the view exists. Its result waits in loadedResult until the
        // handler receives message 1.
        reloadEntries(viewType);

        callLog.addListener(this);
        contactsManager.addListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate, so neither source keeps calling a destroyed
        // fragment.
        contactsManager.removeListener(this);
        callLog.removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d("PAGER: CallsLogFragment onCreateView");

        // Enables onCreateContextMenu for long presses on rows.
        registerForContextMenu(getListView());

        Intent intent = getActivity().getIntent();
        phoneNumber = intent.getStringExtra("EXTRA_NUMBER");
        // A number puts the list in filter mode: clicks dial that number and the Details item is
        // hidden.
        if (phoneNumber != null) {
            showAllEntries = false;
            filterByNumber = true;
        } else {
            showAllEntries = true;
            filterByNumber = false;
        }

        setListAdapter(adapter);

        inOutFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show all
                reloadEntries(0);
                updateFilterSelection(R.id.call_log_filter_in_out);
            }
        });
        missedFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show only missed
                reloadEntries(3);
                updateFilterSelection(R.id.call_log_filter_missed);
            }
        });

        // The in/out button starts selected, matching mode 0 set in onCreate.
        updateFilterSelection(R.id.call_log_filter_in_out);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The missed-call notification is cleared only when this page is the one being shown.
        if (getUserVisibleHint()) {
            NotificationHelper.clearMissedCallNotification(getActivity());
        }

        // Added here and removed in onPause, so presence updates redraw rows only while the
        // fragment is resumed.
        sipManager.getContactPresenceManager().addListener(sipListener);
        // Because viewType is set to -1 before the check, the branch runs unless cType is -1.
        // Example: with viewType 0, cType is 0 and -1 is compared with 0. The list is cleared,
        // "loading" is shown, and viewType returns to 0.
        int cType = viewType;
        viewType = -1;

        Log.d("xxx mViewType!=type: " + (viewType != cType));
        if (viewType != cType) {
            viewType = cType;
            adapter.setEntries(null);

            messageText.setText(R.string.msg_loading);
            messageText.setVisibility(View.VISIBLE);
        }

        // A missing or empty cached batch starts a new load. Otherwise the cached batch is shown
        // again through message 1 without querying.
        if (loadedResult == null || loadedResult.entries == null || loadedResult.entries.length <= 0) {
            reloadEntries(cType);
        } else {
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // getActivity is null while detached, so the notification is cleared only when the
        // fragment is attached.
        if (isVisibleToUser && getActivity() != null) {
            NotificationHelper.clearMissedCallNotification(getActivity());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();

        sipManager.getContactPresenceManager().removeListener(sipListener);
    }

    /**
     * Marks exactly one of the two filter buttons as selected; any other id leaves both buttons
     * unchanged.
     */
    private void updateFilterSelection(int id) {
        switch (id) {
            case R.id.call_log_filter_in_out:
                inOutFilterButton.setSelected(true);
                missedFilterButton.setSelected(false);
                break;
            case R.id.call_log_filter_missed:
                inOutFilterButton.setSelected(false);
                missedFilterButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        CallsLogEntry2 entry = adapter.getEntry(position);
        if (!showAllEntries) {
            // Filtered by phone number, so we just want to call the number
            String number = entry.getName();
            // The number is both the user and the display name, with no host, and is opened in
            // mode 0.
            SipUri uri = SipUri.obtain(number, null, number, "");
            sipManager.openUriType((Context) getActivity(), uri, 0);
            uri.recycle();
        } else {
            // Voicemail rows do nothing on click in the all-entries view.
            if (!isVoicemail(entry)) {
                // The host is looked up from the name's prefix, and the number becomes the display
                // name.
                SipUri uri = SipUri.obtain(entry.getName(), SipServersManager.getDnsForPrefix(entry.getName()),
                        entry.getNumber(), "");
                // Names starting with "int" set the default uri instead of starting a call.
                if (entry.getName().startsWith("int")) {
                    sipManager.setDefaultUri(uri);
                } else {
                    sipManager.startCallType(getActivity(), uri, 1);
                }
            }
        }
    }

    private boolean isVoicemail(CallsLogEntry2 entry) {
        // Compares the entry's number with the localized voicemail label.
        return entry.getNumber().equals(getText(R.string.call_voicemail_displayname));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Menu info of another type is logged and the menu gets no items.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(e);
            return;
        }

        CallsLogEntry2 entry = (CallsLogEntry2) getListAdapter().getItem(info.position);
        menu.setHeaderTitle(nameResolver.formatNumber(entry.getNumber()));
        // onContextItemSelected matches these ids: 3 call, 1 details, 4 message, 5 add to phone
        // book, 2 delete, 6 delete all.
        menu.add(Menu.NONE, 3, 0, R.string.menu_call);
        if (showAllEntries) {
            menu.add(Menu.NONE, 1, 0, R.string.menu_details);
        }
        DeviceInfo.isSupportedDevice();
        // No send-message item is added for names starting with "int".
        if (!entry.getName().startsWith("int")) {
            menu.add(Menu.NONE, 4, 0, R.string.menu_send_msg);
        }
        // Offered only when the resolver's text for the number equals the default contact name
        // string.
        if (getString(R.string.contact_name_default).equals(nameResolver.formatNumber(entry.getNumber()))) {
            menu.add(Menu.NONE, 5, 0, R.string.menu_add_to_phonebook);
        }
        menu.add(Menu.NONE, 2, 0, R.string.menu_delete);
        menu.add(Menu.NONE, 6, 0, R.string.menu_delete_all);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            return super.onContextItemSelected(item);
        }

        if (!getUserVisibleHint()) {
            // Not visible and helps to handle multiple callbacks from different pages
            return super.onContextItemSelected(item);
        }

        CallsLogEntry2 entry = (CallsLogEntry2) getListAdapter().getItem(info.position);
        switch (item.getItemId()) {
            // Call
            case 3: {
                String domain = entry.getName();
                String number = entry.getNumber();
                SipUri uri = SipUri.obtain(domain, SipServersManager.getDnsForPrefix(domain), number, "");
                // Same rule as onListItemClick: "int" names set the default uri rather than
                // starting a call.
                if (domain.startsWith("int")) {
                    sipManager.setDefaultUri(uri);
                } else {
                    sipManager.startCall(getActivity(), uri);
                }

                uri.recycle();
                return true;
            }

            // Details
            case 1:
                if (!isVoicemail(entry)) {
                    showDetails(entry, getActivity());
                }
                return true;

            // Delete
            case 2:
                // Deletes only the entry's own row, even when the list item groups several calls.
                callLog.removeById(entry);
                return true;

            // Delete all
            case 6:
                // Deletes every row id collected into the entry during grouping, so the whole list
                // item disappears.
                callLog.removeRecord(entry);
                return true;

            // Send message
            case 4: {
                String domain = entry.getName();
                String number = entry.getNumber();
                SipUri uri = SipUri.obtain(domain, SipServersManager.getDnsForPrefix(domain), number, "");
                sipManager.openUri((Context) getActivity(), uri);
                uri.recycle();
                return true;
            }
            // Add to phonebook
            case 5: {
                if (entry != null) {
                    String displayName = entry.getNumber();
                    String rawNumber = entry.getNumber();
                    int type = entry.getType();
                    // Follows the same rule as CallLogImpl.addCall: a numeric number of type 0 or
                    // 2 without "+" gains one, so "123456" becomes "+123456".
                    boolean canBeNormalized = type == 0 || type == 2;
                    boolean correctedNumberNeeded = canBeNormalized
                            && !SipContactsSyncManager.isAlphaAddress(entry.getNumber()) &&
                            !entry.getNumber().startsWith("+");
                    if (correctedNumberNeeded) {
                        displayName = "+" + rawNumber;
                    }
                    // Alphanumeric addresses get phone type 6; all others get 3.
                    int phoneType = SipContactsSyncManager.isAlphaAddress(displayName) ? 6 : 3;
                    PhoneContact contact = new PhoneContact();
                    PhoneContact.addEntry(contact, displayName, phoneType);
                    // Kept in a field so onActivityResult with request code 1 can pass the
                    // dialog's result back to the same handler.
                    contactAction = PhoneBookHandlerFactory.create(contact);
                    contactAction.showDialog(getActivity(), 1);
                }
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Called from CallLogImpl.notifyListeners on the thread that changed the log. It only starts a
     * loader thread and touches no views here.
     */
    @Override
    public void onChanged() {
        Log.d("xxx reload Entries in CallsLogActivity!");
        reloadEntries(viewType);
    }

    @Override
    public void onContactsChanged() {
        // Contact changes can alter the formatted names, so the current mode is reloaded.
        reloadEntries(viewType);
    }

    private void setMessageText(String message) {
        // Null hides the line entirely; any text shows it.
        if (message == null) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.VISIBLE);
        }

        messageText.setText(message);
    }

    private void reloadEntries(int type) {
        // Locking makes reading and replacing loaderThread one step, so two quick reloads cannot
        // join the same predecessor. Example: loads A then B; B joins A, so B writes loadedResult
        // last and its result is shown.
        synchronized (this) {
            Log.d("xxx reloading in thread!");

            Thread previous = loaderThread;
            loaderThread = new Thread(new EntriesLoader(type, previous));
            loaderThread.start();
        }
    }

    /**
     * Static, and needs only the entry and a context.
     */
    public static void showDetails(final CallsLogEntry2 entry, final Context context) {
        new CallLogContactLauncher(entry, context).launch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the showDialog call in the add-to-phone-book menu case.
        switch (requestCode) {
            case 1:
                if (contactAction != null) {
                    contactAction.handleResult(getActivity(), resultCode, data);
                }
                break;
        }
    }

    @Override
    public String labelFor(Context context) {

        return context.getString(R.string.calls_log_title);
    }

    private final class SipListener implements ContactPresenceListener {

        @Override
        public void onNoteChanged(SipUri contact, String note) {
        }

        @Override
        public void onPresenceChanged(SipUri contact, int presence, String presenceStatus) {
            // Posting to the handler moves the redraw onto the handler's thread, whichever thread
            // delivers the callback.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onRefresh() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Scroll state is saved only while the fragment is visible; otherwise the earlier saved
        // state is kept.
        if (isVisible())
            this.listState = getListView().onSaveInstanceState();
        super.onSaveInstanceState(outState);
    }

    private final class EntriesLoader implements Runnable {
        private int type;
        /**
         * Always true from the constructor, so grouping always runs.
         */
        private boolean reload;
        private Thread previous;

        public EntriesLoader(int type, Thread previous) {
            super();
            this.type = type;
            this.reload = true;
            this.previous = previous;
        }

        @Override
        public void run() {
            long totalDuration = 0;

            // A loader that runs after the fragment has left its activity stops before querying.
            if (!isAdded()) {
                Log.e("Fragment not added, drop calls log entries loading!");
                return;
            }

            // Waiting for the previous loader keeps loads in start order, so an older result never
            // overwrites a newer one.
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            CallsLogEntry2[] filteredEntries = null;
            // Maps modes to queries: 0 returns all rows, and 1, 2 and 3 return call types 0, 1 and
            // 2. Any other mode leaves null, and the type-filtered queries also return null when
            // no row matches.
            switch (type) {
                case 0:
                    filteredEntries = callLog.findByNumber(phoneNumber);
                    break;
                case 1:
                    filteredEntries = callLog.findByTypeAndNumber(0, phoneNumber);
                    break;
                case 2:
                    filteredEntries = callLog.findByTypeAndNumber(1, phoneNumber);
                    break;
                case 3:
                    filteredEntries = callLog.findByTypeAndNumber(2, phoneNumber);
                    break;
            }

            if (filteredEntries != null) {
                if (filteredEntries != null) {
                    for (CallsLogEntry2 entry : filteredEntries) {
                        // Durations are summed over all rows before grouping.
                        totalDuration += entry.getDuration();
                    }
                }

                if (reload) {
                    // Rows arrive newest first. Each run of consecutive rows with the same name
                    // folds into its first row, which counts the rows and collects their ids.
                    // Names A, A, B, A give A (2), B (1), A (1). The first row already holds its
                    // own id from readEntry, so that id appears twice in the list; the IN clause
                    // in removeRecord matches it the same way.
                    if (filteredEntries.length > 0) {
                        CallsLogEntry2[] temp = new CallsLogEntry2[filteredEntries.length];
                        temp[0] = filteredEntries[0];
                        temp[0].incrementGroupCount();
                        temp[0].addId(filteredEntries[0].getId());

                        int count = 1;
                        for (int i = 1; i < filteredEntries.length; i++) {
                            if (temp[count - 1].getName().equals(filteredEntries[i].getName()))

                            {
                                temp[count - 1].incrementGroupCount();
                                temp[count - 1].addId(filteredEntries[i].getId());
                            } else {
                                temp[count] = filteredEntries[i];
                                temp[count].incrementGroupCount();
                                temp[count].addId(filteredEntries[i].getId());
                                count++;
                            }
                        }

                        // Copies the used part of temp into an array of exact length.
                        filteredEntries = new CallsLogEntry2[count];

                        for (int i = 0; i < count; i++) {
                            filteredEntries[i] = temp[i];
                        }
                    }
                }
                try {
                    // Fails when the fragment is no longer attached
                    getActivity().getString(R.string.contact_name_default);
                } catch (Exception e) {
                    Log.e("Fragment not added, drop calls log entries loading! Name can't be obtained from strings");
                    return;
                }
                for (int i = 0; i < filteredEntries.length; i++) {
                    String address = filteredEntries[i].getNumber();
                    // The adapter shows the formatted number stored as the address.
                    address = nameResolver.formatNumber(address);
                    filteredEntries[i].setAddress(address);
                }
            }
            // A null result still becomes a batch, so the handler shows the empty-list message.
            loadedResult = new CallsLogAdapter.EntryBatch(filteredEntries, totalDuration);
            Message msg = handler.obtainMessage(1);
            handler.sendMessage(msg);
        }
    }
}
