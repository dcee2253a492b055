/*
 * Stores and reads chat messages in one SQLite table whose name, address prefix protocol and
 * message kind come from the subclass hooks. Writes build ContentValues keyed by the column
 * constants, and reads go through query() and readMessage(), which pick values by cursor position
 * in getColumns() order. Addresses are matched in both bare and "protocol:"-prefixed form, so a
 * message saved either way is found. The database handle is fetched once in the constructor from
 * DatabaseHelper and shared by every method.
 */
package com.ralretra.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralretra.DatabaseHelper;
import com.ralretra.commons.util.Log;
import com.ralretra.util.DateFormatter;
import com.ralretra.util.DateUtils2;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

public abstract class BaseMessageRepository
{
    /**
     * Column names used by the ContentValues writes and by getColumns(); the constant names do not
     * always equal the column text, as COLUMN_READ maps to "folder".
     */
    protected final static String COLUMN_ID = "id";
    protected final static String COLUMN_ADDRESS = "address";
    protected final static String COLUMN_LOGNAME = "login";
    protected final static String COLUMN_BODY = "body";
    protected final static String COLUMN_STATUS = "status";
    protected final static String COLUMN_DATE = "date";
    protected final static String COLUMN_READ = "folder";
    protected final static String COLUMN_ATT_TYPE = "att_type";
    protected final static String COLUMN_DELIVER_CONF_ID = "delivery_conf_id";
    protected final static String COLUMN_RAW_BODY = "raw_body";

    /**
     * Dates are stored as fixed-width "yyyy-MM-dd HH:mm:ss" text, so the "date asc/desc" orderings
     * in the queries sort the text in time order.
     */
    protected final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm:ss");
    protected SQLiteDatabase database;

    /**
     * The position of each name here is the cursor index readMessage reads (0 id, 1 address, 2
     * login, 3 body, 4 status, 5 date, up to 9 raw body), so adding or reordering a column means
     * shifting those indexes too.
     */
    protected String[] getColumns()
    {
        return new String[] { COLUMN_ID, COLUMN_ADDRESS, COLUMN_LOGNAME, COLUMN_BODY, COLUMN_STATUS, COLUMN_DATE,
                              COLUMN_READ, COLUMN_ATT_TYPE, COLUMN_DELIVER_CONF_ID, COLUMN_RAW_BODY };
    }

    protected BaseMessageRepository()
    {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * With protocol "sip", "sip:alice" becomes "alice" and "alice" is returned unchanged; only one
     * leading prefix is removed.
     */
    private String stripPrefix(String address)
    {
        String prefix = String.format("%s:", getProtocol());
        return address.startsWith(prefix) ? address.substring(prefix.length()) : address;
    }

    /**
     * With protocol "sip", "alice" becomes "sip:alice" while "sip:alice" is returned as is, so the
     * pair from stripPrefix and addPrefix always covers both stored forms.
     */
    private String addPrefix(String address)
    {
        String prefix = String.format("%s:", getProtocol());
        return !address.startsWith(prefix) ? String.format("%s%s", prefix, address) : address;
    }

    /**
     * The folder column is not written. The id from insert is stored back on the same object, and
     * Android's insert returns -1 when the row cannot be written.
     */
    public Message2 insertMessage(Message2 message)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ADDRESS, message.address);
        cv.put(COLUMN_LOGNAME, message.login);
        cv.put(COLUMN_BODY, message.body);
        cv.put(COLUMN_RAW_BODY, message.header);
        cv.put(COLUMN_STATUS, message.status);
        cv.put(COLUMN_DATE, dateFormat.formatDate(message.date));
        cv.put(COLUMN_ATT_TYPE, message.attachmentType);
        // Only the tag that Message2.extractConfirmationTag takes from confirmationId with the
        // "~[ID:" marker is stored, which is the value findByDeliveryConfId later matches.
        cv.put(COLUMN_DELIVER_CONF_ID, Message2.extractConfirmationTag(message.confirmationId, "~[ID:"));

        message.id = database.insert(getTableName(), null, cv);

        return message;
    }

    /**
     * Returns the number of rows changed, 0 for a null message or an id with no row. The date
     * column is not in the values, so the stored date stays as inserted.
     */
    public final int updateMessage(Message2 message)
    {
        int res = 0;
        if (message != null)
        {
            ContentValues cv = new ContentValues();

            cv.put(COLUMN_ADDRESS, message.address);
            cv.put(COLUMN_LOGNAME, message.login);
            cv.put(COLUMN_BODY, message.body);
            cv.put(COLUMN_RAW_BODY, message.header);
            cv.put(COLUMN_STATUS, message.status);
            cv.put(COLUMN_ATT_TYPE, message.attachmentType);
            cv.put(COLUMN_DELIVER_CONF_ID, message.confirmationId);

            res = database.update(getTableName(), cv, "id = ?", new String[] { String.valueOf(message.id) });
        }
        return res;
    }

    /**
     * Matches rows under either form of the address and returns them oldest first through query().
     */
    public Vector<Message2> findByAddress(String address)
    {
        return query(String.format("%s = ? OR %s = ?", COLUMN_ADDRESS, COLUMN_ADDRESS),
             new String[] { stripPrefix(address), addPrefix(address) });
    }

    /**
     * Drops every stored message. The new schema makes address and login NOT NULL, so inserts with
     * either one null fail.
     */
    public void recreateTable()
    {
        database.execSQL("DROP TABLE IF EXISTS " + getTableName());
        database
                        .execSQL("CREATE TABLE messages (id integer primary key autoincrement, address text not null, body text, status text, "
                                         + "date date text, folder text, att_type text, delivery_conf_id text, login text not null, raw_body text "
                                         + ");");
    }

    public final void deleteById(long id)
    {
        database.delete(getTableName(), "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * A thread with a null address deletes nothing; otherwise every message stored under either
     * address form goes.
     */
    public void deleteThread(MessageThread chat)
    {
        String address = chat.address;

        if (address != null)
        {
            String whereClause = String.format("%s = ? OR %s = ?", COLUMN_ADDRESS, COLUMN_ADDRESS);
            String whereCond[] = { stripPrefix(address), addPrefix(address) };
            database.delete(getTableName(), whereClause, whereCond);
        }
    }

    /**
     * Deletion is by address, so every row sharing the message's address is removed, not just this
     * message; deleteById removes a single row.
     */
    public void deleteMessage(Message2 message)
    {
        String address = message.address;

        if (address != null)
        {
            String whereClause = String.format("%s = ? OR %s = ?", COLUMN_ADDRESS, COLUMN_ADDRESS);
            String whereCond[] = { stripPrefix(address), addPrefix(address) };
            database.delete(getTableName(), whereClause, whereCond);
        }
    }

    public Vector<MessageThread> getThreads()
    {
        long startTime = System.currentTimeMillis();
        // Grouped by address and ordered by date descending; the bare and prefixed forms of an
        // address yield one thread;
        // each then loads its messages with a separate query.
        Cursor c = database.query(true, getTableName(),
          getColumns(),
          null, null, COLUMN_ADDRESS, null, COLUMN_DATE + " desc", null);

        // The cursor's row count is only the initial capacity; threads are added just for rows
        // that pass the address checks below.
        Vector<MessageThread> messageThreads = new Vector<MessageThread>(c.getCount());
        MessageThread newThread = null;
        // Keys are bare addresses, so seen.add returns false for the second of "alice" and
        // "sip:alice" and only the first row met, in cursor order, makes a thread.
        Set<String> seen = new HashSet<String>();

        while (c.moveToNext())
        {
            // Index 1 is the address column in getColumns() order.
            String user = c.getString(1);
            if (user != null && seen.add(stripPrefix(user)))
            {
                // Each thread costs one more query through findByAddress, so fetching N threads
                // runs N + 1 queries.
                newThread = new MessageThread(findByAddress(user), getKind());
                messageThreads.add(newThread);
            }
        }

        c.close();

        Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - startTime) + "ms");
        return messageThreads;
    }

    /**
     * LIKE makes "%" and "_" in the id act as wildcards. Only the first matching row is read; null
     * comes back when none matches, and the cursor is closed on both paths.
     */
    public final Message2 findByDeliveryConfId(String deliveryConfId)
    {
        Cursor messages = database.query(true, getTableName(), getColumns(), COLUMN_DELIVER_CONF_ID + " LIKE ?",
      new String[] {deliveryConfId}, null, null, null, null);

        Message2 msg = null;
        if (messages.moveToFirst())
        {
            msg = readMessage(messages);
            messages.close();
        }else {
            messages.close();
        }

        return msg;
    }

    /**
     * Shared reader for the lookups: distinct rows, ordered by date ascending, each turned into a
     * message by readMessage and logged with the elapsed time.
     */
    protected final Vector<Message2> query(String whereCondition, String[] clauses)
    {
        long startTime = System.currentTimeMillis();
        Cursor c = database.query(true, getTableName(), getColumns(), whereCondition, clauses, null, null, COLUMN_DATE + " asc",  null);


        Vector<Message2> messages = new Vector<Message2>(c.getCount());
        while (c.moveToNext())
        {
            messages.add(readMessage(c));
        }

        c.close();

        Log.v(String.format("DbMessageRepository: fetching %s : %s - %d ms", whereCondition, Arrays.toString(clauses), System.currentTimeMillis() - startTime));

        return messages;
    }

    protected Message2 readMessage(Cursor c)
    {
        Date date = null;
        try
        {
            // A date that fails to parse is logged and left null, so the message is still built.
            date = DateUtils2.parseDate(c.getString(5), TimeZone.getDefault());
        }
        catch (ParseException e)
        {
            Log.e(e);
        }
        long id = c.getLong(0);
        int kind = getKind();
        String address = c.getString(1);
        String login = c.getString(2);
        String body = c.getString(3);
        int status = c.getInt(4);
        c.getString(6);
        int attType = c.getInt(7);
        String deliveryConfId = c.getString(8);
        String header = c.getString(9);
        // Every row becomes a TextMessage stamped with this repository's getKind(), whatever kind
        // it was saved with.
        return new TextMessage(id, kind, address, login, body, date, status, attType, deliveryConfId, header);
    }


    /**
     * Subclass hooks: getProtocol supplies the address prefix, getTableName the table for every
     * statement, and getKind the kind set on read messages and threads.
     */
    protected abstract String getProtocol();
    protected abstract String getTableName();
    protected abstract int getKind();
}
