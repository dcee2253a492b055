/*
 * Screen for finding another user by text query and then calling, messaging, inviting or saving
 * them as a phone contact. The search button, or an IME send, done or search action, stores a
 * lowercased query of at least three characters, clears old results and hands the query to
 * UserSearch. UserSearch reports back through the SearchResultsView callbacks, which post UI work
 * through the shared handler and pick a state. UserAddStateHandler.setState turns that state into
 * section visibility, and the same state field also decides what the invite button sends, whether
 * the create button needs a name, and what back does. The create button opens a PhoneBookHandler
 * dialog with request code 1, and onActivityResult passes the matching result back to that same
 * handler.
 */
package com.ralretra.contacts.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactInfoActivity;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.PhoneContact;
import com.ralretra.contacts.phonebook.PhoneBookHandler;
import com.ralretra.contacts.phonebook.PhoneBookHandlerFactory;
import com.ralretra.finance.balance.BalanceBase;
import com.ralretra.finance.service.RateChecker;
import com.ralretra.registration.CountryLookup;
import com.ralretra.settings.SettingsStore;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The fields below are shared between onCreate's anonymous listeners and the state handler; most
 * view fields are looked up once in onCreate and then reused by every callback.
 */
public class UserAddActivity extends BaseActionBarActivity {

	/**
	 * Neither this nor contactRepository is assigned in this class, yet the call buttons and the
	 * contact lookups dereference them, so both must be set before any search result or click
	 * arrives.
	 */
	SipManager2 sipCallManager;
	ContactsRepository contactRepository;

	EditText searchField;
	ImageView searchClearButton;
	TextView searchMessage;
	private LinearLayout foundUserInfo;
	EditText firstNameField;
	EditText lastNameField;
	TextView foundCountry;
	ImageView flagView;
	TextView userInfoText;
	private LinearLayout countryRow;
	ImageView avatarView;
	private LinearLayout ratesSection;
	TextView ratesText;
	private Button inviteButton;
	ImageButton searchButton;
	private ListView resultsList;
	private Button createButton;
	private LinearLayout freeActions;
	private LinearLayout paidActions;
	private ScrollView foundSection;
	private LinearLayout listSection;
	ImageButton freeCallButton, freeVideoButton, freeSmsButton;
	LinearLayout freeCallRow, freeSmsRow;
	ImageButton contactCallButton;
	LinearLayout contactCallRow;
	ImageButton contactSmsButton;
	LinearLayout contactSmsRow;
	private RelativeLayout addSection;
	private TextView addEmptyText;
	private LinearLayout inviteSection;

	/**
	 * Its results list is cleared before each new search and replaced wholesale by
	 * showQueryResults.
	 */
	SearchResultsAdapter resultsAdapter;
	private SearchResultsView searchListener;
	UserSearch userSearchService;
	/**
	 * Single user shown in the found layout; set by email and username hits, nulled by the
	 * number-miss path, and read by the avatar refresh and the create button.
	 */
	FoundUser foundUser;

	/**
	 * Kept after the create button opens its dialog so that onActivityResult can hand the returned
	 * intent to the same handler.
	 */
	PhoneBookHandler pendingCall;

	/**
	 * Lowercased text of the last search; the result filter and the username fallback both read it
	 * when they run, not when the search started.
	 */
	String query;

	TextView providerNameText;
	ImageView providerFlag;
	Context context;

	/**
	 * Starts in START, so a fresh activity always takes the first branch of the check at the end
	 * of onCreate.
	 */
	UserAddStateHandler stateHandler = new UserAddStateHandler();
	
	/**
	 * Built with no arguments while the activity is constructed, so it is bound to the looper of
	 * that thread; the callbacks post every view change through it.
	 */
	Handler handler = new Handler() {
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs before any listener is built, and setContentView must come before every
		// findViewById below or the lookups return null.
		super.onCreate(savedInstanceState);
		VippieApplication.getInstance().components.inject(this);
		context = this;
		
		// Opens the keyboard on entry and pans the window instead of resizing it, so the search
		// field stays in view.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		setContentView(R.layout.add_activity);
		
		searchField = (EditText)findViewById(R.id.search_text);
		searchClearButton = (ImageView) findViewById(R.id.search_text_clear);
		searchMessage = (TextView)findViewById(R.id.search_msg);
		ratesText = (TextView)findViewById(R.id.rates);
		providerNameText = (TextView) findViewById(R.id.provider_name);
		providerFlag = (ImageView) findViewById(R.id.provider_flag);
		resultsList = (ListView)findViewById(R.id.search_results_list);
		searchButton = (ImageButton)findViewById(R.id.search_btn);
		
		inviteButton = (Button)findViewById(R.id.invite_btn);
		inviteButton.setText(String.format(getString(R.string.add_invite), getString(com.ralretra.mjsip.R.string.app_name)));
		
		createButton = (Button)findViewById(R.id.create);
		
		resultsAdapter = new SearchResultsAdapter(context);
		// ListView shows this view by itself whenever the adapter has no rows, which is what the
		// NOT_FOUND_AT_ALL layout relies on.
		resultsList.setEmptyView(findViewById(R.id.search_empty_view));
		resultsList.setAdapter(resultsAdapter);
		
		listSection = (LinearLayout) findViewById(R.id.list_section);
		foundSection = (ScrollView) findViewById(R.id.found_section2);
		inviteSection = (LinearLayout) findViewById(R.id.invite_section);
		ratesSection = (LinearLayout) findViewById(R.id.rates_section);
		countryRow = (LinearLayout) findViewById(R.id.country_row);
		
		foundUserInfo = (LinearLayout) findViewById(R.id.found_user_info);
		firstNameField = (EditText) findViewById(R.id.first_name_val);
		lastNameField = (EditText) findViewById(R.id.last_name_val);
		foundCountry = (TextView) findViewById(R.id.found_country);
		flagView = (ImageView) findViewById(R.id.found_flag);
		userInfoText = (TextView) findViewById(R.id.user_info_tv);
		avatarView = (ImageView) findViewById(R.id.user_avatar);
		
		searchField.setHint(String.format(context.getString(R.string.add_hint), context.getString(com.ralretra.mjsip.R.string.app_name)));
		
		freeActions = (LinearLayout) findViewById(R.id.add_user_free_actions);
		paidActions = (LinearLayout) findViewById(R.id.add_user_paid_actions);
		
		freeCallButton = (ImageButton) findViewById(R.id.vippie_freecall);
		freeVideoButton = (ImageButton) findViewById(R.id.vippie_freevid);
		freeSmsButton = (ImageButton) findViewById(R.id.vippie_freesms);
		
		freeCallRow = (LinearLayout) findViewById(R.id.vippie_freecall_row);
		freeSmsRow = (LinearLayout) findViewById(R.id.vippie_freesms_row);
		
		
		contactCallButton = (ImageButton) findViewById(R.id.contact_int_call);
		contactCallRow = (LinearLayout) findViewById(R.id.contact_int_call_row);
		contactSmsButton = (ImageButton) findViewById(R.id.contact_int_sms);
		contactSmsRow = (LinearLayout) findViewById(R.id.contact_int_sms_row);
		
		addSection = (RelativeLayout) findViewById(R.id.add_section);
		addEmptyText = (TextView) findViewById(R.id.add_empty_text);
		addEmptyText.setText(getString(R.string.add_find, getString(com.ralretra.mjsip.R.string.app_name)));

		// Single listener for every kind of result UserSearch reports; UserSearch is created from
		// it further down, so it has to exist first.
		searchListener = new SearchResultsView() {

			@Override
			public void showQueryResults(final ArrayList<FoundUser> results) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// keep only users with an id whose id or name contains the query
						ArrayList<FoundUser> matches = new ArrayList<FoundUser>(results.size());
						// A user is kept only when userName is not blank and the query occurs in
						// userName, firstName or lastName, ignoring case. For example, query "ann"
						// keeps a user with userName "bob" and firstName "Anna", but drops a user
						// named "Anna" whose userName is blank.
						for (FoundUser user : results) {
							boolean matched;
							if (!StringUtils.isBlank(user.userName)) {
								matched = org.apache.commons.lang.StringUtils.containsIgnoreCase(user.userName, query)
										|| org.apache.commons.lang.StringUtils.containsIgnoreCase(user.firstName, query)
										|| org.apache.commons.lang.StringUtils.containsIgnoreCase(user.lastName, query);
							} else {
								matched = false;
							}
							if (matched) {
								matches.add(user);
							}
						}
						// An empty match list leaves the adapter as cleared at search start and
						// switches to the no-match layout.
						if (matches.size() <= 0) {
							stateHandler.setState(UserAddStateHandler.NOT_FOUND_AT_ALL);
						} else {
							// The adapter's list reference is swapped rather than refilled, and
							// notifyDataSetChanged makes the ListView redraw from it.
							resultsAdapter.results = matches;
							resultsAdapter.notifyDataSetChanged();
							stateHandler.setState(UserAddStateHandler.SHOW_SEARCH_RESULTS);
						}
					}
				});
			}

			@Override
			public void showEmpty() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void refresh() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						resultsAdapter.notifyDataSetChanged();
						Log.d("xxx User loadAvatar");
						if (foundUser != null) {
							FoundUser.loadAvatar(context, avatarView, StorageUtils.resolvePath("avatars/") + foundUser.login + ".jpg");
						}
					}
				});
			}

			@Override
			public void showEmailResults(ArrayList<FoundUser> results) {
				if (results.size() > 0) {
					foundUser = results.get(0);
					showFoundUser(foundUser);
				} else {								
					stateHandler.postState(UserAddStateHandler.NOT_FOUND_EMAIL);
				}
			}

			@Override
			public void showPhoneResults(ArrayList<FoundUser> results) {
				if (results.size() > 0) {
					final FoundUser foundUser = results.get(0);
					
					Contact contact = contactRepository.findContactByAddress(foundUser.phoneNumber, true);
					
					Intent intent = new Intent(context, ContactInfoActivity.class);
					intent.putExtra("EXTRA_FOUND_USER", foundUser);
					intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
					intent.putExtra("extra_show_call_log", false);
					intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", foundUser.getDisplayPhone());
					context.startActivity(intent);
				} else {
					stateHandler.postState(UserAddStateHandler.NOT_FOUND_NUMBER);
					// The raw field text is read now and captured for the posted runnable.
					final String phoneNumber = searchField.getText().toString();
					handler.post(new Runnable() {

						@Override
						public void run() {
							// Clearing foundUser sends a later create click down the branch that
							// saves the typed number.
							foundUser = null;
							firstNameField.setText("");
							lastNameField.setText("");
							foundCountry.setText("");
							final CountryLookup ccFinder = new CountryLookup(context);
							// The normalized number feeds two lookups: with "+" in front for the
							// country and flag, and with "int" in front for the rate query.
							final String intNumber = SipContactsSyncManager.normalizeNumber(phoneNumber);
							
							final RateChecker rateChecker = VippieApplication.getCommonsManager().getRateChecker();
							// One-shot listener: it removes itself on the first rate reply. Its
							// instance initializer works out the country prefix digits once, at
							// registration, from the first matching country, or uses an empty code
							// when none match.
							rateChecker.addListener(new RateChecker.RateListener() {
								String countryCode;
								
								{
									CountryLookup.CountryEntry[] res = ccFinder.findCountries("+" + intNumber);
									countryCode = CountryLookup.hasCountries(res) ? res[0].getPrefixDigits() : "";
								}
								
								@Override
								public void onRateInfo(final RateChecker.RateInfo info)
								{
									rateChecker.removeListener(this);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											providerNameText.setText(info.destination);
											// Rate strings are parsed as doubles and formatted as
											// a per-minute call price plus an SMS price.
											ratesText.setText("Call " + BalanceBase.formatAmount(Double.parseDouble(info.rate)) + "/minute\n" +
													"SMS " + BalanceBase.formatAmount(Double.parseDouble(info.smsRate)));
											Log.d("Rateinfo: " + info);

											try {
												// Flag image is chosen from the country prefix found
												// above; if the asset cannot be opened, the flag
												// view is hidden instead.
												providerFlag.setImageBitmap(loadAsset(String.format("flags/%s.png", countryCode.toLowerCase()), context));
											} catch (IOException e) {
												Log.e("UserAddActivity sth went wrong with flag", e);
												providerFlag.setVisibility(View.GONE);
											}
										}
									});
								}
							});
							final SettingsStore settings = 	VippieApplication.getSettings();
							settings.getUserName();
							settings.getPassword();
							// Registering the listener before this call means a fast reply still
							// finds it.
							rateChecker.checkRate("int" + intNumber);							

							userInfoText.setText("");
							// Entry built from the raw field text; the call and SMS handlers below
							// read its parsed user and host parts.
							final Contact.Entry phonEntry = new Contact.Entry(new Uri(phoneNumber), 3, false);
							// Button and row share the same action: they set the default SIP URI
							// to "int" plus the normalized number, keeping the parsed host and
							// suffix. They do not start a call here.
							contactCallButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Uri uri = phonEntry.uri;
									String user = uri.user;
									String intNum = SipContactsSyncManager.normalizeNumber(user);
									SipUri sipUri = SipUri.obtain("int" + intNum, uri.host, intNum, uri.suffix);
									sipCallManager.setDefaultUri(sipUri);									
								}
							});
							contactCallRow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Uri uri = phonEntry.uri;
									String user = uri.user;
									String intNum = SipContactsSyncManager.normalizeNumber(user);
									SipUri sipUri = SipUri.obtain("int" + intNum, uri.host, intNum, uri.suffix);
									sipCallManager.setDefaultUri(sipUri);									
								}
							});
							// Button and row share the same action: they open an "int" URI with an
							// empty host and suffix, using the unnormalized number as its display
							// part.
							contactSmsButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String number = phonEntry.uri.user;
									String intNum = SipContactsSyncManager.normalizeNumber(number);
									SipUri sipUri = SipUri.obtain("int" + intNum, "", number, "");
									sipCallManager.openUri(context, sipUri);
								}
							});
							contactSmsRow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String number = phonEntry.uri.user;
									String intNum = SipContactsSyncManager.normalizeNumber(number);
									SipUri sipUri = SipUri.obtain("int" + intNum, "", number, "");
									sipCallManager.openUri(context, sipUri);
								}
							});
						}
					});
				}
			}

			@Override
			public void showUsernameResults(ArrayList<FoundUser> results) {
				if (results.size() > 0) {
					foundUser = results.get(0);
					showFoundUser(foundUser);
				} else {
					userSearchService.sendSearchQuery(query, "q");
				}
			}
			
			// All view work is posted. The info text lists the email (when present) and then
			// userName, the state becomes FOUND, and the action buttons are rebound to this user
			// each time.
			private void showFoundUser(final FoundUser user) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (user != null) {
							firstNameField.setText(user.firstName);
							lastNameField.setText(user.lastName);
							foundCountry.setText(user.country + ", " + user.city);
							
							String phone = user.email;
							String userId = user.userName; 
							StringBuilder buf = new StringBuilder();
							if (!StringUtils.isNull(phone))
								buf.append(phone+"\n");
							if (!StringUtils.isNull(userId))
								buf.append(userId);
							userInfoText.setText(buf.toString());

							stateHandler.setState(UserAddStateHandler.FOUND);
							Log.d("xxx User loadAvatar");
							if (foundUser != null) {
								FoundUser.loadAvatar(context, avatarView, StorageUtils.resolvePath("avatars/") + foundUser.login + ".jpg");
							}
							
							// Prefers the phone number with "+" in front (phone "123" dials
							// "+123") and falls back to userName when there is no phone.
							String dialNumber;
							if (!StringUtils.isNull(user.phoneNumber))
								dialNumber = "+"+user.phoneNumber;
							else 
								dialNumber = user.userName;
							
							final String uri = dialNumber;
							final String login = String.valueOf(user.login);
							// Each button and its row run the same action. Calls use type 1 and
							// the video button uses type 2; all of them build the URI from the
							// login and the dial string.
							freeCallButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d("Call na :" + login + " " + uri);
									sipCallManager.startCallType(context,
											SipUri.obtain(login, "", uri, ""),
											1);
								}
							});
							freeCallRow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d("Call na :" + login + " " + uri);
									sipCallManager.startCallType(context,
											SipUri.obtain(login, "", uri, ""),
											1);
								}
							});
							freeVideoButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Log.d("Call video na :" + login + " " + uri);
									sipCallManager.startCallType(context, SipUri
											.obtain(login, "", uri, ""),
											2);
								}
							});
							freeSmsButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d("Sms na :" + login + " " + uri);
									// SMS actions go through openUriType with type 2 rather than
									// startCallType.
									sipCallManager.openUriType(context, SipUri.obtain(login, "", uri, ""), 2);
								}
							});
							freeSmsRow.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Log.d("Sms na :" + login + " " + uri);
									sipCallManager.openUriType(context, SipUri.obtain(login, "", uri, ""), 2);
								}
							});
							
							// Flag comes from the user's country code, lowercased, as
							// flags/<code>.png; a missing country or an unreadable asset hides the
							// flag.
							try {
								if (!StringUtils.isNull(user.country)) {
									flagView.setImageBitmap(loadAsset(String.format("flags/%s.png", user.country.toLowerCase()), context));
									flagView.setVisibility(View.VISIBLE);
								} else {
									flagView.setVisibility(View.GONE);
								}
							} catch (IOException e) {
								Log.e("UserAddActivity sth went wrong with flag", e);
								flagView.setVisibility(View.GONE);
							}
						}
					}
				});
			};
		};

		// Must follow the listener's creation, since UserSearch keeps this listener for all of its
		// reports.
		userSearchService = new UserSearch(searchListener);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "searching" message is shown before validation, so it stays visible even
				// when a short query is rejected.
				searchMessage.setVisibility(View.VISIBLE);
				searchMessage.setText(R.string.add_searching);
				
				// query is overwritten before the length check. For example, "Al" becomes the
				// stored query, fails the three-character minimum, shows a toast and starts no
				// search.
				query = searchField.getText().toString();
				query = query.toLowerCase();
				
				if (StringUtils.isNull(query) || (query.length() < 3)) {
					Toast.makeText(context, R.string.add_min_char, Toast.LENGTH_LONG).show();
					return;
				}
				searchField.clearFocus();
				hideKeyboard();
				// Emptying the old results first keeps stale rows from showing while the new
				// search runs.
				SearchResultsAdapter adp = resultsAdapter;
				if (adp.results != null) {
					adp.results.clear();
					adp.notifyDataSetChanged();
				}
				userSearchService.search(query);
			}
		});

		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Invite Section pressed");
				TellFriendSender tfs = new TellFriendSender((Activity) context);
				// What is sent depends on the state: an email invite to the trimmed text after an
				// email miss, an SMS invite after a number miss, and nothing in any other state.
				switch(stateHandler.state) {					
					case (UserAddStateHandler.NOT_FOUND_EMAIL): {
						tfs.sendEmail(searchField.getText().toString().trim());
						break;
					}
					case(UserAddStateHandler.NOT_FOUND_NUMBER): {
						String phoneNumber = searchField.getText().toString();
						tfs.sendSms(phoneNumber.trim());
						break;
					}
				}
			}

		});		
		
		createButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A name is required, except after a number miss, where the typed number alone is
				// enough.
				final boolean hasName = hasName(firstNameField.getText().toString(), lastNameField.getText().toString());
				final boolean inviteFallback = stateHandler.state == UserAddStateHandler.NOT_FOUND_NUMBER;
				final boolean canCreate = hasName || inviteFallback;
				if (!canCreate) {
					Toast.makeText(context, R.string.add_empty_name, Toast.LENGTH_SHORT).show();
					return;
				}
			    // For a found user, builds a contact named from the edited name fields, with
			    // "+"+phone as a type-3 entry and userName as a type-6 entry, each added only when
			    // present. Without a found user, it saves the typed text as one type-3 entry and
			    // does nothing when the text is empty.
			    if (foundUser != null) {
					String firstName = firstNameField.getText().toString();
					String lastName = lastNameField.getText().toString();
					String phone = foundUser.phoneNumber;
					String vippieId = foundUser.userName;
					PhoneContact pc = new PhoneContact();
					pc.setName(fullName(firstName, lastName));
					if (!StringUtils.isNull(phone)) {
						PhoneContact.addEntry(pc, "+"+phone, 3);
					}
					if (!StringUtils.isNull(vippieId)) {
						PhoneContact.addEntry(pc, vippieId, 6);
					}
					pendingCall = PhoneBookHandlerFactory.create(pc);
					// Request code 1 is the only one that onActivityResult forwards to
					// pendingCall.
					pendingCall.showDialog(UserAddActivity.this, 1);
				} else {
					final String number = searchField.getText().toString();
					if (!StringUtils.isNull(number)) {
						PhoneContact pc = new PhoneContact();
						PhoneContact.addEntry(pc, number, 3);
						pendingCall = PhoneBookHandlerFactory.create(pc);
						pendingCall.showDialog(UserAddActivity.this, 1);
					}
				}
			}
		});		
	
		// Opens the same contact screen as a phone-number hit, for the tapped row's user.
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final FoundUser fu = (FoundUser)resultsAdapter.getItem(position);				
				
				Contact contact = contactRepository.findContactByAddress(fu.phoneNumber, true);
				
				Intent intent = new Intent(context, ContactInfoActivity.class);
				intent.putExtra("EXTRA_FOUND_USER", fu);
				intent.putExtra("EXTRA_CONTACT_ID", contact.getId());
				intent.putExtra("extra_show_call_log", false);
				intent.putExtra("EXTRA_NOT_A_CONTACT_NUMBER", fu.getDisplayPhone());
				context.startActivity(intent);				
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    // Returning true consumes the key, so the keyboard's search, send or done action
			    // behaves exactly like tapping the search button.
			    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
			        searchButton.performClick();
			        return true;
			    }
			    return false;
			}
		});
				
		// Hidden until there is text; the watcher below shows it as soon as the field is
		// non-empty.
		searchClearButton.setVisibility(View.INVISIBLE);
		searchClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchField.setText("");
				// Clearing the text also resets the layout to the initial state.
				stateHandler.setState(UserAddStateHandler.START);
			}
		});
		
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					searchClearButton.setVisibility(View.INVISIBLE);
				} else if (searchClearButton.getVisibility() != View.VISIBLE) {
					searchClearButton.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Re-applying START runs its branch of setState, which hides every section except the
		// found section and the empty message.
		if (stateHandler.state == UserAddStateHandler.START) {
			stateHandler.setState(stateHandler.state);
		} else {
			Log.w("UserAddActivity UserAddStateHandler: already inited, state "+stateHandler.state);
		}

	}
	
	/** {@inheritDoc}*/
	@Override
	protected final String getScreenName() {
		return "ContactsNew";
	}

	/**
	 * Example: ("Ann", "Lee") gives "Ann Lee". When firstName fails the isNull check, the result
	 * is lastName alone.
	 */
	static String fullName(String firstName, String lastName) {
		String fullName;
		
		if (!StringUtils.isNull(firstName)) {
			fullName = firstName + " " + lastName;
		} else {
			fullName = lastName;
		}
		return fullName;
	}

	/**
	 * True when the combined name passes the isNull check; the create button uses this to require
	 * some name.
	 */
	protected static boolean hasName(String firstName, String lastName) {
		return !StringUtils.isNull(fullName(firstName, lastName));
	}

	/**
	 * Maps each state constant to a fixed set of section visibilities. setState touches views
	 * directly, so callers that may be off the handler's thread use postState instead.
	 */
	final class UserAddStateHandler {
		final static int START = 1;
		final static int FOUND = 2;
		final static int NOT_FOUND_EMAIL = 3;
		final static int SHOW_SEARCH_RESULTS = 4;
		final static int NOT_FOUND_NUMBER = 5;
		final static int NOT_FOUND_AT_ALL = 6;
		int state = START;
		/**
		 * The state is stored before the views change, so the invite, create and back handlers see
		 * the new state at once.
		 */
		public final void setState(int state) {
			this.state = state;
			switch(state) {
			case(START): {
				foundSection.setVisibility(View.VISIBLE);
				foundUserInfo.setVisibility(View.GONE);
				addSection.setVisibility(View.GONE);
				ratesSection.setVisibility(View.GONE);
				inviteSection.setVisibility(View.GONE);
				listSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				searchMessage.setText("");
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.GONE);
				break;
			}
			// Found layout: user details, free call, video and SMS actions, and the add section.
			case(FOUND): {
				foundSection.setVisibility(View.VISIBLE);
				inviteSection.setVisibility(View.GONE);
				listSection.setVisibility(View.GONE);
				ratesSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				searchMessage.setText(getString(R.string.add_found_free));
				foundUserInfo.setVisibility(View.VISIBLE);
				freeActions.setVisibility(View.VISIBLE);
				paidActions.setVisibility(View.GONE);
				addSection.setVisibility(View.VISIBLE);
				break;
			}
			case(NOT_FOUND_EMAIL): {
				foundSection.setVisibility(View.VISIBLE);
				inviteSection.setVisibility(View.VISIBLE);
				listSection.setVisibility(View.GONE);
				ratesSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				String str = String.format(getString(R.string.add_not_found_invite_email), getString(com.ralretra.mjsip.R.string.app_name));
				searchMessage.setText(str);
				foundUserInfo.setVisibility(View.GONE);
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.GONE);
				addSection.setVisibility(View.GONE);
				break;
			}
			// Number-miss layout: rates, invite, add section and paid actions, with the found
			// user's details hidden.
			case(NOT_FOUND_NUMBER): {
				foundSection.setVisibility(View.VISIBLE);
				foundUserInfo.setVisibility(View.GONE);
				addSection.setVisibility(View.VISIBLE);
				ratesSection.setVisibility(View.VISIBLE);
				inviteSection.setVisibility(View.VISIBLE);
				listSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				String str = String.format(getString(R.string.add_not_found_invite_number), getString(com.ralretra.mjsip.R.string.app_name));
				searchMessage.setText(str);
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.VISIBLE);
				break;
			}
			// Hides the message, so the list or its empty view takes the space.
			case(SHOW_SEARCH_RESULTS): {
				Log.d("setting layout for not found vippie id");
				foundSection.setVisibility(View.VISIBLE);
				inviteSection.setVisibility(View.GONE);
				listSection.setVisibility(View.VISIBLE);
				ratesSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.GONE);
				foundUserInfo.setVisibility(View.GONE);
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.GONE);
				addSection.setVisibility(View.GONE);
				break;
			}
			// Shows the list section together with a no-match message; since the adapter is empty
			// here, the list's empty view is what appears.
			case(NOT_FOUND_AT_ALL): {
				Log.d("setting layout for not found vippie id");
				foundSection.setVisibility(View.VISIBLE);
				inviteSection.setVisibility(View.GONE);
				listSection.setVisibility(View.VISIBLE);
				ratesSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				searchMessage.setText(getString(R.string.add_no_match_at_all));
				foundUserInfo.setVisibility(View.GONE);
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.GONE);
				addSection.setVisibility(View.GONE);
				break;
			}
			// Same visibility as START, so an unknown value falls back to the initial layout.
			default: {
				foundSection.setVisibility(View.VISIBLE);
				foundUserInfo.setVisibility(View.GONE);
				addSection.setVisibility(View.GONE);
				ratesSection.setVisibility(View.GONE);
				inviteSection.setVisibility(View.GONE);
				listSection.setVisibility(View.GONE);
				searchMessage.setVisibility(View.VISIBLE);
				searchMessage.setText("");
				freeActions.setVisibility(View.GONE);
				paidActions.setVisibility(View.GONE);
				break;
			}
			}
		}
		/**
		 * Posts setState to the handler, so a caller on any thread gets the view changes on the
		 * handler's looper.
		 */
		public final void postState(final int state) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					setState(state);			
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (stateHandler.state == UserAddStateHandler.FOUND)
			stateHandler.postState(UserAddStateHandler.SHOW_SEARCH_RESULTS);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case(1): {
			if (pendingCall != null) {
				pendingCall.handleResult(this, resultCode, intent);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public final String getTitleText()
	{
	    return getString(R.string.more_search);
	}
	
	/**
	 * Opens the named asset and decodes it as a bitmap. An IOException from open reaches the
	 * caller, while any exception from close in the finally block is ignored.
	 */
	public static Bitmap loadAsset(String str, Context context) throws IOException {
		AssetManager am = context.getAssets();
		InputStream input = null;
		try {
			input = am.open(str);
			return BitmapFactory.decodeStream(input);
		} finally {
			try {
				input.close();
			} catch (Exception ex) {
			}
		}
	}
}
