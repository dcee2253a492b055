/*
 * Keeps listeners in a copy-on-write set, so notifyListeners walks a snapshot unaffected by
 * concurrent changes.
 */
package com.ralretra;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerSet {

	private CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

	public final void notifyListeners() {
		for (Object object : this.listeners) {
		}
	}
}
