/*
 * Logs every call made on a JDBC connection and forwards it to the driver's connection held
 * inside. Each Connection method prints a header naming this wrapper and the method, prints each
 * argument, and brackets the forwarded call between spyLogger.enter() and leave(). On success it
 * prints "OK" with any result. Any Throwable from the driver goes through spyLogger.sqlException
 * and is rethrown after leave(). Statements and metadata come back wrapped in Spy types that share
 * this logger and this connection, so work done through them is logged as well; other results are
 * returned as the driver gave them.
 */
package macromedia.jdbcspy;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;

import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Besides Connection it implements two embedded-connection extension interfaces, which only need
 * unlock, and a log-control interface; every Connection method is final, so a subclass cannot skip
 * the log-enter-forward-leave sequence they all follow.
 */
public class SpyConnection implements Connection,
              com.ellefen.jdbc.extensions.ExtEmbeddedConnection,
              com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection,
              macromedia.jdbc.extensions.ExtLogControl
{
   //  instance variable section ------------------------------------------------
   //
   SpyLogger spyLogger;

   /**
    * Driver connection that every Connection call is forwarded to; it is assigned only in the
    * constructor and never replaced. No null check is made, so a null here surfaces as a
    * NullPointerException inside the first forwarded call's try block and is converted by
    * spyLogger.sqlException like any driver failure.
    */
   private Connection realConnection;

   /**
    * Number of this wrapper, printed by toString in every log header so that interleaved lines
    * from several connections can be told apart.
    */
   private int id;

   /**
    * Class-wide counter holding the last id handed out; it starts at 0, so the first wrapper built
    * gets 1, and it is read and written only under the SpyConnection.class lock in the
    * constructor.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   public SpyConnection(Connection realConnection, SpyLogger spyLogger)
   {
      // The connection is stored as given, without a check or copy, and becomes the single target
      // of all forwarding below.
      this.realConnection = realConnection;
      // This same logger object is later handed to every SpyStatement, SpyPreparedStatement,
      // SpyCallableStatement and SpyDatabaseMetaData created here, so they all write to one log
      // and share one enableLogging flag.
      this.spyLogger = spyLogger;
      // Increment and read happen under one class lock so that two threads constructing wrappers
      // at once cannot both get the same id; three constructions in a row yield 1, 2 and 3. After
      // Integer.MAX_VALUE constructions the int wraps to negative ids.
      synchronized (SpyConnection.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.Connection  ----------------------------------------------
   //
   public final Statement createStatement() throws SQLException
   {
      // The leading "\n" puts a blank line before each call's entry, and "this" is rendered by
      // toString, so the header reads like "Connection[3].createStatement()".
      spyLogger.println("\n" + this + ".createStatement()");
      Statement retval;
      // Called just before the forwarded call; leave() is called exactly once afterwards on both
      // the success path and the catch path, so the two stay paired.
      spyLogger.enter();
      try
      {
         // A null from the driver is passed back as null; any other statement is replaced by a
         // SpyStatement that holds this connection as its parent, so later execute calls on it are
         // logged too.
         retval = realConnection.createStatement();
         if (retval != null)
            retval = new SpyStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      // Reached only on success; the failure path calls leave() in the catch before throwing,
      // which is why leave() is not in a finally block yet still runs once per call.
      spyLogger.leave();
      // retval is the Spy wrapper at this point, not the driver statement, so the logged text is
      // the wrapper's own string form.
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql)");
      // The SQL text is logged before the driver sees it, so it stays in the log even when
      // preparation fails; a null sql prints as "sql = null".
      spyLogger.println("sql = " + sql);
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         // The driver's prepared statement is wrapped so that parameter setting and execution
         // through it go to the same logger.
         retval = realConnection.prepareStatement(sql);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final CallableStatement prepareCall(String sql) throws SQLException
   {
      // Same pattern as prepareStatement, but the result is wrapped in SpyCallableStatement so
      // stored-procedure calls are logged.
      spyLogger.println("\n" + this + ".prepareCall(String sql)");
      spyLogger.println("sql = " + sql);
      CallableStatement retval;
      spyLogger.enter();
      try
      {
         retval = realConnection.prepareCall(sql);
         if (retval != null)
            retval = new SpyCallableStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final String nativeSQL(String sql) throws SQLException
   {
      spyLogger.println("\n" + this + ".nativeSQL(String sql)");
      spyLogger.println("sql = " + sql);
      String retval;
      spyLogger.enter();
      // The translated SQL string is returned exactly as the driver produced it and logged in the
      // "OK (...)" line.
      try { retval = realConnection.nativeSQL(sql); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setAutoCommit(boolean autoCommit) throws SQLException
   {
      spyLogger.println("\n" + this + ".setAutoCommit(boolean autoCommit)");
      // Setters log their argument first and then only "OK", since there is no result; "autoCommit
      // = false" marks where a manual transaction starts.
      spyLogger.println("autoCommit = " + autoCommit);
      spyLogger.enter();
      // Whatever the driver throws here, including RuntimeException or Error, is caught as
      // Throwable and rethrown as whatever spyLogger.sqlException returns for it.
      try { realConnection.setAutoCommit(autoCommit); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean getAutoCommit() throws SQLException
   {
      spyLogger.println("\n" + this + ".getAutoCommit()");
      boolean retval;
      spyLogger.enter();
      try { retval = realConnection.getAutoCommit(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void commit() throws SQLException
   {
      // Commit and rollback take no arguments, so the header line alone records the transaction
      // boundary in the log.
      spyLogger.println("\n" + this + ".commit()");
      spyLogger.enter();
      try { realConnection.commit(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void rollback() throws SQLException
   {
      spyLogger.println("\n" + this + ".rollback()");
      spyLogger.enter();
      try { realConnection.rollback(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void close() throws SQLException
   {
      // Only the driver connection is closed; this wrapper keeps no list of the Spy statements it
      // created, so closing them is left to the driver and the callers.
      spyLogger.println("\n" + this + ".close()");
      spyLogger.enter();
      try { realConnection.close(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean isClosed() throws SQLException
   {
      spyLogger.println("\n" + this + ".isClosed()");
      boolean retval;
      spyLogger.enter();
      // isClosed is answered by the driver, so the wrapper holds no closed flag of its own and
      // stays usable for logging after close.
      try { retval = realConnection.isClosed(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final DatabaseMetaData getMetaData() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMetaData()");
      DatabaseMetaData retval;
      spyLogger.enter();
      try
      {
         // Metadata is wrapped in SpyDatabaseMetaData with this connection as parent, so catalog
         // queries made through it are logged as well.
         retval = realConnection.getMetaData();
         if (retval != null)
            retval = new SpyDatabaseMetaData(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setReadOnly(boolean readOnly) throws SQLException
   {
      spyLogger.println("\n" + this + ".setReadOnly(boolean readOnly)");
      // readOnly is logged before forwarding, so the attempted value is recorded even if the
      // driver rejects it.
      spyLogger.println("readOnly = " + readOnly);
      spyLogger.enter();
      try { realConnection.setReadOnly(readOnly); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean isReadOnly() throws SQLException
   {
      spyLogger.println("\n" + this + ".isReadOnly()");
      boolean retval;
      spyLogger.enter();
      try { retval = realConnection.isReadOnly(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setCatalog(String catalog) throws SQLException
   {
      spyLogger.println("\n" + this + ".setCatalog(String catalog)");
      // The catalog name is printed by plain concatenation, so an empty name gives "catalog = "
      // and null gives "catalog = null".
      spyLogger.println("catalog = " + catalog);
      spyLogger.enter();
      try { realConnection.setCatalog(catalog); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final String getCatalog() throws SQLException
   {
      spyLogger.println("\n" + this + ".getCatalog()");
      String retval;
      spyLogger.enter();
      try { retval = realConnection.getCatalog(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setTransactionIsolation(int level) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTransactionIsolation(int level)");
      // The isolation level is logged as its raw int, for example "level = 2", not as the
      // constant's name; the same holds for the result of getTransactionIsolation.
      spyLogger.println("level = " + level);
      spyLogger.enter();
      try { realConnection.setTransactionIsolation(level); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getTransactionIsolation() throws SQLException
   {
      spyLogger.println("\n" + this + ".getTransactionIsolation()");
      int retval;
      spyLogger.enter();
      try { retval = realConnection.getTransactionIsolation(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final SQLWarning getWarnings() throws SQLException
   {
      spyLogger.println("\n" + this + ".getWarnings()");
      SQLWarning retval;
      spyLogger.enter();
      // The warning chain is returned unwrapped; when the driver has none it returns null and the
      // log shows "OK (null)".
      try { retval = realConnection.getWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void clearWarnings() throws SQLException
   {
      spyLogger.println("\n" + this + ".clearWarnings()");
      spyLogger.enter();
      // Clearing is forwarded only; the wrapper caches no warnings of its own.
      try { realConnection.clearWarnings(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
   {
      spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency)");
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      Statement retval;
      spyLogger.enter();
      try
      {
         // Type and concurrency are forwarded unchanged and only their int values are logged; the
         // statement is wrapped as in the no-argument form.
         retval = realConnection.createStatement(resultSetType, resultSetConcurrency);
         if (retval != null)
            retval = new SpyStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         // Same forwarding and wrapping as the one-argument prepareStatement, with the extra
         // result-set settings logged one per line before the call.
         retval = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      CallableStatement retval;
      spyLogger.enter();
      try
      {
         // The three-argument prepareCall differs from the plain one only in the two result-set
         // settings it forwards.
         retval = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency);
         if (retval != null)
            retval = new SpyCallableStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final java.util.Map<String, Class<?>> getTypeMap() throws SQLException
   {
      spyLogger.println("\n" + this + ".getTypeMap()");
      java.util.Map<String, Class<?>> retval;
      spyLogger.enter();
      // The driver's map is returned as is; the wrapper neither copies it nor tracks changes made
      // to it.
      try { retval = realConnection.getTypeMap(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException
   {
      spyLogger.println("\n" + this + ".setTypeMap(java.util.Map<String, Class<?>> map)");
      // The map is logged through its toString, so every entry appears in the log before the
      // driver sees it.
      spyLogger.println("map = " + map);
      spyLogger.enter();
      try { realConnection.setTypeMap(map); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setHoldability(int holdability) throws SQLException
   {
      spyLogger.println("\n" + this + ".setHoldability(int holdability)");
      spyLogger.println("holdability = " + holdability);
      spyLogger.enter();
      // The holdability int is passed straight through; the wrapper checks no range, so bad values
      // fail only if the driver rejects them.
      try { realConnection.setHoldability(holdability); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getHoldability() throws SQLException
   {
      spyLogger.println("\n" + this + ".getHoldability()");
      int retval;
      spyLogger.enter();
      // The result comes from the driver, so this returns the holdability the driver currently
      // holds.
      try { retval = realConnection.getHoldability(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Savepoint setSavepoint() throws SQLException
   {
      spyLogger.println("\n" + this + ".setSavepoint()");
      Savepoint retval;
      spyLogger.enter();
      // Savepoints are not wrapped, so the object handed back is the driver's own and can be
      // passed unchanged to rollback or releaseSavepoint below.
      try { retval = realConnection.setSavepoint(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Savepoint setSavepoint(String name) throws SQLException
   {
      spyLogger.println("\n" + this + ".setSavepoint(String name)");
      spyLogger.println("name = " + name);
      Savepoint retval;
      spyLogger.enter();
      // A named savepoint follows the same path; the name is logged first, so a failing name still
      // shows up in the log.
      try { retval = realConnection.setSavepoint(name); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void rollback(Savepoint savepoint) throws SQLException
   {
      spyLogger.println("\n" + this + ".rollback(Savepoint savepoint)");
      spyLogger.println("savepoint = " + savepoint);
      spyLogger.enter();
      // The caller's savepoint object goes straight to the driver; it is logged only through its
      // toString.
      try { realConnection.rollback(savepoint); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void releaseSavepoint(Savepoint savepoint) throws SQLException
   {
      spyLogger.println("\n" + this + ".releaseSavepoint(Savepoint savepoint)");
      spyLogger.println("savepoint = " + savepoint);
      spyLogger.enter();
      // Releasing is forwarded the same way, with no bookkeeping of live savepoints in this
      // wrapper.
      try { realConnection.releaseSavepoint(savepoint); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      spyLogger.println("\n" + this + ".createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      spyLogger.println("resultSetHoldability = " + resultSetHoldability);
      Statement retval;
      spyLogger.enter();
      try
      {
         // The three result-set settings are forwarded in the driver's order: type, concurrency,
         // holdability.
         retval = realConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
         if (retval != null)
            retval = new SpyStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      spyLogger.println("resultSetHoldability = " + resultSetHoldability);
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         // Each of the four arguments is logged on its own line before the call, so a failed
         // prepare shows the full request.
         retval = realConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("resultSetType = " + resultSetType);
      spyLogger.println("resultSetConcurrency = " + resultSetConcurrency);
      spyLogger.println("resultSetHoldability = " + resultSetHoldability);
      CallableStatement retval;
      spyLogger.enter();
      try
      {
         // The widest prepareCall overload; its result is still wrapped in SpyCallableStatement
         // when it is not null.
         retval = realConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
         if (retval != null)
            retval = new SpyCallableStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql, int autoGeneratedKeys)");
      spyLogger.println("sql = " + sql);
      spyLogger.println("autoGeneratedKeys = " + autoGeneratedKeys);
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         retval = realConnection.prepareStatement(sql, autoGeneratedKeys);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql, int[] columnIndexes)");
      spyLogger.println("sql = " + sql);
      // Arrays.toString prints the contents, for example "[1, 2]", not the array's identity, and
      // prints "null" for a null array.
      spyLogger.println("columnIndexes = " + Arrays.toString(columnIndexes));
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         retval = realConnection.prepareStatement(sql, columnIndexes);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
   {
      spyLogger.println("\n" + this + ".prepareStatement(String sql, String[] columnNames)");
      spyLogger.println("sql = " + sql);
      // Column names are logged the same way, for example "[ID, NAME]".
      spyLogger.println("columnNames = " + Arrays.toString(columnNames));
      PreparedStatement retval;
      spyLogger.enter();
      try
      {
         retval = realConnection.prepareStatement(sql, columnNames);
         if (retval != null)
            retval = new SpyPreparedStatement(retval, spyLogger, this);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Clob createClob() throws SQLException
   {
      spyLogger.println("\n" + this + ".createClob()");
      Clob retval;
      spyLogger.enter();
      // Large-object results are returned unwrapped, so reads and writes on the Clob are not
      // logged here.
      try { retval = realConnection.createClob(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Blob createBlob() throws SQLException
   {
      spyLogger.println("\n" + this + ".createBlob()");
      Blob retval;
      spyLogger.enter();
      // Same as createClob: the driver's Blob goes back to the caller untouched.
      try { retval = realConnection.createBlob(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final NClob createNClob() throws SQLException
   {
      spyLogger.println("\n" + this + ".createNClob()");
      NClob retval;
      spyLogger.enter();
      // The NClob is likewise handed back as the driver made it.
      try { retval = realConnection.createNClob(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final SQLXML createSQLXML() throws SQLException
   {
      spyLogger.println("\n" + this + ".createSQLXML()");
      SQLXML retval;
      spyLogger.enter();
      // The SQLXML object is not wrapped either, so only its creation shows in the log.
      try { retval = realConnection.createSQLXML(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isValid(int timeout) throws SQLException
   {
      spyLogger.println("\n" + this + ".isValid(int timeout)");
      spyLogger.println("timeout = " + timeout);
      boolean retval;
      spyLogger.enter();
      // The timeout in seconds is logged and forwarded as given; the validity check is left to the
      // driver.
      try { retval = realConnection.isValid(timeout); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setClientInfo(String name, String value) throws SQLClientInfoException
   {
      spyLogger.println("\n" + this + ".setClientInfo(String name, String value)");
      spyLogger.println("name = " + name);
      spyLogger.println("value = " + value);
      spyLogger.enter();
      // This method's throws clause admits only SQLClientInfoException, so the converted exception
      // is cast to that type before it is thrown.
      try { realConnection.setClientInfo(name, value); }
      catch (Throwable e) { spyLogger.leave();  throw (SQLClientInfoException)spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setClientInfo(Properties properties) throws SQLClientInfoException
   {
      spyLogger.println("\n" + this + ".setClientInfo(Properties properties)");
      spyLogger.println("properties = " + properties);
      spyLogger.enter();
      // The Properties object is logged whole through its toString, then forwarded; the same cast
      // applies on failure.
      try { realConnection.setClientInfo(properties); }
      catch (Throwable e) { spyLogger.leave();  throw (SQLClientInfoException)spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final String getClientInfo(String name) throws SQLException
   {
      spyLogger.println("\n" + this + ".getClientInfo(String name)");
      spyLogger.println("name = " + name);
      String retval;
      spyLogger.enter();
      // Unlike the setters, getClientInfo declares plain SQLException, so no cast is needed on its
      // failure path.
      try { retval = realConnection.getClientInfo(name); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Properties getClientInfo() throws SQLException
   {
      spyLogger.println("\n" + this + ".getClientInfo()");
      Properties retval;
      spyLogger.enter();
      // The driver's Properties object is returned as is, with no copy made.
      try { retval = realConnection.getClientInfo(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Array createArrayOf(String typeName, Object[] elements) throws SQLException
   {
      spyLogger.println("\n" + this + ".createArrayOf(String typeName, Object[] elements)");
      spyLogger.println("typeName = " + typeName);
      // Only the top level of the array is expanded; nested arrays among the elements print by
      // identity.
      spyLogger.println("elements = " + Arrays.toString(elements));
      Array retval;
      spyLogger.enter();
      try { retval = realConnection.createArrayOf(typeName, elements); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final Struct createStruct(String typeName, Object[] attributes) throws SQLException
   {
      spyLogger.println("\n" + this + ".createStruct(String typeName, Object[] attributes)");
      spyLogger.println("typeName = " + typeName);
      spyLogger.println("attributes = " + Arrays.toString(attributes));
      Struct retval;
      spyLogger.enter();
      // The attributes are logged the same one-level way and forwarded; the Struct comes back
      // unwrapped.
      try { retval = realConnection.createStruct(typeName, attributes); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void setSchema(String schema) throws SQLException
   {
      spyLogger.println("\n" + this + ".setSchema(String schema)");
      spyLogger.println("schema = " + schema);
      spyLogger.enter();
      // The schema name is forwarded unchanged; the wrapper keeps no copy of it.
      try { realConnection.setSchema(schema); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final String getSchema() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSchema()");
      String retval;
      spyLogger.enter();
      // The schema is read from the driver on each call, not cached.
      try { retval = realConnection.getSchema(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void abort(Executor executor) throws SQLException
   {
      spyLogger.println("\n" + this + ".abort(Executor executor)");
      spyLogger.println("executor = " + executor);
      spyLogger.enter();
      // The executor is logged through its toString and forwarded; the wrapper itself has no state
      // to clear on abort.
      try { realConnection.abort(executor); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
   {
      spyLogger.println("\n" + this + ".setNetworkTimeout(Executor executor, int milliseconds)");
      spyLogger.println("executor = " + executor);
      spyLogger.println("milliseconds = " + milliseconds);
      spyLogger.enter();
      // Both the executor and the millisecond value are passed through, so any timeout checks are
      // the driver's.
      try { realConnection.setNetworkTimeout(executor, milliseconds); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final int getNetworkTimeout() throws SQLException
   {
      spyLogger.println("\n" + this + ".getNetworkTimeout()");
      int retval;
      spyLogger.enter();
      // The timeout returned is whatever the driver holds.
      try { retval = realConnection.getNetworkTimeout(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final <T> T unwrap(Class<T> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      // Unwrapping is answered by the driver, and the object it returns is not wrapped, so calls
      // made through it bypass this logger.
      try { retval = realConnection.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      // isWrapperFor is also answered by the driver, so the reply describes the driver's
      // connection, not this wrapper.
      try { retval = realConnection.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   // ---------------------------------------------------------------------------
   //
   // com.ellefen.jdbc.extensions.ExtEmbeddedConnection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection
   //
   public boolean unlock(String unlockCode) throws SQLException
   {
      // No logging or enter/leave here. The first extension interface is tried before the second,
      // so a driver implementing both uses the first. A driver implementing neither gets the
      // SQLException below. A driver exception from unlock propagates as thrown, without
      // spyLogger.sqlException.
      if (realConnection instanceof com.ellefen.jdbc.extensions.ExtEmbeddedConnection)
         return ((com.ellefen.jdbc.extensions.ExtEmbeddedConnection)realConnection).unlock(unlockCode);
      if (realConnection instanceof com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)
         return ((com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)realConnection).unlock(unlockCode);
      throw new SQLException("This method cannot be called on this driver");
   }

   // ---------------------------------------------------------------------------
   //
   // macromedia.jdbc.extensions.ExtLogControl
   //
   public void setEnableLogging(boolean sw)
   {
      // The flag is written straight onto the shared logger without synchronization, so it also
      // switches logging for every statement and metadata wrapper created from this connection,
      // and for anything else holding the same logger.
      spyLogger.enableLogging = sw;
   }

   public boolean getEnableLogging()
   {
      // Reads the same shared flag, so it reflects changes made through any object that holds this
      // logger.
      return spyLogger.enableLogging;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Used by every log header; it depends only on id, never calls the driver, and so gives the
      // same text for the whole life of the wrapper, even after close.
      return "Connection[" + id + "]";
   }
}
