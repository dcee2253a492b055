/*
 * Helpers that recognise an ACTION_SEND intent and copy its action and stream URI onto another
 * intent; the class also holds an injected SipManager2.
 */
package com.ralretra.util;

import android.content.Intent;
import android.net.Uri;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.SipManager2;

import javax.inject.Inject;

public final class ShareActionHelper {

	@Inject
	SipManager2 sipManager;
	
	public static boolean isShareIntent(Intent intent) {
		String action = intent.getAction();
		String type = intent.getType();
		return Intent.ACTION_SEND.equals(action);
	}
	
	public static void copyShareStream(Intent source, Intent destination) {
		String action = source.getAction();
		// When the source has no stream extra, the destination gets a null stream.
		Uri uri = source.getParcelableExtra(Intent.EXTRA_STREAM);
		Log.d("ShareActionHelper: uri: " + uri);
		destination.setAction(action);
		destination.putExtra(Intent.EXTRA_STREAM, uri);
	}
	
}
