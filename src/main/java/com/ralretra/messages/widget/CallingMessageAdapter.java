package com.ralretra.messages.widget;

import android.content.Context;

import com.ralretra.connect.R;

/**
 * Defines the adapter to show 'Calling' messages.
 */
public final class CallingMessageAdapter extends DefaultMessageAdapter
{
    /**
     * The adapter constructor.
     *
     * @param context
     *            the application context
     */
    public CallingMessageAdapter( final Context context )
    {
        super( context );
    }

    /**
     * Only the row layouts differ here. Binding and status handling are inherited from
     * DefaultMessageAdapter.
     */
    @Override
    protected final int getOutgoingLayoutId() { return R.layout.messages_outgoing_list_row_calling; }

    @Override
    protected final int getIncomingLayoutId() { return R.layout.messages_incoming_list_row_calling; }
}
