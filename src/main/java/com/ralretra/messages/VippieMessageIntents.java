/*
 * Configures an attachment-focused chat screen that createIntent launches. It uses its own screen
 * and popup layouts, a CallingMessageAdapter, and empty loading and empty-list hooks. The
 * attachment popup spans the full width at the contact-info button height. dismissPopup does
 * nothing, and dismissing the attachment popup finishes the hosting activity.
 */
package com.ralretra.messages;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralretra.connect.R;
import com.ralretra.messages.widget.BaseMessageAdapter;
import com.ralretra.messages.widget.CallingMessageAdapter;
import com.ralretra.util.Uri;

public final class VippieMessageIntents extends MessagesFragment {

    @Override
    protected final int getLayoutResId() {
        return R.layout.messages_attachments_calling;
    }

    @Override
    protected final int getAttachmentLayoutId() {
        return R.layout.messages_attachment_calling_popup;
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

    @Override
    protected final PopupWindow createAttachmentPopup(View popupView) {
        return new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.contact_info_button_height));
    }

    public static Intent createIntent(Context context, Uri sipUri) {
        Intent intent = new Intent(context, MessagesFragmentActivityAttachmentsCalling.class);

        // The address extra is taken from the URI's display name and the login from its user.
        putAddressExtra(intent, sipUri.displayName);
        putMessagesType(intent, 0);
        putLoginExtra(intent, sipUri.user);
        // Marks the launch for attachments; MessagesFragment.handlePickedContacts passes the
        // intent to readAttachmentExtra when the address is new.
        intent.putExtra("EXTRA_ATTACHMENT", true);

        return intent;
    }

    @Override
    protected final PopupWindow.OnDismissListener createDismissListener() {
        return new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skips finish when attachmentPopup is null or the activity is already finishing,
                // so finish is not requested again during teardown.
                if (attachmentPopup != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        };
    }

    @Override
    protected final void dismissPopup() {
        //do nothing
    }

}
