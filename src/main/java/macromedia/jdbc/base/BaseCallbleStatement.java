/*
 * The statement BaseConnection.prepareCall returns for the one call "--!ddtc!\n{call ddtc(?)}". It is
 * refused like every other statement while the connection is closed (6009) or locked (6050), and
 * otherwise runs nothing: every method but close and isClosed answers as unsupported.
 */
package macromedia.jdbc.base;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * The class is final and has only a package-private constructor, so every instance passed the open
 * and unlocked checks when it was created. After that, its whole state is the closed flag plus
 * whatever the connection reports.
 */
public final class BaseCallbleStatement implements CallableStatement
{
    /**
     * Kept only so isClosed can see whether the connection has since lost its implConnection. No
     * method hands it out, and getConnection throws instead of returning it.
     */
    private BaseConnection connection;
    /**
     * Taken from the connection once, and every error this class raises is built from it.
     */
    private BaseExceptions exceptions;
    /**
     * Set by close and never reset. The connection's own state is read separately, and both feed
     * isClosed.
     */
    private boolean closed = false;

    /**
     * Order matters here: the implConnection check runs first, so a connection that is both closed
     * and locked reports 6009 rather than 6050. The fields are assigned only after both checks
     * pass, so a refused call leaves no partly built statement.
     */
    BaseCallbleStatement(BaseConnection connection) throws SQLException
    {
        if (connection.implConnection == null)
            throw connection.exceptions.getException(6009);

        // The lock is read only at construction. The methods below consult isClosed alone, so a
        // lock set later does not change their answer from 6003 to 6050.
        if (connection.lockedEmbedding)
            throw connection.exceptions.getException(6050);

        // The connection itself is kept rather than a snapshot of its implConnection, so a later
        // close of the connection still shows up in isClosed.
        this.connection = connection;
        exceptions = connection.exceptions;
    }

    /**
     * There is no guard and no cleanup, so a second call, or a call after the connection has
     * closed, just leaves the flag true.
     */
    public void close() throws SQLException
    {
        closed = true;
    }

    public boolean isClosed() throws SQLException
    {
        // True after this statement's close or once the connection's implConnection is null,
        // whichever comes first. Closing only the connection is therefore enough to switch every
        // method below from 6003 to 6009.
        return closed || connection.implConnection == null;
    }

    // 6009 when closed, else 6003
    private SQLException notSupported(String method) throws SQLException
    {
        // It returns the exception rather than throwing it, so each method writes throw
        // notSupported(...) and compiles even with a non-void return type. The label goes in as
        // the single message argument: getInt on an open statement yields 6003 with the argument
        // "CallableStatement.getInt", and the same call after close yields 6009 with no argument.
        return isClosed() ? exceptions.getException(6009) : exceptions.getException(6003, new String[] {method});
    }

    /**
     * Each label names the interface that declares the method, so two overloads of one name can
     * report different prefixes. addBatch() is PreparedStatement.addBatch, while addBatch(String)
     * is Statement.addBatch.
     */
    public void addBatch() throws SQLException { throw notSupported("PreparedStatement.addBatch"); }
    public void addBatch(String a0) throws SQLException { throw notSupported("Statement.addBatch"); }
    /**
     * cancel fails too, though nothing runs here that could be cancelled.
     */
    public void cancel() throws SQLException { throw notSupported("Statement.cancel"); }
    public void clearBatch() throws SQLException { throw notSupported("Statement.clearBatch"); }
    public void clearParameters() throws SQLException { throw notSupported("PreparedStatement.clearParameters"); }
    public void clearWarnings() throws SQLException { throw notSupported("Statement.clearWarnings"); }
    public void closeOnCompletion() throws SQLException { throw notSupported("Statement.closeOnCompletion"); }
    /**
     * execute() carries the PreparedStatement prefix, and each overload taking SQL text carries
     * the Statement prefix. All of them fail before looking at their arguments, so a null or
     * malformed string gives the same error as a valid one.
     */
    public boolean execute() throws SQLException { throw notSupported("PreparedStatement.execute"); }
    public boolean execute(String a0) throws SQLException { throw notSupported("Statement.execute"); }
    public boolean execute(String a0, String[] a1) throws SQLException { throw notSupported("Statement.execute"); }
    public boolean execute(String a0, int a1) throws SQLException { throw notSupported("Statement.execute"); }
    public boolean execute(String a0, int[] a1) throws SQLException { throw notSupported("Statement.execute"); }
    /**
     * Since addBatch never succeeds, no batch is ever built. This throws whether or not addBatch
     * was tried.
     */
    public int[] executeBatch() throws SQLException { throw notSupported("Statement.executeBatch"); }
    public java.sql.ResultSet executeQuery() throws SQLException { throw notSupported("PreparedStatement.executeQuery"); }
    public java.sql.ResultSet executeQuery(String a0) throws SQLException { throw notSupported("Statement.executeQuery"); }
    public int executeUpdate() throws SQLException { throw notSupported("PreparedStatement.executeUpdate"); }
    public int executeUpdate(String a0) throws SQLException { throw notSupported("Statement.executeUpdate"); }
    public int executeUpdate(String a0, String[] a1) throws SQLException { throw notSupported("Statement.executeUpdate"); }
    public int executeUpdate(String a0, int a1) throws SQLException { throw notSupported("Statement.executeUpdate"); }
    public int executeUpdate(String a0, int[] a1) throws SQLException { throw notSupported("Statement.executeUpdate"); }
    /**
     * Each getter for a parameter value carries the CallableStatement prefix, whether the
     * parameter is named or numbered. None of them reads its index or name first, so 0, a negative
     * index or null gives the same error as a valid one.
     */
    public java.sql.Array getArray(String a0) throws SQLException { throw notSupported("CallableStatement.getArray"); }
    public java.sql.Array getArray(int a0) throws SQLException { throw notSupported("CallableStatement.getArray"); }
    public java.math.BigDecimal getBigDecimal(String a0) throws SQLException { throw notSupported("CallableStatement.getBigDecimal"); }
    public java.math.BigDecimal getBigDecimal(int a0) throws SQLException { throw notSupported("CallableStatement.getBigDecimal"); }
    /**
     * The overload with a scale argument reports the same label as the other getBigDecimal forms,
     * so the message does not tell them apart.
     */
    public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw notSupported("CallableStatement.getBigDecimal"); }
    public java.sql.Blob getBlob(String a0) throws SQLException { throw notSupported("CallableStatement.getBlob"); }
    public java.sql.Blob getBlob(int a0) throws SQLException { throw notSupported("CallableStatement.getBlob"); }
    public boolean getBoolean(String a0) throws SQLException { throw notSupported("CallableStatement.getBoolean"); }
    public boolean getBoolean(int a0) throws SQLException { throw notSupported("CallableStatement.getBoolean"); }
    public byte getByte(String a0) throws SQLException { throw notSupported("CallableStatement.getByte"); }
    public byte getByte(int a0) throws SQLException { throw notSupported("CallableStatement.getByte"); }
    public byte[] getBytes(String a0) throws SQLException { throw notSupported("CallableStatement.getBytes"); }
    public byte[] getBytes(int a0) throws SQLException { throw notSupported("CallableStatement.getBytes"); }
    public java.io.Reader getCharacterStream(String a0) throws SQLException { throw notSupported("CallableStatement.getCharacterStream"); }
    public java.io.Reader getCharacterStream(int a0) throws SQLException { throw notSupported("CallableStatement.getCharacterStream"); }
    public java.sql.Clob getClob(String a0) throws SQLException { throw notSupported("CallableStatement.getClob"); }
    public java.sql.Clob getClob(int a0) throws SQLException { throw notSupported("CallableStatement.getClob"); }
    /**
     * It fails instead of returning the stored connection, so the connection cannot be reached
     * through this statement.
     */
    public java.sql.Connection getConnection() throws SQLException { throw notSupported("Statement.getConnection"); }
    public java.sql.Date getDate(String a0) throws SQLException { throw notSupported("CallableStatement.getDate"); }
    public java.sql.Date getDate(String a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getDate"); }
    public java.sql.Date getDate(int a0) throws SQLException { throw notSupported("CallableStatement.getDate"); }
    public java.sql.Date getDate(int a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getDate"); }
    public double getDouble(String a0) throws SQLException { throw notSupported("CallableStatement.getDouble"); }
    public double getDouble(int a0) throws SQLException { throw notSupported("CallableStatement.getDouble"); }
    /**
     * Fetch direction, fetch size, field and row limits and the timeout are not stored anywhere
     * here, so their getters and setters can only fail.
     */
    public int getFetchDirection() throws SQLException { throw notSupported("Statement.getFetchDirection"); }
    public int getFetchSize() throws SQLException { throw notSupported("Statement.getFetchSize"); }
    public float getFloat(String a0) throws SQLException { throw notSupported("CallableStatement.getFloat"); }
    public float getFloat(int a0) throws SQLException { throw notSupported("CallableStatement.getFloat"); }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException { throw notSupported("Statement.getGeneratedKeys"); }
    public int getInt(String a0) throws SQLException { throw notSupported("CallableStatement.getInt"); }
    public int getInt(int a0) throws SQLException { throw notSupported("CallableStatement.getInt"); }
    public long getLong(String a0) throws SQLException { throw notSupported("CallableStatement.getLong"); }
    public long getLong(int a0) throws SQLException { throw notSupported("CallableStatement.getLong"); }
    public int getMaxFieldSize() throws SQLException { throw notSupported("Statement.getMaxFieldSize"); }
    public int getMaxRows() throws SQLException { throw notSupported("Statement.getMaxRows"); }
    /**
     * Labelled PreparedStatement, where it is declared. The same holds for getParameterMetaData.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException { throw notSupported("PreparedStatement.getMetaData"); }
    /**
     * Both getMoreResults forms fail, as do getResultSet and getUpdateCount, since no statement
     * result ever exists to step through.
     */
    public boolean getMoreResults() throws SQLException { throw notSupported("Statement.getMoreResults"); }
    public boolean getMoreResults(int a0) throws SQLException { throw notSupported("Statement.getMoreResults"); }
    public java.io.Reader getNCharacterStream(String a0) throws SQLException { throw notSupported("CallableStatement.getNCharacterStream"); }
    public java.io.Reader getNCharacterStream(int a0) throws SQLException { throw notSupported("CallableStatement.getNCharacterStream"); }
    public java.sql.NClob getNClob(String a0) throws SQLException { throw notSupported("CallableStatement.getNClob"); }
    public java.sql.NClob getNClob(int a0) throws SQLException { throw notSupported("CallableStatement.getNClob"); }
    public String getNString(String a0) throws SQLException { throw notSupported("CallableStatement.getNString"); }
    public String getNString(int a0) throws SQLException { throw notSupported("CallableStatement.getNString"); }
    public Object getObject(String a0) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    /**
     * The raw Class and Map parameter types erase to the same signatures as the generic interface
     * methods, so these overloads still implement CallableStatement.
     */
    public Object getObject(String a0, Class a1) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    public Object getObject(String a0, java.util.Map a1) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    public Object getObject(int a0) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    public Object getObject(int a0, Class a1) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    public Object getObject(int a0, java.util.Map a1) throws SQLException { throw notSupported("CallableStatement.getObject"); }
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException { throw notSupported("PreparedStatement.getParameterMetaData"); }
    public int getQueryTimeout() throws SQLException { throw notSupported("Statement.getQueryTimeout"); }
    public java.sql.Ref getRef(String a0) throws SQLException { throw notSupported("CallableStatement.getRef"); }
    public java.sql.Ref getRef(int a0) throws SQLException { throw notSupported("CallableStatement.getRef"); }
    public java.sql.ResultSet getResultSet() throws SQLException { throw notSupported("Statement.getResultSet"); }
    public int getResultSetConcurrency() throws SQLException { throw notSupported("Statement.getResultSetConcurrency"); }
    public int getResultSetHoldability() throws SQLException { throw notSupported("Statement.getResultSetHoldability"); }
    public int getResultSetType() throws SQLException { throw notSupported("Statement.getResultSetType"); }
    public java.sql.RowId getRowId(String a0) throws SQLException { throw notSupported("CallableStatement.getRowId"); }
    public java.sql.RowId getRowId(int a0) throws SQLException { throw notSupported("CallableStatement.getRowId"); }
    public java.sql.SQLXML getSQLXML(String a0) throws SQLException { throw notSupported("CallableStatement.getSQLXML"); }
    public java.sql.SQLXML getSQLXML(int a0) throws SQLException { throw notSupported("CallableStatement.getSQLXML"); }
    public short getShort(String a0) throws SQLException { throw notSupported("CallableStatement.getShort"); }
    public short getShort(int a0) throws SQLException { throw notSupported("CallableStatement.getShort"); }
    public String getString(String a0) throws SQLException { throw notSupported("CallableStatement.getString"); }
    public String getString(int a0) throws SQLException { throw notSupported("CallableStatement.getString"); }
    public java.sql.Time getTime(String a0) throws SQLException { throw notSupported("CallableStatement.getTime"); }
    public java.sql.Time getTime(String a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getTime"); }
    public java.sql.Time getTime(int a0) throws SQLException { throw notSupported("CallableStatement.getTime"); }
    public java.sql.Time getTime(int a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getTime"); }
    public java.sql.Timestamp getTimestamp(String a0) throws SQLException { throw notSupported("CallableStatement.getTimestamp"); }
    public java.sql.Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getTimestamp"); }
    public java.sql.Timestamp getTimestamp(int a0) throws SQLException { throw notSupported("CallableStatement.getTimestamp"); }
    public java.sql.Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException { throw notSupported("CallableStatement.getTimestamp"); }
    public java.net.URL getURL(String a0) throws SQLException { throw notSupported("CallableStatement.getURL"); }
    public java.net.URL getURL(int a0) throws SQLException { throw notSupported("CallableStatement.getURL"); }
    public int getUpdateCount() throws SQLException { throw notSupported("Statement.getUpdateCount"); }
    /**
     * No warning chain is kept, so getWarnings fails rather than returning null, and clearWarnings
     * above has nothing to clear.
     */
    public java.sql.SQLWarning getWarnings() throws SQLException { throw notSupported("Statement.getWarnings"); }
    public boolean isCloseOnCompletion() throws SQLException { throw notSupported("Statement.isCloseOnCompletion"); }
    /**
     * Poolability can be neither read nor set here. Both directions go through the same
     * closed-then-unsupported choice.
     */
    public boolean isPoolable() throws SQLException { throw notSupported("Statement.isPoolable"); }
    /**
     * It fails rather than answering false, so even a check for CallableStatement itself gets an
     * error.
     */
    public boolean isWrapperFor(Class a0) throws SQLException { throw notSupported("Wrapper.isWrapperFor"); }
    /**
     * Each registerOutParameter form fails, named or numbered, with a scale or a type name, so no
     * out parameter can be declared.
     */
    public void registerOutParameter(String a0, int a1) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    public void registerOutParameter(String a0, int a1, String a2) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    public void registerOutParameter(String a0, int a1, int a2) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    public void registerOutParameter(int a0, int a1) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    public void registerOutParameter(int a0, int a1, String a2) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    public void registerOutParameter(int a0, int a1, int a2) throws SQLException { throw notSupported("CallableStatement.registerOutParameter"); }
    /**
     * Setters split by how the parameter is picked: numbered forms carry the PreparedStatement
     * prefix and named forms the CallableStatement prefix. No setter reads its value, so null and
     * valid values give the same error.
     */
    public void setArray(int a0, java.sql.Array a1) throws SQLException { throw notSupported("PreparedStatement.setArray"); }
    public void setAsciiStream(String a0, java.io.InputStream a1) throws SQLException { throw notSupported("CallableStatement.setAsciiStream"); }
    /**
     * The length is never checked, whether it is passed as int or long, so a negative or oversized
     * length does not change the error. The stream is neither read nor closed, so it stays with
     * the caller.
     */
    public void setAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw notSupported("CallableStatement.setAsciiStream"); }
    public void setAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("CallableStatement.setAsciiStream"); }
    public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException { throw notSupported("PreparedStatement.setAsciiStream"); }
    public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw notSupported("PreparedStatement.setAsciiStream"); }
    public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setAsciiStream"); }
    public void setBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException { throw notSupported("CallableStatement.setBigDecimal"); }
    public void setBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException { throw notSupported("PreparedStatement.setBigDecimal"); }
    public void setBinaryStream(String a0, java.io.InputStream a1) throws SQLException { throw notSupported("CallableStatement.setBinaryStream"); }
    public void setBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException { throw notSupported("CallableStatement.setBinaryStream"); }
    public void setBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("CallableStatement.setBinaryStream"); }
    public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException { throw notSupported("PreparedStatement.setBinaryStream"); }
    public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw notSupported("PreparedStatement.setBinaryStream"); }
    public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setBinaryStream"); }
    public void setBlob(String a0, java.io.InputStream a1) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
    public void setBlob(String a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
    public void setBlob(String a0, java.sql.Blob a1) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
    public void setBlob(int a0, java.io.InputStream a1) throws SQLException { throw notSupported("PreparedStatement.setBlob"); }
    public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setBlob"); }
    public void setBlob(int a0, java.sql.Blob a1) throws SQLException { throw notSupported("PreparedStatement.setBlob"); }
    public void setBoolean(String a0, boolean a1) throws SQLException { throw notSupported("CallableStatement.setBoolean"); }
    public void setBoolean(int a0, boolean a1) throws SQLException { throw notSupported("PreparedStatement.setBoolean"); }
    public void setByte(String a0, byte a1) throws SQLException { throw notSupported("CallableStatement.setByte"); }
    public void setByte(int a0, byte a1) throws SQLException { throw notSupported("PreparedStatement.setByte"); }
    public void setBytes(String a0, byte[] a1) throws SQLException { throw notSupported("CallableStatement.setBytes"); }
    public void setBytes(int a0, byte[] a1) throws SQLException { throw notSupported("PreparedStatement.setBytes"); }
    public void setCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw notSupported("CallableStatement.setCharacterStream"); }
    public void setCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException { throw notSupported("CallableStatement.setCharacterStream"); }
    public void setCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("CallableStatement.setCharacterStream"); }
    public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw notSupported("PreparedStatement.setCharacterStream"); }
    public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException { throw notSupported("PreparedStatement.setCharacterStream"); }
    public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setCharacterStream"); }
    public void setClob(String a0, java.io.Reader a1) throws SQLException { throw notSupported("CallableStatement.setClob"); }
    public void setClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("CallableStatement.setClob"); }
    public void setClob(String a0, java.sql.Clob a1) throws SQLException { throw notSupported("CallableStatement.setClob"); }
    public void setClob(int a0, java.io.Reader a1) throws SQLException { throw notSupported("PreparedStatement.setClob"); }
    public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setClob"); }
    public void setClob(int a0, java.sql.Clob a1) throws SQLException { throw notSupported("PreparedStatement.setClob"); }
    /**
     * Statement-level settings such as the cursor name and escape processing carry the Statement
     * prefix, not PreparedStatement.
     */
    public void setCursorName(String a0) throws SQLException { throw notSupported("Statement.setCursorName"); }
    public void setDate(String a0, java.sql.Date a1) throws SQLException { throw notSupported("CallableStatement.setDate"); }
    public void setDate(String a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { throw notSupported("CallableStatement.setDate"); }
    public void setDate(int a0, java.sql.Date a1) throws SQLException { throw notSupported("PreparedStatement.setDate"); }
    public void setDate(int a0, java.sql.Date a1, java.util.Calendar a2) throws SQLException { throw notSupported("PreparedStatement.setDate"); }
    public void setDouble(String a0, double a1) throws SQLException { throw notSupported("CallableStatement.setDouble"); }
    public void setDouble(int a0, double a1) throws SQLException { throw notSupported("PreparedStatement.setDouble"); }
    public void setEscapeProcessing(boolean a0) throws SQLException { throw notSupported("Statement.setEscapeProcessing"); }
    public void setFetchDirection(int a0) throws SQLException { throw notSupported("Statement.setFetchDirection"); }
    public void setFetchSize(int a0) throws SQLException { throw notSupported("Statement.setFetchSize"); }
    public void setFloat(String a0, float a1) throws SQLException { throw notSupported("CallableStatement.setFloat"); }
    public void setFloat(int a0, float a1) throws SQLException { throw notSupported("PreparedStatement.setFloat"); }
    public void setInt(String a0, int a1) throws SQLException { throw notSupported("CallableStatement.setInt"); }
    public void setInt(int a0, int a1) throws SQLException { throw notSupported("PreparedStatement.setInt"); }
    public void setLong(String a0, long a1) throws SQLException { throw notSupported("CallableStatement.setLong"); }
    public void setLong(int a0, long a1) throws SQLException { throw notSupported("PreparedStatement.setLong"); }
    public void setMaxFieldSize(int a0) throws SQLException { throw notSupported("Statement.setMaxFieldSize"); }
    public void setMaxRows(int a0) throws SQLException { throw notSupported("Statement.setMaxRows"); }
    public void setNCharacterStream(String a0, java.io.Reader a1) throws SQLException { throw notSupported("CallableStatement.setNCharacterStream"); }
    public void setNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("CallableStatement.setNCharacterStream"); }
    public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException { throw notSupported("PreparedStatement.setNCharacterStream"); }
    public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setNCharacterStream"); }
    public void setNClob(String a0, java.io.Reader a1) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
    public void setNClob(String a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
    public void setNClob(String a0, java.sql.NClob a1) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
    public void setNClob(int a0, java.io.Reader a1) throws SQLException { throw notSupported("PreparedStatement.setNClob"); }
    public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException { throw notSupported("PreparedStatement.setNClob"); }
    public void setNClob(int a0, java.sql.NClob a1) throws SQLException { throw notSupported("PreparedStatement.setNClob"); }
    public void setNString(String a0, String a1) throws SQLException { throw notSupported("CallableStatement.setNString"); }
    public void setNString(int a0, String a1) throws SQLException { throw notSupported("PreparedStatement.setNString"); }
    /**
     * The forms with a type-name argument report the same label as the shorter ones.
     */
    public void setNull(String a0, int a1) throws SQLException { throw notSupported("CallableStatement.setNull"); }
    public void setNull(String a0, int a1, String a2) throws SQLException { throw notSupported("CallableStatement.setNull"); }
    public void setNull(int a0, int a1) throws SQLException { throw notSupported("PreparedStatement.setNull"); }
    public void setNull(int a0, int a1, String a2) throws SQLException { throw notSupported("PreparedStatement.setNull"); }
    public void setObject(String a0, Object a1) throws SQLException { throw notSupported("CallableStatement.setObject"); }
    public void setObject(String a0, Object a1, int a2) throws SQLException { throw notSupported("CallableStatement.setObject"); }
    public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw notSupported("CallableStatement.setObject"); }
    public void setObject(int a0, Object a1) throws SQLException { throw notSupported("PreparedStatement.setObject"); }
    public void setObject(int a0, Object a1, int a2) throws SQLException { throw notSupported("PreparedStatement.setObject"); }
    public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { throw notSupported("PreparedStatement.setObject"); }
    public void setPoolable(boolean a0) throws SQLException { throw notSupported("Statement.setPoolable"); }
    public void setQueryTimeout(int a0) throws SQLException { throw notSupported("Statement.setQueryTimeout"); }
    /**
     * Only the numbered form exists for refs, so its label is PreparedStatement only.
     */
    public void setRef(int a0, java.sql.Ref a1) throws SQLException { throw notSupported("PreparedStatement.setRef"); }
    public void setRowId(String a0, java.sql.RowId a1) throws SQLException { throw notSupported("CallableStatement.setRowId"); }
    public void setRowId(int a0, java.sql.RowId a1) throws SQLException { throw notSupported("PreparedStatement.setRowId"); }
    public void setSQLXML(String a0, java.sql.SQLXML a1) throws SQLException { throw notSupported("CallableStatement.setSQLXML"); }
    public void setSQLXML(int a0, java.sql.SQLXML a1) throws SQLException { throw notSupported("PreparedStatement.setSQLXML"); }
    public void setShort(String a0, short a1) throws SQLException { throw notSupported("CallableStatement.setShort"); }
    public void setShort(int a0, short a1) throws SQLException { throw notSupported("PreparedStatement.setShort"); }
    public void setString(String a0, String a1) throws SQLException { throw notSupported("CallableStatement.setString"); }
    public void setString(int a0, String a1) throws SQLException { throw notSupported("PreparedStatement.setString"); }
    public void setTime(String a0, java.sql.Time a1) throws SQLException { throw notSupported("CallableStatement.setTime"); }
    public void setTime(String a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { throw notSupported("CallableStatement.setTime"); }
    public void setTime(int a0, java.sql.Time a1) throws SQLException { throw notSupported("PreparedStatement.setTime"); }
    public void setTime(int a0, java.sql.Time a1, java.util.Calendar a2) throws SQLException { throw notSupported("PreparedStatement.setTime"); }
    public void setTimestamp(String a0, java.sql.Timestamp a1) throws SQLException { throw notSupported("CallableStatement.setTimestamp"); }
    public void setTimestamp(String a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { throw notSupported("CallableStatement.setTimestamp"); }
    public void setTimestamp(int a0, java.sql.Timestamp a1) throws SQLException { throw notSupported("PreparedStatement.setTimestamp"); }
    public void setTimestamp(int a0, java.sql.Timestamp a1, java.util.Calendar a2) throws SQLException { throw notSupported("PreparedStatement.setTimestamp"); }
    public void setURL(String a0, java.net.URL a1) throws SQLException { throw notSupported("CallableStatement.setURL"); }
    public void setURL(int a0, java.net.URL a1) throws SQLException { throw notSupported("PreparedStatement.setURL"); }
    /**
     * The remaining numbered stream setter follows the same rule: the length is not checked and
     * the stream is not touched.
     */
    public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException { throw notSupported("PreparedStatement.setUnicodeStream"); }
    /**
     * It fails for every class, including this statement's own interfaces, so no wrapped object
     * can be reached.
     */
    public Object unwrap(Class a0) throws SQLException { throw notSupported("Wrapper.unwrap"); }
    /**
     * No getter ever succeeds, so there is never a last value whose nullness could be reported.
     * This fails like the getters do.
     */
    public boolean wasNull() throws SQLException { throw notSupported("CallableStatement.wasNull"); }
}
