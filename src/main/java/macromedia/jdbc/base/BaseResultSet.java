package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;

import macromedia.util.UtilVectorUnsynced;

/**
 * The Base JDBC result set
 */
public final class BaseResultSet implements java.sql.ResultSet {

    //Repository footprint.
    private static String footprint = "$Revision:   3.35.1.3  $";

    BaseWarnings warnings;
    private BaseExceptions exceptions;

    /**
     * The statement which generated this ResultSet
     */
    BaseStatement statement;

    /**
     * The BaseConnection to which the ResultSet is tied
     */
    BaseConnection connection;

    /**
     * True if this is a result set for a DatabaseMetaData call.
     */
    boolean databaseMetaDataResultSet = false;

    /**
     * The type of the result set, as reported by the impl result set.
     */
    private int resultSetType;

    /**
     * The concurrency of the result set, as reported by the impl result set.
     */
    private int resultSetConcurrency;

    /**
     * Set to true or false if the last data field received was null
     */
    private boolean lastGetWasNull;

    BaseColumns columns;

    /**
     * The largest valid ordinal column number
     */
    private int lastColumnOrdinal;

    private int rowsFetchSize;

    private int fetchDirection = ResultSet.FETCH_UNKNOWN;

    /**
     * The object which implements this ResultSet for the current dbms
     */
    BaseImplResultSet implResultSet;

    /**
     * true if we are on an insert row for this result set
     */
    private boolean onInsertRow;

    /**
     * The last column accessed.  This value is initially set to -1 and is reset
     * to 0 on every fetch. Afterward, it is set to the last column number 'Gotten'.
     * This is used to ensure that column access is in proper order when in-order
     * field access is enforced.
     */
    int lastColumnAccessed = -1;

    /**
     * The list of streams returned via a getXXXStream call.  They are closed on the
     * next fetch, or on the next column access if in-order field access is enforced.
     */
    private UtilVectorUnsynced streamsReturned;

    /**
     * The maximum field size used when returning data.  A value of zero set through
     * setMaxFieldSize means no limit.
     */
    private int maxFieldSize = Integer.MAX_VALUE;

    private Object synchronizer;
    /**
     * DYNAMIC SERVER CURSOR OPTIMIZATION:
     *  When a result set is of type forward-only/read-only this flag will be true.
     *  It is used to skip the cursor position validation while positioned on a row.
     */
    private boolean forwardReadOnly_Opt = false;

    /**
     * DYNAMIC SERVER CURSOR OPTIMIZATION: 
     *  When inOrderFieldAccessOnly is true columns must be read in order.
     *  Reading a column that is not after the last column read throws an exception.
     *  It is determined on first use from BaseImplResultSet.getColumnAccess().
     */
    private boolean inOrderFieldAccessOnly;
    private boolean inOrderFieldAccessOnlyIsNotSet = true;

    /**
     * DYNAMIC SERVER CURSOR OPTIMIZATION:
     *  Cleared for forward-only read-only result sets while positioned on a row.
     */
    private boolean validateCursorPosition = true;

    /**
     * Allocate a ResultSet object
     *
     * Initializes all pertinent field
     *
     * @param statement  the statement that created this result set
     * @param columns    the set of columns in this result set
     * @param implResultSet the impl object which implements this result set for dbms
     */
    public BaseResultSet(BaseStatement statement, BaseColumns columns,
            BaseImplResultSet implResultSet) throws SQLException {
        exceptions = statement.exceptions;

        this.statement = statement;
        this.columns = columns;
        lastColumnOrdinal = columns.count(1);

        // get the warnings object from the cursor implementation if it already has one
        if (implResultSet.warnings == null) {
            warnings = new BaseWarnings(exceptions.getMessages()); // Create Warnings Obj
            implResultSet.setWarnings(warnings); // Notify ImplRs of warnings
        }
        else {
            //if the ImplRs is already referencing a BaseWarnings Instance then use
            //it and avoid creating a new Object
            warnings = implResultSet.warnings;
        }

        this.implResultSet = implResultSet;
        if (statement.maxRows > 0) {
            implResultSet.setMaxCursorPosition(statement.maxRows);
        }

        rowsFetchSize = statement.getFetchSize();

        resultSetType = implResultSet.getScrollType();

        resultSetConcurrency = implResultSet.getConcurrency();

        //If this is a forward-only read-only result set
        //set forwardReadOnly_Opt to true to avoid doing certain operations
        if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (resultSetConcurrency == ResultSet.CONCUR_READ_ONLY)) {
            forwardReadOnly_Opt = true;
        }

        fetchDirection = statement.getFetchDirection();

        connection = statement.connection;
        implResultSet.postSetupInitialize();
        synchronizer = connection;
    }

    public boolean isClosed() {
        boolean isClosed = false;
        synchronized (synchronizer) {
            if ((implResultSet == null) || (connection.implConnection == null)) {
                isClosed = true;
            }
        }

        return isClosed;
    }

    /**
     * Validate that the resultset is scrollable.  Throw an exception if it is not
     */
    void validateScrollable(String methodName) throws SQLException {
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            String[] params = new String[1];
            params[0] = methodName;
            throw connection.exceptions.getException(6003, params);
        }
    }

    void validateUpdateable(int columnOrdinal) throws SQLException {
        if (resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
            throw connection.exceptions.getException(6054);
        }
        if ((columnOrdinal != -1) && (!columns.get(columnOrdinal).isWritable)) {
            throw connection.exceptions.getException(6055);
        }
    }

    /**
     * Close the ResultSet
     *
     */
    public void close() throws SQLException {
        synchronized (synchronizer) {
            // Close any outstanding streams
            if (streamsReturned != null) {
                closeStreams(false);
            }

            if (implResultSet != null) {
                implResultSet.close();
                implResultSet = null;
            }

            statement.resultSetClosed(this);
        }
    }

    private void closeStreams(boolean deferred) {
        if (streamsReturned == null) {
            return;
        }

        if (inOrderFieldAccessOnlyIsNotSet) {
            inOrderFieldAccessOnlyIsNotSet = false;
            inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
        }

        if (deferred && !inOrderFieldAccessOnly) {
            return;
        }

        // Close the streams returned by the previous getXXXStream calls.
        int size = streamsReturned.size();
        Object o;
        for (int i = 0; i < size; i++) {
            o = streamsReturned.elementAt(i);
            try {
                if (o instanceof InputStream) {          
                    ((InputStream) o).close();       	
                } 
                else {
                    ((Reader)o).close();
                }
            }
            catch (IOException e) {
                // failures while closing are ignored
            }
        }
        streamsReturned = null;
    }

    /**
     * Common Initialization for all fetch calls.
     */
    private void commonFetchInitialize() throws SQLException {
        // check to see if we have been closed
        if (implResultSet == null || connection.implConnection == null) {
            throw exceptions.getException(6009);
        }

        // reset warnings
        warnings.clear();

        // close any streams from previous calls
        if (streamsReturned != null) {
            closeStreams(false);
        }

        // initialize the lastColumnAccessed value for the new row
        lastColumnAccessed = 0;
    }


    /**
     * Cancel any pending updates that have been made through updateXXX methods.
     * This is done automatically when the cursor is moved.  This method is
     * called at the begining of the following methods, next(), previous(),
     * absolute(), relative(), first(), last().
     *
     */
    public void cancelPendingUpdates() throws SQLException {
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            implResultSet.cancelUpdates();
            if (onInsertRow) {
                moveToCurrentRow();
            }
        }
    }

    /**
     * Return true if the last column value read was null
     *
     */
    public boolean wasNull() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return lastGetWasNull;
        }
    }

    /**
     * Determine if position is valid to read a row.
     */
    void validateCursorPosition() throws SQLException {
        if (!onInsertRow) {
            if (!implResultSet.isCursorPositionValid()) {
                throw exceptions.getException(
                    6004,
                    "24000" // magic SqlState value for position
                );
            }

            if (implResultSet.onDeletedRow()) {
                throw exceptions.getException(6089, "24000");
            }
        }
    }

    /**
     * Determine if position is valid for update and insert calls.
     */
    void validateCursorPositionForUpdate() throws SQLException {
        if (!onInsertRow) {
            if (!implResultSet.isCursorPositionValid()) {
                throw exceptions.getException(
                    6004,
                    "24000" // magic SqlState value for position
                );
            }
            if (implResultSet.onDeletedRow()) {
                throw exceptions.getException(6089, "24000");
            }
        }
    }

    /**
     * Validate that an insertRow is not being attempted
     */
    void validateInsertRow() throws SQLException {
        if (onInsertRow) {
            throw exceptions.getException(6058);
        }
    }

    /**
     * Return the ordinal column position of the given column name
     */
    int getColumnOrdinal(String columnName) throws SQLException {
        // get the column ordinal from the name
        int columnOrdinal = columns.getOrdinal(columnName);

        if (columnOrdinal == 0) {
            String[] fillers = {columnName};
            throw exceptions.getException(
                6005,
                fillers,
                "42S22"); // magic SqlState value for Invalid name
        }
        return columnOrdinal;
    }

    /**
     * Throw an exception for trying to access a columnIndex which is not in
     * valid range
     */
    private void throwBadOrdinal(int columnOrdinal) throws SQLException {
        Integer o = new Integer(columnOrdinal);
        String[] fillers = {o.toString()};
        throw exceptions.getException(6006, 
                                      fillers,
                                      "42S22"); // magic SqlState value for Invalid name
    }

    /**
     * Throw an exception when re-reading column index that only allows in-order
     * reads.
     */
    private void throwBadOrdinalReRead(int columnOrdinal) throws SQLException {
        Integer o = new Integer(columnOrdinal);
        String[] fillers = {o.toString()};
        throw exceptions.getException(6007, 
                                      fillers,
                                      "HY010"); // magic SqlState value for function sequence error
    }

    //
    //      ====================================================
    //      getXXX methods
    //      ====================================================
    //

    /**
     * Get the current column value as a string; null is a null value
     *
     * @param columnOrdinal	column number
     * @return column value as a string
     */
    public String getString(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 10);
            lastGetWasNull = data.isNull;

            return data.getString(maxFieldSize, exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a String value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getString(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public String getString(String columnName) throws SQLException {
        return getString(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column value as a boolean value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a boolean value
     */
    public boolean getBoolean(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }


            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 9);
            lastGetWasNull = data.isNull;

            return data.getBoolean(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a boolean value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getBoolean(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(getColumnOrdinal(columnName));
    }


    /**
     * Get the current column as byte value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a byte value
     */
    public byte getByte(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }


            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 1);
            lastGetWasNull = data.isNull;

            return data.getByte(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a byte value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getByte(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public byte getByte(String columnName) throws SQLException {
        return getByte(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as short value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a short value
     */
    public short getShort(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 3);
            lastGetWasNull = data.isNull;

            return data.getShort(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a short value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getShort(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public short getShort(String columnName) throws SQLException {
        return getShort(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as int value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an int value
     */
    public int getInt(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, java.sql.Types.INTEGER);
            lastGetWasNull = data.isNull;

            return data.getInteger(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as an int value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getInt(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public int getInt(String columnName) throws SQLException {
        return getInt(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as long value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an long value
     */
    public long getLong(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 5);
            lastGetWasNull = data.isNull;

            return data.getLong(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a long value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getLong(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public long getLong(String columnName) throws SQLException {
        return getLong(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as float value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a float value
     */
    public float getFloat(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 6);
            lastGetWasNull = data.isNull;

            return data.getFloat(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as an float value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getFloat(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public float getFloat(String columnName) throws SQLException {
        return getFloat(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as double value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a double value
     */
    public double getDouble(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 7);
            lastGetWasNull = data.isNull;

            return data.getDouble(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as an double value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getDouble(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value
     */
    public double getDouble(String columnName) throws SQLException {
        return getDouble(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as a java.math.BigDecimal value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a BigDecimal
     */
    public java.math.BigDecimal getBigDecimal(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 8);
            lastGetWasNull = data.isNull;

            return data.getBigDecimal(exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a BigDecimal object
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getBigDecimal(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as a java.math.BigDecimal value with the given scale
     *
     * @param columnOrdinal	column ordinal position
     * @param scale		the number of digits after the decimal point
     * @return column value as a BigDecimal
     * @deprecated
     */
    public java.math.BigDecimal getBigDecimal(int columnOrdinal, int scale) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 8);
            lastGetWasNull = data.isNull;

            return data.getBigDecimal(scale, exceptions);
        }
    }

    /**
     * Get the current column as a byte array of raw bytes
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an raw byte array value
     */
    public byte[] getBytes(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 2);
            lastGetWasNull = data.isNull;

            return data.getBytes(maxFieldSize, columns.get(columnOrdinal).getTransliterator(), exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a byte[] value
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getBytes(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(getColumnOrdinal(columnName));
    }

    /**
     * Get the current column as java.sql.Date value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an java.sql.Date value
     */
    public java.sql.Date getDate(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 11);
            lastGetWasNull = data.isNull;

            return data.getDate(exceptions);
        }
    }

    /**
     * Get the current column as java.sql.Time value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an java.sql.Time value
     */
    public java.sql.Time getTime(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 12);
            lastGetWasNull = data.isNull;

            return data.getTime(exceptions);
        }
    }

    /**
     * Get the current column as java.sql.Timestamp value
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as an java.sql.Timestamp value
     */
    public java.sql.Timestamp getTimestamp(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 13);
            lastGetWasNull = data.isNull;

            // calculate adjusted timestamp
            BaseTimestamp adjustedTimestamp = data.getTimestamp(exceptions);

            return (adjustedTimestamp == null ? null : adjustedTimestamp.getTimestamp());
        }
    }


    //
    //      ===============
    //      Stream Routines
    //      ===============
    //

    /**
     * Get the current column as a stream of ASCII characters
     *
     * <p>The returned stream is closed on the next fetch, or on the next column
     * access when in-order field access is enforced.
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a raw byte stream value, or null for a NULL value
     */
    public java.io.InputStream getAsciiStream(int columnOrdinal) throws SQLException {
        InputStream is;

        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }


            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // get stream from data element (may throw illegal type conversion exception)
            is = implResultSet.getData(columnOrdinal, 15).getASCIIStream(maxFieldSize,
                connection, exceptions, true);

            // null returned if the value being returned was null
            if (is != null) {
                if (streamsReturned == null) {
                    streamsReturned = new UtilVectorUnsynced();
                }
                streamsReturned.addElement(is);
                lastGetWasNull = false;
            } else {
                lastGetWasNull = true;
            }
            return is;
        }
    }

    /**
     * Get the current column as a UCS2 encoded stream of characters
     *
     * <p>Throws a feature-not-supported exception unless the connection exposes
     * this method.
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a stream of UCS2 characters, or null for a NULL value
     * @deprecated
     */
    public java.io.InputStream getUnicodeStream(int columnOrdinal) throws SQLException {

        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            if (!connection.implConnection.shouldExposeGetSetUnicodeStream()) {
                String[] params = new String[1];
                params[0] = "ResultSet.getUnicodeStream";
                throw connection.exceptions.getException(6003, params);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // get stream from data element (may throw illegal type conversion exception)

            InputStream is = implResultSet.getData(columnOrdinal, 17).getUCS2InputStream(maxFieldSize,
                connection, exceptions);

            // null returned if the value being returned was null
            if (is != null) {
                if (streamsReturned == null) {
                    streamsReturned = new UtilVectorUnsynced();
                }
                streamsReturned.addElement(is);
                lastGetWasNull = false;
            } else {
                lastGetWasNull = true;
            }
            return is;
        }

    }

    /**
     * Get the current column as a stream of uninterpreted bytes
     *
     * <p>The returned stream is closed on the next fetch, or on the next column
     * access when in-order field access is enforced.
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a binary stream value, or null for a NULL value
     */
    public java.io.InputStream getBinaryStream(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }


            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            InputStream is = implResultSet.getData(columnOrdinal, 14).getBinaryStream(maxFieldSize, connection,
                exceptions, true);

            // null returned if the value being returned was null
            if (is != null) {
                if (streamsReturned == null) {
                    streamsReturned = new UtilVectorUnsynced();
                }
                streamsReturned.addElement(is);
                lastGetWasNull = false;
            } else {
                lastGetWasNull = true;
            }

            return is;
        }
    }

    //	-------------------------------------------------------------------------------------------
    //	-- The following section contains the getXXX functions for column names.
    //	-------------------------------------------------------------------------------------------

    /**
     * Get the value of a column in the current row as a BigDecimal object
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getBigDecimal(int, int).
     *
     * @param columnName  the SQL name of the column
     * @param scale		  the number of digits after the decimal point.
     * @return  the column value or null for a SQL NULL value
     * @deprecated
     */
    public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getBigDecimal(getColumnOrdinal(columnName), scale);
    }

    /**
     * Get the value of a column in the current row as a java.sql.Date object
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getDate(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(getColumnOrdinal(columnName));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Time object
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getTime(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.sql.Time getTime(String columnName) throws SQLException {
        return getTime(getColumnOrdinal(columnName));
    }

    /**
     * Get the value of a column in the current row as a java.sql.Timestamp object
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getTimestamp(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(getColumnOrdinal(columnName));
    }

    /**
     * Get the value of a column in the current row as an ASCII stream
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getAsciiStream(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(getColumnOrdinal(columnName));
    }

    /**
     * Get the value of a column in the current row as a Unicode stream
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getUnicodeStream(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     * @deprecated
     */
    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(getColumnOrdinal(columnName));
    }

    /**
     * Get the value of a column in the current row as a Binary stream
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getBinaryStream(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(getColumnOrdinal(columnName));
    }


    //
    //  ============================================
    //  Routines to support JDBC Information classes
    //  ============================================
    //

    /**
     * Return a reference to the first warning associated with results from the
     * ResultSet; null if no warning returned.  The warning chain is cleared with
     * each new fetch.
     */
    public SQLWarning getWarnings() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return warnings.get();
        }
    }

    /**
     * Clear the warnings chain.
     */
    public void clearWarnings() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            warnings.clear();
        }
    }

    /**
     * Get the name of the SQL cursor used by this ResultSet.
     *
     * Not supported; always throws a feature-not-supported exception on an open
     * result set.
     */
    public String getCursorName() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            String[] params = new String[1];
            params[0] = "ResultSet.getCursorName";
            throw connection.exceptions.getException(6003, params);
        }
    }

    /**
     * Return information about the column types for the ResultSet
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // check to see if we have been closed
        synchronized (synchronizer) {
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return connection.implConnection.createResultSetMetaData(this, exceptions);
        }
    }

    /**
     * Get the value of a column in the current row as a java object
     * using the default type mapping for the column type.
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a object value, null for a SQL NULL value
     */
    public Object getObject(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // map the column's JDBC type to the java object type
            int javaObjectType = BaseData.mapJDBCTypeToJavaObjectType(columns.get(columnOrdinal).type);

            BaseData data = implResultSet.getData(columnOrdinal, javaObjectType);
            lastGetWasNull = data.isNull;
            if (lastGetWasNull) {
                return null;
            } else {
                return data.getObject(javaObjectType, maxFieldSize, connection, exceptions);
            }
        }
    }

    /**
     * Get the value of a column in the current row as a java object
     * using the default type mapping for the column type.
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public Object getObject(String columnName) throws SQLException {
        return getObject(getColumnOrdinal(columnName));
    }

    /**
     * Determine a column's index given the column's SQL name.
     *
     */
    public int findColumn(String name) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // get the column ordinal from the name
            int columnOrdinal = columns.getOrdinal(name);

            // 0 means not found
            if (columnOrdinal == 0) {
                throw exceptions.getException(6005, "42S22");
            }

            return columnOrdinal;
        }
    }

    /**
     * Get the current column as a character stream
     *
     * <p>The returned reader is closed on the next fetch, or on the next column
     * access when in-order field access is enforced.
     *
     * @param columnOrdinal	column ordinal position
     * @return column value as a reader, or null for a NULL value
     */
    public java.io.Reader getCharacterStream(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // get reader from data element (may throw illegal type conversion exception)
            java.io.Reader r = implResultSet.getData(columnOrdinal, 18).getCharacterStreamReader(maxFieldSize,
                connection, exceptions, true);

            // null returned if the value being returned was null
            if (r != null) {
                lastGetWasNull = false;
                if (streamsReturned == null) {
                    streamsReturned = new UtilVectorUnsynced();
                }
                streamsReturned.addElement(r);
            } else {
                lastGetWasNull = true;
            }

            return r;
        }
    }

    /**
     * Get the value of a column in the current row as a character stream
     *
     * This method determines the column ordinal associated with the column
     * name and then calls getCharacterStream(int).
     *
     * @param columnName  the SQL name of the column
     * @return  the column value or null for a SQL NULL value
     */
    public java.io.Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(getColumnOrdinal(columnName));
    }


    //  ===========================
    //  Routines to move the cursor
    //  ===========================
    //

    /**
     * Move forward one row.
     *
     * @return true if the cursor is on a row, otherwise false
     */
    public boolean next() throws SQLException {
        synchronized (synchronizer) {
            commonFetchInitialize();
            cancelPendingUpdates();
            boolean nextValue = implResultSet.next();

            // if this is a forward-only/read-only cursor
            // cursor position only needs to be validated
            // when result set positions after the end of the data
            if (forwardReadOnly_Opt) {
                validateCursorPosition = !nextValue;
            }

            return nextValue;
        }
    }

    /**
     * Moves the cursor to the previous row in the result set.
     *
     * @return true if the cursor is on a valid row; false if
     * there are no more rows
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public boolean previous() throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.previous");

            commonFetchInitialize();
            cancelPendingUpdates();
            return implResultSet.previous();
        }
    }

    /**
     * Moves the cursor to the given row number in the result set.
     *
     * @return true if the cursor is on the result set;
     * false otherwise
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public boolean absolute(int ordinalRow) throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.absolute");

            commonFetchInitialize();
            cancelPendingUpdates();
            return implResultSet.absolute(ordinalRow);
        }
    }

    /**
     * Moves the cursor a relative number of rows, either positive or
     * negative.
     *
     * @param relRows number of rows to move the cursor relative to the
     * current cursor position; can be positive (forward) or negative
     * (backwards)
     * @return true if the cursor is on the result set;
     * false otherwise.
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public boolean relative(int relRows) throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.relative");

            commonFetchInitialize();
            cancelPendingUpdates();
            return implResultSet.relative(relRows);
        }
    }

    /**
     * Moves the cursor to the first row in the result set.
     *
     * @return true if the cursor is on a valid row; false
     * if there are no rows in the result set
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     *
     */
    public boolean first() throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.first");

            commonFetchInitialize();
            cancelPendingUpdates();
            return implResultSet.first();
        }
    }

    /**
     * Moves the cursor to the last row in the result set.
     *
     * @return true if the cursor is on a valid row; false
     * if there are no rows in the result set
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public boolean last() throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.last");

            commonFetchInitialize();
            cancelPendingUpdates();
            return implResultSet.last();
        }
    }

    /**
     * Moves the cursor to the front of the result set, just before
     * the first row.
     *
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public void beforeFirst() throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.beforeFirst");

            commonFetchInitialize();
            implResultSet.beforeFirst();
        }
    }

    /**
     * Moves the cursor to the end of the result set, just after the
     * last row.
     *
     * @exception SQLException if the result set type is TYPE_FORWARD_ONLY
     */
    public void afterLast() throws SQLException {
        synchronized (synchronizer) {
            // generate an exception if cursor is forward only
            validateScrollable("ResultSet.afterLast");

            commonFetchInitialize();
            implResultSet.afterLast();
        }
    }

    /**
     * Indicates whether the cursor is on the first row of
     * this <code>ResultSet</code> object.
     *
     * @return <code>true</code> if the cursor is on the first row;
     * <code>false</code> otherwise
     * @exception SQLException if the result set is closed
     */
    public boolean isFirst() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return implResultSet.isFirst();
        }
    }

    /**
     * Indicates whether the cursor is on the last row of
     * this <code>ResultSet</code> object.
     *
     * @return <code>true</code> if the cursor is on the last row;
     * <code>false</code> otherwise
     * @exception SQLException if the result set is closed or forward only
     */
    public boolean isLast() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            validateScrollable("ResultSet.isLast");

            return implResultSet.isLast();
        }
    }

    /**
     * Indicates whether the cursor is before the first row in
     * this <code>ResultSet</code> object.
     *
     * @return <code>true</code> if the cursor is before the first row;
     * <code>false</code> otherwise
     * @exception SQLException if the result set is closed
     */
    public boolean isBeforeFirst() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return implResultSet.isBeforeFirst();
        }
    }

    /**
     * Indicates whether the cursor is after the last row in
     * this <code>ResultSet</code> object.
     *
     * @return <code>true</code> if the cursor is after the last row;
     * <code>false</code> otherwise
     * @exception SQLException if the result set is closed
     */
    public boolean isAfterLast() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return implResultSet.isAfterLast();
        }
    }

    /**
     * Retrieves the current row number.
     *
     * @return the current row number
     * @exception SQLException if the result set is closed
     */
    public int getRow() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return implResultSet.getRow();
        }
    }

    //
    //  =============================================
    //     Routines to extend the Java JDBC Statment
    //  =============================================
    //
    void setMaxFieldSize(int max) throws SQLException {
        synchronized (synchronizer) {
            if (max == 0) {
                maxFieldSize = Integer.MAX_VALUE;
            } else {
                maxFieldSize = max;
            }
        }
    }

    /**
     * Sets the fetch direction for this result set.  The value is stored
     * without validation.
     *
     * @param direction the suggested fetch direction
     * @exception SQLException if the result set is closed or forward only
     */
    public void setFetchDirection(int direction) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            // this is FEATURE_NOT_SUPPORTED if we are on a non scrollable ResultSet
            validateScrollable("ResultSet.setFetchDirection");

            fetchDirection = direction;
        }
    }

    /**
     * Retrieves the fetch direction for this <code>ResultSet</code> object. 
     *
     * @exception SQLException if the result set is closed
     * @return the direction for fetching rows.
     */
    public int getFetchDirection() throws SQLException {
        synchronized (synchronizer) {
            //  check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            return fetchDirection;
        }

    }

    /**
     * Sets the number of rows to be fetched.  The value must not be negative
     * and must not exceed the statement's max rows when that is set.
     *
     * @param rows the number of rows to fetch
     * @exception SQLException if the result set is closed or the value is invalid
     */
    public void setFetchSize(int rows) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            if ((rows < 0) || (statement.maxRows > 0 && rows > statement.maxRows)) {
                String[] params = new String[1];
                params[0] = "setFetchSize";
                throw exceptions.getException(6002, params);
            }

            rowsFetchSize = rows;
            implResultSet.setFetchSize(rows);
        }
    }

    /**
     * Return the fetch size of the resultSet
     */
    public int getFetchSize() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return rowsFetchSize;
        }
    }

    /**
     * Return the type of the resultSet
     *
     */
    public int getType() throws SQLException {
        synchronized (synchronizer) {
            return resultSetType;
        }
    }

    /**
     * Return the concurrency of the resultSet
     *
     */
    public int getConcurrency() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            return resultSetConcurrency;
        }
    }



    //	-------------------------------------------------------------------------------------------
    //	-- Routines to support update and insert routines
    //	-------------------------------------------------------------------------------------------


    /**
     * Row updates are not detected; always returns false.
     *
     * @return false
     */
    public boolean rowUpdated() throws SQLException {
        synchronized (synchronizer) {
            return false;
        }
    }

    /**
     * Row inserts are not detected; always returns false.
     *
     * @return false
     */
    public boolean rowInserted() throws SQLException {
        synchronized (synchronizer) {
            return false;
        }
    }

    /**
     * Returns <code>true</code> if the cursor is on a deleted row.
     *
     * @return true if the current row has been deleted
     */
    public boolean rowDeleted() throws SQLException {
        synchronized (synchronizer) {
            return implResultSet.onDeletedRow();
        }
    }

    /**
     * Update the column value to be NULL; the update takes effect when
     * updateRow or insertRow is invoked
     *
     */
    public void updateNull(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();
            
            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create null object of proper type
            BaseData data = new BaseData(BaseData.mapJDBCTypeToJavaObjectType(columns.get(columnOrdinal).type), null,
                connection);

            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the boolean column value to be passed value
     *
     */
    public void updateBoolean(int columnOrdinal, boolean x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create boolean object of proper type
            BaseData data = new BaseData(9, new Boolean(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the byte column value to be passed value
     *
     */
    public void updateByte(int columnOrdinal, byte x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create byte object of proper type
            BaseData data = new BaseData(1, new Byte(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }
    /**
     * Update the short column value to be passed value
     *
     */
    public void updateShort(int columnOrdinal, short x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create short object of proper type
            BaseData data = new BaseData(3, new Short(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the int column value to be passed value
     *
     */
    public void updateInt(int columnOrdinal, int x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create int object of proper type
            BaseData data = new BaseData(java.sql.Types.INTEGER, new Integer(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the long column value to be passed value
     *
     */
    public void updateLong(int columnOrdinal, long x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create Long object of proper type
            BaseData data = new BaseData(5, new Long(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the float column value to be passed value
     *
     */
    public void updateFloat(int columnOrdinal, float x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create Float object of proper type
            BaseData data = new BaseData(6, new Float(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the double column value to be passed value
     *
     */
    public void updateDouble(int columnOrdinal, double x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create Double object of proper type
            BaseData data = new BaseData(7, new Double(x), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the BigDecimal column value to be passed value
     *
     */
    public void updateBigDecimal(int columnOrdinal, java.math.BigDecimal x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(8, x, connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the String column value to be passed value
     *
     */
    public void updateString(int columnOrdinal, String x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(10, x, connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the byte[] column value to be passed value
     *
     */
    public void updateBytes(int columnOrdinal, byte[] x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(2, x, connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the java.sql.Date column value to be passed value
     *
     */
    public void updateDate(int columnOrdinal, java.sql.Date x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(11, x, connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the java.sql.Time column value to be passed value
     *
     */
    public void updateTime(int columnOrdinal, java.sql.Time x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(12, x, connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the java.sql.Timestamp column value to be passed value
     *
     */
    public void updateTimestamp(int columnOrdinal, java.sql.Timestamp x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data;
            if (x == null) {
                data = new BaseData(13, null, connection);
            } else {
                data = new BaseData(13, new BaseTimestamp(x,null), connection);
            }
            	implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the column value from the given ASCII stream, reading
     * <code>length</code> bytes
     *
     */
    public void updateAsciiStream(int columnOrdinal, java.io.InputStream x, int length) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(15, new BaseInputStreamWrapper(x, length, connection,
                        exceptions), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the column value from the given binary stream, reading
     * <code>length</code> bytes
     *
     */
    public void updateBinaryStream(int columnOrdinal, java.io.InputStream x, int length) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(14, new BaseInputStreamWrapper(x, length, connection,
                        exceptions), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the column value from the given reader, reading
     * <code>length</code> characters
     *
     */
    public void updateCharacterStream(int columnOrdinal, java.io.Reader rdr, int length) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create data object of proper type
            BaseData data = new BaseData(18, new BaseCharacterStreamWrapper(rdr, length, connection,
                        exceptions), connection);
            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the Object column value to be passed value, using the third
     * argument as the scale
     *
     */
    public void updateObject(int columnOrdinal, Object x, int targetSqlType) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create an appropriate Base object for the object
            BaseData data = new BaseData(x, connection);

            // set the scale based on passed value
            if (x instanceof java.math.BigDecimal) {
                data.setBigDecimal(data.getBigDecimal(targetSqlType, exceptions));
            }

            implResultSet.updateData(columnOrdinal, data);
        }
    }

    /**
     * Update the Object column value to be passed value
     *
     */
    public void updateObject(int columnOrdinal, Object x) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            validateUpdateable(columnOrdinal);
            validateCursorPositionForUpdate();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // create an appropriate Base object for the object
            BaseData data = new BaseData(x, connection);

            implResultSet.updateData(columnOrdinal, data);
        }
    }


    //	-------------------------------------------------------------------------------------------
    //	-- The following section contains the updateXXX functions for column names.
    //	-------------------------------------------------------------------------------------------
    /**
     * Indicates NULL value into column.  Update does not occur till the 
     * updateRow or insertRow() methods are called.
     *
     */
    public void updateNull(String columnName) throws SQLException {
        updateNull(getColumnOrdinal(columnName));
    }

    /**
     * Update the boolean column value to be passed value
     *
     */
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the byte column value to be passed value
     *
     */
    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the short column value to be passed value
     *
     */
    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the int column value to be passed value
     *
     */
    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the long column value to be passed value
     *
     */
    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the float column value to be passed value
     *
     */
    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the double column value to be passed value
     *
     */
    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the BigDecimal column value to be passed value
     *
     */
    public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException {
        updateBigDecimal(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the String column value to be passed value
     *
     */
    public void updateString(String columnName, String x) throws SQLException {
        updateString(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the byte[] column value to be passed value
     *
     */
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the java.sql.Date column value to be passed value
     *
     */
    public void updateDate(String columnName, java.sql.Date x) throws SQLException {
        updateDate(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the java.sql.Time column value to be passed value
     *
     */
    public void updateTime(String columnName, java.sql.Time x) throws SQLException {
        updateTime(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the java.sql.Timestamp column value to be passed value
     *
     */
    public void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException {
        updateTimestamp(getColumnOrdinal(columnName), x);
    }

    /**
     * Update the column value from the given ASCII stream
     *
     */
    public void updateAsciiStream(String columnName, java.io.InputStream x, int y) throws SQLException {
        updateAsciiStream(getColumnOrdinal(columnName), x, y);
    }

    /**
     * Update the column value from the given binary stream
     *
     */
    public void updateBinaryStream(String columnName, java.io.InputStream x, int y) throws SQLException {
        updateBinaryStream(getColumnOrdinal(columnName), x, y);
    }

    /**
     * Update the column value from the given reader
     *
     */
    public void updateCharacterStream(String columnName, java.io.Reader rdr, int y) throws SQLException {
        updateCharacterStream(getColumnOrdinal(columnName), rdr, y);
    }

    /**
     * Update the Object column value to be passed value, using the third
     * argument as the scale
     *
     */
    public void updateObject(String columnName, Object x, int y) throws SQLException {
        updateObject(getColumnOrdinal(columnName), x, y);
    }

    /**
     * Update the Object column value to be passed value
     *
     */
    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(getColumnOrdinal(columnName), x);
    }


    //	-------------------------------------------------------------------------------------------
    //	-- Functions to support inserting new rows
    //	-------------------------------------------------------------------------------------------

    /**
     * Insert the insert row data (after update calls) into the underlying ResultSet.
     * The cursor must be on the insert row.
     *
     */
    public void insertRow() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            validateUpdateable(-1);

            if (!onInsertRow) {
                throw exceptions.getException(6061);
            }

            implResultSet.insertRow();
        }
    }

    /**
     * Update the current row data (after update calls).  The cursor must be
     * on a valid row.
     *
     */
    public void updateRow() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            validateUpdateable(-1);

            validateCursorPosition();

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }


            implResultSet.updateRow();
        }
    }

    /**
     * Deletes the current row in the underlying datastore.
     *
     */
    public void deleteRow() throws SQLException {
        synchronized (synchronizer) {
            validateUpdateable(-1);

            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            validateInsertRow();
            implResultSet.deleteRow();
        }
    }

    /**
     * Explicitly refresh the contents of the current row
	 * from its data source.
     *
     */
    public void refreshRow() throws SQLException {
        synchronized (synchronizer) {
            validateInsertRow();
            validateScrollable("ResultSet.refreshRow");
            if (implResultSet.isBeforeFirst() || implResultSet.isAfterLast()) {
                throw exceptions.getException(6004);
            }

            implResultSet.refreshRow();
        }
    }

    /**
     * Cancels the updates made to the current row by the update methods.
     *
     */
    public void cancelRowUpdates() throws SQLException {
        //	check to see if we have been closed
        synchronized (synchronizer) {
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            validateUpdateable(-1);

            validateCursorPositionForUpdate();
            implResultSet.cancelUpdates();
        }
    }

    /**
     * Moves the cursor to the insert row.
     *
     * @exception SQLException if the result set is closed
     */
    public void moveToInsertRow() throws SQLException {
        //	check to see if we have been closed
        synchronized (synchronizer) {
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }
            onInsertRow = true;
            // set up the impl resultset for an insert operation:
            implResultSet.prepareInsertRow();
        }
    }

    /**
     * Moves the cursor from the insert row back to the current row.
     *
     */
    public void moveToCurrentRow() throws SQLException {
        synchronized (synchronizer) {
            onInsertRow = false;
            implResultSet.cancelInsertRow();
        }
    }


    /**
     * Returns the <code>Statement</code> Object that produced this
     * <code> ResultSet</code> object. If the result set was generated
     * by a <code>DatabaseMetaData</code> method, this method returns
     * <code>null</code>
     *
     *
     * @exception SQLException if the result set is closed
     */
    public Statement getStatement() throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            if (!databaseMetaDataResultSet) {
                if (statement instanceof BasePreparedStatement) {
                    return ((BasePreparedStatement) statement).getExternalReference();
                } else {
                    // else its a statement object return it to the user
                    return statement;
                }
            } else {
                // if its MetaData Resultset just return null.
                return null;
            }
        }
    }

    //		-------------
    //		-- JDBC 2.0 methods
    //		-------------


    /**
     * Returns the value of the designated column as an <code>Object</code>.
     * The type map is ignored.
     *
     * @param i the first column is 1, the second is 2
     * @param map ignored
     * @return an <code>Object</code> representing the SQL value
     */
    public Object getObject(int i, java.util.Map map) throws SQLException {
        synchronized (synchronizer) {
        return getObject(i);
        }
    }

    /**
     * Not supported; always throws a feature-not-supported exception.
     *
     * @param i the first column is 1, the second is 2
     */
    public Ref getRef(int i) throws SQLException {
        synchronized (synchronizer) {
            String[] args = new String[1];
            args[0] = "ResultSet.getRef";
            throw connection.exceptions.getException(6003, args);
        }
    }

    /**
     * Returns the value of the designated column in
     * the current row of this <code>ResultSet</code> object as
     * a <code>Blob</code> object.
     *
     * @param columnOrdinal the first column is 1, the second is 2
     * @return a <code>Blob</code> object representing the SQL
     * <code>BLOB</code> value in the specified column
     * @exception SQLException if the column is not a BLOB column
     *
     */
    public Blob getBlob(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // BLOB columns, or LONGVARBINARY columns when the connection allows it
            BaseColumn col = columns.get(columnOrdinal);
            if (col.type != java.sql.Types.BLOB 
            		&& (col.type != java.sql.Types.LONGVARBINARY || connection.implConnection.enableXlobOnLongVarX() != true)) 
            {
                throw exceptions.getException(6008);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 19);
            lastGetWasNull = data.isNull;

            return data.getBlob(connection, exceptions);    
            }
    }

    /**
     * Returns the value of the designated column in
     * the current row of this <code>ResultSet</code> object as
     * a <code>Clob</code> object.
     *
     * @param columnOrdinal the first column is 1, the second is 2
     * @return a <code>Clob</code> object representing the SQL
     * <code>CLOB</code> value in the specified column
     * @exception SQLException if the column is not a CLOB column
     */
    public Clob getClob(int columnOrdinal) throws SQLException {
        synchronized (synchronizer) {
            // check to see if we have been closed
            if (implResultSet == null || connection.implConnection == null) {
                throw exceptions.getException(6009);
            }

            // Out-of-range columnOrdinal value is error
            if (columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal) {
                throwBadOrdinal(columnOrdinal);
            }

            if (inOrderFieldAccessOnlyIsNotSet) {
                inOrderFieldAccessOnlyIsNotSet = false;
                inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
            }
            if (columnOrdinal <= lastColumnAccessed && inOrderFieldAccessOnly) {
                throwBadOrdinalReRead(columnOrdinal);
            }
            lastColumnAccessed = columnOrdinal;
            if (validateCursorPosition) {
                validateCursorPosition();
            }

            // close any streams from previous calls
            if (streamsReturned != null) {
                closeStreams(true);
            }

            // CLOB columns, or LONGVARCHAR columns when the connection allows it
            BaseColumn col = columns.get(columnOrdinal);
            if (col.type != java.sql.Types.CLOB 
                    && (col.type != java.sql.Types.LONGVARCHAR  || connection.implConnection.enableXlobOnLongVarX() != true)) 
            {
                throw exceptions.getException(6008);
            }

            BaseData data = implResultSet.getData(columnOrdinal, 20);
            lastGetWasNull = data.isNull;

            return data.getClob(connection, exceptions);
        }
    }

    /**
     * Not supported; always throws a feature-not-supported exception.
     *
     * @param i the first column is 1, the second is 2
     */
    public Array getArray(int i) throws SQLException {
        synchronized (synchronizer) {
            String[] args = new String[1];
            args[0] = "ResultSet.getArray";
            throw connection.exceptions.getException(6003, args);
        }
    }


    /**
     * Returns the value of the named column as an <code>Object</code>.
     * The type map is ignored.
     *
     * @param colName the name of the column from which to retrieve the value
     * @param map ignored
     * @return an <code>Object</code> representing the SQL value
	 *
	 */
    public Object getObject(String colName, java.util.Map map) throws SQLException
    {
        synchronized( synchronizer ) {
            return getObject(colName);
        }
    }


	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
     * @param colName the name of the column from which to retrieve the value.
	 */
    public Ref getRef(String colName) 
       throws SQLException
    {
        synchronized( synchronizer ) {
            String args[] = new String[1];
            args[0] = "ResultSet.getRef";
    		throw connection.exceptions.getException(6003, args);
        }
    }

	/**
     * Returns a <code>Blob</code> object for the value of the named column.
	 *
	 * <p> This method determines the column ordinal associated with the column
	 * name and then calls getBlob(int).
	 *
     * @param colName the name of the column from which to retrieve the value.
     * @return a <code>Blob</code> object representing SQL
     * <code>Blob</code> value
     * @see #getBlob
     *
	 */
    public Blob getBlob(String colName)
       throws SQLException
    {
        return getBlob( getColumnOrdinal( colName ) );
    }

	/**
     * Returns a <code>Clob</code> object for the value of the named column.
	 *
	 * <p> This method determines the column ordinal associated with the column
	 * name and then calls getClob(int).
	 *
     * @param colName the name of the column from which to retrieve the value.
     * @return a <code>Clob</code> object representing SQL
     * <code>CLOB</code> value
     * @see #getClob
     *
	 */
    public Clob getClob(String colName)
       throws SQLException
    {
   		return getClob( getColumnOrdinal( colName ) );
    }

	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
     * @param colName the name of the column from which to retrieve the value.
	 */
    public Array getArray(String colName)
        throws SQLException
    {
        synchronized( synchronizer ) {
            String args[] = new String[1];
            args[0] = "ResultSet.getArray";
    		throw connection.exceptions.getException(6003, args);
        }
    }



	/**
     * Returns the value of the designated column in the current row
	 * as a <code>java.sql.Date</code> object, using the given calendar.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param cal the <code>Calendar</code> object to use in constructing
     * the date 
	 * @return the column value as a <code>java.sql.Date</code> object
	 *
	 */
    public java.sql.Date getDate(int columnIndex, Calendar cal)
       throws SQLException
    {

        synchronized( synchronizer ) {
        // check to see if we have been closed
        if( implResultSet == null || connection.implConnection == null )
            throw exceptions.getException(6009);

        // Out-of-range columnOrdinal value is error
        if( columnIndex <= 0 || columnIndex > lastColumnOrdinal )
            throwBadOrdinal( columnIndex );

        if( inOrderFieldAccessOnlyIsNotSet ) {
            inOrderFieldAccessOnlyIsNotSet = false;
            inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
        }
        if( columnIndex <= lastColumnAccessed && inOrderFieldAccessOnly )
            throwBadOrdinalReRead( columnIndex );

        lastColumnAccessed = columnIndex;

        if( validateCursorPosition )
            validateCursorPosition();

        // close any streams from previous calls
        if( streamsReturned != null )
            closeStreams( true );

        BaseData data = implResultSet.getData(columnIndex, 11);
        lastGetWasNull = data.isNull;

        return data.getDate( cal, exceptions );
        }
    }

	/**
	 * Returns the value of the named column as a <code>java.sql.Date</code>.
	 * <P>
	 * This method determines the column ordinal associated with the column
	 * name and then calls getDate(int, Calendar).
     *
	 * @param columnName the SQL name of the column from which to retrieve the
	 * value
     * @param cal the <code>Calendar</code> object to use in constructing
     * the date 
	 * @return the column value as a <code>java.sql.Date</code> object
     * @see #getDate(int, Calendar)
	 *
	 */
    public java.sql.Date getDate(String columnName, Calendar cal)
       throws SQLException
    {
        return getDate( getColumnOrdinal( columnName ), cal );
    }


	/**
     * Returns the value of the designated column in the current row
	 * as a <code>java.sql.Time</code> object, using the given calendar.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param cal the <code>Calendar</code> object to use in constructing
     * the time 
	 * @return the column value as a <code>java.sql.Time</code> object
	 *
	 */
    public java.sql.Time getTime(int columnIndex, Calendar cal)
       throws SQLException
    {
        synchronized( synchronizer ) {
        // check to see if we have been closed
        if( implResultSet == null || connection.implConnection == null )
            throw exceptions.getException(6009);

        // Out-of-range columnOrdinal value is error
        if( columnIndex <= 0 || columnIndex > lastColumnOrdinal )
            throwBadOrdinal( columnIndex );

        if( inOrderFieldAccessOnlyIsNotSet ) {
            inOrderFieldAccessOnlyIsNotSet = false;
            inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
        }
        if( columnIndex <= lastColumnAccessed && inOrderFieldAccessOnly )
            throwBadOrdinalReRead( columnIndex );

        lastColumnAccessed = columnIndex;

        if( validateCursorPosition )
            validateCursorPosition();

        // close any streams from previous calls
        if( streamsReturned != null )
            closeStreams( true );

        BaseData data = implResultSet.getData(columnIndex, 12);
        lastGetWasNull = data.isNull;

        return data.getTime( cal, exceptions );
        }
    }

	/**
	 * Returns the value of the named column as a <code>java.sql.Time</code>.
	 * <P>
	 * This method determines the column ordinal associated with the column
	 * name and then calls getTime(int, Calendar).
     *
	 * @param columnName the SQL name of the column from which to retrieve the
	 * value
     * @param cal the <code>Calendar</code> object to use in constructing
     * the time 
	 * @return the column value as a <code>java.sql.Time</code> object
     * @see #getTime(int, Calendar)
	 *
	 */
    public java.sql.Time getTime(String columnName, Calendar cal)
       throws SQLException
    {
       return getTime( getColumnOrdinal( columnName ), cal );
    }


	/**
     * Returns the value of the designated column in the current row
	 * as a <code>java.sql.Timestamp</code> object, using the given calendar.
	 *
     * @param columnIndex the first column is 1, the second is 2
	 * @param cal the <code>java.util.Calendar</code> object
	 * to use in constructing the timestamp
     *
     * @return the column value as a <code>java.sql.Timestamp</code> object
	 */
    public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
       throws SQLException
    {

        synchronized( synchronizer ) {
        // check to see if we have been closed
        if( implResultSet == null || connection.implConnection == null )
            throw exceptions.getException(6009);

        // Out-of-range columnOrdinal value is error
        if( columnIndex <= 0 || columnIndex > lastColumnOrdinal )
            throwBadOrdinal( columnIndex );


        if( inOrderFieldAccessOnlyIsNotSet ) {
            inOrderFieldAccessOnlyIsNotSet = false;
            inOrderFieldAccessOnly = (implResultSet.getColumnAccess() == 1);
        }
        if( columnIndex <= lastColumnAccessed && inOrderFieldAccessOnly )
            throwBadOrdinalReRead( columnIndex );

        lastColumnAccessed = columnIndex;

        if( validateCursorPosition )
            validateCursorPosition();

        // close any streams from previous calls
        if( streamsReturned != null )
            closeStreams( true );

        BaseData data = implResultSet.getData(columnIndex, 13);
        lastGetWasNull = data.isNull;

        lastGetWasNull = data.isNull;
        // calculate adjusted timestamp
        BaseTimestamp adjustedTimestamp = data.getTimestamp( cal, exceptions );

        return (adjustedTimestamp==null ? null : adjustedTimestamp.getTimestamp());
        }
    }


	/**
	 * Returns the value of the named column as a <code>java.sql.Timestamp</code>.
	 * <P>
	 * This method determines the column ordinal associated with the column
	 * name and then calls getTimestamp(int, Calendar).
     *
	 * @param columnName the SQL name of the column from which to retrieve the
	 * value
     * @param cal the <code>java.util.Calendar</code> object to use 
     * in constructing the timestamp
     * @return the column value as a <code>java.sql.Timestamp</code> object
     * @see #getTimestamp(int, Calendar)
	 */
    public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
       throws SQLException
    {
       return getTimestamp( getColumnOrdinal( columnName ), cal );
    }


	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 */
	public URL getURL(int columnIndex) 
		throws SQLException
	{
        String[] args = new String[1];
        args[0] = "ResultSet.getURL";
        throw exceptions.getException(6003, args);
	}


	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
	 * @param columnName the SQL name of the column
	 */
	public URL getURL(String columnName) 
		throws SQLException
	{
        String[] args = new String[1];
        args[0] = "ResultSet.getURL";
        throw exceptions.getException(6003, args);
	}


	/**
	 * Not supported; always throws a feature-not-supported exception.
     *
     * @param columnIndex the first column is 1, the second 
     * is 2, ...
     * @param x the new column value
	 *
	 */
    public void updateRef(int columnIndex, Ref x)
       throws SQLException
    {
        String[] args = new String[1];
        args[0] = "ResultSet.updateRef";
        throw exceptions.getException(6003, args);
    }

	/**
	 * Not supported; always throws a feature-not-supported exception.
     *
     * @param colName the name of the column
     * @param x the new column value
	 *
	 */
    public void updateRef(String colName, Ref x)
		throws SQLException
	{
        String[] args = new String[1];
        args[0] = "ResultSet.updateRef";
        throw exceptions.getException(6003, args);
    }

    /**
     * Updates the designated column with a <code>Blob</code> value.  
     * The underlying database is updated by <code>updateRow</code> or
     * <code>insertRow</code>.  
     *
     * @param columnOrdinal the first column is 1, the second 
     * is 2, ...
     * @param blobValue the new column value
	 *
	 */
    public void updateBlob( int columnOrdinal, Blob blobValue)
       throws SQLException
    {
        synchronized( synchronizer ) {
    		// check to see if we have been closed
    		if( implResultSet == null || connection.implConnection == null )
    			throw exceptions.getException(6009);

    		// Out-of-range columnOrdinal value is error
    		if( columnOrdinal <= 0 || columnOrdinal > lastColumnOrdinal )
    			throwBadOrdinal( columnOrdinal );

    		validateUpdateable( columnOrdinal );
    		validateCursorPositionForUpdate();

    		// close any streams from previous calls
    		if( streamsReturned != null )
    			closeStreams( true );

    		BaseData data = new BaseData(19, blobValue, connection );
    		implResultSet.updateData( columnOrdinal, data );
        }
    }


	/**
     * Updates the named column with a <code>Blob</code> value.  
     *
     * @param columnName the name of the column
     * @param blobValue the new value to be updated
     */
    public void updateBlob( String columnName, Blob blobValue)
       throws SQLException
    {
        updateBlob( getColumnOrdinal( columnName ), blobValue );
    }


	/**
     * Updates the designated column with a <code>Clob</code> value.  
     * The underlying database is updated by <code>updateRow</code> or
     * <code>insertRow</code>.  
     *
     * @param columnIndex the first column is 1, the second 
     * is 2, ...
     * @param clobValue the new column value
	 *
	 */
    public void updateClob( int columnIndex, Clob clobValue)
       throws SQLException
    {
        synchronized( synchronizer ) {
    		// check to see if we have been closed
    		if( implResultSet == null || connection.implConnection == null )
    			throw exceptions.getException(6009);

    		// Out-of-range columnOrdinal value is error
    		if( columnIndex <= 0 || columnIndex > lastColumnOrdinal )
    			throwBadOrdinal( columnIndex );

    		validateUpdateable( columnIndex );
    		validateCursorPositionForUpdate();

    		// close any streams from previous calls
    		if( streamsReturned != null )
    			closeStreams( true );

    		BaseData data = new BaseData( 20, clobValue, connection );
    		implResultSet.updateData( columnIndex, data );
        }
    }


	/**
     * Updates the named column with a <code>Clob</code> value.  
     *
     * @param columnName the name of the column
     * @param clobValue the new value to be updated
     */
    public void updateClob( String columnName, Clob clobValue)
       throws SQLException
    {
        updateClob( getColumnOrdinal( columnName ), clobValue );
    }



	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
	 */
    public void updateArray( int columnIndex, Array arrayValue)
       throws SQLException
    {
        String[] args = new String[1];
        args[0] = "ResultSet.updateArray";
        throw exceptions.getException(6003, args);
    }


	/**
     * Not supported; always throws a feature-not-supported exception.
	 *
	 */
    public void updateArray( String columnName, Array arrayValue)
       throws SQLException
    {
        String[] args = new String[1];
        args[0] = "ResultSet.updateArray";
        throw exceptions.getException(6003, args);
    }

    // JDBC 4 methods this driver does not support: 6009 when closed, else 6003.
    private SQLException notSupported(String method) { return isClosed() ? connection.exceptions.getException(6009) : connection.exceptions.getException(6003, new String[] {method}); }
    public int getHoldability() throws SQLException { throw notSupported("ResultSet.getHoldability"); }
    public java.sql.NClob getNClob(int columnIndex) throws SQLException { throw notSupported("ResultSet.getNClob"); }
    public java.sql.NClob getNClob(String columnLabel) throws SQLException { throw notSupported("ResultSet.getNClob"); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw notSupported("ResultSet.getNCharacterStream"); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw notSupported("ResultSet.getNCharacterStream"); }
    public java.sql.RowId getRowId(int columnIndex) throws SQLException { throw notSupported("ResultSet.getRowId"); }
    public java.sql.RowId getRowId(String columnLabel) throws SQLException { throw notSupported("ResultSet.getRowId"); }
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException { throw notSupported("ResultSet.getSQLXML"); }
    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException { throw notSupported("ResultSet.getSQLXML"); }
    public String getNString(int columnIndex) throws SQLException { throw notSupported("ResultSet.getNString"); }
    public String getNString(String columnLabel) throws SQLException { throw notSupported("ResultSet.getNString"); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("ResultSet.updateAsciiStream"); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("ResultSet.updateAsciiStream"); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateAsciiStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw notSupported("ResultSet.updateBinaryStream"); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw notSupported("ResultSet.updateBinaryStream"); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateBinaryStream"); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("ResultSet.updateCharacterStream"); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported("ResultSet.updateCharacterStream"); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateCharacterStream"); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw notSupported("ResultSet.updateNCharacterStream"); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateNCharacterStream"); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw notSupported("ResultSet.updateNCharacterStream"); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateNCharacterStream"); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw notSupported("ResultSet.updateBlob"); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateBlob"); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw notSupported("ResultSet.updateBlob"); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw notSupported("ResultSet.updateBlob"); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw notSupported("ResultSet.updateClob"); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateClob"); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw notSupported("ResultSet.updateClob"); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateClob"); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException { throw notSupported("ResultSet.updateNClob"); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw notSupported("ResultSet.updateNString"); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw notSupported("ResultSet.updateNString"); }
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException { throw notSupported("ResultSet.updateRowId"); }
    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException { throw notSupported("ResultSet.updateRowId"); }
    public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException { throw notSupported("ResultSet.updateSQLXML"); }
    public void updateSQLXML(String columnLabel, java.sql.SQLXML x) throws SQLException { throw notSupported("ResultSet.updateSQLXML"); }
    public Object unwrap(Class iface) throws SQLException { throw notSupported("ResultSet.unwrap"); }
    public boolean isWrapperFor(Class iface) throws SQLException { throw notSupported("ResultSet.isWrapperFor"); }
    public Object getObject(int columnIndex, Class type) throws SQLException { throw notSupported("ResultSet.getObject"); }
    public Object getObject(String columnLabel, Class type) throws SQLException { throw notSupported("ResultSet.getObject"); }

}
