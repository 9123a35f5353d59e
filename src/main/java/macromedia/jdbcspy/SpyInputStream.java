/*
 * Wraps an InputStream so every call is logged to a SpyLogger before it is passed on: the call and
 * its arguments are printed, enter() and leave() bracket the delegate call, and the result or
 * exception follows. Each wrapper takes a number from a static counter at construction and names
 * itself InputStream[n] in every line, so lines from several streams can be told apart. Exceptions
 * are logged and rethrown as the same object; only the byte-at-a-time read can be silenced,
 * through spyLogger.logSingleRead.
 */
package macromedia.jdbcspy;

import java.io.IOException;
import java.io.InputStream;

class SpyInputStream extends InputStream
{
    private static String footprint = "$Revision:   1.2.1.0  $";


    SpyInputStream(InputStream realInputStream, SpyLogger spyLogger)
    {

      this.realInputStream = realInputStream;
      this.spyLogger = spyLogger;
      // Id is shared by all wrappers and incremented under the class lock, so two streams built at
      // once get distinct numbers; the first is 1.
      synchronized (SpyInputStream.class) { id = ++(Id); }
    }

    public final int available() throws IOException
    {
      spyLogger.println("\n" + this + ".available()");
      spyLogger.enter();

      int retval;
      try
      {
        retval = realInputStream.available();
      }
      catch (IOException e)
      {
        // leave() runs on every exit path, so each enter() is matched whether the delegate returns
        // or throws.
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        // fillInStackTrace replaces the throwable's recorded stack with the current one, which
        // points into this wrapper rather than where the delegate failed.
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        // Reached only by a checked throwable other than IOException, which the delegate does not
        // declare; it is passed to spyLogger.sqlException and replaced by a new Error, as this
        // method may throw only IOException or unchecked types.
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final void close() throws IOException
    {
      spyLogger.println("\n" + this + ".close()");
      spyLogger.enter();

      try
      {
        // Same logging and rethrow pattern as available, with no result to print.
        realInputStream.close();
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK");
    }

    public final void mark(int readlimit)
    {
      spyLogger.println("\n" + this + ".mark(int readlimit)");
      spyLogger.println("readlimit = " + readlimit);
      spyLogger.enter();

      // mark and markSupported declare no checked exception, so they delegate without a catch and
      // log only call and result.
      realInputStream.mark(readlimit);
      spyLogger.leave();

      spyLogger.println("OK");
    }

    public final boolean markSupported()
    {
      spyLogger.println("\n" + this + ".markSupported()");
      spyLogger.enter();
      boolean val = realInputStream.markSupported();

      spyLogger.leave();

      spyLogger.println("OK (" + val + ")");
      return val;
    }

    public final int read() throws IOException
    {
      // Single-byte reads are logged only when logSingleRead is set, as a loop over read() would
      // otherwise add two lines per byte; enter() and leave() run either way.
      if (spyLogger.logSingleRead)
         spyLogger.println("\n" + this + ".read()");
      spyLogger.enter();

      int retval;
      try
      {
        retval = realInputStream.read();
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      if (spyLogger.logSingleRead)
        spyLogger.println("OK (" + retval + ")");
      // retval is the byte as 0 to 255, or -1 at end of stream.
      return retval;
    }

    public final int read(byte b[]) throws IOException
    {
      spyLogger.println("\n" + this + ".read(byte b[])");

      // Only the array's length is logged, never its contents; a null array is noted and still
      // passed on, so any exception the delegate raises for it goes through the RuntimeException
      // branch.
      if ( b != null )
        spyLogger.println("b.length = " + b.length);
      else
        spyLogger.println("b = null");
      spyLogger.enter();

      int retval;
      try
      {
        retval = realInputStream.read(b);
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final int read(byte b[], int off, int len) throws IOException
    {
      spyLogger.println("\n" + this + ".read(byte b[], int off, int len)");

      if ( b != null )
        spyLogger.println("b.length = " + b.length);
      else
        spyLogger.println("b = null");
      // off and len are logged as given, before the delegate checks them against b.length; retval
      // is the count read, or -1 at end of stream.
      spyLogger.println("off = " + off);
      spyLogger.println("len = " + len);
      spyLogger.enter();

      int retval;
      try
      {
        retval = realInputStream.read(b, off, len);
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    /**
     * Synchronized on this wrapper, as InputStream.reset is; an IOException from a delegate
     * without a usable mark goes through the first catch.
     */
    public final synchronized void reset() throws IOException
    {
      spyLogger.println("\n" + this + ".reset()");
      spyLogger.enter();

      try
      {
        realInputStream.reset();
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK");
    }

    public final long skip(long n) throws IOException
    {
      spyLogger.println("\n" + this + ".skip(long n)");
      spyLogger.println("n = " + n);
      spyLogger.enter();

      long retval;
      try
      {
        // retval may be less than n, including 0, and is logged as returned.
        retval = realInputStream.skip(n);
      }
      catch (IOException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (RuntimeException e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Error e)
      {
        spyLogger.leave();

        spyLogger.println("***" + e.toString() + "***");
        e.fillInStackTrace();
        throw (e);
      }
      catch (Throwable e)
      {
        spyLogger.leave();

        spyLogger.sqlException(e);
        throw new Error();
        }
      spyLogger.leave();

      spyLogger.println("OK (" + retval + ")");
      return retval;
    }

    public final String toString()
    {
      // Used as the prefix of every logged call.
      return "InputStream[" + id + "]";
    }

    private InputStream realInputStream;
    private SpyLogger spyLogger;
    /**
     * Fixed at construction from Id.
     */
    private int id;
    /**
     * Last number handed out; only the constructor changes it, under the class lock.
     */
    private static int Id = 0;
}
