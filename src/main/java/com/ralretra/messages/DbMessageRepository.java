/*
 * Replaces the address-based lookups, deletes and thread listing of BaseMessageRepository with
 * exact matches on the login column, without any protocol prefix handling. Inserts, updates, reads
 * and deletion by id or delivery id are inherited unchanged.
 */
package com.ralretra.messages;

import android.database.Cursor;

import com.ralretra.commons.util.Log;

import java.util.Vector;

/**
 * Database messages repository that finds and groups messages and threads by login instead of address.
 */
public abstract class DbMessageRepository extends BaseMessageRepository
{
    @Override
    public Vector<Message2> findByAddress(String address)
    {
        // The argument is compared with the login column, not the address; getThreads passes a
        // login here.
        return query(String.format("%s = ?", COLUMN_LOGNAME), new String[] { address });
    }

    @Override
    public void deleteThread(MessageThread chat)
    {
        // The thread is identified by the login of its last message; when that login is null
        // nothing is deleted.
        String login = chat.getLastMessage().login;

        if (login != null)
        {
            String whereClause = String.format("%s = ?", COLUMN_LOGNAME);
            String whereCond[] = { login };
            database.delete(getTableName(), whereClause, whereCond);
        }
    }

    @Override
    public void deleteMessage(Message2 message)
    {
        // Removes every message with the same login, not only this one.
        String login = message.login;
        if (login != null)
        {
            String whereClause = String.format("%s = ?", COLUMN_LOGNAME);
            String whereCond[] = { login };
            database.delete(getTableName(), whereClause, whereCond);
        }
    }

    @Override
    public Vector<MessageThread> getThreads()
    {
        long startTime = System.currentTimeMillis();
        // Rows are grouped by login, newest first, giving one row per distinct login.
        Cursor c = database.query(true, getTableName(), getColumns(), null, null, COLUMN_LOGNAME, null, COLUMN_DATE + " desc", null);

        Vector<MessageThread> messageThreads = new Vector<MessageThread>(c.getCount());
        MessageThread newThread = null;

        while (c.moveToNext())
        {
            // Index 2 is the login column in getColumns() order.
            String login = c.getString(2);
            if (login != null)
            {
                // One extra query per login, loading that conversation oldest first.
                newThread = new MessageThread(findByAddress(login), getKind());
                messageThreads.add(newThread);
            }
        }

        c.close();

        Log.i("DbMessageRepository: fetching threads took: " + (System.currentTimeMillis() - startTime) + "ms");
        return messageThreads;
    }
}
