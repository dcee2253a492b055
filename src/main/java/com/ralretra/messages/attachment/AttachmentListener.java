/*
 * Single-method callback that receives a message id and an item position when that item changes.
 */
package com.ralretra.messages.attachment;

public interface AttachmentListener {
    
    public abstract void onItemChanged(Long messageId, int position);

}
