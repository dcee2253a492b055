package com.ralretra.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

/**
 * Html image getter that loads emoticon icons.
 */
public final class EmoticonImageGetter implements Html.ImageGetter
{
    /**
     * Every icon is drawn at this size; the two constructors load different sizes for messages and
     * threads.
     */
    private int height;
    private int width;
    private Context context;

    /**
     * Emot icon image getter for chat messages
     * @param context context used to load resources
     */
    public EmoticonImageGetter(Context context)
    {
        this.context = context;
        width = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_width);
        height = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_icon_height);
    }

    /**
     * Emot icon image getter for chat threads
     * @param context context used to load resources
     * @param ignored unused
     */
    public EmoticonImageGetter(Context context, byte ignored)
    {
        this.context = context;
        width = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_threads_icon_width);
        height = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_message_threads_icon_height);
    }

    /**
     * Loads icon from application's resources
     *
     * @param source  emoticon string
     *
     * @return corresponding icon from resources, if existent
     */
    @Override
    public final Drawable getDrawable(String source)
    {
        Drawable drawable = null;

        // Any failure, including getIconResource throwing for unknown text, is logged and yields
        // null instead of propagating.
        try
        {
            int resId = Emoticons.getIconResource(source);
            drawable = context.getResources().getDrawable(resId);
            // A drawable without bounds has zero size in the span; every icon is forced to the
            // same width and height.
            drawable.setBounds(0, 0, width, height);
        }
        catch (Exception e)
        {
            Log.w("EmotIconsImageGetter error: " + e);
            drawable = null;
        }

        return drawable;
    }
}
