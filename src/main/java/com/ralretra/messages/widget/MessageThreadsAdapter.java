/*
 * Backs the message threads list. allThreads holds every thread sorted newest first; threads holds
 * what the list shows, either that same vector or a filter result. setEntries replaces the data
 * and reapplies the stored filter. getView draws each row with an avatar, display name, a preview
 * of the last message, bold text when unread and a date. ThreadFilter reads either a ":n" mode
 * switch or a name prefix and publishes by swapping threads.
 */
package com.ralretra.messages.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.messages.EmoticonImageGetter;
import com.ralretra.messages.GroupChatThread;
import com.ralretra.messages.LinkFormatter;
import com.ralretra.messages.MessageThread;
import com.ralretra.messages.TildeEscaper;
import com.ralretra.messages.TildeMatcher;
import com.ralretra.messages.groupchat.ChatState;
import com.ralretra.messages.groupchat.GroupEntityRepository;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.camera.StreamUtils;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StorageUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public final class MessageThreadsAdapter extends BaseAdapter implements Filterable
{
    SipManager2 sipClient;
    ContactsRepository contactManager;

    private ContactDisplayProvider contactLookup;

    /**
     * threads may be the very same vector as allThreads (after setEntries or an unfiltered pass),
     * so the two must not be treated as separate copies.
     */
    Vector< MessageThread > allThreads;
    public Vector< MessageThread > threads;
    /**
     * While this is null, loadOriginalAvatar returns without touching the avatar view.
     */
    BitmapCallbacks.BitmapCallback< Contact > avatarCallback;
    Context context;
    LayoutInflater inflater;

    private Html.ImageGetter imageGetter;

    private ThreadFilter threadFilter;

    public MessageThreadsAdapter( final Context context ) {
    	this.contactLookup = new DisplayNameProvider();
    	this.allThreads = new Vector< MessageThread >();
    	this.threads = new Vector< MessageThread >();
        this.context = context;
        this.inflater = LayoutInflater.from( context );
        // Injection runs after context and inflater are set, so sipClient and contactManager are
        // filled before the adapter is first used.
        VippieApplication.getInstance().components.inject(this);
        this.imageGetter = new EmoticonImageGetter( context, (byte) 0 );
        Log.d( "cachedir: "+ com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory( context, true ) );
        this.threadFilter = new ThreadFilter();
    }

    /**
     * Replaces the threads, newest last message first, and applies the current filter again.
     */
    @SuppressWarnings("unchecked")
    public final void setEntries( final Vector< MessageThread > entries ) {
        // The incoming vector is copied before sorting, so the caller's order is left as it was.
        allThreads = new Vector< MessageThread >( entries );
        Collections.sort( allThreads, new ThreadDateComparator( this ) );
        threads = allThreads;
        notifyDataSetChanged();
        // The filter runs again only when it narrows the list: a mode other than 1, or a non-empty
        // name. Passing filterText keeps the stored mode, because text not starting with ":" only
        // replaces the text. For example, with mode 2 and empty text, filter("") keeps only
        // internal threads. Filter.filter works asynchronously, so the full sorted list shows
        // until publishResults swaps it.
        if ( threadFilter.filterMode != 1 || threadFilter.filterText.length() > 0 ) {
            threadFilter.filter( threadFilter.filterText );
        }
    }

    @Override
    public final int getCount() {
        return threads != null ? threads.size() : 0;
    }

    @Override
    public final Object getItem( final int position ) {
        return threads != null ? threads.get( position ) : null;
    }

    @Override
    public final long getItemId( final int position ) {
        return position;
    }

    @Override
    public final View getView( final int position, View row, final ViewGroup parent ) {
        final MessageThread thread = ( MessageThread ) getItem( position );
        ThreadViewHolder holder = null;

        if ( row == null ) {
            row = this.inflater.inflate( R.layout.messages_threads_list_row, null );
            holder = new ThreadViewHolder();
            holder.avatarImage = ( ImageView ) row.findViewById(R.id.avatar_image);
            holder.statusIcon = (ImageView) row.findViewById(R.id.avatar_status_icon);
            holder.addressText = ( TextView ) row
                    .findViewById( R.id.messages_threads_list_row_address );
            holder.thumbnailText = ( TextView ) row
                    .findViewById( R.id.messages_threads_list_row_thumbnail );
            holder.dateText = ( TextView ) row
                    .findViewById( R.id.messages_threads_list_row_date );
            holder.numberText = ( TextView ) row.findViewById( R.id.messages_threads_list_number );
            holder.addContactButton = ( ImageView ) row
                    .findViewById( R.id.messages_threads_list_row_add_contact );
            holder.ddContactLine = row
                    .findViewById( R.id.messages_threads_list_row_dd_contact_line );
            row.setTag( holder );
        } else {
            holder = ( ThreadViewHolder ) row.getTag();
        }

        // add image to row
        loadOriginalAvatar(thread, holder.avatarImage);

        holder.addressText.setText(thread.getDisplayName(this.context));

        // An attachmentType of -1 means the last message has no attachment; 0, 1 and 2 pick the
        // image, video or audio label.
        if (thread.getLastMessage().attachmentType != -1) {
            switch (thread.getLastMessage().attachmentType) {
                // image
                case 0:
                    holder.thumbnailText.setText(this.context.getString(R.string.image_attachment));
                    break;
                // video
                case 1:
                    holder.thumbnailText.setText(this.context.getString(R.string.video_attachment));
                    break;
                // audio
                case 2:
                    holder.thumbnailText.setText(this.context.getString(R.string.audio_attachment));
                    break;
            }
        } else if (thread.type == 2) {
            // group chat thread
            if (!isChatClosed(thread)) {
                // A body starting with this prefix is a location message and shows the GPS label
                // instead of its text.
                if (thread.getLastMessage().body.startsWith("~[LOC J:'")) {
                    showGpsThumbnail( holder );
                } else {
                    final TextView thumbnailText = holder.thumbnailText;
                    if (thread.getLastMessage().isPlainText()) {
                        final String normalizedNumber = this.contactLookup.formatNumber(thread.address);
                        setPreviewText( thumbnailText, thread );
                        String senderNr;
                        // The preview is prefixed with the sender. Own messages (isOwn()
                        // is true for them) use gc_me_text, and others use the thread address as
                        // an international number, giving "<sender>: <preview>".
                        if (thread.getLastMessage().isOwn()) {
                            senderNr = this.context.getString(R.string.gc_me_text);
                        } else {
                            senderNr = SipContactsSyncManager.toInternationalNumber(normalizedNumber);
                        }
                        // TextUtils.concat keeps the spans of the HTML preview set just before.
                        // For example, an own last message "hi" shows as the gc_me_text string
                        // followed by ": hi".
                        thumbnailText.setText(TextUtils.concat(senderNr + ": ", thumbnailText.getText()));
                    } else {
                        // Non-plain-text last messages in group chats get an empty preview.
                        thumbnailText.setText(null);
                    }
                }
            } else {
                holder.thumbnailText.setText(R.string.msg_threads_closed);
            }
        } else if (thread.getLastMessage().body.startsWith("~[LOC J:'")) {
            showGpsThumbnail( holder );
        } else {
            setPreviewText( holder.thumbnailText, thread );
        }

        // Both typefaces are set in each branch because a recycled row may still be bold from an
        // unread thread.
        if ( isUnread( thread ) ) {
            holder.addressText.setTypeface( Typeface.DEFAULT_BOLD );
            holder.thumbnailText.setTypeface( Typeface.DEFAULT_BOLD );
        } else {
            holder.addressText.setTypeface( Typeface.DEFAULT );
            holder.thumbnailText.setTypeface( Typeface.DEFAULT );
        }

        // The layout may lack a date view. A null formatted date hides the view with INVISIBLE,
        // which keeps its space in the row.
        if (holder.dateText != null) {
            final Date date = thread.getLastMessage().date;
            final String dateStr = DateUtils2.formatDateOrTime(this.context, date);
            if (dateStr != null) {
                holder.dateText.setText(dateStr);
                holder.dateText.setVisibility( View.VISIBLE );
            } else {
                holder.dateText.setVisibility( View.INVISIBLE );
            }
        }

        return row;
    }

	private static void showGpsThumbnail( final ThreadViewHolder holder ) {
		holder.thumbnailText.setText( R.string.msg_threads_gps_thumbnail );
	}

	/**
	 * For one-to-one threads (type 0), a Contact stored on the thread is used as is; otherwise the
	 * contact is looked up by address. A found contact loads its photo through the repository, and
	 * an unknown address falls back to the jpg file. Group threads (type 2) load a file named by
	 * chat id. Other types leave the image view unchanged.
	 */
	private void loadOriginalAvatar(final MessageThread thread, final ImageView avatarImage) {
        final AvatarUpdater updater = AvatarUpdaterFactory.create();
        if (this.avatarCallback != null) {
            switch ( thread.type ) {
                // one-to-one chat
                case 0: {
                	Contact contact = null;
                	String address = null;
                    final Object threadContact = thread.contact;
                    if (threadContact instanceof Contact) {
                        contact = (Contact) threadContact;
                    } else {
                        address = thread.address;
                        contact = this.contactManager.findContactByAddress(address, true);
                    }

                	Bitmap bitmap = null;
                	if ( contact != null ) {
                		bitmap = this.contactManager.loadContactPhoto(
                			contact, this.avatarCallback );
                	} else if ( address != null ) {
                		// bitmap is still null here, so loadAvatar returns null when the file is
                		// missing.
                		bitmap = loadAvatar( bitmap, address );
                	}

                    updater.setAvatar(avatarImage, bitmap);
                    break;
                }
                // group chat
                case 2: {
                    // The decimal chat id names the file, so chatId 42 reads avatars/42.jpg.
                    final String chatId = Long.toString(((GroupChatThread) thread).chatId);
                    Bitmap bitmap = null;
                	if ( chatId != null ) {
                	    bitmap = loadAvatar( bitmap, chatId );
                	}
                    // Group chats use the placeholder variant, so a missing file still shows an
                    // image.
                    updater.setAvatarOrPlaceholder(avatarImage, bitmap);
                    break;
                }
            }
        }
    }

    /**
     * Bodies holding a tilde sequence are replaced with the unsupported-operation text before
     * truncation. Any text longer than 32 characters is cut to its first 32 plus "...". For
     * example, a 40-character body becomes 35 characters. A null or empty body becomes "". The
     * result is unescaped, linkified and parsed as HTML, with emoticons drawn by imageGetter.
     */
    private void setPreviewText( final TextView view, final MessageThread thread ) {
    	String text = thread.getLastMessage().body;
		if ( text != null && text.length() > 0 ) {
			if ( TildeMatcher.containsTilde( text ) ) {
				text = this.context.getString( R.string.messages_unsupported_operation );
			}

			if ( text.length() > 32 ) {
				text = text.substring( 0, 32 ) + "...";
			}
		} else {
			text = "";
		}

		view.setText( Html.fromHtml(
			LinkFormatter.linkify(TildeEscaper.unescape(text)),
				this.imageGetter, null) );
	}

    /**
     * The path is the resolved "avatars/" directory plus the address plus ".jpg". A missing file
     * is logged and the passed-in bitmap is returned; BitmapFactory.decodeStream yields null for
     * data it cannot decode. The stream is closed in finally whether or not the read worked.
     */
    private static Bitmap loadAvatar(Bitmap bitmap, final String address) {
        if (address != null) {
            final String absPath = StorageUtils.resolvePath("avatars/") +
                    address + ".jpg";
            FileInputStream in = null;
            try {
                in = new FileInputStream(absPath);
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(in));
            } catch (FileNotFoundException nfe) {
                Log.e("MessagesThreadsListAdapter: error reading file from path: " + absPath, nfe);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
        return bitmap;
    }

    @Override
    public final Filter getFilter() {
        // One ThreadFilter instance is shared, so its mode and text carry over between filter
        // calls and into setEntries.
        return this.threadFilter;
    }

    private static final class ThreadViewHolder {
        public ImageView avatarImage;
        public ImageView statusIcon;
        public TextView addressText;
        public TextView thumbnailText;
        public TextView dateText;
        public TextView numberText;
        public ImageView addContactButton;
        public View ddContactLine;
    }

    /**
     * filterMode and filterText persist between filter calls and are read by setEntries to decide
     * whether to filter again.
     */
    private final class ThreadFilter extends Filter
    {
    	// 1: all threads, 2: internal threads only, 3: non-internal threads only
    	int filterMode = 1;
    	String filterText = "";

        @Override
        protected final FilterResults performFiltering( final CharSequence filterString )
        {
            final FilterResults filterResults = new FilterResults();

            // ":" followed only by digits changes the mode and keeps the stored text. Anything
            // else replaces the text and keeps the mode. For example, ":2" sets mode 2 and "an"
            // sets text "an". Commons Lang isDigits is false for an empty string, so ":" alone is
            // taken as text.
            final String filter = filterString.toString();
            if ( filter.startsWith(":")
            		&& org.apache.commons.lang.math.NumberUtils.isDigits(filter.substring( 1 )) ) {
            	this.filterMode = Integer.valueOf(filter.substring( 1 ));
            } else {
            	this.filterText = filter;
            }

            Vector< MessageThread > values = new Vector< MessageThread >();
            // With an empty constraint in mode 1, allThreads itself is published rather than a
            // copy.
            if ( filterString.length() == 0 && this.filterMode == 1 ) {
            	filterResults.values = allThreads;
            	filterResults.count = allThreads.size();
            } else {

            	for ( MessageThread thread: allThreads ) {
            		boolean matched = true;

            		// A mode outside 1 to 3 leaves matched true, so it behaves like mode 1.
            		switch ( this.filterMode ) {
            		case 1:
            			break;
            		case 2:
            			matched = thread.isInternalType();
            			break;
            		case 3:
            			matched = !thread.isInternalType();
            			break;
            		}

            		if ( matched ) {
            			// The check uses the raw constraint, so ":3" still applies the stored
            			// filterText. For example, with stored "an", ":3" keeps non-internal
            			// threads whose lowercased name starts with "an"; an empty stored text
            			// matches every name.
            			if ( filterString.length() != 0 ) {

            				final String name = thread.getDisplayName(
            					MessageThreadsAdapter.this.context ).toLowerCase();
            				matched = name.startsWith(this.filterText);
            			}
            		}

            		if ( matched ) {
            			values.add( thread );
            		}
            	}

            	filterResults.values = values;
            	filterResults.count = values.size();
            }

            return filterResults;
        }

        /**
         * Publish the filtering result.
         */
        @Override
        protected final void publishResults( final CharSequence constraint,
            final FilterResults results )
        {
        	// Android runs publishResults on the UI thread; only threads is replaced, and
        	// allThreads stays intact for later passes.
        	threads = ( Vector< MessageThread > ) results.values;
        	notifyDataSetChanged();
        }
    }

    private static boolean isChatClosed(final MessageThread thread) {
        final long chatId = ((GroupChatThread) thread).chatId;
        return GroupEntityRepository.getInstance().getStatus(
                chatId) == ChatState.GroupChatState.CLOSED;
    }

    private boolean isUnread( final MessageThread thread ) {
        // A thread counts as unread when it has at least one unread message.
        return ( thread.countUnread() > 0 );
    }
}
