/*
 * Keeps group chat messages in the group_chat_messages SQLite table, one row per message with an
 * autoincrement id and a chat_id that groups the rows. The base LocalMessageRepository uses the
 * overridden hooks: getColumns fixes the column order, getTableName and getKind (2) identify the
 * store, and readMessage turns a cursor row back into a SipMessage by those column positions.
 * getThreads collects the distinct chat ids and loads each chat's messages into a GroupChatThread.
 * recreateTable drops and recreates this table and the group and member tables, so calling it
 * erases all group chat data.
 */
package com.ralretra.messages;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralretra.commons.util.Log;
import com.ralretra.sip.GroupChatMessage;
import com.ralretra.util.DateUtils2;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class GroupChatMessageStore extends LocalMessageRepository
{
  @Override
  protected final String[] getColumns()
  {
    // Order matters: readMessage reads by these positions (0 id, 1 chat_id, 2 address, 3 body, 4
    // status, 5 date, 7 att_type, 8 delivery_conf_id, 9 login, 10 chat_message_type, 11 raw_body).
    // Inserting or reordering a name shifts every index.
    return new String[] {"id", "chat_id", "address", "body", "status", "date", "folder", "att_type", "delivery_conf_id", "login", "chat_message_type", "raw_body"};
  }

  @Override
  protected final String getTableName()
  {
    return "group_chat_messages";
  }

  @Override
  protected final int getKind() {
    // This is the same kind that GroupChatThread passes to MessageThread.
    return 2;
  }

  @Override
  protected final String getProtocol()
  {
    return "";
  }

  @Override
  public final Message2 insertMessage(Message2 message)
  {
    // The cast means only SipMessage instances can be stored here. Its sipId is the chat id that
    // groups the rows.
    SipMessage sipMessage = (SipMessage)message;
    ContentValues cv = new ContentValues();
    cv.put("chat_id", Long.valueOf(sipMessage.sipId));
    // The enum is stored by its ordinal, so reordering GroupChatMessage.Type changes the meaning
    // of rows already stored.
    cv.put("chat_message_type", Integer.valueOf(sipMessage.type2.ordinal()));
    cv.put("address", message.address);
    cv.put("login", message.login);
    cv.put("body", message.body);
    cv.put("raw_body", message.header);
    cv.put("status", Integer.valueOf(message.status));
    cv.put("date", dateFormat.formatDate(message.date));
    cv.put("att_type", Integer.valueOf(message.attachmentType));
    // Only the id inside the tag is kept; for example, a confirmationId of ~[ID:ab12cd] stores
    // ab12cd. Without the marker, an empty string is stored.
    cv.put("delivery_conf_id", Message2.extractConfirmationTag(message.confirmationId, "~[ID:"));

    // The returned row id is written back into the message. Android's insert gives -1 when the row
    // could not be written.
    message.id = this.database.insert("group_chat_messages", null, cv);

    return message;
  }

  @Override
  public final void deleteThread(MessageThread thread)
  {
    String id = String.valueOf(((GroupChatThread)thread).chatId);

    if (id != null) {
      // This removes every row of the chat, not only one.
      String where = String.format("%s = ?", new Object[] { "chat_id" });
      String[] whereArgs = { id };
      database.delete("group_chat_messages", where, whereArgs);
    }
  }

  @Override
  public final void deleteMessage(Message2 message)
  {
    // Like deleteThread, this deletes every row whose chat_id equals the message's sipId, which is
    // the message's whole chat.
    String id = String.valueOf(((SipMessage)message).sipId);

    if (id != null) {
      String where = String.format("%s = ?", new Object[] { "chat_id" });
      String[] whereArgs = { id };
      database.delete("group_chat_messages", where, whereArgs);
    }
  }

  @Override
  public final Vector<Message2> findByAddress(String address)
  {
    // The address argument is compared with chat_id, so callers pass the chat id as a string, as
    // getThreads does.
    String where = String.format("%s = ?", new Object[] { "chat_id" });
    String[] whereArgs = { address };
    return query(where, whereArgs);
  }

  @Override
  protected final Message2 readMessage(Cursor cursor)
  {
    Date date = null;
    try {
      // If the stored date does not parse, the error is logged and the message is built with a
      // null date.
      date = DateUtils2.parseDate(cursor.getString(5), TimeZone.getDefault());
    } catch (ParseException e) {
      Log.e(e);
    }

    // chat_message_type is turned back into the enum by ordinal. A stored value outside the enum's
    // range throws.
    return new SipMessage(cursor.getLong(0), cursor.getLong(1), GroupChatMessage.Type.values()[cursor.getInt(10)], cursor.getString(2), cursor.getString(9), cursor.getString(3), date, cursor.getInt(4), cursor.getInt(7), cursor.getString(8), cursor.getString(11));
  }

  @Override
  public final Vector<MessageThread> getThreads()
  {
    long start = System.currentTimeMillis();

    // The rows are distinct, grouped by chat_id and ordered by date descending, so each chat id
    // appears once; only column 1 is read below.
    Cursor cursor = database.query(true, "group_chat_messages", getColumns(), null, null, "chat_id", null, "date desc", null);

    int count = cursor.getCount();

    Vector<MessageThread> threads = new Vector<MessageThread>(count);

    while (cursor.moveToNext()) {
      String chat_id = cursor.getString(1);
      if (chat_id != null) {
        // Each chat runs a second query for all its messages, so the cost grows with the number of
        // chats.
        MessageThread thread = new GroupChatThread(findByAddress(chat_id));
        threads.add(thread);
      }
    }
    cursor.close();

    Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - start) + "ms");
    return threads;
  }

  @Override
  public final void recreateTable()
  {
    // Each table is dropped before it is created, so existing messages, groups and members are
    // lost.
    database.execSQL("DROP TABLE IF EXISTS group_chat_messages");
    database.execSQL("CREATE TABLE group_chat_messages (id integer primary key autoincrement, chat_id integer not null, address text not null, body text, status text, date date text, folder text, att_type text, delivery_conf_id text, login text not null, chat_message_type integer not null , raw_body text );");
    database.execSQL("DROP TABLE IF EXISTS group_chat_groups");
    database.execSQL("CREATE TABLE group_chat_groups (chat_id integer not null, subject text, owner text, date date text,status integer);");
    database.execSQL("DROP TABLE IF EXISTS group_chat_members");
    database.execSQL("CREATE TABLE group_chat_members (chat_id integer not null, login text, name text, date date text, status integer, admin integer);");
  }
}
