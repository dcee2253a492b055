/*
 * Lazily creates one shared holder of Facebook session state. On first creation it restores a
 * saved access token and expiry from the app settings. A static helper, which does not touch that
 * shared instance, opens the Facebook share dialog with an invite link. The invite text and URL
 * come from tag manager container values when available. Otherwise they fall back to a string
 * resource and a fixed URL.
 */
package com.ralretra.socialmedia.facebook;

import android.app.Activity;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralretra.VippieApplication;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.settings.AppSettings;

public final class FacebookUtility {
    private static FacebookUtility instance = null;
    private String[] permissions;

    private FacebookSession session;
    private FacebookHolder holder;

    private FacebookUtility() {
        permissions = new String[]{"publish_stream"};
        session = new FacebookSession("FACEBOOK_APP_ID");
        holder = new FacebookHolder(session);

        AppSettings settings = VippieApplication.getSettings().getAppSettings();
        String token = settings.getSetting("settings_key_facebook_token").value;
        // Integer.parseInt throws NumberFormatException when the stored expiry is not numeric, and
        // then construction fails.
        int expires = Integer.parseInt(settings.getSetting("settings_key_facebook_expires").value);

        // The token and expiry are copied into the session only when the stored token is
        // non-empty; otherwise the session keeps its defaults.
        if (!"".equals(token)) {
            session.accessToken = token;
            session.expires = expires;
        }
        if (session.accessToken != null && session.expires != 0L) {
            System.currentTimeMillis();
        }
    }

    public static FacebookUtility getInstance() {
        if (instance == null) {
            instance = new FacebookUtility();
        }
        return instance;
    }

    public static void shareLink(Activity activity) {
        String ownMsg = null;
        String ownUrl = null;
        // Any exception from the container lookup leaves both values null, so the defaults below
        // apply to both.
        try {
            ownMsg = ContainerValues.getString("Invite_Facebook_Body");
            ownUrl = ContainerValues.getString("Invite_Facebook_URL");
        } catch (Exception ne) {
            Log.d("GTM Container is null");
        }
        // The two fallbacks are independent: a container holding only a URL still gets the default
        // message.
        if (ownMsg == null) {
            ownMsg = activity.getString(R.string.facebook_invite_default_message);
        }
        if (ownUrl == null) {
            ownUrl = "www.invite.example";
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(ownUrl)).setContentTitle(activity.getString(com.ralretra.mjsip.R.string.app_name)).setContentDescription(ownMsg).build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // The result of canShow is only logged, and show is called either way. AUTOMATIC mode lets
        // the Facebook SDK choose how the dialog is presented.
        Log.d("FacebookUtility shareDialog canShow() " + shareDialog.canShow(content, ShareDialog.Mode.AUTOMATIC));
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
}
