package com.norvavo.android.example;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowDialog;

/** The SDK's dialog in front, as a person sees it. */
public final class SdkDialogs {

    private SdkDialogs() {
    }

    /** The SDK view that the dialog in front shows, or null when none is showing. */
    public static View showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    /** Waits for the SDK to show a dialog of the given kind and returns it. */
    public static <T extends View> T await(Class<T> kind) throws Exception {
        SdkHost.await(kind.getSimpleName() + " shown", () -> kind.isInstance(showing()));
        View view = showing();
        assertTrue(kind.isInstance(view));
        return kind.cast(view);
    }
}
