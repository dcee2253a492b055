/*
 * Shows a voicemail notification for a contact, with their avatar and formatted number and buttons
 * to listen, call for free or send a free SMS. onFinishInflate finds the views and wires the
 * buttons to a VoiceMailListener. setNotificationContentFromIntent reads the contact id and number
 * from the extras "cl" and "cdn", fills the name, plays the ringtone and loads the avatar.
 * onDetachedFromWindow clears the views and the listener, so content must be set between inflation
 * and detach.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;

public class PushVoiceMailContent extends PushNotificationContent {

    private ImageView avatarView;
    private TextView titleText;
    private TextView displayNameText;
    private ImageButton listenButton;
    private ImageButton freeCallButton;
    private ImageButton freeSmsButton;

    /**
     * Read at click time by the call and SMS handlers, so clicks before content is set forward
     * nulls.
     */
    private String contactId;
    private String contactNumber;

    private VoiceMailListener listener;
    private Context context;
    
    private ContactDisplayProvider nameResolver = new DisplayNameProvider();

    public PushVoiceMailContent(Context context) {
        super(context);
        this.context = context;
    }
    
    public PushVoiceMailContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public PushVoiceMailContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Listening needs no arguments, while the call and SMS actions get the contact id and number
     * from the last intent.
     */
    public interface VoiceMailListener {

        void onListen();

        void onFreeCall(String contactId, String contactNumber);

        void onFreeSms(String contactId, String contactNumber);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        avatarView = null;
        titleText = null;
        displayNameText = null;
        listenButton = null;
        freeCallButton = null;
        freeSmsButton = null;
        listener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Target for loadAvatar when content is set.
        avatarView = (ImageView) findViewById(R.id.call_avatar);
        displayNameText = (TextView) findViewById(R.id.push_voicemail_display_name);

        listenButton = (ImageButton) findViewById(R.id.push_voicemail_listen_btn);
        // Each action button is optional in the layout and wired only if present; its handler
        // calls the listener without checking it, so setListener must come first.
        if (listenButton != null) {
            listenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onListen();
                }
            });
        }

        freeCallButton = (ImageButton) findViewById(R.id.push_voicemail_freecall);
        if (freeCallButton != null) {
            freeCallButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFreeCall(contactId, contactNumber);
                }
            });
        }

        freeSmsButton = (ImageButton) findViewById(R.id.push_voicemail_freesms);
        if (freeSmsButton != null) {
            freeSmsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFreeSms(contactId, contactNumber);
                }
            });
        }
    }

    public void setListener(VoiceMailListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void setNotificationContentFromIntent(Intent intent) {
        // Extra "cl" is the contact id and "cdn" the number shown and used for the avatar.
        contactId = intent.getStringExtra("cl");
        contactNumber = intent.getStringExtra("cdn");
        String displayName = nameResolver.formatNumber(contactNumber);
        displayNameText.setText(displayName);
        
        // The ringtone plays before the avatar is loaded, so a slow or failing avatar lookup does
        // not hold it back.
        sip.getMediaManager().playRingtone();
        // Uses the raw number; loadAvatar normalizes it for the thumbnail and falls back to the
        // contact photo.
        loadAvatar(avatarView, contactNumber);
    }

    @Override
    protected int getNotificationLayout() {
        return R.layout.push_notification_voicemail_content;
    }
}
