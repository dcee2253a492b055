/*
 * Declares a single call that maps an Android Context to a label string.
 */
package com.ralretra;

import android.content.Context;

public interface ContextLabelProvider {
    String labelFor(Context context);
}
