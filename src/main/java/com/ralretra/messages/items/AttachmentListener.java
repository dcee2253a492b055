package com.ralretra.messages.items;

import android.view.View;

/**
 * Fills a row view with message content, or with a placeholder.
 */
public interface AttachmentListener {
    //@formatter:off
    void bindView(final View view);
    void showPlaceholder(final View view);
    //@formatter:on
}
