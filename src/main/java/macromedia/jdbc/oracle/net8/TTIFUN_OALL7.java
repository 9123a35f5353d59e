/*
 * Builds the oall7 request for a cursor and reads back its out vector. Callers reset the packet
 * with a cursor id, may set the iteration count, then set the define count and fill each define
 * column through defineCol. streamOut writes the options, the cursor id and a header of presence
 * flag and count pairs. It follows them with the statement text, the seven in-vector values, the
 * define descriptors and the bind descriptors, in that same order. Options, statement text and
 * parameters come from TTIFUN_OALL_BASE, and streamIn stores the returned integers in m_outVector.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameter;
import macromedia.util.UtilException;

/**
 * TTIFUN_OALL7 builds and sends an oall7 function packet.
 */
public class TTIFUN_OALL7 extends TTIFUN_OALL_BASE {

    private static String footprint = "$Revision:   3.21.1.1  $";

    /**
     * Seven values sent after the statement text; only entry 1, the iteration count, changes after
     * construction.
     */
    private int[] inVector;
    private int[] BcaDataType, BcaPrecision, BcaScale, BcaMaxlength, BcaCharSet, BcaCharForm;
    /**
     * Number of define descriptors written; the Bca arrays may be longer, and only the first
     * definedColCount entries are sent.
     */
    private int definedColCount;

    private byte[] sqlStmtBytes = null;

    private static final byte[] emptyByteArray = new byte[0];

    /**
     * Creates a new instance of this class
     */
    public TTIFUN_OALL7(OracleImplConnection connection) {

        super(connection);
        this.FUNCode = 71;

        inVector = new int[7];
        inVector[0] = 1; // statement
        inVector[1] = 1; // iteration
        inVector[2] = 0; // row count
        inVector[3] = 0; // 0
        inVector[4] = 0; // pre_parse_sql_size
        inVector[5] = 0; // cursor id addr
        inVector[6] = 0;

        // Sized 2, so the first request announces an out vector of length 2; streamIn replaces it
        // with whatever length the server returns.
        m_outVector = new int[2];

        definedColCount = 0;
        BcaDataType = null;

    }

    /**
     * Leaves the Bca arrays allocated for reuse; with the count at 0, none of them is sent until
     * setDefineArraySize runs again.
     */
    public void reset(short cid) {
        super.reset(cid);
        inVector[1] = 1; // iteration
        definedColCount = 0;
    }

    public void setArraySize(int arraySize) {
        // Unlike the base field m_arraySize, which this class never sends, the count goes into the
        // in vector.
        inVector[1] = arraySize;
    }

    public void setDefineArraySize(int size) {
        definedColCount = size;
        // The arrays only grow: a call with 5 and then with 3 keeps the 5-slot arrays and streams
        // only their first 3 entries.
        if (BcaDataType == null || definedColCount > BcaDataType.length) {
            BcaDataType = new int[definedColCount];
            BcaPrecision = new int[definedColCount];
            BcaScale = new int[definedColCount];
            BcaMaxlength = new int[definedColCount];
            BcaCharSet = new int[definedColCount];
            BcaCharForm = new int[definedColCount];
        }
    }

    /**
     * Positions are 1-based and must lie within the current array size; setDefineArraySize must
     * run first, because the arrays start out null.
     */
    public void defineCol(int position, int dataType, int precision, int scale, int maxLength, int charSet,
            int charForm) {
        BcaDataType[position - 1] = dataType;
        BcaPrecision[position - 1] = precision;
        BcaScale[position - 1] = scale;
        BcaMaxlength[position - 1] = maxLength;
        BcaCharSet[position - 1] = charSet;
        BcaCharForm[position - 1] = charForm;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
        byte[] sqlStmtBytes;

        // no parameters, so clear the bind option
        if (parameters == null || parameters.getNumParams() == 0) {
            // Masking with 0xfff7 clears OPTBIND (0x0008); for example 0x8029 becomes 0x8021.
            m_options &= 0xfff7;
        }

        // Non-select statements under auto-commit carry the OPTCOMMIT bit.
        if (m_connection.connection.exposedAutoCommitMode && !m_isSelect) {
            dc.writeB4(m_options + OPTCOMMIT);
        } else {
            dc.writeB4(m_options);
        }

        dc.writeB2(m_cid);

        int len;

        // Without OPTPARSE no statement text is sent and its length is 0.
        if ((m_options & OPTPARSE) == 0) {
            sqlStmtBytes = emptyByteArray;
            len = 0;
        } else {
            sqlStmtBytes = getCommandTextAsBytes(dc);

            // If the encoding takes two bytes for one character, a one-character statement reports
            // 2 here but 1 in the other branch.
            if (m_connection.wireCSmatchesOracleCS) {
                len = sqlStmtBytes.length;
            } else {
                len = m_sqlStmt.length();
            }
        }

        dc.writeBoolean(len > 0);
        dc.writeB4(len);

        dc.writeZeros(2);

        dc.writeBoolean(inVector.length > 0);
        dc.writeB4(inVector.length); // number of in vectors

        if (m_outVector != null && m_outVector.length > 0) {
            dc.writeBoolean(true);
            dc.writeB4(m_outVector.length);
        } else {
            dc.writeZeros(2);
        }

        dc.writeZero();

        // The define count is announced only when OPTDEFINE is set, and the define descriptors
        // below use the same test.
        if ((m_options & OPTDEFINE) != 0) {
            dc.writeBoolean(definedColCount > 0);
            dc.writeB4(definedColCount);
        } else {
            dc.writeZeros(2);
        }

        if (parameters != null && parameters.getNumParams() > 0) {
            dc.writeBoolean(true);
            dc.writeB4(parameters.getNumParams()); // bind array size
        } else {
            dc.writeZeros(2);
        }

        // With matching character sets the text is written raw, even when empty; otherwise
        // writeCLR is used, and empty text writes nothing.
        if (m_connection.wireCSmatchesOracleCS) {
            dc.writeBytes(sqlStmtBytes, 0, sqlStmtBytes.length);
        } else {
            if (sqlStmtBytes.length > 0) {
                dc.writeCLR(sqlStmtBytes, 0, sqlStmtBytes.length);
            }
        }

        for (int i = 0; i < inVector.length; i++) {
            dc.writeB4(inVector[i]);
        }

        if ((m_options & OPTDEFINE) != 0) {
            for (int i = 0; i < definedColCount; i++) {

                // Byte casts keep only the low 8 bits, so a precision of 300 would go out as 44.
                dc.writeByte((byte) BcaDataType[i]);
                dc.writeByte((byte) 1); // conversion flag
                dc.writeByte((byte) BcaPrecision[i]);
                dc.writeByte((byte) BcaScale[i]);
                dc.writeB4(BcaMaxlength[i]);
                dc.writeZeros(2); // max char len
                // Type 109 sends the fixed 16-byte array with its length ahead of it, then a
                // conversion flag and the character set id as two-byte values and a zero form.
                // Other types send two zeros, the set id and the form byte.
                if (BcaDataType[i] == 109) {
                    // type descriptor, conversion flag, character set id and form
                    byte[] a = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x2, 0x1, 0 };
                    dc.writeB4(16);
                    dc.writeCLR(a, 0, a.length);
                    dc.writeB2((short) 1); // conversion flag.
                    dc.writeB2((short) (BcaCharSet[i])); // character set id
                    dc.writeZero(); // character set form
                } else {
                    dc.writeZeros(2);
                    dc.writeB2((short) BcaCharSet[i]);
                    dc.writeByte((byte) BcaCharForm[i]);
                }

                // Servers at or above this version number get one extra zero byte per define
                // descriptor; the bind loop applies the same test.
                if (m_connection.oracleServerVersion >= 900000000L) {
                    dc.writeZero(); // oalof_lob_prefetch_len
                }
            }
        }

        if (parameters != null && parameters.getNumParams() > 0) {
            for (int i = 0; i < parameters.getNumParams(); i++) {
                // Descriptors are taken from paramSet in index order, up to getNumParams.
                OracleInternalParameter param = parameters.paramSet[i];

                dc.writeByte((byte) param.m_nativeBindType);
                dc.writeByte((byte) 1); // conversion flag
                dc.writeByte((byte) param.m_precision);
                dc.writeByte((byte) param.m_scale);
                dc.writeB4(param.m_maxlen);
                dc.writeZeros(4); // max char len and oacal_bind address
                dc.writeB2((short) param.m_charSetId); // character set id
                dc.writeByte((byte) param.m_charSetForm); // character set form

                if (m_connection.oracleServerVersion >= 900000000L) {
                    dc.writeZero(); // oalof_lob_prefetch_len
                }
            }
        }
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
        short cursorVector = dp.readB2();

        // The array is reused when the length matches, so values from the previous call are
        // overwritten in place.
        if (m_outVector == null || cursorVector != m_outVector.length) {
            // A negative count throws NegativeArraySizeException, and a count of 0 leaves an empty
            // vector.
            m_outVector = new int[cursorVector];
        }

        for (int num_left = 0; num_left < cursorVector; num_left++) {
            m_outVector[num_left] = dp.readB4();
        }
    }
}
