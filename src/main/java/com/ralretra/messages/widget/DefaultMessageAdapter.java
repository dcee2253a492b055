/*
 * Renders message rows on top of BaseMessageAdapter. On first use of a row it inflates the
 * incoming or outgoing layout and caches an AttachmentHolder in the row's tag. On every call it
 * rebinds the attachment, the status text and the status icons through the base class.
 */
package com.ralretra.messages.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralretra.connect.R;
import com.ralretra.messages.Message2;
import com.ralretra.messages.items.AttachmentHolder;
import com.ralretra.messages.items.MessageItem;

/**
 * Defines the default (base) adapter for rendering messages.
 */
public class DefaultMessageAdapter extends BaseMessageAdapter {

    /**
     * The default adapter constructor. Passes Context argument to the base
     * class for initialization.
     *
     * @param context
     *            the application context
     */
    public DefaultMessageAdapter( final Context context ) {
        super( context );
    }

    @Override
    protected int getOutgoingLayoutId() { return R.layout.messages_outgoing_list_row; }

    @Override
    protected int getIncomingLayoutId() { return R.layout.messages_incoming_list_row; }

	@Override
	public View getView( final int position, View row, final ViewGroup parent ) {
        AttachmentHolder holder;
	    // The layout is picked only when a row is created; a recycled row keeps the layout it was
	    // inflated with, and the list hands back rows by the base class's view type, which is 1
	    // for own messages.
	    if ( row == null ) {
            final int layoutId = getRowLayoutId( position );
            row = this.inflater.inflate( layoutId, null);
	        holder = AttachmentHolder.fromView( row );
	        row.setTag( holder );
	    } else {
	        holder = ( AttachmentHolder )row.getTag();
	    }

        holder.messageContainer.setClickable( false );

        // A recycled row still carries its previous position, so the image tag and holder position
        // are reset to the item now shown.
        holder.image.setTag( Integer.valueOf( position ) );
        holder.position = position;

	    final MessageItem item = (MessageItem) getItem( position );
	    final AttachmentHolder viewHolder =
	        ( AttachmentHolder ) row.getTag();
	    final Message2 message = item.message;

	    // The attachment is bound first, then the date or error text, then the status icons, which
	    // set the sending label visible again before choosing read, delivered or sent.
	    bindAttachmentView( row, message );
	    setStatusText( viewHolder, message );
	    updateStatusIcons( viewHolder, message );

        // Only own messages whose login starts with "int" switch to the off-net outgoing bubble.
        if (message.isOwn()) {
            if ( message.login.startsWith( "int") ) {
                viewHolder.background.setBackgroundResource(
                  R.drawable.message_bubble_outgoing_offnet );
            }
        }

	    return row;
    }
}
