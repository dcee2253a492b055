package com.ralretra.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretra.TrackedListActivity;
import com.ralretra.connect.R;

/**
 * Help screen opened from the drawer menu: the FAQ page (shown in SimpleWebView) and the feedback
 * form (FeedbackActivity).
 */
public class HelpActivity extends TrackedListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_callmode_dialog);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.help_title);

        // The order must match onListItemClick: position 0 is the FAQ, 1 is the feedback form.
        String[] choices = { getString(R.string.help_faq), getString(R.string.help_feedback) };
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, choices));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (position == 0) {
            Intent intent = new Intent(this, SimpleWebView.class);
            SimpleWebView.putUriExtra(intent, getString(R.string.help_link_faq));
            SimpleWebView.enableZoom(intent);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }
}
