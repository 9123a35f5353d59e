/*
 * Wraps a driver's DatabaseMetaData so that every interface call is traced to a SpyLogger around
 * the call to the real object. Most methods print a header built from toString and the method
 * signature, then one line per argument. They call enter, delegate, call leave and print "OK
 * (result)"; on failure they call leave first and throw what spyLogger.sqlException makes of the
 * Throwable. The two driver-version getters declare no SQLException, so they instead log a
 * RuntimeException between asterisks and rethrow it unchanged. Methods returning a ResultSet hand
 * back a SpyResultSet sharing the same logger. getConnection returns the connection given at
 * construction instead of the driver's.
 */
package macromedia.jdbcspy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

import java.util.Arrays;

/**
 * Public so callers can name the type, but the constructor is package-private, so only code in
 * macromedia.jdbcspy creates instances. Every method is final, so a subclass cannot skip the
 * logging around any delegation.
 */
public class SpyDatabaseMetaData implements DatabaseMetaData
{
   //  instance variable section ------------------------------------------------
   //
   SpyLogger spyLogger;

   /**
    * The driver object that every call is delegated to; nothing reassigns it after construction.
    * No method checks it for null, so a null here fails inside each try and takes the same catch
    * path as a driver failure.
    */
   private DatabaseMetaData realDatabaseMetaData;

   /**
    * Returned by getConnection in place of whatever the driver reports. It is package-private and
    * not final, so other classes in the package can read or replace it, and it holds null if the
    * creator passed null.
    */
   Connection connection;

   /**
    * Per-instance number shown by toString and therefore in every header line, which lets traces
    * from several metadata objects be told apart.
    */
   private int id;

   /**
    * Class-wide counter, separate from the counters of the other spy classes. It is read and
    * bumped only inside the constructor's synchronized block, so ids stay distinct within one
    * class loader until the int wraps past Integer.MAX_VALUE.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyDatabaseMetaData(DatabaseMetaData realDatabaseMetaData, SpyLogger spyLogger, Connection connection)
   {
      // No argument is checked or copied; the wrapper keeps the three references exactly as given.
      this.realDatabaseMetaData = realDatabaseMetaData;
      this.spyLogger = spyLogger;
      this.connection = connection;
      // Locking on the class object rather than on this makes the increment atomic across threads
      // constructing instances at once. The first instance gets 1 and the third gets 3, so the
      // third's headers start with DatabaseMetaData[3].
      synchronized (SpyDatabaseMetaData.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.DatabaseMetaData  ----------------------------------------------
   //
   public final boolean allProceduresAreCallable() throws SQLException
   {
      // The header is printed before enter and outside the try, so enter and leave bracket only
      // the driver call, with the header and OK lines outside that bracket.
      spyLogger.println("\n" + this + ".allProceduresAreCallable()");
      // retval has no initial value. The compiler accepts the later return because the catch
      // always throws, so retval is definitely assigned whenever the try completes.
      boolean retval;
      spyLogger.enter();
      // The catch names Throwable, so checked exceptions, runtime exceptions and Errors from the
      // driver all go through spyLogger.sqlException.
      try { retval = realDatabaseMetaData.allProceduresAreCallable(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      // leave runs here on the success path and inside the catch on the failure path, so each
      // enter is matched by exactly one leave.
      spyLogger.leave();
      // Concatenation turns the boolean into text, so a successful call logs "OK (true)" or "OK
      // (false)".
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Nothing is cached between calls. Each call reaches the driver again and writes its own header
    * and OK line, so repeated checks show up as repeated blocks in the log.
    */
   public final boolean allTablesAreSelectable() throws SQLException
   {
      spyLogger.println("\n" + this + ".allTablesAreSelectable()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.allTablesAreSelectable(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A null URL is handed back as null and logged as "OK (null)", because concatenating a null
    * reference yields that text; no exception is raised for it here.
    */
   public final String getURL() throws SQLException
   {
      spyLogger.println("\n" + this + ".getURL()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getURL(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The user name is returned as the reference the driver gave and is echoed in full on the OK
    * line, so it lands in whatever output the logger writes to.
    */
   public final String getUserName() throws SQLException
   {
      spyLogger.println("\n" + this + ".getUserName()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getUserName(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The flag comes only from the driver. This wrapper keeps no connection state, so a read-only
    * setting made elsewhere matters only through what the driver reports.
    */
   public final boolean isReadOnly() throws SQLException
   {
      spyLogger.println("\n" + this + ".isReadOnly()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.isReadOnly(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Each of the four null-ordering questions is delegated on its own; none is derived from
    * another here, so asking all four writes four separate traces.
    */
   public final boolean nullsAreSortedHigh() throws SQLException
   {
      spyLogger.println("\n" + this + ".nullsAreSortedHigh()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.nullsAreSortedHigh(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * With no arguments to echo, the trace is just the header line and the OK line, with enter and
    * leave around the driver call between them.
    */
   public final boolean nullsAreSortedLow() throws SQLException
   {
      spyLogger.println("\n" + this + ".nullsAreSortedLow()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.nullsAreSortedLow(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * On failure the Throwable goes to spyLogger.sqlException only after leave, and the value that
    * method returns is what the caller receives as the thrown exception.
    */
   public final boolean nullsAreSortedAtStart() throws SQLException
   {
      spyLogger.println("\n" + this + ".nullsAreSortedAtStart()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.nullsAreSortedAtStart(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The value is returned only after the OK line is printed, so a header with no OK line after it
    * marks a call that did not return normally.
    */
   public final boolean nullsAreSortedAtEnd() throws SQLException
   {
      spyLogger.println("\n" + this + ".nullsAreSortedAtEnd()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.nullsAreSortedAtEnd(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The product name is returned and echoed exactly as the driver produced it, without trimming,
    * so surrounding spaces show inside the parentheses of the OK line.
    */
   public final String getDatabaseProductName() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDatabaseProductName()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDatabaseProductName(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The version text is passed through unparsed. Here it is a free-form String, unlike the int
    * pair from getDatabaseMajorVersion and getDatabaseMinorVersion further down.
    */
   public final String getDatabaseProductVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDatabaseProductVersion()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDatabaseProductVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Because the call is delegated, the name reported is the real driver's, never this spy
    * layer's. The spy appears only in the header, as DatabaseMetaData[id].
    */
   public final String getDriverName() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDriverName()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDriverName(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Declares SQLException, so failures take the Throwable path through spyLogger.sqlException,
    * unlike the two int driver-version getters that follow.
    */
   public final String getDriverVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDriverVersion()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDriverVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The interface declares no checked exception here, so only RuntimeException is caught. It is
    * printed between asterisks after leave and rethrown as the same object instead of going
    * through sqlException.
    */
   public final int getDriverMajorVersion()
   {
      spyLogger.println("\n" + this + ".getDriverMajorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDriverMajorVersion(); }
      catch (RuntimeException e) { spyLogger.leave();  spyLogger.println("***" + e + "***");  throw e; }
      spyLogger.leave();
      // The int is concatenated in decimal, so a driver reporting major version 4 makes this line
      // print "OK (4)".
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Mirrors getDriverMajorVersion, including the rethrow of the same RuntimeException object, so
    * a caller can catch the driver's own exception type from either method.
    */
   public final int getDriverMinorVersion()
   {
      spyLogger.println("\n" + this + ".getDriverMinorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDriverMinorVersion(); }
      catch (RuntimeException e) { spyLogger.leave();  spyLogger.println("***" + e + "***");  throw e; }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The flag is delegated each time and never stored, so a driver that answers differently across
    * calls is logged differently too.
    */
   public final boolean usesLocalFiles() throws SQLException
   {
      spyLogger.println("\n" + this + ".usesLocalFiles()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.usesLocalFiles(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Asked independently of usesLocalFiles. The wrapper does not check one answer against the
    * other, so any combination the driver returns is passed on and logged.
    */
   public final boolean usesLocalFilePerTable() throws SQLException
   {
      spyLogger.println("\n" + this + ".usesLocalFilePerTable()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.usesLocalFilePerTable(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The eight identifier-case queries from here to storesMixedCaseQuotedIdentifiers take no
    * arguments and return the driver's boolean untouched, each under its own header naming the
    * method.
    */
   public final boolean supportsMixedCaseIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMixedCaseIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMixedCaseIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver failure is not swallowed. After leave it is converted by spyLogger.sqlException and
    * thrown, so the caller never sees a default false in its place.
    */
   public final boolean storesUpperCaseIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesUpperCaseIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesUpperCaseIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * No answer is inferred from storesUpperCaseIdentifiers; each storage-case question is a
    * separate call to the driver and a separate traced block.
    */
   public final boolean storesLowerCaseIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesLowerCaseIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesLowerCaseIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The same primitive that is concatenated into the OK line is returned to the caller, so the
    * log shows exactly what the caller got.
    */
   public final boolean storesMixedCaseIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesMixedCaseIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesMixedCaseIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Quoted and unquoted variants are separate driver calls. The header text, built from toString
    * plus a fixed method name, tells them apart in the log.
    */
   public final boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMixedCaseQuotedIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMixedCaseQuotedIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The header is written before the driver is asked, so it appears even when the call then
    * fails, and the failure can be matched to this method by the header text.
    */
   public final boolean storesUpperCaseQuotedIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesUpperCaseQuotedIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesUpperCaseQuotedIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The header println sits outside the try, so if the logger itself threw there, the driver
    * would not be called at all and leave would not run.
    */
   public final boolean storesLowerCaseQuotedIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesLowerCaseQuotedIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesLowerCaseQuotedIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the eight identifier-case queries; like the others, it passes the driver's answer
    * straight back with no fallback value.
    */
   public final boolean storesMixedCaseQuotedIdentifiers() throws SQLException
   {
      spyLogger.println("\n" + this + ".storesMixedCaseQuotedIdentifiers()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.storesMixedCaseQuotedIdentifiers(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Values go into the log without added quotes, so a quote string made of one space logs as "OK
    * ( )", and blanks are visible only inside the parentheses.
    */
   public final String getIdentifierQuoteString() throws SQLException
   {
      spyLogger.println("\n" + this + ".getIdentifierQuoteString()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getIdentifierQuoteString(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The keyword list is written on a single OK line as one string, however long, with no
    * splitting or truncation by this wrapper.
    */
   public final String getSQLKeywords() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSQLKeywords()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getSQLKeywords(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The function-list getters from here to getTimeDateFunctions each pass one String through
    * unchanged and log it whole; none of them parses or counts the entries.
    */
   public final String getNumericFunctions() throws SQLException
   {
      spyLogger.println("\n" + this + ".getNumericFunctions()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getNumericFunctions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The returned String is the driver's own reference; the wrapper reads it only to build the OK
    * line and never alters it.
    */
   public final String getStringFunctions() throws SQLException
   {
      spyLogger.println("\n" + this + ".getStringFunctions()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getStringFunctions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Fetched anew on each call; the wrapper holds no copy, so the log shows every time the caller
    * asked.
    */
   public final String getSystemFunctions() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSystemFunctions()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getSystemFunctions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * If the driver fails, leave is called before the exception is built, so the enter just above
    * is balanced before control leaves the method.
    */
   public final String getTimeDateFunctions() throws SQLException
   {
      spyLogger.println("\n" + this + ".getTimeDateFunctions()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getTimeDateFunctions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A backslash escape is logged bare, as "OK (\)". The character is not escaped again for the
    * log, so the line shows the driver's string exactly.
    */
   public final String getSearchStringEscape() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSearchStringEscape()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getSearchStringEscape(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * An empty string logs as "OK ()", while null logs as "OK (null)", so the two results stay
    * distinguishable in the trace.
    */
   public final String getExtraNameCharacters() throws SQLException
   {
      spyLogger.println("\n" + this + ".getExtraNameCharacters()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getExtraNameCharacters(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The ALTER TABLE support flags are delegated one by one; the wrapper combines nothing, so ADD
    * and DROP support are reported exactly as the driver states them.
    */
   public final boolean supportsAlterTableWithAddColumn() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsAlterTableWithAddColumn()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsAlterTableWithAddColumn(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Any Throwable, including an Error thrown by the driver, reaches spyLogger.sqlException here
    * because the catch names Throwable rather than SQLException.
    */
   public final boolean supportsAlterTableWithDropColumn() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsAlterTableWithDropColumn()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsAlterTableWithDropColumn(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The wrapper holds no knowledge of SQL itself. Whether aliasing works is whatever the real
    * metadata object answers, logged once per call.
    */
   public final boolean supportsColumnAliasing() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsColumnAliasing()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsColumnAliasing(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The answer passes straight through: a true result logs "OK (true)" and is returned as the
    * same primitive.
    */
   public final boolean nullPlusNonNullIsNull() throws SQLException
   {
      spyLogger.println("\n" + this + ".nullPlusNonNullIsNull()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.nullPlusNonNullIsNull(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * This no-argument overload and the two-argument one below are separate methods with separate
    * headers, so the log shows which overload the caller used.
    */
   public final boolean supportsConvert() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsConvert()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsConvert(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The arguments are logged as raw ints before enter, one line each. A call with 4 and 12 writes
    * "fromType = 4" and "toType = 12" before the driver is asked.
    */
   public final boolean supportsConvert(int fromType, int toType) throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsConvert(int fromType, int toType)");
      spyLogger.println("fromType = " + fromType);
      spyLogger.println("toType = " + toType);
      boolean retval;
      spyLogger.enter();
      // Both ints are forwarded unchanged and in the same order; the wrapper validates neither.
      try { retval = realDatabaseMetaData.supportsConvert(fromType, toType); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The header names supportsTableCorrelationNames with an empty argument list, so no parameter
    * lines follow it before the OK line.
    */
   public final boolean supportsTableCorrelationNames() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsTableCorrelationNames()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsTableCorrelationNames(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Asked separately from supportsTableCorrelationNames. If the driver answers false to one and
    * true to the other, both are returned and logged as given.
    */
   public final boolean supportsDifferentTableCorrelationNames() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsDifferentTableCorrelationNames()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsDifferentTableCorrelationNames(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Exceptions from the driver reach the caller only as what spyLogger.sqlException returns, so a
    * caller's SQLException handler sees that object, not necessarily the driver's original.
    */
   public final boolean supportsExpressionsInOrderBy() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsExpressionsInOrderBy()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsExpressionsInOrderBy(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The retval local lets the value be both logged and returned after leave; returning directly
    * from inside the try would skip the OK line.
    */
   public final boolean supportsOrderByUnrelated() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOrderByUnrelated()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOrderByUnrelated(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated without argument checks, since there is nothing to validate; the result is returned
    * after the OK line is written.
    */
   public final boolean supportsGroupBy() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsGroupBy()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsGroupBy(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Each GROUP BY capability is a distinct driver call. None implies another in this wrapper, so
    * the caller sees exactly what the driver reports for each.
    */
   public final boolean supportsGroupByUnrelated() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsGroupByUnrelated()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsGroupByUnrelated(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like every method in this class, it is final, so a subclass cannot bypass the logging around
    * this delegation.
    */
   public final boolean supportsGroupByBeyondSelect() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsGroupByBeyondSelect()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsGroupByBeyondSelect(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A failure is logged only through whatever spyLogger.sqlException does with it. Unlike the two
    * driver-version getters, this method prints no asterisk line itself.
    */
   public final boolean supportsLikeEscapeClause() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsLikeEscapeClause()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsLikeEscapeClause(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The OK line reflects the driver's view only; this wrapper keeps no bookkeeping of open
    * results of its own.
    */
   public final boolean supportsMultipleResultSets() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMultipleResultSets()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMultipleResultSets(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like every flag query here, one call makes one enter, one driver call and one leave, followed
    * by either one OK line or one thrown exception.
    */
   public final boolean supportsMultipleTransactions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMultipleTransactions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMultipleTransactions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver's boolean passes through unchanged. No default is supplied, because the interface
    * method must either return a value or throw.
    */
   public final boolean supportsNonNullableColumns() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsNonNullableColumns()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsNonNullableColumns(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The three grammar-level queries from here to supportsExtendedSQLGrammar are delegated
    * independently, so the log shows one block per level asked.
    */
   public final boolean supportsMinimumSQLGrammar() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMinimumSQLGrammar()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMinimumSQLGrammar(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * On success the order is header, enter, driver call, leave, OK line. Keeping leave before the
    * OK line puts the result outside the enter-leave bracket, alongside the header.
    */
   public final boolean supportsCoreSQLGrammar() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCoreSQLGrammar()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCoreSQLGrammar(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The answer is neither compared with nor forced by the lower grammar levels; whatever
    * combination the driver reports is passed on as is.
    */
   public final boolean supportsExtendedSQLGrammar() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsExtendedSQLGrammar()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsExtendedSQLGrammar(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The three ANSI92 level queries down to supportsANSI92FullSQL are plain boolean pass-throughs,
    * each traced under its own header.
    */
   public final boolean supportsANSI92EntryLevelSQL() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsANSI92EntryLevelSQL()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsANSI92EntryLevelSQL(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The header string is built by concatenation before enter, so that work is done on every call
    * whatever the logger then does with the text.
    */
   public final boolean supportsANSI92IntermediateSQL() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsANSI92IntermediateSQL()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsANSI92IntermediateSQL(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver exception here is handed to spyLogger.sqlException only after leave, so the logger's
    * enter-leave pairing is already closed when that method runs.
    */
   public final boolean supportsANSI92FullSQL() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsANSI92FullSQL()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsANSI92FullSQL(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated with no caching; the wrapper passes on the driver's answer each time, even if it
    * never changes.
    */
   public final boolean supportsIntegrityEnhancementFacility() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsIntegrityEnhancementFacility()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsIntegrityEnhancementFacility(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The three outer-join queries down to supportsLimitedOuterJoins are independent driver calls;
    * the wrapper does not check that full support agrees with general support.
    */
   public final boolean supportsOuterJoins() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOuterJoins()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOuterJoins(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returns the same primitive it logs, so the OK line can be read as the exact value the caller
    * received.
    */
   public final boolean supportsFullOuterJoins() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsFullOuterJoins()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsFullOuterJoins(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Like the other outer-join flags, it prints no argument lines, only the header naming this
    * method and the OK line.
    */
   public final boolean supportsLimitedOuterJoins() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsLimitedOuterJoins()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsLimitedOuterJoins(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The schema term is the driver's String, returned and logged unchanged; a null is returned as
    * null and printed as "OK (null)".
    */
   public final String getSchemaTerm() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSchemaTerm()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getSchemaTerm(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Passed through as the driver's String. The wrapper adds no fallback term when the driver
    * returns an empty or null value.
    */
   public final String getProcedureTerm() throws SQLException
   {
      spyLogger.println("\n" + this + ".getProcedureTerm()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getProcedureTerm(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returned and logged as given. Together with getSchemaTerm and getProcedureTerm, it makes
    * three separate traced calls rather than one combined lookup.
    */
   public final String getCatalogTerm() throws SQLException
   {
      spyLogger.println("\n" + this + ".getCatalogTerm()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getCatalogTerm(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The position flag is read from the driver each time; getCatalogSeparator below is a separate
    * call and is not consulted here.
    */
   public final boolean isCatalogAtStart() throws SQLException
   {
      spyLogger.println("\n" + this + ".isCatalogAtStart()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.isCatalogAtStart(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A one-character separator such as a dot logs as "OK (.)"; the text goes into the log exactly
    * as returned.
    */
   public final String getCatalogSeparator() throws SQLException
   {
      spyLogger.println("\n" + this + ".getCatalogSeparator()");
      String retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getCatalogSeparator(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The five schema-usage queries down to supportsSchemasInPrivilegeDefinitions are each a
    * no-argument boolean pass-through with its own header line.
    */
   public final boolean supportsSchemasInDataManipulation() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSchemasInDataManipulation()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSchemasInDataManipulation(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The answer is not combined with the other schema-usage flags; a caller asking all five gets
    * five traces in the order asked.
    */
   public final boolean supportsSchemasInProcedureCalls() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSchemasInProcedureCalls()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSchemasInProcedureCalls(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A runtime exception from the driver is caught as a Throwable here, so it leaves this method
    * as whatever spyLogger.sqlException returns rather than as itself.
    */
   public final boolean supportsSchemasInTableDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSchemasInTableDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSchemasInTableDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * retval is assigned only inside the try. On the failing path the method throws before the
    * return, so no stale or default value is ever returned.
    */
   public final boolean supportsSchemasInIndexDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSchemasInIndexDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSchemasInIndexDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The fifth schema-usage flag; as with the others, the wrapper neither validates nor remembers
    * the answer.
    */
   public final boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSchemasInPrivilegeDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSchemasInPrivilegeDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The five catalog-usage queries down to supportsCatalogsInPrivilegeDefinitions mirror the
    * schema-usage group, each a separate driver call and a separate traced block.
    */
   public final boolean supportsCatalogsInDataManipulation() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCatalogsInDataManipulation()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCatalogsInDataManipulation(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The boolean reaches the caller only after leave and the OK line, so the log already shows the
    * answer before the caller can act on it.
    */
   public final boolean supportsCatalogsInProcedureCalls() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCatalogsInProcedureCalls()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCatalogsInProcedureCalls(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The header is built with toString, so the id in DatabaseMetaData[id] ties this trace to the
    * metadata object that served it.
    */
   public final boolean supportsCatalogsInTableDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCatalogsInTableDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCatalogsInTableDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * If the driver throws, this method prints no OK line; the failure path is leave and then the
    * throw.
    */
   public final boolean supportsCatalogsInIndexDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCatalogsInIndexDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCatalogsInIndexDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the catalog-usage flags; it is returned as the driver's boolean with no default
    * applied.
    */
   public final boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCatalogsInPrivilegeDefinitions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Positioned delete and positioned update support are asked in two separate calls; neither
    * answer is inferred from the other here.
    */
   public final boolean supportsPositionedDelete() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsPositionedDelete()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsPositionedDelete(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated and logged as "OK (true)" or "OK (false)"; the driver's value is the only source of
    * the answer.
    */
   public final boolean supportsPositionedUpdate() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsPositionedUpdate()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsPositionedUpdate(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * No SQL is run by this wrapper. It only forwards the question, so any cost of answering lies
    * with the driver.
    */
   public final boolean supportsSelectForUpdate() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSelectForUpdate()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSelectForUpdate(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The flag is returned unchanged. getProcedures and getProcedureColumns further down are not
    * gated by it and still go to the driver when called.
    */
   public final boolean supportsStoredProcedures() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsStoredProcedures()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsStoredProcedures(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The five subquery-support queries down to supportsCorrelatedSubqueries are independent
    * pass-throughs; the log shows one block for each one the caller asks.
    */
   public final boolean supportsSubqueriesInComparisons() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSubqueriesInComparisons()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSubqueriesInComparisons(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver failure is converted only after leave, so the enter-leave pair is complete before
    * spyLogger.sqlException is called.
    */
   public final boolean supportsSubqueriesInExists() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSubqueriesInExists()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSubqueriesInExists(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Beyond the local retval, the wrapper keeps no per-call state, so concurrent callers do not
    * share results; only the logger and the driver object are shared.
    */
   public final boolean supportsSubqueriesInIns() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSubqueriesInIns()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSubqueriesInIns(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated unchanged: a true from the driver is printed as "OK (true)" and returned as true.
    */
   public final boolean supportsSubqueriesInQuantifieds() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSubqueriesInQuantifieds()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSubqueriesInQuantifieds(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the subquery flags; its header names the method with empty parentheses, since there
    * are no arguments to print.
    */
   public final boolean supportsCorrelatedSubqueries() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsCorrelatedSubqueries()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsCorrelatedSubqueries(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * UNION and UNION ALL support are asked separately; the wrapper does not assume one answer from
    * the other.
    */
   public final boolean supportsUnion() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsUnion()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsUnion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The result is the driver's answer alone. The OK line is printed after leave, outside the
    * bracket around the driver call.
    */
   public final boolean supportsUnionAll() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsUnionAll()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsUnionAll(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The four open-cursor and open-statement queries down to supportsOpenStatementsAcrossRollback
    * are independent driver calls returning booleans, each with its own trace.
    */
   public final boolean supportsOpenCursorsAcrossCommit() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOpenCursorsAcrossCommit()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOpenCursorsAcrossCommit(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The wrapper tracks no cursors; the answer concerns the real driver's behaviour only and is
    * passed back as given.
    */
   public final boolean supportsOpenCursorsAcrossRollback() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOpenCursorsAcrossRollback()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOpenCursorsAcrossRollback(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Any Throwable from the driver, checked or not, leaves through spyLogger.sqlException, so
    * callers see a single exception route for this method.
    */
   public final boolean supportsOpenStatementsAcrossCommit() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOpenStatementsAcrossCommit()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOpenStatementsAcrossCommit(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the commit and rollback flags. No fallback value exists if the driver call fails,
    * since the catch always throws.
    */
   public final boolean supportsOpenStatementsAcrossRollback() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsOpenStatementsAcrossRollback()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsOpenStatementsAcrossRollback(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * This and the following getMax getters down to getMaxUserNameLength return the driver's int
    * unchanged. A driver answering 0 logs "OK (0)" and returns 0, with no reinterpretation here.
    */
   public final int getMaxBinaryLiteralLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxBinaryLiteralLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxBinaryLiteralLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The int is concatenated in decimal with no unit added, so a limit of 4000 logs as "OK
    * (4000)".
    */
   public final int getMaxCharLiteralLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxCharLiteralLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxCharLiteralLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Negative values are passed through too; the wrapper applies no range check to any limit it
    * returns.
    */
   public final int getMaxColumnNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The limit is read fresh on each call and never stored, so any caching is up to the caller.
    */
   public final int getMaxColumnsInGroupBy() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnsInGroupBy()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnsInGroupBy(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver failure here goes through spyLogger.sqlException after leave, so no OK line with a
    * made-up number is ever printed.
    */
   public final int getMaxColumnsInIndex() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnsInIndex()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnsInIndex(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returned as the same int that is logged; nothing is clamped or defaulted.
    */
   public final int getMaxColumnsInOrderBy() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnsInOrderBy()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnsInOrderBy(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Each getMax call is a separate trace, so the log order follows the order in which the caller
    * asked, one header per call.
    */
   public final int getMaxColumnsInSelect() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnsInSelect()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnsInSelect(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The int is boxed only inside the string concatenation for the log; the caller receives the
    * primitive.
    */
   public final int getMaxColumnsInTable() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxColumnsInTable()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxColumnsInTable(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Passed straight back. This wrapper counts no connections itself, so the number is the
    * driver's report only.
    */
   public final int getMaxConnections() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxConnections()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxConnections(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The wrapper leaves the value unchanged: a limit of 18 logs as "OK (18)" and returns 18.
    */
   public final int getMaxCursorNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxCursorNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxCursorNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver exception never leads to a default return value, since the catch always throws.
    */
   public final int getMaxIndexLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxIndexLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxIndexLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The schema-name limit is delegated like the other name limits, each asked with its own call
    * and header.
    */
   public final int getMaxSchemaNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxSchemaNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxSchemaNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Header, enter, driver call, leave and OK line run in that fixed order. Reordering would log
    * the result inside the bracket or print the header after the call.
    */
   public final int getMaxProcedureNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxProcedureNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxProcedureNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The catalog-name limit comes only from the driver; no value is derived from
    * getMaxSchemaNameLength or the other name limits.
    */
   public final int getMaxCatalogNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxCatalogNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxCatalogNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The row-size limit is returned unchanged; whether it counts large objects is a separate
    * question asked by doesMaxRowSizeIncludeBlobs.
    */
   public final int getMaxRowSize() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxRowSize()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxRowSize(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A boolean among the int limit getters. Its answer is not applied to the result of
    * getMaxRowSize, which is returned as the driver gives it.
    */
   public final boolean doesMaxRowSizeIncludeBlobs() throws SQLException
   {
      spyLogger.println("\n" + this + ".doesMaxRowSizeIncludeBlobs()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.doesMaxRowSizeIncludeBlobs(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The statement-length limit is only reported here; this class does not check any statement
    * against it.
    */
   public final int getMaxStatementLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxStatementLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxStatementLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver's count is passed on as is; the wrapper keeps no tally of open statements to
    * compare with it.
    */
   public final int getMaxStatements() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxStatements()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxStatements(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated like the other name limits; a result of 0 is returned and logged as "OK (0)"
    * without any special case.
    */
   public final int getMaxTableNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxTableNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxTableNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The table-count limit costs one driver call per request, with no caching between calls.
    */
   public final int getMaxTablesInSelect() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxTablesInSelect()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxTablesInSelect(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the getMax group; like the rest, a driver failure is thrown through
    * spyLogger.sqlException after leave.
    */
   public final int getMaxUserNameLength() throws SQLException
   {
      spyLogger.println("\n" + this + ".getMaxUserNameLength()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getMaxUserNameLength(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The isolation level is logged as its raw int, not as a constant name, so reading the log
    * means mapping the number against the Connection constants by hand.
    */
   public final int getDefaultTransactionIsolation() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDefaultTransactionIsolation()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDefaultTransactionIsolation(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated unchanged. This flag is not used to skip the other transaction queries, which still
    * reach the driver when called.
    */
   public final boolean supportsTransactions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsTransactions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsTransactions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The level argument is logged as a raw int before enter, so a call with 8 writes "level = 8".
    * It is then passed unchanged to the driver, which alone judges whether it is valid.
    */
   public final boolean supportsTransactionIsolationLevel(int level) throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsTransactionIsolationLevel(int level)");
      spyLogger.println("level = " + level);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsTransactionIsolationLevel(level); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * This and the next three data-definition transaction queries, down to
    * dataDefinitionIgnoredInTransactions, are independent boolean pass-throughs; none is computed
    * from another.
    */
   public final boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsDataDefinitionAndDataManipulationTransactions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The answer is returned only after the OK line, so the log already shows it when the caller
    * continues.
    */
   public final boolean supportsDataManipulationTransactionsOnly() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsDataManipulationTransactionsOnly()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsDataManipulationTransactionsOnly(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated with no state kept; a true here does not change how this wrapper treats later
    * calls.
    */
   public final boolean dataDefinitionCausesTransactionCommit() throws SQLException
   {
      spyLogger.println("\n" + this + ".dataDefinitionCausesTransactionCommit()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.dataDefinitionCausesTransactionCommit(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the data-definition transaction flags. A driver failure produces no OK line, only
    * leave and the thrown exception.
    */
   public final boolean dataDefinitionIgnoredInTransactions() throws SQLException
   {
      spyLogger.println("\n" + this + ".dataDefinitionIgnoredInTransactions()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.dataDefinitionIgnoredInTransactions(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Each argument is logged on its own line before enter, with null values printed as "null". The
    * driver's ResultSet is then wrapped so that its own calls are traced by the same logger.
    */
   public final ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getProcedures(String catalog, String schemaPattern, String procedureNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("procedureNamePattern = " + procedureNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // The wrapping sits inside the try, so a failure while building the SpyResultSet goes
         // through leave and spyLogger.sqlException exactly like a driver failure.
         retval = realDatabaseMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern);
         // Only a non-null result is wrapped; a null from the driver is returned as null and
         // logged as "OK (null)". The SpyResultSet gets this spyLogger and null as its third
         // argument.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Four arguments give four parameter lines, in declaration order, before the driver is called;
    * the order matches the signature printed in the header.
    */
   public final ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("procedureNamePattern = " + procedureNamePattern);
      spyLogger.println("columnNamePattern = " + columnNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
         // The OK line prints the SpyResultSet wrapper, not the driver's ResultSet, because retval
         // has already been replaced by the time it is logged.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The catalog and the two patterns are logged with plain concatenation; the types array needs
    * separate handling on its own line.
    */
   public final ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("tableNamePattern = " + tableNamePattern);
      // Arrays.toString prints the elements, so an array holding "TABLE" and "VIEW" logs as "types
      // = [TABLE, VIEW]" and a null array logs as "types = null"; plain concatenation would show
      // only the array's identity.
      spyLogger.println("types = " + Arrays.toString(types));
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, types);
         // The caller gets the wrapper, so iterating or closing the returned ResultSet goes
         // through SpyResultSet rather than directly to the driver.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The no-argument overload; getSchemas(String, String) further down is a separate method with
    * its own header and argument lines.
    */
   public final ResultSet getSchemas() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSchemas()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getSchemas();
         // A null result skips wrapping and is returned as null, so the caller must still check
         // for null as with the driver.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * No arguments are logged. The driver's ResultSet, if not null, is wrapped with this class's
    * spyLogger so that reads from it are traced.
    */
   public final ResultSet getCatalogs() throws SQLException
   {
      spyLogger.println("\n" + this + ".getCatalogs()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getCatalogs();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The result is wrapped before the OK line, so the log shows the wrapper's text for the
    * returned object.
    */
   public final ResultSet getTableTypes() throws SQLException
   {
      spyLogger.println("\n" + this + ".getTableTypes()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getTableTypes();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Patterns are logged exactly as passed, including null, before enter. The wrapper does not
    * interpret wildcard characters and leaves them to the driver.
    */
   public final ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("tableNamePattern = " + tableNamePattern);
      spyLogger.println("columnNamePattern = " + columnNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // If the driver returns normally but wrapping fails, leave still runs exactly once, in
         // the catch, since the success-path leave comes after the try.
         retval = realDatabaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Here schema and table are logged under those plain names, and only columnNamePattern carries
    * the word pattern, matching the parameter names of this method.
    */
   public final ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      spyLogger.println("columnNamePattern = " + columnNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Three arguments are logged in signature order, then the wrapped result is returned; a null
    * from the driver stays null.
    */
   public final ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("tableNamePattern = " + tableNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getTablePrivileges(catalog, schemaPattern, tableNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * scope is logged as a raw int and nullable as true or false, for example "scope = 1" and
    * "nullable = false"; both go to the driver unchanged.
    */
   public final ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
   {
      spyLogger.println("\n" + this + ".getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      spyLogger.println("scope = " + scope);
      spyLogger.println("nullable = " + nullable);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable);
         // As in every ResultSet getter here, the SpyResultSet receives null as its third argument
         // and shares this object's spyLogger.
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * catalog, schema and table are logged one per line and passed to the driver untouched; the
    * wrapper checks none of them.
    */
   public final ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
   {
      spyLogger.println("\n" + this + ".getVersionColumns(String catalog, String schema, String table)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getVersionColumns(catalog, schema, table);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A null table name is logged as "table = null" and still passed on, so any rejection comes
    * from the driver and travels through spyLogger.sqlException.
    */
   public final ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
   {
      spyLogger.println("\n" + this + ".getPrimaryKeys(String catalog, String schema, String table)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver's result is wrapped so that row-by-row reads of it are traced by SpyResultSet; a
    * null result is passed back unwrapped.
    */
   public final ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
   {
      spyLogger.println("\n" + this + ".getImportedKeys(String catalog, String schema, String table)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getImportedKeys(catalog, schema, table);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Takes the same three argument lines as getImportedKeys, but the two are separate driver calls
    * and separate traces with no shared result.
    */
   public final ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
   {
      spyLogger.println("\n" + this + ".getExportedKeys(String catalog, String schema, String table)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getExportedKeys(catalog, schema, table);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Six arguments give six parameter lines, the parent values first and the foreign values after,
    * matching the order in the header.
    */
   public final ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
   {
      spyLogger.println("\n" + this + ".getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)");
      spyLogger.println("parentCatalog = " + parentCatalog);
      spyLogger.println("parentSchema = " + parentSchema);
      spyLogger.println("parentTable = " + parentTable);
      spyLogger.println("foreignCatalog = " + foreignCatalog);
      spyLogger.println("foreignSchema = " + foreignSchema);
      spyLogger.println("foreignTable = " + foreignTable);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         // All six values are forwarded in the order received, so the driver sees the same parent
         // and foreign split that the log shows.
         retval = realDatabaseMetaData.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Takes no arguments; the driver's result is wrapped when not null, so reading the type rows is
    * traced.
    */
   public final ResultSet getTypeInfo() throws SQLException
   {
      spyLogger.println("\n" + this + ".getTypeInfo()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getTypeInfo();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The two booleans are logged as "unique = true" or "unique = false" and likewise for
    * approximate before the call, then passed unchanged to the driver.
    */
   public final ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
   {
      spyLogger.println("\n" + this + ".getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schema = " + schema);
      spyLogger.println("table = " + table);
      spyLogger.println("unique = " + unique);
      spyLogger.println("approximate = " + approximate);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getIndexInfo(catalog, schema, table, unique, approximate);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * type is logged as a raw int and forwarded unchanged; a call with 5 writes "type = 5", and the
    * wrapper does not validate the value.
    */
   public final boolean supportsResultSetType(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsResultSetType(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsResultSetType(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Two ints are logged on two lines, type first and concurrency second, matching the argument
    * order passed to the driver.
    */
   public final boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsResultSetConcurrency(int type, int concurrency)");
      spyLogger.println("type = " + type);
      spyLogger.println("concurrency = " + concurrency);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsResultSetConcurrency(type, concurrency); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The nine visibility and detection queries from here to insertsAreDetected each log one type
    * line and return the driver's boolean for that type.
    */
   public final boolean ownUpdatesAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".ownUpdatesAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.ownUpdatesAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Asking about the same type through ownUpdatesAreVisible and through this method makes two
    * independent driver calls; nothing is shared between them.
    */
   public final boolean ownDeletesAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".ownDeletesAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.ownDeletesAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * An unsupported type is not filtered here. The int is forwarded, and the driver either answers
    * or throws, with a throw going through spyLogger.sqlException.
    */
   public final boolean ownInsertsAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".ownInsertsAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.ownInsertsAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Visibility of other transactions' changes is asked of the driver alone; the wrapper has no
    * view of other connections.
    */
   public final boolean othersUpdatesAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".othersUpdatesAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.othersUpdatesAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * "type = n" is logged before enter, so the argument appears in the log even if the driver call
    * fails.
    */
   public final boolean othersDeletesAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".othersDeletesAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.othersDeletesAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The argument is concatenated as a decimal int; the wrapper does not map it to a constant
    * name.
    */
   public final boolean othersInsertsAreVisible(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".othersInsertsAreVisible(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.othersInsertsAreVisible(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Detection queries are separate from the visibility queries above; for the same type, the
    * wrapper derives neither answer from the other.
    */
   public final boolean updatesAreDetected(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".updatesAreDetected(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.updatesAreDetected(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The returned flag is the driver's answer for the given type, printed and returned unchanged.
    */
   public final boolean deletesAreDetected(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".deletesAreDetected(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.deletesAreDetected(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Last of the nine type-based flags; like the others, it has a single int argument line and no
    * caching.
    */
   public final boolean insertsAreDetected(int type) throws SQLException
   {
      spyLogger.println("\n" + this + ".insertsAreDetected(int type)");
      spyLogger.println("type = " + type);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.insertsAreDetected(type); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A no-argument pass-through; the answer does not change how this wrapper handles anything
    * else.
    */
   public final boolean supportsBatchUpdates() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsBatchUpdates()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsBatchUpdates(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The int[] of types is printed with Arrays.toString, so an array of 1 and 2 logs as "types =
    * [1, 2]" and null logs as "types = null".
    */
   public final ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
   {
      spyLogger.println("\n" + this + ".getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("typeNamePattern = " + typeNamePattern);
      spyLogger.println("types = " + Arrays.toString(types));
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returns the connection stored at construction, so code that climbs from this metadata back to
    * a connection stays on the object the creator supplied.
    */
   public final Connection getConnection() throws SQLException
   {
      spyLogger.println("\n" + this + ".getConnection()");
      Connection retval;
      spyLogger.enter();
      // The driver's getConnection still runs, so its failures surface through the usual catch.
      // Its result is discarded, and the connection field becomes retval.
      try { realDatabaseMetaData.getConnection();  retval = connection; }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      // The OK line prints the stored connection, so the log shows the same object the caller
      // receives, not the driver's.
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returned as the driver's boolean; the wrapper neither creates nor tracks savepoints.
    */
   public final boolean supportsSavepoints() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsSavepoints()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsSavepoints(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A no-argument pass-through; the answer is the driver's and is not applied anywhere in this
    * class.
    */
   public final boolean supportsNamedParameters() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsNamedParameters()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsNamedParameters(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver is asked on every call, and the boolean is echoed as "OK (true)" or "OK (false)"
    * before it is returned.
    */
   public final boolean supportsMultipleOpenResults() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsMultipleOpenResults()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsMultipleOpenResults(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A driver failure yields no OK line; leave runs and then the exception built by
    * spyLogger.sqlException is thrown.
    */
   public final boolean supportsGetGeneratedKeys() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsGetGeneratedKeys()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsGetGeneratedKeys(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Three arguments are logged, then the result is wrapped in a SpyResultSet when the driver
    * returns one.
    */
   public final ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("typeNamePattern = " + typeNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getSuperTypes(catalog, schemaPattern, typeNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Same argument shape as getSuperTypes, but with a table pattern in place of a type pattern;
    * the two calls are traced separately.
    */
   public final ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSuperTables(String catalog, String schemaPattern, String tableNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("tableNamePattern = " + tableNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getSuperTables(catalog, schemaPattern, tableNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Four pattern arguments are logged in signature order before enter, and a non-null result
    * comes back wrapped.
    */
   public final ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("typeNamePattern = " + typeNamePattern);
      spyLogger.println("attributeNamePattern = " + attributeNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The holdability argument is logged as a raw int, then forwarded unchanged; the wrapper does
    * not check it against getResultSetHoldability.
    */
   public final boolean supportsResultSetHoldability(int holdability) throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsResultSetHoldability(int holdability)");
      spyLogger.println("holdability = " + holdability);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsResultSetHoldability(holdability); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returned as a raw int from the driver; the wrapper does not compare it with anything passed
    * to supportsResultSetHoldability.
    */
   public final int getResultSetHoldability() throws SQLException
   {
      spyLogger.println("\n" + this + ".getResultSetHoldability()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getResultSetHoldability(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Unlike getDriverMajorVersion, this method declares SQLException, so a failure takes the
    * sqlException path instead of the asterisk line and plain rethrow.
    */
   public final int getDatabaseMajorVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDatabaseMajorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDatabaseMajorVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Paired with getDatabaseMajorVersion, but each is a separate driver call; a database reporting
    * minor version 2 logs "OK (2)".
    */
   public final int getDatabaseMinorVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getDatabaseMinorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getDatabaseMinorVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The JDBC version reported is the driver's, not anything about this spy layer, since the call
    * is plainly delegated.
    */
   public final int getJDBCMajorVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getJDBCMajorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getJDBCMajorVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Traced with the Throwable path like the other SQLException-declaring getters, so the caller
    * never sees a raw RuntimeException from here.
    */
   public final int getJDBCMinorVersion() throws SQLException
   {
      spyLogger.println("\n" + this + ".getJDBCMinorVersion()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getJDBCMinorVersion(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The SQLSTATE type is logged as a raw int; no name is attached to the number.
    */
   public final int getSQLStateType() throws SQLException
   {
      spyLogger.println("\n" + this + ".getSQLStateType()");
      int retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getSQLStateType(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver's answer passes through unchanged; this wrapper handles no locators itself.
    */
   public final boolean locatorsUpdateCopy() throws SQLException
   {
      spyLogger.println("\n" + this + ".locatorsUpdateCopy()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.locatorsUpdateCopy(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Returned as the driver reports it; no statements are pooled or tracked by this class.
    */
   public final boolean supportsStatementPooling() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsStatementPooling()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsStatementPooling(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The enum constant is returned as received and logged through its toString; a null from the
    * driver is returned as null and logged as "OK (null)".
    */
   public final RowIdLifetime getRowIdLifetime() throws SQLException
   {
      spyLogger.println("\n" + this + ".getRowIdLifetime()");
      RowIdLifetime retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.getRowIdLifetime(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The two-argument overload logs catalog and schemaPattern before the call; its header differs
    * from the no-argument getSchemas, so the two can be told apart in the log.
    */
   public final ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getSchemas(String catalog, String schemaPattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getSchemas(catalog, schemaPattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The driver's boolean is returned as is, with the usual header and OK line around the call.
    */
   public final boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
   {
      spyLogger.println("\n" + this + ".supportsStoredFunctionsUsingCallSyntax()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.supportsStoredFunctionsUsingCallSyntax(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * The answer describes the driver only. This class does not close or track the SpyResultSet
    * objects it hands out.
    */
   public final boolean autoCommitFailureClosesAllResultSets() throws SQLException
   {
      spyLogger.println("\n" + this + ".autoCommitFailureClosesAllResultSets()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.autoCommitFailureClosesAllResultSets(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Takes no arguments; a non-null result is wrapped with the shared logger, so reading the
    * property rows is traced.
    */
   public final ResultSet getClientInfoProperties() throws SQLException
   {
      spyLogger.println("\n" + this + ".getClientInfoProperties()");
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getClientInfoProperties();
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Three arguments are logged, including any null catalog or pattern as "null", and the wrapped
    * result is returned.
    */
   public final ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getFunctions(String catalog, String schemaPattern, String functionNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("functionNamePattern = " + functionNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getFunctions(catalog, schemaPattern, functionNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Four arguments give four parameter lines before enter; the result is wrapped only when the
    * driver returns one.
    */
   public final ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("functionNamePattern = " + functionNamePattern);
      spyLogger.println("columnNamePattern = " + columnNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Logged and wrapped like getColumns. The pattern strings are forwarded untouched, so wildcard
    * handling rests entirely with the driver.
    */
   public final ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
   {
      spyLogger.println("\n" + this + ".getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)");
      spyLogger.println("catalog = " + catalog);
      spyLogger.println("schemaPattern = " + schemaPattern);
      spyLogger.println("tableNamePattern = " + tableNamePattern);
      spyLogger.println("columnNamePattern = " + columnNamePattern);
      ResultSet retval;
      spyLogger.enter();
      try
      {
         retval = realDatabaseMetaData.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
         if (retval != null)
            retval = new SpyResultSet(retval, spyLogger, null);
      }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * A plain boolean pass-through; the wrapper adds nothing to how generated keys are returned
    * elsewhere.
    */
   public final boolean generatedKeyAlwaysReturned() throws SQLException
   {
      spyLogger.println("\n" + this + ".generatedKeyAlwaysReturned()");
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.generatedKeyAlwaysReturned(); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Delegated straight to the driver and not wrapped here, so calls on the returned object do not
    * pass through this class and are not traced by it.
    */
   public final <T> T unwrap(Class<T> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   /**
    * Answers for the driver object only, because iface goes to the driver unchanged; this wrapper
    * adds no answer of its own for its own type.
    */
   public final boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException
   {
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      try { retval = realDatabaseMetaData.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Builds the text only from id, so producing a header never touches the driver or the
      // logger.
      return "DatabaseMetaData[" + id + "]";
   }
}
