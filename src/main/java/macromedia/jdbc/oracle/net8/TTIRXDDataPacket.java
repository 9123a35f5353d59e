/*
 * Row data (TTC 7) and LOB data (TTC 14).
 * Rows in a reply: one CLR per column in column order, skipping the columns whose bit in
 * m_sentMask is clear (they repeat the previous row); an empty CLR is NULL.
 * Bind values in a request: one value per bind in bind order, in OracleInternalParameter's in-bind
 * encoding; an OUT-only bind sends the byte 0.
 * Out-binds in a reply: one value per bind with the OUT bit, in bind order, in the out-bind
 * encoding; a REF CURSOR (102) value is preceded by the describe of its columns as in
 * TTIDCBDataPacket.ColumnsStreamIn.
 * LOB data (TTC 14): one CLR; without columns or binds streamIn only keeps the reader and the
 * caller reads the CLR.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.jdbc.oracle.OracleInternalParameterSet;
import macromedia.util.UtilException;

public class TTIRXDDataPacket extends TTIDataPacket {

    public byte[] m_sentMask;
    public boolean isPLSQLBlock;

    private OracleImplConnection connection;
    private BaseColumn[] columns;
    private OracleInternalParameterSet parameters;
    private OracleDataProvider provider;

    private byte[][] rows;
    private int[] lens;
    private int rowOffset;
    private final byte[][] holder = new byte[1][];

    public TTIRXDDataPacket(BaseColumn[] columns, OracleImplConnection connection, boolean oall7) {
        this(7, connection, oall7);
        this.columns = columns;
    }

    public TTIRXDDataPacket(OracleInternalParameterSet parameters, OracleImplConnection connection, boolean b) {
        this(7, connection, b);
        this.parameters = parameters;
    }

    public TTIRXDDataPacket(OracleInternalParameterSet parameters, OracleImplConnection connection, boolean b,
            boolean oall7) {
        this(parameters, connection, b);
    }

    public TTIRXDDataPacket(OracleImplConnection connection, boolean b) {
        this(7, connection, b);
    }

    public TTIRXDDataPacket(int ttc, OracleImplConnection connection, boolean b) {
        this.TTCCode = ttc;
        this.connection = connection;
    }

    public void setBaseExceptions(BaseExceptions exceptions) {
    }

    public void setParameterBindings(OracleInternalParameterSet bindings) {
    }

    public void setParameters(OracleInternalParameterSet parameters) {
        this.parameters = parameters;
    }

    public void reset(BaseColumn[] columns) {
        this.columns = columns;
    }

    public void setCurrentRow(byte[][] rows, int[] lens, int offset) {
        this.rows = rows;
        this.lens = lens;
        this.rowOffset = offset;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        if (TTCCode == 14) {
            OracleInternalParameter p = parameters.paramSet[0];
            dc.writeCLR(p.m_nativeDataIn, p.m_nativeDataInOffset, p.m_nativeDataInLength);
            return;
        }
        for (int i = 0; i < parameters.getNumParams(); i++) {
            OracleInternalParameter p = parameters.paramSet[i];
            if ((p.m_direction & OracleInternalParameter.IN) != 0) {
                p.writeData(dc);
            } else {
                dc.writeZero();
            }
        }
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        provider = dp;
        if (columns != null) {
            readRow(dp);
        } else if (parameters != null) {
            for (int i = 0; i < parameters.getNumParams(); i++) {
                OracleInternalParameter p = parameters.paramSet[i];
                if ((p.m_direction & OracleInternalParameter.OUT) == 0) {
                    continue;
                }
                if (p.m_nativeBindType == 102) {
                    TTIDCBDataPacket dcb = new TTIDCBDataPacket(connection);
                    dcb.ColumnsStreamIn(dp);
                    p.m_columnDescriptions = dcb.getColumns();
                }
                p.readData(dp);
            }
        }
    }

    private boolean isSent(int i) {
        return m_sentMask == null || (m_sentMask[i / 8] & (1 << (i % 8))) != 0;
    }

    private void readRow(OracleDataProvider dp) throws UtilException, SQLException {
        int n = columns.length;
        for (int i = 0; i < n; i++) {
            OracleColumn col = (OracleColumn) columns[i];
            if (rows != null) {
                int k = rowOffset + i;
                if (!isSent(i)) {
                    if (k >= n) {
                        rows[k] = (rows[k - n] == null) ? null : rows[k - n].clone();
                        lens[k] = lens[k - n];
                    }
                    continue;
                }
                holder[0] = (rows[k] != null) ? rows[k] : new byte[Math.max(col.m_defineMaxLength, 1)];
                lens[k] = dp.readCLR(holder);
                rows[k] = holder[0];
            } else if (isSent(i)) {
                col.data = dp.readCLR(Math.max(col.m_defineMaxLength, 1));
                col.len = col.data.length;
                col.indicator = (col.len > 0) ? 0 : -1;
            }
        }
    }

    public int readRXDDataInBuffer(byte[] buffer, int offset, BaseExceptions exceptions) throws SQLException {
        try {
            return provider.readCLRInBuf(buffer, offset, buffer.length - offset);
        } catch (UtilException e) {
            throw exceptions.getException(e);
        }
    }

    public byte[] readRXDDataWithoutIndicator(int maxSize, BaseExceptions exceptions) throws SQLException {
        try {
            return provider.readCLR(maxSize);
        } catch (UtilException e) {
            throw exceptions.getException(e);
        }
    }
}
