/*
 * Presents one Contact as a row in a contact list and decides whether it passes the current filter
 * text and selection mode. matchesFilter runs first: it stores the filter, fills items with
 * highlight ranges and may point contact.selectedIndex at the entry whose number matched; getView
 * then bolds and shades those ranges and builds the row, reusing a ViewHolder kept as the recycled
 * view's tag. The SIP URI behind the call, video and message buttons comes from getUriAt, which
 * joins the number found by the contacts manager with a server host chosen by that number's
 * prefix. sipService and contactSource are filled in by injection in the constructor.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.ui.widget.CheckableRelativeLayout;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContactListAdapter extends ContactListItem {

	/**
	 * Child views of one row, looked up once and stored as the row's tag so that a recycled row
	 * skips findViewById.
	 */
	static final class ViewHolder {
		public ImageView avatar;
		public ImageView statusIcon;
		public TextView name;
		public ImageView imIcon;
		public TextView presence;

		public LinearLayout actionsLayout;
		public ImageView callButton;
		public ImageView smsButton;
		public ImageView videoButton;
		
		public CheckBox selectCheckBox;
		
		public CheckBox actionsCheckBox;
		public FrameLayout actionsClickable;
		
		public CheckableRelativeLayout parentLayout;

		private ViewHolder() {}
	}

	/**
	 * Static cache of resource values shared by every adapter; getView reads them from the context
	 * while initialized is false.
	 */
	private static final class ContactStrings {
		
		static boolean initialized = false;

		static int selectedTextColor;
		
		static String sipUriShort;

		static String mobileShort;

		static String homeShort;

		static String workShort;

		static String otherShort;
	}

	/**
	 * Half-open ranges into the lower-cased contact name, refilled by each matchesFilter call and
	 * drawn as highlights by getView.
	 */
	public final List<MatchRange> items = new LinkedList<MatchRange>();

	public Contact contact;
	private ContactActionsListener contactProvider;
	
	/**
	 * Cleared by isChecked; once false, getView hides the actions check box and sets no click
	 * listener on it.
	 */
	private boolean actionsVisible = true;
	
	private boolean allChecked;
	
	SipManager2 sipService;
	ContactsRepository contactSource;
	private String filterText;
	boolean selectable = false;
	/**
	 * Told of the toggled state when the actions area is clicked; may be null.
	 */
	SelectionListener selectionListener;
	
	public static interface SelectionListener {
		void onSelectionChanged(boolean checked, int position);
	}
	
	public ContactListAdapter(Contact contact, ContactActionsListener provider) {
		this.contact = contact;
		this.contactProvider = provider;
		// Fills sipService and contactSource, which getUriAt and loadAvatar need, so the adapter
		// is not usable before this line.
		VippieApplication.getInstance().components.inject(this);
	}

	ContactDisplayProvider nameFormatter = new DisplayNameProvider();

	@Override
	public final View getView(final Context context, LayoutInflater inflater,
			View convertView, boolean selectable, final int position, final int selectionIndex) {

		if (!ContactStrings.initialized) {
			ContactStrings.selectedTextColor = context.getResources().getColor(
					R.color.contact_list_text_sel);
			ContactStrings.sipUriShort = context
					.getString(R.string.phone_type_sip_uri_short);
			ContactStrings.mobileShort = context
					.getString(R.string.phone_type_mobile_short);
			ContactStrings.homeShort = context
					.getString(R.string.phone_type_home_short);
			ContactStrings.workShort = context
					.getString(R.string.phone_type_work_short);
			ContactStrings.otherShort = context
					.getString(R.string.phone_type_other_short);
		}
		
		// Computed before the row is built because the click listeners below capture it.
		final SipUri contactUri = getUriAt(position);

		final ViewHolder holder;

		// A null convertView means no recycled row, so one is inflated and its holder built;
		// otherwise the holder stored as the tag is reused.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.contacts_list_row, null);

			holder = new ViewHolder();

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar_image);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.avatar_status_icon);

			holder.name = (TextView) convertView
					.findViewById(R.id.contacts_row_name);
			holder.imIcon = (ImageView) convertView
					.findViewById(R.id.contacts_row_im_icon);
			holder.presence = (TextView) convertView
					.findViewById(R.id.contacts_row_presence);

			holder.actionsLayout = (LinearLayout) convertView
					.findViewById(R.id.contact_actions_layout);
			
			holder.callButton = (ImageView) convertView
					.findViewById(R.id.contact_actions_call);
			holder.smsButton = (ImageView) convertView
					.findViewById(R.id.contact_actions_sms);
			holder.videoButton = (ImageView) convertView
					.findViewById(R.id.contact_actions_video);
			
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_select_contact);
			holder.actionsCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_actions);
			
			holder.actionsClickable = (FrameLayout) convertView.findViewById(R.id.contacts_actions_clicable);
			
			holder.parentLayout = (CheckableRelativeLayout) convertView.findViewById(R.id.contacts_list_parent_layout);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		TextView nameField = holder.name;

		String name = nameFormatter.getDisplayName(contact,
				context.getResources().getString(R.string.contact_name_default));

		SpannableString text = new SpannableString(name);

		final int color = ContactStrings.selectedTextColor;

		// Ranges are applied only while a filter is set; matchesFilter sets filterText to null for
		// a blank filter, so no highlight is shown then.
		if (filterText != null && items != null) {
			for (MatchRange item : items) {
				text.setSpan(new BackgroundColorSpan(color), item.start,
						item.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				text.setSpan(new StyleSpan(Typeface.BOLD), item.start, item.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		nameField.setText(text);

		// Drops any listener left on a recycled row before deciding whether this row gets one.
		holder.actionsClickable.setOnClickListener(null);

		// A non-empty user part means a number was found for the contact; getUriAt leaves it empty
		// otherwise.
		if(!StringUtils.isNull(contactUri.user)){
			
			// Uses the field this.selectable, not the selectable parameter, which drives the
			// selection check box further down.
			ContactListAdapter.showActions(holder, this.selectable);
			
			CheckBox actionsCb = holder.actionsCheckBox;
			
			if(actionsVisible){
				
				actionsCb.setVisibility(View.VISIBLE);
				
			}else{
			
				actionsCb.setVisibility(View.GONE);
			}
			
			if(actionsVisible){
				
				holder.actionsClickable.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						// Reports the state the check box would toggle to; the check box itself is
						// not changed here, so the listener decides what to store.
						boolean isChecked = !holder.actionsCheckBox.isChecked();
						
						if(selectionListener != null){
							selectionListener.onSelectionChanged(isChecked, selectionIndex);
						}
						
					}
				});
			}
			
			String normalized = sipService.getAvatarManager().getThumbnailFilename(contactUri.user);
			if(!"null".equals(normalized))
			{
				loadAvatar(holder.avatar);
			}
			else
			{
				loadAvatar(holder.avatar);
			}
		} else {
			ContactListAdapter.showActions(holder, this.selectable);
			
			holder.actionsCheckBox.setVisibility(View.GONE);
			
			loadAvatar(holder.avatar);
		}
		
		if (selectable) {
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			
			// When everything is checked the row is forced checked and locked; otherwise it is
			// unlocked and its current state is applied again.
			if(allChecked){
				holder.parentLayout.setChecked(true);
				holder.parentLayout.setEnabledToCheck(false);
			}else{
				holder.parentLayout.setEnabledToCheck(true);
				holder.parentLayout.setChecked(holder.parentLayout.isChecked());
			} 
			
		} else { 
			holder.selectCheckBox.setVisibility(View.GONE);
			
		}
		
		if (selectable) {
			
			// INVISIBLE rather than GONE keeps the presence line's space, so the row height does
			// not change in selection mode.
			holder.presence.setVisibility(View.INVISIBLE);
			
		} else {
			
			holder.presence.setVisibility(View.VISIBLE);
			
			boolean hasStatus = false;
			
			ImageView statusIcon = 	holder.statusIcon;
			
			if(!StringUtils.isNull(contactUri.user)){
				
				// The presence icon is shown only when the URI has a user part; otherwise the icon
				// is hidden below.
				statusIcon.setImageResource(sipService.getContactPresenceManager().getPresenceOf(contactUri).getIconResource());
				hasStatus = true;
			}
			
			statusIcon.setVisibility(hasStatus ? View.VISIBLE : View.GONE);
		}
		
		// Reflects the field this.selectable, independent of the parameter used above.
		holder.actionsCheckBox.setChecked(this.selectable);

		holder.callButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Log.d("Contacts: free call clicked");
				
				// Call type 1 for the call button; the video button below uses 2 with the same
				// URI.
				sipService.startCallType(context, contactUri, 1);
			}
		});
		
		holder.videoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Log.d("Contacts: free vid clicked");
				
				sipService.startCallType(context, contactUri, 2);
			}
		});
		
		holder.smsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Log.d("Contacts: free sms clicked");
				
				// The message button hands the URI to openUri instead of starting a call.
				sipService.openUri(context, contactUri);				
			}
		});
		
		return convertView;
	}

	private SipUri getUriAt(int position) {
		// The label stays empty unless PhoneTypeLabels finds a matching entry for the position.
		String label = "";
		if (PhoneTypeLabels.countMatching(contact, position) > 0) {
			Uri uri = PhoneTypeLabels.findMatchingUri(contact, position);
			if (uri != null) {
				label = uri.getDisplayString();
			}
		}

		// A contact with no number found still gets a URI, with an empty user part; getView tests
		// that user part to choose the row layout.
		String user = sipService.getContactsManager().findVippieNumber(contact);
		if (user == null) {
			user = "";
		}
		String host = SipServersManager.getDnsForPrefix(user);
		String r = "";
		return SipUri.obtain(user, host, label, r);
	}

	/**
	 * Only editable contacts get an avatar. Otherwise the view's image is cleared, so a recycled
	 * row does not keep its earlier image.
	 */
	private void loadAvatar(final ImageView view) {
		
		if (contactProvider.isEditable(this.contact)) {

			// With a default entry, loadPhoto supplies the bitmap shown now, and the callback sets
			// the avatar again when the photo is delivered; without one, the provider's bitmap for
			// the contact is used.
			final com.ralretra.contacts.Contact.Entry entry = contact.getDefaultEntry();
			if (entry != null) {
				final AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();
				avatarUpdater.setAvatar(view, 
						contactSource.loadPhoto(entry, new BitmapCallbacks.BitmapCallback<Contact.Entry>() {

							public void onBitmapLoaded(Bitmap bitmap) {
								avatarUpdater.setAvatar(view, bitmap);
							}
						}));
						
			} else {
				final Bitmap bm = contactProvider.loadBitmap(contact);
				final AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();
				avatarUpdater.setAvatar(view, bm);
			}
		} else {
			view.setImageDrawable(null);
		}
	}

	/**
	 * The action buttons and the name share the row: showing one hides the other.
	 */
	private static void showActions(ViewHolder holder, boolean visible) {
		
		if(visible){
			
			holder.actionsLayout.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.GONE);
			
		}else{
			
			holder.actionsLayout.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start is inclusive and end exclusive, matching SPAN_EXCLUSIVE_EXCLUSIVE in getView.
	 */
	private final class MatchRange {
		int start;
		int end;

		public MatchRange(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}
	}
	
	@Override
	public final String getDisplayName() {
		String displayName = contact.getName();
		return displayName;
	}

	@Override
	public final boolean matchesFilter(String filter, int selectionMode) {

		// A blank filter becomes null, so the contact is then judged by the selection mode alone.
		if (filter != null && filter.trim().equals("")) {
			filter = null;
		}
		
		filterText = filter;
		
		boolean selected = true;

		// Mode 0 passes all; 1 needs a found number; 2 starred; 3 no found number but some number
		// starting with 1; 4 either of those. Any other mode leaves selected true.
		switch (selectionMode) {
		case 0:
			break;
		case 1:
			selected = hasSipAccount();
			break;
		case 2:
			selected = contact.starred;
			break;
		case 3:
			selected = !hasSipAccount() && hasCountryCodeOne();
			break;
		case 4:
			selected = hasSipAccount() || hasCountryCodeOne();
			break;
		}

		items.clear();

		// Name matching runs only when a filter is set and the mode already selected the contact;
		// otherwise selected is returned as is.
		if (!StringUtils.isNull(filter) && selected) {

			String lowerCaseFilter = filter.toLowerCase();
			// The split gives at least one word, because a blank filter was turned into null
			// above.
			String[] filterStrings = lowerCaseFilter.split(" ");
			boolean matched = false;

			items.clear();

			String name = contact.getName() != null ? contact.getName().toLowerCase() : null;

			if (name != null) {

				matched = false;
				
				String[] nameStrings = name.split(" ");
				int len = nameStrings.length;
				boolean[] wordMatched = new boolean[filterStrings.length];

				for (int i = 0; i < len; i++) {

					// Name words are split on single spaces, so a word starts after the lengths of
					// the earlier words plus one each. In "anna smith", "smith" starts at offset
					// 5.
					int offset = 0;
					for (int j = 0; j < i; j++) {
						offset += nameStrings[j].length() + 1;
					}

					String nameString = nameStrings[i];
					boolean hasMatch = false;
					for (int j = 0; j < filterStrings.length; j++) {

						int index = nameString.indexOf(filterStrings[j]);
						// A filter word counts only as a prefix of a name word. Filter "sm an"
						// against "anna smith" adds ranges 0-2 and 5-7.
						if (index == 0) {
							items.add(new MatchRange(index + offset, index
									+ offset + filterStrings[j].length()));
							hasMatch = true;
							wordMatched[j] = true;
						}
					}

					if (hasMatch) {
						matched = true;
					}
				}

				// Every filter word must prefix at least one name word.
				for (boolean w : wordMatched) {
					if (!w) {
						matched = false;
					}
				}

				if (!matched) {
					items.clear();
				}
			}

			// Now try to match digits

			if (!matched) {
				matched = false;
				int pos = 0;

				char[] digits = name != null ? name.toCharArray() : new char[0];
				int digitsLength = digits.length;

				List<String> fs = Arrays.asList(filterStrings);
				Iterator<String> i = fs.iterator();
				
				String filterString = i.next();

				while (pos < digitsLength) {

					// Skips spaces, newlines and tabs; start and pos then bound one name word.
					while (pos < digitsLength && isSeparator(digits[pos])) {
						pos++;
					}

					int start = pos;

					while (pos < digitsLength && !isSeparator(digits[pos])) {
						pos++;
					}

					char[] filter2 = filterString.toLowerCase().toCharArray();
					int filterLength = filter2.length;

					boolean hasMatch = false;
					// A name word shorter than the filter word cannot match.
					if (pos - start >= filterLength) {

						hasMatch = true;

						for (int j = 0; j < filterLength; j++) {

							char c = filter2[j];
							char c2 = digits[start + j];
							
							
							// Equal characters always match; a digit 2 to 9 also matches its
							// keypad letters, and 0 matches '+'. Any other differing character
							// fails.
							if (c != c2) {

								switch (c) {
								case '2':
									if (c2 != 'a' && c2 != 'b' && c2 != 'c') {
										hasMatch = false;
									}
									break;

								case '3':
									if (c2 != 'd' && c2 != 'e' && c2 != 'f') {
										hasMatch = false;
									}
									break;

								case '4':
									if (c2 != 'g' && c2 != 'h' && c2 != 'i') {
										hasMatch = false;
									}
									break;

								case '5':
									if (c2 != 'j' && c2 != 'k' && c2 != 'l') {
										hasMatch = false;
									}
									break;

								case '6':
									if (c2 != 'm' && c2 != 'n' && c2 != 'o') {
										hasMatch = false;
									}
									break;

								case '7':

									if (c2 != 'p' && c2 != 'q' && c2 != 'r'
											&& c2 != 's') {
										hasMatch = false;
									}
									break;

								case '8':
									if (c2 != 't' && c2 != 'u' && c2 != 'v') {
										hasMatch = false;
									}
									break;
									
								case '9':
									if (c2 != 'w' && c2 != 'x' && c2 != 'y' && c2 != 'z') {
										hasMatch = false;
									}
									break;

								case '0':
									if (c2 != '+') {
										hasMatch = false;
									}
									break;

								default:
									hasMatch = false;
									break;
								}
							}
						}
					}

					// Filter "76" against "anna smith": "anna" fails at 'a' against '7', while
					// "smith" matches 's' for 7 and 'm' for 6, adding range 5-7; with no filter
					// words left, the contact matches.
					if (hasMatch) {

						items.add(new MatchRange(start, start + filterString
								.length()));

						// After one filter word matches, the next filter word is compared against
						// the following name words, so the filter words must match in name order.
						if (i.hasNext()) {
							filterString = i.next();
							hasMatch = false;
							continue;

						} else {
							matched = true;
						}
					}
				}

				if (!matched) {
					items.clear();
				}
			}

			// Last pass: the whole filter is compared against each entry's number, with or without
			// a leading '+'.
			if (!matched) {

				selected = false;

				int idx = 0;

				for (Contact.Entry entry : contact.getEntries()) {

					String normalizedNumber = entry.uri.getDisplayString();
					boolean matches = normalizedNumber
							.startsWith(lowerCaseFilter)
							|| normalizedNumber.startsWith("+"
									+ lowerCaseFilter);

					if (matches) {
						selected = true;
						// Points the contact's primary entry at the matched number. Filter "4420"
						// matches "+44207…" through the '+' form.
						contact.selectedIndex = idx;
						break;
					}
					idx++;
				}

				if (!selected) {
					return false;
				}
			}
		}

		return selected;
	}

	private boolean hasSipAccount() {
		return sipService.getContactsManager().findVippieNumber(contact) != null;
	}

	private boolean hasCountryCodeOne() {

		boolean found = false;

		for (Contact.Entry entry : contact.getEntries()) {

			// Only the first entry whose normalized number starts with "1" is needed; the loop
			// stops there.
			found = SipContactsSyncManager
					.normalizeNumber(entry.uri.getDisplayString()).startsWith(
							"1");

			if (found) {
				break;
			}
		}

		return found;
	}

	/**
	 * The keypad pass splits name words on these three characters only.
	 */
	private static boolean isSeparator(char c) {
		switch (c) {
		case ' ':
		case '\n':
		case '\t':
			return true;
		default:
			return false;
		}
	}

	@Override
	public final ContactSelectionListener getSelectionListener() {
		return this.contactProvider;
	}

	@Override
	public final ContactMenuListener getMenuListener() {
		return this.contactProvider;
	}

	@Override
	public final String getSubtitle() {
		// Integer.MAX_VALUE is passed as the position, so PhoneTypeLabels decides which entry, if
		// any, supplies the label.
		SipUri uri = getUriAt(Integer.MAX_VALUE);
		return uri.getDisplayString();
	}

	@Override
	public final Long getItemId() {
		return contact.getId();
	}
	
	@Override
	public final void setChecked(boolean checked){
		// Read by getView while the row is selectable: true checks the row and locks it.
		allChecked = checked;
	}
	
	@Override
	public final boolean isChecked(){
		// Besides returning false, hides the actions check box in later getView calls.
		actionsVisible = false;
		return false;
	}
	
	@Override
	public final void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
		
	}
}
