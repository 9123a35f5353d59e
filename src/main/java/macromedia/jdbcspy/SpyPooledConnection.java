/*
 * Wraps a driver's PooledConnection so pool operations are logged through a
 * SpyLoggerForDataSource, and each Connection it hands out is itself wrapped in a SpyConnection.
 * When the logger's logCEL flag is set, connection event listeners are wrapped in
 * SpyConnectionEventListener objects kept in a map keyed by the caller's listener, so a later
 * remove can find the wrapper that was registered with the driver. Statement event listeners are
 * passed through unwrapped. The vendor extension methods forward only when the wrapped object
 * implements the matching interface, and otherwise throw SQLException.
 */
package macromedia.jdbcspy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class SpyPooledConnection
   implements javax.sql.PooledConnection,
              com.ellefen.jdbc.extensions.ExtEmbeddedConnection,
              com.ellefen.jdbc.extensions.SlExtensionInterface,
              com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection,
              com.merant.SlExtensionInterface
{
   private static String footprint =  "$Revision:   1.3.1.0  $";

   //  instance variable section ------------------------------------------------
   //
   protected PooledConnection realPooledConnection;

   /**
    * Typed as the data source logger because its logCEL flag decides how connection event
    * listeners are registered.
    */
   protected SpyLoggerForDataSource spyLogger;

   /**
    * Maps each caller listener to its wrapper; it exists only when logCEL was true at
    * construction, and add and remove touch it only when logCEL is true.
    */
   protected Hashtable hash;

   /**
    * Number of this instance, assigned from the class counter and shown by toString.
    */
   private int id;

   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   protected SpyPooledConnection()
   {
   }

   /**
    * spyLogger must not be null, since its flag is read right away.
    */
   public SpyPooledConnection(PooledConnection realPooledConnection,
                              SpyLoggerForDataSource spyLogger)
   {
      this.realPooledConnection = realPooledConnection;
      this.spyLogger = spyLogger;
      // Without logCEL no map is built and listeners go to the driver as given.
      if (spyLogger.logCEL)
         hash = new java.util.Hashtable();
      // Incrementing under the class monitor gives each wrapper a distinct id, starting at 1.
      synchronized (SpyPooledConnection.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  javax.sql.PooledConnection  ----------------------------------------------
   //
   public final Connection getConnection() throws SQLException
   {
      spyLogger.println("\n" + this + ".getConnection()");
      Connection javaConnection;
      try
      {
         // Any failure from the driver is converted through sqlException; this class makes no
         // enter or leave calls around its delegation.
         javaConnection = realPooledConnection.getConnection();
      }
      catch (Throwable e)
      {
         throw spyLogger.sqlException(e);
      }
      // A new SpyConnection is made on every call, so two calls return two distinct wrapper
      // objects even if the driver hands back the same connection.
      Connection myConnection = new SpyConnection(javaConnection, spyLogger);
      spyLogger.println("OK (" + myConnection + ")");
      return myConnection;
   }

   public final void close() throws SQLException
   {
      spyLogger.println("\n" + this + ".close()");

      try
      {
         realPooledConnection.close();
      }
      catch (Throwable e)
      {
         throw spyLogger.sqlException(e);
      }

      spyLogger.println("OK");
   }

   public void addConnectionEventListener(ConnectionEventListener listener)
   {
      spyLogger.println("\n" + this + ".addConnectionEventListener(ConnectionEventListener connectionEventListener)");
      if (spyLogger.logCEL)
      {
         SpyConnectionEventListener spyConnectionEventListener =
            (SpyConnectionEventListener)hash.get(listener);
         // Adding the same listener twice reuses its first wrapper, so the driver receives the
         // same object both times and a single remove with that listener finds it; Hashtable
         // rejects a null key, so a null listener throws NullPointerException at the lookup.
         if (spyConnectionEventListener == null)
         {
            spyConnectionEventListener = new SpyConnectionEventListener(listener, this, spyLogger);
            hash.put(listener, spyConnectionEventListener);
         }

         spyLogger.println("connectionEventListener = " + spyConnectionEventListener + " = " + listener);

         // The driver holds the wrapper, so its events reach the caller's listener through
         // SpyConnectionEventListener.
         realPooledConnection.addConnectionEventListener(spyConnectionEventListener);
      }
      else
         realPooledConnection.addConnectionEventListener(listener);
      spyLogger.println("OK");
   }

   public void removeConnectionEventListener(ConnectionEventListener listener)
   {
      spyLogger.println("\n" + this + ".removeConnectionEventListener(ConnectionEventListener connectionEventListener)");
      if (spyLogger.logCEL)
      {
         SpyConnectionEventListener spyConnectionEventListener =
            (SpyConnectionEventListener)hash.get(listener);
         if (spyConnectionEventListener == null)
         {
            // A listener with no map entry is passed to the driver as given instead of a wrapper.
            spyLogger.println("connectionEventListener = (not registered) " + listener);
            realPooledConnection.removeConnectionEventListener(listener);
            spyLogger.println("OK");
            return;
         }

         spyLogger.println("connectionEventListener = " + spyConnectionEventListener);

         // The driver holds the wrapper rather than the caller's listener, so the wrapper is
         // removed from the driver first and the map entry dropped afterwards.
         realPooledConnection.removeConnectionEventListener(spyConnectionEventListener);
         hash.remove(listener);
      }
      else
         realPooledConnection.removeConnectionEventListener(listener);
      spyLogger.println("OK");
   }

   public void addStatementEventListener(StatementEventListener listener)
   {
      spyLogger.println("\n" + this + ".addStatementEventListener(StatementEventListener listener)");
      spyLogger.println("listener = " + listener);
      // Statement listeners are never wrapped, regardless of logCEL.
      realPooledConnection.addStatementEventListener(listener);
      spyLogger.println("OK");
   }

   public void removeStatementEventListener(StatementEventListener listener)
   {
      spyLogger.println("\n" + this + ".removeStatementEventListener(StatementEventListener listener)");
      spyLogger.println("listener = " + listener);
      realPooledConnection.removeStatementEventListener(listener);
      spyLogger.println("OK");
   }

   // ---------------------------------------------------------------------------
   //
   // com.ellefen.jdbc.extensions.ExtEmbeddedConnection, com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection
   //
   public boolean unlock(String unlockCode) throws SQLException
   {
      // The ellefen interface is tested before the merant one, so a driver implementing both is
      // called through the first.
      if (realPooledConnection instanceof com.ellefen.jdbc.extensions.ExtEmbeddedConnection)
         return ((com.ellefen.jdbc.extensions.ExtEmbeddedConnection)realPooledConnection).unlock(unlockCode);
      if (realPooledConnection instanceof com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)
         return ((com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection)realPooledConnection).unlock(unlockCode);
      throw new SQLException("This method cannot be called on this driver");
   }


   // ---------------------------------------------------------------------------
   //
   // com.ellefen.jdbc.extensions.SlExtensionInterface, com.merant.SlExtensionInterface
   //
   public void setApplicationId(String applicationId) throws SQLException
   {
      // Same order as unlock: ellefen first, then merant, else SQLException.
      if (realPooledConnection instanceof com.ellefen.jdbc.extensions.SlExtensionInterface)
         ((com.ellefen.jdbc.extensions.SlExtensionInterface)realPooledConnection).setApplicationId(applicationId);
      else if (realPooledConnection instanceof com.merant.SlExtensionInterface)
         ((com.merant.SlExtensionInterface)realPooledConnection).setApplicationId(applicationId);
      else
         throw new SQLException("This method cannot be called on this driver");
   }

   public void setOemId(String oemId) throws SQLException
   {
      // Only the merant interface is checked here, so a driver implementing just the ellefen
      // interface gets the SQLException.
      if (realPooledConnection instanceof com.merant.SlExtensionInterface)
         ((com.merant.SlExtensionInterface)realPooledConnection).setOemId(oemId);
      else
         throw new SQLException("This method cannot be called on this driver");
   }




   //  Test Methods  ------------------------------------------------------------
   //
   public String toString()
   {
      // Example: the second wrapper created prints as PooledConnection[2].
      return "PooledConnection[" + id + "]";
   }
}
