package macromedia.jdbc.extensions;

import java.sql.SQLException;

/**
 * JDBC connection extensions.
  */
public
interface ExtConnection
{
    static final String footprint = "$Revision:   1.2.1.0  $";
    
    //===============================================================   
    // Connection level 
	//===============================================================   

	/**
	 * Sets the client application name for the connection.
	 * This method can be called at any point in the connection. 
	 */
    public void setClientApplicationName( String name ) throws SQLException;

	/**
	 * Gets a client application name's value for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public String getClientApplicationName()  throws SQLException;
	
	/**
	 * Sets the client host name for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public void setClientHostName( String name ) throws SQLException;

	/**
	 * Gets a client host name's value for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public String getClientHostName()  throws SQLException;

	/**
	 * Sets the client user name for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public void setClientUser( String name ) throws SQLException;

	/**
	 * Gets a client user name's value for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public String getClientUser()  throws SQLException;

	/**
	 * Sets the client accounting info for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public void setClientAccountingInfo( String name ) throws SQLException;

	/**
	 * Gets a client accounting info's value for the connection.
	 * This method can be called at any point in the connection. 
	 */
	public String getClientAccountingInfo()  throws SQLException;

	/**
	 * Aborts connection immediately without waiting for any process to close.
	 */
	public void abortConnection()  throws SQLException;

	

}
