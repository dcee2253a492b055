/*
 * Caches the views of one message row so that binding code can reach them without looking them up
 * again. fromView resolves each widget once by resource id. Row objects keep the holder as the row
 * view's tag and read it back in bindView and showPlaceholder. They then change visibility, layout
 * params and viewState on the same instance, so whatever one bind leaves behind is still there
 * when the view is recycled for another message.
 */
package com.ralretra.messages.items;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.connect.R;

/**
 * This is a Holder (ViewHolder pattern) for Message item views (AttachmentRows)
 *
 */
public final class AttachmentHolder {
    public RelativeLayout background;
    public TextView address;
    public TextView text;
    public TextView caption;
    public TextView date;
    public ImageView image;
    public ImageView downloadButton;
    public ImageView viewButton;
    public ProgressBar spinner;
    /**
     * Passed to AttachmentLoadListener, which compares it with the loading view's integer tag and
     * ignores loader callbacks meant for any other position.
     */
    public int position;
    public LinearLayout messageContainer;
    public FrameLayout attachmentContainer;
    public ProgressBar progressBar;
    /** indicates which view (vertical/horizontal) mode is set for the attachment */
    public int viewState = 0;
    public TextView sendingLabel;
    public TextView sentLabel;
    public TextView deliveredLabel;
    public TextView readLabel;
    /** the background container for the message body */
    public LinearLayout messageBackground;

    /**
     * create a new AttachmentHolder from the views of the given row
     * @param view the row view
     */
    public static AttachmentHolder fromView(final View view) {
        //@formatter:off
        final AttachmentHolder v = new AttachmentHolder();
        // Each lookup is cast to the widget type the layout is expected to hold. A missing id
        // leaves the field null, and a different widget class at that id throws ClassCastException
        // here.
        v.background           = (RelativeLayout) view.findViewById(R.id.messages_list_row_background);
        v.address             = (TextView)       view.findViewById(R.id.messages_list_row_address);
        v.text                = (TextView)       view.findViewById(R.id.messages_list_row_text);
        v.caption             = (TextView)       view.findViewById(R.id.messages_list_row_caption);
        v.date                = (TextView)       view.findViewById(R.id.messages_list_row_date);
        v.image               = (ImageView)      view.findViewById(R.id.messages_list_row_attachment_img);
        v.spinner             = (ProgressBar)    view.findViewById(R.id.messages_list_row_attachment_spinner);
        v.attachmentContainer = (FrameLayout)    view.findViewById(R.id.messages_list_row_attachment_container);
        v.progressBar         = (ProgressBar)    view.findViewById(R.id.message_attachment_progress_bar);
        v.sendingLabel        = (TextView)       view.findViewById(R.id.messages_message_sending);
        v.sentLabel           = (TextView)       view.findViewById(R.id.messages_message_sent);
        v.deliveredLabel      = (TextView)       view.findViewById(R.id.messages_message_delivered);
        v.readLabel           = (TextView)       view.findViewById(R.id.messages_message_read);
        // The field is declared as ImageView but the cast is to ImageButton, so the layout must
        // hold an ImageButton at this id. The same applies to the download button below.
        v.viewButton          = (ImageButton)    view.findViewById(R.id.messages_list_row_attachment_view);

        v.messageContainer    = (LinearLayout)   view.findViewById(R.id.messages_message);
        v.downloadButton      = (ImageButton)    view.findViewById(R.id.messages_list_row_attachment_download);
        v.messageBackground   = (LinearLayout)   view.findViewById(R.id.messages_message_background);

        return v;
        //@formatter:on
    }
}
