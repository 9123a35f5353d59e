package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * JDBC connection extensions.
 */
public
interface ExtDatabaseMetaData
{
    static final String footprint = "$Revision:   1.1.2.0  $";
    
    //===============================================================   
    // DatabaseMetaData level 
	//===============================================================   

    /** Retrieve the maximum length of the client application name we can store
	for this connection. */
    public int getClientApplicationNameLength() throws SQLException;

    /** Retrieve the maximum length of the client host name we can store
	for debugging and accounting purposes for this connection. */
    public int getClientHostNameLength() throws SQLException;

    /** Retrieve the maximum length of the client user name we can store
	for debugging and accounting purposes for this connection. */
    public int getClientUserLength() throws SQLException;

    /** Retrieve the maximum length of the client accounting info we can store
	for debugging and accounting purposes for this connection. */
    public int getClientAccountingInfoLength() throws SQLException;

}
