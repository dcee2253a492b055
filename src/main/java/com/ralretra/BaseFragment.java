package com.ralretra;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.util.StringUtils;

import java.util.Map;

/**
 * Base fragment: pushes its screen name on resume, sends events to GTM, sets the host's action
 * bar title and hides the keyboard.
 */
public abstract class BaseFragment extends Fragment implements ContextLabelProvider {

    public GtmLayerProxy gtmProxy;

    public final Analytics analytics = new Analytics();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        gtmProxy = GtmLayerProxy.getInstance(activity.getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        final String screenLabel = getScreenName();
        if (!StringUtils.isNull(screenLabel)) {
            gtmProxy.pushScreenName(screenLabel);
        }
    }

    /** Screen name pushed on resume; null pushes nothing. */
    protected String getScreenName() {
        return null;
    }

    /** Name of this page for tracking, or null. */
    public String getTrackingName(final Context context) {
        return null;
    }

    @Override
    public String labelFor(final Context context) {
        return getTrackingName(context);
    }

    public final void pushEvent(final String category, final Map<String, Object> values) {
        gtmProxy.pushGtmEvent(category, values);
    }

    public void setActionBarTitle(final String title) {
        BaseFragmentActivity.getTitleBar(getActivity()).setTitle(title);
    }

    public final void setTitleFromResource(final int resId) {
        setActionBarTitle(getString(resId));
    }

    /** Closes the soft keyboard of the focused view, if any. */
    public final void hideKeyboard() {
        final Activity activity = getActivity();
        final View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
