/*
 * Scrolls the fragment's message list to its last adapter item; with an empty adapter the index
 * passed is -1.
 */
package com.ralretra.messages;

final class ListScrollRunnable implements Runnable {

    final BaseMessagesFragment fragment;

    ListScrollRunnable(BaseMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getListView().setSelection(fragment.adapter.getCount() - 1);
    }
}
