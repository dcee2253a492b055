/*
 * Base list adapter that draws an in-memory array of call-log entries as callslog_list_row rows.
 * setEntries replaces the array and tells the list to redraw. getView reuses a ViewHolder per row
 * and maps the entry's number to a login through the injected SIP manager, which gives the
 * presence icon and a stored avatar thumbnail. Without a thumbnail it falls back to a contact
 * photo from the injected repository, then fills in the call type, group count and time. The
 * constructor runs component injection before any row is bound, because getView uses sipService
 * and avatarLoader.
 */
package com.ralretra.recents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsManager;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;

import java.util.Date;

public abstract class CallsLogAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    /**
     * Backing rows. They stay null until setEntries is called, and getCount reports zero while
     * they are null.
     */
    protected CallsLogEntry2[] entries;
    /**
     * Filled by CallsLogAdapterMembersInjector during the constructor's inject call, together with
     * avatarLoader.
     */
    SipManager2 sipService;
    ContactsRepository avatarLoader;

    BitmapCallbacks.BitmapCallback<Contact> avatarCallback = new BitmapCallbacks.BitmapCallback<Contact>() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {

        }
    };

    final Context context;

    public CallsLogAdapter(Context context) {

        this.context = context;
        // Injection runs here, so sipService and avatarLoader are set before the list can ask for
        // any row.
        VippieApplication.getInstance().components.inject(this);
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return entries != null ? entries.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here because the list only asks for positions below getCount,
        // which is zero while entries is null.
        return entries[position];
    }

    @Override
    public long getItemId(int position) {
        // The entry's own id serves as the row id.
        return entries[position].getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CallsLogEntry2 entry = entries[position];
        ViewHolder holder;

        // A null view means the list has no recycled row to offer. A new row is then inflated and
        // its child views are cached in a ViewHolder kept as the tag; recycled rows read that tag
        // back.
        if (view == null) {

            view = inflater.inflate(R.layout.callslog_list_row, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.avatar_image);
            holder.avatarStatusIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
            holder.name = (TextView) view.findViewById(R.id.calllog_row_name);
            holder.status = (TextView) view.findViewById(R.id.calllog_row_status);
            holder.dateDay = (TextView) view.findViewById(R.id.calllog_row_date_day);
            holder.dateTime = (TextView) view.findViewById(R.id.calllog_row_date_time);
            holder.tryNumber = (TextView) view.findViewById(R.id.callslog_try_number);
            holder.externalIcon = (ImageView) view.findViewById(R.id.callslog_list_row_external);
            holder.detailsButton = (ImageView)view.findViewById(R.id.callslog_list_button_details);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String number = entry.getNumber();
        String displayName = entry.getAddress();
        // The voicemail entry, and any entry whose address equals the default contact placeholder,
        // show the raw number instead of the address. For example, an address equal to
        // contact_name_default with number 1234 displays as 1234.
        if (number.equals(context.getText(R.string.call_voicemail_displayname))) {
            displayName = number;
        } else if (displayName.equals(context.getString(R.string.contact_name_default))) {
            displayName = number;
        }

        ImageView externalIcon = holder.externalIcon;

        // The marker is set in both branches because a recycled row keeps the visibility from the
        // previous entry it showed.
        if (entry.getName().startsWith("int")) {
            externalIcon.setVisibility(View.VISIBLE);
        } else {
            externalIcon.setVisibility(View.GONE);
        }


        // Resetting to the placeholder first keeps a recycled row from showing another entry's
        // avatar when nothing below replaces it.
        holder.avatar.setImageResource(R.drawable.ic_list_contact);

        if (number != null) {

            boolean statusOk = false;
            boolean avatarOk = false;

            // The number is normalized before the lookup. The login found for it decides both
            // whether a presence icon is shown and whether a stored avatar is tried.
            String origin = SipContactsSyncManager.normalizeNumber(number);

            String originLogin = sipService.getContactsManager().getVippieNumber(origin);

            ImageView statusIcon = holder.avatarStatusIcon;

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

            // statusOk is still false when no login was found or no SipUri was obtained, and the
            // icon is then hidden.
            statusIcon.setVisibility(statusOk ? View.VISIBLE : View.GONE);

            if (!StringUtils.isNull(originLogin)) {
                final ImageView avatar = holder.avatar;

                // The thumbnail file is read only when the avatar manager's filename is not the
                // literal string "null". avatarOk records whether the updater accepted the decoded
                // bitmap.
                if (!"null".equals(sipService.getAvatarManager().getThumbnailFilename(originLogin))) {
                    String avaPath = StorageUtils.resolvePath("avatars/") + originLogin + "_thumbnail.jpg";
                    Bitmap avatarBmp = BitmapFactory.decodeFile(avaPath);
                    AvatarUpdater avatarUpdater = AvatarUpdaterFactory.create();
                    avatarOk = avatarUpdater.setAvatar(avatar, avatarBmp);
                }

                // When no stored thumbnail was shown, the photo comes from the contact matched by
                // the normalized address. If no photo comes back, the placeholder is used.
                if (!avatarOk) {
                    ContactsManager ml = avatarLoader;
                    Contact contact = null;
                    if (origin != null) {
                        contact = ml.findContactByAddress(origin, true);
                    }

                    Bitmap avatarBp = avatarLoader.loadContactPhoto(contact, avatarCallback);
                    if (avatarBp != null) {
                        avatar.setImageBitmap(avatarBp);
                    } else {
                        avatar.setImageResource(R.drawable.ic_list_contact);
                    }

                }
            }
        }

        {
            TextView _ntry = holder.tryNumber;
            TextView _status = holder.status;

            // Groups of one call show only the type text. A missed group (type 2) of 2 or more
            // shows its count in the separate try-number view. Any other type puts the count in
            // brackets, so an outgoing group of 3 reads as the outgoing text followed by "(3)".
            int gc = entry.getGroupCount();
            if (gc < 2) {
                _ntry.setVisibility(View.GONE);
                _status.setText(callTypeText(entry));
            } else if (entry.getType() == 2){
                _ntry.setVisibility(View.VISIBLE);
                _ntry.setText(String.valueOf(gc));
                _status.setText(callTypeText(entry));
            } else {
                String text = callTypeText(entry)+ "(" + gc + ")";
                _ntry.setVisibility(View.GONE);
                _status.setText(text);
            }
        }
        // end callBUnching

        holder.name.setText(displayName);



        // The date views are null-checked separately. A timestamp that formats to null hides the
        // time but keeps its space, because INVISIBLE is used.
        if (holder.dateTime != null) {
            Date date = entry.getTimestamp();
            String callTime = DateUtils2.formatDateOrTime(context, date);
            if (callTime != null) {
                holder.dateTime.setText(callTime);
                holder.dateTime.setVisibility(View.VISIBLE);
            } else {
                holder.dateTime.setVisibility(View.INVISIBLE);
            }
        }
        if (holder.dateDay != null) {
            //FIXME should it be gone or invisible?
            holder.dateDay.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind so that the click opens details for this position's
        // entry and not for one from a recycled row.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallsLogFragment2.showDetails(entry, context);
            }
        });
        return view;
    }
    /**
     * Cached child views of one row, stored as that row's tag.
     */
    protected final class ViewHolder {
        public TextView name;
        public TextView status;
        public TextView dateTime;
        public TextView dateDay;
        public TextView duration;
        public ImageButton removeButton;
        public ImageView avatar;
        public ImageView avatarStatusIcon;
        public ImageView externalIcon;
        public ImageView badge;
        public TextView tryNumber;
        public ImageView detailsButton;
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
     * Pairs an entry array with a long token.
     */
    public static final class EntryBatch {

        CallsLogEntry2 [] entries;
        private long token;

        public EntryBatch(CallsLogEntry2 [] data, long token) {
            entries = data;
            this.token = token;
        }
    }

    /**
     * Swaps in the given array as it is and triggers a redraw of every row.
     */
    public final void setEntries(CallsLogEntry2[] data) {
        entries = data;
        notifyDataSetChanged();
    }

    /**
     * Returns null while no entries are set. A position out of range still throws.
     */
    public final CallsLogEntry2 getEntry(int position) {
        return entries != null ? entries[position] : null;
    }


}
