/*
 * Shows a social notification about a contact, with the contact's formatted number, an icon for
 * their platform, and buttons for a call, a video call and a free SMS. onFinishInflate finds the
 * views, fills the info text with the app name and wires each button to the CallActionListener.
 * setNotificationContentFromIntent reads the contact id, number and platform from the extras "cl",
 * "cdn" and "os", updates the views and plays the ringtone. onDetachedFromWindow clears the views
 * and the listener, so content must be set while the panel is attached.
 */
package com.ralretra.notification.push.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.DisplayNameProvider;

public class PushSocialContent extends PushNotificationContent {
    private TextView displayNameText;
    private TextView socialInfoText;
    private LinearLayout actionsLayout;
    private ImageButton vippieCallButton;
    private ImageButton vippieVideoCallButton;
    private ImageButton freeSmsButton;
    /**
     * Read at click time, so a click before setNotificationContentFromIntent forwards null id and
     * number.
     */
    private String contactId;
    private String contactNumber;
    /**
     * Takes the call-action listener type from PushCallInfoContent so the same handler can serve
     * both panels.
     */
    private PushCallInfoContent.CallActionListener listener;
    private Context context;
    
    private ContactDisplayProvider nameResolver = new DisplayNameProvider();

    public PushSocialContent(Context context) {
        super(context);
        this.context = context;
    }
    
    public PushSocialContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public PushSocialContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        displayNameText = null;
        socialInfoText = null;
        actionsLayout = null;
        vippieCallButton = null;
        vippieVideoCallButton = null;
        freeSmsButton = null;
        listener = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        displayNameText = (TextView) findViewById(R.id.push_call_info_display_name);
        socialInfoText = (TextView) findViewById(R.id.push_social_info_text);
        // The info text view is optional in the layout, so it is filled only if present.
        if (socialInfoText != null) {
            String infoTextFMT = context.getString(R.string.push_notification_social_text);
            // The localized template gets the app name as its single format argument.
            String message = String.format(infoTextFMT, context.getString(com.ralretra.mjsip.R.string.app_name));
            socialInfoText.setText(message);
        }
        actionsLayout = (LinearLayout) findViewById(R.id.push_social_info_actions);

        vippieCallButton = (ImageButton) findViewById(R.id.push_social_vippie_call);
        if (vippieCallButton != null) {
            vippieCallButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and number are read when the button is clicked, so they reflect the
                    // last intent set.
                    listener.onCallRequested(contactId, contactNumber);
                }
            });
        }

        vippieVideoCallButton = (ImageButton) findViewById(R.id.push_social_vippie_video_call);
        if (vippieVideoCallButton != null) {
            vippieVideoCallButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoCallRequested(contactId, contactNumber);
                }
            });
        }

        freeSmsButton = (ImageButton) findViewById(R.id.push_social_vippie_freesms);
        if (freeSmsButton != null) {
            freeSmsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFreeSmsRequested(contactId, contactNumber);
                }
            });
        }
    }

    public void setListener(PushCallInfoContent.CallActionListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void setNotificationContentFromIntent(Intent intent) {
        // Extra "cl" holds the contact id and "cdn" the number; both are kept for the button
        // handlers.
        contactId = intent.getStringExtra("cl");
        contactNumber = intent.getStringExtra("cdn");
        // The shown name is the formatted number, not a contact lookup.
        String displayName = nameResolver.formatNumber(contactNumber);
        displayNameText.setText(displayName);
        String platform = intent.getStringExtra("os");
        int platformIcon = 0;
        // Platform codes map to icons: "and" Android, "ios" iPhone, "bb" BlackBerry, "sym"
        // Symbian, "pc" PC; a missing or other code (for example null) also gets the PC icon.
        if ("and".equals(platform)) {
            platformIcon = R.drawable.platform_android;
        } else if ("ios".equals(platform)) {
            platformIcon = R.drawable.platform_iphone;
        } else if ("bb".equals(platform)) {
            platformIcon = R.drawable.platform_bb;
        } else if ("sym".equals(platform)) {
            platformIcon = R.drawable.platform_symbian;
        } else if ("pc".equals(platform)) {
            platformIcon = R.drawable.platform_pc;
        } else {
            // unknown platforms are shown as PC
            platformIcon = R.drawable.platform_pc;
        }
        // The icon goes to the right of the name; zeros leave the other three sides empty.
        displayNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, platformIcon, 0);

        // The ringtone plays each time content is set, not once per panel.
        sip.getMediaManager().playRingtone();
    }

    @Override
    protected int getNotificationLayout() {
        return R.layout.push_notification_social_content;
    }
}
