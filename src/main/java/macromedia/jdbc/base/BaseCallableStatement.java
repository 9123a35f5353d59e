package macromedia.jdbc.base;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

public final class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {

    private static String footprint = "$Revision:   3.19.1.0  $";

    boolean lastGetWasNull = false;
    
    // Constructor. Calls super's constructor.
    public BaseCallableStatement(BaseConnection connection, String sqlString, int rsType, int rsConcurrency) throws SQLException {
        super(connection, sqlString, rsType, rsConcurrency, false);
    }

    /**
     * executeBatch is used to execute the batch of statements which were added using the addBatch method.
     * Fails if any output parameters are registered.
     * @return int[] containing the number of rows affected by each update in the batch.
     */
    public int[] executeBatch() throws SQLException	{
      	if (currentParameters.anyOutputParamsRegistered() == true)
            throw exceptions.getException (6092);
        return super.executeBatch();
    }

    public void clearParameters() throws SQLException {
        synchronized(synchronizer) {
            currentParameters.clearOutput(true);
            super.clearParameters();
        }
    }

    
    // Clears the output parameters before each execution.
    void preImplExecute() throws SQLException {
        currentParameters.clearOutput(false);
        super.preImplExecute();
    }

    
    public Array getArray(int i) throws SQLException { 
        synchronized(synchronizer) {
            String[] args = new String[1];
            args[0] = "CallableStatement.getArray";
            throw exceptions.getException(6003, args);
        }
    }
    
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getBigDecimal(exceptions));
        }
    }
    
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getBigDecimal(scale, exceptions));
        }
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            if ( (p.sqlType != java.sql.Types.BLOB) && (p.sqlType != java.sql.Types.LONGVARBINARY || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions.getException(6008);
            lastGetWasNull = p.isNull();
            return (p.getBlob(connection, exceptions));
        }
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getBoolean(exceptions));
        }
    }
    
    public byte getByte(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getByte(exceptions));
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getBytes(-1, p.getTransliterator(), exceptions));
        }
    }
    
    public Clob getClob(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            if ((p.sqlType != java.sql.Types.CLOB) && (p.sqlType != -10) && (p.sqlType != java.sql.Types.LONGVARCHAR || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions.getException(6008);
            lastGetWasNull = p.isNull();
            return (p.getClob(connection, exceptions));
        }
    }
    
    public Date getDate(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getDate(exceptions));
        }
    }

    public Date getDate(int i, Calendar c) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(i);
            lastGetWasNull = p.isNull();
            return (p.getDate(c, exceptions));
        }
    }
    
    public double getDouble(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getDouble(exceptions));
        }
    }
    
    public float getFloat(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getFloat(exceptions));
        }
    }

        
    public int getInt(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getInteger(exceptions));
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getLong(exceptions));
        }
    }
    
    public Object getObject(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null )) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            //CallableStatement does not specify the conversion type that is required.
            return p.getObject(BaseData.mapJDBCTypeToJavaObjectType(p.sqlType), -1, connection, exceptions);
        }
    }

    public Object getObject(int i, Map map) throws SQLException {
        synchronized (synchronizer) {
            return getObject(i);
        }
    }

    public Ref getRef(int i) throws SQLException { 
        synchronized (synchronizer) {
            String[] args = new String[1];
            args[0] = "CallableStatement.getRef";
            throw exceptions.getException(6003, args);
        }
    }
    
    public short getShort(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getShort(exceptions));
        }
    }
    
    public String getString(int parameterIndex) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getString(-1, exceptions));
        }
    }
    
    public Time getTime(int parameterIndex) throws SQLException  {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            return (p.getTime(exceptions));
        }
    }
    
    public Time getTime(int i, Calendar c) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(i);
            lastGetWasNull = p.isNull();
            return (p.getTime(c, exceptions));
        }
    }
    
    public Timestamp getTimestamp(int parameterIndex) throws SQLException  {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            return (p.getTimestamp(exceptions).getTimestamp());
        }
    }
    
    public Timestamp getTimestamp(int i, Calendar c) throws SQLException {
        synchronized (synchronizer) {
            // Return a SQLException if the statement is closed.
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            BaseParameter p = getAndValidateOutParameter(i);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            return (p.getTimestamp(c, exceptions).getTimestamp());
        }
    }

    public void registerOutParameter(int parameterIndex, int jdbcType) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            validateSqlType(jdbcType);
            BaseParameter p = new BaseParameter(jdbcType, 0, null, -1, connection);
            currentParameters.set(parameterIndex, 2, p);
        }
    }

    public void registerOutParameter(int parameterIndex, int jdbcType, int scale) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            validateSqlType(jdbcType);
            BaseParameter p = new BaseParameter(jdbcType, 0, null, scale, connection);
            currentParameters.set(parameterIndex, 2, p);
        }
    }

    public void registerOutParameter(int i, int j, String s) throws SQLException {
        synchronized (synchronizer) {
            registerOutParameter(i, j);
        }
    }

    public boolean wasNull() throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            return (lastGetWasNull);
        }
    }

    /**
     * Get an output parameter from the list of current parameters, validating the parameter as a true OUT parameter.
     * If its value has not been received yet, the output parameter data is fetched, skipping any
     * results the procedure returned ahead of it.
     *
     * @param index the parameter index
     * @return The <code>BaseParameter</code> specified by <code>index</code>
     * @throws java.sql.SQLException
     */
    BaseParameter getAndValidateOutParameter (int index) throws SQLException {
        BaseParameter p = currentParameters.get(index, 2);
        if (p == null)
            throw exceptions.getException(6010,"07009");
        if (p.getType() == 0) {
            implStatement.getOutParameterData();
            // If a call to getOutParameterData() resulted in no output
            // parameters being returned, the procedure may have returned result(s) instead.
            if (p.getType() == 0) {
                // We close any prior result-sets from the proc's query result(s)
                // to make way for the impending query results from executing the prepared stmt.
                closeCurrentResults (3, true);
                
                // Skip results up to the next result set, warning about each one.
                while (currentResultType != 1) {
                    if (currentResultType == 3) {
                        warnings.add(6084);
                    } else {
                        warnings.add(6083);
                    }
                    getNextResultType(); // Process the next result type.
                }
                // See if we really found a result when the cursor stopped.
                if (p.getType() == 0)
                    throw exceptions.getException(6025);
            }
        }
        return p;
    }

    /**
     * See "BaseParameter getAndValidateOutParameter (int index)".
     * @param name the parameter name
     * @return The <code>BaseParameter</code> specified by <code>name</code>
     * @throws java.sql.SQLException
     */
    BaseParameter getAndValidateOutParameter (String name) throws SQLException {
        BaseParameter p = currentParameters.get(name, 2);
        if (p == null)
            throw exceptions.getException(6010,"07009");
        if (p.getType() == 0) {
            implStatement.getOutParameterData();
            // If a call to getOutParameterData() resulted in no output
            // parameters being returned, the procedure may have returned result(s) instead.
            if (p.getType() == 0) {
                // We close any prior result-sets from the proc's query result(s)
                // to make way for the impending query results from executing the prepared stmt.
                closeCurrentResults (3, true);
                
                // Skip results up to the next result set, warning about each one.
                while (currentResultType != 1) {
                    if (currentResultType == 3) {
                        warnings.add(6084);
                    } else {
                        warnings.add(6083);
                    }
                    getNextResultType(); // Process the next result type.
                }
                // See if we really found a result when the cursor stopped.
                if (p.getType() == 0)
                    throw exceptions.getException(6025);
            }
        }
        return p;
    }

    
   
	
	/**Registers the OUT parameter named
	 * <i>parameterName</i> to the JDBC type
	 * <i>sqlType</i>.  All OUT parameters must be registered
	 * before a stored procedure is executed.
	 *
	 * The JDBC type specified by <i>sqlType</i> for an OUT
	 * parameter determines the Java type that must be used
	 * in the <code>get</code> method to read the value of that parameter.
	 *
	 * If the JDBC type expected to be returned to this output parameter
	 * is specific to this particular database, <i>sqlType</i>
	 * should be <code>java.sql.Types.OTHER</code>.  The method
	 * {@link #getObject} retrieves the value.
	 * @param parameterName the name of the parameter
	 * @param sqlType the JDBC type code defined by <code>java.sql.Types</code>.
	 * If the parameter is of JDBC type <code>NUMERIC</code>
	 * or <code>DECIMAL</code>, the version of
	 * <code>registerOutParameter</code> that accepts a scale value
	 * should be used.
	 * @exception SQLException if parameterName does not correspond to a named
	 * parameter; if a database access error occurs or
	 * this method is called on a closed <code>CallableStatement</code>
	 * @see Types
	 */
    public  void registerOutParameter(String parameterName,
                              int sqlType)
                              throws SQLException
    {
        synchronized (synchronizer) {
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.registerOutParameter";
                throw exceptions.getException(6003, args);
            }
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            validateSqlType(sqlType);
            BaseParameter p = new BaseParameter(sqlType, 0, null, -1, connection);
            currentParameters.set(parameterName, 2, p);
        }
    }
	  
    
	
	/**Registers the OUT parameter named
     * <i>name</i> to the JDBC type
     * <i>sqlType</i>.  All OUT parameters must be registered
     * before a stored procedure is executed.
     *
     * The JDBC type specified by <i>sqlType</i> for an OUT
     * parameter determines the Java type that must be used
     * in the <code>get</code> method to read the value of that parameter.
     * <p>
     * This version of <code>registerOutParameter</code> should be
     * used when the parameter is of JDBC type <code>NUMERIC</code>
     * or <code>DECIMAL</code>.
     * @param parameterName the name of the parameter
     * @param sqlType the JDBC type code defined by <code>java.sql.Types</code>.
     * @param scale the desired number of digits to the right of the
     * decimal point.  It must be greater than or equal to zero.
     *
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     * @see Types
     */
    public void registerOutParameter(
    				  String parameterName
					  , int sqlType
					  , int scale
					  )
                      throws SQLException
    {
        synchronized (synchronizer) {
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.registerOutParameter";
                throw exceptions.getException(6003, args);
            }
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            validateSqlType(sqlType);
            BaseParameter p = new BaseParameter(sqlType, 0, null, scale, connection);
            currentParameters.set(parameterName, 2, p);
        }
    }
    
    public void registerOutParameter(  String parameterName
            						, int sqlType
            						, String typeName)
                                    throws SQLException
    {
        synchronized (synchronizer) {
        	registerOutParameter(parameterName, sqlType);
        }
    }
    
   /**
      * Not supported; always throws a SQLException.
      *
      * @param parameterName the name of the parameter in the statement
      * @param x the parameter value
      * @throws SQLException always
      */
     public void setURL(String parameterName, java.net.URL x) throws SQLException	{
         String[] args = new String[1];
         args[0] = "CallableStatement.setURL";
         throw exceptions.getException(6003, args);
     }

    public final void setNull(String parameterName, int sqlType) throws  SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setNull";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, null, BaseData.mapJDBCTypeToJavaObjectType(sqlType), sqlType, -1);
        }
    }
    public final void setBoolean(String parameterName, boolean b) throws  SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setBoolean";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.BIT) currentParameters.newParameterBindings = true;
            p.setBoolean(b);
            p.sqlType = Types.BIT;
        }
    }

    /**
     * Sets the designated parameter to the given Java byte value.
     * @param parameterName the parameter name
     * @param x byte value.
     */
    public final void setByte(String parameterName, byte x) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setByte";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.TINYINT) currentParameters.newParameterBindings = true;
            p.setByte(x);
            p.sqlType = Types.TINYINT;
        }
    }
    
    /**
     * Sets the designated parameter to the given Java short value.
     * @param parameterName the parameter name
     * @param x short value.
     */
    public final void setShort(String parameterName, short x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setShort";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.SMALLINT) currentParameters.newParameterBindings = true;
            p.setShort(x);
            p.sqlType = Types.SMALLINT;
        }
    }
    
    /**
     * Sets the designated parameter to the given Java int value.
     * @param parameterName the parameter name
     * @param x int value.
     */
    public final void setInt(String parameterName, int x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setInt";
                throw exceptions.getException(6003, args);
            }
            
            BaseParameter p = currentParameters.getParameter(parameterName);
            
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.INTEGER) currentParameters.newParameterBindings = true;
            
            p.setInteger(x);
            p.sqlType = Types.INTEGER;
        }
    }
    
    /**
     * Sets the designated parameter to the given Java long value.
     * @param parameterName the parameter name
     * @param x long value.
     */
    public final void setLong(String parameterName, long x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setLong";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.BIGINT) currentParameters.newParameterBindings = true;
            p.setLong(x);
            p.sqlType = Types.BIGINT;
        }
    }
    
    /**
     * Sets the designated parameter to the given Java float value.
     * @param parameterName the parameter name
     * @param x float value.
     */
    public final void setFloat(String parameterName, float x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setFloat";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.REAL) currentParameters.newParameterBindings = true;
            p.setFloat(x);
            p.sqlType = Types.REAL;
        }
    }
    
    /**
     * Sets the designated parameter to the given Java double value.
     * @param parameterName the parameter name
     * @param x double value.
     */
    public final void setDouble(String parameterName, double x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setDouble";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = currentParameters.getParameter(parameterName);
            // Only flag the parameter bindings as
            // new if the datatype of the current parameter has changed.
            if (p.sqlType != Types.DOUBLE) currentParameters.newParameterBindings = true;
            p.setDouble(x);
            p.sqlType = Types.DOUBLE;
        }
    }
    
    /**
     * Sets the designated parameter to java.math.BigDecimal value.
     * @param parameterName the parameter name
     * @param x the parameter value
     *
     */
    public final void setBigDecimal(String parameterName,  BigDecimal x) throws SQLException 	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setBigDecimal";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)x, 8, Types.NUMERIC, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given Java String value.
     * @param parameterName the parameter name
     * @param x String value.
     */
    public final void setString(String parameterName, String x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setString";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)x, 10, Types.VARCHAR, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given Java array of bytes.
     * @param parameterName the parameter name
     * @param x bytes value.
     */
    public final void setBytes(String parameterName, byte[] x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setBytes";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)x, 2, Types.VARBINARY, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Date value using the
     * default time zone of the virtual machine that is running the application.
     * @param parameterName the parameter name
     * @param x Date value.
     */
    public final void setDate(String parameterName, java.sql.Date x) throws SQLException {
        if (x!=null) {
            // clone the value so later changes to the caller's object
            // don't affect the parameter.
            x = (java.sql.Date)x.clone();
        }
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setDate";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)x, 11, Types.DATE, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Time value using the
     * default time zone of the virtual machine that is running the application.
     * @param parameterName the parameter name
     * @param x Time value.
     */
    public final void setTime(String parameterName, java.sql.Time x) throws SQLException {
        if (x!=null) {
            // clone the value so later changes to the caller's object
            // don't affect the parameter.
            x = (java.sql.Time)x.clone();
        }
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setTime";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)x, 12, Types.TIME, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Time value, using
     * the given <i>Calendar</i> object.
     * @param parameterName the parameter name
     * @param x Time value.
     * @param c The <i>Calendar</i> object the driver will use to construct the time.
     */
    public final void setTime(String parameterName, java.sql.Time x, Calendar c) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setTime";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)BaseData.applyCalender(x, c, true), 12, Types.TIME, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Timestamp value using the
     * default time zone of the virtual machine that is running the application.
     * @param parameterName the parameter name
     * @param x Timestamp value.
     */
    public final void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setTimestamp";
                throw exceptions.getException(6003, args);
            }
            if(x == null)
            	setObjectInternal(parameterName, (Object) null, 13, Types.TIMESTAMP, -1);
            else
            	setObjectInternal(parameterName, (Object) new BaseTimestamp(x, null), 13, Types.TIMESTAMP, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Timestamp value, using
     * the given <i>Calendar</i> object.
     * @param parameterName the parameter name
     * @param x Timestamp value.
     * @param c The <i>Calendar</i> object the driver will use to construct the timestamp.
     */
    public final void setTimestamp(String parameterName, Timestamp x, Calendar c) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setTimestamp";
                throw exceptions.getException(6003, args);
            }
            if(x == null)
            	setObjectInternal(parameterName, (Object)null, 13, Types.TIMESTAMP, -1);
            else
            	setObjectInternal(parameterName, (Object)new BaseTimestamp(x, c), 13, Types.TIMESTAMP, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given input stream, which will have
     * the specified number of bytes.
     * When a very large ASCII value is input to a LONGVARCHAR parameter, it may
     * be more practical to send it via a java.io.InputStream. Data will be read from the stream
     * as needed until end-of-file is reached.
     * Note: This stream object can either be a standard Java stream object or your own subclass that implements the standard interface.
     * @param parameterName the parameter name
     * @param x the Java input stream that contains the ASCII parameter value
     * @param length the number of bytes in the stream
     */
    public final void setAsciiStream(String parameterName, java.io.InputStream x ,int length) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setAsciiStream";
                throw exceptions.getException(6003, args);
            }
            if(x != null) {
	            BaseInputStreamWrapper w = new BaseInputStreamWrapper(x, length, connection, exceptions);
	            w.setIsInputStream();
	            setObjectInternal(parameterName, (Object)w, 15, Types.LONGVARCHAR, -1);
            }
            else
            	setObjectInternal(parameterName, (Object) null, 15, Types.LONGVARCHAR, -1);
        }
    }
    
    /**
     * Sets the designated parameter to the given input stream, which will have
     * the specified number of bytes.
     * When a very large binary value is input to a LONGVARBINARY parameter, it may
     * be more practical to send it via a java.io.InputStream.  Data will be read from the stream
     * as needed until end-of-file is reached.
     * Note: This stream object can either be a standard Java stream object or your own subclass that implements the standard interface.
     * @param parameterName the parameter name
     * @param x the java input stream that contains the binary parameter value
     * @param length the number of bytes in the stream
     */
    public final void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setBinaryStream";
                throw exceptions.getException(6003, args);
            }
            if(x != null) {
		        BaseInputStreamWrapper w = new BaseInputStreamWrapper(x, length, connection, exceptions);
		        w.setIsInputStream();
		        setObjectInternal(parameterName, (Object)w, 14, Types.LONGVARBINARY, -1);
            }
            else
            	setObjectInternal(parameterName, (Object) null, 14, Types.LONGVARBINARY, -1);
        }
    }

   /**
     * This method sets the parameter value via the internal error checking setObject method.
     * It is used by the public setObject methods and several of the typed set methods.
     * @param parameterName  The name of the parameter to be set.
     * @param x The value to be set as the parameter value.
     * @param javaType The type of the java object in x.
     * @param jdbcType The jdbc type being used.
     * @param scale The desired scale if the jdbc type is NUMERIC
     */
     private final void setObjectInternal(String parameterName, Object x, int javaType, int jdbcType, int scale) throws SQLException {
     	validateSqlType(jdbcType);
        // If a scale is given for a DECIMAL or NUMERIC type, convert the value to a BigDecimal with that scale.
        if (scale != -1 && (jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC)) {
            BaseData tempData = new BaseData(javaType, x, connection);
            x = tempData.getBigDecimal(scale, exceptions);
            javaType = 8;
            scale = -1;
        }
        BaseParameter p = currentParameters.getParameter(parameterName);
        // Only flag the parameter bindings as
        // new if the datatype of the current parameter has changed.
        if (p.sqlType != jdbcType) {
        	// We need to flag the new type.
        	p.sqlType = jdbcType;
        	currentParameters.newParameterBindings = true;
        }
        p.setData(javaType, x);
        p.scale = scale;
    }
    
    /**
     * Sets the value of the designated parameter with the given object.
     * The second argument must be an object type; for integral
     * values, the java.lang equivalent objects should be used.
     * The method should be used for standard JDBC types. Use
     * the setString method to set non-standard data types.
     * @param parameterName the parameter name
     * @param x the object containing the input parameter value
     * @param sqlType The SQL type to be sent to the database
     * @param scale For java.sql.Types.DECIMAL or java.sql.Types.NUMERIC types, this
     * is the number of digits after the decimal point. For all other types, this value will be ignored.
     */
    public final void setObject(String parameterName, Object x, int sqlType, int scale) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setObject";
                throw exceptions.getException(6003, args);
            }
            int javaType = BaseData.getJavaObjectType(x, sqlType);
            if (javaType == 0) throw exceptions.getException(6069);
            if (javaType == 20 && !(x instanceof BaseClob  && ((BaseClob)x).connection == this.connection ))
            	setCharacterStream(parameterName, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
            else
            if (javaType == 19 && !(x instanceof BaseBlob  && ((BaseBlob)x).connection == this.connection ))
            	setBinaryStream(parameterName, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
            else {
	            if (javaType == 13) {
		    		if(x != null)
		    			x = new BaseTimestamp((Timestamp) x, null);
	            } else {
		            x = wrapStreamFromSetObject(x);
	            }
	            setObjectInternal(parameterName, x, javaType, sqlType, scale);
            }
        }
    }
    
    /**
     * This method is the same as setObject(String parameterName, Object x, int sqlType, int scale), above,
     * but it does not use a scale.
     * @param parameterName the parameter name
     * @param x the object containing the input parameter value
     * @param sqlType The SQL type to be sent to the database
     */
    public final void setObject(String parameterName, Object x, int sqlType) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setObject";
                throw exceptions.getException(6003, args);
            }
            int javaType = BaseData.getJavaObjectType(x, sqlType);
            if (javaType == 0) throw exceptions.getException(6033);
	        if (javaType == 20 && !(x instanceof BaseClob && ((BaseClob)x).connection == this.connection))
            	setCharacterStream(parameterName, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
            else
            if (javaType == 19 && !(x instanceof BaseBlob  && ((BaseBlob)x).connection == this.connection ))
            	setBinaryStream(parameterName, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
            else {
	            if (javaType == 13) {
		    		if(x != null)
		    			x = new BaseTimestamp((Timestamp) x, null);
	            } else {
		            x = wrapStreamFromSetObject(x);
	            }
	            setObjectInternal(parameterName, x, javaType, sqlType, -1);
            }
        }
    }
    
    /**
     * This method is the same as setObject(String parameterName, Object x, int sqlType, int scale), above,
     * but it does not use a scale, nor <i>sqlType</i>.
     * @param parameterName the parameter name
     * @param x the object containing the input parameter value
     */
    public final void setObject(String parameterName, Object x) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setObject";
                throw exceptions.getException(6003, args);
            }
            // no SQL type given, so the type is derived from the object
            int javaType = BaseData.getJavaObjectType(x, 0);
            if (javaType == 0) throw exceptions.getException(6033);
	        if (javaType == 20  && !(x instanceof BaseClob && ((BaseClob)x).connection == this.connection))
	        	setCharacterStream(parameterName, ((Clob)x).getCharacterStream(), (int)((Clob)x).length());
            else
            if (javaType == 19 && !(x instanceof BaseBlob  && ((BaseBlob)x).connection == this.connection ))
	            	setBinaryStream(parameterName, ((Blob)x).getBinaryStream(), (int)((Blob)x).length());
            else {
	            if (javaType == 13) {
		    		x = new BaseTimestamp((Timestamp) x, null);
	            } else {
	            	x = wrapStreamFromSetObject(x);
	            }
            	// Map java object type to its jdbc equivalent
	        	int jdbcType  = implStatement.implConnection.mapJavaTypeToSQLType(javaType);
	            setObjectInternal(parameterName, x, javaType, jdbcType,-1);
            }
        }
    }
    
    /**
     * Sets the designated parameter to the given character stream.
     * @param parameterName the name of the parameter
     * @param x the character stream.
     * @param length the number of characters in the stream
     */
    public final void setCharacterStream(String parameterName, Reader x, int length) throws SQLException	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setCharacterStream";
                throw exceptions.getException(6003, args);
            }
            if(x != null) {
	            BaseCharacterStreamWrapper w = new BaseCharacterStreamWrapper(x, length, connection, exceptions);
		    	w.setIsInputStream();
		    	setObjectInternal(parameterName, (Object)w, 18, Types.LONGVARCHAR, -1);
			} else
		    	setObjectInternal(parameterName, (Object)null, 18, Types.LONGVARCHAR, -1);
        }
    }
       
    /**
     * Sets the designated parameter to the given java.sql.Date value, using
     * the given <i>Calendar</i> object.
     * @param parameterName the name of the parameter
     * @param x Date value.
     * @param cal The <i>Calendar</i> object the driver will use to construct the date.
     */
    public final void setDate(String parameterName, Date x, Calendar cal) throws SQLException 	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.setDate";
                throw exceptions.getException(6003, args);
            }
            setObjectInternal(parameterName, (Object)BaseData.applyCalender(x, cal, true), 11, Types.DATE, -1);
        }
    }
    
    /**
	 * Sets the designated parameter to SQL <code>NULL</code>.  This version
 	 * of setNull should be used for user-named types and REF type
	 * parameters.  Examples of user-named types include: STRUCT, DISTINCT,
     * JAVA_OBJECT, and named array types.
	 *  @param parameterName the name of the parameter
	 *  @param sqlType a value from <code>java.sql.Types</code>
	 *  @param typeName the fully-qualified name of an SQL user-named type.  Ignored.
	 *
	 *  @throws SQLException if parameterName does not correspond to a named
     *  parameter; if a database-access error occurs , this method is called on a closed
     *  , or if named parameters are not supported by the driver.
     */
    public final void setNull(String parameterName,int sqlType,String typeName) throws SQLException {
        // the type name is ignored
        setNull(parameterName, sqlType);
    }
   
	/**
	 * Retrieves the value of a JDBC <code>CHAR</code>, <code>VARCHAR</code>,
	 *  or <code>LONGVARCHAR</code> parameter as a <code>String</code> in
	 * the Java programming language.
	 * <P> For the fixed-length type JDBC <code>CHAR</code>,
	 * the <code>String</code> object
	 * returned has exactly the same value the SQL
	 * <code>CHAR</code> value had in the
	 * database, including any padding added by the database.
	 * @param parameterName the name of the parameter
	 * @return the parameter value. If the value is SQL <code>NULL</code>, the result
	 * is <code>null</code>.
	 *
	 * @exception SQLException if parameterName does not correspond to a named
	 * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    public String getString(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getString";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getString(-1, exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>BIT</code> parameter as a
     * <code>boolean</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>false</code>.
     *
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getBoolean";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getBoolean(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>TINYINT</code> parameter as a
     * <code>byte</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public byte getByte(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getByte";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getByte(exceptions));
        }
    }
    
    /**
     * Retrieves the value of a JDBC <code>SMALLINT</code> parameter as a
     * <code>short</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     *
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    public short getShort(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getShort";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getShort(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>INTEGER</code> parameter as a
     * <code>int</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public int getInt(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getInt";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getInteger(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>BIGINT</code> parameter as a
     * <code>long</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public long getLong(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getLong";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getLong(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>FLOAT</code> parameter as a
     * <code>float</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public float getFloat(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getFloat";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getFloat(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>DOUBLE</code> parameter as a
     * <code>double</code> in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>0</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public double getDouble(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getDouble";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getDouble(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>BINARY</code> or <code>VARBINARY</code>
     * parameter as an array of <code>byte</code> values in the Java
     * programming language.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the result
     * is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public byte[] getBytes(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getBytes";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getBytes(-1, p.getTransliterator(), exceptions));
        }
    }

    /**
     * Retrieves the value of a JDBC <code>DATE</code> parameter as a
     * <code>java.sql.Date</code> object.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the
     * result is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public java.sql.Date getDate(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getDate";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getDate(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>TIME</code> parameter as a
     * <code>java.sql.Time</code> object.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the
     * result is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public java.sql.Time getTime(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getTime";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getTime(exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>TIMESTAMP</code> parameter as a
     * <code>java.sql.Timestamp</code> object.
     * @param parameterName the parameter name
     * @return the parameter value. If the value is SQL <code>NULL</code>, the
     * result is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getTimestamp";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            return (p.getTimestamp(exceptions).getTimestamp());
        }
    }
    /**
     * Retrieves the value of a parameter as an <code>Object</code> in the Java
     * programming language.
     * If the value is a SQL <code>NULL</code>, the driver returns a Java null.
     * <p>
     * This method returns a Java object whose type corresponds to the SQL
     * type that was registered for this parameter using the method
     * <code>registerOutParameter</code>.
     * @param parameterName the parameter name
     * @return A Java object that represents the JDBC type used.
     *
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public Object getObject(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getObject";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            //CallableStatement does not specify the conversion type that is required.
           return p.getObject(BaseData.mapJDBCTypeToJavaObjectType(p.sqlType), -1, connection, exceptions);
        }
    }
    /**
     * Retrieves the value of a JDBC <code>NUMERIC</code> parameter as a
     * <code>java.sql.BigDecimal</code> object with as many digits to the
     * right of the decimal point as the value contains.
     * @param parameterName the parameter name
     * @return the parameter value in full precision. If the value is
     * SQL <code>NULL</code>, the result is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getBigDecimal";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getBigDecimal(exceptions));
        }
    }
    /**Returns an object representing the value of OUT parameter
     * <i>parameterName</i>.
     * <P>
     * <B>Note:</B> The given type map is ignored.
     * @param parameterName the parameter name
     * @param map the mapping from SQL type names to Java classes
     * @return an object representing the OUT parameter value
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a error occurs
     * or if a database access error occurs.
     */
    
    public Object getObject(String parameterName
    					  , java.util.Map map
						  ) throws SQLException
    {
        synchronized (synchronizer) {
            return getObject(parameterName);
        }
    }
    /**
     * Not supported; always throws a SQLException.
     * @param parameterName the parameter name
     * @exception SQLException always
     */
    
    public Ref getRef(String parameterName) throws SQLException {
        String[] args = new String[1];
        args[0] = "CallableStatement.getRef";
        throw exceptions.getException(6003, args);
    }
    /**
     * Retrieves the value of a JDBC <code>BLOB</code> parameter as a
     * {@link Blob} object in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value as a <code>Blob</code> object in the
     * Java programming language.  If the value was SQL <code>NULL</code>, the value
     * <code>null</code> is returned.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public Blob getBlob(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getBlob";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            if ( (p.sqlType != java.sql.Types.BLOB) && (p.sqlType != java.sql.Types.LONGVARBINARY || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions.getException(6008);
            lastGetWasNull = p.isNull();
            return (p.getBlob(connection, exceptions));
        }
    }
    /**
     * Retrieves the value of a JDBC <code>CLOB</code> parameter as a
     * <code>Clob</code> object in the Java programming language.
     * @param parameterName the parameter name
     * @return the parameter value as a <code>Clob</code> object in the
     * Java programming language.  If the value was SQL <code>NULL</code>, the value
     * <code>null</code> is returned.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public Clob getClob(String parameterName) throws SQLException {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getClob";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            if ((p.sqlType != java.sql.Types.CLOB) && (p.sqlType != -10) && (p.sqlType != java.sql.Types.LONGVARCHAR || !connection.implConnection.enableXlobOnLongVarX()))
                throw exceptions.getException(6008);
            lastGetWasNull = p.isNull();
            return (p.getClob(connection, exceptions));
        }
    }
    /**
     * Not supported; always throws a SQLException.
     * @param parameterName the parameter name
     * @exception SQLException always
     */
    
    public Array getArray(String parameterName) throws SQLException {
  		String[] args = new String[1];
  		args[0] = "CallableStatement.getArray";
  		throw exceptions.getException(6003, args);
  	}
  	
    /**Retrieves the value of a JDBC <code>DATE</code> parameter as a
     * <code>java.sql.Date</code> object, using
     * the given <code>Calendar</code> object
     * to construct the date.
     * With a <code>Calendar</code> object, the driver
     * can calculate the date taking into account a custom timezone and locale.
     * If no <code>Calendar</code> object is specified, the driver uses the
     * default timezone and locale.
     *
     * @param parameterName the parameter name
     * @param cal the <code>Calendar</code> object the driver will use
     *            to construct the date
     * @return the parameter value.  If the value is SQL <code>NULL</code>, the result
     * is <code>null</code>.
     * @exception SQLException if parameterName does not correspond to a named
     * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
    
    public java.sql.Date getDate(String parameterName
                               , Calendar cal
							   ) throws SQLException
    {
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getDate";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return p.getDate(cal, exceptions);
        }
    }
	/**Retrieves the value of a JDBC <code>TIME</code> parameter as a
	   * <code>java.sql.Time</code> object, using
	   * the given <code>Calendar</code> object
	   * to construct the time.
	   * With a <code>Calendar</code> object, the driver
	   * can calculate the time taking into account a custom timezone and locale.
	   * If no <code>Calendar</code> object is specified, the driver uses the
	   * default timezone and locale.
	   *
	   * @param parameterName the name of the parameter
	   * @param cal the <code>Calendar</code> object the driver will use
	   *            to construct the time
	   * @return the parameter value; if the value is SQL <code>NULL</code>, the result is
	   * <code>null</code>
	   * @exception SQLException if parameterName does not correspond to a named
	   * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
	  public java.sql.Time getTime(String parameterName
	                             , java.util.Calendar cal
								 )throws java.sql.SQLException
	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getTime";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            return (p.getTime(cal, exceptions));
        }
	}
	/**Retrieves the value of a JDBC <code>TIMESTAMP</code> parameter as a
   * <code>java.sql.Timestamp</code> object, using
   * the given <code>Calendar</code> object to construct
   * the <code>Timestamp</code> object.
   * With a <code>Calendar</code> object, the driver
   * can calculate the timestamp taking into account a custom timezone and locale.
   * If no <code>Calendar</code> object is specified, the driver uses the default
   * timezone and locale.
   *
   * @param parameterName the name of the parameter
   * @param cal the <code>Calendar</code> object the driver will use
   *            to construct the timestamp
   * @return the parameter value.  If the value is SQL <code>NULL</code>, the
   * result is <code>null</code>.
   * @exception SQLException if parameterName does not correspond to a named
   * parameter; if a database access error occurs or
     * this method is called on a closed <code>CallableStatement</code>
     */
	  public java.sql.Timestamp getTimestamp(String parameterName
	                                       , Calendar cal
										   ) throws SQLException
	{
        synchronized (synchronizer) {
            if( ( (state == STATE_CLOSED) ||  connection.implConnection == null ) ) {
                throw exceptions.getException(6009);
            }
            // named parameters must be supported by the database
            if (!((connection.getMetaData()).supportsNamedParameters())) {
            	String[] args = new String[1];
            	args[0] = "CallableStatement.getTimestamp";
                throw exceptions.getException(6003, args);
            }
            BaseParameter p = getAndValidateOutParameter(parameterName);
            lastGetWasNull = p.isNull();
            if (lastGetWasNull)
                return null;
            return (p.getTimestamp(cal, exceptions).getTimestamp());
        }
	}
	/**
    * Not supported; always throws a SQLException.
    *
    * @param parameterIndex the first parameter is 1, the second is 2, ...
    * @exception SQLException always
    */
    
    public java.net.URL getURL(int parameterIndex) throws SQLException {
   		String[] args = new String[1];
   		args[0] = "CallableStatement.getURL";
   	  throw exceptions.getException(6003, args);
    }

   /**
    * Not supported; always throws a SQLException.
    *
    * @param parameterName  the name of the parameter
    * @exception SQLException always
    */
    
	public java.net.URL getURL(String parameterName) throws SQLException {
   		String[] args = new String[1];
   		args[0] = "CallableStatement.getURL";
   		throw exceptions.getException(6003, args);
	}
	// JDBC 4 methods this driver does not support: 6009 when closed, else 6003.
	public java.sql.NClob getNClob(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getNClob"); }
	public java.sql.NClob getNClob(String parameterName) throws SQLException { throw notSupported("CallableStatement.getNClob"); }
	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getCharacterStream"); }
	public Reader getCharacterStream(String parameterName) throws SQLException { throw notSupported("CallableStatement.getCharacterStream"); }
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getNCharacterStream"); }
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw notSupported("CallableStatement.getNCharacterStream"); }
	public java.sql.RowId getRowId(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getRowId"); }
	public java.sql.RowId getRowId(String parameterName) throws SQLException { throw notSupported("CallableStatement.getRowId"); }
	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getSQLXML"); }
	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException { throw notSupported("CallableStatement.getSQLXML"); }
	public String getNString(int parameterIndex) throws SQLException { throw notSupported("CallableStatement.getNString"); }
	public String getNString(String parameterName) throws SQLException { throw notSupported("CallableStatement.getNString"); }
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException { throw notSupported("CallableStatement.setAsciiStream"); }
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException { throw notSupported("CallableStatement.setAsciiStream"); }
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException { throw notSupported("CallableStatement.setBinaryStream"); }
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException { throw notSupported("CallableStatement.setBinaryStream"); }
	public void setCharacterStream(String parameterName, Reader x) throws SQLException { throw notSupported("CallableStatement.setCharacterStream"); }
	public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException { throw notSupported("CallableStatement.setCharacterStream"); }
	public void setNCharacterStream(String parameterName, Reader x) throws SQLException { throw notSupported("CallableStatement.setNCharacterStream"); }
	public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException { throw notSupported("CallableStatement.setNCharacterStream"); }
	public void setBlob(String parameterName, Blob x) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
	public void setBlob(String parameterName, java.io.InputStream x) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
	public void setBlob(String parameterName, java.io.InputStream x, long length) throws SQLException { throw notSupported("CallableStatement.setBlob"); }
	public void setClob(String parameterName, Clob x) throws SQLException { throw notSupported("CallableStatement.setClob"); }
	public void setClob(String parameterName, Reader x) throws SQLException { throw notSupported("CallableStatement.setClob"); }
	public void setClob(String parameterName, Reader x, long length) throws SQLException { throw notSupported("CallableStatement.setClob"); }
	public void setNClob(String parameterName, java.sql.NClob x) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
	public void setNClob(String parameterName, Reader x) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
	public void setNClob(String parameterName, Reader x, long length) throws SQLException { throw notSupported("CallableStatement.setNClob"); }
	public void setNString(String parameterName, String x) throws SQLException { throw notSupported("CallableStatement.setNString"); }
	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException { throw notSupported("CallableStatement.setRowId"); }
	public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException { throw notSupported("CallableStatement.setSQLXML"); }
	public Object getObject(int parameterIndex, Class type) throws SQLException { throw notSupported("CallableStatement.getObject"); }
	public Object getObject(String parameterName, Class type) throws SQLException { throw notSupported("CallableStatement.getObject"); }
}
