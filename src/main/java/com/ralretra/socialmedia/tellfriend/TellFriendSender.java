package com.ralretra.socialmedia.tellfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.socialmedia.facebook.FacebookUtility;

/**
 * Sends an invitation to the app by SMS, e-mail, Facebook or Twitter from the given activity.
 */
public final class TellFriendSender {
    public final Activity activity;

    public TellFriendSender(Activity activity) {
        this.activity = activity;
    }

    public static String defaultInviteUrl(Context context) {
        return context.getString(R.string.tell_friend_invite_url);
    }

    private String inviteText() {
        return activity.getString(R.string.tell_friend_invite_text,
                activity.getString(com.ralretra.mjsip.R.string.app_name), defaultInviteUrl(activity));
    }

    /**
     * Opens the SMS editor to the number with the invitation as its text.
     */
    public void sendSms(String number) {
        Log.d("TellFriendSender: SMS invite to " + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", inviteText());
        activity.startActivity(intent);
    }

    /**
     * Opens a mail draft with the invitation; an empty address leaves the recipient to the user.
     */
    public void sendEmail(String to) {
        String subject = activity.getString(R.string.tell_friend_email_subject,
                activity.getString(com.ralretra.mjsip.R.string.app_name));
        openUri(activity, "mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(inviteText()));
    }

    public void shareOnFacebook() {
        FacebookUtility.shareLink(activity);
    }

    public void shareOnTwitter() {
        activity.startActivity(new Intent(activity, Tweet.class));
    }

    /**
     * Views the URI (a web page, or a mailto: draft) in the app that handles it.
     */
    public static void openUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
