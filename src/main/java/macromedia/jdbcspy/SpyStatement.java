/*
 * Wraps a JDBC Statement so that each call is logged through a SpyLogger and then forwarded to the
 * real statement. Each call prints a header with this wrapper's label, one "name = value" line per
 * argument, then runs enter, the delegate call, leave, and "OK" or "OK (result)". If the real
 * statement throws anything, leave is still called, and whatever the logger's sqlException returns
 * is thrown instead. executeQuery, getResultSet and getGeneratedKeys wrap non-null result sets in
 * SpyResultSet, linked to this statement and sharing its logger, while getConnection returns the
 * connection given at construction.
 */
package macromedia.jdbcspy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import java.util.Arrays;

/**
 * Every Statement method here is final, but toString and the class are not, so a subclass can
 * change only the label.
 */
public class SpyStatement implements Statement
{
   //  instance variable section ------------------------------------------------
   //
   SpyLogger spyLogger;

   /**
    * Every method forwards to this object. It is private and assigned only in the constructor.
    */
   private Statement realStatement;

   /**
    * getConnection returns this object instead of the real statement's own connection. It is
    * whatever the creator passed and is never checked for null.
    */
   Connection connection;

   /**
    * Label number used by toString. The constructor sets it only when the runtime class is exactly
    * SpyStatement.
    */
   private int id;

   /**
    * Counter shared by all SpyStatement instances and separate from the one in
    * SpyResultSetMetaData, so "Statement[1]" and "ResultSetMetaData[1]" can both appear in one
    * log.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyStatement(Statement realStatement, SpyLogger spyLogger, Connection connection)
   {
      // Nothing is checked here. A null logger fails at the first println of a later call, outside
      // its try, and so bypasses sqlException.
      this.realStatement = realStatement;
      this.spyLogger = spyLogger;
      this.connection = connection;
      // getClass() gives the runtime class, so a subclass instance fails this test. It keeps id 0
      // and draws no number, so plain SpyStatement objects still number 1, 2, 3 without gaps.
      if (getClass() == SpyStatement.class)
         synchronized (SpyStatement.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.Statement  ----------------------------------------------
   //
   public final ResultSet executeQuery(String sql) throws SQLException
   {
      // The header names this wrapper, for example "Statement[2].executeQuery(String sql)", so
      // lines from several statements sharing one logger can be told apart.
      spyLogger.println("\n" + this + ".executeQuery(String sql)");
      // The full SQL text is logged before execution, so it is recorded even when the query then
      // fails.
      spyLogger.println("sql = " + sql);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // The wrapping below sits inside the try, so a failure while building the SpyResultSet
         // also goes through leave and sqlException.
         retval = realStatement.executeQuery(sql);
         // A null result is returned as null. A non-null one is replaced by a SpyResultSet given
         // this wrapper and the same logger, so the caller never holds the real result set and the
         // OK line shows the wrapper's string form.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int executeUpdate(String sql) throws SQLException
   {
      spyLogger.println("\n" + this + ".executeUpdate(String sql)");
      spyLogger.println("sql = " + sql);
      int retval;
      spyLogger.enter();
      // The update count is returned unchanged and logged as a number, for example "OK (5)".
      try { retval = realStatement.executeUpdate(sql); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Only the real statement's close is called. This wrapper releases nothing of its own and keeps
    * no closed flag.
    */
   public final void close() throws SQLException
   {
      spyLogger.println("\n" + this + ".close()");
      // enter and leave pair up on both paths: leave runs after the try on success and in the
      // catch before rethrowing on failure.
      spyLogger.enter();
      // The catch takes any Throwable, so runtime exceptions and Errors from the driver also pass
      // through sqlException.
      try { realStatement.close(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // Methods with no result print a bare "OK", and only on success.
      spyLogger.println("OK");
   }

   public final int getMaxFieldSize() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxFieldSize()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getMaxFieldSize(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setMaxFieldSize(int max) throws SQLException
   {
      spyLogger.println("\n" + this + ".setMaxFieldSize(int max)");
      // The limit is logged and then forwarded without any check. Whether zero or a negative value
      // is accepted is left to the real statement.
      spyLogger.println("max = " + max);
      spyLogger.enter();
      try { realStatement.setMaxFieldSize(max); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getMaxRows() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxRows()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getMaxRows(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setMaxRows(int max) throws SQLException
   {
      spyLogger.println("\n" + this + ".setMaxRows(int max)");
      spyLogger.println("max = " + max);
      spyLogger.enter();
      try { realStatement.setMaxRows(max); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setEscapeProcessing(boolean enable) throws SQLException
   {
      spyLogger.println("\n" + this + ".setEscapeProcessing(boolean enable)");
      spyLogger.println("enable = " + enable);
      spyLogger.enter();
      // The flag is only forwarded. This wrapper does not rewrite the SQL passed to later execute
      // calls.
      try { realStatement.setEscapeProcessing(enable); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getQueryTimeout() throws SQLException
   {
      spyLogger.println("\n" + this + ".getQueryTimeout()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getQueryTimeout(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setQueryTimeout(int seconds) throws SQLException
   {
      spyLogger.println("\n" + this + ".setQueryTimeout(int seconds)");
      // The timeout is logged as the raw number of seconds before it is handed on.
      spyLogger.println("seconds = " + seconds);
      spyLogger.enter();
      try { realStatement.setQueryTimeout(seconds); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   /**
    * This wrapper takes no lock, so a cancel issued from another thread while an execute call is
    * running is forwarded at once, and both calls log through the same logger.
    */
   public final void cancel() throws SQLException
   {
      spyLogger.println("\n" + this + ".cancel()");
      spyLogger.enter();
      try { realStatement.cancel(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final SQLWarning getWarnings() throws SQLException
   {
      spyLogger.println("\n" + this + ".getWarnings()");
      SQLWarning retval;
      spyLogger.enter();
      // The SQLWarning chain is returned as received, not wrapped, and logged through its
      // toString. It shows "OK (null)" when the driver reports none.
      try { retval = realStatement.getWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void clearWarnings() throws SQLException
   {
      spyLogger.println("\n" + this + ".clearWarnings()");
      spyLogger.enter();
      try { realStatement.clearWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setCursorName(String name) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCursorName(String name)");
      spyLogger.println("name = " + name);
      spyLogger.enter();
      try { realStatement.setCursorName(name); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean execute(String sql) throws SQLException
   {
      spyLogger.println("\n" + this + ".execute(String sql)");
      spyLogger.println("sql = " + sql);
      boolean retval;
      spyLogger.enter();
      // Only the boolean is returned. A result set produced here must then be fetched through
      // getResultSet, which does the wrapping.
      try { retval = realStatement.execute(sql); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final ResultSet getResultSet() throws SQLException
   {
      spyLogger.println("\n" + this + ".getResultSet()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // Each call builds a new SpyResultSet, so asking twice for the same real result set gives
         // two different wrappers.
         retval = realStatement.getResultSet();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getUpdateCount() throws SQLException
   {
      spyLogger.println("\n" + this + ".getUpdateCount()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getUpdateCount(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean getMoreResults() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMoreResults()");
      boolean retval;
      spyLogger.enter();
      // Only forwarded. The next result set is wrapped when getResultSet is called.
      try { retval = realStatement.getMoreResults(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setFetchDirection(int direction) throws SQLException
   {
      spyLogger.println("\n" + this + ".setFetchDirection(int direction)");
      spyLogger.println("direction = " + direction);
      spyLogger.enter();
      try { realStatement.setFetchDirection(direction); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getFetchDirection() throws SQLException
   {
      spyLogger.println("\n" + this + ".getFetchDirection()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getFetchDirection(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setFetchSize(int rows) throws SQLException
   {
      spyLogger.println("\n" + this + ".setFetchSize(int rows)");
      spyLogger.println("rows = " + rows);
      spyLogger.enter();
      try { realStatement.setFetchSize(rows); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getFetchSize() throws SQLException
   {
      spyLogger.println("\n" + this + ".getFetchSize()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getFetchSize(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getResultSetConcurrency() throws SQLException
   {
      spyLogger.println("\n" + this + ".getResultSetConcurrency()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getResultSetConcurrency(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getResultSetType() throws SQLException
   {
      spyLogger.println("\n" + this + ".getResultSetType()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getResultSetType(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void addBatch(String sql) throws SQLException
   {
      spyLogger.println("\n" + this + ".addBatch(String sql)");
      spyLogger.println("sql = " + sql);
      spyLogger.enter();
      try { realStatement.addBatch(sql); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void clearBatch() throws SQLException
   {
      spyLogger.println("\n" + this + ".clearBatch()");
      spyLogger.enter();
      try { realStatement.clearBatch(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int[] executeBatch() throws SQLException
   {
      spyLogger.println("\n" + this + ".executeBatch()");
      int[] retval;
      spyLogger.enter();
      try { retval = realStatement.executeBatch(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // Arrays.toString renders the per-command counts, for example "OK ([1, 1, 0])" for a
      // three-command batch. A null array logs as "OK (null)".
      spyLogger.println("OK (" + Arrays.toString(retval) + ")");
      return retval;
   }

   public final Connection getConnection() throws SQLException
   {
      spyLogger.println("\n" + this + ".getConnection()");
      Connection retval;
      spyLogger.enter();
      // The real getConnection is still called, so any exception it throws reaches the caller
      // through sqlException. Its result is dropped and the connection given to the constructor is
      // returned instead.
      try { realStatement.getConnection();  retval = connection; }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean getMoreResults(int current) throws SQLException
   {
      spyLogger.println("\n" + this + ".getMoreResults(int current)");
      spyLogger.println("current = " + current);
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.getMoreResults(current); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final ResultSet getGeneratedKeys() throws SQLException
   {
      spyLogger.println("\n" + this + ".getGeneratedKeys()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // Generated keys follow the same rule as executeQuery: null passes through, and anything
         // else becomes a new SpyResultSet linked to this statement.
         retval = realStatement.getGeneratedKeys();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
   {
      spyLogger.println("\n" + this + ".executeUpdate(String sql, int autoGeneratedKeys)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
      int retval;
      spyLogger.enter();
      try { retval = realStatement.executeUpdate(sql, autoGeneratedKeys); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int executeUpdate(String sql, int[] columnIndexes) throws SQLException
   {
      spyLogger.println("\n" + this + ".executeUpdate(String sql, int[] columnIndexes)");
      spyLogger.println("sql = " + sql);
      // Arrays.toString prints the contents, for example "columnIndexes = [1, 2]", where plain
      // concatenation would print only the array's type and hash. A null array prints "null".
      spyLogger.println("columnIndexes = " + Arrays.toString(columnIndexes));
      int retval;
      spyLogger.enter();
      try { retval = realStatement.executeUpdate(sql, columnIndexes); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int executeUpdate(String sql, String[] columnNames) throws SQLException
   {
      spyLogger.println("\n" + this + ".executeUpdate(String sql, String[] columnNames)");
      spyLogger.println("sql = " + sql);
      // Same rendering for names, for example "columnNames = [id, created]".
      spyLogger.println("columnNames = " + Arrays.toString(columnNames));
      int retval;
      spyLogger.enter();
      try { retval = realStatement.executeUpdate(sql, columnNames); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean execute(String sql, int autoGeneratedKeys) throws SQLException
   {
      spyLogger.println("\n" + this + ".execute(String sql, int autoGeneratedKeys)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
      boolean retval;
      spyLogger.enter();
      // Like the other execute overloads, this returns only the boolean and wraps nothing itself.
      try { retval = realStatement.execute(sql, autoGeneratedKeys); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean execute(String sql, int[] columnIndexes) throws SQLException
   {
      spyLogger.println("\n" + this + ".execute(String sql, int[] columnIndexes)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("columnIndexes = " + Arrays.toString(columnIndexes));
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.execute(sql, columnIndexes); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean execute(String sql, String[] columnNames) throws SQLException
   {
      spyLogger.println("\n" + this + ".execute(String sql, String[] columnNames)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("columnNames = " + Arrays.toString(columnNames));
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.execute(sql, columnNames); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int getResultSetHoldability() throws SQLException
   {
      spyLogger.println("\n" + this + ".getResultSetHoldability()");
      int retval;
      spyLogger.enter();
      try { retval = realStatement.getResultSetHoldability(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isClosed() throws SQLException
   {
      spyLogger.println("\n" + this + ".isClosed()");
      boolean retval;
      spyLogger.enter();
      // The answer comes from the real statement, since this wrapper tracks no state of its own.
      try { retval = realStatement.isClosed(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setPoolable(boolean poolable) throws SQLException
   {
      spyLogger.println("\n" + this + ".setPoolable(boolean poolable)");
      spyLogger.println("poolable = " + poolable);
      spyLogger.enter();
      try { realStatement.setPoolable(poolable); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean isPoolable() throws SQLException
   {
      spyLogger.println("\n" + this + ".isPoolable()");
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.isPoolable(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void closeOnCompletion() throws SQLException
   {
      spyLogger.println("\n" + this + ".closeOnCompletion()");
      spyLogger.enter();
      // Only forwarded. Whether the real statement later closes itself depends on its own result
      // sets, not on anything this wrapper records.
      try { realStatement.closeOnCompletion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean isCloseOnCompletion() throws SQLException
   {
      spyLogger.println("\n" + this + ".isCloseOnCompletion()");
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.isCloseOnCompletion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The call goes straight to the real statement, without comparing iface with SpyStatement, and
    * the object returned is not wrapped, so calls made on it are not logged.
    */
   public final <T> T unwrap(Class<T> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      try { retval = realStatement.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like unwrap, this reports only what the real statement says and never considers this
    * wrapper's own class.
    */
   public final boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      try { retval = realStatement.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public String toString()
   {
      // Unlike SpyResultSetMetaData's toString, this one is not final. A subclass that does not
      // override it logs as "Statement[0]", because the constructor draws no number for it.
      return "Statement[" + id + "]";
   }
}
