/*
 * Callback the numbers list uses when a row's edit icon is tapped.
 */
package com.ralretra.finance.did;

public interface DidNumberListener {
    void onEditClicked(DidNumber number);
}
