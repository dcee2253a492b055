/*
 * Shows the recent-calls screen with three filters: all calls merged with voicemails, missed
 * calls, and voicemails alone. Call rows come from CursorLoader queries on the recents content
 * provider into a cursor adapter, and voicemails come from a copy of the voicemail manager's list.
 * For the all view a CompositeAdapter sorts both by date, newest first. The filter is read from
 * the launching intent in onViewCreated and re-applied in onResume, and taps, context menus and
 * loader callbacks all map a list position back to the sub-adapter that owns the row. A Handler
 * queues reloads triggered by contact changes, presence changes and redraws that restore the saved
 * list state.
 */
package com.ralretra.recents;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.TabbedListFragment;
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
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.CompositeAdapter;
import com.ralretra.util.DeviceInfo;
import com.ralretra.util.NotificationHelper;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.VoicemailManager;
import com.ralretra.voicemail.VoicemailParser;
import com.ralretra.voicemail.VoicemailRemoveListener;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public final class CallsLogFragment extends TabbedListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ContactsManager.ContactsChangeListener {
	/**
	 * Each presence event is posted to the fragment's handler, so the cursor adapter is redrawn on
	 * the handler's thread rather than the caller's; note-only changes do nothing.
	 */
	private final class SipEventListener implements ContactPresenceManager.ContactPresenceListener {
		@Override
		public final void onNoteChanged(final SipUri uri, final String newNote) {
		}

		@Override
		public final void onPresenceChanged(final SipUri uri, final int newPresence, final String newNote) {

			CallsLogFragment.this.handler.post(new Runnable() {
				public final void run() {
					CallsLogFragment.this.cursorAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public final void onRefresh() {
			CallsLogFragment.this.handler.post(new Runnable() {
				public final void run() {
					CallsLogFragment.this.cursorAdapter.notifyDataSetChanged();
				}
			});

		}
	}

	/**
	 * Menu item ids passed to menu.add and matched again in onContextItemSelected; each value must
	 * stay distinct.
	 */
	private static final int MI_DETAILS = 1;
	private static final int MI_DELETE_ALL = 6;
	private static final int MI_ADD_TO_PHONE_BOOK = 5;
	private static final int MI_SEND_MSG = 4;
	private static final int MI_CALL = 3;
	private static final int MI_DELETE = 2;

	/**
	 * Lets CompositeAdapter order rows from different adapters by one date; call entries return
	 * their timestamp.
	 */
	public interface Dated {
		Date getDate();
	}

	/**
	 * Marks an intent so the screen opens on the voicemail filter: onViewCreated reads
	 * EXTRA_SHOW_TAB into viewType, and 4 selects voicemail.
	 */
	public static Intent withVoicemailTab(final Intent intent) {
		return intent.putExtra("EXTRA_SHOW_TAB", 4);
	}

	private TextView messageView;
	private TextView inOutFilterView;
	private TextView missedFilterView;
	private View selectionView;
	private View voicemailBadgeView;
	private LinearLayout bottomBar;
	private CallsLogCursorAdapter cursorAdapter;

	private boolean filteringByNumber;
	private String numberFilter;

	private ContactPresenceManager.ContactPresenceListener sipListener = new SipEventListener();
	SipManager2 callManager;
	ContactsRepository contactResolver;
	ContactDisplayProvider contactNameFormatter = new DisplayNameProvider();
	private boolean showAllEntries;

	private PhoneBookHandler phoneBookHandler;
	private CallsLogDao callLogRepository;

	String filterTag;
	/**
	 * Current filter: 0 for all calls merged with voicemail, 3 for missed calls, 4 for voicemail
	 * only, and -1 until onViewCreated reads the intent. It is also the loader id that
	 * onLoadFinished compares against.
	 */
	int viewType = -1;
	/**
	 * Every rebuildAdapter call creates a new object here, so code that shows it must set it on
	 * the list again after a rebuild.
	 */
	CompositeAdapter<Dated> mergedAdapter;
	private CallsLogAdapter.EntryBatch voicemailState;

	private VoicemailListAdapter voicemailAdapter;
	private VoicemailManager.VoicemailListener voicemailListener;

	/**
	 * List scroll state captured in onSaveInstanceState and reapplied when handler messages 0 or 1
	 * redraw entries.
	 */
	private Parcelable savedListState;

	/**
	 * Message codes: 0 shows a given entry array, 1 shows the stored voicemail batch, 2 reloads
	 * the current filter. Handler() binds to the looper of the thread that creates the fragment,
	 * so work queued here from listeners runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {

				case 0:
					restoreListState();
					final CallsLogEntry2[] data = (CallsLogEntry2[]) msg.obj;
					showEntries(data);
					break;
				case 1:
					restoreListState();
					showEntries(CallsLogFragment.this.voicemailState.entries);
					break;
				case 2: {
					CallsLogFragment.this.loadEntries(CallsLogFragment.this.viewType);
					break;
				}
				default:
					Log.e("CallsLogCursorFragment Not existent handler command: " + msg);
					break;
			}
		}

	};

	/**
	 * Applies the saved scroll state only when one exists and the fragment is added.
	 */
	private void restoreListState()
	{
		if(this.savedListState != null && isAdded())
		{
			getListView().onRestoreInstanceState(this.savedListState);
		}
	}

	/**
	 * Only updates the message view: with entries it shows the formatted number filter or hides
	 * the text, and with null or empty data it shows the empty-list text.
	 */
	private void showEntries(final CallsLogEntry2[] data) {
		if ((data != null) && (data.length > 0) ) {
			// called to update message view
			if (null != this.numberFilter) {

				this.showEmptyMessage(this.contactNameFormatter.formatNumber(this.numberFilter));
			} else {
				this.showEmptyMessage(null);
			}
		} else {
			this.showEmptyList();
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The filter, badge and bar views are kept for later handlers; messageView becomes the
		// list's empty view in onViewCreated.
		final View view = inflater.inflate(R.layout.callslog, container, false);
		this.messageView = (TextView) view.findViewById(R.id.calllog_message);
		this.inOutFilterView = (TextView) view.findViewById(R.id.call_log_filter_in_out);
		this.missedFilterView = (TextView) view.findViewById(R.id.call_log_filter_missed);
		this.selectionView = (View) view.findViewById(R.id.call_log_selection_stub);
		this.voicemailBadgeView = (View) view.findViewById(R.id.call_log_filter_voicemail_badge_stub);
		this.bottomBar = (LinearLayout) view.findViewById(R.id.callslog_bottom_bar);
		return view;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come first because contactResolver, one of the injected fields, is used
		// two lines below.
		VippieApplication.getInstance().components.inject(this);
		this.callLogRepository = VippieApplication.getRecentsManager();
		this.cursorAdapter = new CallsLogCursorAdapter(getActivity()){};
		// Paired with removeListener in onDestroy; changes arrive in onContactsChanged.
		this.contactResolver.addListener(this);
	}

	@Override
	public final void onDestroy() {
		this.contactResolver.removeListener(this);
		if (this.voicemailAdapter != null) {
			// The voicemail adapter exists only after rebuildAdapter has run, so the player is
			// released, and the voicemail listener added with the adapter removed, only in that case.
			this.voicemailAdapter.audioPlayer.release();
			VippieApplication.getVoicemailManager().removeListener(this.voicemailListener);
		}
		super.onDestroy();
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
		Log.d("PAGER: CallsLogFragment onCreateView");

		this.registerForContextMenu(this.getListView());
		// The message is the list's empty view: the list shows it while it has no rows.
		this.getListView().setEmptyView(this.messageView);

		// A number extra limits the screen to that number: taps then open the entry instead of
		// calling it, and the Details item is hidden.
		this.numberFilter = this.getActivity().getIntent().getStringExtra("EXTRA_NUMBER");
		if (null != this.numberFilter) {
			this.showAllEntries = false;
			this.filteringByNumber = true;
		} else {
			this.showAllEntries = true;
			this.filteringByNumber = false;
		}
		// Without the extra the screen starts on filter 0, all calls.
		this.viewType = this.getActivity().getIntent().getIntExtra("EXTRA_SHOW_TAB", 0);

		this.loadEntries(this.viewType);
		int viewId = R.id.call_log_filter_in_out;
		// Maps the start filter to the button to highlight; any value other than 3 or 4 highlights
		// all calls.
		switch (this.viewType) {
			case 3:
				viewId = R.id.call_log_filter_missed;
				break;
			case 4:
				viewId = R.id.call_log_filter_voicemail;
				break;
			default:
				viewId = R.id.call_log_filter_in_out;
		}
		this.updateFilterSelection(viewId);

		this.setListAdapter(this.cursorAdapter);

		// Each filter button applies its filter, moves the highlight and records the screen name
		// that getScreenName returns.
		this.inOutFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				CallsLogFragment.this.applyFilter(0);
				updateFilterSelection(R.id.call_log_filter_in_out);
				pushScreenName("RecentAll");
				filterTag = "RecentAll";
			}

		});

		this.missedFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				CallsLogFragment.this.applyFilter(3);
				updateFilterSelection(R.id.call_log_filter_missed);
				pushScreenName("RecentMissed");
				filterTag = "RecentMissed";
			}
		});
		this.selectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				CallsLogFragment.this.applyFilter(4);
				updateFilterSelection(R.id.call_log_filter_voicemail);
				pushScreenName("RecentVM");
				filterTag = "RecentVM";
			}
		});

		// Screen name used until a filter button is tapped.
		this.filterTag = "RecentAll";
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Missed-call notifications are cleared only when this tab is the one the user sees.
		if(getUserVisibleHint())
			NotificationHelper.clearMissedCallNotification(getActivity());
		// Presence listening runs only between onResume and onPause.
		this.callManager.getContactPresenceManager().addListener(this.sipListener);
		this.updateVoicemailBadge();

		// Re-applies the current filter so the list reloads after returning to the screen.
		this.applyFilter(this.viewType);
	}

	@Override
    protected String getScreenName() {
        return filterTag;
    }

	private void updateVoicemailBadge()
	{
		// A positive count is shown as text on the tab badge; zero or less hides it. tabs can be
		// null, so both paths check it.
		int vmCount = NotificationHelper.getVoicemailCount();
		Log.d("CallsLogCursorFragment Voicemail count: " + vmCount);
		if (vmCount > 0) {
			final String text = String.valueOf(vmCount);
			if (tabs != null) {
				tabs.setText(text);
				tabs.show();
			}
		} else if (tabs != null) {
			tabs.hide();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// Can be called before the fragment is attached, hence the activity null check.
		if(isVisibleToUser && getActivity() != null)
			NotificationHelper.clearMissedCallNotification(getActivity());
		updateVoicemailBadge();
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public final void onPause() {
		super.onPause();
		this.callManager.getContactPresenceManager().removeListener(this.sipListener);
	}

	/**
	 * For the three known ids exactly one filter view ends up selected; any other id leaves all
	 * three as they were.
	 */
	private void updateFilterSelection(final int viewId) {
		switch (viewId) {
			case R.id.call_log_filter_in_out:
				this.inOutFilterView.setSelected(true);
				this.missedFilterView.setSelected(false);
				this.selectionView.setSelected(false);
				break;
			case R.id.call_log_filter_missed:
				this.inOutFilterView.setSelected(false);
				this.missedFilterView.setSelected(true);
				this.selectionView.setSelected(false);
				break;
			case R.id.call_log_filter_voicemail:
				this.inOutFilterView.setSelected(false);
				this.missedFilterView.setSelected(false);
				this.selectionView.setSelected(true);
				break;
		}
	}

	@Override
	public final void onListItemClick(final ListView l, final View v, final int position, final long id) {
		String name, number;

		// In view 0 the list position is mapped to the position inside the sub-adapter that owns
		// the row. Voicemail rows go to the default list click.
		boolean isVoicemailRow = this.viewType == 4;
		int relativePos = position;
		if (this.viewType == 0) {
			relativePos = this.mergedAdapter.subPosition(position);
			isVoicemailRow = this.mergedAdapter.adapterAt(position) instanceof VoicemailListAdapter;
		}
		if (isVoicemailRow) {
			super.onListItemClick(l, v, position, id);
			return;
		}

		CallsLogEntry2 dataFieldValues;

		// Call rows are read from the cursor adapter at the sub-adapter position, so in view 0, if
		// CompositeAdapter reports list position 5 as sub-position 3, cursor row 3 is read.
		dataFieldValues = this.cursorAdapter.getEntry(relativePos);

		// When the screen is filtered to one number, a tap opens the entry's name through
		// openUriType with type 0 instead of placing a call, and the uri is recycled after use.
		if (!this.showAllEntries) {
			final String _name = dataFieldValues.getName();
			final SipUri uri = SipUri.obtain(_name, null, _name,"");

			this.callManager.openUriType(this.getActivity(), uri, 0);
			uri.recycle();
			return;
		}

		if (!this.isVoicemailEntry(dataFieldValues)) {
			name = dataFieldValues.getName();
			number = dataFieldValues.getNumber();
			final SipUri uri = SipUri.obtain(dataFieldValues.getName(),SipServersManager.getDnsForPrefix(dataFieldValues.getName()), number, "");

			// Names starting with "int" only set the default uri; all other names start a call of
			// type 1.
			if (name.startsWith("int")) {
				this.callManager.setDefaultUri(uri);
			} else
				this.callManager.startCallType(this.getActivity(), uri, 1);

		} else {
			super.onListItemClick(l, v, position, id);
		}
	}

	/**
	 * A row counts as voicemail when its number equals the localized voicemail display name
	 * string.
	 */
	private boolean isVoicemailEntry(final CallsLogEntry2 dataFieldValues) {
		return dataFieldValues.getNumber().equals(this.getText(R.string.call_voicemail_displayname));
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		Log.d("CallsLogCursorFragment  onCreateContextMenu");

		AdapterView.AdapterContextMenuInfo adapterMenuInfo;

		// Context menus whose info is not the adapter view's type are logged and left empty.
		try {
			adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (final ClassCastException e) {
			Log.e(e);
			return;
		}

		boolean isVoicemailEntry = this.viewType == 4;
		int relativePos = adapterMenuInfo.position;
		Log.d("CallsLogCursorContextMenu position " + adapterMenuInfo.position + " relative pos: " + relativePos);

		// As in onListItemClick, view 0 maps the merged position to the owning sub-adapter and its
		// inner position.
		if (this.viewType == 0) {
			relativePos = this.mergedAdapter.subPosition(adapterMenuInfo.position);
			isVoicemailEntry = this.mergedAdapter.adapterAt(adapterMenuInfo.position) instanceof VoicemailListAdapter;
		}

		CallsLogEntry2 dataFieldValues;
		if (isVoicemailEntry) {
			// The header prefers the contact name found for the caller's mapped number, falls back
			// to the voicemail's display name when that name is empty, and stays empty when no
			// number maps.
			VoicemailParser.VoiceMessage vm = this.voicemailAdapter.getVoicemail(relativePos);
			String contactId = this.callManager.getContactsManager().getPhoneNumberByVippieNumber(vm.from);
			String title = "";
			if (null != contactId) {
				title = this.contactResolver.findContactByAddress(contactId, true).getName();
				if (StringUtils.isNull(title)) {
					title = vm.displayName;
				}

			}
			menu.setHeaderTitle(title);
			menu.add(0, MI_CALL, 0, R.string.menu_call);
			menu.add(0, MI_DELETE, 0, R.string.menu_delete);

		} else {
			dataFieldValues = this.cursorAdapter.getEntry(relativePos);
			menu.setHeaderTitle(this.contactNameFormatter.formatNumber(dataFieldValues.getNumber()));
			menu.add(0, MI_CALL, 0, R.string.menu_call);

			if (this.showAllEntries) {
				menu.add(0, MI_DETAILS, 0, R.string.menu_details);
			}

			DeviceInfo.isSupportedDevice();
			// Send message is left out for names starting with "int".
			boolean isInternationalCall=dataFieldValues.getName().startsWith("int");

			if (!isInternationalCall) {
				menu.add(0, MI_SEND_MSG, 0, R.string.menu_send_msg);
			}

			// Add to phone book is offered only when formatting the number yields the default
			// contact name text.
			if (super.getString(R.string.contact_name_default).equals(
				this.contactNameFormatter.formatNumber(dataFieldValues.getNumber()))) {
				menu.add(0, MI_ADD_TO_PHONE_BOOK, 0, R.string.menu_add_to_phonebook);

			}
			menu.add(0, MI_DELETE, 0, R.string.menu_delete);
			menu.add(0, MI_DELETE_ALL, 0, R.string.menu_delete_all);
		}
	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {

		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Context item selections are offered to every fragment in the activity, so a tab the user
		// cannot see passes them on instead of acting on its own list.
		if ((null == menuInfo) || !getUserVisibleHint()) {
			return super.onContextItemSelected(item);
		}

		boolean isVoicemailEntry = this.viewType == 4;
		int relativePos = menuInfo.position;

		if (this.viewType == 0) {
			relativePos = this.mergedAdapter.subPosition(menuInfo.position);
			isVoicemailEntry = this.mergedAdapter.adapterAt(menuInfo.position) instanceof VoicemailListAdapter;
		}

		CallsLogEntry2 dataFieldValues;
		if (isVoicemailEntry) {
			// Voicemail rows support only call-back and delete; other items go to the superclass.
			VoicemailParser.VoiceMessage vm = this.voicemailAdapter.getVoicemail(relativePos);

			switch (item.getItemId()) {
				case (MI_DELETE): {
					deleteVoicemail(vm.messageId);
					break;
				}
				case (MI_CALL): {
					this.placeCall(vm.from, vm.displayName);
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
		} else {

			dataFieldValues = this.cursorAdapter.getEntry(relativePos);

			final String name = dataFieldValues.getName();
			String number;

			switch (item.getItemId()) {

				case (MI_CALL): {
					number = dataFieldValues.getNumber();
					this.placeCall(name, number);
					break;
				}

				case (MI_SEND_MSG): {
					number = dataFieldValues.getNumber();
					final SipUri uri = SipUri.obtain(name, SipServersManager.getDnsForPrefix(name), number, "");
					this.callManager.openUri(this.getActivity(), uri);
					uri.recycle();
					break;
				}
				case (MI_DELETE): {
					// A cursor row carries only its own id; its id list is filled for "delete all".
					this.callLogRepository.removeById(dataFieldValues);
					break;
				}
				case (MI_DELETE_ALL):
					// Fills the entry's id list with every row sharing its source and timestamp,
					// then removes them as one record.
					resolveEntryId(dataFieldValues);
					this.callLogRepository.removeRecord(dataFieldValues);
					break;
				// Details runs showDetails, which resolves ids and launches
				// CallLogContactLauncher. It is skipped for voicemail rows.
				case (MI_DETAILS):
					if (!isVoicemailEntry(dataFieldValues)) {

						showDetails(dataFieldValues, this.getActivity());
					}
					break;
				case (MI_ADD_TO_PHONE_BOOK):
					final CallsLogEntry2 entry = dataFieldValues;
					if (null != entry) {
						String displayName = entry.getNumber();
						String normalizedNumber = entry.getNumber();
						int type = entry.getType();
						// Call types 0 and 2 with a numeric number lacking "+" get one prepended,
						// e.g. type 2 with number 4930123 becomes +4930123; the digits themselves
						// are unchanged.
						final boolean isAddressNumber = 0 == type || 2 == type;

						final boolean addNationalPrefix = isAddressNumber && !SipContactsSyncManager.isAlphaAddress(entry.getNumber())
							&& !entry.getNumber().startsWith("+");

						if (addNationalPrefix) {
							displayName = '+' + normalizedNumber;
						}

						// Alpha addresses are stored as number type 6, all others as 3.
						final int numberType = SipContactsSyncManager.isAlphaAddress(displayName) ? 6 : 3;

						final PhoneContact phoneContact = new PhoneContact();
						PhoneContact.addEntry(phoneContact, displayName, numberType);
						// The handler is kept in a field so onActivityResult can pass it the
						// dialog's result, which comes back under request code 1.
						this.phoneBookHandler = PhoneBookHandlerFactory.create(phoneContact);
						this.phoneBookHandler.showDialog(this.getActivity(), 1);
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	@Override
	public final void onContactsChanged() {
		Log.d("CallsLogCursorFragment   Contact has been changed");
		// The reload goes through handler message 2, so it runs on the handler's thread and uses
		// whichever filter is current at that time.
		this.handler.sendMessage(this.handler.obtainMessage(2));
	}

	/**
	 * A null message hides the view; the text is still set, to null.
	 */
	private void showEmptyMessage(final String message) {
		if (null == message) {
			this.messageView.setVisibility(View.GONE);
		} else
			this.messageView.setVisibility(View.VISIBLE);
		this.messageView.setText(message);
	}

	private void showEmptyList() {
		this.messageView.setVisibility(View.VISIBLE);
		this.messageView.setText(R.string.calllog_empty_list);
	}

	/**
	 * Builds a uri from the name, the DNS for its prefix and the number; names starting with "int"
	 * become the default uri instead of being called, and the uri is recycled either way.
	 */
	private void placeCall(final String name, final String number) {
		final SipUri su = SipUri.obtain(name, SipServersManager.getDnsForPrefix(name), number, "");

		if (name.startsWith("int")) {
			this.callManager.setDefaultUri(su);
		} else
			this.callManager.startCall(this.getActivity(), su);
		su.recycle();
	}

	/**
	 * Filter 4 always reloads. For other filters, a change first shows the loading text; then the
	 * stored voicemail batch is redrawn through message 1 if it has entries, otherwise the entries
	 * are loaded.
	 */
	final void applyFilter(final int filterType) {
		Log.d("CallsLogCursorFragment setEntries  mViewType!=type: " + (this.viewType != filterType));

		if (4 == filterType) {
			this.viewType = filterType;
			this.loadEntries(filterType);
		} else {
			if (this.viewType != filterType) {
				this.viewType = filterType;
				this.showLoadingMessage();
			}
			if (null != this.voicemailState && null != this.voicemailState.entries && this.voicemailState.entries.length > 0) {
				final Message msg = this.handler.obtainMessage(1);
				this.handler.sendMessage(msg);
			} else {

				this.loadEntries(filterType);
			}
		}

	}
	private void showLoadingMessage() {
		this.messageView.setText(R.string.msg_loading);
		this.messageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Picks the adapter and loader for the filter: 4 shows only voicemail with no loader, 3 shows
	 * the cursor adapter with loader 3, and anything else rebuilds the merged adapter and starts
	 * the loader with that id. initLoader reuses an existing loader with the same id, so repeat
	 * calls do not query again.
	 */
	private void loadEntries(final int type) {
		if (4 == type) {
			NotificationHelper.clearVoicemailNotification(this.getActivity());
			this.rebuildAdapter();
			if (this.getListAdapter() != this.voicemailAdapter) {
				this.setListAdapter(this.voicemailAdapter);
			}
		} else if (3 == type) {
			if (this.getListAdapter() != this.cursorAdapter) {
				this.setListAdapter(this.cursorAdapter);
			}
			LoaderManager loaderManager = this.getLoaderManager();
			loaderManager.initLoader(type, null, this);
		} else {
			this.rebuildAdapter();
			if (this.getListAdapter() != this.mergedAdapter) {
				this.setListAdapter(this.mergedAdapter);
			}
			LoaderManager loaderManager = this.getLoaderManager();
			loaderManager.initLoader(type, null, this);

		}

		// reset the voicemail playback state
		this.voicemailAdapter.selectedPosition = -1;
		this.voicemailAdapter.stopPlayback();
	}

	final void rebuildAdapter() {
		final VoicemailManager voicemailManager = VippieApplication.getVoicemailManager();
		// Works on a copy of the manager's list, so later changes there do not alter rows already
		// on screen until the next rebuild.
		@SuppressWarnings("unchecked") final ArrayList<VoicemailParser.VoiceMessage> voicemails = (ArrayList<VoicemailParser.VoiceMessage>) voicemailManager.voicemails.clone();
		if (null == voicemails) {
			this.showLoadingMessage();
			return;
		}
		// An empty list still builds the adapters; only the message text changes.
		if (voicemails.isEmpty()) {
			this.showEmptyList();
		}
		// The voicemail adapter and its manager listener are created once per fragment; later
		// rebuilds hand it the new list, re-sort it and notify.
		if (null == this.voicemailAdapter) {

			this.voicemailAdapter = new VoicemailListAdapter(this.getActivity(), voicemails, new VoicemailRemoveListener() {

				@Override
				public void onRemoveRequested(final String voicemailId) {
					deleteVoicemail(voicemailId);
				}
			});

			VippieApplication.getVoicemailManager().addListener(this.voicemailListener = new VoicemailManager.VoicemailListener() {
				@Override
				public void onVoicemailChanged() {
					// Manager callbacks are dropped while the fragment is detached and otherwise
					// moved to the UI thread. Only views 0 and 4 rebuild, and view 0 must set the
					// adapter again because the rebuild made a new merged adapter.
					if(isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (viewType == 0 || viewType == 4) {
									rebuildAdapter();
									if(viewType==0) {
										setListAdapter(mergedAdapter);
									}
								}
							}
						});
					}
				}
			});

		} else {
			this.voicemailAdapter.voicemails = voicemails;
			this.voicemailAdapter.sortVoicemails();
			this.voicemailAdapter.notifyDataSetChanged();
		}

		// Orders newest first: if l is earlier than r the comparator returns 1, placing l after r,
		// and equal dates give 0. The voicemail and cursor adapters are passed in that order.
		this.mergedAdapter = new CompositeAdapter<Dated>(new Comparator<Dated>() {

			public int compare(final Dated l, final Dated r) {
				final Date lDate = l.getDate();
				final Date rDate = r.getDate();
				return lDate.before(rDate) ? 1 : (lDate.after(rDate) ? -1 : 0);
			}
		}, this.voicemailAdapter, this.cursorAdapter);

		this.mergedAdapter.notifyDataSetChanged();
	}

	/**
	 * Any failure from the manager's remove is logged and swallowed.
	 */
	static void deleteVoicemail(final String vmId) {
		try {
			final VoicemailManager voicemailManager = VippieApplication.getVoicemailManager();
			voicemailManager.remove(vmId);
		} catch (final Exception e) {
			Log.e("Error deleting voicemail ", e);
		}

	}
	/**
	 * Static so it can be called without a fragment; the entry's id list is refreshed before the
	 * launcher receives it.
	 */
	public static void showDetails(final CallsLogEntry2 entry, final Context context) {
		resolveEntryId(entry);
		new CallLogContactLauncher(entry, context).launch();
	}

	private static void resolveEntryId(final CallsLogEntry2 dataFieldValues) {
		// Ids are looked up by the entry's source, not its number, plus its timestamp, and replace
		// the previous list.
		dataFieldValues.setIds(VippieApplication.getRecentsManager().findIdsByNumberAndDate(dataFieldValues.getSource(), dataFieldValues.getTimestamp()));
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1, the add-to-phone-book dialog, is handled, and only when this
		// fragment created a handler.
		switch (requestCode) {

			// result of the add to phone book dialog
			case 1:
				if (this.phoneBookHandler != null) {
					this.phoneBookHandler.handleResult(this.getActivity(), resultCode, data);
				}
				break;

		}
	}

	@Override
	public String labelFor(Context ctx) {
		return ctx.getString(R.string.calls_log_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// List state is captured only while the fragment is visible, so a hidden tab keeps the
		// state it saved earlier.
		if(isVisible())
			savedListState = getListView().onSaveInstanceState();
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		Loader<Cursor> loader = null;
		CursorLoader tempLoader;
		// Loader 0 queries all grouped calls and loader 3 only rows with type=2 for the missed
		// filter; any other id returns null.
		switch (id) {
			case 0:
				tempLoader = new CursorLoader(this.getActivity(), CallsLogImplProvider.GROUP_URI, CallsLogImplProvider.GROUP_PROJECTION, null, null, null);
				loader = tempLoader;
				break;
			case 3:
				tempLoader = new CursorLoader(this.getActivity(), CallsLogImplProvider.GROUP_URI, CallsLogImplProvider.GROUP_PROJECTION, "type=2",
					null, null);
				loader = tempLoader;
				break;
		}
		return loader;
	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader) {

		// Drops the cursor reference when the loader resets, so the adapter stops reading a cursor
		// the loader will close.
		this.cursorAdapter.swapCursor(null);
	}

	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {

		Log.d("CallsLogCursorFragment onLoadFinished cursor size: " + cursor.getCount());
		// A change reloads every loader started so far; only the shown filter's rows are taken.
		if (loader.getId() != this.viewType) {
			return;
		}
		// The empty-list text is set on every load; the list shows it only while it has no rows.
		this.showEmptyList();

		// swapCursor leaves the previous cursor open, since the loader owns and closes it.
		this.cursorAdapter.swapCursor(cursor);

		// The merged adapter exists only after rebuildAdapter; notifying it brings the new call
		// rows into its combined order.
		if (null != this.mergedAdapter) {
			this.mergedAdapter.notifyDataSetChanged();
		}
	}

	@Override protected BadgeView createTabHelper()
	{
		// Wraps the voicemail badge stub found in onCreateView.
		return new BadgeView(getActivity(), voicemailBadgeView);
	}
}
