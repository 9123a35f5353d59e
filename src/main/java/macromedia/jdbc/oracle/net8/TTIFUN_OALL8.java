package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.util.UtilException;

/**
 * TTIFUN_OALL8 builds and sends an oall8 function packet.
 */
public class TTIFUN_OALL8 extends TTIFUN_OALL_BASE {

    private static String footprint = "$Revision:   1.4.1.1  $";

    public TTIFUN_OALL8(OracleImplConnection connection) {
        super(connection);

        this.FUNCode = 94;
    }

    /**
     * Sets the array size to use in an array insert
     *
     * @param arraySize the number of rows to process in a single pass.
     */
    public void setArraySize(int arraySize) {
        this.m_arraySize = arraySize;
    }

    /**
     * Converts and streams out the data from this object to Data Consumer.
     */
    public void streamOut(OracleDataConsumer dc) throws UtilException {
        String sqlStmt = null;
        byte[] sqlStmtBytes;

        // no parameters, so clear the bind option
        if (parameters == null || parameters.getNumParams() == 0) {
            m_options &= 0xfff7;
        }

        if (m_connection.connection.exposedAutoCommitMode && !m_isSelect) {
            dc.writeB4(m_options + OPTCOMMIT);
        } else {
            dc.writeB4(m_options);
        }

        dc.writeB4(m_cid);

        if ((m_options & OPTPARSE) == 0) {
            sqlStmt = "";
            sqlStmtBytes = null;
        } else {
            sqlStmt = m_sqlStmt;
            sqlStmtBytes = getCommandTextAsBytes(dc);
        }

        dc.writeBoolean(sqlStmt.length() > 0);
        if (m_connection.wireCSmatchesOracleCS) {
            dc.writeB4(sqlStmtBytes != null ? sqlStmtBytes.length : 0);
        } else {
            dc.writeB4(sqlStmt.length());
        }

        dc.writeBoolean(true);
        dc.writeB4(13); // in vector

        dc.writeZeros(4);

        if (isStoredProcCall) {
            dc.writeB4(32760);
        } else {
            dc.writeB4(Integer.MAX_VALUE);
        }

        if (parameters != null && parameters.getNumParams() > 0) {
            dc.writeBoolean(true);
            dc.writeB4(parameters.getNumParams()); // bind array size
        } else {
            dc.writeZeros(2);
        }

        dc.writeZeros(5);

        if (m_connection.oracleServerVersion >= 900000000L) {
            dc.writeZeros(2);
        }

        if (m_connection.wireCSmatchesOracleCS) {
            if (sqlStmtBytes != null) {
                dc.writeBytes(sqlStmtBytes, 0, sqlStmtBytes.length);
            }
        } else {
            if (sqlStmtBytes != null && sqlStmtBytes.length > 0) {
                dc.writeCLR(sqlStmtBytes, 0, sqlStmtBytes.length);
            }
        }

        dc.writeB4(((m_options & OPTPARSE) == 0) ? 0 : 1);
        dc.writeB4(m_arraySize);
        dc.writeZeros(5);

        dc.writeB4(m_isSelect ? 1 : 0);
        dc.writeZeros(5);

        if (parameters != null && parameters.getNumParams() > 0) {
            for (int i = 0; i < parameters.getNumParams(); i++) {
                OracleInternalParameter param = parameters.paramSet[i];

                dc.writeByte((byte) param.m_nativeBindType);
                dc.writeByte((byte) 1);// conversion flag
                dc.writeByte((byte) param.m_precision);
                dc.writeByte((byte) param.m_scale);
                dc.writeB4(param.m_maxlen);
                dc.writeZeros(4); // max char len and oacal_bind address

                dc.writeB2((short) param.m_charSetId); // character set id

                dc.writeByte((byte) param.m_charSetForm); // character set form

                if (m_connection.oracleServerVersion >= 900000000L) {
                    dc.writeZero(); // alof_lob_prefetch_len
                }
            }
        }
    }

    /**
     * Converts and streams in the data from Input DataProvider to this TTIFUN object
     * @throws SQLException 
     */
    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        short cursorVector = dp.readB2();

        if (m_outVector == null || cursorVector != m_outVector.length) {
            m_outVector = new int[cursorVector];
        }

        for (int num_left = 0; num_left < cursorVector; num_left++) {
            m_outVector[num_left] = dp.readB4();
        }

        // the cursor id is the third entry of the out vector
        m_cid = (short) m_outVector[2];

        dp.readB2();

        short cursors_used = dp.readB2();
        for (int j = 0; j < cursors_used; ++j) {
            dp.readB4();
            dp.skipVCS();
            dp.readB2();
        }
    }
}
