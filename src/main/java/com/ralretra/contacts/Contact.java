/*
 * Holds a contact's name, id and list of typed address entries, where each entry's string is
 * parsed into a SIP URI after phone-like text is cut down to dial digits. A default number, set
 * through setDefaultNumber, marks every entry whose display string equals it as primary, and
 * getDefaultEntry returns the first such entry. selectedIndex is a separate pointer read by
 * getPrimaryEntry; the list adapter moves it when a filter matches one entry's number. Contacts
 * compare and hash by id alone, entries by type and URI.
 */
package com.ralretra.contacts;

import com.ralretra.sip.PhoneNumberUtils;
import com.ralretra.sip.SipUri;
import com.ralretra.util.Uri;

import java.util.ArrayList;
import java.util.List;

public class Contact {

	public static final class Entry {
		public Uri uri;

		public int type;
		
		/**
		 * Kept in step with the contact's defaultNumber: set at construction and recomputed for
		 * every entry by setDefaultNumber.
		 */
		boolean isPrimary = false;

		public Entry(Uri uri, int type, boolean isPrimary) {
			this.uri = uri;
			this.type = type;
			this.isPrimary = isPrimary;
		}

		Entry(String uri, int type, boolean isPrimary) {
			// The string is normalised by prepareNumber before SipUri.parse, so a spaced or
			// punctuated phone number is parsed in dialable form.
			this(SipUri.parse(prepareNumber(uri, type)), type, isPrimary);
		}

		private static String prepareNumber(String uri, int type) {
			// Type 1 entries are left exactly as given; every other type goes through the
			// phone-number check.
			switch (type) {
			case 1:
				break;
			default:
				// Only letters, digits, '.', '*' and '_' are kept, and the result must be one or
				// more digits. For example "+1 (555) 123" becomes "1555123", so keepDialDigits is
				// applied to the original string, while "alice@host" becomes "alicehost" and is
				// left unchanged.
				boolean isPhone = uri.replaceAll("[^a-zA-Z0-9.*_]", "")
						.matches("\\d+");
				if (isPhone) {
					uri = PhoneNumberUtils.keepDialDigits(uri);
				}
				break;
			}
			return uri;
		}

		@Override
		public final boolean equals(Object obj) {
			boolean result;
			if (obj instanceof Entry) {
				if (obj == this) {
					result = true;
				} else {
					Entry entry = (Entry) obj;
					// Two entries are equal only when both type and URI match, so one address
					// stored under two types counts as two entries.
					if (entry.type == type && entry.uri.equals(uri)) {
						result = true;
					} else {
						result = false;
					}
				}
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public final int hashCode() {
			// Hashes the URI alone; entries that are equal always share a URI, so this stays
			// consistent with equals.
			return uri.hashCode();
		}

		public final boolean isPhoneNumber() {
			// Types 2, 3, 4 and -1 count as phone numbers; -1 is the type given by the
			// name-and-number constructor.
			switch (type) {
			case 2:
			case 3:
			case -1:
			case 4:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Index into entries returned by getPrimaryEntry; the list adapter sets it to the entry whose
	 * number matched the filter.
	 */
	int selectedIndex = 0;

	protected List<Entry> entries = new ArrayList<Entry>(6);

	protected String name = "";

	boolean starred = false;
	
	String defaultNumber = "";
	
	public Object data;

	protected long id;

	protected Contact() {
		// -1 marks a contact with no assigned id; every such contact is equal to every other under
		// equals.
		this.id = -1;
	}
	
	
	/**
	 * defaultNumber is still empty here, so this entry is never primary until setDefaultNumber runs.
	 */
	public Contact(String newNumber, String newName){
		
		Entry entry = new Entry(newNumber, -1, isDefaultNumber(newNumber));
		
		entries.add(entry);
		
		name = newName;
		
		id = -1;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	public final int getEntryCount() {
		return entries.size();
	}

	/**
	 * @return the entries
	 */
	public final List<Entry> getEntries() {
		return entries;
	}

	/**
	 * @return the id
	 */
	public final long getId() {
		return id;
	}

	public final Entry getPrimaryEntry() {
		// The bounds check covers an empty list and an index left over from an earlier list,
		// returning null instead of throwing.
		if (selectedIndex >= 0 && selectedIndex < entries.size()) {
			Entry entry = entries.get(selectedIndex);
			return entry;
		} else {
			return null;
		}
	}

	protected final void addEntry(String number, int titleIndex) {

		// Primary is decided now from the current defaultNumber; a later setDefaultNumber
		// recomputes it.
		Entry candidate = new Entry(number, titleIndex, isDefaultNumber(number));

		synchronized (entries) {
			// contains uses Entry.equals, so an entry with the same type and URI as an existing
			// one is dropped; the check and the add happen under one lock on the list.
			boolean contains = entries.contains(candidate);
			if (!contains) {
				entries.add(candidate);
			}
		}
	}

	public final void setSipUri(SipUri newUri) {

		// Only the first type 1 entry is replaced, and it keeps its existing isPrimary flag.
		for (Entry entry : entries) {
			if (entry.type == 1) {
				entry.uri = newUri;
				return;
			}
		}

		// With no type 1 entry yet, the new entry goes to the front of the list.
		entries.add(0, new Entry(newUri, 1, isDefaultNumber(newUri.getDisplayString())));
	}

	public final SipUri getSipUri() {

		for (Entry entry : entries) {
			if (entry.type == 1) {
				// The cast requires that type 1 entries hold a SipUri.
				return (SipUri) entry.uri;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		String s = String.format("id: %d name: %s", id, name);
		return s;
	}

	@Override
	public boolean equals(Object obj) {
		boolean b;
		if (obj instanceof Contact) {
			if (obj == this) {
				b = true;
			} else {

				Contact other = (Contact) obj;
				// Identity is the id alone; name and entries are ignored.
				if (other.id == this.id) {
					b = true;
				} else {
					b = false;
				}
			}

		} else {
			b = false;
		}
		return b;
	}

	@Override
	public int hashCode() {
		// The long id is cut to an int; equal ids still give equal hashes.
		return (int) id;
	}

	public final void setDefaultNumber(String defaultNumber){
		
		this.defaultNumber = defaultNumber;
		if(this.entries != null){
			
			for(int i=0; i<this.entries.size(); i++){
				
				// Every entry whose display string equals the new default becomes primary and
				// every other one is cleared, so several entries can be primary at once.
				this.entries.get(i).isPrimary = isDefaultNumber(this.entries.get(i).uri.getDisplayString());
			}
		}
	}
	
	public final Entry getDefaultEntry(){
		
		if(this.entries != null){
			
			for(int i=0; i<this.entries.size(); i++){
				
				if(this.entries.get(i).isPrimary){
					return this.entries.get(i);
				}
			}
		}
		
		return null;
	}
	
	private boolean isDefaultNumber(String value){
		
		// An empty or null default or value never matches, so clearing the default clears all
		// primary flags.
		if(!isEmpty(this.defaultNumber) && !isEmpty(value)){
			
			return this.defaultNumber.equals(value);
			
		}else{
			
			return false;
		}
	}
	
	
	private static boolean isEmpty(String string){
		
		return (string==null || string.length()==0);
	}	
}
