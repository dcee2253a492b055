/*
 * Base list fragment that reports screen views and sets the title bar. onAttach fetches the Tag
 * Manager handles and the shared GtmLayerProxy, onStart sends a Google Analytics screen view named
 * after the concrete class, and onResume pushes the optional getScreenName value through the
 * proxy. When the fragment becomes visible to the user, its title comes from the
 * ContextLabelProvider label for the host activity. Helpers let subclasses hide the keyboard and
 * set the title from text or from a string resource.
 */
package com.ralretra;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ralretra.commons.util.Log;
import com.ralretra.tagmanager.ContainerHolderStore;
import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.util.StringUtils;

public abstract class TrackedListFragment extends ListFragment implements ContextLabelProvider {

    /**
     * Set in onAttach, so pushScreenName only works after the fragment has been attached.
     */
    public GtmLayerProxy gtmProxy;

    public final Analytics analytics = new Analytics();

    private DataLayer dataLayer;

    private Container container;

    @Override
    public void onStart() {
        super.onStart();
        try {

            Tracker tracker = VippieApplication.getAnalyticsTracker();
            tracker.setScreenName(this.getClass().getName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());


        } catch (Throwable e) {
            Log.e("VippieListFragment", e);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws when no container holder is stored yet; the exception is logged and container
            // stays null.
            container = ContainerHolderStore.containerHolder.getContainer();
        } catch (Exception e) {
            Log.d("GTM Container is null");
        }
        dataLayer = TagManager.getInstance(activity).getDataLayer();
        // The proxy is a singleton, so if it already exists this activity context is ignored.
        gtmProxy = GtmLayerProxy.getInstance(getActivity());

    }

    /**
     * Close the keyboard
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hide the keyboard
            if (imm != null) {
                // getCurrentFocus can be null when no view has focus; the resulting exception is
                // caught below and the keyboard stays open.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("Problem hiding keyboard, will not hide", e);
        }
    }

    public final void setTitle2(final String title) {
        // A null title leaves the current title bar text unchanged.
        if (title != null) {
            BaseFragmentActivity.getTitleBar(getActivity()).setTitle(title);
        }
    }

    public final void setTitleRes(final int resTitle) {
        setTitle2(getString(resTitle));
    }

    @Override
    public void onResume() {
        super.onResume();
        final String screenLabel = getScreenName();
        if (!StringUtils.isNull(screenLabel)) {
            pushScreenName(screenLabel);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The title is set only while the fragment is actually visible and shown to the user.
        if (isVisibleToUser && isVisible()) {
            setTitle2(labelFor(getActivity()));
        }
    }

    /** Method for pushing screen name event */
    public final void pushScreenName(final String screenName) {
        gtmProxy.pushScreenName(screenName);
    }

    /** Method for getting screen name constant */
    protected String getScreenName() {
        return null;
    }
}
