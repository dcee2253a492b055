/*
 * Concrete login-keyed repository over the "messages" table, using the "sip" address prefix and
 * kind 0 for every message and thread it reads.
 */
package com.ralretra.messages;

public final class SipMessageRepository extends LocalMessageRepository {
    @Override
    protected final String getProtocol()
    {
        return "sip";
    }

    @Override
    protected final String getTableName()
    {
        return "messages";
    }

    @Override
    protected final int getKind()
    {
        return 0;
    }
}
