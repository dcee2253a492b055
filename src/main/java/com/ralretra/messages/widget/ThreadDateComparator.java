/*
 * Orders message threads by the date of their last message, newest first; setEntries uses it to
 * sort allThreads.
 */
package com.ralretra.messages.widget;

import com.ralretra.messages.MessageThread;

import java.util.Comparator;

final class ThreadDateComparator implements Comparator
{
	final MessageThreadsAdapter adapter;

	ThreadDateComparator(final MessageThreadsAdapter adapter) {
		this.adapter = adapter;
	}

    @Override
    public final int compare( final Object object1, final Object object2 ) {
    	final MessageThread thread1 = ( MessageThread ) object1;
    	final MessageThread thread2 = ( MessageThread ) object2;

    	// Comparing thread2 to thread1 reverses the natural date order, so a later last message
    	// sorts earlier.
    	return thread2.getLastMessage().date.compareTo(thread1.getLastMessage().date);
    }
}
