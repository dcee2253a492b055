/*
 * Collects feedback text and opens it as a mail to the support address, then closes the screen. If
 * the stored profile email is exactly empty, a dialog first asks for one, prefilled from the first
 * Google account. A worker thread posts that address, shows a toast through handler if the post
 * fails, and then sends the feedback whatever the result. A hint background image is hidden while
 * the text box holds any text.
 */
package com.ralretra.dialer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.accounts.profile.UserProfileService;
import com.ralretra.connect.R;
import com.ralretra.socialmedia.tellfriend.TellFriendSender;
import com.ralretra.util.EmailValidator;
import com.ralretra.util.StringUtils;

public class FeedbackActivity extends BaseActionBarActivity
{

    private EditText feedbackText;
    private TextView charCounter;
    private LinearLayout sendButton;
    private ImageView backgroundImage;
    Context context;
    /**
     * Created with the activity, so runnables posted from the worker thread run on the thread that
     * constructed it.
     */
    Handler handler = new Handler();
    
    @Override
    public final String getTitleText() {
        return getString(R.string.help_feedback);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_feedback);
        context = this;
        feedbackText = (EditText) findViewById(R.id.feedback_text);
        charCounter = (TextView) findViewById(R.id.feedback_caracters_left);
        sendButton = (LinearLayout) findViewById(R.id.feedback_send);
        backgroundImage = (ImageView) findViewById(R.id.feedback_bg);

         sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                UserProfileService userService = new UserProfileService();
                // Only an exactly empty stored email triggers the prompt; any other value goes
                // straight to sendFeedback.
                final boolean emailIsEmpty = "".equals(UserProfileService.getProfileEmail());
                if(emailIsEmpty) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity.this);
                    alert.setTitle(R.string.feedback_email_alert_title);
                    alert.setMessage(R.string.feedback_email_alert_text);
                    final EditText input = createEmailEditText(context);
                    alert.setView(input);

                    alert.setPositiveButton(R.string.feedback_email_alert_ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String email = input.getText().toString();
                            // The network post runs off the UI thread. sendFeedback then runs on
                            // this same worker thread once sendFeedbackEmail returns, whether it
                            // returned true or false.
                            Thread thread = new Thread(){
                                public void run(){
                                    if(!sendFeedbackEmail(email)) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Toast.makeText(context, getString(R.string.feedback_email_sent_error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                    sendFeedback();
                                }
                            };
                            thread.start();
                        }
                    });

                    // Cancelling sends nothing and leaves the screen open.
                    alert.setNegativeButton(R.string.feedback_email_alert_cancel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          //Canceled.
                        }
                    });

                    alert.show();

                } else {
                    sendFeedback(); 
                }
               
            }
        });
        
        feedbackText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The background image is visible only while the text is empty.
                if(s.length() > 0){
                    backgroundImage.setVisibility(View.INVISIBLE);
                } else {
                    backgroundImage.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
    }

    /**
     * Creates an e-mail input prefilled with the first Google account name, or empty if that name is not a valid
     * e-mail address.
     */
    public static EditText createEmailEditText(Context context) {
        String text = null;
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // With no Google account, text stays null, and setText shows that as an empty field.
        Account account = accounts.length > 0 ? accounts[0] : null;
        if (account != null) {
            text = account.name;
            if (!EmailValidator.isValid(text)) {
                text = "";
            }
        }

        EditText edt = new EditText(context);
        edt.setText(text);
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return edt;
    }

    protected static boolean sendFeedbackEmail(String email) {
        UserProfileService userService = new UserProfileService();
        boolean sent = false;
        try {
            // Only status 200 counts. Comparing the string form works whatever numeric type
            // postProfileEmail returns. Any exception yields false.
            if ("200".equals(String.valueOf(UserProfileService.postProfileEmail(email)))) {
                // The address is saved to the profile only when the post returns 200.
                UserProfileService.saveProfileEmail(email);
                sent = true;
            }
        } catch (Exception e) {

        }
        return sent;
    }

    final void sendFeedback() {
        String feedback = feedbackText.getText().toString();
        // Blank feedback opens no mail app, but the activity still finishes. The subject and body
        // are URI-encoded into the mailto link.
        if (!StringUtils.isNull(feedback)) {
            UserProfileService userService = new UserProfileService();
            String mailAccount = UserProfileService.getProfileEmail();
            TellFriendSender.openUri(this, "mailto:" + getString(R.string.support_email) + "?subject=" + Uri.encode("Feedback") + "&body=" + Uri.encode(feedback));
        }
        finish();
    }
    
}
