// Stand-in for the app's copy of Applidium's HeaderListView adapter (not served by Maven Central),
// with the names the app uses: a list adapter over sections of rows. The list shows, for each
// section, a header row first when isHeaderSection(section) says so (the view from
// getHeaderView), then the section's rows. Positions are those of that flat list.
package com.ralretra.ui.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionListAdapter extends BaseAdapter {

    /** The number of sections. */
    public abstract int getItemCount();

    public abstract int getRowsInSection(int section);

    public abstract View getRowView(int section, int row, View convertView);

    public abstract View getHeaderView(View convertView);

    public abstract Object getItemAt(int section, int row);

    /** Whether the section starts with a header row. */
    public abstract boolean isHeaderSection(int section);

    /** The number of row view types. */
    public abstract int countViewTypes();

    public abstract int getItemViewType(int section, int row);

    /** The number of header view types. */
    public abstract int getSectionHeaderCount();

    private int headerRows(int section) {
        return isHeaderSection(section) ? 1 : 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < getItemCount(); section++) {
            count += headerRows(section) + getRowsInSection(section);
        }
        return count;
    }

    /** The section that the position lies in. */
    public final int getSection(int position) {
        int sections = getItemCount();
        for (int section = 0; section < sections; section++) {
            int size = headerRows(section) + getRowsInSection(section);
            if (position < size) {
                return section;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("position past the last section");
    }

    /** The row within its section that the position shows, or -1 for the section's header. */
    public final int getRowInSection(int position) {
        int sections = getItemCount();
        for (int section = 0; section < sections; section++) {
            int size = headerRows(section) + getRowsInSection(section);
            if (position < size) {
                return position - headerRows(section);
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("position past the last section");
    }

    public final boolean isHeader(int position) {
        return getRowInSection(position) < 0;
    }

    /** The row's item; null for a header. */
    @Override
    public Object getItem(int position) {
        int row = getRowInSection(position);
        return row < 0 ? null : getItemAt(getSection(position), row);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, countViewTypes() + getSectionHeaderCount());
    }

    @Override
    public int getItemViewType(int position) {
        int row = getRowInSection(position);
        return row < 0 ? countViewTypes() : getItemViewType(getSection(position), row);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int row = getRowInSection(position);
        return row < 0 ? getHeaderView(convertView) : getRowView(getSection(position), row, convertView);
    }
}
