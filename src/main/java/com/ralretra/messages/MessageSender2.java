/*
 * Sends an outgoing message by choosing a sender for the requested mode and running it at once.
 * dispatch builds a fresh GroupChatSender or MessageTypeSender, each with a new callback. It wraps
 * the sender, the message and the force flag in an ActionRunnable and calls run directly, so the
 * send starts before dispatch returns. Send results come back through the callback and are
 * forwarded to the package-level listener field as onStateChanged.
 */
package com.ralretra.messages;

import com.ralretra.messages.outgoing.OutgoingMessage;
import com.ralretra.messages.sending.BaseMessageSender;
import com.ralretra.messages.sending.GroupChatSender;
import com.ralretra.messages.sending.MessageSendListener;
import com.ralretra.messages.sending.MessageTypeSender;

public final class MessageSender2 {

    /**
     * Binds the sender, the message and the force flag into a Runnable; run only forwards them to
     * handle.
     */
    private final class ActionRunnable implements Runnable {
        private OutgoingMessage target;
        private MessageSendListener handler;
        private boolean force;

        public ActionRunnable(OutgoingMessage target, MessageSendListener handler, boolean force) {
            this.target = target;
            this.handler = handler;
            this.force = force;
        }

        @Override
        public void run() {
            handler.handle(target, force);
        }

    }

    /**
     * Forwards each send result to listener; when listener is null, the result is dropped.
     */
    private final class VippieListener implements BaseMessageSender.SendResultCallback {

        @Override
        public void onResult(boolean sent) {
            if (listener != null) {
                listener.onStateChanged(sent);
            }
        }
    }

    ActionListener listener;

    /**
     * Runs on the caller's thread. FIRST sends one-to-one, SECOND to a group. Any other type leaves handler null, so run()
     * fails with NullPointerException.
     */
    public final void dispatch(OutgoingMessage message, int type, boolean force) {
        MessageSendListener handler = null;

        switch (type) {
            case BaseMessageSender.SendMode.SECOND:
                handler = new GroupChatSender(createListener());
                break;
            case BaseMessageSender.SendMode.FIRST:
                handler = new MessageTypeSender(createListener());
                break;
        }

        Runnable runnable = new ActionRunnable(message, handler, force);
        runnable.run();
    }

    private BaseMessageSender.SendResultCallback createListener() {
        return new VippieListener();
    }

    public interface ActionListener {

        void onStateChanged(boolean sending);

    }

}
