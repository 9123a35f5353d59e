/*
 * Declares a statement extension with a setter and getter for a long data cache size.
 */
package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * JDBC statement extensions.
 */
public
interface ExtStatement
{
    static final String footprint = "$Revision:   1.0.2.0  $";

    public void setLongDataCacheSize(int size)  throws SQLException;
    
    public int getLongDataCacheSize()  throws SQLException;

}
