package com.ralretra.messages;

import android.content.Intent;
import android.os.Bundle;

import com.ralretra.BaseActionBarActivity;
import com.ralretra.connect.R;

/**
 * Hosts a chat screen: MESSAGES_TYPE 0 opens a one-to-one chat (MessagesFragment), 2 a group chat
 * (GroupChatFragment). The layout also holds the number entry panel that the chat screens' contact
 * pickers look up in the activity.
 */
public class MessagesFragmentActivity extends BaseActionBarActivity {

    private BaseMessagesFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_fragment_activity);

        fragment = (BaseMessagesFragment) getSupportFragmentManager().findFragmentById(R.id.messages_fragment_container);
        if (fragment == null) {
            fragment = createFragment(getIntent().getIntExtra("MESSAGES_TYPE", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.messages_fragment_container, fragment).commit();
        }
    }

    protected BaseMessagesFragment createFragment(int messagesType) {
        return messagesType == 2 ? new GroupChatFragment() : new MessagesFragment();
    }

    /**
     * Results of requests the chat screens started through this activity (e.g. the group avatar
     * chooser) go to the chat screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0 && fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
