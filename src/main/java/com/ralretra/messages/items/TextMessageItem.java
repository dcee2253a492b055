/*
 * Renders a plain text chat message into a reused list row. When the body contains a tilde marker,
 * the row shows a fixed unsupported-operation string. Otherwise the body is unescaped and
 * linkified once, kept in the inherited `text` field, and shown as HTML with emoticon images and
 * clickable links.
 */
package com.ralretra.messages.items;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralretra.connect.R;
import com.ralretra.messages.EmoticonImageGetter;
import com.ralretra.messages.Message2;
import com.ralretra.messages.LinkFormatter;
import com.ralretra.messages.TildeEscaper;
import com.ralretra.messages.TildeMatcher;

public final class TextMessageItem extends MessageItem implements AttachmentListener {

    /**
     * Supplies drawables for image tags inside the HTML, so emoticons render inline.
     */
    private EmoticonImageGetter imageGetter;

    protected TextMessageItem(Message2 message, Context context) {
        super(message);
        imageGetter = new EmoticonImageGetter(context);
    }

    @Override
    public void showPlaceholder(View listItem) {
        AttachmentHolder holder = (AttachmentHolder) listItem.getTag();
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.text.setVisibility(View.VISIBLE);
        holder.attachmentContainer.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
        holder.viewButton.setVisibility(View.GONE);
        // The row holder is shared between item types, so the bubble width is reset to wrap its
        // content.
        holder.messageContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void bindView(View listItem) {
        AttachmentHolder holder = (AttachmentHolder) listItem.getTag();
        if (TildeMatcher.containsTilde(message.body)) {
            holder.text.setText(R.string.messages_unsupported_operation);
        } else {
            // The conversion runs only on the first bind; later binds of a recycled row reuse the
            // cached HTML.
            if (text == null)
                text = LinkFormatter.linkify(TildeEscaper.unescape(message.body));
            holder.text.setText(Html.fromHtml(text, imageGetter, null));
            // Without this movement method the anchors made by linkify would display but not
            // respond to taps.
            holder.text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
