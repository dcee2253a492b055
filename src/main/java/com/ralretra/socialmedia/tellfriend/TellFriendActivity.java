/*
 * Shows an invite screen with rows for SMS, email, Facebook, Twitter and Google+, plus a row for
 * recording who invited the user. The email, Facebook and Twitter rows go through the
 * TellFriendSender built in onCreate. The SMS and Twitter rows, along with email and Facebook,
 * also log a click event. The Google+ row builds its share intent inline. The SMS and who-invites
 * rows open the contact picker with request codes 2 and 1. onActivityResult then either sends an
 * SMS to the picked number or validates it and posts it as a recommendation on a background
 * thread.
 */
package com.ralretra.socialmedia.tellfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tagmanager.DataLayer;
import com.ralretra.BaseActionBarActivity;
import com.ralretra.tagmanager.ContainerValues;
import com.ralretra.recommendation.RecommendationProvider;
import com.ralretra.recommendation.RecommendationSendThread;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.contacts.ContactDisplayProvider;
import com.ralretra.contacts.ContactsFragment;
import com.ralretra.contacts.ContactsFragmentActivity;
import com.ralretra.contacts.DisplayNameProvider;
import com.ralretra.sip.SipContactsSyncManager;
import com.ralretra.util.Uri;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TellFriendActivity extends BaseActionBarActivity {
    private LinearLayout smsContainer;
    private LinearLayout mailContainer;
    private LinearLayout facebookContainer;
    private LinearLayout twitterContainer;
    private LinearLayout googleContainer;
    private LinearLayout whoInvitesContainer;
    private TextView dollarsText;
    private ViewSwitcher dollarsSwitcher;
    /**
     * Passed to RecommendationSendThread when a picked inviter number is reported.
     */
    private RecommendationProvider sender;
    Handler handler;
    ContactDisplayProvider contactSource;
    private TextView whoInvitesText;
    private ImageView whoInvitesIcon;
    /**
     * Set to this in onCreate; the click listeners use it to build the picker intents.
     */
    Context context;
    /**
     * Created in onCreate before any listener is attached; the email, Facebook, Twitter and
     * Google+ handlers all reach it through this field.
     */
    TellFriendSender helper;

    public TellFriendActivity() {
        // The constructor runs before onCreate, so only non-view state is set here; the views and
        // helper exist only after onCreate.
        this.sender = new RecommendationProvider();
        this.handler = new Handler();
        this.contactSource = new DisplayNameProvider();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.tell_friend);
        this.helper = new TellFriendSender(this);

        this.smsContainer = (LinearLayout) findViewById(R.id.tell_sms_container);
        this.mailContainer = (LinearLayout) findViewById(R.id.tell_mail_container);
        this.facebookContainer = (LinearLayout) findViewById(R.id.tell_facebook_container);
        this.twitterContainer = (LinearLayout) findViewById(R.id.tell_twitter_container);
        this.googleContainer = (LinearLayout) findViewById(R.id.tell_google_container);
        this.dollarsText = (TextView) findViewById(R.id.tell_url_get_dolars);
        this.dollarsSwitcher = (ViewSwitcher) findViewById(R.id.tell_get_dolars_switcher);
        this.whoInvitesContainer = (LinearLayout) findViewById(R.id.tell_who_invites);
        this.whoInvitesIcon = (ImageView) findViewById(R.id.tell_who_invites_icon);
        this.whoInvitesText = (TextView) findViewById(R.id.tell_who_invites_text);
        this.context = this;
        this.smsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trackEvent("Click", DataLayer.mapOf("Element", "SMS"));
                // Request code 2 routes the picker result to the SMS branch of onActivityResult.
                // Filter 2 and the PICK_PHONE_NUMBER_FOR_TELL_SMS mode are passed to the contact
                // picker.
                Intent i = new Intent(((Context) context), ContactsFragmentActivity.class).addFlags(1 << 17);
                ContactsFragment.putFilter(i, 2);
                ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_TELL_SMS, i);
                startActivityForResult(i, 2);
            }
        });
        this.mailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trackEvent("Click", DataLayer.mapOf("Element", "Email"));
                helper.sendEmail("");
            }
        });
        this.facebookContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trackEvent("Click", DataLayer.mapOf("Element", "Facebook"));
                helper.shareOnFacebook();
            }
        });
        this.twitterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                trackEvent("Click", DataLayer.mapOf("Element", "Twitter"));
                helper.shareOnTwitter();
            }
        });
        this.googleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The Google+ share reuses the Invite_Facebook_URL container value; without a
                // container the default URL is used.
                String url = ContainerValues.getStringOrDefault("Invite_Facebook_URL", TellFriendSender.defaultInviteUrl(helper.activity));
                // The Google+ share carries only the URL as plain text. It is started from the
                // helper's activity with request code 0, which onActivityResult ignores.
                Intent shareIntent = new PlusShare.Builder(helper.activity).setType("text/plain").setText(url).getIntent();
                helper.activity.startActivityForResult(shareIntent, 0);
            }
        });
        this.whoInvitesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Request code 1 routes the picked contact to the recommendation branch, using
                // filter 1 and the PICK_PHONE_NUMBER_FOR_TELL mode.
                Intent intent = new Intent(context, ContactsFragmentActivity.class).addFlags(1 << 17);
                ContactsFragment.putFilter(intent, 1);
                ContactsFragment.applyMode(ContactsFragment.ContactMode.PICK_PHONE_NUMBER_FOR_TELL, intent);
                startActivityForResult(intent, 1);
            }
        });
        this.dollarsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
    }

    @Override
    protected final String getScreenName() {
        return "Invite";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Activity.RESULT_OK, which is -1, is handled; any other result code goes straight to
        // the super call.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    Uri uri = (Uri) data.getParcelableExtra("uri");
                    if (uri != null) {
                        // The normalized form from SipContactsSyncManager is what gets validated,
                        // logged and sent, not the raw display string.
                        String phoneNr = SipContactsSyncManager.normalizeNumber(uri.getDisplayString());
                        Log.d("Tell friend activity: number picked and prepared: " + phoneNr);
                        RecommendationProvider recProvider = sender;
                        // Both string comparisons are between constants, so the phone-number rule
                        // always applies. A number is valid with 7 to 15 characters; for example,
                        // 9 digits pass and 5 do not. The letters-only username rule is never
                        // reached.
                        int valid = "pn".equals("pn") ? (phoneNr.length() >= 7 && phoneNr.length() <= 15 ? 1 : 0) : ("un".equals("pn") && phoneNr.length() >= 6 && phoneNr.matches("^[a-zA-Z]+$") ? 1 : 0);
                        // An invalid number is dropped without sending or logging anything.
                        if (valid != 0) {
                            ArrayList<NameValuePair> parameters = new ArrayList<>(2);
                            parameters.add(new BasicNameValuePair("t", "pn"));
                            parameters.add(new BasicNameValuePair("v", phoneNr));
                            // Type pn and the number are sent as parameters t and v. The send runs
                            // on a new RecommendationSendThread, off the UI thread.
                            new RecommendationSendThread(recProvider, parameters, phoneNr).start();
                            break;
                        }
                    } else {
                        Log.w("No contact in activity result!");
                        break;
                    }
                    break;
                case 2:
                    Uri contact = (Uri) data.getParcelableExtra("uri");
                    if (contact != null) {
                        // For request code 2, the display string is passed to the helper without
                        // normalization.
                        String phoneNumber = contact.getDisplayString();
                        helper.sendSms(phoneNumber);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.more_tell_friends);
    }
}
