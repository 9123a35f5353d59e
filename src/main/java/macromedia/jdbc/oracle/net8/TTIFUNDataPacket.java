package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

/**
 * TTI function packets abstract class
 */
public abstract class TTIFUNDataPacket extends TTIDataPacket {
    
    private static String footprint="$Revision:   3.2.2.0  $";
    
    public int FUNCode;
    
    /** For streaming out the TTI DATA object
     * @throws UtilException 
     */
    public abstract void streamOut(OracleDataConsumer dc)
    throws UtilException;
    
    /**
     * For streaming in the message to the TTI MSG object
     * @throws SQLException 
     * @throws UtilException 
     */
    public abstract void streamIn(OracleDataProvider dp)
    throws UtilException, SQLException;
    
}
