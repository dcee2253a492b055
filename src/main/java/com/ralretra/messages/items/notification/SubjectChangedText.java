/*
 * Subject-change notice, taken directly from a fixed string resource with no arguments.
 */
package com.ralretra.messages.items.notification;

import com.ralretra.connect.R;

public final class SubjectChangedText extends GroupEventText {

    @Override
    protected String buildText() {
        return context.getString(R.string.gc_notification_subject);
    }
}
