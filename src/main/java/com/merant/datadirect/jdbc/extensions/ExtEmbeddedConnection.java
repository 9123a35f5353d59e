package com.merant.datadirect.jdbc.extensions;

import java.sql.SQLException;

/**
 * A connection that stays locked until it is unlocked with the code of an
 * embedding application.
 */
public interface ExtEmbeddedConnection
{
    public boolean unlock(String unlockCode) throws SQLException;
}
