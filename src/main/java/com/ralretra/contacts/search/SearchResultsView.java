/*
 * Receives the outcomes of a user search: empty, results per search type, and refresh after each
 * avatar download.
 */
package com.ralretra.contacts.search;

import java.util.ArrayList;

public interface SearchResultsView {
	void showEmpty();
	void showQueryResults(ArrayList<FoundUser> results);
	void showEmailResults(ArrayList<FoundUser> results);
	void showPhoneResults(ArrayList<FoundUser> results);
	void showUsernameResults(ArrayList<FoundUser> results);
	void refresh();

}
