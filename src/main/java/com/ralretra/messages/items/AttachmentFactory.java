/*
 * Chooses the row object that renders a message from its attachment type. Types 0, 1 and 2 give
 * image, video and audio rows. Any other type falls back to a location row, a plain text row or a
 * group notification row.
 */
package com.ralretra.messages.items;

import com.ralretra.messages.Message2;
import com.ralretra.messages.items.notification.GroupNotificationItem;

/** A factory to get attachment materials based on message types */
public final class AttachmentFactory {
  public static AttachmentListener create(
      Message2 mItem,  AdapterContext context) {
    switch (mItem.attachmentType) {
      case 0: // image
        return new ImageAttachment(mItem, context);
      case 1: // video
        return new VideoAttachmentItem(mItem, context);
      case 2: // audio
        return new AudioAttachment(mItem, context);
      case -1: // no content
      default:
        // check for the location prefix
        if (mItem.attachmentType == -1) {
          // Only messages with attachment type -1 whose body starts with this prefix become
          // location rows. Other unknown types skip this check and go on to the type and
          // plain-text tests.
          if (mItem.body.startsWith("~[LOC J:'")) {
            return new LocationAttachment(mItem, context);
          }
        }
        if (mItem.type == 0) {
          return new TextMessageItem(mItem, context.context);
        }
        AttachmentListener returnable;
        if (mItem.isPlainText()) {
          returnable = new TextMessageItem(mItem, context.context);
        } else {
          returnable = new GroupNotificationItem(mItem);
        }
        return returnable;
    }
  }
}
