// Shared body of the stand-in sign-in pages (the Facebook login page, the Google sign-in page): the
// provider can't be reached from here, so the page signs in the account that the person (or a run
// or test) types on it, an account and a name. The sign-in button with an account returns RESULT_OK
// with the page's answer; "Cancel", Back, or the sign-in button with no account returns
// RESULT_CANCELED.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class AccountPageActivity extends Activity {

    private final String title;
    private final String accountHint;
    private final String signInText;

    private EditText account;
    private EditText name;

    protected AccountPageActivity(String title, String accountHint, String signInText) {
        this.title = title;
        this.accountHint = accountHint;
        this.signInText = signInText;
    }

    /** The result for the account typed; displayName is never empty. */
    protected abstract Intent signIn(String account, String displayName, String accountId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView heading = new TextView(this);
        heading.setText(title);
        page.addView(heading);
        account = new EditText(this);
        account.setId(android.R.id.text1);
        account.setHint(accountHint);
        page.addView(account);
        name = new EditText(this);
        name.setId(android.R.id.text2);
        name.setHint("Name");
        page.addView(name);
        Button signInButton = new Button(this);
        signInButton.setId(android.R.id.button1);
        signInButton.setText(signInText);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(account.getText().toString().trim(), name.getText().toString().trim());
            }
        });
        page.addView(signInButton);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        page.addView(cancel);
        setContentView(page);
    }

    private void answer(String login, String displayName) {
        if (TextUtils.isEmpty(login)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        }
        String accountId = Long.toString(login.toLowerCase(Locale.ROOT).hashCode() & 0xffffffffL);
        setResult(RESULT_OK, signIn(login, displayName, accountId));
        finish();
    }
}
