/*
 * Wraps a driver's PreparedStatement so that each PreparedStatement call is written to the spy log
 * and then forwarded to the driver. Every method follows one order: log a header naming the call,
 * log each argument, call enter() on the shared SpyLogger, forward to the real statement, then
 * call leave() and log "OK" with any result. On any Throwable the method calls leave() first and
 * then throws what SpyLogger.sqlException hands back, so the indentation depth is restored on both
 * paths. Results that are themselves JDBC objects (a ResultSet, result metadata, parameter
 * metadata) are wrapped in spy objects given the same logger, so their calls land in the same log.
 */
package macromedia.jdbcspy;

import java.io.InputStream;
import java.io.Reader;

import java.math.BigDecimal;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

import java.util.Arrays;
import java.util.Calendar;

/**
 * SpyStatement receives the same driver object through the constructor; every PreparedStatement
 * method here is final, so a subclass cannot replace the log-then-forward sequence, while toString
 * is left overridable.
 */
public class SpyPreparedStatement extends SpyStatement implements PreparedStatement
{
   //  instance variable section ------------------------------------------------
   //
   private PreparedStatement realPreparedStatement;

   /**
    * Number shown by toString, drawn from the static counter during construction; it stays 0 for
    * any instance whose runtime class is a subclass, because only an exact SpyPreparedStatement
    * draws a number.
    */
   private int id;

   /**
    * Counter shared by all numbered instances; it is read and incremented only inside the block
    * locked on the class object, so the first instance gets 1, the next 2, and two threads
    * constructing at once never draw the same number.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyPreparedStatement(PreparedStatement realPreparedStatement, SpyLogger spyLogger, Connection connection)
   {
      // The spyLogger field used by every method below is inherited and set through this call; the
      // field assigned next keeps the driver object typed as PreparedStatement so the forwarded
      // calls need no cast.
      super(realPreparedStatement, spyLogger, connection);
      this.realPreparedStatement = realPreparedStatement;
      // Comparing getClass() with this exact class, instead of using instanceof, keeps subclasses
      // from consuming numbers; ++Id reads and writes a static, hence the lock on
      // SpyPreparedStatement.class rather than on this.
      if (getClass() == SpyPreparedStatement.class)
         synchronized (SpyPreparedStatement.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.PreparedStatement  ----------------------------------------------
   //
   public final ResultSet executeQuery() throws SQLException
   {
      // The leading newline makes SpyLogger.println emit a blank, unindented line before the
      // header: for "\nPreparedStatement[3].executeQuery()" the first split ends at index 0, so
      // nothing is indented and an empty line is printed, then the rest follows after depth times
      // three spaces.
      spyLogger.println("\n" + this + ".executeQuery()");
      ResultSet retval;
      // enter() comes after the header and before the forwarded call, so any line logged while the
      // driver runs, such as calls made through other spy objects sharing this logger, appears one
      // level (three spaces) deeper.
      spyLogger.enter();
      // If anything in the block throws, the catch calls leave() before sqlException, so the
      // "***...***" line sits at the caller's depth and the counter is not left raised;
      // sqlException returns an SQLException unchanged, rethrows a RuntimeException or Error
      // itself, and wraps any other Throwable as the cause of a new SQLException.
      try
      {
         // Wrapping happens inside the try, so a failure while building the SpyResultSet is logged
         // and converted exactly like a driver failure.
         retval = realPreparedStatement.executeQuery();
         // A null result passes through unwrapped and is logged as "OK (null)"; a non-null one is
         // wrapped with this statement as its owner, so the caller only ever holds the spy object.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      // Reached only on success; leave() must run before the OK line so that line lines up with
      // the header, and leave() never lowers the depth below zero.
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Same sequence as executeQuery but with an int result, logged as the count the driver reports,
    * e.g. "OK (3)" when three rows were affected.
    */
   public final int executeUpdate() throws SQLException
   {
      spyLogger.println("\n" + this + ".executeUpdate()");
      int retval;
      // While logging is disabled, println writes nothing but enter() and leave() still change the
      // depth, so the counter stays balanced for when logging is turned back on.
      spyLogger.enter();
      // The catch takes every Throwable, so a RuntimeException or Error from the driver is still
      // logged before sqlException rethrows it as it is.
      try { retval = realPreparedStatement.executeUpdate(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * sqlType is logged as the raw int the caller passed, not translated into a type name.
    */
   public final void setNull(int parameterIndex, int sqlType) throws SQLException
   {
      // Each header spells out the full parameter list, so overloads such as the two setNull forms
      // can be told apart in the log.
      spyLogger.println("\n" + this + ".setNull(int parameterIndex, int sqlType)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.enter();
      try { realPreparedStatement.setNull(parameterIndex, sqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Primitive arguments are logged through string concatenation, e.g. "x = true", and passed on
    * unchanged; the byte, short, int, long, float and double setters below differ only in the
    * argument type and the header text.
    */
   public final void setBoolean(int parameterIndex, boolean x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBoolean(int parameterIndex, boolean x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setBoolean(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setByte(int parameterIndex, byte x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setByte(int parameterIndex, byte x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      // The depth counter belongs to the logger, not to this statement, so calls on several
      // threads through objects sharing one logger all move the same indentation; each println is
      // locked on its own, so lines from other threads can fall between a header and its argument
      // lines.
      spyLogger.enter();
      try { realPreparedStatement.setByte(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setShort(int parameterIndex, short x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setShort(int parameterIndex, short x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setShort(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setInt(int parameterIndex, int x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setInt(int parameterIndex, int x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setInt(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setLong(int parameterIndex, long x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setLong(int parameterIndex, long x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setLong(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * float and double values appear in Java's decimal form, e.g. 0.1f logs as "x = 0.1" and 1e10
    * as "x = 1.0E10".
    */
   public final void setFloat(int parameterIndex, float x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setFloat(int parameterIndex, float x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setFloat(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setDouble(int parameterIndex, double x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDouble(int parameterIndex, double x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setDouble(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * BigDecimal is logged through its toString, which can use exponent notation, e.g. new
    * BigDecimal("1E+3") logs as "x = 1E+3"; a null x logs as "x = null" and is still forwarded.
    */
   public final void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBigDecimal(int parameterIndex, BigDecimal x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setBigDecimal(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The whole string is written with no length limit; if it contains newlines, println splits it,
    * so "a\nb" logs as "x = a" followed by "b" on its own line, indented to the current depth.
    */
   public final void setString(int parameterIndex, String x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setString(int parameterIndex, String x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setString(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setBytes(int parameterIndex, byte[] x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBytes(int parameterIndex, byte[] x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      // Arrays.toString logs the contents rather than the array's identity: {1, -2} logs as "x =
      // [1, -2]", and a null array logs as "x = null".
      spyLogger.println("x = " + Arrays.toString(x));
      spyLogger.enter();
      try { realPreparedStatement.setBytes(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * java.sql.Date prints as yyyy-mm-dd, so the logged value shows only the date part of what is
    * passed on.
    */
   public final void setDate(int parameterIndex, java.sql.Date x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDate(int parameterIndex, java.sql.Date x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setDate(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setTime(int parameterIndex, java.sql.Time x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTime(int parameterIndex, java.sql.Time x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setTime(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Timestamp prints with its fractional seconds, so the sub-second part sent to the driver is
    * visible in the log.
    */
   public final void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTimestamp(int parameterIndex, java.sql.Timestamp x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setTimestamp(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * For streams, concatenation uses the object's toString, so the log shows the stream object and
    * its length argument, not the bytes the driver will read.
    */
   public final void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream x, int length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setAsciiStream(parameterIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Forwarded like the other stream setters; length is logged as given and not checked here.
    */
   public final void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setUnicodeStream(int parameterIndex, InputStream x, int length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setUnicodeStream(parameterIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The int-length stream setters here and the long-length ones further down log the same lines
    * except for the header, which names the length type.
    */
   public final void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream x, int length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setBinaryStream(parameterIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * No arguments, so only the header, the nested call and "OK" are logged.
    */
   public final void clearParameters() throws SQLException
   {
      spyLogger.println("\n" + this + ".clearParameters()");
      spyLogger.enter();
      try { realPreparedStatement.clearParameters(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * x is logged with its own toString, so an array passed here shows as a type-and-hash string
    * rather than its elements, unlike setBytes.
    */
   public final void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(int parameterIndex, Object x, int targetSqlType)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("targetSqlType = " + targetSqlType);
      spyLogger.enter();
      try { realPreparedStatement.setObject(parameterIndex, x, targetSqlType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The two-argument form carries no target type, so only the index and the value appear.
    */
   public final void setObject(int parameterIndex, Object x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(int parameterIndex, Object x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setObject(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The driver's boolean is logged as "OK (true)" or "OK (false)"; no ResultSet or count is
    * fetched here to go with it.
    */
   public final boolean execute() throws SQLException
   {
      spyLogger.println("\n" + this + ".execute()");
      boolean retval;
      spyLogger.enter();
      try { retval = realPreparedStatement.execute(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Only the call itself is logged; the values going into the batch appear in the setter entries
    * logged before it.
    */
   public final void addBatch() throws SQLException
   {
      spyLogger.println("\n" + this + ".addBatch()");
      spyLogger.enter();
      try { realPreparedStatement.addBatch(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Each argument line uses the Java parameter name as its label, so here the stream appears as
    * "reader = ..." instead of "x = ...".
    */
   public final void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader, int length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setCharacterStream(parameterIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setRef(int parameterIndex, Ref x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setRef(int parameterIndex, Ref x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setRef(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * LOB arguments are logged through their toString only; nothing is read from them before they
    * reach the driver.
    */
   public final void setBlob(int parameterIndex, Blob x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(int parameterIndex, Blob x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setBlob(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setClob(int parameterIndex, Clob x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(int parameterIndex, Clob x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setClob(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setArray(int parameterIndex, Array x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setArray(int parameterIndex, Array x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setArray(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Metadata is wrapped the same way as a result set, inside the try, so a failure in the wrapper
    * is logged and converted too.
    */
   public final ResultSetMetaData getMetaData() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMetaData()");
      ResultSetMetaData retval;
      spyLogger.enter();
      try
      {
         retval = realPreparedStatement.getMetaData();
         // Unlike executeQuery, the metadata wrapper is given only the logger, not this statement;
         // null metadata is returned as null and logged as "OK (null)".
         if (retval != null)
            retval = new SpyResultSetMetaData(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * cal is logged with Calendar's toString, which lists its time zone and fields, so these
    * entries run much longer than the date itself.
    */
   public final void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setDate(int parameterIndex, java.sql.Date x, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realPreparedStatement.setDate(parameterIndex, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTime(int parameterIndex, java.sql.Time x, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realPreparedStatement.setTime(parameterIndex, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("cal = " + cal);
      spyLogger.enter();
      try { realPreparedStatement.setTimestamp(parameterIndex, x, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * typeName is logged as given, so a null name appears as "typeName = null" and is still
    * forwarded.
    */
   public final void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNull(int parameterIndex, int sqlType, String typeName)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("sqlType = " + sqlType);
      spyLogger.println("typeName = " + typeName);
      spyLogger.enter();
      try { realPreparedStatement.setNull(parameterIndex, sqlType, typeName); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * URL's toString gives its full external form, so the complete address passed by the caller is
    * written to the log.
    */
   public final void setURL(int parameterIndex, java.net.URL x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setURL(int parameterIndex, java.net.URL x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setURL(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final ParameterMetaData getParameterMetaData() throws SQLException
   {
      spyLogger.println("\n" + this + ".getParameterMetaData()");
      ParameterMetaData retval;
      spyLogger.enter();
      try
      {
         retval = realPreparedStatement.getParameterMetaData();
         // Here the wrapper comes from SpyLoader.NewSpyParameterMetaData rather than a
         // constructor; as with getMetaData, only the logger is passed and a null result stays
         // null.
         if (retval != null)
            retval = SpyLoader.NewSpyParameterMetaData(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setRowId(int parameterIndex, RowId x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setRowId(int parameterIndex, RowId x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setRowId(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Logs like setString, except that the label is "value" after the parameter name.
    */
   public final void setNString(int parameterIndex, String value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNString(int parameterIndex, String value)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realPreparedStatement.setNString(parameterIndex, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader value, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("value = " + value);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setNCharacterStream(parameterIndex, value, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setNClob(int parameterIndex, NClob value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(int parameterIndex, NClob value)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realPreparedStatement.setNClob(parameterIndex, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setClob(int parameterIndex, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(int parameterIndex, Reader reader, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setClob(parameterIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setBlob(parameterIndex, inputStream, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setNClob(parameterIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * xmlObject is logged through its toString, not as its XML text.
    */
   public final void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
   {
      spyLogger.println("\n" + this + ".setSQLXML(int parameterIndex, SQLXML xmlObject)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("xmlObject = " + xmlObject);
      spyLogger.enter();
      try { realPreparedStatement.setSQLXML(parameterIndex, xmlObject); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * scaleOrLength is logged and forwarded as given, with no check of its range against
    * targetSqlType.
    */
   public final void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
   {
      spyLogger.println("\n" + this + ".setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("targetSqlType = " + targetSqlType);
      spyLogger.println("scaleOrLength = " + scaleOrLength);
      spyLogger.enter();
      try { realPreparedStatement.setObject(parameterIndex, x, targetSqlType, scaleOrLength); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The long-length overloads log length as a long, so a value above Integer.MAX_VALUE appears
    * exactly as passed.
    */
   public final void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream x, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setAsciiStream(parameterIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream x, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setBinaryStream(parameterIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader, long length)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realPreparedStatement.setCharacterStream(parameterIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Overloads without a length log only the index and the stream object.
    */
   public final void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAsciiStream(int parameterIndex, InputStream x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setAsciiStream(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBinaryStream(int parameterIndex, InputStream x)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realPreparedStatement.setBinaryStream(parameterIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCharacterStream(int parameterIndex, Reader reader)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realPreparedStatement.setCharacterStream(parameterIndex, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNCharacterStream(int parameterIndex, Reader value)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      try { realPreparedStatement.setNCharacterStream(parameterIndex, value); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setClob(int parameterIndex, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setClob(int parameterIndex, Reader reader)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realPreparedStatement.setClob(parameterIndex, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
   {
      spyLogger.println("\n" + this + ".setBlob(int parameterIndex, InputStream inputStream)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.enter();
      try { realPreparedStatement.setBlob(parameterIndex, inputStream); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Last of the setters; like all of them it logs "OK" with no value, since the driver call
    * returns nothing.
    */
   public final void setNClob(int parameterIndex, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNClob(int parameterIndex, Reader reader)");
      spyLogger.println("parameterIndex = " + parameterIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realPreparedStatement.setNClob(parameterIndex, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public String toString()
   {
      // Every header embeds this text, e.g. the third numbered instance logs
      // "PreparedStatement[3].execute()"; called on a subclass instance this method yields
      // "PreparedStatement[0]".
      return "PreparedStatement[" + id + "]";
   }
}
