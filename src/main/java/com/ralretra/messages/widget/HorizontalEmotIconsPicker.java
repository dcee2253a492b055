/*
 * Horizontally paged emoticon picker: a ViewPager whose pages are GridViews of icons, with each
 * icon resource shown once. onMeasure sizes the pager from the available width and the icon
 * dimensions. It then writes the page layout (columns, items per page, page count) into the shared
 * pager adapter and refreshes it. The pager adapter builds one grid per page, backed by an
 * EmotIconGridAdapter over a slice of the icon array. A tap on a cell sends its entry to the
 * picked listener, which is cleared on detach and restored on attach.
 */
package com.ralretra.messages.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.messages.Emoticons;
import com.ralretra.messages.Emoticons.EmoticonEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HorizontalEmotIconsPicker extends ViewPager {

    private EmotIconPagerAdapter pagerAdapter;
    /**
     * Kept here as well as in the adapter, so the listener survives the adapter's copy being
     * cleared on detach.
     */
    private EmotIconPicker.OnEmotIconPickedListener pickedListener;

    public HorizontalEmotIconsPicker(Context context) {
        super(context);
        setupAdapter(context);
    }

    public HorizontalEmotIconsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdapter(context);
    }

    private void setupAdapter(Context context) {
        pagerAdapter = new EmotIconPagerAdapter(context);
        setAdapter(pagerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);

        Resources r = getResources();
        int iconWidth = r.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_width);
        int iconHeight = r.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_height);
        int iconPadding = r.getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
        int maxHeight = r.getDimensionPixelSize(R.dimen.emot_icons_picker_max_height);

        // Columns are how many padded icon cells fit the width, with a minimum of one. Example:
        // width 1080 px, icon 96 px and padding 12 px give 1080 / 120 = 9 columns.
        int columns = Math.max(1, (int) (w / (iconWidth + 2 * iconPadding)));
        // The rows needed for all icons are halved, rounding up, so one page holds half of them.
        // Example: 60 icons over 9 columns need 7 rows, which halves to 4.
        double rows = Math.ceil((double) pagerAdapter.icons.length / columns);
        rows = Math.ceil(rows / 2);

        //lowest possible height to show all icons
        h = (int) ((2 * iconPadding + iconHeight) * rows + 4 * iconPadding);

        // The height is forced exactly, whatever height the parent offered. Continuing the
        // example, (24 + 96) * 4 + 48 = 528 px.
        int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

        Log.v(String.format("EMOTS maxH:%d H:%d rows : %d iconSize:%d iconPadding:%d", maxHeight, h, (int) rows, iconHeight, iconPadding));
        super.onMeasure(widthMeasureSpec, heightSpec);

        // The page layout is written after measuring. With 4 rows and 9 columns a page holds 36
        // icons, so 60 icons need 60 / 36 = 1 page plus one for the 24 left over, giving 2 pages.
        pagerAdapter.itemsPerPage = (int) (rows * columns);
        pagerAdapter.columns = (int) columns;
        pagerAdapter.iconWidth = iconWidth;
        pagerAdapter.iconHeight = iconHeight;
        pagerAdapter.iconPadding = iconPadding;
        pagerAdapter.pageCount = (pagerAdapter.icons.length / pagerAdapter.itemsPerPage);
        if (pagerAdapter.icons.length % pagerAdapter.itemsPerPage > 0) {
            pagerAdapter.pageCount++;
        }
        // Refreshing makes the pager re-read getCount, which stays 0 until the first measure.
        pagerAdapter.notifyDataSetChanged();
    }

    public void setEmotIconPickedListener(EmotIconPicker.OnEmotIconPickedListener listener) {
        pickedListener = listener;
        pagerAdapter.pickedListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pagerAdapter.pickedListener = pickedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the adapter's reference on detach stops taps from reaching the listener while
        // the view is off screen; onAttachedToWindow puts it back.
        pagerAdapter.pickedListener = null;
        super.onDetachedFromWindow();
    }

    private static final class EmotIconPagerAdapter extends PagerAdapter {

        EmotIconPicker.OnEmotIconPickedListener pickedListener;
        int pageCount;
        int itemsPerPage;
        int columns;
        int iconWidth;
        int iconHeight;
        int iconPadding;
        EmoticonEntry[] icons;
        private Context context;

        public EmotIconPagerAdapter(Context context) {
            // Keeps the first entry for each icon resource, in the original order, so entries that
            // share an image appear once.
            this.context = context;
            EmoticonEntry[] entries = Emoticons.getEmoticons();
            Set<Integer> icons = new HashSet<Integer>();
            ArrayList<EmoticonEntry> unique = new ArrayList<Emoticons.EmoticonEntry>();
            for (EmoticonEntry e : entries) {
                Integer icon = e.iconRes;
                if (!icons.contains(icon)) {
                    icons.add(icon);
                    unique.add(e);
                }
            }
            EmoticonEntry[] res = new EmoticonEntry[unique.size()];
            unique.toArray(res);
            this.icons = res;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so the page matches only
            // its own view.
            return view.equals(object);
        }

        @Override
        public final int getCount() {
            return this.pageCount;
        }

        @Override
        public final Object instantiateItem(View container, int position) {
            // Each page is a new grid with zero spacing and the measured column count; cell sizes
            // come from the grid adapter.
            GridView grid = new GridView(context);

            ViewGroup.LayoutParams gridParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            grid.setLayoutParams(gridParams);
            grid.setHorizontalSpacing(0);
            grid.setVerticalSpacing(0);
            grid.setNumColumns(columns);
            grid.setGravity(android.view.Gravity.CENTER);
            grid.setOnItemClickListener(new ItemClickListener());
        	/*Set top padding*/
            int topPadding = this.context.getResources().getDimensionPixelSize(R.dimen.emot_icons_picker_icon_padding);
            grid.setPadding(0, topPadding, 0, 0);

            // A page starts at position times itemsPerPage; with 36 per page, page 1 starts at
            // icon 36.
            int firstItem = position * itemsPerPage;
            grid.setAdapter(new EmotIconGridAdapter(
                    context, icons, firstItem, itemsPerPage,
                    iconWidth, iconHeight, iconPadding));
            ((ViewPager) container).addView(grid, 0);
            return grid;
        }

        @Override
        public final void destroyItem(View container, int position, Object attachedObject) {
            ((ViewPager) container).removeView((GridView) attachedObject);
        }

        private final class ItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public final void onItemClick(AdapterView<?> a, View v, int pos, long id) {
                // The grid adapter maps pos into its own slice, so the index here is relative to
                // the page.
                EmoticonEntry icon = (EmoticonEntry) a.getAdapter().getItem(pos);
                EmotIconPicker.OnEmotIconPickedListener pickedListener = EmotIconPagerAdapter.this.pickedListener;
                if (pickedListener != null) {
                    pickedListener.onEmotIconPicked(icon);
                }
            }
        }
    }

    private static final class EmotIconGridAdapter extends BaseAdapter {

        private Context context;
        private EmoticonEntry[] icons;
        private int firstIndex;
        private int pageSize;
        private int iconWidth;
        private int iconHeight;
        private int iconPadding;
        private int itemWidth;
        private int itemHeight;

        public EmotIconGridAdapter(Context context, EmoticonEntry[] icons,
                int firstIndex, int pageSize,
                int iconWidth, int iconHeight, int iconPadding) {
            this.icons = icons;
            this.firstIndex = firstIndex;
            this.pageSize = pageSize;
            this.context = context;
            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;
            this.iconPadding = iconPadding;
            itemWidth = iconWidth + iconPadding * 2;
            itemHeight = iconHeight + iconPadding * 2;
        }

        @Override
        public final int getCount() {
            // The last page may be short: starting at index 36 with 60 icons gives min(36, 24) =
            // 24 cells.
            return Math.min(pageSize, icons.length - firstIndex);
        }

        @Override
        public final Object getItem(int position) {
            return icons[firstIndex + position];
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View v, ViewGroup parent) {
            ImageView iconView;
            // Reuses a recycled view when one is given; only this method creates cells, so it is
            // always an ImageView.
            if (v != null) {
                iconView = (ImageView) v;
            } else {
                iconView = new ImageView(context);
            }

            EmoticonEntry entry = (EmoticonEntry) getItem(position);
            // Each cell is the icon plus padding on every side, for example 96 + 2 * 12 = 120 px
            // wide.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeight);
            iconView.setLayoutParams(params);
            iconView.setImageResource(entry.iconRes);
            iconView.setAdjustViewBounds(true);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);


            return iconView;
        }
    }
}
