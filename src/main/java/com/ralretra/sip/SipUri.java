/*
 * SIP address value built on Uri. It parses sip strings with an optional quoted display name and ;
 * parameters into user, host, display name and suffix. obtain reuses an instance when Uri.obtain
 * supplies one. The class is Parcelable, so it can travel inside Android intents and bundles.
 */
package com.ralretra.sip;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralretra.commons.util.Log;
import com.ralretra.util.StringUtils;
import com.ralretra.util.Uri;

import java.util.regex.Pattern;

public class SipUri extends Uri implements Parcelable {
	/**
	 * Matches one or more of the digits, -, #, +, *, ( and ); for example, +12(34)*# matches and
	 * 12a does not.
	 */
	private static String PHONE_NUMBER_PATTERN = "^[0-9\\-#\\+\\*\\(\\)]+$";;
	
	protected SipUri(Parcel source) {
		super(source);
	}

	public SipUri(String user, String domain) {
		this(user, null, null, domain);
	}
	public SipUri(String user, String host, String displayName, String domain) {
		super(user, host, displayName, domain);
	}
	public SipUri(SipUri uri) {
		super(uri.user, uri.host, uri.displayName, uri.suffix);
	}
	
	@Override
	public final boolean isComplete() {
		return !StringUtils.isBlank(user);
	}
	
	@Override
	public final String getScheme() {
		return "sip";
	}
	
	public static SipUri obtain(String user, String host, String displayName, String domain) {
		// When Uri.obtain returns an instance, all four of its fields are reset. When it returns
		// null, a new SipUri is built.
		SipUri uri = (SipUri) Uri.obtain(SipUri.class);
		Log.d("URIlost uri  "+(uri !=null ? uri : "urinull"));
		if (uri != null) {
			uri.set(user, host, displayName, domain);
		} else {
			uri = new SipUri(user, host, displayName, domain);
			Log.d("URILost creating fresh uri "+uri);
		}
		return uri;
	}
	
	public static SipUri withHost(SipUri original, String host) {		
		// Keeps the user, display name and suffix, and replaces only the host.
		return obtain(original.user, host, original.displayName, original.suffix);
	}
	
	public static boolean isPhoneNumber(String str) {
		return Pattern.matches(PHONE_NUMBER_PATTERN, str);
	}

	public static SipUri parse(String sipUri) {
		return parseInternal(sipUri);
	}
	
	public static SipUri parseWithHost(String uri, String displayName) {
		SipUri original = parseInternal(uri);		
		// The parsed host is kept, and only the display name is replaced by the argument.
		original.set(original.user, original.host, displayName, original.suffix);
		return original;
	}

	/**
	 * For example, "Desk" <sip:100@h;t=u> gives name Desk, user 100, host h and suffix ;t=u.
	 * Without sip:, 100@h is read from index 0 as user 100 and host h, and a bare 100 gives host
	 * null.
	 */
	private static SipUri parseInternal(String sipUri) {
		SipUri uri = null;
		if (sipUri != null) {
			String url = sipUri.trim();
			int len = url.length();

			int startUrl = url.indexOf("sip:");
			
			String name = null;

			if (startUrl > 0 && url.charAt(startUrl - 1) == '<') {
				// display name followed by <sip:...>: the URI part ends at the last '>'
				startUrl--;
				len = url.lastIndexOf('>');
				if (len < 0) {
					Log.w("Invalid SIP URI: " + url);
					len = url.length();
				}
			}
			if (startUrl > 0) {
				name = url.substring(0, startUrl).trim();
				if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
					name = name.substring(1, name.length() - 1);
					name = name.trim();
				}
				if (name.length() == 0) {
					name = null;
				}
			}
			
			// get user start position
			int start = startUrl >= 0 ? url.indexOf(':', startUrl) : -1;
			int end = url.indexOf(';', startUrl);
			if (end < 0 || end > len) {
				end = len;
			}
			// find domain part start position
			int domainStart = url.indexOf('@', startUrl);
			if (domainStart < 0) {
				domainStart = end;
			}
			
			// The user is everything between the scheme colon, or index 0, and the @ or the end.
			String user = url.substring(start + 1, domainStart);			
			String domain;
			if (domainStart + 1 < end) {
				domain = url.substring(domainStart + 1, end);
				if (domain.length() == 0) {
					domain = null;
				}
			} else {
				domain = null;
			}
			
			String params = url.substring(end, len);
			// The host slot receives the part after @, and the fourth argument receives the ;
			// parameters.
			uri = new SipUri(user, domain, name, params);
		}
		return uri;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Rebuilds each instance through the protected Parcel constructor, matching writeToParcel,
	 * which delegates to Uri.
	 */
	public static final Parcelable.Creator<SipUri> CREATOR = new Parcelable.Creator<SipUri>() {
		@Override
		public SipUri createFromParcel(Parcel source) {
			return new SipUri(source);
		}

		@Override
		public SipUri[] newArray(int size) {
			return new SipUri[size];
		}
	};
}
