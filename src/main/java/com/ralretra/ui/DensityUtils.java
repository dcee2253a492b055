package com.ralretra.ui;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the given context's screen.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(final Context context, final int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
