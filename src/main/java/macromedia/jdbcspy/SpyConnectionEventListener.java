/*
 * Sits between a pooled connection and the listener registered on it. Both callbacks log a header,
 * call enter, and forward a new ConnectionEvent carrying the original SQLException to the real
 * listener. They then call leave and log OK. A RuntimeException from the real listener is logged
 * between asterisks after leave and rethrown unchanged.
 */
package macromedia.jdbcspy;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/** Logs the events of a spied pooled connection and hands them on with the SpyPooledConnection as their source. */
class SpyConnectionEventListener implements ConnectionEventListener
{
   //  instance variable section ------------------------------------------------
   //
   private ConnectionEventListener realListener;

   private SpyPooledConnection spyPooledConnection;

   private SpyLoggerForDataSource spyLogger;

   private int id;

   /**
    * Shared by all instances. The constructor bumps it under the class lock, so ids start at 1 and
    * the third listener prints as ConnectionEventListener[3].
    */
   private static int Id = 0;

   //  setup  -------------------------------------------------------------------
   //
   SpyConnectionEventListener(ConnectionEventListener realListener, SpyPooledConnection spyPooledConnection,
                              SpyLoggerForDataSource spyLogger)
   {
      this.realListener = realListener;
      this.spyPooledConnection = spyPooledConnection;
      this.spyLogger = spyLogger;
      synchronized (SpyConnectionEventListener.class) { id = ++Id; }
   }

   //  methods  -----------------------------------------------------------------
   //
   //  javax.sql.ConnectionEventListener  ---------------------------------------
   //
   public final void connectionClosed(ConnectionEvent event)
   {
      spyLogger.println("\n" + this + ".connectionClosed(ConnectionEvent event)");
      spyLogger.enter();
      // A fresh event is needed because the source of a ConnectionEvent is fixed when it is
      // constructed.
      try { realListener.connectionClosed(new ConnectionEvent(spyPooledConnection, event.getSQLException())); }
      catch (RuntimeException e) { spyLogger.leave();  spyLogger.println("***" + e + "***");  throw e; }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final void connectionErrorOccurred(ConnectionEvent event)
   {
      spyLogger.println("\n" + this + ".connectionErrorOccurred(ConnectionEvent event)");
      // Only the error callback logs the exception. The line reads "event.getSQLException() =
      // null" when the event carries none.
      spyLogger.println("event.getSQLException() = " + event.getSQLException());
      spyLogger.enter();
      try { realListener.connectionErrorOccurred(new ConnectionEvent(spyPooledConnection, event.getSQLException())); }
      catch (RuntimeException e) { spyLogger.leave();  spyLogger.println("***" + e + "***");  throw e; }
      spyLogger.leave();
      spyLogger.println("OK");
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      return "ConnectionEventListener[" + id + "]";
   }
}
