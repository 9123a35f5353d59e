package macromedia.jdbc.extensions;

/**
 * JDBC connection extensions.
 * 
 * Addition of the transaction snapshot isolation level.
 */
public class ExtConstants
{

	static final String footprint = "$Revision:   1.0.2.0  $";

    /** Constant indicating that transactions for the connection can be
	    executed using snapshot isolation.
     */
    public static final int TRANSACTION_SNAPSHOT                                = 16;
}
