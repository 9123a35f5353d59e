/*
 * Wraps a JDBC ResultSetMetaData so that every call is written to a SpyLogger and then forwarded
 * to the wrapped object. Each method follows the same sequence. It prints a header line with this
 * wrapper's label and the method, then one "name = value" line per argument, calls enter,
 * delegates, calls leave and prints "OK (result)". If the wrapped object throws anything at all,
 * leave is still called, and whatever the logger's sqlException returns for it is thrown instead.
 * A class-wide counter gives each wrapper a number, and toString puts that number into every
 * header line.
 */
package macromedia.jdbcspy;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * All the interface methods and toString are final, so a subclass cannot change the logging
 * sequence or the label.
 */
public class SpyResultSetMetaData implements ResultSetMetaData
{
   //  instance variable section ------------------------------------------------
   //
   SpyLogger spyLogger;

   /**
    * Every call is forwarded to this object. It is private and assigned only in the constructor,
    * so it never changes after construction.
    */
   private ResultSetMetaData realResultSetMetaData;

   /**
    * Number shown by toString, drawn from Id when the wrapper is built. For example, the fourth
    * wrapper created logs as "ResultSetMetaData[4]".
    */
   private int id;

   /**
    * Class-wide count of wrappers created so far. It is read and incremented only inside the
    * synchronized block in the constructor, so two constructors running at once cannot draw the
    * same value.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyResultSetMetaData(ResultSetMetaData realResultSetMetaData, SpyLogger spyLogger)
   {
      // Neither argument is checked. A null logger fails at the first println of the first call,
      // which sits outside the try, so that NullPointerException reaches the caller directly
      // instead of going through sqlException.
      this.realResultSetMetaData = realResultSetMetaData;
      this.spyLogger = spyLogger;
      // Pre-increment under the class lock. The counter goes from 0 to 1 for the first wrapper,
      // which stores 1. Without the lock, two threads could read the same value and log under one
      // label.
      synchronized (SpyResultSetMetaData.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.ResultSetMetaData  ----------------------------------------------
   //
   public final int getColumnCount() throws SQLException
   {
      // The leading "\n" starts each call's block on a fresh line. A successful call on a
      // three-column result reads as "ResultSetMetaData[1].getColumnCount()" followed by "OK (3)".
      spyLogger.println("\n" + this + ".getColumnCount()");
      int retval;
      // enter and leave are paired on both paths. On success leave runs after the try, and on
      // failure it runs in the catch before the throw, so no path leaves the logger entered.
      spyLogger.enter();
      // The catch takes any Throwable, so runtime exceptions and Errors from the wrapped object
      // pass through sqlException just like SQLExceptions do.
      try { retval = realResultSetMetaData.getColumnCount(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // This line is reached only after a successful delegate call and after leave, so a failed
      // call's block has no OK line.
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The column number is passed through unchecked. The wrapped object decides whether an
    * out-of-range value is an error, and any failure it raises comes back through sqlException.
    */
   public final boolean isAutoIncrement(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isAutoIncrement(int column)");
      // The argument is logged before enter and before delegating, so it appears in the log even
      // when the call then fails.
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isAutoIncrement(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isCaseSensitive(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isCaseSensitive(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isCaseSensitive(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isSearchable(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isSearchable(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isSearchable(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isCurrency(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isCurrency(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isCurrency(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The result is an int code from the wrapped object. It is logged as the plain number, not as a
    * constant name.
    */
   public final int isNullable(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isNullable(int column)");
      spyLogger.println("column = " + column);
      int retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isNullable(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isSigned(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isSigned(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isSigned(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getColumnDisplaySize(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnDisplaySize(int column)");
      spyLogger.println("column = " + column);
      int retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnDisplaySize(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A null label from the wrapped object is returned unchanged, and string concatenation logs it
    * as "OK (null)".
    */
   public final String getColumnLabel(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnLabel(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnLabel(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getColumnName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getSchemaName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSchemaName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getSchemaName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getPrecision(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getPrecision(int column)");
      spyLogger.println("column = " + column);
      int retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getPrecision(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getScale(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getScale(int column)");
      spyLogger.println("column = " + column);
      int retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getScale(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getTableName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTableName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getTableName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getCatalogName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getCatalogName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getCatalogName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * As with isNullable, the type code is logged as its raw int value.
    */
   public final int getColumnType(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnType(int column)");
      spyLogger.println("column = " + column);
      int retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnType(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String getColumnTypeName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnTypeName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnTypeName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isReadOnly(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isReadOnly(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isReadOnly(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isWritable(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isWritable(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isWritable(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isDefinitelyWritable(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".isDefinitelyWritable(int column)");
      spyLogger.println("column = " + column);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isDefinitelyWritable(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The class name comes back as whatever string the wrapped object reports. This wrapper neither
    * loads nor checks it.
    */
   public final String getColumnClassName(int column) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnClassName(int column)");
      spyLogger.println("column = " + column);
      String retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.getColumnClassName(column); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The call goes straight to the wrapped object, without comparing iface with this wrapper's own
    * type, so the answer comes from the wrapped metadata alone. The object returned is not
    * wrapped, so calls made on it are not logged.
    */
   public final <T> T unwrap(Class<T> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      // iface is printed through Class.toString, giving for example "iface = interface
      // java.sql.ResultSetMetaData".
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like unwrap, this reports only what the wrapped object says about iface and never considers
    * this wrapper's own class.
    */
   public final boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      try { retval = realResultSetMetaData.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Builds the label that starts every header line. It reads only id and never calls into the
      // wrapped object, so it works at any time.
      return "ResultSetMetaData[" + id + "]";
   }
}
