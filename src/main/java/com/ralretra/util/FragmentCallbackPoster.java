package com.ralretra.util;

import android.os.Handler;

import com.ralretra.BaseFragment;
import com.ralretra.commons.util.Log;

/**
 * Performs callback actions for fragment but checks whether fragment still
 * attached; eliminates stupid fragment.getActivity() == null checks
 * 
 */
public final class FragmentCallbackPoster
{
    /**
     * A Handler built with no looper binds to the looper of the constructing thread, so runnables
     * run there and the poster must be created on a thread that has one.
     */
    Handler handler = new Handler();
    BaseFragment fragment;

    public FragmentCallbackPoster(BaseFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * @param r
     *            to post via handler
     * @param runnableName
     *            for logs
     * @return <code>true</code> if the runnable was posted
     */
    public final boolean postIfAdded(Runnable r, String runnableName)
    {
        // isAdded is checked only when posting; the runnable runs later and the fragment may have
        // detached by then.
        BaseFragment f = this.fragment;
        boolean result = false;
        if (f.isAdded())
        {
            // fragment still attached
            result = handler.post(r);
        }
        else
        {
            Log.e("Can't perform callback action " + runnableName
                    + ", fragment " + f.getClass().getName()
                    + " not added/attached to view");
        }
        return result;
    }
}
