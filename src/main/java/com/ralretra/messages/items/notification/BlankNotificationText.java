/*
 * Group event text that always comes out as the empty string.
 */
package com.ralretra.messages.items.notification;

public final class BlankNotificationText extends GroupEventText {

    @Override
    protected String buildText() {
        return "";
    }
}
