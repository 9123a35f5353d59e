/*
 * Wraps a character Reader so that its close, ready, mark, markSupported, read, reset and skip
 * calls are logged through a SpyLogger around a delegated call to the wrapped reader. Each of
 * these logs the call and its arguments, calls enter, delegates, then calls leave and logs the
 * result. IOExceptions, runtime exceptions and errors are written between asterisks, have their
 * stack trace refilled at the wrapper and are rethrown as the same object, with leave called
 * first. The single-character read logs its call and result only when logSingleRead is set, which
 * keeps per-character reads out of the log unless asked for.
 */
package macromedia.jdbcspy;

import java.io.IOException;
import java.io.Reader;

/**
 * Package-private, so instances are made by other classes in this package, each supplying the
 * logger.
 */
class SpyReader extends Reader
{
   private static String footprint = "$Revision:   1.2.1.0  $";

   /**
    * Every overridden method delegates here; it is set once in the constructor.
    */
   private Reader realReader;

   private SpyLogger spyLogger;

   /**
    * Number of this instance, shown by toString.
    */
   private int id;

   /**
    * Class-wide counter, changed only under the class lock.
    */
   private static int Id = 0;

   SpyReader(Reader realReader, SpyLogger spyLogger)
   {
      this.realReader = realReader;
      this.spyLogger = spyLogger;
      // Incrementing under the class monitor gives each reader a distinct id, starting at 1.
      synchronized (SpyReader.class) { id = ++Id; }
   }

   //  java.io.Reader methods  --------------------------------------------------
   //
   public final void close() throws IOException
   {
      spyLogger.println("\n" + this + ".close()");

      // Each exit path below calls leave once to match this enter.
      spyLogger.enter();
      try
      {
         realReader.close();
      }
      catch (IOException e) {
         // fillInStackTrace replaces the recorded stack with the current one, so the rethrown
         // exception's trace starts in this wrapper method rather than inside the wrapped reader.
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         // Only a checked throwable other than IOException can reach this branch; it is passed to
         // sqlException, whose result is discarded, and a new Error with no message is thrown in
         // its place.
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean ready() throws IOException
   {
      spyLogger.println("\n" + this + ".ready()");
      boolean retval;

      spyLogger.enter();
      try
      {
         retval = realReader.ready();
      }
      catch (IOException e) {
         // The same catch sequence guards every delegating method below, so failures are logged in
         // one form throughout.
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void mark(int readAheadLimit) throws IOException
   {
      spyLogger.println("\n" + this + ".mark(int readAheadLimit)");
      spyLogger.println("readAheadLimit = " + readAheadLimit);

      spyLogger.enter();
      try
      {
         realReader.mark(readAheadLimit);
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final boolean markSupported()
   {
      spyLogger.println("\n" + this + ".markSupported()");
      boolean retval;

      spyLogger.enter();
      // This call has no try block, so it goes straight to the wrapped reader between enter and
      // leave.
      retval = realReader.markSupported();
      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int read() throws IOException
   {
      // Guarded by logSingleRead because this overload returns one character per call; the enter
      // and leave pair below still runs every time.
      if (spyLogger.logSingleRead)
         spyLogger.println("\n" + this + ".read()");
      int retval;

      spyLogger.enter();
      try
      {
         // The value is a character from 0 to 65535, or -1 at end of stream, and is logged
         // unchanged.
         retval = realReader.read();
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      if (spyLogger.logSingleRead)
         spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int read(char cbuf[]) throws IOException
   {
      spyLogger.println("\n" + this + ".read(char[] cbuf)");
      // Only the buffer length is logged, not its contents; a null buffer is logged as such and
      // still passed on, where the wrapped reader raises the failure.
      if (cbuf != null)
         spyLogger.println("cbuf.length = " + cbuf.length);
      else
         spyLogger.println("cbuf = null");
      int retval;

      spyLogger.enter();
      try
      {
         retval = realReader.read(cbuf);
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      // The result is the number of chars read, or -1 at end of stream; a reader with no data left
      // logs "OK (-1)".
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final int read(char cbuf[], int off, int len) throws IOException
   {
      spyLogger.println("\n" + this + ".read(char[] cbuf, int off, int len)");
      if (cbuf != null)
         spyLogger.println("cbuf.length = " + cbuf.length);
      else
         spyLogger.println("cbuf = null");
      // off and len are logged as given; a bad range is rejected by the wrapped reader, and its
      // exception is logged and rethrown by the catches below.
      spyLogger.println("off = " + off);
      spyLogger.println("len = " + len);
      int retval;

      spyLogger.enter();
      try
      {
         retval = realReader.read(cbuf, off, len);
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   public final void reset() throws IOException
   {
      spyLogger.println("\n" + this + ".reset()");

      spyLogger.enter();
      try
      {
         // A reset without a prior mark, or past the read-ahead limit, fails in the wrapped reader
         // and is reported through the IOException branch.
         realReader.reset();
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK");
   }

   public final long skip(long n) throws IOException
   {
      spyLogger.println("\n" + this + ".skip(long n)");
      spyLogger.println("n = " + n);
      long retval;

      spyLogger.enter();
      try
      {
         // The result can be smaller than n when the stream ends first: skip(100) with 40
         // characters left logs "OK (40)".
         retval = realReader.skip(n);
      }
      catch (IOException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (RuntimeException e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Error e) {
         spyLogger.leave();  spyLogger.println("***"+e.toString()+"***");  e.fillInStackTrace();  throw e;
      }
      catch (Throwable e) {
         spyLogger.leave();  spyLogger.sqlException(e);  throw new Error();
      }

      spyLogger.leave();
      spyLogger.println("OK (" + retval + ")");
      return retval;
   }

   //  Test Methods  ------------------------------------------------------------
   //
   public final String toString()
   {
      // Example: the fifth reader created prints as Reader[5]; the counter is separate from the
      // other wrappers' counters.
      return "Reader[" + id + "]";
   }
}
