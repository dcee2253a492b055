/*
 * Array adapter for a voicemail message list that, once built, sorts the given list in place
 * newest first and then binds one row per message. Each row gets a caller name from the contact
 * matching the sender number, a formatted date and duration, an avatar taken from a cached
 * thumbnail file, a contact photo or a default icon, and a presence icon. deleteMode decides
 * whether the row offers play, handled by PlayClickListener, or remove, forwarded through
 * RemoveClickListener to listener. sipService and contactDirectory are filled by the injection
 * call in the constructor and are used while binding rows.
 */
package com.ralretra.voicemail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.VoicemailParser.VoiceMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Voicemail list adapter
 */
public final class VoicemailListAdapter extends ArrayAdapter<VoiceMessage> {

    private Context context;

    /**
     * The same list object given to the ArrayAdapter constructor, so sorting it in place reorders
     * both the caller's list and the displayed rows.
     */
    private ArrayList<VoiceMessage> items;

    /**
     * Receives remove requests from RemoveClickListener, which reads it directly.
     */
    VoicemailRemoveListener listener;

    /**
     * Null until the injection call in the constructor assigns it.
     */
    SipManager2 sipService;

    ContactsRepository contactDirectory;

    // Used for deletion of voicemails
    boolean deleteMode = false;

    public VoicemailListAdapter(Context context, ArrayList<VoiceMessage> items, VoicemailRemoveListener listener) {
        super(context, R.layout.voicemail_list_row, items);

        // Must run before any getView, which dereferences both injected fields.
        VippieApplication.getInstance().components.inject(this);

        this.items = items;
        this.context = context;
        this.listener = listener;

        Collections.sort(this.items, new Comparator<VoiceMessage>() {

            @Override
            public final int compare(VoiceMessage lhs, VoiceMessage rhs) {
                return compareMessages(lhs, rhs);
            }

            private int compareMessages(VoiceMessage lhs, VoiceMessage rhs) {
                try {
                    Date ld = parseDate(lhs.date);
                    Date rd = parseDate(rhs.date);

                    // Reversed order puts the newer message first. Equal dates give 0, and
                    // messages with unparsable dates are placed last.
                    return rd.compareTo(ld);
                } catch (ParseException e) {
                    Log.e("VoicemailListAdapter error during compare: parsing date error ", e);
                    // Fallback when either date fails to parse: lhs unparsable and rhs parsable
                    // gives 1 - 0 = 1, placing lhs after rhs; the reverse gives -1, and two
                    // unparsable dates give 0.
                    return (isParsable(rhs.date) ? 1 : 0) - (isParsable(lhs.date) ? 1 : 0);
                }

            }
        });
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row keeps the previous message's state, so the code below sets visibility,
        // images and listeners explicitly.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.voicemail_list_row, null);
        }

        final ImageView imageView = (ImageView) v.findViewById(R.id.avatar_image);
        final ImageView statusImageView = (ImageView) v.findViewById(R.id.avatar_status_icon);
        final TextView from = (TextView) v.findViewById(R.id.voicemail_from);

        final TextView date = (TextView) v.findViewById(R.id.voicemail_date);
        final TextView time = (TextView) v.findViewById(R.id.voicemail_duration);

        final ImageView playImage = (ImageView) v.findViewById(R.id.voicemail_call);
        final ImageView delImage = (ImageView) v.findViewById(R.id.voicemail_remove);

        VoiceMessage i = items.get(position);
        if (i != null) {

            if (from != null) {
                // The sender is mapped to a phone number; only when that succeeds is a contact
                // looked up, and its name is used unless StringUtils.isNull rejects it, in which
                // case the message's own display name is shown.
                final String name = sipService.getContactsManager().getPhoneNumberByVippieNumber(i.from);

                if (name != null) {
                    final Contact contact = contactDirectory.findContactByAddress(name, true);
                    final String displayName = contact.getName();
                    String nameText = StringUtils.isNull(displayName) ? i.displayName : displayName;

                    // Spaces become &#160; so Html.fromHtml keeps the name on one line; "Ann Lee"
                    // becomes "Ann&#160;Lee".
                    from.setText(Html.fromHtml(nameText.replace(" ", "&#160;")));
                } else {
                    // Without a mapping the display name is shown as plain text, without the HTML
                    // space replacement.
                    from.setText(i.displayName);
                }
            }

            if (date != null) {
                // An unparsable date shows as an empty string.
                date.setText(formatVoicemailDate(i.date));
            }

            if (time != null) {
                time.setText(DateUtils2.formatDuration(i.duration));
            }

            if (imageView != null) {
                final String displayName = i.displayName;
                // The avatar key comes from the normalised display name, not from the sender
                // field; a key 123 looks for 123_thumbnail.jpg inside the resolved avatars/
                // folder.
                final String avatarKey = sipService.getContactsManager().normalizeNumber(displayName);
                final String call_log_avatar = sipService.getAvatarManager().getThumbnailFilename(avatarKey);
                final String thumbnail_extenstion = "_thumbnail.jpg";
                final String folder_name = "avatars/";

                // A thumbnail name equal to the text null goes straight to the contact photo.
                if (!"null".equals(call_log_avatar)) {
                    String file_name = StorageUtils.resolvePath(folder_name) + avatarKey + thumbnail_extenstion;
                    final Bitmap bitmap = BitmapFactory.decodeFile(file_name);

                    // BitmapFactory.decodeFile returns null for a missing or undecodable file,
                    // which also falls back to the contact photo.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        setContactAvatar(imageView, displayName);// No User
                                                                 // Avatar
                    }
                } else {
                    setContactAvatar(imageView, displayName);// No User Avatar
                }

                // PRESENCE ICON CODE
                String number = i.from;
                // Cleared first so a recycled row, or a number that yields no SIP URI, shows no
                // stale presence icon.
                statusImageView.setImageDrawable(null);
                if (!StringUtils.isNull(number)) {
                    // The DNS name is chosen from the number's prefix; if SipUri.obtain returns
                    // null the icon stays cleared.
                    String serverProxy = SipServersManager.getDnsForPrefix(number);
                    String person_name = "";
                    SipUri uri = SipUri.obtain(number, serverProxy, person_name, "");
                    if (uri != null) {
                        ContactPresenceManager.PresenceInfo info = sipService.getContactPresenceManager().getPresenceOf(uri);
                        Log.d("Calls log list adapter entry: sipuri: " + uri.toString() + "presence status: "
                                + info.status);
                        statusImageView.setImageResource(info.getIconResource());
                    }
                }
            }

            // play or delete buttons
            if (!deleteMode) {
                // Play mode hides the remove icon and attaches a new play listener bound to this
                // message on every bind.
                delImage.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);

                // on click starts playing the message
                playImage.setOnClickListener(new PlayClickListener(this, v.getContext(), i));

                // set icon corresponding to voicemail status
                if (i.type == 2) {
                    // Type 2 messages get the pressed play image; every other type gets the active
                    // one.
                    playImage.setImageResource(R.drawable.button_play_down);
                } else {
                    playImage.setImageResource(R.drawable.button_play_active);
                }
            } else {
                // show remove icon instead of play icon
                playImage.setVisibility(View.GONE);
                // Delete mode shows only the remove icon; a play listener attached on an earlier
                // bind stays on the now hidden play image.
                delImage.setVisibility(View.VISIBLE);
                // register click listener (no need to play - just delete
                // message)
                delImage.setOnClickListener(new RemoveClickListener(this, i));
            }
        }

        return v;
    }

    /**
     * A null display name skips the lookup and passes a null contact to loadContactPhoto; when no
     * bitmap is returned directly the default contact icon is used.
     */
    private void setContactAvatar(ImageView imageView, String displayName) {
        final Contact contact = displayName != null ? contactDirectory.findContactByAddress(displayName, true) : null;

        Bitmap contactAvatar = contactDirectory.loadContactPhoto(contact, avatarLoadCallback);

        if (contactAvatar != null) {
            imageView.setImageBitmap(contactAvatar);
        } else {
            imageView.setImageResource(R.drawable.ic_list_contact);
        }
    }

    /**
     * Does nothing with a bitmap loaded later, so only a photo returned directly by
     * loadContactPhoto is shown.
     */
    private final BitmapCallbacks.BitmapCallback<Contact> avatarLoadCallback = new BitmapCallbacks.BitmapCallback<Contact>() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
        }
    };

    /**
     * Parses the raw value as UTC and formats it over several lines for this context; a parse
     * failure is logged and yields an empty string.
     */
    private CharSequence formatVoicemailDate(String rawDate) {
        String dateFormatted = "";
        try {
            Date date = DateUtils2.parseUtcDate(rawDate);
            dateFormatted = DateUtils2.formatDateTimeMultiline(context, date);
        } catch (ParseException e) {
            Log.e("VoicemailListAdapter: error parsing voicemail date: ", e);
        }
        return dateFormatted;
    }

    /**
     * @param date date string of a voicemail message
     * @return date object representing the date
     */
    protected static Date parseDate(String date) throws ParseException {
        // Parse failures reach the sort comparator, which then places the message last.
        return DateUtils2.parseUtcDate(date);
    }

    /**
     * Parses a second time only to learn whether it succeeds; the comparator's fallback uses this
     * to decide which message goes last.
     */
    private static boolean isParsable(String date) {
        try {
            parseDate(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * @param isDeleteMode true if need to show remove icon instead of play on each list item
     */
    public final void setDeleteMode(boolean isDeleteMode) {
        this.deleteMode = isDeleteMode;
        // notifyDataSetChanged makes the list rebind its rows, so the play and remove icons swap
        // at once.
        this.notifyDataSetChanged();
    }
}
