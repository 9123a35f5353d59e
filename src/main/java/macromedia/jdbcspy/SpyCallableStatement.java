/*
 * Wraps a driver CallableStatement so that each call on it is written to a SpyLogger and then
 * passed on to the wrapped statement. Each wrapper prints a header made of this object's toString
 * and the Java signature, then one line per argument, then brackets the delegated call with
 * spyLogger.enter() and spyLogger.leave(), and ends with OK, or OK and the returned value in
 * brackets. A failure from the wrapped call goes through leave() and then spyLogger.sqlException,
 * so enter and leave stay paired on both paths. The four character-stream getters return the
 * driver's Reader wrapped in a SpyReader; every other result is returned as the driver gave it.
 */
package macromedia.jdbcspy;

import java.io.InputStream;
import java.io.Reader;

import java.math.BigDecimal;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Only the CallableStatement members and the numbering are added here. The PreparedStatement and
 * Statement members this class must also provide come from SpyPreparedStatement and its
 * superclasses, which also supply the spyLogger field used by every method below.
 */
public class SpyCallableStatement extends SpyPreparedStatement implements CallableStatement
{
   //  instance variable section ------------------------------------------------
   //
   private CallableStatement realCallableStatement;

   /**
    * Number of this wrapper among those built by this class. It is set once in the constructor and
    * appears in every log header through toString, so the third instance logs as
    * CallableStatement[3].
    */
   private int id;

   /**
    * Class-wide counter behind id. It starts at 0 and is pre-incremented, so numbering begins at
    * 1, and it is only changed while holding the SpyCallableStatement.class lock. As an int it
    * wraps to negative values after Integer.MAX_VALUE instances.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyCallableStatement(CallableStatement realCallableStatement, SpyLogger spyLogger, Connection connection)
   {
      // The same object goes to the superclass, while realCallableStatement keeps it typed as
      // CallableStatement, so the out-parameter and named-parameter calls below need no cast.
      super(realCallableStatement, spyLogger, connection);
      // Every CallableStatement-only call in this class delegates through this reference; none
      // goes through the superclass.
      this.realCallableStatement = realCallableStatement;
      // Holding the class lock makes the read, increment and store of Id one step, so two
      // statements built at the same moment on different threads never get the same number.
      synchronized (SpyCallableStatement.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.CallableStatement  ----------------------------------------------
   //
   public final void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
   {
      // The header starts with a newline, so each call opens a new block in the log. With id 2,
      // index 1 and Types.INTEGER (4), the block reads
      // CallableStatement[2].registerOutParameter(int parameterIndex, int sqlType), then
      // parameterIndex = 1, then sqlType = 4, then OK.
      spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType)");
      // The arguments are printed before the call is made, so even when the wrapped statement
      // rejects the registration, the log still shows what it was asked to register.
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("sqlType = " + sqlType);
      // enter() runs only after the header and argument lines are out. leave() runs on both the
      // normal and the failing path, so each enter() in the log has exactly one matching leave().
      spyLogger.enter();
      // Any Throwable is caught, not only SQLException, so a runtime error or Error from the
      // driver also reaches the caller as whatever spyLogger.sqlException(e) builds, after leave()
      // has run.
      try { realCallableStatement.registerOutParameter(parameterIndex, sqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      // leave() runs before the OK line, so the result line falls outside the enter/leave bracket,
      // like the header and argument lines.
      spyLogger.leave();
      // OK is printed only after a normal return; a failed call ends its block without it.
      spyLogger.println("OK");
   }

   /**
    * The scale is passed on exactly as given and only logged here; with a DECIMAL registered for
    * two fraction digits the block shows sqlType = 3 and scale = 2 on separate lines.
    */
   public final void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
   {
      spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, int scale)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("scale = " + scale);
      spyLogger.enter();
      try { realCallableStatement.registerOutParameter(parameterIndex, sqlType, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * There is no argument line, so the header alone names the call. The answer refers to the last
    * value the wrapped statement read, and since every getter here delegates before returning, the
    * driver sees reads in the same order as this wrapper.
    */
   public final boolean wasNull() throws SQLException
   {
      spyLogger.println("\n" + this + ".wasNull()");
      boolean retval;
      spyLogger.enter();
      try { retval = realCallableStatement.wasNull(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // The boolean is printed as OK (true) or OK (false).
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A null result is concatenated as the text null, so OK (null) looks exactly like a returned
    * string whose four letters are null; only wasNull or the value's source can tell them apart.
    */
   public final String getString(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getString(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      String retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getString(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Under the JDBC contract an SQL NULL comes back as false, so OK (false) alone does not show
    * whether the parameter was NULL; a wasNull block after it settles that.
    */
   public final boolean getBoolean(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBoolean(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      boolean retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBoolean(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * byte is signed in Java, so a value with all eight bits set is returned and logged as OK (-1),
    * not 255.
    */
   public final byte getByte(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getByte(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      byte retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getByte(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Under the JDBC contract an SQL NULL is returned as 0, so OK (0) cannot be told from a stored
    * zero without the following wasNull call.
    */
   public final short getShort(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getShort(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      short retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getShort(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * With id 4, getInt(2) returning 42 produces the lines CallableStatement[4].getInt(int
    * parameterIndex), parameterIndex = 2 and OK (42), with enter and leave around the delegated
    * call.
    */
   public final int getInt(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getInt(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      int retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getInt(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The long is printed in full decimal by string concatenation, so even Long.MIN_VALUE appears
    * as OK (-9223372036854775808) with no loss.
    */
   public final long getLong(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getLong(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      long retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getLong(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Concatenation uses Float.toString, so 0.1f logs as OK (0.1) and non-finite results appear as
    * NaN, Infinity or -Infinity.
    */
   public final float getFloat(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getFloat(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      float retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getFloat(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Double.toString switches to exponent form for very large or small magnitudes, so 1.0e7 logs
    * as OK (1.0E7) rather than with all digits.
    */
   public final double getDouble(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDouble(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      double retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDouble(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The requested scale is logged and passed on; the wrapped statement alone applies it. The
    * result prints through BigDecimal.toString, which may use exponent form, so a value with scale
    * -3 and unscaled value 1 logs as OK (1E+3).
    */
   public final BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBigDecimal(int parameterIndex, int scale)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("scale = " + scale);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBigDecimal(parameterIndex, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * getBytes is one of the few methods that formats its result specially: Arrays.toString prints
    * the contents.
    */
   public final byte[] getBytes(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBytes(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      byte[] retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBytes(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // Arrays.toString lists each signed byte, e.g. OK ([1, -2, 3]), and prints null for a null
      // array, so a large binary value makes one very long log line.
      spyLogger.println("OK (" + Arrays.toString(retval) + ")");
      return retval;
   }

   /**
    * java.sql.Date.toString prints the date in the JDBC escape form year-month-day, so the logged
    * value hides any time of day the object carries.
    */
   public final java.sql.Date getDate(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDate(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDate(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * java.sql.Time.toString prints only hours, minutes and seconds, so any milliseconds in the
    * returned value do not appear in the log.
    */
   public final java.sql.Time getTime(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTime(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTime(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Timestamp.toString includes the fractional seconds, so the nanosecond part the driver set is
    * visible in the OK line.
    */
   public final java.sql.Timestamp getTimestamp(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTimestamp(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTimestamp(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The object is logged through its own toString, so for objects such as LOBs or structured
    * values the log shows only what that method yields, not the data behind it.
    */
   public final Object getObject(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Object retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Unlike the deprecated two-argument form above, no scale is logged, since the wrapped
    * statement chooses the scale of the result.
    */
   public final BigDecimal getBigDecimal(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBigDecimal(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBigDecimal(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The type map is printed whole through Map.toString before the call, as name=class pairs in
    * braces, and is then handed on unchanged; a null map prints as map = null.
    */
   public final Object getObject(int parameterIndex, java.util.Map<String, Class<?>> map) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(int parameterIndex, java.util.Map<String, Class<?>> map)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("map = " + map);
      Object retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterIndex, map); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Ref is returned as the driver gave it, without a wrapper, so calls later made on it are
    * not logged by this class.
    */
   public final Ref getRef(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getRef(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Ref retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getRef(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Blob is not wrapped, so reads on it after this call bypass the log; only its toString at
    * this moment is recorded.
    */
   public final Blob getBlob(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBlob(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Blob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBlob(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * As with getBlob, the Clob is returned unwrapped; only its toString appears in the OK line.
    */
   public final Clob getClob(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getClob(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Clob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getClob(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Array is returned unwrapped, so fetching its elements later is not logged here.
    */
   public final Array getArray(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getArray(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Array retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getArray(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Calendar.toString lists all of the calendar's fields, so each call of this kind adds one long
    * cal line; a null calendar prints as cal = null and is still passed on.
    */
   public final java.sql.Date getDate(int parameterIndex, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDate(int parameterIndex, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDate(parameterIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Same logging as the one-argument getTime, with the calendar dumped on its own line before the
    * call.
    */
   public final java.sql.Time getTime(int parameterIndex, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTime(int parameterIndex, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTime(parameterIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The calendar is logged before the call and the timestamp after it, so both the time zone
    * context and the resulting value appear in the same block.
    */
   public final java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTimestamp(int parameterIndex, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTimestamp(parameterIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * typeName is logged as given, so a null or empty name for a user-defined type is visible in
    * the log, e.g. typeName = null.
    */
   public final void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
   {
      spyLogger.println("\n" + this + ".registerOutParameter(int parameterIndex, int sqlType, String typeName)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("typeName = " + typeName);
      spyLogger.enter();
      try { realCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Named-parameter variants log parameterName in place of parameterIndex; the name is printed
    * exactly as the caller passed it and is not checked here.
    */
   public final void registerOutParameter(String parameterName, int sqlType) throws SQLException
   {
      spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.enter();
      try { realCallableStatement.registerOutParameter(parameterName, sqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The named form of the scaled registration; its lines follow the same order as the indexed
    * form: name, type code, then scale.
    */
   public final void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
   {
      spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, int scale)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("scale = " + scale);
      spyLogger.enter();
      try { realCallableStatement.registerOutParameter(parameterName, sqlType, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Prints four lines before the call: header, parameterName, sqlType as its int code, and
    * typeName.
    */
   public final void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
   {
      spyLogger.println("\n" + this + ".registerOutParameter(String parameterName, int sqlType, String typeName)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("typeName = " + typeName);
      spyLogger.enter();
      try { realCallableStatement.registerOutParameter(parameterName, sqlType, typeName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * java.net.URL.toString prints the full external form of the URL, so whatever the driver put
    * into it shows up in the OK line.
    */
   public final java.net.URL getURL(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getURL(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      java.net.URL retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getURL(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Setters return nothing, so their block ends with a bare OK rather than OK and a value in
    * brackets.
    */
   public final void setURL(String parameterName, java.net.URL val) throws SQLException
   {
      spyLogger.println("\n" + this + ".setURL(String parameterName, java.net.URL val)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("val = " + val);
      spyLogger.enter();
      try { realCallableStatement.setURL(parameterName, val); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * sqlType appears as its int code, e.g. sqlType = 12 for Types.VARCHAR, so the log has to be
    * read against java.sql.Types.
    */
   public final void setNull(String parameterName, int sqlType) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNull(String parameterName, int sqlType)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.enter();
      try { realCallableStatement.setNull(parameterName, sqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The primitive argument is boxed only for concatenation; the wrapped statement receives the
    * original boolean.
    */
   public final void setBoolean(String parameterName, boolean x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBoolean(String parameterName, boolean x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setBoolean(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The byte is logged signed, so passing (byte) 200 shows x = -56.
    */
   public final void setByte(String parameterName, byte x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setByte(String parameterName, byte x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setByte(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The short is printed in decimal before the call, e.g. x = -1 for a value with all bits set.
    */
   public final void setShort(String parameterName, short x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setShort(String parameterName, short x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setShort(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * With parameter name total and value 7, the block shows parameterName = total, x = 7 and then
    * OK.
    */
   public final void setInt(String parameterName, int x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setInt(String parameterName, int x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setInt(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The long is printed in full decimal, so no precision is lost in the x line.
    */
   public final void setLong(String parameterName, long x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setLong(String parameterName, long x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setLong(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Float.toString formats the x line, so 1.0f logs as x = 1.0.
    */
   public final void setFloat(String parameterName, float x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setFloat(String parameterName, float x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setFloat(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Double.toString formats the x line, so a NaN argument logs as x = NaN and is still passed on
    * to the driver.
    */
   public final void setDouble(String parameterName, double x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDouble(String parameterName, double x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setDouble(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * BigDecimal.toString formats the x line, which may use exponent form; a null argument prints
    * as x = null.
    */
   public final void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBigDecimal(String parameterName, BigDecimal x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setBigDecimal(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The full text of the string argument goes into the log, so long values make long lines, and a
    * null argument looks like the text null.
    */
   public final void setString(String parameterName, String x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setString(String parameterName, String x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setString(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Arrays.toString lists every byte of the argument, e.g. x = [0, 127, -128], or x = null for a
    * null array.
    */
   public final void setBytes(String parameterName, byte[] x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBytes(String parameterName, byte[] x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + Arrays.toString(x));
      spyLogger.enter();
      try { realCallableStatement.setBytes(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * java.sql.Date.toString gives the x line in year-month-day form.
    */
   public final void setDate(String parameterName, java.sql.Date x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setDate(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * java.sql.Time.toString gives the x line as hours, minutes and seconds.
    */
   public final void setTime(String parameterName, java.sql.Time x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setTime(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Timestamp.toString shows the fractional seconds of the argument in the x line.
    */
   public final void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setTimestamp(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Only the stream object's toString is printed; this method neither reads nor wraps the stream,
    * so its bytes never reach the log and the wrapped statement gets the same object at its
    * current position.
    */
   public final void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream x, int length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setAsciiStream(parameterName, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * As with the ASCII stream, only the stream's toString and the int length appear; the content
    * goes to the driver unread by this class.
    */
   public final void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream x, int length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setBinaryStream(parameterName, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Prints four argument lines: name, the object through its toString, the target type code, and
    * the scale.
    */
   public final void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType, int scale)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("targetSqlType = " + targetSqlType);
      spyLogger.println("scale = " + scale);
      spyLogger.enter();
      try { realCallableStatement.setObject(parameterName, x, targetSqlType, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Same as the four-argument form without the scale line; targetSqlType appears as its int code.
    */
   public final void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(String parameterName, Object x, int targetSqlType)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("targetSqlType = " + targetSqlType);
      spyLogger.enter();
      try { realCallableStatement.setObject(parameterName, x, targetSqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Without a target type, the driver chooses the SQL type from the object, so the log shows only
    * the object's toString.
    */
   public final void setObject(String parameterName, Object x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(String parameterName, Object x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setObject(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The reader is logged through its toString only; this method does not wrap it, so the
    * characters the driver reads from it are not logged here.
    */
   public final void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader, int length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setCharacterStream(parameterName, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The date and calendar are logged on separate lines, the calendar as its long field dump.
    */
   public final void setDate(String parameterName, java.sql.Date x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDate(String parameterName, java.sql.Date x, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realCallableStatement.setDate(parameterName, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Like the date form: time on the x line, calendar dump on the cal line, then the call.
    */
   public final void setTime(String parameterName, java.sql.Time x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTime(String parameterName, java.sql.Time x, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realCallableStatement.setTime(parameterName, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Timestamp and calendar are both logged before the call, so a failure still records the zone
    * context that was given.
    */
   public final void setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTimestamp(String parameterName, java.sql.Timestamp x, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realCallableStatement.setTimestamp(parameterName, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Prints sqlType as its int code and typeName as given before nulling the named parameter.
    */
   public final void setNull(String parameterName, int sqlType, String typeName) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNull(String parameterName, int sqlType, String typeName)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("typeName = " + typeName);
      spyLogger.enter();
      try { realCallableStatement.setNull(parameterName, sqlType, typeName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Named getter; the block shows parameterName = the given name and then the result, which
    * prints as null when the driver returns null.
    */
   public final String getString(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getString(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      String retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getString(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * As with the indexed form, SQL NULL comes back as false, so a wasNull block is needed to tell
    * it from a real false.
    */
   public final boolean getBoolean(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBoolean(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      boolean retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBoolean(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The byte result is signed, so values above 127 in the database byte log as negative numbers.
    */
   public final byte getByte(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getByte(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      byte retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getByte(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * An SQL NULL returns 0 here as well, so the result line alone does not distinguish NULL.
    */
   public final short getShort(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getShort(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      short retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getShort(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * With parameter name count returning 5, the lines are parameterName = count and OK (5).
    */
   public final int getInt(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getInt(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      int retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getInt(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The long result is printed in full decimal through concatenation.
    */
   public final long getLong(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getLong(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      long retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getLong(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Float.toString formats the result line.
    */
   public final float getFloat(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getFloat(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      float retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getFloat(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Double.toString formats the result line, which may switch to exponent form for large
    * magnitudes.
    */
   public final double getDouble(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDouble(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      double retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDouble(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like the indexed getBytes, the result is printed element by element with Arrays.toString, or
    * as null.
    */
   public final byte[] getBytes(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBytes(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      byte[] retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBytes(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + Arrays.toString(retval) + ")");
      return retval;
   }

   /**
    * The result prints in year-month-day form through java.sql.Date.toString.
    */
   public final java.sql.Date getDate(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDate(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDate(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The result prints as hours, minutes and seconds through java.sql.Time.toString.
    */
   public final java.sql.Time getTime(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTime(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTime(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Timestamp.toString shows the fractional seconds in the result line.
    */
   public final java.sql.Timestamp getTimestamp(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTimestamp(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTimestamp(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The result is logged through its own toString and returned as is, not wrapped.
    */
   public final Object getObject(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Object retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * BigDecimal.toString formats the result line and may use exponent form.
    */
   public final BigDecimal getBigDecimal(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBigDecimal(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBigDecimal(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The type map is printed in full before the call and passed on unchanged.
    */
   public final Object getObject(String parameterName, java.util.Map<String, Class<?>> map) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(String parameterName, java.util.Map<String, Class<?>> map)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("map = " + map);
      Object retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterName, map); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Ref is returned unwrapped, so later use of it is not logged here.
    */
   public final Ref getRef(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getRef(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Ref retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getRef(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Blob is returned unwrapped; only its toString reaches the log.
    */
   public final Blob getBlob(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBlob(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Blob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getBlob(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Clob is returned unwrapped; only its toString reaches the log.
    */
   public final Clob getClob(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getClob(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Clob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getClob(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Array is returned unwrapped; reading its elements later is not logged by this class.
    */
   public final Array getArray(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getArray(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Array retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getArray(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The calendar's long toString dump is logged before the call, the date after it.
    */
   public final java.sql.Date getDate(String parameterName, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getDate(String parameterName, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("cal = " + cal);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getDate(parameterName, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Calendar dump before the call, time value after it, same as the indexed form.
    */
   public final java.sql.Time getTime(String parameterName, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTime(String parameterName, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("cal = " + cal);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTime(parameterName, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Calendar dump before the call, timestamp with fractional seconds after it.
    */
   public final java.sql.Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTimestamp(String parameterName, Calendar cal)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("cal = " + cal);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getTimestamp(parameterName, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The URL's external form appears in the OK line.
    */
   public final java.net.URL getURL(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getURL(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      java.net.URL retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getURL(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The RowId is logged through its toString and returned unwrapped.
    */
   public final RowId getRowId(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getRowId(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      RowId retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getRowId(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form of getRowId, with the same logging.
    */
   public final RowId getRowId(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getRowId(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      RowId retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getRowId(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The RowId argument is logged through its toString before being passed on.
    */
   public final void setRowId(String parameterName, RowId x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setRowId(String parameterName, RowId x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setRowId(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The national-character string is logged in full, like setString; a null prints as value =
    * null.
    */
   public final void setNString(String parameterName, String value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNString(String parameterName, String value)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realCallableStatement.setNString(parameterName, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Only the reader's toString and the long length are logged; the reader is passed on unwrapped
    * and unread here.
    */
   public final void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader value, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("value = " + value);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setNCharacterStream(parameterName, value, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The NClob is logged through its toString only; its content is not read by this method.
    */
   public final void setNClob(String parameterName, NClob value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(String parameterName, NClob value)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realCallableStatement.setNClob(parameterName, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Reader and long length are logged; the characters themselves are not.
    */
   public final void setClob(String parameterName, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(String parameterName, Reader reader, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setClob(parameterName, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The argument line is labelled inputStream rather than x, matching the Java parameter name;
    * only the stream's toString is logged.
    */
   public final void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setBlob(parameterName, inputStream, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Reader and long length are logged before the call; the characters pass to the driver unread
    * here.
    */
   public final void setNClob(String parameterName, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(String parameterName, Reader reader, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setNClob(parameterName, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The NClob is returned unwrapped; only its toString is recorded.
    */
   public final NClob getNClob(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNClob(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      NClob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getNClob(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form of getNClob, with the same logging and no wrapping.
    */
   public final NClob getNClob(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNClob(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      NClob retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getNClob(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The SQLXML object is logged through its toString only; its XML text is not read here.
    */
   public final void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
   {
      spyLogger.println("\n" + this + ".setSQLXML(String parameterName, SQLXML xmlObject)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("xmlObject = " + xmlObject);
      spyLogger.enter();
      try { realCallableStatement.setSQLXML(parameterName, xmlObject); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The SQLXML result is returned unwrapped, so reading its content later is not logged by this
    * class.
    */
   public final SQLXML getSQLXML(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSQLXML(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      SQLXML retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getSQLXML(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form of getSQLXML with the same logging.
    */
   public final SQLXML getSQLXML(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSQLXML(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      SQLXML retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getSQLXML(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The national-character string result is logged in full, or as null.
    */
   public final String getNString(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNString(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      String retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getNString(parameterIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form of getNString with the same logging.
    */
   public final String getNString(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNString(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      String retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getNString(parameterName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Unlike the other getters, the character-stream getters replace the result with a SpyReader
    * built on the same spyLogger before returning it.
    */
   public final Reader getNCharacterStream(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNCharacterStream(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Reader retval;
      spyLogger.enter();
      try
      {
         // The wrapping is inside the try, so a failure while building the SpyReader also goes
         // through leave() and spyLogger.sqlException.
         retval = realCallableStatement.getNCharacterStream(parameterIndex);
         // Only a non-null Reader is wrapped, so a null result passes through as null and logs as
         // OK (null).
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // retval was reassigned above, so this line prints the wrapper's toString, not that of the
      // driver's reader.
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form: the same null check and SpyReader wrapping as the indexed getNCharacterStream.
    */
   public final Reader getNCharacterStream(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getNCharacterStream(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realCallableStatement.getNCharacterStream(parameterName);
         // A null reader from the driver is returned as null, not wrapped.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * getCharacterStream wraps its non-null result in a SpyReader exactly as getNCharacterStream
    * does.
    */
   public final Reader getCharacterStream(int parameterIndex) throws SQLException
   {
      spyLogger.println("\n" + this + ".getCharacterStream(int parameterIndex)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realCallableStatement.getCharacterStream(parameterIndex);
         // The null check keeps SpyReader from being built around a null reader.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form with the same wrapping; the caller receives the SpyReader, not the driver's
    * reader.
    */
   public final Reader getCharacterStream(String parameterName) throws SQLException
   {
      spyLogger.println("\n" + this + ".getCharacterStream(String parameterName)");
      spyLogger.println("parameterName = " + parameterName);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realCallableStatement.getCharacterStream(parameterName);
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // The OK line shows the SpyReader's toString when a reader was returned.
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The Blob argument is logged through its toString and passed on as is.
    */
   public final void setBlob(String parameterName, Blob x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(String parameterName, Blob x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setBlob(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The Clob argument is logged through its toString and passed on as is.
    */
   public final void setClob(String parameterName, Clob x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(String parameterName, Clob x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setClob(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The long-length variant; the header text says long length, which is how it can be told from
    * the int overload in the log.
    */
   public final void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream x, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setAsciiStream(parameterName, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * long-length binary stream; only the stream's toString and the length are logged.
    */
   public final void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream x, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setBinaryStream(parameterName, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * long-length character stream; the header text distinguishes it from the int-length overload.
    */
   public final void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader, long length)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realCallableStatement.setCharacterStream(parameterName, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * No length line is printed for the length-less variants, so the log does not show how much the
    * driver will read.
    */
   public final void setAsciiStream(String parameterName, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(String parameterName, InputStream x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setAsciiStream(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less binary stream; only the stream's toString is logged.
    */
   public final void setBinaryStream(String parameterName, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(String parameterName, InputStream x)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realCallableStatement.setBinaryStream(parameterName, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less character stream; only the reader's toString is logged.
    */
   public final void setCharacterStream(String parameterName, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(String parameterName, Reader reader)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realCallableStatement.setCharacterStream(parameterName, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less national-character stream; the reader is passed on unwrapped.
    */
   public final void setNCharacterStream(String parameterName, Reader value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNCharacterStream(String parameterName, Reader value)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realCallableStatement.setNCharacterStream(parameterName, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less Clob from a reader; only the reader's toString is logged.
    */
   public final void setClob(String parameterName, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(String parameterName, Reader reader)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realCallableStatement.setClob(parameterName, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less Blob from a stream; the argument line is labelled inputStream.
    */
   public final void setBlob(String parameterName, InputStream inputStream) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(String parameterName, InputStream inputStream)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.enter();
      try { realCallableStatement.setBlob(parameterName, inputStream); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Length-less NClob from a reader; only the reader's toString is logged.
    */
   public final void setNClob(String parameterName, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(String parameterName, Reader reader)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realCallableStatement.setNClob(parameterName, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The header holds the literal text Class<T> type, and the type line uses Class.toString, e.g.
    * type = class java.lang.String for a String request.
    */
   public final <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(int parameterIndex, Class<T> type)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("type = " + type);
      T retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterIndex, type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Named form of the typed getObject; the requested class and the converted result are both
    * logged.
    */
   public final <T> T getObject(String parameterName, Class<T> type) throws SQLException
   {
      spyLogger.println("\n" + this + ".getObject(String parameterName, Class<T> type)");
      spyLogger.println("parameterName = " + parameterName);
      spyLogger.println("type = " + type);
      T retval;
      spyLogger.enter();
      try { retval = realCallableStatement.getObject(parameterName, type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // final, and used in every log header. It reports only the number kept in id, so two
      // wrappers built around one driver statement log under different numbers.
      return "CallableStatement[" + id + "]";
   }
}
