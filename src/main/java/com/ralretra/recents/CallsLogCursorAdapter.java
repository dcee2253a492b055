/*
 * Cursor-backed version of the call-log list adapter. It turns each cursor row into a
 * CallsLogEntry by column position and draws it as a callslog_list_row. newView inflates a row and
 * caches its views in a CursorViewHolder. bindView converts the current cursor row, shows the
 * presence icon and stored avatar for the number's login, and otherwise falls back to a contact
 * photo. getEntry, getItem and indexOf move the adapter's one cursor, which changes its position
 * for anything that reads it later.
 */
package com.ralretra.recents;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.ObjectIndexer;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public abstract class CallsLogCursorAdapter extends CursorAdapter implements ObjectIndexer {

    SipManager2 sipService;

    ContactsRepository contactsManager;

    BitmapCallbacks.BitmapCallback<Contact> avatarCallback = new BitmapCallbacks.BitmapCallback<Contact>() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

        }
    };
    /**
     * Created here and not injected. It finds contacts for the photo fallback and formats the
     * display name used as the row's address.
     */
    ContactDisplayProvider contactNameResolver = new DisplayNameProvider();


    private Context context;
    private String defaultName;

    public CallsLogCursorAdapter(Context context) {
        // Starts with no cursor and flags 0, so no auto-requery or content observer is registered.
        // Rows appear only after a cursor is supplied, and injection has to fill sipService and
        // contactsManager before any bind.
        super(context, null, 0);
        VippieApplication.getInstance().components.inject(this);
        this.context = context;
        defaultName = context.getString(R.string.contact_name_default);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.callslog_list_row, null);

        CursorViewHolder holder = createHolder(v);
        v.setTag(holder);

        return v;
    }

    private CursorViewHolder createHolder(View v) {
        CursorViewHolder holder = new CursorViewHolder();

        holder.avatar = (ImageView) v.findViewById(R.id.avatar_image);
        holder.statusIcon = (ImageView) v.findViewById(R.id.avatar_status_icon);
        holder.name = (TextView) v.findViewById(R.id.calllog_row_name);
        holder.status = (TextView) v.findViewById(R.id.calllog_row_status);
        holder.dateDay = (TextView) v.findViewById(R.id.calllog_row_date_day);
        holder.dateTime = (TextView) v.findViewById(R.id.calllog_row_date_time);
        holder.tryNumber = (TextView) v.findViewById(R.id.callslog_try_number);
        holder.detailsButton = (ImageView)v.findViewById(R.id.callslog_list_button_details);
        return holder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        Log.d("CallsLogListCursorAdapter: bindView");

        CursorViewHolder holder;
        // A row whose tag is not a holder gets one built on the spot. That holder is not stored
        // back as the tag, so it is built again on every bind.
        if (view.getTag() instanceof CursorViewHolder) {
            holder = (CursorViewHolder) view.getTag();
        } else {
            holder = createHolder(view);
        }
        // The entry is read from whatever row the cursor points to; CursorAdapter positions the
        // cursor before it calls bindView.
        final CallsLogEntry2 entry = entryFromCursor(cursor);

        String number = entry.getNumber();
        String displayName = entry.getAddress();
        // Voicemail and placeholder-named entries show the raw number. For example, an address
        // equal to contact_name_default with number 1234 displays as 1234.
        if (number.equals(this.context.getText(R.string.call_voicemail_displayname))) {
            displayName = number;
        } else if (displayName.equals(this.context.getString(R.string.contact_name_default))) {
            displayName = number;
        }

        if (number != null) {

            boolean statusOk = false;
            boolean avatarOk = false;

            // The normalized number is looked up to find a login. The login gates the presence
            // icon and the stored thumbnail, and the normalized number is also what the photo
            // fallback searches for.
            String origin = SipContactsSyncManager.normalizeNumber(number);

            String originLogin = sipService.getContactsManager().getVippieNumber(origin);

            ImageView statusIcon = holder.statusIcon;

            if (!StringUtils.isNull(originLogin)) {

                ContactPresenceManager cpm = sipService.getContactPresenceManager();

                SipUri userUri = SipUri.obtain(originLogin, "", "", "");
                SipUri peer = userUri;
                if (peer != null) {
                    ContactPresenceManager.PresenceInfo pi = cpm.getPresenceOf(peer);
                    Log.d("Calls log list adapter entry: sipuri: " + peer.toString() + "presence status: " + pi.status);
                    statusIcon.setImageResource(pi.getIconResource());
                    statusOk = true;
                }
            }

            // The icon is hidden unless a SipUri was obtained for a login, so recycled rows do not
            // keep a stale status.
            statusIcon.setVisibility(statusOk ? View.VISIBLE : View.GONE);

            if (!StringUtils.isNull(originLogin)) {
                final ImageView avatar = holder.avatar;

                AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();

                // The else branch passes null to the updater so that a recycled row's previous
                // avatar is replaced when the login has no thumbnail.
                if (!"null".equals(sipService.getAvatarManager().getThumbnailFilename(originLogin))) {
                    String avaPath = StorageUtils.resolvePath("avatars/") + originLogin + "_thumbnail.jpg";
                    Bitmap avatarBmp = BitmapFactory.decodeFile(avaPath);
                    avatarOk = avatarUpdater.setAvatar(avatar, avatarBmp);
                } else {
                    avatarUpdater.setAvatar(avatar, null);

                }
            }

            // fall back to the contact photo when no stored avatar was shown
            if (!avatarOk) {
                // This fallback also runs for numbers with no login, because avatarOk starts
                // false. The updater gets the loaded photo even when it is null.
                ImageView avatar = holder.avatar;
                ContactDisplayProvider ml = contactNameResolver;
                Contact contact = ml.findContact(origin);
                Bitmap avatarBp = contactsManager.loadContactPhoto(contact, avatarCallback);
                AvatarUpdaterFactory.create().setAvatar(avatar, avatarBp);

            }
        }

        {
            TextView _status = holder.status;

            // Any group of 2 or more adds the count in brackets, so a missed group of 4 reads as
            // the missed text followed by "(4)". The try-number view is never changed here.
            int gc = entry.getGroupCount();
            if (gc < 2) {
                _status.setText(callTypeText(entry));
            } else {
                _status.setText(callTypeText(entry) + "(" + gc + ")");
            }
        }
        // end callBUnching

        holder.name.setText(displayName);
        // The date views are null-checked. A timestamp that formats to null hides the time but
        // keeps its space, because INVISIBLE is used.
        if (holder.dateTime != null) {
            Date date = entry.getTimestamp();
            String callTime = DateUtils2.formatDateOrTime(this.context, date);
            if (callTime != null) {
                holder.dateTime.setText(callTime);
                holder.dateTime.setVisibility(View.VISIBLE);
            } else {
                holder.dateTime.setVisibility(View.INVISIBLE);
            }
        }
        if (holder.dateDay != null) {
            holder.dateDay.setVisibility(View.INVISIBLE);
        }
        // In this adapter the details button passes the entry to CallsLogFragment.showDetails.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallsLogFragment.showDetails(entry, CallsLogCursorAdapter.this.context);
            }
        });

    }



    /**
     * Moves the cursor to the given position and converts that row. A cursor must already be set.
     */
    public final CallsLogEntry2 getEntry(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return entryFromCursor(cursor);
    }


    /**
     * Columns are read by position: 0 id, 1 number, 2 type, 3 duration, 4 date text, 5 display
     * name, 6 source, 7 group count. A date that fails to parse leaves the entry's date unset, and
     * the entry is still returned.
     */
    private CallsLogEntry2 entryFromCursor(Cursor cursor) {
        CallsLogEntry entry = new CallsLogEntry();
        entry.setId(cursor.getLong(0));
        entry.setNumber(cursor.getString(1));
        Log.d("CallsLogListCursorAdapter: type: " + cursor.getInt(2));
        entry.setType(cursor.getInt(2));
        entry.setDuration(cursor.getInt(3));
        try {
            entry.setDate(DateUtils2.parseDate(cursor.getString(4), TimeZone.getDefault()));
        } catch (ParseException e) {
            //ignore
        }

        String displayName = cursor.getString(5);
        entry.setDisplayName(displayName);
        entry.setGroupCount(cursor.getInt(7));
        // The address shown as the row name is the display name after the resolver's number
        // formatting.
        entry.setAddress(contactNameResolver.formatNumber(displayName));
        entry.setSource(cursor.getString(6));
        return  entry;
    }

    /**
     * Returns a converted entry instead of the cursor, so callers always get a CallsLogEntry2.
     */
    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }


    /**
     * Maps type codes 0 to 3 to the incoming, outgoing, missed and failed strings. Any other code
     * gives an empty string.
     */
    private String callTypeText(CallsLogEntry2 entry) {
        String text = "";
        switch (entry.getType()) {
            case 0:
                text = context.getString(R.string.calllog_incoming_call);
                break;
            case 1:
                text = context.getString(R.string.calllog_outgoing_call);
                break;
            case 2:
                text = context.getString(R.string.calllog_missed_call);
                break;
            case 3:
                text = context.getString(R.string.calllog_failed_call);
                break;
        }
        return text;
    }

    /**
     * Cached child views of one row, kept as the row's tag by newView.
     */
    protected final class CursorViewHolder {
        public TextView name;
        public TextView status;
        public TextView dateTime;
        public TextView dateDay;
        public TextView tryNumber;
        public ImageView detailsButton;
        public ImageView avatar;
        public ImageView statusIcon;
    }

    @Override
    public final int indexOf(Object item) {
        Cursor cursor = getCursor();

        // Moving to -1 lets the first moveToNext land on row 0. The loop returns the position of
        // the first row whose id column equals the item's id. With no match it returns 0, the same
        // value as a match on the first row. The item must be a CallsLogEntry2, or the cast
        // throws.
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            long itemId = cursor.getLong(0);
            if (itemId == ((CallsLogEntry2) item).getId()) {
                return cursor.getPosition();
            }
        }

        return 0;
    }
}
