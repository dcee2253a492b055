package com.ralretra.messages;

import java.util.Vector;

/**
 * Persists messages and threads. Most operations take an int kind that selects the message type.
 */
public abstract interface MessageStore
{
  public abstract boolean hasMessage(Message2 message);

  /**
   * MessageFactory passes shouldMark false for group chat messages and for typed messages of type
   * 2.
   */
  public abstract Message2 saveMessage(Message2 message, boolean shouldMark);

  public abstract Vector<MessageThread> loadThreads(int kind);

  public abstract Vector<Message2> loadMessages(int kind, String address);

  /** Deletes every message of the thread. */
  public abstract void deleteThread(int kind, MessageThread thread);

  /** Deletes the one message with this row id. */
  public abstract void deleteMessageById(int kind, long messageId);

  /** Deletes the whole conversation the message belongs to. */
  public abstract void deleteMessage(int kind, Message2 message);

  /** Marks the in-flight message with this confirmation id sent (true) or not sent (false). */
  public abstract void setSentByConfirmationId(String confirmationId, boolean sent);

  public abstract void clearAll();

  public abstract void addListener(MessageStore.MessageListener listener);

  public abstract void removeListener(MessageStore.MessageListener listener);

  /** Writes a changed message back and tells the listeners. */
  public abstract void updateMessage(Message2 message);

  /** Marks the message with this confirmation tag delivered. */
  public abstract void markDeliveredByConfirmationId(String confirmationId);

  /** Marks the message sent and delivered. */
  public abstract void markDelivered(Message2 message);

  /** Marks the message with this confirmation tag read. */
  public abstract void markReadByConfirmationId(String confirmationId);

  /**
   * Notified when a single message changes, or when the threads of a given kind change.
   */
  public static abstract interface MessageListener
  {
    public abstract void onMessageChanged(Message2 message);

    public abstract void onThreadChanged(int kind);
  }
}
