/*
 * LinearLayout that shows every item of an Adapter as a child view, like a list that does not
 * scroll by itself. setAdapter moves the single observer from the old adapter to the new one and
 * rebuilds at once. On a change, the observer removes all children and adds one view per adapter
 * position, offering the old children in order as convert views. On invalidation it only clears
 * the children.
 */
package com.ralretra.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinearListView extends LinearLayout {

    Adapter adapter;
    /**
     * There is one observer per view, and it is reused for each adapter that is set.
     */
    AdapterDataObserver dataSetObserver = new AdapterDataObserver(this);

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearListView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter from triggering rebuilds.
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }

        this.adapter = adapter;

        // The adapter must be non-null, because registering calls a method on it.
        adapter.registerDataSetObserver(this.dataSetObserver);
        this.dataSetObserver.onChanged();
    }

    public Adapter getAdapter() {
        return this.adapter;
    }

    private final class AdapterDataObserver extends DataSetObserver {

        LinearListView listView;

        public AdapterDataObserver(LinearListView listView) {
            this.listView = listView;
        }

        @Override
        public final void onChanged() {
            // reuse the current child views as convert views for the adapter
            List<View> views = new ArrayList<View>(listView.getChildCount());
            // The children are copied before removeAllViews, which would otherwise leave nothing
            // to reuse.
            for (int i = 0; i < listView.getChildCount(); i++) {
                views.add(listView.getChildAt(i));
            }
            Iterator<View> viewIterator = views.iterator();

            listView.removeAllViews();

            for (int i = 0; i < listView.adapter.getCount(); i++) {
                // With 3 old children and 5 items, positions 0 to 2 get old views and positions 3
                // and 4 get null, so the adapter creates new views for them; old children beyond
                // the count are dropped.
                View v = viewIterator.hasNext() ? viewIterator.next() : null;

                listView.addView(listView.adapter.getView(i, v, listView));
            }

            super.onChanged();
        }

        @Override
        public final void onInvalidated() {
            listView.removeAllViews();

            super.onInvalidated();
        }

    }

}
