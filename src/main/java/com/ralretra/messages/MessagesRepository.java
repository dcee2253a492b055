/*
 * Stores chat messages by routing each call to one of two local repositories by message type: 0
 * goes to the SIP message repository and 2 to the group chat store. Registered listeners are
 * notified after each change. getInstance lazily creates one shared instance. Messages saved with
 * changed set are also kept in memory under their confirmation id until setSentByConfirmationId
 * takes them out. Delivery and read receipts instead look the message up in the type-0 repository.
 */
package com.ralretra.messages;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessagesRepository implements MessageStore {

    /**
     * In-memory index of saved messages by confirmation id. cacheMessage fills it, hasMessage
     * reads it, and setSentByConfirmationId removes entries one by one.
     */
    private final HashMap<String, Message2> messagesById = new HashMap<>();

    private SipMessageRepository chatStore;
    private GroupChatMessageStore callStore;

    /**
     * A copy-on-write set, so each notify loop iterates a snapshot, and listeners can add or
     * remove themselves during a callback without a ConcurrentModificationException.
     */
    private Set<MessageListener> listeners = new CopyOnWriteArraySet<>();

    private static MessagesRepository instance;

    protected MessagesRepository() {
        chatStore = new SipMessageRepository();
        callStore = new GroupChatMessageStore();
    }

    public static MessageStore getInstance() {
        // The class lock makes concurrent first calls create a single instance.
        synchronized (MessagesRepository.class) {
            if(instance == null) {
                VippieApplication.getAppContext();
                instance = new MessagesRepository();
            }
        }
        return instance;
    }

    @Override
    public final void addListener(MessageListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void removeListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Types other than 0 and 2 have no repository and return null without notifying. A saved
     * message with id 0 or more is cached when changed is true and triggers onThreadChanged for
     * its type; a negative id is returned without either.
     */
    @Override
    public final synchronized Message2 saveMessage(Message2 message, boolean changed) {
        Message2 saved = null;
        LocalMessageRepository storage = null;

        switch (message.type) {
            case 0:
                storage = chatStore;
                break;
            case 2:
                storage = callStore;
                break;
        }

        if (storage != null) {
            saved = storage.insertMessage(message);

            if (saved.id >= 0) {
                if (changed) {
                    cacheMessage(saved);
                }

                notifyChanged(saved.type);
            }
        }

        return saved;
    }

    /**
     * Sets sent as well as delivered, then persists and notifies through updateMessage.
     */
    @Override
    public final void markDelivered(Message2 message) {
        if (message != null) {
            message.setSent(true);

            message.markDelivered();
            updateMessage(message);
        }
    }

    /**
     * Persists to the repository for the message's type and fires onMessageChanged; other types do
     * nothing.
     */
    @Override
    public final synchronized void updateMessage(Message2 message) {
        if (message != null) {

            switch (message.type) {
                case 0:
                    chatStore.updateMessage(message);
                    notifyMessageChanged(message);
                    break;
                case 2:
                    callStore.updateMessage(message);
                    notifyMessageChanged(message);
                    break;
            }
        }
    }

    /**
     * Returns null for types other than 0 and 2.
     */
    @Override
    public final synchronized Vector<Message2> loadMessages(int type, String address) {
        Vector<Message2> messages = null;

        switch (type) {
            case 0:
                messages = this.chatStore.findByAddress(address);
                break;
            case 2:
                messages = this.callStore.findByAddress(address);
                break;
        }

        return messages;
    }

    /**
     * Each delete below is followed by onThreadChanged for the same type; other types are ignored.
     */
    @Override
    public final synchronized void deleteMessageById(int type, long messageId) {

        switch (type) {
            case 0:
                chatStore.deleteById(messageId);

                notifyChanged(0);

                break;
            case 2:
                callStore.deleteById(messageId);

                notifyChanged(2);

                break;
        }
    }

    @Override
    public final synchronized void deleteThread(int type, MessageThread thread) {
        switch (type) {
            case 0:
                chatStore.deleteThread(thread);

                notifyChanged(0);
                break;
            case 2:
                callStore.deleteThread(thread);

                notifyChanged(2);
                break;
        }
    }

    @Override
    public final synchronized void deleteMessage(int type, Message2 message) {
        switch (type) {
            case 0:
                chatStore.deleteMessage(message);

                notifyChanged(0);
                break;
            case 2:
                callStore.deleteMessage(message);

                notifyChanged(2);
                break;
        }
    }

    @Override
    public final synchronized Vector<MessageThread> loadThreads(int type) {
        Vector<MessageThread> threads = null;

        switch (type) {
            case 0:
                threads = chatStore.getThreads();
                break;
            case 2:
                threads = callStore.getThreads();
                break;
        }

        return threads;
    }

    private void notifyChanged(int type) {
        Log.e("MessagesRepository: onChange by type " + type);
        for (MessageListener listener : listeners) {
            listener.onThreadChanged(type);
        }
    }

    private void notifyMessageChanged(Message2 message) {
        Log.e("MessagesRepository: onChange " + message.toString());
        for (MessageListener listener : listeners) {
            listener.onMessageChanged(message);
        }
    }

    /**
     * A later message with the same confirmation id replaces the earlier entry.
     */
    private synchronized void cacheMessage(Message2 message) {
        messagesById.put(message.getConfirmationId(), message);
    }

    @Override
    public final synchronized boolean hasMessage(Message2 message) {
        return messagesById.containsKey(message.getConfirmationId());
    }

    /**
     * Recreates both repositories' tables without notifying listeners or clearing the
     * confirmation-id cache.
     */
    @Override
    public final void clearAll() {
        chatStore.recreateTable();
        callStore.recreateTable();
    }

    /**
     * Removes the cached entry under the lock, then updates outside it. A second call with the
     * same id finds nothing and only logs a warning.
     */
    @Override
    public final void setSentByConfirmationId(String confirmationId, boolean sent) {
        Message2 message = null;
        synchronized (this) {
            message = messagesById.remove(confirmationId);
        }
        if (message != null) {
            message.setSent(sent);
            updateMessage(message);
        } else {
            Log.w("No message for confirmationId: " + confirmationId);
        }
    }

    /**
     * Receipts are matched only in the type-0 repository, by delivery confirmation id. On a match,
     * sent and delivered are set and the change is persisted.
     */
    @Override
    public final void markDeliveredByConfirmationId(String confirmationId) {
        Message2 message = chatStore.findByDeliveryConfId(confirmationId);

        if (message != null) {
            message.setSent(true);
            message.markDelivered();
            updateMessage(message);
        } else {
            Log.w("No message for vippieConfirmationId: " + confirmationId);
        }
    }

    /**
     * Uses the same lookup as markDeliveredByConfirmationId and also marks the message read, so a
     * read receipt sets sent and delivered too.
     */
    @Override
    public final void markReadByConfirmationId(String confirmationId) {
        Message2 message = chatStore.findByDeliveryConfId(confirmationId);

        if (message != null) {
            message.setSent(true);
            message.markDelivered();
            message.markRead();
            updateMessage(message);
        } else {
            Log.w("No message for vippieReadId: " + confirmationId);
        }
    }

}
