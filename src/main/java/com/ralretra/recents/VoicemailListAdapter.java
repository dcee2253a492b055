/*
 * Binds a list of voice messages to list rows. The constructor first injects the SIP and contacts
 * services, then sorts the list in place, newest first. getView fills each row with the sender
 * name, date, avatar and presence icon. Tapping a row stores its index in selectedPosition and
 * points the one shared AudioPlayer at that row's controls and at the message URL. A redraw then
 * shows the player frame only on the selected row. The delete button clears the selection, stops
 * playback and passes the messageId to the remove listener.
 */
package com.ralretra.recents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.contacts.avatar2.AvatarUpdater;
import com.ralretra.contacts.avatar2.AvatarUpdaterFactory;
import com.ralretra.sip.ContactPresenceManager;
import com.ralretra.sip.SipManager2;
import com.ralretra.sip.SipServersManager;
import com.ralretra.sip.SipUri;
import com.ralretra.util.BitmapCallbacks;
import com.ralretra.util.DateUtils2;
import com.ralretra.util.ObjectIndexer;
import com.ralretra.util.StorageUtils;
import com.ralretra.util.StringUtils;
import com.ralretra.voicemail.VoicemailParser;
import com.ralretra.voicemail.VoicemailRemoveListener;
import com.jalvatra.media.audio.AudioPlayer;
import com.jalvatra.media.audio.VoicemailPlayer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Adapter for the voicemail list - custom-made view holder.
 */
public final class VoicemailListAdapter extends ArrayAdapter<VoicemailParser.VoiceMessage> implements ObjectIndexer {

    /**
     * Same reference that is handed to the ArrayAdapter constructor, so sorting it in place also
     * reorders the caller's list and what the superclass sees.
     */
    ArrayList<VoicemailParser.VoiceMessage> voicemails;

    /**
     * Set by the members injector during construction; used to resolve phone numbers, avatar
     * thumbnails and presence.
     */
    SipManager2 sipService;

    private Activity activity;
    private VoicemailRemoveListener voicemailListener;
    /**
     * When true, rows get no click listener and show the remove button instead of the call button
     * and player frame.
     */
    private boolean readOnly = false;
    /**
     * Index of the row whose player frame is open, or -1 for none; a row click sets or clears it,
     * and delete resets it to -1.
     */
    int selectedPosition = -1;
    ContactsRepository contactsManager;

    /**
     * One player for the whole list; each selection rewires its view fields to the newly selected
     * row.
     */
    AudioPlayer audioPlayer;

    public VoicemailListAdapter(final Activity activity,
            final ArrayList<VoicemailParser.VoiceMessage> voicemails, final VoicemailRemoveListener listener) {

        super(activity, R.layout.callslog_voicemail_list_row, voicemails);

        this.voicemails = voicemails;
        this.activity = activity;
        voicemailListener = listener;
        // Fills sipService and contactsManager, which getView and loadAvatar dereference without
        // null checks.
        VippieApplication.getInstance().components.inject(this);

        sortVoicemails();

        audioPlayer = new VoicemailPlayer(this.activity);
    }

    /**
     * Relies on VoiceMessage.equals; returns -1 when the item is absent.
     */
    @Override
    public int indexOf(final Object item) {

        return voicemails.indexOf(item);
    }

    public VoicemailParser.VoiceMessage getVoicemail(final int index) {

        return voicemails.get(index);
    }

    /**
     * Sorts voicemails in place, newest first; for example, with lhs at 10:00 and rhs at 11:00,
     * rhsDate.compareTo(lhsDate) is positive, so rhs sorts ahead.
     */
    void sortVoicemails() {

        final Comparator<VoicemailParser.VoiceMessage> comp = new Comparator<VoicemailParser.VoiceMessage>() {

            @Override
            public int compare(final VoicemailParser.VoiceMessage lhs, final VoicemailParser.VoiceMessage rhs) {

                int ret = 0;
                try {
                    final Date lhsDate = parseDate(lhs.date);
                    final Date rhsDate = parseDate(rhs.date);

                    // Returns a positive value when lhs is older, so later dates come first. If a
                    // date fails to parse, messages with unparseable dates are placed last.
                    ret = rhsDate.compareTo(lhsDate);
                } catch (final ParseException e) {
                    Log.e("VoicemailListAdapter error during compare: parsing date error ", e);
                    // Trace: lhs parses and rhs does not gives 0 - 1 = -1, so lhs stays ahead;
                    // when neither parses the result is 0 and their order is left as is.
                    ret = (isParsable(rhs.date) ? 1 : 0) - (isParsable(lhs.date) ? 1 : 0);
                }

                return ret;
            }
        };

        Collections.sort(voicemails, comp);
    }

    /**
     * Parses the string a second time only to test it; returns false only when parseDate throws
     * ParseException.
     */
    private static boolean isParsable(final String date) {

        try {
            parseDate(date);
            return true;
        } catch (final ParseException e) {
            return false;
        }
    }

    /**
     * Has an empty body, so a photo delivered later through this callback is not applied to any
     * view; only the bitmap that loadContactPhoto returns directly is used.
     */
    BitmapCallbacks.BitmapCallback<Contact> avatarCallback = new BitmapCallbacks.BitmapCallback<Contact>() {
        @Override
        public void onBitmapLoaded(final Bitmap photo) {
        }
    };

    @Override
    public int getCount() {

        return voicemails.size();
    }

    @Override
    public VoicemailParser.VoiceMessage getItem(final int position) {

        return voicemails.get(position);
    }

    /**
     * Looks up a contact only when name is non-null; otherwise a null contact goes to
     * loadContactPhoto, and its returned bitmap goes to setAvatar.
     */
    private void loadAvatar(final ImageView imageView, final String name) {

        final AvatarUpdater updater = AvatarUpdaterFactory.create();
        Contact contact = null;
        if (name != null) {
            contact = contactsManager.findContactByAddress(name, true);
        }

        final Bitmap embedded = contactsManager.loadContactPhoto(contact, avatarCallback);
        updater.setAvatar(imageView, embedded);
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {

        VoicemailViewHolder holder;

        // A new row is inflated with no parent and starts without a holder.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.callslog_voicemail_list_row, null);
            holder = null;

        } else {
            // A recycled row's holder is reused only if its tag really is a VoicemailViewHolder;
            // otherwise the view lookups run again.
            if (row.getTag() instanceof VoicemailViewHolder) {

                holder = (VoicemailViewHolder) row.getTag();

            } else {

                holder = null;
            }
        }

        // The findViewById lookups run once per inflated row, and the results are cached in the
        // tag for later rebinds.
        if (holder == null) {
            holder = new VoicemailViewHolder();

            holder.avatarImage = (ImageView) row.findViewById(R.id.avatar_image);
            holder.avatarStatusIcon = (ImageView) row.findViewById(R.id.avatar_status_icon);
            holder.senderText = (TextView) row.findViewById(R.id.voicemail_from);
            holder.dateText = (TextView) row.findViewById(R.id.voicemail_date);
            holder.durationText = (TextView) row.findViewById(R.id.voicemail_duration);
            holder.callButton = (ImageView) row.findViewById(R.id.voicemail_call);
            holder.removeButton = (ImageView) row.findViewById(R.id.voicemail_remove);
            holder.rowLayout = (LinearLayout) row.findViewById(R.id.voicemail_row);
            holder.playButton = (ImageButton) row.findViewById(R.id.player_play);
            holder.connectingProgress = (ProgressBar) row.findViewById(R.id.player_connecting);
            holder.pauseButton = (ImageButton) row.findViewById(R.id.player_pause);
            holder.speakerButton = (ImageButton) row.findViewById(R.id.player_speaker);
            holder.deleteButton = (ImageButton) row.findViewById(R.id.player_delete);
            holder.deletingProgress = (ProgressBar) row.findViewById(R.id.player_deleting);
            holder.playerFrame = row.findViewById(R.id.voicemail_player_frame);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.player_progress_bar);
            holder.timerText = (TextView) row.findViewById(R.id.player_timer);

            row.setTag(holder);
        }

        row.setLongClickable(true);

        final VoicemailParser.VoiceMessage data = voicemails.get(position);
        if (data != null) {
            if (holder.senderText != null) {
                String friendlyName = null;
                // Maps the message's from value to a phone number through the contacts manager; a
                // null result means no match.
                String name = sipService.getContactsManager().getPhoneNumberByVippieNumber(data.from);
                // Without a resolved number the row shows the display name.
                if (name != null) {
                    name = contactsManager.findContactByAddress(name, true).getName();

                    friendlyName = StringUtils.isNull(name) ? data.displayName : name;
                    // Replaces spaces with &#160; so that Html.fromHtml produces non-breaking
                    // spaces, for example "first last" becomes "first&#160;last".
                    friendlyName = friendlyName.replace(" ", "&#160;");

                    holder.senderText.setText(Html.fromHtml(friendlyName));
                } else {
                    holder.senderText.setText(data.displayName);
                }
            }

            if (holder.dateText != null) {
                holder.dateText.setText(formatDate(data.date));
            }

            if (holder.avatarImage != null) {
                final ImageView imageView = holder.avatarImage;
                // The avatar and its fallback lookup use displayName, not from, as the address.
                final String sipUri = data.displayName;

                final String phone = sipService.getContactsManager().normalizeNumber(sipUri);
                final AvatarUpdater updater = AvatarUpdaterFactory.create();

                String name = sipService.getAvatarManager().getThumbnailFilename(phone);
                // Unless the thumbnail name is the literal "null", reads the cached file; for
                // phone "123" that is avatars/123_thumbnail.jpg under the resolved storage path.
                // If setAvatar returns false, the contact photo is used instead.
                if (!"null".equals(name)) {
                    final Bitmap loaded = BitmapFactory.decodeFile(StorageUtils.resolvePath("avatars/") + phone
                            + "_thumbnail.jpg");
                    if (!updater.setAvatar(imageView, loaded)) {
                        loadAvatar(imageView, sipUri);
                    }
                } else {
                    loadAvatar(imageView, sipUri);
                }

                final ImageView statusIcon = holder.avatarStatusIcon;
                final String caid = data.from;
                // Cleared first so a recycled row does not keep the previous message's presence
                // icon.
                statusIcon.setImageDrawable(null);

                if (!StringUtils.isNull(caid)) {

                    // The status icon is shown only when caid is non-empty and obtain returns a
                    // URI.
                    SipUri sipuri = SipUri.obtain(caid, SipServersManager.getDnsForPrefix(caid), "", "");

                    if (sipuri != null) {
                        ContactPresenceManager.PresenceInfo info = sipService.getContactPresenceManager()
                                .getPresenceOf(sipuri);
                        Log.d("Calls log list adapter entry: sipuri: " + sipuri.toString() + "presence status: "
                                + info.status);
                        statusIcon.setImageResource(info.getIconResource());
                    }
                }
            }

            // Attached in both modes, since every row's player frame holds a delete button.
            setDeleteListener(holder, data);

            if (!readOnly) {
                final VoicemailViewHolder rowHolder = holder;
                // A new listener is created on each bind, so it captures the position and message
                // currently shown in this row.
                holder.rowLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        if (position != selectedPosition) {
                            // The message URL comes from resolving "voicemail/" plus the
                            // messageId.
                            final Uri url = Uri.parse(VippieApplication.getNameResolver().resolveName(
                                    "voicemail/" + data.messageId));

                            stopPlayback();

                            // Reassigning these fields moves the shared player's controls from the
                            // previously selected row to this one.
                            audioPlayer.pauseButton = rowHolder.pauseButton;
                            audioPlayer.playButton = rowHolder.playButton;
                            audioPlayer.progressBar = rowHolder.progressBar;
                            final AudioPlayer player = audioPlayer.setSource(url);
                            player.elapsedText = rowHolder.timerText;
                            player.loadingBar = rowHolder.connectingProgress;
                            player.speakerButton = rowHolder.speakerButton;
                            player.setup();

                            selectedPosition = position;

                        } else {
                            // A second tap on the open row closes it and stops playback.
                            selectedPosition = -1;
                            stopPlayback();
                        }
                        // Redraws every row so the player frame appears only on the new selection
                        // and the other rows reset.
                        notifyDataSetChanged();
                    }
                });

                // For example, with selectedPosition 3, only row 3 shows the player frame and
                // hides its call button.
                final boolean selected = position == selectedPosition;

                holder.playerFrame.setVisibility(selected ? View.VISIBLE : View.GONE);
                holder.callButton.setVisibility(selected ? View.GONE : View.VISIBLE);

                if (selected == false) {

                    // Resets player controls because a recycled view may still carry the state of
                    // a row that was playing.
                    holder.progressBar.setProgress(0);
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.connectingProgress.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deletingProgress.setVisibility(View.GONE);
                }

                final ImageView imageView = holder.callButton;

                // A type of 2 selects button_play_down; any other value selects ic_play_circle.
                if (data.type == 2) {
                    imageView.setImageResource(R.drawable.button_play_down);
                } else {
                    imageView.setImageResource(R.drawable.ic_play_circle);
                }

                holder.removeButton.setVisibility(View.GONE);
            } else {
                // Replaces the delete listener set above with an equivalent one.
                setDeleteListener(holder, data);
                holder.removeButton.setVisibility(View.VISIBLE);
                holder.callButton.setVisibility(View.GONE);
                holder.playerFrame.setVisibility(View.GONE);
            }

        }

        return row;
    }

    void stopPlayback() {

        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Only shows progress and notifies the listener; nothing is removed from voicemails here, and
     * the row keeps its deleting spinner until a later redraw.
     */
    private void setDeleteListener(final VoicemailViewHolder holder, final VoicemailParser.VoiceMessage data) {

        holder.deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                holder.deleteButton.setVisibility(View.GONE);
                holder.deletingProgress.setVisibility(View.VISIBLE);
                selectedPosition = -1;
                stopPlayback();
                voicemailListener.onRemoveRequested(data.messageId);
            }
        });
    }

    /**
     * Returns an empty string, after logging, when the date cannot be parsed.
     */
    private CharSequence formatDate(final String date) {

        CharSequence result = "";

        try {
            final Date d = parseDate(date);
            result = DateUtils2.formatDateAndTime(activity, d);

        } catch (final ParseException e) {

            Log.e("VoicemailListAdapter: error parsing voicemail date: ", e);

        }

        return result;
    }

    /**
     * Shared by sorting, isParsable and formatDate so that all of them read dates the same way,
     * through DateUtils2.parseUtcDate.
     */
    public static Date parseDate(final String date) throws ParseException {

        return DateUtils2.parseUtcDate(date);
    }

    /**
     * One holder per inflated row, stored as the row's tag to avoid repeated view lookups.
     */
    final class VoicemailViewHolder {

        ImageView avatarImage;
        ImageView avatarStatusIcon;
        TextView senderText;
        TextView dateText;
        TextView durationText;
        ImageView callButton;
        ImageView removeButton;
        LinearLayout rowLayout;
        // player components
        ImageButton playButton;
        ProgressBar connectingProgress;
        ImageButton pauseButton;
        ImageButton speakerButton;
        ImageButton deleteButton;
        ProgressBar deletingProgress;
        View playerFrame;
        ProgressBar progressBar;
        TextView timerText;
    }

}
