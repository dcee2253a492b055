/*
 * Configures the chat screen variant that createIntent opens. It inflates the calling layout, uses
 * a CallingMessageAdapter, and turns the loading and empty-list text hooks that
 * MessagesFragment.updateList calls into no-ops. After the view is created, it waits half a
 * second, then focuses the message input and raises the keyboard.
 */
package com.ralretra.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralretra.connect.R;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.CallingMessageAdapter;
import com.ralretra.util.Uri;

public final class MessageIntents extends MessagesFragment {

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs 500 ms after view creation on the fragment's handler. The null check skips focusing
        // when messageInput is not set by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageInput != null) {
                    messageInput.requestFocus();
                    showKeyboard();
                    showKeyboard();
                }
            }
        }, 500L);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.messages_calling;
    }

    @Override
    protected final void showLoading() {

    }

    @Override
    protected final void showMessageText(String text) {

    }

    @Override
    protected final BaseMessageAdapter createAdapter() {
        return new CallingMessageAdapter(getActivity());
    }

    /**
     * Builds an intent for the calling activity with message type 0, which
     * MessagesFragment.handlePickedContacts reads back. The address extra comes from the URI's
     * display name and the login extra from its user.
     */
    public static Intent createIntent(Context context, Uri sipUri) {
        Intent intent = new Intent(context, MessagesFragmentActivityCalling.class);

        putAddressExtra(intent, sipUri.displayName);
        putMessagesType(intent, 0);
        putLoginExtra(intent, sipUri.user);

        return intent;
    }
}
