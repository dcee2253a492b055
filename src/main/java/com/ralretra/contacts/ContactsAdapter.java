/*
 * Sectioned list adapter over a ContactIndex: section counts, rows and items come from the index's
 * current sections, and each item builds its own row view. applyFilter turns filterText and
 * filterMode into filtered sections, either narrowing the previous result or filtering the full
 * set again, then refreshes the index's section keys. In selection mode, a row's checked state is
 * taken from selectedIds. View types are positions in registeredTypes, which must be filled before
 * rows are requested.
 */
package com.ralretra.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.ui.applidium.headerlistview.SectionListAdapter;
import com.ralretra.util.Stopwatch;

import java.util.ArrayList;
import java.util.List;

public final class ContactsAdapter
  extends SectionListAdapter
  implements ContactListAdapter.SelectionListener
{
  private Context context;
  private LayoutInflater inflater;
  ContactIndex index;
  /**
   * Value 1 is what isFilterMode reports; every value is passed through to
   * ContactListItem.matchesFilter.
   */
  int filterMode = 0;
  String filterText;
  long[] selectedIds;
  boolean selectionMode;
  protected boolean selectionLocked = false;
  /**
   * View types are indexes into this list, and getItemViewType throws for an item class that is
   * not listed.
   */
  final List<Class<? extends ContactListItem>> registeredTypes = new ArrayList(10);
  int maxVisible = Integer.MAX_VALUE;
	
  public ContactsAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(paramContext);
  }
  
  @Override
  public final long getItemId(int paramInt)
  {
    // Any exception from getItem is logged and treated as a missing item, which gives id 0.
    Object localObject = null;
    try
    {
      localObject = getItem(paramInt);
    }
    catch (Exception localException)
    {
      Log.e(localException);
    }
    if (localObject == null) {
      return 0L;
    }
    if ((localObject instanceof ContactListItem)) {
      return ((ContactListItem)localObject).getItemId().longValue();
    } 
    // Objects that are not list items fall back to their hash code as id.
    return localObject.hashCode();
  }
  
  final boolean applyFilter()
  {
    if (this.index == null) {
      return false;
    }
    Stopwatch localStopwatch = new Stopwatch("filter pattern set").start();
    ContactIndex localIndex = this.index;
    String str = this.filterText;
    int i = this.filterMode;
    ContactIndex.FilterState localFilterState = localIndex.filter;
    if (str == null) {
      str = "";
    }
    // An empty pattern in mode 0 clears the filter; once lastQuery and lastMode are reset below,
    // currentSections falls back to the unfiltered map.
    if (("".equals(str)) && (i == 0))
    {
      // run the empty pattern over the previous matches before dropping them
      if (!"".equals(localFilterState.lastQuery))
      {
        for (ArrayList<ContactListItem> localItems : localIndex.filteredSections.values()) {
          for (ContactListItem localItem : localItems) {
            localItem.matchesFilter("", localFilterState.lastMode);
          }
        }
      }
      localIndex.filteredSections.clear();
    }
    else if ((!localFilterState.lastQuery.equals("")) && (str.startsWith(localFilterState.lastQuery)) && (i == localFilterState.lastMode)
        && (localFilterState.lastQuery.split(" ").length != str.split(" ").length))
    {
      // Only the previous matches are scanned when the new query extends the old one in the same
      // mode with a different word count. Previous "ann" and new "ann s" have one word against
      // two, so this branch runs; "ann" to "anna" has one word each and filters the full set.
      localFilterState.applyFilter(str, i, localIndex.filteredSections);
    }
    else
    {
      // Every other case, including a changed mode or a query that is not an extension, filters
      // the full unfiltered sections.
      localFilterState.applyFilter(str, i, localIndex.unfilteredSections);
    }
    localFilterState.lastQuery = str;
    localFilterState.lastMode = i;
    // Keeps getSectionCount and getSectionKey in step with the map that currentSections now
    // returns.
    localIndex.updateSectionKeys();
    localStopwatch.stop().logElapsed();
    return true;
  }
  
  public final boolean isFilterMode()
  {
    return this.filterMode == 1;
  }
  
  public final void lockSelection()
  {
    this.selectionLocked = true;
  }
  
  @Override
  public final int getItemCount()
  {
    if (this.index == null) {
      return 0;
    }
    // Counts sections, not rows.
    return this.index.currentSections().size();
  }
  
  @Override
  public final int getRowsInSection(int paramInt)
  {
    // A section index out of range gives 0 rows instead of throwing.
    if ((this.index == null) || (this.index.getSectionCount() <= paramInt)) {
      return 0;
    }
    Character localCharacter = this.index.getSectionKey(paramInt);
    return this.index.getItemsForSection(localCharacter).size();
  }
  
  @Override
  public final View getRowView(int paramInt1, int paramInt2, View paramView)
  {
    ContactListItem localContactListItem = (ContactListItem)getItemAt(paramInt1, paramInt2);
    // In selection mode the checked state is recomputed on each bind by a linear search of
    // selectedIds.
    if ((this.selectionMode) && (this.selectedIds != null))
    {
      long l = localContactListItem.getItemId().longValue();
      boolean bool = false;
      for (long localId : this.selectedIds)
      {
        if (localId == l)
        {
          bool = true;
          break;
        }
      }
      localContactListItem.setChecked(bool);
    }
    if (this.selectionLocked)
    {
      localContactListItem.isChecked();
    }
    // absolute position: the rows and one header of every preceding section
    int i = 0;
    for (int j = 0; j < paramInt1; j++)
    {
      i += getRowsInSection(j) + 1;
    }
    // The extra 1 counts this section's own header. With 3 rows in section 0, row 1 of section 1
    // gets i = 4, and 4 + 1 + 1 = 6.
    View localView = localContactListItem.getView(this.context, this.inflater, paramView, this.selectionMode, this.maxVisible, i + (paramInt2 + 1));
    // Registers this adapter on every bind, so onSelectionChanged hears about changes in this row.
    localContactListItem.setSelectionListener(this);
    return localView;
  }
  
  @Override
  public final View getHeaderView(View paramView)
  {
    if (paramView == null) {
      paramView = this.inflater.inflate(R.layout.header_row, null);
    }
    ((TextView)paramView.findViewById(R.id.contacts_list_number_of_contacts)).setText(String.format(this.context.getString(R.string.contacts_list_number_of_contacts), new Object[] { Integer.valueOf(getCount() - 1) }));
    return paramView;
  }
  
  @Override
  public final Object getItemAt(int paramInt1, int paramInt2)
  {
    Character localCharacter = this.index.getSectionKey(paramInt1);
    return this.index.getItemsForSection(localCharacter).get(paramInt2);
  }
  
  @Override
  public final boolean hasStableIds()
  {
    // Ids come from getItemId, which uses each item's own id.
    return true;
  }
  
  @Override
  public final boolean isHeaderSection(int paramInt)
  {
    // Only section 0 is reported as the header section.
    return paramInt == 0;
  }
  
  @Override
  public final int countViewTypes()
  {
    return this.registeredTypes.size();
  }
  
  @Override
  public final int getItemViewType(int paramInt1, int paramInt2)
  {
    ContactListItem localContactListItem = (ContactListItem)getItemAt(paramInt1, paramInt2);
    // Looks up the exact runtime class, so a subclass of a registered class is not accepted.
    int i = this.registeredTypes.indexOf(localContactListItem.getClass());
    if (i < 0) {
      throw new IllegalStateException(String.format("Type not registered! %s", new Object[] { localContactListItem.getClass() }));
    }
    return i;
  }
  
  @Override
  public final int getSectionHeaderCount()
  {
    return 1;
  }
  
  @Override
  public final void onSelectionChanged(boolean paramBoolean, int paramInt)
  {
    // Maps the flat position to a section and row through the base adapter and sets that item's
    // selectable flag. selectOnly then clears the flag on every other item.
    ContactListAdapter localContactListAdapter = (ContactListAdapter)getItemAt(getSection(paramInt), getRowInSection(paramInt));
    localContactListAdapter.selectable = paramBoolean;
    selectOnly(localContactListAdapter);
  }
  
  /**
   * Clears selectable on every item except the given one, and a null argument clears all of them.
   * Every item must be a ContactListAdapter or the cast throws; the final notifyDataSetChanged
   * makes the rows rebind.
   */
  public final void selectOnly(ContactListAdapter paramContactListAdapter)
  {
    int m = getItemCount();
    int k = 0;
    while (k < m)
    {
      int n = getRowsInSection(k);
      int j = 0;
      while (j < n)
      {
        ContactListAdapter localContactListAdapter = (ContactListAdapter)getItemAt(k, j);
        if ((paramContactListAdapter == null) || (!paramContactListAdapter.equals(localContactListAdapter))) {
          localContactListAdapter.selectable = false;
        }
        j += 1;
      }
      k += 1;
    }
    notifyDataSetChanged();
  }
}
