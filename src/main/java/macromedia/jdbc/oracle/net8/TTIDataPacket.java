package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.util.UtilException;

public abstract class TTIDataPacket {

    private static String footprint = "$Revision:   3.14.3.0  $";
    public int TTCCode;

    /**
     * Streams out the TTI DATA object
     */
    public abstract void streamOut(OracleDataConsumer dc) throws UtilException, SQLException;

    /**
     * Streams in the message to the TTI MSG object
     */
    public abstract void streamIn(OracleDataProvider dp) throws UtilException, SQLException;

}
