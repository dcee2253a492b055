/*
 * Attaches a badge to a tab of the hosting activity's tab strip once the list fragment's view
 * exists, so subclasses can mark that tab through the public tabs field.
 */
package com.ralretra;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralretra.ui.tabs.TabsFragmentActivity;
import com.readystatesoftware.viewbadger.BadgeView;

public abstract class TabbedListFragment extends TrackedListFragment {

    public BadgeView tabs;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabs = createTabHelper();
    }

    /**
     * Requires a TabsFragmentActivity host and throws ClassCastException otherwise; the badge
     * targets the container's child at index 2, the third child.
     */
    protected BadgeView createTabHelper() {
        if (!(getActivity() instanceof TabsFragmentActivity)) {
            throw new ClassCastException(
                "If parent of this fragment is not a TabsFragmentActivity use VippieFragment instead");
        }
        LinearLayout tabsContainer = ((TabsFragmentActivity) getActivity()).tabStrip.getTabsContainer();
        return new BadgeView(getActivity(), tabsContainer.getChildAt(2));
    }
}
