/*
 * Combines the context-menu and selection callbacks with photo loading and an editability check
 * for a contact.
 */
package com.ralretra.contacts;

import android.graphics.Bitmap;

public interface ContactActionsListener extends ContactMenuListener, ContactSelectionListener {

    public Bitmap loadBitmap(Contact contact);

    public boolean isEditable(Contact contact);
}
