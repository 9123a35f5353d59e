package com.merant;

import java.sql.SQLException;

/**
 * Identifies the application and the OEM that use a connection.
 */
public interface SlExtensionInterface
{
    public void setApplicationId(String applicationId) throws SQLException;

    public void setOemId(String oemId) throws SQLException;
}
