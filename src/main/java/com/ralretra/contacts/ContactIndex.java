/*
 * Groups contact list items into sections keyed by the upper-cased first letter of their display
 * name, and keeps a filtered copy of those sections. currentSections returns the filtered map once
 * any filter state is set or the filtered map is non-empty; otherwise it returns the unfiltered
 * map. sectionKeys caches the current map's keys as an array under a lock. updateSectionKeys must
 * therefore run after every change to either map, before section positions are read.
 */
package com.ralretra.contacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ContactIndex
{
  /**
   * Insertion-ordered, so section order follows the input order, not the alphabet: items "bob",
   * "anna", "ben" give sections B then A, and B holds both b-names.
   */
  final LinkedHashMap<Character, ArrayList<ContactListItem>> unfilteredSections = new LinkedHashMap();
  private Object lock = new Object();
  private Character[] sectionKeys;
  FilterState filter = new FilterState();
  LinkedHashMap<Character, ArrayList<ContactListItem>> filteredSections = new LinkedHashMap();
  
  public ContactIndex(ContactListItem[] paramArrayOfContactListItem)
  {
    indexItems(paramArrayOfContactListItem);
  }
  
  private void indexItems(ContactListItem[] paramArrayOfContactListItem)
  {
    for (ContactListItem localContactListItem : paramArrayOfContactListItem)
    {
      String str = localContactListItem.getDisplayName();
      // Items with an empty display name get no section and never appear in the list.
      if (str.length() > 0)
      {
        // Upper-casing puts "bob" and "Bob" in the same section 'B'.
        Character localCharacter = Character.toUpperCase(Character.valueOf(str.charAt(0)).charValue());
        ArrayList<ContactListItem> localArrayList = this.unfilteredSections.get(localCharacter);
        if (localArrayList != null)
        {
          localArrayList.add(localContactListItem);
        }
        else
        {
          localArrayList = new ArrayList();
          localArrayList.add(localContactListItem);
          this.unfilteredSections.put(localCharacter, localArrayList);
        }
      }
    }
    this.filteredSections.clear();
    updateSectionKeys();
  }
  
  final LinkedHashMap<Character, ArrayList<ContactListItem>> currentSections()
  {
    FilterState localFilterState = this.filter;
    // An active filter that matched nothing still selects the filtered map: query "xyz" leaves
    // filteredSections empty but lastQuery non-empty, so the list shows no sections rather than
    // falling back.
    boolean bool = (this.filteredSections.size() > 0) || (!"".equals(localFilterState.lastQuery)) || (localFilterState.lastMode != 0);
    return bool ? this.filteredSections : this.unfilteredSections;
  }
  
  final void updateSectionKeys()
  {
    synchronized (this.lock)
    {
      // The size and the keys both come from currentSections; the lock guards only sectionKeys,
      // not the maps themselves.
      this.sectionKeys = new Character[currentSections().size()];
      int i = 0;
      for (Character localCharacter : currentSections().keySet())
      {
        this.sectionKeys[i] = localCharacter;
        i += 1;
      }
      return;
    }
  }
  
  public final int getSectionCount()
  {
    synchronized (this.lock)
    {
      int i = this.sectionKeys.length;
      return i;
    }
  }
  
  public final Character getSectionKey(int paramInt)
  {
    synchronized (this.lock)
    {
      Character localCharacter = this.sectionKeys[paramInt];
      return localCharacter;
    }
  }
  
  public final ArrayList<ContactListItem> getItemsForSection(Character paramCharacter)
  {
    // Returns the live list from the current map, or null for a key that map does not hold.
    return (ArrayList)currentSections().get(paramCharacter);
  }
  
  final class FilterState
  {
    String lastQuery = "";
    int lastMode = 0;
    
    private FilterState() {}
    
    /**
     * Builds a fresh map of items that match the pattern and mode, dropping sections left empty,
     * and only then replaces filteredSections. Because of that ordering, the source may be
     * filteredSections itself.
     */
    final void applyFilter(String paramString, int paramInt, LinkedHashMap<Character, ArrayList<ContactListItem>> paramLinkedHashMap)
    {
      LinkedHashMap localLinkedHashMap = new LinkedHashMap();
      for (Map.Entry<Character, ArrayList<ContactListItem>> localEntry : paramLinkedHashMap.entrySet())
      {
        Character localCharacter = localEntry.getKey();
        ArrayList<ContactListItem> localArrayList1 = localEntry.getValue();
        ArrayList localArrayList2 = new ArrayList();
        for (ContactListItem localContactListItem : localArrayList1)
        {
          if (localContactListItem.matchesFilter(paramString, paramInt)) {
            localArrayList2.add(localContactListItem);
          }
        }
        if (localArrayList2.size() > 0) {
          localLinkedHashMap.put(localCharacter, localArrayList2);
        }
      }
      ContactIndex.this.filteredSections.clear();
      ContactIndex.this.filteredSections.putAll(localLinkedHashMap);
    }
  }
}
