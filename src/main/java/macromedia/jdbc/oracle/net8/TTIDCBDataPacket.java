package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.util.UtilException;

/**
 * TTI DCB sent by the oracle server.
 */
public class TTIDCBDataPacket extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   1.2.1.0  $";

    private OracleImplConnection m_connection;

    private BaseColumn[] m_columns;

    /**
     * Creates a DCB packet that reads its columns through the given connection.
     */
    public TTIDCBDataPacket(OracleImplConnection connection) {

        // This class's TTC Code
        this.TTCCode = 3;
        // This class's TTI Function Code, that is specific to TTI FUN Data
        // Packets
        this.FUNCode = 16;
        this.m_connection = connection;
    }

    /**
     * Input stream this class
     */
    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {

        dp.skipCLR();

        dp.readB4();

        ColumnsStreamIn(dp);
    }

    public void ColumnsStreamIn(OracleDataProvider dp) throws UtilException, SQLException {

        short ncol = dp.readB2();
        m_columns = new BaseColumn[ncol];

        dp.readByte();

        for (short i = 0; i < ncol; i++) {
            m_columns[i] = TTIFUN_ODNY.readColumn(m_connection, dp);
        }
        dp.skipVCS();
        if (m_connection.oracleServerVersion >= 1000000000L) {
            dp.readB4();
            dp.readB4();
        }
    }

    /**
     * TTI DCB packet is only streamed in.
     */
    public void streamOut(OracleDataConsumer dc) throws UtilException {}

    public BaseColumn[] getColumns() {
        return m_columns;
    }
}
