/*
 * The driver side of a connection. BaseConnection creates it through createImplConnection, calls
 * setup, then opens it with the chosen connect properties. Each driver supplies open, close,
 * statements and the transaction methods; the other methods answer for a server that lacks the
 * feature. Connection status: 1 closed, 2 open. A cancel whose reply is still on the wire (after a
 * socket timeout) is remembered by setCancelResponsePending; the next socket activity first
 * reads that reply (socketActivityPostCancel).
 */
package macromedia.jdbc.base;

import java.net.Socket;
import java.net.SocketException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;

import macromedia.util.UtilDebug;

public abstract class BaseImplConnection {

    public BaseConnectionProperties connectProps;

    public BaseWarnings warnings;

    public BaseExceptions exceptions;

    protected UtilDebug debug;

    /** String literal quote and INTO rule handed to BaseSQL for this server's SQL. */
    public char quotingChar = '\'';

    public boolean intoIsOptional = false;

    public boolean isXAConnection = false;

    /** True while the reply to a cancel has still to be read. */
    public boolean cancelPending = false;

    private BaseImplStatement cancelPendingStatement;

    private int cancelResponseTimeout;

    private int connectionStatus = 0;

    public void setup(BaseConnectionProperties connectProps, BaseWarnings warnings,
            BaseExceptions exceptions, UtilDebug debug) throws SQLException {
        this.connectProps = connectProps;
        this.warnings = warnings;
        this.exceptions = exceptions;
        this.debug = debug;
    }

    public abstract void open() throws SQLException;

    public abstract void close() throws SQLException;

    public void reset() throws SQLException {
    }

    public void prepareForXA() throws SQLException {
        isXAConnection = true;
    }

    public boolean requiresUserId() {
        return true;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int status) {
        connectionStatus = status;
    }

    /** -1: take the holdability from the database metadata. */
    public int getHoldability() throws SQLException {
        return -1;
    }

    /** Puts the properties parsed for an alternate server over a copy of the connect properties. */
    public void mergeAlternateConnectProps(BaseConnectionProperties from, BaseConnectionProperties to)
            throws SQLException {
        Enumeration names = from.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            to.put(name, from.get(name));
        }
    }

    protected abstract BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency)
            throws SQLException;

    // transactions

    protected abstract void startManualTransactionMode() throws SQLException;

    protected abstract void stopManualTransactionMode() throws SQLException;

    protected abstract void commitTransaction() throws SQLException;

    protected abstract void rollbackTransaction() throws SQLException;

    protected void rollbackTransaction(String savepointName) throws SQLException {
        String[] args = {"Connection.rollback(Savepoint)"};
        throw exceptions.getException(6003, args);
    }

    protected void setSavepoint(String savepointName) throws SQLException {
        String[] args = {"Connection.setSavepoint"};
        throw exceptions.getException(6003, args);
    }

    protected void releaseSavepoint(String savepointName) throws SQLException {
    }

    /** Called before a savepoint is created again under a name already in use. */
    protected void implicitReleaseSavepoint(String savepointName) throws SQLException {
    }

    protected abstract int getTransactionIsolation() throws SQLException;

    protected abstract void setTransactionIsolation(int level) throws SQLException;

    protected abstract String getCatalog() throws SQLException;

    protected void setCatalog(String catalog) throws SQLException {
    }

    // client information; each returns the value actually kept

    protected String setClientApplicationName(String name) throws SQLException {
        return name;
    }

    protected String setClientHostName(String name) throws SQLException {
        return name;
    }

    protected String setClientUser(String user) throws SQLException {
        return user;
    }

    protected String setClientAccountingInfo(String info) throws SQLException {
        return info;
    }

    // cancel and query timeout

    public boolean supportsCancel() {
        return false;
    }

    public boolean supportsQueryTimeout() {
        return false;
    }

    /** The socket whose read timeout enforces the query timeout, or null. */
    public Socket getQueryTimeoutSocket() {
        return null;
    }

    public void setCancelResponsePending(BaseConnection connection, BaseImplStatement statement, int timeout) {
        cancelPendingStatement = statement;
        cancelResponseTimeout = timeout;
        cancelPending = true;
    }

    public void socketActivityPostCancel() throws SQLException {
        BaseImplStatement statement = cancelPendingStatement;
        Socket socket = getQueryTimeoutSocket();
        cancelPending = false;
        cancelPendingStatement = null;
        try {
            if (socket != null)
                socket.setSoTimeout(cancelResponseTimeout * 1000);
            try {
                statement.processCancelResponse();
            } finally {
                if (socket != null)
                    socket.setSoTimeout(0);
            }
        } catch (SocketException e) {
            throw exceptions.getException(e);
        }
    }

    // SQL and result set capabilities

    public boolean supportsSelectStarCommaColumn() {
        return true;
    }

    protected String[] getAggregateFunctions() {
        return new String[] {"AVG", "COUNT", "MAX", "MIN", "SUM"};
    }

    protected boolean supportsRowId() {
        return false;
    }

    /** How an insert of a row without values is written; 0 = not supported. */
    public int getEmptyRowInsertSyntax() {
        return 0;
    }

    /** A result set kept for reuse for the given scroll type, or null. */
    public BaseImplResultSet getCachedImplResultSet(int scrollType) {
        return null;
    }

    /** 0: use the statement's maximum field size. */
    public int getMaxLongDataFieldCacheSize() {
        return 0;
    }

    public boolean exposeEmptyDBMDResultSetOnExecutionError() {
        return false;
    }

    public ResultSetMetaData createResultSetMetaData(BaseResultSet resultSet, BaseExceptions exceptions)
            throws SQLException {
        return new BaseResultSetMetaData(resultSet.columns, exceptions);
    }

    protected boolean enableXlobOnLongVarX() {
        return false;
    }

    public boolean shouldExposeGetSetUnicodeStream() {
        return true;
    }

    /** The java.sql.Types value for a base data type. */
    public int mapJavaTypeToSQLType(int baseType) {
        switch (baseType) {
            case 1: return -6;     // TINYINT
            case 2: return -3;     // VARBINARY
            case 3: return 5;      // SMALLINT
            case 4: return 4;      // INTEGER
            case 5: return -5;     // BIGINT
            case 6: return 7;      // REAL
            case 7: return 8;      // DOUBLE
            case 8:
            case 21: return 3;     // DECIMAL
            case 9: return -7;     // BIT
            case 10: return 12;    // VARCHAR
            case 11: return 91;    // DATE
            case 12: return 92;    // TIME
            case 13: return 93;    // TIMESTAMP
            case 14: return -4;    // LONGVARBINARY
            case 15:
            case 16:
            case 17:
            case 18: return -1;    // LONGVARCHAR
            case 19: return 2004;  // BLOB
            case 20: return 2005;  // CLOB
            default: return 1111;  // OTHER
        }
    }
}
