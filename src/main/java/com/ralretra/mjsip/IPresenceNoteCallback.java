/*
 * Declares one callback through which an implementation supplies a presence note string.
 */
package com.ralretra.mjsip;

public interface IPresenceNoteCallback {
	public String getPresenceNote();
}
