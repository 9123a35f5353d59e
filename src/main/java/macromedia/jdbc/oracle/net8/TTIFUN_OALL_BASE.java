/*
 * Holds the state shared by the oall7 and oall8 request packets: cursor id, option bits, statement
 * text with a cached encoding, array size, select flag, out vector and bound parameters. Callers
 * set these through the accessors. Subclasses read the fields directly in their own streamOut and
 * streamIn, which are empty here. reset prepares the packet for another cursor but keeps the
 * statement text, parameters and select flag.
 */
package macromedia.jdbc.oracle.net8;

import java.sql.SQLException;

import macromedia.jdbc.oracle.OracleImplConnection;
import macromedia.jdbc.oracle.OracleInternalParameterSet;
import macromedia.util.UtilException;

/**
 * Base class of the oall7 and oall8 function packets.
 */
public class TTIFUN_OALL_BASE extends TTIFUNDataPacket {

    private static String footprint = "$Revision:   1.0.2.0  $";

    protected OracleImplConnection m_connection;
    protected short m_cid; // the "cursor ID"
    /**
     * Starts as OPTPARSE|OPTEXECUTE|OPTNOPLSQL, that is 0x0001|0x0020|0x8000 = 0x8021.
     */
    protected int m_options = OPT_PARSE_EXECUTE_NOPLSQL;
    protected String m_sqlStmt = "";
    /**
     * Encoding of m_sqlStmt, filled on first use by getCommandTextAsBytes and cleared by
     * setCommandText.
     */
    private byte[] m_SQLStmtBytes;
    /**
     * Only oall8 sends this value; oall7 carries its iteration count in its own in vector instead.
     */
    protected int m_arraySize = 1;
    protected boolean m_isSelect;
    protected int[] m_outVector;
    protected OracleInternalParameterSet parameters = null;
    protected int m_boundParamCount;

    protected boolean isStoredProcCall;

    public static final int OPTPARSE = 0x0001;

    public static final int OPTBIND = 0x0008;

    public static final int OPTDEFINE = 0x0010;

    public static final int OPTEXECUTE = 0x0020;

    public static final int OPTFETCH = 0x0040;

    public static final int OPTCANCEL = 0x0080;

    public static final int OPTCOMMIT = 0x0100;

    public static final int OPTAXACTFE = 0x0200;

    public static final int OPTSNDIOV = 0x0400;

    public static final int OPTDSY = 0x2000;

    public static final int OPTNOPLSQL = 0x8000;

    public static final int OPT_PARSE_EXECUTE_NOPLSQL = OPTPARSE | OPTEXECUTE | OPTNOPLSQL;

    public TTIFUN_OALL_BASE(OracleImplConnection connection) {

        // This class's TTC Code
        this.TTCCode = 3;

        this.m_connection = connection;

        this.m_arraySize = 1;
    }

    /**
     * Restores the default options and an array size of 1 and clears the stored-procedure flag;
     * the statement text, cached bytes, parameters and m_isSelect keep their values.
     */
    public void reset(short cid) {
        m_arraySize = 1;
        m_options = OPT_PARSE_EXECUTE_NOPLSQL;
        m_cid = cid;
        isStoredProcCall = false;
    }

    /**
     * No-op here; oall7 overrides this and setArraySize to size its own arrays and in vector.
     */
    public void setDefineArraySize(int definedColCount) {
    }

    public void setArraySize(int arraySize) {
    }

    public void setIsStoredProcCall(boolean isStoredProcCall) {
        this.isStoredProcCall = isStoredProcCall;
    }

    public void streamOut(OracleDataConsumer dc) throws UtilException {
    }

    public void streamIn(OracleDataProvider dp) throws UtilException, SQLException {
    }

    /**
     * The first call encodes with this consumer's transliterator; later calls return the same
     * bytes until setCommandText replaces the text.
     */
    public byte[] getCommandTextAsBytes(OracleDataConsumer dc) throws UtilException {
        if (m_SQLStmtBytes == null) {
            m_SQLStmtBytes = dc.getTransliterator().encode(m_sqlStmt);
        }

        return m_SQLStmtBytes;
    }

    // Sets the SQL text and drops its cached encoding.
    public void setCommandText(String sqlStmt) {
        m_sqlStmt = sqlStmt;
        m_SQLStmtBytes = null;
    }

    public int getOptions() {
        return m_options;
    }

    /**
     * True when any bit of mask is set, so OPTPARSE|OPTBIND matches if either bit is on; a mask of
     * 0 is always false.
     */
    public boolean IsOptionOn(int mask) {
        if ((m_options & mask) != 0) {
            return true;
        }

        return false;
    }

    /**
     * ORs the bits in and keeps those already set, whereas setOptions replaces the whole value.
     */
    public void addToOptions(int options) {
        m_options |= options;
    }

    public void setOptions(int options) {
        m_options = options;
    }

    public int getArraySize() {
        return m_arraySize;
    }

    public OracleInternalParameterSet getParameters() {
        return parameters;
    }

    public void setIsSelect(boolean isSelect) {
        this.m_isSelect = isSelect;
    }

    public short getCursorID() {
        return m_cid;
    }

    public void setCursorID(short cid) {
        this.m_cid = cid;
    }

    public void setParameters(OracleInternalParameterSet newParameters) {
        this.parameters = newParameters;
    }
}
