// Stand-in for the Facebook SDK's ShareDialog. Facebook can't be reached from here, so showing it
// keeps the shared link, in order, for a run or a test to read.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {

    public enum Mode { AUTOMATIC }

    private static final List<ShareLinkContent> shared = new ArrayList<ShareLinkContent>();

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareLinkContent content, Mode mode) {
        return content != null && content.getContentUrl() != null;
    }

    public void show(ShareLinkContent content, Mode mode) {
        if (canShow(content, mode)) {
            synchronized (shared) {
                shared.add(content);
            }
        }
    }

    /** Stand-in only: the links shared so far, oldest first. */
    public static List<ShareLinkContent> getShared() {
        synchronized (shared) {
            return new ArrayList<ShareLinkContent>(shared);
        }
    }
}
