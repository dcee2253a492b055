/*
 * Treats null, or a string that is empty after trim, as blank; for example "  " is blank.
 */
package com.ralretra.sip.service.util;

public final class TextUtils2 {
	public static boolean isBlank(String msg) {
		return ((msg == null) || (msg.trim().equals("")));
	}
}
