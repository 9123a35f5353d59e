/*
 * One request to the server and the token loop over its reply. submitRequest takes the socket over
 * (buffering another reader's unread reply), writes the message and leaves the reply for
 * processReply, which reads tokens until the next result (mode 1), to the end of the reply
 * (mode 3), or past the counts and results of triggers to the statement's own count (mode 5).
 * Rows are read whole by getRow; long columns are cached in the column's temp buffer. A server
 * ERROR is thrown once the DONE token that follows it has been read, so the reply stays aligned.
 */
package macromedia.jdbc.sqlserver.tds;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerColumn;
import macromedia.jdbc.sqlserver.SQLServerImplConnection;
import macromedia.jdbc.sqlserver.SQLServerImplStatement;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;
import macromedia.util.UtilVectorUnsynced;

/**
 * Subclasses supply only writeRequest, plus overrides of the prepare hooks near the end. The reply
 * state below is reset by each submitRequest and consumed by processReply and getRow.
 */
public abstract class TDSRequest
{
    public TDSConnection conn;
    protected SQLServerByteOrderedDataReader reader;
    protected SQLServerByteOrderedDataWriter writer;

    /** TDS packet type of the request. */
    protected int messageType;

    /** Long (text, ntext, image) flag per column of the current result, 0-based. */
    public boolean[] currentIsLongOfColumns = new boolean[0];

    /** Set once a prepare has been sent; the handle comes back in prepareHandleParam. */
    public boolean prepareSubmitted;
    /**
     * Null for requests that never prepare. Set up by subclasses that do prepare.
     */
    public TDSRPCParameter prepareHandleParam;

    // the current result
    protected SQLServerColumn[] columns = new SQLServerColumn[0];
    /**
     * Rebuilt for each COLMETADATA token, so after a later result it describes that result's
     * columns and no longer the first one's.
     */
    protected BaseColumns columnDescriptions;
    /**
     * The four-entry TYPE_INFO (type, max length, precision, scale) of each column. getRow needs
     * it to decode every ROW of the current result.
     */
    private int[][] columnTypeInfo = new int[0][];
    /**
     * 0 right after a submit, 1 once the reply has no more results, 2 for a result set, 3 for an
     * update count.
     */
    private int resultType = 1;
    /**
     * -1 until a DONE token with its count bit set has been read.
     */
    private int numRowsAffected;
    /**
     * True between a COLMETADATA token and the DONE that ends its rows. processReply first skips
     * any rows left over, so that it resumes at a token boundary.
     */
    boolean inRows;
    /**
     * True when the reader has consumed the whole reply message. The token loops stop there
     * instead of reading past the end.
     */
    private boolean replyDone = true;
    /**
     * A one-token pushback: -1 means empty. getRow and processReply put back a COLMETADATA or a
     * token they only looked at.
     */
    private int pushedToken = -1;

    // output of procedures
    protected int returnStatus;
    protected boolean hasReturnStatus;
    /**
     * BaseData of each RETURNVALUE, in reply order. Leading outputs such as a prepare handle come
     * before the user's.
     */
    protected UtilVectorUnsynced returnValues = new UtilVectorUnsynced();

    /**
     * Server errors are held here, chained in arrival order, until a DONE token, so they are
     * thrown only at a token boundary.
     */
    private SQLException pendingException;
    protected BaseWarnings warnings;

    protected TDSRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                         SQLServerByteOrderedDataWriter writer)
    {
        this.conn = conn;
        this.reader = reader;
        this.writer = writer;
    }

    /** Writes the body of the request message. */
    protected abstract void writeRequest() throws UtilException, SQLException;

    //--------------------------------------------------------------- sending

    /** Takes the socket over for this request's reader. */
    protected void clearReplyChannel() throws SQLException
    {
        // The connection shares one socket among requests. A reader that has not finished its
        // reply must be read into memory before this request writes.
        SQLServerByteOrderedDataReader current = conn.currentlyRegisteredReader;
        try {
            if (current != null && current != reader) {
                boolean buffered = false;
                try {
                    // Any failure while buffering counts as not buffered, which surfaces as error
                    // 6091 rather than as the underlying exception.
                    buffered = current.bufferAllData();
                } catch (Exception e) {
                }
                if (!buffered)
                    throw conn.exceptions.getException(6091);
            }
            // Drops any bytes left in this request's own reader from an earlier reply.
            reader.empty();
        } catch (UtilException e) {
            throw reader.getException(e);
        }
        // Registered only after the old reader has been buffered, so a failure leaves the previous
        // owner in place.
        conn.currentlyRegisteredReader = reader;
    }

    public void submitRequest(SQLServerImplStatement statement) throws SQLException
    {
        // the rest of this request's last reply may still hold output values (a prepare handle)
        discardReplyBytes();
        // Must come after the discard above: discarding reads through this request's own reader,
        // which clearReplyChannel may already have emptied.
        clearReplyChannel();
        try {
            // Serializes writers sharing the same writer object, so two requests' packets never
            // interleave on the wire.
            synchronized (writer) {
                writer.messageType = messageType;
                writeRequest();
                writer.send();
            }
        } catch (UtilException e) {
            throw reader.getException(e);
        }
        // The reply state is reset only after the send succeeded, so a failed write leaves the
        // previous reply's values intact.
        reader.receive();
        // Marks this request as the reader's owner. discardReplyBytes then drains only a reply
        // that belongs to it.
        reader.owner = this;
        replyDone = false;
        inRows = false;
        pushedToken = -1;
        resultType = 0;
        numRowsAffected = -1;
        hasReturnStatus = false;
        returnValues.clear();
        pendingException = null;
        if (statement != null)
            statement.setCancelableWork(true);
    }

    /** Sends the request and waits for the reply to begin; the statement can be cancelled meanwhile. */
    public void execute(SQLServerImplStatement statement, BaseWarnings warnings) throws SQLException
    {
        this.warnings = warnings;
        submitRequest(statement);
        try {
            // Blocks until the first token of the reply arrives and keeps it pushed back for
            // processReply. The statement stays cancelable during the wait.
            peekToken();
        } catch (UtilException e) {
            throw reader.getException(e);
        }
    }

    //--------------------------------------------------------------- reply

    public int getResultType()
    {
        return resultType;
    }

    public int getNumRowsAffected()
    {
        return numRowsAffected;
    }

    public BaseColumns getColumnDescriptions() throws SQLException
    {
        return columnDescriptions;
    }

    public SQLServerColumn getColumn(int col)
    {
        // Columns are numbered from 1, as in JDBC.
        return columns[col - 1];
    }

    public boolean hasLongColumns()
    {
        for (int i = 0; i < currentIsLongOfColumns.length; i++)
            if (currentIsLongOfColumns[i])
                return true;
        return false;
    }

    protected int nextToken() throws UtilException
    {
        int token = pushedToken;
        pushedToken = -1;
        // A pushed-back token is returned before any new byte is read, so a peek followed by a
        // read yields the same token once.
        return token != -1 ? token : reader.readUnsignedByte();
    }

    protected int peekToken() throws UtilException
    {
        if (pushedToken == -1)
            pushedToken = reader.readUnsignedByte();
        return pushedToken;
    }

    private void throwPending() throws SQLException
    {
        SQLException e = pendingException;
        pendingException = null;
        // Clearing the field before throwing ensures the same exception is never thrown twice for
        // one reply.
        if (e != null)
            throw e;
    }

    /**
     * Reads tokens up to the next result (mode 1), to the end of the reply (mode 3), or to the
     * statement's own count, skipping trigger results (mode 5).
     */
    public void processReply(int mode, BaseWarnings warnings) throws SQLException
    {
        this.warnings = warnings;
        // Set in mode 5 once a DONE carried a count. Any COLMETADATA after that is treated as the
        // identity select.
        boolean countSeen = false;
        boolean identityRead = false;
        try {
            // Leftover rows of the previous result are skipped first, so the next token read is
            // not in the middle of a row.
            if (inRows)
                completeRowProcessing(warnings);
            while (!replyDone) {
                int token = nextToken();
                if (token == 0x81) {
                    readColumnMetadata();
                    inRows = true;
                    if (mode == 1) {
                        resultType = 2;
                        return;
                    }
                    // Mode 5 reads only the first result set after the count this way. A later
                    // one, once identityRead is true, is skipped like any other.
                    if (mode == 5 && (countSeen || resultType == 3) && !identityRead) {
                        // the identity select that follows the statement: its one row stays readable
                        identityRead = getRow(warnings);
                        completeRowProcessing(warnings);
                        continue;
                    }
                    // In mode 3, and in mode 5 before the count, rows are read and discarded.
                    completeRowProcessing(warnings);
                }
                else if (token == 0xFD || token == 0xFE || token == 0xFF) {
                    // The 8-byte DONE body: a 2-byte status, a 2-byte current command (ignored)
                    // and a 4-byte row count.
                    int status = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    int count = reader.readInt();
                    endOfToken(status);
                    // Outside mode 3, an error is thrown at the first DONE or DONEPROC after it. A
                    // 0xFF token does not throw, so errors raised inside a procedure or trigger
                    // collect until its caller's DONE.
                    if (pendingException != null && token != 0xFF && mode != 3)
                        throwPending();
                    // Only a DONE with the count bit (0x10) set reports rows affected. For
                    // example, a DONE with status 0x10 and count 3 in mode 1 returns resultType 3
                    // with 3 rows.
                    if ((status & 0x10) != 0) {
                        if (mode == 1) {
                            resultType = 3;
                            numRowsAffected = count;
                            return;
                        }
                        // The count is recorded but the loop goes on, so a later count replaces
                        // it. The last count before the loop ends is the statement's own.
                        if (mode == 5) {
                            countSeen = true;
                            numRowsAffected = count;
                        }
                    }
                    // A 0xFF token never ends the mode-5 wait, because it carries the counts of
                    // statements inside triggers or procedures.
                    if (mode == 5 && countSeen && token != 0xFF && !identityRead) {
                        // The next token is read and left pushed back. If it is COLMETADATA, the
                        // identity select is read on the next pass; anything else ends the wait
                        // with the count found.
                        if (replyDone || (pushedToken = nextToken()) != 0x81) {
                            resultType = 3;
                            return;
                        }
                    }
                }
                else
                    processToken(token);
            }
            // The end of the reply means "no more results", except in mode 5 when a count or
            // identity row was found. That case reports an update count instead.
            if (!(mode == 5 && (countSeen || identityRead)))
                resultType = 1;
            else
                resultType = 3;
            // Reached in mode 3, and in the other modes when the reply ends. All errors held until
            // now are thrown together, chained.
            throwPending();
        } catch (UtilException e) {
            throw reader.getException(e);
        }
    }

    private void endOfToken(int doneStatus)
    {
        // A DONE with the attention bit (0x20) acknowledges a cancel. Clearing the pending
        // statement ends the loop in clearCancelReply.
        if ((doneStatus & 0x20) != 0)
            conn.setCancelPendingStatement(null);
        // Checked after every token, so the reply counts as done exactly when its last token has
        // been read and nothing is pushed back.
        if (pushedToken == -1 && reader.atEndOfReply())
            replyDone = true;
    }

    /** Tokens other than COLMETADATA, ROW and DONE. */
    private void processToken(int token) throws UtilException, SQLException
    {
        switch (token) {
        case 0xAA:      // ERROR
        case 0xAB:      // INFO
            // ERROR and INFO share one layout. Only the number, severity and message are kept; the
            // rest is read so that the next token starts aligned.
            reader.readUnsignedShort();
            int number = reader.readInt();
            reader.readUnsignedByte();
            int severity = reader.readUnsignedByte();
            String message = reader.readUSVarchar();
            reader.readBVarchar();
            reader.readBVarchar();
            reader.readUnsignedShort();
            String[] args = new String[] { message };
            // Only an ERROR above severity 10 becomes an exception. An INFO, or an ERROR of lower
            // severity, becomes a warning, and is dropped when warnings is null (as during a
            // discard).
            if (token == 0xAA && severity > 10) {
                SQLException e = conn.exceptions.getException(6001, args,
                    SQLServerImplConnection.mapNativeErrorToSQLState(number), number);
                if (pendingException == null)
                    pendingException = e;
                else
                    pendingException.setNextException(e);
            }
            else if (warnings != null)
                warnings.add(6001, args, SQLServerImplConnection.mapNativeErrorToSQLState(number), number);
            break;
        case 0xE3:      // ENVCHANGE
            // The token length covers the type byte and both values. Every branch consumes exactly
            // that many bytes.
            int length = reader.readUnsignedShort();
            int type = reader.readUnsignedByte();
            if (type == 1 || type == 3 || type == 4) {
                String newValue = reader.readBVarchar();
                reader.readBVarchar();
                if (type == 1)
                    conn.setCatalog(newValue);
                else if (type == 4)
                    conn.setPacketSize(Integer.parseInt(newValue));
                else
                    conn.setNonUnicodeTransliterator(newValue.startsWith("cp") ? newValue.substring(2) : "1252");
            }
            else if (type == 7) {
                byte[] collation = reader.readBytes(reader.readUnsignedByte());
                // Skips the old value: the length minus the type byte, the new-length byte and the
                // new collation. A 5-byte new value is required before the collation is applied.
                reader.skip(length - 2 - collation.length);
                if (collation.length == 5) {
                    conn.setSQLCollation(collation);
                    conn.setNonUnicodeTransliterator(collation);
                }
            }
            else
                reader.skip(length - 1);
            break;
        case 0xAD:      // LOGINACK
            length = reader.readUnsignedShort();
            reader.readUnsignedByte();
            byte[] version = reader.readBytes(4);
            conn.setTDSVersion(((version[0] & 0xff) << 24) | ((version[1] & 0xff) << 16)
                | ((version[2] & 0xff) << 8) | (version[3] & 0xff));
            // The token holds 1 interface byte, 4 version bytes, a program name of length - 9
            // bytes, then 4 program-version bytes. Only the first two of those are kept: 1 + 4 +
            // (length - 9) + 4 = length.
            reader.skip(length - 9);
            conn.setDatabaseMajorVersion(reader.readByte());
            conn.setDatabaseMinorVersion(reader.readByte());
            reader.skip(2);
            break;
        case 0x79:      // RETURNSTATUS
            returnStatus = reader.readInt();
            hasReturnStatus = true;
            break;
        case 0xAC:      // RETURNVALUE
            // The ordinal, parameter name, status byte and 4-byte user type are read and dropped.
            // Values are told apart only by their position in returnValues.
            reader.readUnsignedShort();
            reader.readBVarchar();
            reader.readUnsignedByte();
            reader.skip(4);
            int[] info = new int[4];
            UtilTransliterator transliterator = readTypeInfo(info);
            // A fresh column per value, so each returned value keeps its own data object.
            SQLServerColumn value = new SQLServerColumn(conn.connection);
            readValue(info, transliterator, value);
            returnValues.addElement(value.data);
            break;
        case 0xA9:      // ORDER
        case 0xA5:      // COLINFO
        case 0xA4:      // TABNAME
        case 0xED:      // SSPI
            // Each of these tokens starts with a 2-byte length, so its body is skipped unread.
            reader.skip(reader.readUnsignedShort());
            break;
        default:
            // An unknown token cannot be skipped, because its length is unknown, so the reply
            // cannot be read past it.
            throw conn.exceptions.getException(6017);
        }
        // Passes status 0 so that only end-of-reply is checked here. Attention is acknowledged
        // only by DONE tokens.
        endOfToken(0);
    }

    //--------------------------------------------------------------- columns and rows

    private void readColumnMetadata() throws UtilException, SQLException
    {
        int count = reader.readUnsignedShort();
        // 0xFFFF marks a result without column metadata, read as zero columns.
        if (count == 0xFFFF)
            count = 0;
        // All per-column arrays are replaced together. Indexes into columns, columnTypeInfo and
        // currentIsLongOfColumns always refer to the same result.
        columns = new SQLServerColumn[count];
        columnTypeInfo = new int[count][];
        currentIsLongOfColumns = new boolean[count];
        columnDescriptions = new BaseColumns();
        for (int i = 0; i < count; i++) {
            reader.readUnsignedShort();
            int flags = reader.readUnsignedShort();
            int[] info = new int[4];
            SQLServerColumn column = new SQLServerColumn(conn.connection);
            column.nonUnicodeCharTransliterator = readTypeInfo(info);
            column.TDSType = (byte) info[0];
            columns[i] = column;
            columnTypeInfo[i] = info;
            currentIsLongOfColumns[i] = column.isLongColumn();
            if (column.isLongColumn())
                reader.readUSVarchar();
            BaseColumn description = describe(info);
            description.name = description.label = reader.readBVarchar();
            // The low bit alone gives 0 or 1, which match JDBC's columnNoNulls and columnNullable.
            description.isNullable = flags & 0x01;
            description.isCaseSensitive = (flags & 0x02) != 0;
            // A column is writable when either bit of 0x0C is set, and read-only only when both
            // are clear.
            description.isReadOnly = (flags & 0x0C) == 0;
            description.isWritable = !description.isReadOnly;
            description.isAutoIncrement = (flags & 0x10) != 0;
            description.transliterator = column.nonUnicodeCharTransliterator;
            columnDescriptions.add(description);
        }
        endOfToken(0);
    }

    /**
     * Reads a TYPE_INFO into info (type, maximum length, precision, scale); returns the
     * transliterator of a character type that has a collation.
     */
    private UtilTransliterator readTypeInfo(int[] info) throws UtilException, SQLException
    {
        int type = info[0] = reader.readUnsignedByte();
        switch (type) {
        // Fixed-length types carry no length byte, so their size comes from the type itself. For
        // example, 0x38 is always 4 bytes.
        case 0x30: case 0x32: info[1] = 1; break;
        case 0x34: info[1] = 2; break;
        case 0x38: case 0x3A: case 0x3B: case 0x7A: info[1] = 4; break;
        case 0x7F: case 0x3C: case 0x3D: case 0x3E: info[1] = 8; break;
        case 0x1F: info[1] = 0; break;
        // These types carry a length byte, a precision and a scale. Only they set info[2] and
        // info[3]; every other type leaves both at 0.
        case 0x37: case 0x3F: case 0x6A: case 0x6C:
            info[1] = reader.readUnsignedByte();
            info[2] = reader.readUnsignedByte();
            info[3] = reader.readUnsignedByte();
            break;
        // These types have a 4-byte maximum length, and the others below a 2-byte or 1-byte one.
        case 0x22: case 0x23: case 0x63:
            info[1] = reader.readInt();
            break;
        case 0xA5: case 0xA7: case 0xAD: case 0xAF: case 0xE7: case 0xEF:
            info[1] = reader.readUnsignedShort();
            break;
        default:
            info[1] = reader.readUnsignedByte();
        }
        // A 5-byte collation follows every character type, Unicode or not, and must be consumed
        // either way.
        if (type == 0x23 || type == 0x63 || type == 0xA7 || type == 0xAF || type == 0xE7 || type == 0xEF) {
            byte[] collation = reader.readBytes(5);
            // Only non-Unicode types use the collation's code page. If it cannot be mapped, they
            // fall back to the connection's transliterator.
            if (type == 0x23 || type == 0xA7 || type == 0xAF) {
                try {
                    return conn.getTransliteratorForCodePage(conn.mapCollationToCodePage(collation));
                } catch (SQLException e) {
                    return conn.nonUnicodeTransliterator;
                }
            }
        }
        return conn.nonUnicodeTransliterator;
    }

    /** The JDBC description of a column of the given TYPE_INFO. */
    private BaseColumn describe(int[] info)
    {
        int type;
        String name;
        switch (info[0]) {
        case 0x30: type = Types.TINYINT; name = "tinyint"; break;
        case 0x34: type = Types.SMALLINT; name = "smallint"; break;
        case 0x38: type = Types.INTEGER; name = "int"; break;
        case 0x7F: type = Types.BIGINT; name = "bigint"; break;
        case 0x26:
            // The byte width decides the JDBC type. For example, a width of 2 gives SMALLINT.
            type = info[1] == 1 ? Types.TINYINT : info[1] == 2 ? Types.SMALLINT : info[1] == 4 ? Types.INTEGER : Types.BIGINT;
            name = info[1] == 1 ? "tinyint" : info[1] == 2 ? "smallint" : info[1] == 4 ? "int" : "bigint";
            break;
        case 0x32: case 0x68: type = Types.BIT; name = "bit"; break;
        case 0x3B: type = Types.REAL; name = "real"; break;
        case 0x3E: type = Types.DOUBLE; name = "float"; break;
        case 0x6D: type = info[1] == 4 ? Types.REAL : Types.DOUBLE; name = info[1] == 4 ? "real" : "float"; break;
        case 0x3C: case 0x7A: case 0x6E: type = Types.DECIMAL; name = "money"; break;
        case 0x3A: case 0x3D: case 0x6F: type = Types.TIMESTAMP; name = "datetime"; break;
        case 0x37: case 0x6A: type = Types.DECIMAL; name = "decimal"; break;
        case 0x3F: case 0x6C: type = Types.NUMERIC; name = "numeric"; break;
        case 0x2F: case 0xAF: type = Types.CHAR; name = "char"; break;
        case 0xEF: type = Types.CHAR; name = "nchar"; break;
        case 0x27: case 0xA7: type = Types.VARCHAR; name = "varchar"; break;
        case 0xE7: type = Types.VARCHAR; name = "nvarchar"; break;
        case 0x23: type = Types.LONGVARCHAR; name = "text"; break;
        case 0x63: type = Types.LONGVARCHAR; name = "ntext"; break;
        case 0x2D: case 0xAD: type = Types.BINARY; name = "binary"; break;
        case 0x25: case 0xA5: type = Types.VARBINARY; name = "varbinary"; break;
        case 0x22: type = Types.LONGVARBINARY; name = "image"; break;
        case 0x24: type = Types.BINARY; name = "uniqueidentifier"; break;
        default: type = Types.OTHER; name = "";
        }
        BaseColumn column = new BaseColumn(type);
        column.typeName = name;
        column.isCurrency = name.equals("money");
        // Only decimal-style TYPE_INFOs have a precision. Two extra characters are allowed for a
        // sign and a decimal point, so precision 10 displays in 12.
        if (info[2] > 0) {
            column.precision = info[2];
            column.scale = info[3];
            column.displaySize = info[2] + 2;
        }
        else if (type == Types.CHAR || type == Types.VARCHAR || type == Types.BINARY || type == Types.VARBINARY
                 || type == Types.LONGVARCHAR || type == Types.LONGVARBINARY) {
            // Unicode lengths are in bytes and are halved into characters, so an nvarchar with
            // 8000 bytes reports 4000. Binary types display as two hex digits per byte.
            int length = (info[0] == 0xE7 || info[0] == 0xEF || info[0] == 0x63) ? info[1] / 2 : info[1];
            column.precision = length;
            column.displaySize = (type == Types.BINARY || type == Types.VARBINARY) ? 2 * length : length;
        }
        return column;
    }

    /** Reads one value of the given TYPE_INFO into column.data (long values into column.longData). */
    private void readValue(int[] info, UtilTransliterator transliterator, SQLServerColumn column)
        throws UtilException
    {
        BaseData data = column.data;
        int type = info[0];
        int length;
        switch (type) {
        case 0x22: case 0x23: case 0x63:
            // A zero first byte marks a null long value. Otherwise 24 bytes are skipped before the
            // 4-byte data length.
            if (reader.readUnsignedByte() == 0) {
                data.setNull(type == 0x22 ? 14 : 18);
                column.longDataCached = false;
                return;
            }
            reader.skip(16 + 8);
            length = reader.readInt();
            // Long data kept for the previous row is dropped only when the column asked for it.
            // cacheLongData then reads up to the connection's limit, or 2 MB when none is set.
            if (column.releaseLongDataAtNextFetch)
                column.longData = null;
            column.releaseLongDataAtNextFetch = false;
            column.cacheLongData(conn.maxMemoryPerLongDataCache > 0 ? conn.maxMemoryPerLongDataCache : 2097152,
                                 reader, length);
            // The value itself is an empty placeholder. The content stays in the column's cache.
            data.setData(type == 0x22 ? 14 : 18, new byte[0]);
            return;
        case 0xA5: case 0xA7: case 0xAD: case 0xAF: case 0xE7: case 0xEF:
            length = reader.readUnsignedShort();
            // A length of 0xFFFF is the null marker for types with a 2-byte length.
            if (length == 0xFFFF)
                length = -1;
            break;
        case 0x30: case 0x32: case 0x34: case 0x38: case 0x3A: case 0x3B: case 0x7A:
        case 0x7F: case 0x3C: case 0x3D: case 0x3E: case 0x1F:
            length = info[1];
            break;
        default:
            length = reader.readUnsignedByte();
            // For types with a 1-byte length, 0 means null. For example, a null INTN arrives as a
            // single 0 byte.
            if (length == 0)
                length = -1;
        }
        // Type 0x1F is always null. Every null is stored with the base type describe gives for its
        // TYPE_INFO.
        if (length < 0 || type == 0x1F) {
            data.setNull(describe(info).baseDataType);
            return;
        }
        switch (type) {
        case 0x30: case 0x34: case 0x38: case 0x7F: case 0x26:
            // The width read decides the setter, so a 1-byte tinyint is read unsigned into a
            // short.
            if (length == 1)
                data.setShort((short) reader.readUnsignedByte());
            else if (length == 2)
                data.setShort(reader.readShort());
            else if (length == 4)
                data.setInteger(reader.readInt());
            else
                data.setLong(reader.readLong());
            break;
        case 0x32: case 0x68:
            data.setBoolean(reader.readUnsignedByte() != 0);
            break;
        case 0x3B: case 0x3E: case 0x6D:
            if (length == 4)
                data.setFloat(reader.readFloat());
            else
                data.setDouble(reader.readDouble());
            break;
        case 0x3C: case 0x7A: case 0x6E:
            // An 8-byte value is sent high half first, and the low half is masked so that its sign
            // does not spread. With scale 4, a raw 12345 becomes 1.2345.
            long money = length == 4 ? reader.readInt()
                : ((long) reader.readInt() << 32) | (reader.readInt() & 0xFFFFFFFFL);
            data.setBigDecimal(BigDecimal.valueOf(money, 4));
            break;
        case 0x3A: case 0x3D: case 0x6F:
            LocalDateTime time = LocalDateTime.of(1900, 1, 1, 0, 0);
            // The 4-byte form holds unsigned days and minutes. The 8-byte form holds days and
            // three-hundredths of a second: 2 ticks give (20 + 1) / 3 = 7 ms.
            if (length == 4)
                time = time.plusDays(reader.readUnsignedShort()).plusMinutes(reader.readUnsignedShort());
            else
                time = time.plusDays(reader.readInt()).plusNanos(((reader.readInt() & 0xFFFFFFFFL) * 10 + 1) / 3 * 1000000L);
            data.setData(13, Timestamp.valueOf(time));
            break;
        case 0x37: case 0x3F: case 0x6A: case 0x6C:
            // A sign byte (1 means positive) is followed by a little-endian magnitude. It is
            // reversed into bigEndian behind a leading zero byte, so BigInteger always reads it as
            // non-negative.
            int sign = reader.readUnsignedByte();
            byte[] magnitude = reader.readBytes(length - 1);
            byte[] bigEndian = new byte[magnitude.length + 1];
            for (int i = 0; i < magnitude.length; i++)
                bigEndian[magnitude.length - i] = magnitude[i];
            BigInteger unscaled = new BigInteger(bigEndian);
            // The scale comes from the column's TYPE_INFO, not from the row.
            data.setBigDecimal(new BigDecimal(sign == 1 ? unscaled : unscaled.negate(), info[3]));
            break;
        case 0xE7: case 0xEF:
            // The length is in bytes, and each UTF-16 character takes two.
            data.setString(reader.readUnicodeString(length / 2));
            break;
        case 0x27: case 0x2F: case 0xA7: case 0xAF:
            // Non-Unicode strings are decoded with the transliterator chosen from the column's
            // collation.
            data.setString(transliterator.decode(reader.readBytes(length), 0, length));
            break;
        default:
            data.setBytes(reader.readBytes(length));
        }
    }

    /** Reads the next row of the current result; false (and the result's DONE read) when none is left. */
    public boolean getRow(BaseWarnings warnings) throws SQLException
    {
        // False without reading when no result set is open, for example once its DONE has been
        // consumed.
        if (!inRows)
            return false;
        try {
            while (true) {
                int token = nextToken();
                if (token == 0xD1) {
                    for (int i = 0; i < columns.length; i++)
                        readValue(columnTypeInfo[i], columns[i].nonUnicodeCharTransliterator, columns[i]);
                    // Rows are read whole, so after a ROW token the reader sits at the next token.
                    endOfToken(0);
                    return true;
                }
                if (token == 0xFD || token == 0xFE || token == 0xFF) {
                    // The DONE ending the rows is consumed here, so processReply never sees its
                    // count. An error held for this result is thrown now.
                    inRows = false;
                    int status = reader.readUnsignedShort();
                    reader.skip(6);
                    endOfToken(status);
                    throwPending();
                    return false;
                }
                if (token == 0x81) {
                    // A new result with no DONE in between: the token is left for processReply to
                    // read the next result's metadata.
                    pushedToken = token;
                    inRows = false;
                    return false;
                }
                // Tokens between rows, such as INFO or RETURNSTATUS, are handled in place and the
                // loop goes on.
                processToken(token);
            }
        } catch (UtilException e) {
            throw reader.getException(e);
        }
    }

    public boolean getRow(BaseWarnings warnings, int longDataCache) throws SQLException
    {
        // The cache size is not used here, because long data is cached per column in readValue.
        return getRow(warnings);
    }

    /** The column's value; a column past the server's (one the JDBC result adds) has none. */
    public SQLServerColumn getColumnDataForRow(int col, int typeHint) throws SQLException
    {
        return col <= columns.length ? columns[col - 1] : new SQLServerColumn(conn.connection);
    }

    public SQLServerColumn getColumnDataForRow(int col, int typeHint, int longDataCache) throws SQLException
    {
        return getColumnDataForRow(col, typeHint);
    }

    /** Skips the rest of the rows of the current result. */
    public void completeRowProcessing(BaseWarnings warnings) throws SQLException
    {
        while (getRow(warnings))
            ;
    }

    /** Reads and discards the rest of this request's reply. */
    public void discardReplyBytes() throws SQLException
    {
        // Nothing is read when the reply is finished or when another request now owns the reader,
        // so another request's reply is never consumed.
        if (replyDone || reader.owner != this)
            return;
        try {
            // Errors in the discarded reply are dropped, and the reader is emptied even if reading
            // fails partway.
            processReply(3, null);
        } catch (SQLException e) {
        } finally {
            replyDone = true;
            inRows = false;
            try {
                reader.empty();
            } catch (UtilException e) {
            }
        }
    }

    /** Reads replies until the server has acknowledged the attention sent by a cancel. */
    public void clearCancelReply() throws SQLException
    {
        while (conn.getCancelPendingStatement() != null) {
            // The reply of the cancelled request may end before the acknowledgement arrives. A new
            // message is then received and read.
            if (replyDone) {
                reader.receive();
                replyDone = false;
            }
            try {
                processReply(3, null);
            } catch (SQLException e) {
                // a socket time-out ends the wait (enableCancelTimeout), as a lost connection does
                if (e.getSQLState() == null || e.getSQLState().startsWith("08"))
                    throw e;
            }
        }
    }

    //--------------------------------------------------------------- overridden by the RPC requests

    public void unprepare(BaseWarnings warnings) throws SQLException
    {
    }

    /**
     * Requests that never prepare have no handle to read or release, so this stays empty.
     */
    public void readPrepareHandle(BaseWarnings warnings) throws SQLException
    {
    }

    /** Reports the count of one element of a parameter batch; true when none is left. */
    public boolean getResultOfSingleExecuteInBatch(int[] count, BaseWarnings warnings) throws SQLException
    {
        processReply(1, warnings);
        // Result sets in the batch reply are skipped, so only counts are reported to the caller.
        while (resultType == 2) {
            completeRowProcessing(warnings);
            processReply(1, warnings);
        }
        // When the reply has ended, this is the last count read, or -1 if the reply carried none.
        count[0] = numRowsAffected;
        return resultType == 1;
    }
}
