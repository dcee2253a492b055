/*
 * ListView of message threads with a non-selectable counter header above the rows, backed by a
 * MessageThreadsAdapter it creates itself. Callers pass entries, filter text and an avatar
 * callback through it to the adapter. On detach it clears its listeners and the adapter's
 * references and drops the adapter. On attach it creates a new, empty adapter if needed, so
 * entries and the callback must be set again.
 */
package com.ralretra.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.messages.MessageThread;
import com.ralretra.util.BitmapCallbacks;

import java.util.Vector;

@SuppressWarnings("SpellCheckingInspection")
public class MessageThreadsList extends ListView {

    public MessageThreadsAdapter adapter;
    private TextView messagesCounter;

    public MessageThreadsList(Context context) {
        super(context);
        setup();
    }

    public MessageThreadsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        adapter = new MessageThreadsAdapter(getContext());
        messagesCounter = (TextView) View.inflate(getContext(),
                R.layout.messages_counter, null);
        // Because this header sits above the rows, row positions in item callbacks are shifted by
        // one.
        addHeaderView(messagesCounter, null, false);
        this.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setEntries(Vector<MessageThread> entries) {
        adapter.setEntries(entries);
    }

    public TextView getMessagesCounter() {
        return messagesCounter;
    }

    public void setImageReadyCallback(final BitmapCallbacks.BitmapCallback<Contact> callback) {
        // Skipped while there is no adapter.
        if (adapter != null) {
            adapter.avatarCallback = callback;
        }
    }

    /**
     * Runs through the adapter's Filter, which reports to filterListener when filtering is done.
     */
    public final void filterEntries(String filter, Filter.FilterListener filterListener) {
        Filter f = adapter.getFilter();
        f.filter(filter, filterListener);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (adapter == null) {
            adapter = new MessageThreadsAdapter(getContext());
            setAdapter(adapter);
        }
    }

    @Override protected void onDetachedFromWindow() {
    	// Clears the listeners and the adapter's references before handing off to the superclass.
    	setOnItemClickListener(null);
    	setOnItemLongClickListener(null);
    	setOnItemSelectedListener(null);
    	setAdapter(null);
    	adapter.allThreads = null;
    	adapter.threads = null;
    	adapter.context = null;
    	adapter.inflater = null;
    	adapter.avatarCallback = null;
    	adapter = null;
    	super.onDetachedFromWindow(); 
    }
}
