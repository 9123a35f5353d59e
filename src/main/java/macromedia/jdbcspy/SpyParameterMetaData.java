/*
 * Wraps a driver's ParameterMetaData so that each call is written to a SpyLogger before and after
 * it is passed on to the wrapped object. Every method follows one pattern: log the call and its
 * argument, call enter, delegate, call leave, then log "OK" with the result. When the wrapped call
 * throws anything, leave is still called before the throwable is handed to sqlException and the
 * returned exception is thrown, so enter and leave stay paired on each path. Instances are
 * numbered in creation order, and toString puts that number in every log line so calls on
 * different instances can be told apart.
 */
package macromedia.jdbcspy;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class SpyParameterMetaData implements java.sql.ParameterMetaData
{
   private static String footprint =  "$Revision:   1.2.1.0  $";
   
   //  instance variable section ------------------------------------------------
   //
   private SpyLogger spyLogger;
   
   /**
    * The object every method delegates to, set once in the constructor and never replaced; if it
    * is null, each call throws NullPointerException inside the try, which the catch passes through
    * sqlException like any driver failure.
    */
   private ParameterMetaData realParameterMetaData;

   /**
    * Number of this instance; it is read only by toString.
    */
   private int id;
   
   /**
    * Class-wide counter shared by all instances, changed only under the class lock in the
    * constructor.
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyParameterMetaData(ParameterMetaData realParameterMetaData, SpyLogger spyLogger)
   {
      this.realParameterMetaData = realParameterMetaData;
      this.spyLogger = spyLogger;
      // Incrementing under the class monitor keeps ids distinct when wrappers are built on several
      // threads: the first instance gets 1, the second 2, and so on.
      synchronized (SpyParameterMetaData.class) { id = ++Id; }
   }
   
   //  methods  -----------------------------------------------------------------
   //
   //  java.sql.ParameterMetaData  ----------------------------------------------
   //
    public final int getParameterCount() throws SQLException
    {
      // The leading newline starts each call on a fresh log line, which reads for example
      // "ParameterMetaData[3].getParameterCount()".
      spyLogger.println("\n" + this + ".getParameterCount()");
      int retval;
      
      // Opens the delegated call; each exit below calls leave once to match it.
      spyLogger.enter();
       
      try
      {
         retval = realParameterMetaData.getParameterCount();
      }
      catch (Throwable e)
      {
         // Catching Throwable means runtime exceptions and errors from the driver are also turned
         // into the exception sqlException returns, after leave closes the enter above.
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }
       
      spyLogger.leave();
      // Written only on success, so a failed call never produces an OK line.
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int isNullable(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".isNullable(int param)");
      // The parameter index is passed on unchecked; an out-of-range index surfaces as the driver's
      // exception through the catch below.
      spyLogger.println("param = " + param);
      int retval;
      
      spyLogger.enter();
       
      try
      {
         retval = realParameterMetaData.isNullable(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }
       
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final boolean isSigned(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".isSigned(int param)");
      spyLogger.println("param = " + param);
      boolean retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.isSigned(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int getPrecision(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getPrecision(int param)");
      spyLogger.println("param = " + param);
      int retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getPrecision(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int getScale(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getScale(int param)");
      spyLogger.println("param = " + param);
      int retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getScale(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int getParameterType(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getParameterType(int param)");
      spyLogger.println("param = " + param);
      int retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getParameterType(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final String getParameterTypeName(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getParameterTypeName(int param)");
      spyLogger.println("param = " + param);
      String retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getParameterTypeName(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final String getParameterClassName(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getParameterClassName(int param)");
      spyLogger.println("param = " + param);
      String retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getParameterClassName(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int getParameterMode(int param) throws SQLException
    {
      spyLogger.println("\n" + this + ".getParameterMode(int param)");
      spyLogger.println("param = " + param);
      int retval;

      spyLogger.enter();

      try
      {
         retval = realParameterMetaData.getParameterMode(param);
      }
      catch (Throwable e)
      {
         spyLogger.leave();
         throw spyLogger.sqlException(e);
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final <T> T unwrap(Class<T> iface) throws SQLException
    {
      spyLogger.println("\n" + this + ".unwrap(Class<T> iface)");
      // The class is logged by string concatenation, so a null iface prints as "null" and still
      // reaches the wrapped object.
      spyLogger.println("iface = " + iface);
      T retval;
      spyLogger.enter();
      try { retval = realParameterMetaData.unwrap(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final boolean isWrapperFor(Class<?> iface) throws SQLException
    {
      spyLogger.println("\n" + this + ".isWrapperFor(Class<?> iface)");
      spyLogger.println("iface = " + iface);
      boolean retval;
      spyLogger.enter();
      try { retval = realParameterMetaData.isWrapperFor(iface); }
      catch (Throwable e) { spyLogger.leave();  throw spyLogger.sqlException(e); }
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Example: the third wrapper created prints as ParameterMetaData[3]; the counter is per
      // class, so a SpyReader can carry the same number.
      return "ParameterMetaData[" + id + "]";
   }
}
