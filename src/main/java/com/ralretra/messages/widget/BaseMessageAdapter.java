package com.ralretra.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.messages.EmoticonImageGetter;
import com.ralretra.messages.Message2;
import com.ralretra.messages.attachment.AttachmentManager;
import com.ralretra.messages.items.AdapterContext;
import com.ralretra.messages.items.AttachmentFactory;
import com.ralretra.messages.items.AttachmentHolder;
import com.ralretra.messages.items.AttachmentListener;
import com.ralretra.messages.items.MessageItem;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DateUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation of the Message Adapter to help with rendering messages in
 * a list.
 */
public abstract class BaseMessageAdapter extends BaseAdapter
{
    /**
     * Rows are inflated with this inflater. The context is also used for resources and date
     * formatting, and is passed to each attachment's AdapterContext.
     */
    public final Context context;
    public final LayoutInflater inflater;

    /**
     * sipClient and contactManager are not set by the constructor.
     * BaseMessageAdapter_MembersInjector assigns them from its providers.
     */
    SipManager2 sipClient;
    public ContactsRepository contactManager;

	protected List< MessageItem > items;
	protected EmoticonImageGetter messageHelper;
	/**
	 * This handler is created without a Looper argument, so it runs on the looper of the thread
	 * that builds the adapter. Code 0 refreshes the list; other codes are ignored.
	 */
	protected Handler handler = new Handler() {
	    @Override
	    public final void handleMessage( final Message msg ) {
	        super.handleMessage( msg );
            switch ( msg.what ) {
                // refresh the list
                case 0:
                    notifyDataSetChanged();
                    break;
            }
	    }
	};
	protected Map< String, Bitmap > bitmapCache = new HashMap< String, Bitmap >();

	private EmptyBitmapCallback emptyCallback =
	    new EmptyBitmapCallback();

    /**
     * Base adapter constructor.
     *
     * @param context
     *            the context for Android resources
     */
	public BaseMessageAdapter( final Context context ) {
	    this.context = context;
	    VippieApplication.getInstance().components.inject(this);
	    this.items = new ArrayList<MessageItem>();
	    this.inflater = LayoutInflater.from( context );
	    this.messageHelper = new EmoticonImageGetter( context );
	}

    /**
     * The list item count.
     *
     * @return int the amount of items to display
     */
	@Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return (this.items != null ? this.items.size() : 0);
    }

    /**
     * Return the data item at position
     *
     * @param int a position in the items list
     * @return Object the data item on a particular position
     */
	@Override
	public Object getItem(final int position ) {
		// List.get throws for a position outside 0..size-1.
		return this.items != null ? items.get( position ) : null;
	}

    /**
     * Map the position to the ID
     *
     * @param int a position in the items list
     * @return long the int itself
     */
    @Override
    public long getItemId( final int position ) {
        // The id is the position itself, so ids change whenever setMessages reorders or replaces
        // the items.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay above the largest value getItemViewType returns, which is 1.
        return 2;
    }

    @Override
    public int getItemViewType( final int position ) {
        final Message2 message = getMessage(position);
        int type;
        // Incoming messages get type 1. Outgoing messages and a null message both get type 0.
        if (message != null && message.isOwn()) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Replace the item holding the message with the same id.
     *
     * @param message
     */
    public final void updateMessage( final Message2 message ) {
        // Only the first item with a matching id is replaced. Nothing happens if no item matches.
        // This method does not notify the list, so the caller must refresh it.
        checkMainThread();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).message.id == message.id) {
                    this.items.set(i, new MessageItem( message ) );
                    return;
                }
            }
        }
    }

    /**
     * Returns the message at the given position.
     *
     * @param position the position of the item holding the message
     */
    public final Message2 getMessage( final int position ) {
        final MessageItem item = (MessageItem) getItem(position);
        return item.message;
    }

    public final int getRowLayoutId( final int position ) {
        final Message2 message = getMessage(position);
        int layoutId;
        if (message != null) {
            // direction 0 is incoming
            if (message.getDirection() == 0) {
                layoutId = getIncomingLayoutId();
            } else {
                layoutId = getOutgoingLayoutId();
            }
        } else {
            layoutId = getOutgoingLayoutId();
        }
        return layoutId;
    }

    protected abstract int getIncomingLayoutId();
    protected abstract int getOutgoingLayoutId();

    /**
     * Set the messages backing this adapter. Must be called from the main
     * thread.
     *
     * @param messages List< Message> from the
     *            groupchat
     */
    public void setMessages( final List< Message2> messages ) {
        // The old items are dropped before the new ones are added. A null list throws. The list is
        // not notified.
        checkMainThread();
        this.items.clear();
        for (Message2 message : messages) {
            this.items.add( new MessageItem( message ) );
        }
    }

	/**
	 * Method for binding a Attachment view with an Attachment message.
	 *
	 * @param view
	 *            the view to bind data on
	 * @param message
	 *            the message to bind from
	 */
    public final void bindAttachmentView( final View view, final Message2 message ) {
        final AttachmentListener listener = AttachmentFactory.create( message,
            new AdapterContext( context, handler, this ) );
        // The placeholder is shown before bindView fills the view. The listener gets this
        // adapter's handler, where code 0 refreshes the list.
        listener.showPlaceholder( view );
        listener.bindView( view );
    }

    public void setSentIcon( final AttachmentHolder holder, final boolean sent ) {
        // A true flag also hides sendingLabel. The flag controls sentLabel.
        if (sent) {
            holder.sendingLabel.setVisibility( View.INVISIBLE );
            holder.sentLabel.setVisibility( View.VISIBLE );
        } else {
            holder.sentLabel.setVisibility( View.INVISIBLE );
        }
    }

    public void setDeliveredIcon( final AttachmentHolder holder, final boolean delivered ) {
        // A true flag also hides sendingLabel. The flag controls deliveredLabel.
        if (delivered) {
            holder.sendingLabel.setVisibility( View.INVISIBLE );
            holder.deliveredLabel.setVisibility( View.VISIBLE );
        } else {
            holder.deliveredLabel.setVisibility( View.INVISIBLE );
        }
    }

    public void setReadIcon( final AttachmentHolder holder, final boolean read ) {
        // A true flag also hides sendingLabel. The flag controls readLabel.
        if (read) {
            holder.sendingLabel.setVisibility( View.INVISIBLE );
            holder.readLabel.setVisibility( View.VISIBLE );
        } else {
            holder.readLabel.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * This method updates the status icons for a message and should be called
     * everytime a message has changed so the icon properly displays in the UI.
     *
     * @param holder
     *            the holder containing the icon views
     * @param message
     *            the message which contains state for the message
     */
    public final void updateStatusIcons( final AttachmentHolder holder, final Message2 message ) {
        // Only own messages are updated. The checks run in priority order: read, then the
        // delivered bit (8) of status, then sent. For example, status 8 on an unread message takes
        // the delivered branch.
        if (message.isOwn()) {
            final boolean read = message.isRead();
            final boolean delivered = (message.status & 8) != 0;
            final boolean sent = message.isSent();

            // read
            if (read) {
                setStatusVisibility(holder, false, false, true);
            }
            // delivered
            else if (delivered) {
                setStatusVisibility(holder, false, true, false);
            }
            // sent
            else if (sent) {
                setStatusVisibility(holder, true, false, false);
            }
            // otherwise only the sending label stays visible
            else {
                setStatusVisibility(holder, false, false, false);
            }
        }
    }

    private void setStatusVisibility(final AttachmentHolder holder, final boolean sent,
                                     final boolean delivered, final boolean read) {
        // sendingLabel is shown first so that any true flag below can hide it again. Reversing
        // this order would leave it always visible.
        holder.sendingLabel.setVisibility(View.VISIBLE);
        setSentIcon(holder, sent);
        setDeliveredIcon(holder, delivered);
        setReadIcon(holder, read);
    }

    private static void checkMainThread() {
        // Throws IllegalStateException when called off the main thread.
        if ( Looper.getMainLooper().getThread() != Thread.currentThread() ) {
            throw new IllegalStateException( "Access from non-main thread!" );
        }
    }

    /**
     * This updates the status text at the bottom of the message view. When
     * the message fails to send, the error message is displayed, otherwise the
     * date.
     *
     * @param holder
     *            the holder containing the status text view
     * @param message
     *            the message which should be reflected in the status text view
     */
    public void setStatusText(AttachmentHolder holder, final Message2 message ) {
        String statusText = "";

        if ( holder.date != null ) {
        	// Incoming message might also be failed
            if ( message.isOwn() && !message.isSent() ) {
                if ( !VippieApplication.getMessagesManager().hasMessage( message ) ) {
                    switch ( message.type ) {
                        case 0:
                        case 2:
                            statusText = context.getResources().getString(
                                R.string.send_error );
                            break;
                        default:
                            statusText = "";
                            break;
                    }
                    // updateStatusIcons runs after this and shows sendingLabel again for incoming
                    // messages.
                    holder.sendingLabel.setVisibility(View.INVISIBLE);
                }
            // regular status update
            } else {
                statusText = formatDate(message);
            }
            holder.date.setText( statusText );
        }
    }

    public final String formatDate(final Message2 message) {
        return DateUtils2.formatDateAndTime(this.context, message.date);
    }

	/**
	 * Let the Android media scanner pick up the file.
	 *
	 * @param context
	 * @param file
	 * @param mimetype
	 */
	public static void scanMediaFile( final Context context, final File file, final String mimetype ) {
		// Scans one path with one MIME type. The callback is null, so completion is not reported.
		MediaScannerConnection.scanFile( context,
				new String[] { file.getPath() }, new String[] { mimetype },
				null );
	}

    private final class EmptyBitmapCallback implements BitmapCallbacks.BitmapCallback< Contact > {
        @Override
        public final void onBitmapLoaded( final Bitmap bitmap ) {
        }
    }

    /**
     * Find the entry in the items list for a message with an
     * attachment with the resourceId passed.  Begins at the end
     * of the list, so the last matching entry is returned.
     *
     * @param id the resource id to look for
     * @return the offset or -1 if not found
     */
    public final int findMessagePosition( final Long id ) {
        int i;
        // Scans backwards, so the last matching item wins. Only the first attachment of each body
        // is compared. A null id throws when unboxed, and an empty list returns -1.
        for ( i = this.items.size() - 1; i >= 0; i-- ) {
        	final AttachmentManager.Attachment[] attachments =
        		AttachmentManager.Attachment.parseAll( this.items.get( i ).message.body );
        	if ( attachments.length > 0 ) {
	        	if ( attachments[ 0 ].resourceId == id.longValue() ) {
	        		return i;
	        	}
        	}
        }

        return -1;
    }
}
