/*
 * Loads the device contacts on a background task, shows them in a filterable list, and refreshes
 * that list when presence, avatar, connection or contact-change events arrive. onCreate starts
 * ContactsLoaderTask, whose ContactEntryLoader turns repository contacts into pooled
 * ContactListItem objects filtered by the number types in the launching intent; onPostExecute
 * stores the array and posts message 1, and the handler then hands it to the list. Listener
 * callbacks go through requestDataChange, which merges bursts into one delayed refresh and holds
 * it back while the user scrolls. The ContactMode read from the intent decides whether a click
 * opens contact info or returns a picked number with setResult and finishes the activity. The
 * filter tabs and both search inputs feed the list's filters.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.ralretra.BaseFragment;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar.AvatarCheckCallback;
import com.ralretra.contacts.avatar.AvatarManager;
import com.ralretra.contacts.avatar.AvatarObserver;
import com.ralretra.messages.BaseMessagesFragment;
import com.ralretra.networking.request.AvatarCheckRequest;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipConnectionListener;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.ShareActionHelper;
import com.ralretra.util.Uri;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The callbacks near the end of the class come from the avatar, contacts-change and SIP connection
 * interfaces it implements; each one leads to a list refresh, a reload or a redisplay of the
 * current array.
 */
public class ContactsFragment extends BaseFragment implements AvatarObserver,
		ContactsManager.ContactsChangeListener, SipConnectionListener {

	/**
	 * Filled by the components.inject call in onCreate, so it is null before onCreate runs.
	 */
	@Inject
	SipManager2 sipEngine;
	@Inject
	ContactsRepository contactsSource;

	protected SearchWatcher searchWatcher = new SearchWatcher();
	protected EditText searchField;
	private ImageView clearButton;

	protected ContactsList list;
	/**
	 * Shared with ContactEntryLoader, which builds items from it; the items in a replaced array
	 * are given back to it when a newer array is shown.
	 */
	private final RecycledItemPool entryPool = new RecycledItemPool();
	private ScrollListener scrollListener;

    protected TextView vippieTab;
    protected TextView allTab;
    protected TextView favoritesTab;
    protected FloatingActionButton addButton;
    protected RelativeLayout filterBar;
	private String filterText;
	private boolean vippieFilter;
	private boolean vippieAndAmericaFilter;
	private boolean favoritesFilter;
	/**
	 * Latest loaded array, written by onPostExecute on the UI thread and read by handler message 1
	 * and onResume.
	 */
	private ContactListItem[] contacts;
	/**
	 * List scroll state saved in onSaveInstanceState; it is applied once when the next contact
	 * array is shown and then cleared.
	 */
	private Parcelable listState;
	private ContactActionHandler actionHandler;
	/**
	 * Passed to each new ContactsLoaderTask; onDestroy nulls it, so a task built after that gets
	 * null, returns no result and leaves the list unchanged.
	 */
	private ContactListListener[] loaders;
	/**
	 * Array currently handed to the list; it is recycled into entryPool when message 1 shows a
	 * newer one.
	 */
	private ContactListItem[] previousContacts;
	/**
	 * From the "filter" intent extra; values 1 to 3 hide the filter bar in onCreateView and any
	 * other value, including the default 0, leaves it shown.
	 */
	private int startFilter = 0;
	/**
	 * Defaults to Integer.MAX_VALUE when the intent has no "contact_number_types_filter" extra; it
	 * is used by the loader, the list and PhoneTypeLabels.
	 */
	private int numberTypesFilter;

	private AvatarCallback avatarCallback;
	/**
	 * Stops onCreate from starting a second load; onDestroy clears it.
	 */
	private boolean loadStarted;
	private boolean scrollIdle;
    /**
     * Set when a refresh was requested during a scroll; setScrollIdle clears it by issuing the
     * refresh once scrolling stops.
     */
    private boolean pendingRefresh;
	private ContactPresenceManager.ContactPresenceListener presenceListener = new PresenceListener();

	protected ContactMode mode = ContactMode.NORMAL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ContactsFragment On create");
		VippieApplication.getInstance().components.inject(this);

		// Read before any view exists; onCreateView applies it.
		this.startFilter = getActivity().getIntent().getIntExtra("filter", 0);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Must be read before onCreateView, which uses it to lock selection and choose the title.
		this.mode = ContactMode.fromIntent(getActivity().getIntent());
		Log.v(String.format("Contact activity mode: %s", this.mode.name()));

		actionHandler = new ContactActionHandler();
		// Exactly one loader; every ContactsLoaderTask runs each entry of this array in turn.
		loaders = new ContactListListener[] { new ContactEntryLoader(
				actionHandler, entryPool) };

		scrollListener = new ScrollListener();
		avatarCallback = new AvatarCallback();
		setHasOptionsMenu(true);

		numberTypesFilter = getActivity().getIntent().getIntExtra("contact_number_types_filter", Integer.MAX_VALUE);
		// Starts the first load before the view exists; the result is only shown once message 1
		// reaches the handler.
		if (!loadStarted) {
			loadStarted = true;
			loadContacts();
		}
	}

	/**
	 * Static helper for callers building an intent that will open this screen in a given mode.
	 */
	public static void applyMode(ContactMode mode, Intent intent) {
		mode.applyTo(intent);
	}

	public static void putFilter(Intent intent, int filter) {
		intent.putExtra("filter", filter);
	}

	/**
	 * True only when hosted by TabsFragmentActivity with its pager on a tab other than contacts;
	 * in any other host it is false, so onCreateView sets the title.
	 */
	protected boolean isOtherTabActive() {
		boolean r = false;
        FragmentActivity activity = getActivity();
        if(activity instanceof TabsFragmentActivity) {
        	r = !TabsFragmentActivity.Tab.fromIndex(((TabsFragmentActivity)activity).viewPager.getCurrentItem())
						.equals(TabsFragmentActivity.Tab.TAB_CONTACTS);
        }
		return r;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("ContactsFragment onCreateViews");
		View view = inflater.inflate(getLayoutId(), container, false);
		searchField = (EditText) view.findViewById(R.id.contacts_search);
		clearButton = (ImageView) view.findViewById(R.id.contacts_search_clear);
		list = (ContactsList) view.findViewById(R.id.contacts_list);
        // A null message clears any text the list may show in place of contacts.
        list.setMessage(null);
		list.setOnScrollListener(scrollListener);

		// The picking modes, except share and the two tell modes, lock the adapter's selection.
		boolean b = mode == ContactMode.PICK_PHONE_NUMBER_FOR_TRANSFER
				|| mode == ContactMode.PICK_MULTIPLE_VIPPIE_NUMBER
				|| mode == ContactMode.PICK_PHONE_NUMBER_FOR_ADD
				|| mode == ContactMode.PICK_PHONE_NUMBER;
		if (b) {
			list.adapter.lockSelection();
		}

		// Long presses on the inner list reach onCreateContextMenu below; onDestroy unregisters
		// it.
		registerForContextMenu(list.getList());
		// Starts idle so the first refresh requests are not deferred.
		scrollIdle = true;

		searchField.addTextChangedListener(searchWatcher);

        vippieTab = (TextView) view.findViewById(R.id.contacts_filter_vippie);
        allTab = (TextView) view.findViewById(R.id.contacts_filter_all);
        favoritesTab = (TextView) view.findViewById(R.id.contacts_filter_favorites);
        filterBar = (RelativeLayout) view.findViewById(R.id.contacts_filter_bar);

        bindFilterTabs();
		// The vippie tab is the default; the switch below then adjusts it from the intent's start
		// filter.
		setVippieFilter2(true);
        selectFilterTab(R.id.contacts_filter_vippie);

		switch (startFilter) {
		// Case 1 keeps the vippie filter and hides the bar, case 2 hides the bar with the default
		// filter, and case 3 switches to favorites before hiding it.
		case 1:
			setVippieFilter2(true);
            filterBar.setVisibility(View.GONE);
			break;
		case 2:
            filterBar.setVisibility(View.GONE);
			break;
		case 3:
            setFavoritesFilter();
            filterBar.setVisibility(View.GONE);
            break;
		}

		// Hidden until SearchWatcher sees text.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires SearchWatcher, which hides this button and clears the
				// list's text filter.
				searchField.setText("");
			}
		});

		list.setNumberTypesFilter(numberTypesFilter);
		
		// The presence, repository and contacts manager listeners are removed again in onDestroyView.
		contactsSource.addListener(this);
		sipEngine.getContactPresenceManager().addListener(presenceListener);
        sipEngine.getContactsManager().addListener(this);
		// When another tab is showing, the title is left alone so this fragment does not overwrite
		// it.
		if(!isOtherTabActive()) {
			switch (mode) {
				case PICK_PHONE_NUMBER:
					setTitleFromResource(R.string.contacts_title);
					break;
				case PICK_PHONE_NUMBER_FOR_SHARE:
					setTitleFromResource(R.string.vippie_share);
					break;
				case PICK_PHONE_NUMBER_FOR_TELL:
					setTitleFromResource(R.string.tell_who_invites_you);
					break;
				case PICK_PHONE_NUMBER_FOR_TELL_SMS:
					setTitleFromResource(R.string.more_tell_friends);
					break;
				case PICK_MULTIPLE_VIPPIE_NUMBER:
					setTitleFromResource(R.string.contacts_invite_title);
					break;
				default:
					setTitleFromResource(R.string.contacts_title);
					break;
			}
		}

        addButton = (FloatingActionButton) view.findViewById(R.id.contacts_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0 is handled in onActivityResult, which notifies the contacts
                // manager after a save.
                Intent i = contactsSource.createInsertIntent();
                try {
                    ContactsFragment.this.startActivityForResult(i, 0);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                }
            }
        });

		return view;
	}

    @Override
    protected final String getScreenName() {
        // Returns null for the screen name used by BaseFragment.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

	protected int getLayoutId() {
		return R.layout.contacts;
	}

	// 1: show the loaded contacts, 2 and 3: reload contacts, 4: refresh the list
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Runs on the looper of the thread that built the fragment, so calls to list happen
			// there even when the message was sent from another thread.
			switch (msg.what) {
			case 1:
                list.setMessage(null);
                // Null until a ContactsLoaderTask has completed.
                if(contacts == null) {
                    Log.d("Contacts Fragment Contact Entry List is null List can not be updated");
                } else {
                    // Returns the old items to the pool before the new array replaces them, so
                    // later loads can reuse them.
                    if(previousContacts != null) {
                        entryPool.recycle(previousContacts);
                    }
                    previousContacts = contacts;
                    list.setContacts(contacts);
                    // Re-applies the current search text, since the new array arrives unfiltered.
                    list.setFilter(filterText);

                    // Restores the saved scroll position once, then drops it so later updates keep
                    // the user's current position.
                    if (listState != null) {
                        list.getList().onRestoreInstanceState(listState);
                        listState = null;
                    }
                }
				break;
			case 2:
				loadContacts();
				break;
			case 3:
				loadContacts();
				break;
			case 4:
				Log.d("ContactsFragment data set changed");
				list.refresh();
				break;
			}
		}
	};

	/**
	 * Posts message 1 with no delay; the list update always happens on the handler's thread, never
	 * inside the caller.
	 */
	private void scheduleListUpdate() {
		Message msg = handler.obtainMessage(1);
		long delay = 0;
		handler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Synchronized with requestDataChange because both read and write scrollIdle and
	 * pendingRefresh; becoming idle flushes one deferred refresh.
	 */
	private synchronized void setScrollIdle(boolean value) {
        this.scrollIdle = value;
        if (this.scrollIdle && pendingRefresh) {
            requestDataChange(false);
        }
	}

    // Defers the refresh while the list is scrolling unless forced
    private synchronized void requestDataChange(boolean force) {
        // Removing any queued message 4 merges bursts: three presence changes within 300 ms give a
        // single refresh 300 ms after the last one.
        if (force || scrollIdle) {
            pendingRefresh = false;
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 300);
        } else {
            pendingRefresh = true;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Re-subscribes presence for all contacts on every resume.
		sipEngine.getContactPresenceManager().subscribeAll();
		// Avatar events are only received between onResume and onPause.
		sipEngine.getAvatarManager().addListener(this);
		// Re-shows an array that is already loaded; an empty or missing array waits for the load
		// to finish.
		if (contacts != null && contacts.length >0) {
			Log.d("ContactsFragment  On resume " + contacts.length);
			scheduleListUpdate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		sipEngine.getAvatarManager().removeListener(this);
	}

	@Override
	public void onDestroyView() {		
		// Undoes the three registrations made in onCreateView.
		sipEngine.getContactPresenceManager().removeListener(presenceListener);
		contactsSource.removeListener(this);
		sipEngine.getContactsManager().listeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate and onCreateView and drops the helpers built
		// there.
		unregisterForContextMenu(list.getList());
		loadStarted = false;
		loaders = null;

		searchField.removeTextChangedListener(searchWatcher);
		searchField = null;

		list.setOnScrollListener(null);
		scrollListener = null;

		actionHandler = null;

		// A photo load still running keeps a reference to this callback; the flag makes its later
		// onBitmapLoaded return without requesting a refresh.
		avatarCallback.detached = true;
		avatarCallback = null;

		super.onDestroy();
	}

	/**
	 * Takes the contact out of the tapped adapter and leaves the choice of action to the mode
	 * handling in ContactActionHandler.
	 */
	protected void onEntrySelected(ContactListAdapter adapter) {
		Contact contact = adapter.contact;

        actionHandler.onContactClicked(contact);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is recorded as a cancel and changes nothing else.
		if (resultCode != Activity.RESULT_OK) {
            pushEvent("Click", DataLayer.mapOf("Element", "Cancel"));
			return;
		}
        pushEvent("Click", DataLayer.mapOf("Element", "Save"));
		switch (requestCode) {
		// Request 0 comes from the add button; the contacts manager is notified only when the
		// repository returns an own contact.
		case 0:
			Contact contact = contactsSource.getOwnContact();
            if(contact != null) {
                sipEngine.getContactsManager().onContactsChanged();
            }
			break;
		// Other codes, such as 99 from openContactInfoForResult, pass the returned data on to this
		// activity's caller and close the activity.
		default:
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		hideKeyboard();
		final AdapterView.AdapterContextMenuInfo info;
		// menuInfo may be of another type; a failed cast is logged and no menu is built.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (info == null)
				return;
		} catch (final ClassCastException e) {
			Log.e(e);
			return;
		}
		// The item supplies its own menu listener, which adds the entries to the menu.
		ContactListItem item = (ContactListItem) list.getListAdapter().getItem(info.position);

		item.getMenuListener().onCreateContextMenu2(item, menu, v, menuInfo);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the search action before the base class adds its own items.
		setupSearchMenu(menu, inflater);
		super.onCreateOptionsMenu(menu, inflater);
	}

	protected void setupSearchMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search_contact, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		// The inner text view is looked up by id to restyle the hint, text and background of the
		// search box.
		SearchView.SearchAutoComplete searchAutoCompleteTextView = (SearchView.SearchAutoComplete) searchView
				.findViewById(com.ralretra.mjsip.R.id.search_src_text);
		searchAutoCompleteTextView.setHintTextColor(getResources().getColor(
				R.color.search_text_hint));
		searchAutoCompleteTextView.setTextColor(getResources().getColor(
				R.color.search_text));
		searchView.findViewById(com.ralretra.mjsip.R.id.search_plate).setBackgroundResource(
				R.drawable.textfield_default_holo_dark);
		searchView.setQueryHint(getString(R.string.contacts_search_hint));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String name) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String qry) {
				// Routes toolbar queries through the same SearchWatcher as the in-layout field, so
				// both share filterText and the clear button.
				searchWatcher.onTextChanged(qry, 0, 0, 0);
				return true;
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchItem,
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						// Collapsing the search action clears the text filter.
						searchWatcher.onTextChanged("", 0, 0, 0);
						return true;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (final ClassCastException e) {
			Log.e(e);
		}
		// Context item selections can reach fragments that are not on screen; the visibility check
		// keeps a hidden instance from acting on another fragment's menu.
		if (info != null && getUserVisibleHint()) {
			final ContactListItem entry = (ContactListItem) list.getListAdapter()
					.getItem(info.position);
			return entry.getMenuListener().onContextItemSelected2(entry, item);
		} else
			return super.onContextItemSelected(item);
	}

	@Override
	public final void onContactsChanged() {
		// May be called off the UI thread, so the reload is posted to the handler as message 3
		// instead of starting here.
		handler.sendEmptyMessage(3);
	}

	/**
	 * entries is created on the UI thread in onPreExecute, filled in the background by the
	 * loaders, and turned into the contacts array back on the UI thread.
	 */
	private final class ContactsLoaderTask extends
			AsyncTask<String, Integer, String> {

		ArrayList<ContactListItem> entries;
		private ContactListListener[] loaders;
		private int numberTypes;


		public ContactsLoaderTask(int numberTypes,
								  ContactListListener[] loaders) {
			this.numberTypes = numberTypes;
			this.loaders = loaders;
		}

		@Override
		protected void onPreExecute() {
			entries = new ArrayList<ContactListItem>();
		}

        @Override
		protected String doInBackground(String... params) {
			Log.d("ContactsFragment Loading Contacts Async Task "
							+ (String[])params);
			// A null loader array makes the result null, which onPostExecute treats as no data.
			if (loaders != null) {
				for (ContactListListener loader : loaders) {
					loader.onItemsSelected(entries, numberTypes);
				}
				return "Contacts Loaded";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Log.d("ContactsFragment entries are loaded" + entries.size());
				// The presized array lets toArray fill it in place; an empty list gives a
				// zero-length array that is still shown.
				contacts = new ContactListItem[entries.size()];
				contacts = (ContactListItem[]) entries.toArray(contacts);
				scheduleListUpdate();
				
			}
		}
	}

	/**
	 * Each call starts a new task; if tasks overlap, each completion replaces contacts and posts
	 * its own update.
	 */
	private synchronized void loadContacts() {

		new ContactsLoaderTask(numberTypesFilter, loaders).execute("ContactsLoaderTask");
	}
	
	/**
	 * Passes the contact id, its name as the address extra, any shared stream and the current mode
	 * on to ContactInfoActivity.
	 */
	protected final void openContactInfo(Contact contact) {
		Intent i = new Intent(getActivity(), ContactInfoActivity.class);
		i.putExtra("EXTRA_CONTACT_ID", contact.getId());
		BaseMessagesFragment.putAddressExtra(i, contact.getName());
		ShareActionHelper.copyShareStream(getActivity().getIntent(), i);
		mode.applyTo(i);
		startActivity(i);
	}

	/**
	 * Uses request code 99, so the result reaches the default branch of onActivityResult, which
	 * relays it and finishes.
	 */
	protected final void openContactInfoForResult(Contact contact) {
		Intent i = new Intent(getActivity(), ContactInfoActivity.class);
		i.putExtra("EXTRA_CONTACT_ID", contact.getId());
		mode.applyTo(i);
		startActivityForResult(i, 99);
	}

    /**
     * Each tab sets its filter first and then marks itself as the only selected tab.
     */
    protected void bindFilterTabs() {
        vippieTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVippieFilter2(true);
                selectFilterTab(R.id.contacts_filter_vippie);
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVippieFilter2(false);
                selectFilterTab(R.id.contacts_filter_all);
            }
        });
        favoritesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFavoritesFilter();
                selectFilterTab(R.id.contacts_filter_favorites);
            }
        });
    }

    /**
     * Selects exactly one tab for the three known ids; any other id leaves the selection
     * unchanged.
     */
    protected final void selectFilterTab(int id) {
        switch (id) {
            case R.id.contacts_filter_vippie:
                vippieTab.setSelected(true);
                favoritesTab.setSelected(false);
                allTab.setSelected(false);
                break;
            case R.id.contacts_filter_favorites:
                vippieTab.setSelected(false);
                favoritesTab.setSelected(true);
                allTab.setSelected(false);
                break;
            case R.id.contacts_filter_all:
                vippieTab.setSelected(false);
                favoritesTab.setSelected(false);
                allTab.setSelected(true);
                break;
        }
    }

	/**
	 * Clears the favoritesFilter field and re-sends the current search text to the list after
	 * setting the vippie flag.
	 */
	protected final void setVippieFilter2(boolean flag) {
		vippieFilter = flag;
		favoritesFilter = false;
		list.setVippieFilter(flag);
		if (filterText != null) {
			list.setFilter(filterText);
		} else {
			list.setFilter(null);
		}
	}

    /**
     * Clears the vippieFilter field, turns on the list's favorites filter and re-sends the current
     * search text.
     */
    private void setFavoritesFilter() {
        vippieFilter = false;
        favoritesFilter = true;
        list.setFavoriteFilter(true);
        if (filterText != null) {
            list.setFilter(filterText);
        } else {
            list.setFilter(null);
        }
    }

	/**
	 * The field is only ever set to true in this class; onStatus re-applies it to the list while
	 * it is set.
	 */
	protected final void setVippieAndAmericaFilter2() {
		vippieAndAmericaFilter = true;
		list.setVippieAndAmericaFilter(true);
		if (filterText != null) {
			list.setFilter(filterText);
		} else {
			list.setFilter(null);
		}
	}

	private final class PresenceListener implements ContactPresenceManager.ContactPresenceListener {

		@Override
		public final void onPresenceChanged(SipUri contactAor,
				int presenceStatus, String reason) {
			// Presence updates can come in bursts, so they go through requestDataChange and are
			// merged and deferred while scrolling.
			requestDataChange(false);
		}

		@Override
		public final void onRefresh() {
			requestDataChange(false);
		}

		@Override
		public void onNoteChanged(SipUri aor, String vsNote) {

			// Compares the note with the avatar manager's last change for the same user after
			// turning each "T" into a space in both, so a value with a T separator equals the same
			// value with a space; a check is scheduled only when they differ and the note is not
			// empty.
			try {
				AvatarManager avatarManager = sipEngine.getAvatarManager();
				String AlcFromNote;
				String LastAlc = avatarManager.getLastChange(aor.user);
				vsNote = vsNote.replace("T", " ");
				AlcFromNote = vsNote;
				LastAlc = LastAlc.replace("T", " ");

				Log.d("ContactsActivity: onPresenceHasAlc: alc from note is "
						+ AlcFromNote + "last alc is " + LastAlc);

				if (!LastAlc.equals(AlcFromNote)
						&& !AlcFromNote.equals("")) {
					Log.d("ContactsActivity: onPresenceHasAlc: check for new avatars");
					avatarManager.scheduleCheck();
				} else {
					Log.d("ContactsActivity: onPresenceHasAlc: check for new avatars not needed");
				}
			} catch (Exception e) {
				Log.d(
						("ContactsActivity: onPresenceHasAlc: error with alc= " + vsNote + " "),
						e);
			}
		}
	}

	/**
	 * Handed to contactsSource.loadContactPhoto; when a photo finishes loading it asks for a
	 * refresh so the list redraws with it.
	 */
	private final class AvatarCallback implements
			BitmapCallbacks.BitmapCallback<Contact> {

		boolean detached;

		@Override
		public final void onBitmapLoaded(Bitmap bitmap) {
			if (detached)
				return;
			requestDataChange(false);
		}
	}

	private final class SearchWatcher implements TextWatcher {
		@Override
		public final void afterTextChanged(Editable s) {

		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text maps to a null filter, which shows every contact that the tab filter
			// allows.
			if (s.length() == 0) {
				clearButton.setVisibility(View.INVISIBLE);

				filterText = null;
			} else {
				filterText = s.toString();

				// Only changes visibility when needed, since this runs on every keystroke.
				if (clearButton.getVisibility() != View.VISIBLE) {
					clearButton.setVisibility(View.VISIBLE);
				}

			}
			list.setFilter(filterText);
		}
	}

	private final class ContactActionHandler implements ContactMenuListener,
			ContactActionsListener {

        @Override
		public final Bitmap loadBitmap(Contact contact) {
			// Returns what the repository gives now and registers avatarCallback, which requests a
			// refresh when the photo arrives later.
			return contactsSource.loadContactPhoto(contact,
					avatarCallback);
		}

		@Override
		public final boolean isEditable(Contact contact) {
			return true;
		}

		@Override
		public final void onEntrySelected(ContactListItem contactListItem) {
			ContactsFragment.this.onEntrySelected((ContactListAdapter) contactListItem);
		}

		/**
		 * A null contact is ignored; otherwise the mode chooses between opening info, doing
		 * nothing and returning a picked number.
		 */
		final void onContactClicked(Contact contact) {
			if (contact == null) {
				Log.w("ContactsActivity ignoring default action - contact null");
				return;
			}
			switch (mode) {
			case PICK_PHONE_NUMBER_FOR_SHARE:
				openContactInfo(contact);
				return;
			case PICK_MULTIPLE_VIPPIE_NUMBER:
				return;
			case PICK_PHONE_NUMBER_FOR_TRANSFER:
				openContactInfoForResult(contact);
				return;
			case PICK_PHONE_NUMBER:
				// no break here
            case PICK_PHONE_NUMBER_FOR_TELL:
                // no break here
            case PICK_PHONE_NUMBER_FOR_TELL_SMS:
                Log.v(String.format("Picked contact: %s", contact.getName()));
				// With more than one number matching numberTypesFilter, a dialog lists their
				// labels, and the chosen index picks the uri at the same position in labels.uris.
				if(PhoneTypeLabels.countMatching(contact, numberTypesFilter) > 1) {
					final Context context = getActivity();
					final PhoneTypeLabels labels = new PhoneTypeLabels();
					labels.buildLabels(context, contact, numberTypesFilter);
					VippieApplication.showChoiceDialog(context, contact.getName(), labels.labels, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = labels.uris[which];
							Log.v(String.format("Returning uri: %s", uri));
							Intent intent = new Intent();
							intent.putExtra("uri", uri);
							getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
							dialog.dismiss();
						}
					});
				} else {
					// With at most one match, the uri found by PhoneTypeLabels is returned with no
					// dialog.
					Uri uri = PhoneTypeLabels.findMatchingUri(contact, numberTypesFilter);
					Log.v(String.format("Returning uri: %s", uri));
					Intent intent = new Intent();
					intent.putExtra("uri", uri);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				return;
				// NORMAL and PICK_PHONE_NUMBER_FOR_ADD open contact info without passing the mode
				// on.
				default:
					Intent i = new Intent(getActivity(),
							ContactInfoActivity.class);
					i.putExtra("EXTRA_CONTACT_ID", contact.getId());
					startActivity(i);
			}
		}

		@Override
		public final void onCreateContextMenu2(ContactListItem item,
				ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			// Lets the activity add its entries first, then adds the contact entries.
			getActivity().onCreateContextMenu(menu, view, menuInfo);
			getActivity().getMenuInflater().inflate(R.menu.contacts_context,
					menu);
		}

		/**
		 * Any exception from the repository counts as a failed delete, and the caller shows an
		 * error toast.
		 */
		final boolean tryDelete(Contact contact) {
			boolean ret;
			try {
				ret = contactsSource.deleteFromPhoneBook(contact);
			} catch (Exception e) {
				Log.w(e);
				ret = false;
			}
			return ret;
		}

		@Override
		public final boolean onContextItemSelected2(ContactListItem item,
				MenuItem menuItem) {
			boolean handled;
			// Items reaching this listener are ContactListAdapter instances; the contact is read
			// from the adapter.
			final Contact contact = ((ContactListAdapter) item).contact;

			switch (menuItem.getItemId()) {
			case R.id.contact_edit:
				handled = true;
				startActivity(contactsSource
						.createEditIntent(contact));
				break;
			// Deletion only happens after the user confirms in the dialog; the menu event counts
			// as handled at once.
			case R.id.contact_delete:
				handled = true;
				String contactName = contact.getName();
				Object[] args = { contactName };
				final String dialogContent = getResources().getString(
						R.string.contact_delete_confirmation_dialog_content,
						args);
				new AlertDialog.Builder(getActivity())
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.contact_delete_confirmation_dialog_title)
						.setMessage(dialogContent)
						.setPositiveButton(R.string.button_delete,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										if (!tryDelete(contact)) {
											Toast.makeText(getActivity(),
													R.string.contact_delete_error,
													Toast.LENGTH_LONG).show();
										}
									}
								})
						.setNegativeButton(R.string.button_cancel, null).show();
				break;
			default:
				// Unknown items are passed on to the activity.
				handled = getActivity().onContextItemSelected(menuItem);
				break;
			}

			return handled;
		}
	}

	private final class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public final void onScrollStateChanged(AbsListView view,
				int scrollState) {
			// A touch scroll marks the list busy, so refreshes wait until it returns to idle; a
			// fling changes neither flag.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				setScrollIdle(false);
				hideKeyboard();
			}

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				setScrollIdle(true);
			}
		}
	}

	@Override
	public final void onStatus(String login) {
		// A non-empty login starts an avatar check, then after 300 ms re-applies the active
		// filters to the list and forces a refresh.
		if (!login.equals("")) {
			AvatarManager avatarManager = sipEngine.getAvatarManager();
			AvatarCheckRequest req = new AvatarCheckRequest();
			req.login = login;
			req.setSettings(VippieApplication.getSettings());
			req.execute(new AvatarCheckCallback(avatarManager, login));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (vippieFilter) {
						list.setVippieFilter(vippieFilter);
					}
					if(favoritesFilter) {
						list.setFavoriteFilter(favoritesFilter);
					}
					if (vippieAndAmericaFilter) {
						list.setVippieAndAmericaFilter(vippieAndAmericaFilter);
					}
					requestDataChange(true);
				}
			}, 300);
		}
		// Runs for every login, empty or not, and ignores scrolling.
		requestDataChange(true);
	}

	@Override
	public final void onThumbnailChanged() {
		Log.d("ContactsFragment ContactsActivity: new avatar thumbnail notification");
        requestDataChange(false);
	}

	@Override
	public final void onClosed() {
		Log.d("ContactsFragment Sip Contacts synchronized refresh list");		
		// Re-shows the current array through message 1 without reloading.
		scheduleListUpdate();
	}

	@Override
	public final void onOwnAvatarChanged() {
		Log.d("ContactsFragment onMyProfileAvatarDownloaded");
        requestDataChange(false);
	}

	@Override
	public final void onFullSizeAdded(String uuid) {
		Log.d("ContactsFragment ContactsActivity: new avatar thumbnail notification");
        requestDataChange(false);
	}

	@Override
	public final String labelFor(Context context) {
		return context.getString(R.string.contacts_title);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Kept in a field and applied by handler message 1 the next time contacts are shown.
		listState = list.getList().onSaveInstanceState();
		super.onSaveInstanceState(outState);		
	}

	/**
	 * Stored in the "mode" intent extra as its ordinal, so the order of the constants must stay
	 * fixed for intents to decode correctly.
	 */
	public static enum ContactMode {
		NORMAL {
			@Override
			final void applyTo(Intent intent) {
                intent.putExtra("mode", NORMAL.ordinal());
			}
		},
		PICK_MULTIPLE_VIPPIE_NUMBER {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_MULTIPLE_VIPPIE_NUMBER.ordinal());
			}
		},
		PICK_PHONE_NUMBER_FOR_SHARE {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER_FOR_SHARE.ordinal());
			}
		},
		PICK_PHONE_NUMBER {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER.ordinal());
			}
		},
		PICK_PHONE_NUMBER_FOR_ADD {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER_FOR_ADD.ordinal());
			}
		},
		PICK_PHONE_NUMBER_FOR_TRANSFER {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER_FOR_TRANSFER.ordinal());
			}
		},
		PICK_PHONE_NUMBER_FOR_TELL {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER_FOR_TELL.ordinal());
			}
		},
		PICK_PHONE_NUMBER_FOR_TELL_SMS {
			@Override
			final void applyTo(Intent intent) {
				intent.putExtra("mode", PICK_PHONE_NUMBER_FOR_TELL_SMS.ordinal());
			}
		};

		abstract void applyTo(Intent intent);

		/**
		 * A null intent or a missing extra gives NORMAL; otherwise the stored ordinal indexes
		 * values().
		 */
		public static ContactMode fromIntent(Intent intent) {
			ContactMode ret = NORMAL;
			if (intent != null) {
				int ordinal = intent.getIntExtra("mode",
						ContactMode.NORMAL.ordinal());
				ret = ContactMode.values()[ordinal];
			}
			return ret;
		}
	}

	/**
	 * Runs on the loader task's background thread; it reads all contacts, keeps those with a
	 * matching number type and wraps each in a pooled item.
	 */
	public static final class ContactEntryLoader implements
			ContactListListener {

		@Inject
		ContactsRepository contactsSource;
		private ContactActionHandler actionHandler;
		private RecycledItemPool entryFactory;

		public ContactEntryLoader(ContactActionHandler actionHandler,
				RecycledItemPool entryFactory) {
			VippieApplication.getInstance().components.inject(this);
			this.entryFactory = entryFactory;
			this.actionHandler = actionHandler;
		}

		@Override
		public final void onItemsSelected(List<ContactListItem> entries, int numberTypes) {
            Log.d("ContactsFragment Load contacts");
			// Reads the whole contact set on every load; filtering happens afterwards in memory.
			final Contact[] contacts = contactsSource.getAllContacts();
            Log.d("ContactsFragment Load contacts size " + contacts.length);
			final Contact[] filteredContacts = filterByNumberTypes(contacts, numberTypes);
            Log.d("ContactsFragment Filtered contacts size " + filteredContacts.length);

			addEntries(filteredContacts, entries);
		}

		private void addEntries(Contact[] all, List<ContactListItem> out) {
			for (int i = 0; i < all.length; i++) {
				// Items come from the shared pool and carry the action handler, which serves their
				// clicks, menus and photos.
				out.add(entryFactory.createItem(all[i], actionHandler));
            }
		}

		/**
		 * Two passes give an exact-size array: for 5 contacts of which 3 match, the first pass
		 * counts 3 and the second fills a length-3 array in the original order.
		 */
		private static Contact[] filterByNumberTypes(Contact[] contacts,
				int numberTypes) {
			int count = 0;
			for (Contact contact : contacts) {
				if (matchesNumberType(contact, numberTypes)) {
					count++;
				}
			}
			Contact[] filteredContacts = new Contact[count];
			int i = 0;
			for (Contact contact : contacts) {
				if (matchesNumberType(contact, numberTypes)) {
					filteredContacts[i++] = contact;
				}
			}
			return filteredContacts;
		}

		/**
		 * A contact matches when PhoneTypeLabels finds at least one of its numbers for these
		 * types; contacts with none are dropped from the list.
		 */
		private static boolean matchesNumberType(Contact contact, int numberTypes) {
			return PhoneTypeLabels.countMatching(contact, numberTypes) > 0;
		}
	}

}
