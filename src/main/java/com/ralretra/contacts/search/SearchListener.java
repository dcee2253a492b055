package com.ralretra.contacts.search;

/**
 * Interface definition for a callback to be invoked when a number search has
 * been launched.
 */
public interface SearchListener {
    /**
     * When called from NumberLookupThread, these callbacks arrive on its worker thread.
     */
    public void onSearchStarted();

    public void onUserFound(FoundUser vippieUser);

    public void onMatchFound(SearchMatch match);

    public void onNotFound(String desiredNumber);

    public void onSearchFinished();

}
