/*
 * Wraps a JDBC ResultSet so that every call made on it is written to a SpyLogger and then
 * forwarded to the wrapped driver object. Each public method follows the same pattern. It logs a
 * header naming this wrapper and the method, then logs each argument. It calls spyLogger.enter(),
 * delegates, and calls spyLogger.leave() on both the normal and the failure path, then logs "OK"
 * with any result. Any Throwable from the driver is passed to spyLogger.sqlException, and what
 * that returns is rethrown. Non-null streams, readers and metadata are handed back inside further
 * spy objects built with the same logger, getStatement returns the statement given at
 * construction, and a class-wide counter numbers each instance for the log.
 */
package macromedia.jdbcspy;

import java.io.InputStream;
import java.io.Reader;

import java.math.BigDecimal;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Every ResultSet method here is final, so a subclass cannot change what gets logged. The only
 * state is the logger, the wrapped driver object, the statement and an instance number. Row data
 * and cursor position therefore live entirely in the wrapped object.
 */
public class SpyResultSet implements ResultSet
{
   //  instance variable section ------------------------------------------------
   //
   SpyLogger spyLogger;

   /**
    * Driver result set that receives every forwarded call. It is set once in the constructor and
    * never reassigned. If it is null, the first forwarded call fails inside its try block, and the
    * resulting NullPointerException is routed through leave() and sqlException like a driver
    * error.
    */
   private ResultSet realResultSet;

   /**
    * Statement that getStatement hands back in place of the driver's own. It is stored exactly as
    * given, so a null passed to the constructor is later returned as null.
    */
   Statement statement;

   /**
    * Number of this instance, taken from the shared counter in the constructor. It is read only by
    * toString, and every log header includes that string.
    */
   private int id;

   /**
    * Class-wide counter of constructed wrappers. It starts at 0 and is pre-incremented, so the
    * first wrapper gets 1 and the second gets 2. As an int it would wrap to negative numbers after
    * 2147483647 instances.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyResultSet(ResultSet realResultSet, SpyLogger spyLogger, Statement statement)
   {
      // None of the three arguments is checked here. A null driver result set or logger only shows
      // up when a method is called later: a null logger fails on the header println, which runs
      // outside any try block.
      this.realResultSet = realResultSet;
      this.spyLogger = spyLogger;
      this.statement = statement;
      // The increment and the read happen together under the class lock, so two threads
      // constructing wrappers at once never get the same number. For example, with Id at 4, two
      // concurrent constructors receive 5 and 6 in some order.
      synchronized (SpyResultSet.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.ResultSet  ----------------------------------------------
   //
   public final boolean next() throws SQLException
   {
      // The leading newline puts a blank line before each call's header. The header and arguments
      // are written before enter(), and the result after leave(). A successful move logs, for
      // example, "ResultSet[1].next()" and then "OK (true)". Past the last row the driver returns
      // false, which is logged as "OK (false)".
      spyLogger.println("\n" + this + ".next()");
      boolean retval;
      spyLogger.enter();
      // Any Throwable is caught, including runtime errors from the driver. leave() runs before the
      // rethrow, so each enter() is matched by exactly one leave() whether the driver call
      // succeeds or fails. On failure no OK line is written, which is how a failed call can be
      // spotted in the log.
      try { retval = realResultSet.next(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      // Reached only when the driver call returned normally. This leave() is the success-path
      // partner of the one in the catch clause, so removing either one leaves enter() unbalanced
      // on that path.
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void close() throws SQLException
   {
      // close is forwarded like any other call. The wrapper keeps no closed flag of its own, so
      // later calls still reach the driver, and the driver decides how they fail.
      spyLogger.println("\n" + this + ".close()");
      spyLogger.enter();
      try { realResultSet.close(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean wasNull() throws SQLException
   {
      // The answer refers to the last column read from the driver. Every getter here forwards to
      // that same object, so reading through this wrapper and then calling wasNull gives the
      // driver's own answer. For example, a getInt that returned 0 for a SQL NULL is followed here
      // by "OK (true)".
      spyLogger.println("\n" + this + ".wasNull()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.wasNull(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getString(int columnIndex) throws SQLException
   {
      // The index is logged on its own line before the driver is asked. A SQL NULL comes back as
      // null and is logged as "OK (null)", because string concatenation renders a null reference
      // that way.
      spyLogger.println("\n" + this + ".getString(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      String retval;
      spyLogger.enter();
      try { retval = realResultSet.getString(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean getBoolean(int columnIndex) throws SQLException
   {
      // The boolean is converted to text only for the log. A SQL NULL read here shows as "OK
      // (false)", and only a following wasNull call can tell it apart from a stored false.
      spyLogger.println("\n" + this + ".getBoolean(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.getBoolean(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final byte getByte(int columnIndex) throws SQLException
   {
      // The byte is logged as a signed decimal, so a stored -1 appears as "OK (-1)". The value
      // goes back to the caller unchanged.
      spyLogger.println("\n" + this + ".getByte(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      byte retval;
      spyLogger.enter();
      try { retval = realResultSet.getByte(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final short getShort(int columnIndex) throws SQLException
   {
      // The index is printed exactly as passed. An invalid index such as 0 is therefore visible in
      // the log just before the exception the driver raises for it, and no OK line follows.
      spyLogger.println("\n" + this + ".getShort(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      short retval;
      spyLogger.enter();
      try { retval = realResultSet.getShort(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getInt(int columnIndex) throws SQLException
   {
      // Worked example: getInt(3) on a row whose third column holds 42 writes
      // "ResultSet[2].getInt(int columnIndex)", then "columnIndex = 3", then "OK (42)".
      spyLogger.println("\n" + this + ".getInt(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getInt(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final long getLong(int columnIndex) throws SQLException
   {
      // The long is printed in full decimal, so a large value such as 9007199254740993 appears
      // exactly as returned, with no rounding in the log text.
      spyLogger.println("\n" + this + ".getLong(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      long retval;
      spyLogger.enter();
      try { retval = realResultSet.getLong(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final float getFloat(int columnIndex) throws SQLException
   {
      // The logged text is Float's shortest decimal form, so 0.1f appears as "OK (0.1)". The float
      // the caller receives is the driver's binary value.
      spyLogger.println("\n" + this + ".getFloat(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      float retval;
      spyLogger.enter();
      try { retval = realResultSet.getFloat(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final double getDouble(int columnIndex) throws SQLException
   {
      // Special values are logged the way Double prints them, for example "OK (NaN)" or "OK
      // (Infinity)". The value itself is passed back untouched.
      spyLogger.println("\n" + this + ".getDouble(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      double retval;
      spyLogger.enter();
      try { retval = realResultSet.getDouble(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
   {
      // This overload also logs the scale on a separate line and hands both numbers to the driver
      // unchanged; the wrapper does no rounding. BigDecimal's toString can use exponent form, so a
      // value with negative scale may be logged as 1E+3.
      spyLogger.println("\n" + this + ".getBigDecimal(int columnIndex, int scale)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("scale = " + scale);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realResultSet.getBigDecimal(columnIndex, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final byte[] getBytes(int columnIndex) throws SQLException
   {
      // Arrays.toString prints the bytes as signed decimals, so bytes 1 and -1 log as "OK ([1,
      // -1])". A SQL NULL logs as "OK (null)". The whole array is written, so a large binary
      // column produces one very long log line.
      spyLogger.println("\n" + this + ".getBytes(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      byte[] retval;
      spyLogger.enter();
      try { retval = realResultSet.getBytes(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + Arrays.toString(retval) + ")");
      return retval;
   }

   public final java.sql.Date getDate(int columnIndex) throws SQLException
   {
      // The Date is logged through java.sql.Date's own string form, which is year-month-day only.
      // The same reference the driver returned is the one handed to the caller.
      spyLogger.println("\n" + this + ".getDate(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realResultSet.getDate(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Time getTime(int columnIndex) throws SQLException
   {
      // java.sql.Time prints as hours, minutes and seconds, so any fraction of a second the driver
      // kept does not appear in the log line.
      spyLogger.println("\n" + this + ".getTime(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realResultSet.getTime(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException
   {
      // Timestamp's string form includes the fractional seconds, so this log line shows sub-second
      // detail that the Time getters do not.
      spyLogger.println("\n" + this + ".getTimestamp(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realResultSet.getTimestamp(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getAsciiStream(int columnIndex) throws SQLException
   {
      // A non-null driver stream is wrapped in a SpyInputStream built with the same logger. The
      // caller receives the wrapper, and the OK line prints the wrapper's string form rather than
      // the driver stream's.
      spyLogger.println("\n" + this + ".getAsciiStream(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getAsciiStream(columnIndex);
         // A null stream, which stands for SQL NULL, is returned as null rather than wrapped, so
         // callers' null checks keep working. The wrapping sits inside the try, so if the
         // SpyInputStream constructor throws, leave() still runs and sqlException converts the
         // error.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getUnicodeStream(int columnIndex) throws SQLException
   {
      // Handled like getAsciiStream: wrapped when non-null, returned as null otherwise, with the
      // index logged first.
      spyLogger.println("\n" + this + ".getUnicodeStream(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getUnicodeStream(columnIndex);
         // The same null guard as the ASCII getter. Without it a SQL NULL would reach the caller
         // as a non-null wrapper.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getBinaryStream(int columnIndex) throws SQLException
   {
      // The object returned is the SpyInputStream itself. Code that casts the result to a
      // driver-specific stream class would therefore fail.
      spyLogger.println("\n" + this + ".getBinaryStream(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getBinaryStream(columnIndex);
         // A null is passed through unwrapped, so "OK (null)" in the log means the column was SQL
         // NULL.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getString(String columnLabel) throws SQLException
   {
      // Label overloads mirror the index ones but log "columnLabel = ..." instead. The label is
      // passed on unchanged, so rules for matching it, such as case handling, are the driver's.
      spyLogger.println("\n" + this + ".getString(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      String retval;
      spyLogger.enter();
      try { retval = realResultSet.getString(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean getBoolean(String columnLabel) throws SQLException
   {
      // A null label is logged as "columnLabel = null" and still forwarded. Whatever the driver
      // throws for it goes through the shared catch like any other failure.
      spyLogger.println("\n" + this + ".getBoolean(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.getBoolean(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final byte getByte(String columnLabel) throws SQLException
   {
      // The byte the driver produced is logged and returned; there is no range check or conversion
      // here.
      spyLogger.println("\n" + this + ".getByte(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      byte retval;
      spyLogger.enter();
      try { retval = realResultSet.getByte(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final short getShort(String columnLabel) throws SQLException
   {
      // Logging comes before the lookup, so a misspelt label still leaves its header and label
      // line in the log, followed by no OK line when the driver rejects it.
      spyLogger.println("\n" + this + ".getShort(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      short retval;
      spyLogger.enter();
      try { retval = realResultSet.getShort(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getInt(String columnLabel) throws SQLException
   {
      // Worked example: getInt("qty") returning 7 writes the header, then "columnLabel = qty",
      // then "OK (7)", in that order.
      spyLogger.println("\n" + this + ".getInt(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getInt(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final long getLong(String columnLabel) throws SQLException
   {
      // Label form of getLong. A SQL NULL is logged as "OK (0)", since the primitive result cannot
      // carry null.
      spyLogger.println("\n" + this + ".getLong(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      long retval;
      spyLogger.enter();
      try { retval = realResultSet.getLong(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final float getFloat(String columnLabel) throws SQLException
   {
      // The float goes to the log and to the caller unchanged. Any precision lost in converting
      // the column happens in the driver, not here.
      spyLogger.println("\n" + this + ".getFloat(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      float retval;
      spyLogger.enter();
      try { retval = realResultSet.getFloat(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final double getDouble(String columnLabel) throws SQLException
   {
      // Only the label is logged as input. The double handed back is exactly the driver's value.
      spyLogger.println("\n" + this + ".getDouble(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      double retval;
      spyLogger.enter();
      try { retval = realResultSet.getDouble(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
   {
      // Logs the label and the scale on separate lines, then passes both unchanged, mirroring the
      // index overload that takes a scale.
      spyLogger.println("\n" + this + ".getBigDecimal(String columnLabel, int scale)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("scale = " + scale);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realResultSet.getBigDecimal(columnLabel, scale); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final byte[] getBytes(String columnLabel) throws SQLException
   {
      // Uses Arrays.toString like the index overload, so an empty value logs "OK ([])" and a SQL
      // NULL logs "OK (null)".
      spyLogger.println("\n" + this + ".getBytes(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      byte[] retval;
      spyLogger.enter();
      try { retval = realResultSet.getBytes(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + Arrays.toString(retval) + ")");
      return retval;
   }

   public final java.sql.Date getDate(String columnLabel) throws SQLException
   {
      // Label form of getDate. The Date reference the driver returned is both logged and returned.
      spyLogger.println("\n" + this + ".getDate(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realResultSet.getDate(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Time getTime(String columnLabel) throws SQLException
   {
      // Logged in Time's hours-minutes-seconds form. The returned object is the driver's.
      spyLogger.println("\n" + this + ".getTime(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realResultSet.getTime(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException
   {
      // Mirrors getTimestamp(int): the log shows fractional seconds, and the returned object is
      // the driver's own instance.
      spyLogger.println("\n" + this + ".getTimestamp(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realResultSet.getTimestamp(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getAsciiStream(String columnLabel) throws SQLException
   {
      // Label form of the ASCII stream getter. The check below keeps a SQL NULL as null and wraps
      // any other stream.
      spyLogger.println("\n" + this + ".getAsciiStream(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getAsciiStream(columnLabel);
         // Wrapping happens only for a real stream. Because this is inside the try, a failing
         // SpyInputStream constructor is logged and converted like a driver error.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getUnicodeStream(String columnLabel) throws SQLException
   {
      // The same wrap-if-non-null logic as the other stream getters, keyed by label rather than
      // index.
      spyLogger.println("\n" + this + ".getUnicodeStream(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getUnicodeStream(columnLabel);
         // The null guard keeps the "column was NULL" signal intact for the caller.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final InputStream getBinaryStream(String columnLabel) throws SQLException
   {
      // The OK line shows the SpyInputStream's string form, so the log identifies the wrapper
      // rather than the driver's stream object.
      spyLogger.println("\n" + this + ".getBinaryStream(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      InputStream retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getBinaryStream(columnLabel);
         // A null result is returned bare. Any other stream is replaced by its SpyInputStream
         // before it is logged or returned.
         if (retval != null)
            retval = new SpyInputStream(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final SQLWarning getWarnings() throws SQLException
   {
      // The warning chain is returned as the driver gave it. It is logged through the first
      // warning's toString, so chained warnings after the first are not listed in the log line.
      spyLogger.println("\n" + this + ".getWarnings()");
      SQLWarning retval;
      spyLogger.enter();
      try { retval = realResultSet.getWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void clearWarnings() throws SQLException
   {
      // Forwarded with no arguments. Success is logged as a bare "OK", since nothing is returned.
      spyLogger.println("\n" + this + ".clearWarnings()");
      spyLogger.enter();
      try { realResultSet.clearWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final String getCursorName() throws SQLException
   {
      // The cursor name is logged and returned exactly as the driver reports it, including null.
      spyLogger.println("\n" + this + ".getCursorName()");
      String retval;
      spyLogger.enter();
      try { retval = realResultSet.getCursorName(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final ResultSetMetaData getMetaData() throws SQLException
   {
      // Non-null metadata is handed back inside a SpyResultSetMetaData built with the same logger,
      // so calls on the metadata go through that wrapper. A null result is passed through.
      spyLogger.println("\n" + this + ".getMetaData()");
      ResultSetMetaData retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getMetaData();
         // The wrapping stays inside the try, so an exception from the SpyResultSetMetaData
         // constructor still reaches leave() and sqlException.
         if (retval != null)
            retval = new SpyResultSetMetaData(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Object getObject(int columnIndex) throws SQLException
   {
      // The object is logged through its own toString, so how much detail appears depends on the
      // driver's class for that column. A byte[] returned here logs as "[B@" followed by a hash
      // code, not the byte values that getBytes prints.
      spyLogger.println("\n" + this + ".getObject(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Object retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Object getObject(String columnLabel) throws SQLException
   {
      // Label form of getObject. A SQL NULL is returned and logged as null, and no conversion or
      // wrapping is applied to the object.
      spyLogger.println("\n" + this + ".getObject(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Object retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int findColumn(String columnLabel) throws SQLException
   {
      // Returns the 1-based position the driver assigns to the label, for example "OK (2)" for the
      // second column. Nothing is cached, so every call reaches the driver.
      spyLogger.println("\n" + this + ".findColumn(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.findColumn(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Reader getCharacterStream(int columnIndex) throws SQLException
   {
      // Character streams are wrapped in a SpyReader rather than a SpyInputStream. As with the
      // byte streams, a null reader is handed back as null.
      spyLogger.println("\n" + this + ".getCharacterStream(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getCharacterStream(columnIndex);
         // The guard mirrors the byte-stream getters, so null still means SQL NULL to the caller.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Reader getCharacterStream(String columnLabel) throws SQLException
   {
      // Label form of getCharacterStream. The wrapping is inside the try, so a throwing SpyReader
      // constructor still triggers leave() and the exception conversion.
      spyLogger.println("\n" + this + ".getCharacterStream(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getCharacterStream(columnLabel);
         // Only a non-null reader gets a SpyReader around it.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final BigDecimal getBigDecimal(int columnIndex) throws SQLException
   {
      // No scale is passed, so the BigDecimal keeps whatever scale the driver gives it, and the
      // log shows BigDecimal's toString of that value.
      spyLogger.println("\n" + this + ".getBigDecimal(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realResultSet.getBigDecimal(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final BigDecimal getBigDecimal(String columnLabel) throws SQLException
   {
      // Label form of the scale-free getter. A SQL NULL comes back as null, not zero, and is
      // logged as "OK (null)".
      spyLogger.println("\n" + this + ".getBigDecimal(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      BigDecimal retval;
      spyLogger.enter();
      try { retval = realResultSet.getBigDecimal(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isBeforeFirst() throws SQLException
   {
      // Cursor-position queries are forwarded as they are. For a result with no rows, the driver
      // answers false here, and the log shows "OK (false)".
      spyLogger.println("\n" + this + ".isBeforeFirst()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isBeforeFirst(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isAfterLast() throws SQLException
   {
      // The wrapper tracks no position of its own, so this answer, like the one from next(), comes
      // straight from the driver's state.
      spyLogger.println("\n" + this + ".isAfterLast()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isAfterLast(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isFirst() throws SQLException
   {
      // Logs "OK (true)" only when the driver reports the cursor on the first row.
      spyLogger.println("\n" + this + ".isFirst()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isFirst(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isLast() throws SQLException
   {
      // Each call reaches the driver; the wrapper caches neither this nor any other cursor answer.
      spyLogger.println("\n" + this + ".isLast()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isLast(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void beforeFirst() throws SQLException
   {
      // A void move, so success is logged as a bare "OK". On a forward-only result the driver's
      // exception goes through sqlException instead.
      spyLogger.println("\n" + this + ".beforeFirst()");
      spyLogger.enter();
      try { realResultSet.beforeFirst(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void afterLast() throws SQLException
   {
      // Like beforeFirst, this logs "OK" with no value. Only the driver's cursor moves.
      spyLogger.println("\n" + this + ".afterLast()");
      spyLogger.enter();
      try { realResultSet.afterLast(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean first() throws SQLException
   {
      // Returns the driver's flag for whether a first row exists, for example "OK (false)" when
      // the result has no rows.
      spyLogger.println("\n" + this + ".first()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.first(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean last() throws SQLException
   {
      // A logged true means the driver's cursor now sits on the final row. A getRow call
      // afterwards then reports that row's number.
      spyLogger.println("\n" + this + ".last()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.last(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getRow() throws SQLException
   {
      // Row numbers start at 1. The driver returns 0 when there is no current row, and that 0 is
      // logged and returned unchanged.
      spyLogger.println("\n" + this + ".getRow()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean absolute(int row) throws SQLException
   {
      // The target is logged as "row = ..." before the move. Negative values count back from the
      // end in the driver, so absolute(-1) lands on the last row.
      spyLogger.println("\n" + this + ".absolute(int row)");
      spyLogger.println("row = " + row);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.absolute(row); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean relative(int rows) throws SQLException
   {
      // The offset may be negative or zero; relative(0) leaves the cursor in place. The driver's
      // answer for the new position is what gets logged.
      spyLogger.println("\n" + this + ".relative(int rows)");
      spyLogger.println("rows = " + rows);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.relative(rows); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean previous() throws SQLException
   {
      // Backward counterpart of next(). It returns false once the cursor moves before the first
      // row.
      spyLogger.println("\n" + this + ".previous()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.previous(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setFetchDirection(int direction) throws SQLException
   {
      // The direction is logged as a raw int, not as a constant name, and is passed to the driver
      // unchanged.
      spyLogger.println("\n" + this + ".setFetchDirection(int direction)");
      spyLogger.println("direction = " + direction);
      spyLogger.enter();
      try { realResultSet.setFetchDirection(direction); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getFetchDirection() throws SQLException
   {
      // The direction code is returned exactly as the driver reports it.
      spyLogger.println("\n" + this + ".getFetchDirection()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getFetchDirection(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setFetchSize(int rows) throws SQLException
   {
      // The hint is forwarded as given; zero leaves the choice to the driver. The wrapper itself
      // never buffers rows.
      spyLogger.println("\n" + this + ".setFetchSize(int rows)");
      spyLogger.println("rows = " + rows);
      spyLogger.enter();
      try { realResultSet.setFetchSize(rows); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getFetchSize() throws SQLException
   {
      // The fetch size is logged and returned as the driver reports it.
      spyLogger.println("\n" + this + ".getFetchSize()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getFetchSize(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getType() throws SQLException
   {
      // The result-set type is logged as its int code. The scrolling methods above work only as
      // far as the driver's type allows.
      spyLogger.println("\n" + this + ".getType()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getType(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getConcurrency() throws SQLException
   {
      // Whether the update methods below can succeed depends on the concurrency mode the driver
      // reports here.
      spyLogger.println("\n" + this + ".getConcurrency()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getConcurrency(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean rowUpdated() throws SQLException
   {
      // Returns the driver's flag for the current row, with no state kept in the wrapper.
      spyLogger.println("\n" + this + ".rowUpdated()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.rowUpdated(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean rowInserted() throws SQLException
   {
      // Like rowUpdated, the answer is the driver's, and it is logged as "OK (true)" or "OK
      // (false)".
      spyLogger.println("\n" + this + ".rowInserted()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.rowInserted(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean rowDeleted() throws SQLException
   {
      // Forwarded and logged in the same way as the other row-status queries.
      spyLogger.println("\n" + this + ".rowDeleted()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.rowDeleted(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateNull(int columnIndex) throws SQLException
   {
      // Update calls log every argument before forwarding and a bare "OK" after, since they return
      // nothing. Pending changes live only in the driver until updateRow or insertRow is called.
      spyLogger.println("\n" + this + ".updateNull(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.enter();
      try { realResultSet.updateNull(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBoolean(int columnIndex, boolean x) throws SQLException
   {
      // The new value is logged as "x = true" or "x = false" on its own line, after the index.
      spyLogger.println("\n" + this + ".updateBoolean(int columnIndex, boolean x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBoolean(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateByte(int columnIndex, byte x) throws SQLException
   {
      // The byte is logged in signed decimal before being passed on unchanged.
      spyLogger.println("\n" + this + ".updateByte(int columnIndex, byte x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateByte(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateShort(int columnIndex, short x) throws SQLException
   {
      // The short goes to the driver exactly as received.
      spyLogger.println("\n" + this + ".updateShort(int columnIndex, short x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateShort(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateInt(int columnIndex, int x) throws SQLException
   {
      // Worked example: updateInt(2, 5) logs the header, then "columnIndex = 2", then "x = 5", and
      // finally "OK" once the driver accepts it.
      spyLogger.println("\n" + this + ".updateInt(int columnIndex, int x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateInt(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateLong(int columnIndex, long x) throws SQLException
   {
      // The long is logged in full decimal and forwarded unchanged.
      spyLogger.println("\n" + this + ".updateLong(int columnIndex, long x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateLong(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateFloat(int columnIndex, float x) throws SQLException
   {
      // The float is logged in its shortest decimal form; the binary value itself goes to the
      // driver.
      spyLogger.println("\n" + this + ".updateFloat(int columnIndex, float x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateFloat(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateDouble(int columnIndex, double x) throws SQLException
   {
      // NaN or Infinity would be logged as such and forwarded; any rejection comes from the
      // driver.
      spyLogger.println("\n" + this + ".updateDouble(int columnIndex, double x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateDouble(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
   {
      // A null BigDecimal is logged as "x = null" and passed through. No scale adjustment happens
      // here.
      spyLogger.println("\n" + this + ".updateBigDecimal(int columnIndex, BigDecimal x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBigDecimal(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateString(int columnIndex, String x) throws SQLException
   {
      // The whole string is written to the log, so a very long value produces an equally long log
      // line.
      spyLogger.println("\n" + this + ".updateString(int columnIndex, String x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateString(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBytes(int columnIndex, byte[] x) throws SQLException
   {
      // Arrays.toString lists each byte, and a null array logs as "x = null" without an exception.
      // The array itself is passed to the driver, not a copy.
      spyLogger.println("\n" + this + ".updateBytes(int columnIndex, byte[] x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + Arrays.toString(x));
      spyLogger.enter();
      try { realResultSet.updateBytes(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateDate(int columnIndex, java.sql.Date x) throws SQLException
   {
      // The Date is logged in year-month-day form and forwarded as the same reference.
      spyLogger.println("\n" + this + ".updateDate(int columnIndex, java.sql.Date x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateDate(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateTime(int columnIndex, java.sql.Time x) throws SQLException
   {
      // Logged in Time's hours-minutes-seconds form before forwarding.
      spyLogger.println("\n" + this + ".updateTime(int columnIndex, java.sql.Time x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateTime(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException
   {
      // Logged with fractional seconds, then forwarded unchanged.
      spyLogger.println("\n" + this + ".updateTimestamp(int columnIndex, java.sql.Timestamp x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateTimestamp(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      // The caller's stream is not wrapped. Only its toString is logged, so the bytes the driver
      // reads from it do not appear in the log. The int length is logged and passed as given.
      spyLogger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream x, int length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
   {
      // Like updateAsciiStream, the stream is forwarded bare, with its length logged alongside.
      spyLogger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream x, int length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
   {
      // The Reader is forwarded bare, so its characters are not traced. Only the object and the
      // int length are logged.
      spyLogger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader x, int length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
   {
      // scaleOrLength is logged and forwarded without interpretation; the driver decides whether
      // it is a scale or a length.
      spyLogger.println("\n" + this + ".updateObject(int columnIndex, Object x, int scaleOrLength)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("scaleOrLength = " + scaleOrLength);
      spyLogger.enter();
      try { realResultSet.updateObject(columnIndex, x, scaleOrLength); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateObject(int columnIndex, Object x) throws SQLException
   {
      // The object is logged through its toString, so an array argument shows as a type-and-hash
      // string, not its contents.
      spyLogger.println("\n" + this + ".updateObject(int columnIndex, Object x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateObject(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateNull(String columnLabel) throws SQLException
   {
      // Label form of updateNull. It logs the label and then a bare "OK" on success.
      spyLogger.println("\n" + this + ".updateNull(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.enter();
      try { realResultSet.updateNull(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBoolean(String columnLabel, boolean x) throws SQLException
   {
      // Label overloads of the updaters log "columnLabel = ..." and then the value, in that order.
      spyLogger.println("\n" + this + ".updateBoolean(String columnLabel, boolean x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBoolean(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateByte(String columnLabel, byte x) throws SQLException
   {
      // The byte is logged and forwarded unchanged.
      spyLogger.println("\n" + this + ".updateByte(String columnLabel, byte x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateByte(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateShort(String columnLabel, short x) throws SQLException
   {
      // The short is logged before the driver sees it, so a rejected label still leaves the value
      // in the log.
      spyLogger.println("\n" + this + ".updateShort(String columnLabel, short x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateShort(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateInt(String columnLabel, int x) throws SQLException
   {
      // Example: updateInt("qty", 9) logs "columnLabel = qty", then "x = 9", then "OK".
      spyLogger.println("\n" + this + ".updateInt(String columnLabel, int x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateInt(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateLong(String columnLabel, long x) throws SQLException
   {
      // The long is forwarded as given after logging.
      spyLogger.println("\n" + this + ".updateLong(String columnLabel, long x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateLong(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateFloat(String columnLabel, float x) throws SQLException
   {
      // Label form of updateFloat; the logged text and the forwarded value come from the same
      // float.
      spyLogger.println("\n" + this + ".updateFloat(String columnLabel, float x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateFloat(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateDouble(String columnLabel, double x) throws SQLException
   {
      // The double is forwarded after being logged as Double prints it.
      spyLogger.println("\n" + this + ".updateDouble(String columnLabel, double x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateDouble(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
   {
      // A null value is logged as "x = null" and forwarded. The driver decides whether that is
      // accepted.
      spyLogger.println("\n" + this + ".updateBigDecimal(String columnLabel, BigDecimal x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBigDecimal(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateString(String columnLabel, String x) throws SQLException
   {
      // The full string is logged before being handed to the driver.
      spyLogger.println("\n" + this + ".updateString(String columnLabel, String x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateString(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBytes(String columnLabel, byte[] x) throws SQLException
   {
      // Same byte listing as the index form, including "x = null" for a null array.
      spyLogger.println("\n" + this + ".updateBytes(String columnLabel, byte[] x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + Arrays.toString(x));
      spyLogger.enter();
      try { realResultSet.updateBytes(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateDate(String columnLabel, java.sql.Date x) throws SQLException
   {
      // The Date reference is forwarded after its year-month-day form is logged.
      spyLogger.println("\n" + this + ".updateDate(String columnLabel, java.sql.Date x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateDate(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateTime(String columnLabel, java.sql.Time x) throws SQLException
   {
      // Label form of updateTime, logged and forwarded unchanged.
      spyLogger.println("\n" + this + ".updateTime(String columnLabel, java.sql.Time x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateTime(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException
   {
      // The timestamp is logged with its fraction and then forwarded.
      spyLogger.println("\n" + this + ".updateTimestamp(String columnLabel, java.sql.Timestamp x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateTimestamp(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
   {
      // As with the index form, the stream itself is not wrapped or traced; only its string form
      // and the int length appear in the log.
      spyLogger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream x, int length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnLabel, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
   {
      // The binary stream goes to the driver untouched, with its length logged first.
      spyLogger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream x, int length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnLabel, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
   {
      // This overload names its Reader "reader", so the log line reads "reader = ..." rather than
      // "x = ...".
      spyLogger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader, int length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnLabel, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
   {
      // scaleOrLength is logged and forwarded as a plain int.
      spyLogger.println("\n" + this + ".updateObject(String columnLabel, Object x, int scaleOrLength)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.println("scaleOrLength = " + scaleOrLength);
      spyLogger.enter();
      try { realResultSet.updateObject(columnLabel, x, scaleOrLength); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateObject(String columnLabel, Object x) throws SQLException
   {
      // Label form of updateObject without a scale. Only the object's toString is logged.
      spyLogger.println("\n" + this + ".updateObject(String columnLabel, Object x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateObject(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void insertRow() throws SQLException
   {
      // Commits the insert row in the driver. The wrapper keeps no copy of the values set, so the
      // log lines of the preceding update calls are the only record of them.
      spyLogger.println("\n" + this + ".insertRow()");
      spyLogger.enter();
      try { realResultSet.insertRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateRow() throws SQLException
   {
      // Sends the pending column updates of the current row to the driver. A failure leaves no OK
      // line, just as with other calls.
      spyLogger.println("\n" + this + ".updateRow()");
      spyLogger.enter();
      try { realResultSet.updateRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void deleteRow() throws SQLException
   {
      // Forwarded without arguments. Afterwards rowDeleted reports the driver's view of the row.
      spyLogger.println("\n" + this + ".deleteRow()");
      spyLogger.enter();
      try { realResultSet.deleteRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void refreshRow() throws SQLException
   {
      // Forwarded as is. Values read after it come fresh from the driver, since nothing is cached
      // here.
      spyLogger.println("\n" + this + ".refreshRow()");
      spyLogger.enter();
      try { realResultSet.refreshRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void cancelRowUpdates() throws SQLException
   {
      // Discards pending updates in the driver only; there are none held in the wrapper to clear.
      spyLogger.println("\n" + this + ".cancelRowUpdates()");
      spyLogger.enter();
      try { realResultSet.cancelRowUpdates(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void moveToInsertRow() throws SQLException
   {
      // Moves the driver to its insert row. The update calls that follow then log values destined
      // for insertRow.
      spyLogger.println("\n" + this + ".moveToInsertRow()");
      spyLogger.enter();
      try { realResultSet.moveToInsertRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void moveToCurrentRow() throws SQLException
   {
      // Returns the driver's cursor to the row it was on before moveToInsertRow.
      spyLogger.println("\n" + this + ".moveToCurrentRow()");
      spyLogger.enter();
      try { realResultSet.moveToCurrentRow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final Statement getStatement() throws SQLException
   {
      // The caller receives the statement stored at construction, not the object the driver
      // returns.
      spyLogger.println("\n" + this + ".getStatement()");
      Statement retval;
      spyLogger.enter();
      // The driver's getStatement is still called, though its result is discarded, so any
      // exception it raises (for example on a closed result) is reported instead of the stored
      // statement being returned.
      try { realResultSet.getStatement();  retval = statement; }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException
   {
      // The type map is logged through Map's toString, which lists each name-to-class entry, and
      // is forwarded unchanged.
      spyLogger.println("\n" + this + ".getObject(int columnIndex, java.util.Map<String, Class<?>> map)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("map = " + map);
      Object retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnIndex, map); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Ref getRef(int columnIndex) throws SQLException
   {
      // The Ref is returned as the driver gave it, without wrapping, so calls on it are not logged
      // by this class.
      spyLogger.println("\n" + this + ".getRef(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Ref retval;
      spyLogger.enter();
      try { retval = realResultSet.getRef(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Blob getBlob(int columnIndex) throws SQLException
   {
      // The Blob is not wrapped like the stream getters' results, so reads made through the
      // returned Blob bypass this logger.
      spyLogger.println("\n" + this + ".getBlob(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Blob retval;
      spyLogger.enter();
      try { retval = realResultSet.getBlob(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Clob getClob(int columnIndex) throws SQLException
   {
      // Like getBlob, the Clob is handed back unwrapped, and only its toString reaches the log.
      spyLogger.println("\n" + this + ".getClob(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Clob retval;
      spyLogger.enter();
      try { retval = realResultSet.getClob(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Array getArray(int columnIndex) throws SQLException
   {
      // The Array is logged through its toString, which need not show its elements, and is
      // returned unwrapped.
      spyLogger.println("\n" + this + ".getArray(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Array retval;
      spyLogger.enter();
      try { retval = realResultSet.getArray(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException
   {
      // Label form of getObject with a type map; both the label and the map are logged.
      spyLogger.println("\n" + this + ".getObject(String columnLabel, java.util.Map<String, Class<?>> map)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("map = " + map);
      Object retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnLabel, map); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Ref getRef(String columnLabel) throws SQLException
   {
      // Label form of getRef; the driver's object is returned unwrapped.
      spyLogger.println("\n" + this + ".getRef(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Ref retval;
      spyLogger.enter();
      try { retval = realResultSet.getRef(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Blob getBlob(String columnLabel) throws SQLException
   {
      // Label form of getBlob; access through the returned Blob is not traced.
      spyLogger.println("\n" + this + ".getBlob(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Blob retval;
      spyLogger.enter();
      try { retval = realResultSet.getBlob(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Clob getClob(String columnLabel) throws SQLException
   {
      // Label form of getClob, returned as the driver produced it.
      spyLogger.println("\n" + this + ".getClob(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Clob retval;
      spyLogger.enter();
      try { retval = realResultSet.getClob(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Array getArray(String columnLabel) throws SQLException
   {
      // Label form of getArray, logged and returned without wrapping.
      spyLogger.println("\n" + this + ".getArray(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Array retval;
      spyLogger.enter();
      try { retval = realResultSet.getArray(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException
   {
      // The Calendar is logged through its toString, which lists many fields, so these calls
      // produce long argument lines. The calendar itself is passed to the driver unchanged.
      spyLogger.println("\n" + this + ".getDate(int columnIndex, Calendar cal)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realResultSet.getDate(columnIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Date getDate(String columnLabel, Calendar cal) throws SQLException
   {
      // Label form of the calendar-based getDate. The calendar is logged before the driver uses
      // it.
      spyLogger.println("\n" + this + ".getDate(String columnLabel, Calendar cal)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("cal = " + cal);
      java.sql.Date retval;
      spyLogger.enter();
      try { retval = realResultSet.getDate(columnLabel, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException
   {
      // The calendar and index are both logged, and the Time the driver builds with them is
      // returned.
      spyLogger.println("\n" + this + ".getTime(int columnIndex, Calendar cal)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realResultSet.getTime(columnIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Time getTime(String columnLabel, Calendar cal) throws SQLException
   {
      // Label form of the calendar-based getTime.
      spyLogger.println("\n" + this + ".getTime(String columnLabel, Calendar cal)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("cal = " + cal);
      java.sql.Time retval;
      spyLogger.enter();
      try { retval = realResultSet.getTime(columnLabel, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
   {
      // The Timestamp the driver builds with the given calendar is logged with its fractional
      // seconds and returned.
      spyLogger.println("\n" + this + ".getTimestamp(int columnIndex, Calendar cal)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("cal = " + cal);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realResultSet.getTimestamp(columnIndex, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
   {
      // Label form of the calendar-based getTimestamp.
      spyLogger.println("\n" + this + ".getTimestamp(String columnLabel, Calendar cal)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("cal = " + cal);
      java.sql.Timestamp retval;
      spyLogger.enter();
      try { retval = realResultSet.getTimestamp(columnLabel, cal); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.net.URL getURL(int columnIndex) throws SQLException
   {
      // The URL is logged through its string form and returned as the driver produced it.
      spyLogger.println("\n" + this + ".getURL(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      java.net.URL retval;
      spyLogger.enter();
      try { retval = realResultSet.getURL(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.net.URL getURL(String columnLabel) throws SQLException
   {
      // Label form of getURL; a SQL NULL is logged and returned as null.
      spyLogger.println("\n" + this + ".getURL(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      java.net.URL retval;
      spyLogger.enter();
      try { retval = realResultSet.getURL(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateRef(int columnIndex, java.sql.Ref x) throws SQLException
   {
      // The Ref argument is logged through its toString and forwarded unchanged.
      spyLogger.println("\n" + this + ".updateRef(int columnIndex, java.sql.Ref x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateRef(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateRef(String columnLabel, java.sql.Ref x) throws SQLException
   {
      // Label form of updateRef.
      spyLogger.println("\n" + this + ".updateRef(String columnLabel, java.sql.Ref x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateRef(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException
   {
      // The Blob argument is not wrapped; only its toString is logged before forwarding.
      spyLogger.println("\n" + this + ".updateBlob(int columnIndex, java.sql.Blob x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException
   {
      // Label form of updateBlob taking a Blob object.
      spyLogger.println("\n" + this + ".updateBlob(String columnLabel, java.sql.Blob x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateClob(int columnIndex, java.sql.Clob x) throws SQLException
   {
      // The Clob argument is logged through its toString and passed on as is.
      spyLogger.println("\n" + this + ".updateClob(int columnIndex, java.sql.Clob x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateClob(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateClob(String columnLabel, java.sql.Clob x) throws SQLException
   {
      // Label form of updateClob taking a Clob object.
      spyLogger.println("\n" + this + ".updateClob(String columnLabel, java.sql.Clob x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateClob(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateArray(int columnIndex, java.sql.Array x) throws SQLException
   {
      // The Array argument's toString is logged; the object itself is forwarded.
      spyLogger.println("\n" + this + ".updateArray(int columnIndex, java.sql.Array x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateArray(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateArray(String columnLabel, java.sql.Array x) throws SQLException
   {
      // Label form of updateArray.
      spyLogger.println("\n" + this + ".updateArray(String columnLabel, java.sql.Array x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateArray(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final RowId getRowId(int columnIndex) throws SQLException
   {
      // The RowId is logged through its toString and returned unwrapped.
      spyLogger.println("\n" + this + ".getRowId(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      RowId retval;
      spyLogger.enter();
      try { retval = realResultSet.getRowId(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final RowId getRowId(String columnLabel) throws SQLException
   {
      // Label form of getRowId.
      spyLogger.println("\n" + this + ".getRowId(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      RowId retval;
      spyLogger.enter();
      try { retval = realResultSet.getRowId(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateRowId(int columnIndex, RowId x) throws SQLException
   {
      // The RowId argument is logged and forwarded as given.
      spyLogger.println("\n" + this + ".updateRowId(int columnIndex, RowId x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateRowId(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateRowId(String columnLabel, RowId x) throws SQLException
   {
      // Label form of updateRowId.
      spyLogger.println("\n" + this + ".updateRowId(String columnLabel, RowId x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateRowId(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getHoldability() throws SQLException
   {
      // The holdability code is logged as an int and returned unchanged.
      spyLogger.println("\n" + this + ".getHoldability()");
      int retval;
      spyLogger.enter();
      try { retval = realResultSet.getHoldability(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isClosed() throws SQLException
   {
      // The answer is the driver's, because the wrapper keeps no closed flag of its own, even
      // after close() was called through it.
      spyLogger.println("\n" + this + ".isClosed()");
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isClosed(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateNString(int columnIndex, String nString) throws SQLException
   {
      // The national-character string is logged in full under the name "nString" and forwarded.
      spyLogger.println("\n" + this + ".updateNString(int columnIndex, String nString)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("nString = " + nString);
      spyLogger.enter();
      try { realResultSet.updateNString(columnIndex, nString); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateNString(String columnLabel, String nString) throws SQLException
   {
      // Label form of updateNString.
      spyLogger.println("\n" + this + ".updateNString(String columnLabel, String nString)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("nString = " + nString);
      spyLogger.enter();
      try { realResultSet.updateNString(columnLabel, nString); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateNClob(int columnIndex, NClob nClob) throws SQLException
   {
      // The NClob argument is logged through its toString and forwarded unwrapped.
      spyLogger.println("\n" + this + ".updateNClob(int columnIndex, NClob nClob)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("nClob = " + nClob);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnIndex, nClob); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateNClob(String columnLabel, NClob nClob) throws SQLException
   {
      // Label form of updateNClob taking an NClob object.
      spyLogger.println("\n" + this + ".updateNClob(String columnLabel, NClob nClob)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("nClob = " + nClob);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnLabel, nClob); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final NClob getNClob(int columnIndex) throws SQLException
   {
      // The NClob is returned unwrapped, so reads through it are not logged here.
      spyLogger.println("\n" + this + ".getNClob(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      NClob retval;
      spyLogger.enter();
      try { retval = realResultSet.getNClob(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final NClob getNClob(String columnLabel) throws SQLException
   {
      // Label form of getNClob.
      spyLogger.println("\n" + this + ".getNClob(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      NClob retval;
      spyLogger.enter();
      try { retval = realResultSet.getNClob(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final SQLXML getSQLXML(int columnIndex) throws SQLException
   {
      // The SQLXML object is logged through its toString and returned as the driver gave it.
      spyLogger.println("\n" + this + ".getSQLXML(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      SQLXML retval;
      spyLogger.enter();
      try { retval = realResultSet.getSQLXML(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final SQLXML getSQLXML(String columnLabel) throws SQLException
   {
      // Label form of getSQLXML.
      spyLogger.println("\n" + this + ".getSQLXML(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      SQLXML retval;
      spyLogger.enter();
      try { retval = realResultSet.getSQLXML(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
   {
      // The SQLXML argument is logged under the name "xmlObject" and forwarded unchanged.
      spyLogger.println("\n" + this + ".updateSQLXML(int columnIndex, SQLXML xmlObject)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("xmlObject = " + xmlObject);
      spyLogger.enter();
      try { realResultSet.updateSQLXML(columnIndex, xmlObject); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
   {
      // Label form of updateSQLXML.
      spyLogger.println("\n" + this + ".updateSQLXML(String columnLabel, SQLXML xmlObject)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("xmlObject = " + xmlObject);
      spyLogger.enter();
      try { realResultSet.updateSQLXML(columnLabel, xmlObject); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final String getNString(int columnIndex) throws SQLException
   {
      // The national-character string is logged in full, or as "OK (null)" for SQL NULL.
      spyLogger.println("\n" + this + ".getNString(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      String retval;
      spyLogger.enter();
      try { retval = realResultSet.getNString(columnIndex); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getNString(String columnLabel) throws SQLException
   {
      // Label form of getNString.
      spyLogger.println("\n" + this + ".getNString(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      String retval;
      spyLogger.enter();
      try { retval = realResultSet.getNString(columnLabel); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Reader getNCharacterStream(int columnIndex) throws SQLException
   {
      // A non-null reader is wrapped in a SpyReader, as getCharacterStream does, and null is
      // passed through.
      spyLogger.println("\n" + this + ".getNCharacterStream(int columnIndex)");
      spyLogger.println("columnIndex = " + columnIndex);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getNCharacterStream(columnIndex);
         // The same null guard as the other reader getters, inside the try so that constructor
         // failures are converted.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Reader getNCharacterStream(String columnLabel) throws SQLException
   {
      // Label form of getNCharacterStream, with the same wrap-if-non-null rule.
      spyLogger.println("\n" + this + ".getNCharacterStream(String columnLabel)");
      spyLogger.println("columnLabel = " + columnLabel);
      Reader retval;
      spyLogger.enter();
      try
      {
         retval = realResultSet.getNCharacterStream(columnLabel);
         // Only a real reader is replaced by its SpyReader.
         if (retval != null)
            retval = new SpyReader(retval, spyLogger);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      // Length overloads with a long log the length in full and forward it unchanged; the Reader
      // itself is not wrapped.
      spyLogger.println("\n" + this + ".updateNCharacterStream(int columnIndex, Reader x, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateNCharacterStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
   {
      // Label form with the parameter named "reader", so that is the name in its log line.
      spyLogger.println("\n" + this + ".updateNCharacterStream(String columnLabel, Reader reader, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateNCharacterStream(columnLabel, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      // The long-length ASCII updater logs the stream's toString and the length, then forwards
      // both.
      spyLogger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream x, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * As with the other update streams, the bytes read by the driver are not traced.
    */
   public final void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream x, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The Reader is forwarded bare, with its long length logged beforehand.
    */
   public final void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader x, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnIndex, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the long-length ASCII stream updater.
    */
   public final void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream x, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnLabel, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the long-length binary stream updater.
    */
   public final void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream x, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnLabel, x, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the long-length character stream updater; the argument is logged as "reader".
    */
   public final void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnLabel, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The source stream for the Blob is logged under the name "inputStream" and passed on unwrapped
    * with its length.
    */
   public final void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBlob(int columnIndex, InputStream inputStream, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnIndex, inputStream, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of updateBlob with a stream and a length.
    */
   public final void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBlob(String columnLabel, InputStream inputStream, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnLabel, inputStream, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The Reader for the Clob is forwarded with its length. Only their string forms reach the log.
    */
   public final void updateClob(int columnIndex, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateClob(int columnIndex, Reader reader, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateClob(columnIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of updateClob with a Reader and a length.
    */
   public final void updateClob(String columnLabel, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateClob(String columnLabel, Reader reader, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateClob(columnLabel, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Same shape as the length-taking updateClob, but the driver receives an NClob update.
    */
   public final void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNClob(int columnIndex, Reader reader, long length)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnIndex, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of updateNClob with a Reader and a length.
    */
   public final void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNClob(String columnLabel, Reader reader, long length)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.println("length = " + length);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnLabel, reader, length); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * These no-length overloads log just the index and the Reader, leaving the driver to read until
    * the end of the data.
    */
   public final void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNCharacterStream(int columnIndex, Reader x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateNCharacterStream(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length national character stream updater.
    */
   public final void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNCharacterStream(String columnLabel, Reader reader)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateNCharacterStream(columnLabel, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * No length is logged or passed; the stream is forwarded bare.
    */
   public final void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateAsciiStream(int columnIndex, InputStream x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The no-length binary updater forwards the caller's stream as is.
    */
   public final void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBinaryStream(int columnIndex, InputStream x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The no-length character updater; the Reader's contents are not traced.
    */
   public final void updateCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateCharacterStream(int columnIndex, Reader x)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnIndex, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length ASCII updater.
    */
   public final void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateAsciiStream(String columnLabel, InputStream x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateAsciiStream(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length binary updater.
    */
   public final void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBinaryStream(String columnLabel, InputStream x)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("x = " + x);
      spyLogger.enter();
      try { realResultSet.updateBinaryStream(columnLabel, x); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length character updater, logging "reader = ...".
    */
   public final void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateCharacterStream(String columnLabel, Reader reader)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateCharacterStream(columnLabel, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The Blob source stream is forwarded with no length and without wrapping.
    */
   public final void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBlob(int columnIndex, InputStream inputStream)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnIndex, inputStream); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length updateBlob.
    */
   public final void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateBlob(String columnLabel, InputStream inputStream)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("inputStream = " + inputStream);
      spyLogger.enter();
      try { realResultSet.updateBlob(columnLabel, inputStream); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The Clob source Reader is forwarded with no length.
    */
   public final void updateClob(int columnIndex, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateClob(int columnIndex, Reader reader)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateClob(columnIndex, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length updateClob.
    */
   public final void updateClob(String columnLabel, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateClob(String columnLabel, Reader reader)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateClob(columnLabel, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * The NClob source Reader is forwarded with no length.
    */
   public final void updateNClob(int columnIndex, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNClob(int columnIndex, Reader reader)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnIndex, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * Label form of the no-length updateNClob.
    */
   public final void updateNClob(String columnLabel, Reader reader) throws SQLException
   {
      spyLogger.println("\n" + this + ".updateNClob(String columnLabel, Reader reader)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("reader = " + reader);
      spyLogger.enter();
      try { realResultSet.updateNClob(columnLabel, reader); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final <T> T getObject(int columnIndex, Class<T> type) throws SQLException
   {
      // The requested class is logged through Class's toString, for example "type = class
      // java.lang.String", and the typed result is returned as the driver built it.
      spyLogger.println("\n" + this + ".getObject(int columnIndex, Class<T> type)");
      spyLogger.println("columnIndex = " + columnIndex);
      spyLogger.println("type = " + type);
      T retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnIndex, type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final <T> T getObject(String columnLabel, Class<T> type) throws SQLException
   {
      // Label form of the typed getObject; a SQL NULL is logged and returned as null.
      spyLogger.println("\n" + this + ".getObject(String columnLabel, Class<T> type)");
      spyLogger.println("columnLabel = " + columnLabel);
      spyLogger.println("type = " + type);
      T retval;
      spyLogger.enter();
      try { retval = realResultSet.getObject(columnLabel, type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final <T> T unwrap(Class<T> iface) throws java.sql.SQLException
   {
      // Delegates straight to the driver, so this wrapper itself is never the answer. The object
      // returned is the driver's, and calls made on it bypass this logger.
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      try { retval = realResultSet.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
   {
      // The driver is asked whether it wraps the interface. This wrapper's own ResultSet type is
      // not considered first.
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSet.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Used in every log header. An instance numbered 3 appears as "ResultSet[3]", which lets
      // interleaved calls on several result sets be told apart in the log.
      return "ResultSet[" + id + "]";
   }
}
