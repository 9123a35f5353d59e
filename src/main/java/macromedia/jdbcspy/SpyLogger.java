package macromedia.jdbcspy;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Writes the spy log. Options (names compared without case): log = the file the log is appended to,
 * logSingleRead and logCEL = true/false. Without a log option the log goes to getDefaultWriter().
 * Each enter() indents the lines logged until the matching leave(). While logging is disabled
 * (ExtLogControl on the connection) no line is written.
 */
public class SpyLogger
{
   //  instance variable section ------------------------------------------------
   //
   boolean logSingleRead;

   boolean logCEL;

   boolean enableLogging = true;

   private String logName;

   private PrintWriter logWriter;

   private int depth;

   //  methods  -----------------------------------------------------------------
   //
   PrintWriter getDefaultWriter()
   {
      return null;
   }

   public synchronized void setOptions(Properties options) throws SQLException
   {
      for (Enumeration keys = options.keys(); keys.hasMoreElements(); )
      {
         String key = (String)keys.nextElement();
         String value = options.getProperty(key).trim();
         if (key.trim().equalsIgnoreCase("logSingleRead"))
            logSingleRead = value.equalsIgnoreCase("true");
         else if (key.trim().equalsIgnoreCase("logCEL"))
            logCEL = value.equalsIgnoreCase("true");
         else if (key.trim().equalsIgnoreCase("log") && !value.equals(logName))
         {
            try
            {
               PrintWriter writer = new PrintWriter(new FileWriter(value, true));
               if (logWriter != null)
                  logWriter.close();
               logWriter = writer;
               logName = value;
            }
            catch (IOException e)
            {
               throw new SQLException("SpyLogger: cannot open the log " + value + ": " + e.getMessage());
            }
         }
      }
   }

   public synchronized void println(String s)
   {
      PrintWriter writer = (logWriter != null) ? logWriter : getDefaultWriter();
      if (writer == null || !enableLogging)
         return;
      int start = 0;
      for (int end; start <= s.length(); start = end + 1)
      {
         end = s.indexOf('\n', start);
         if (end == -1)
            end = s.length();
         if (end > start)
            for (int i = 0; i < depth; i++)
               writer.print("   ");
         writer.println(s.substring(start, end));
      }
      writer.flush();
   }

   synchronized void enter()
   {
      depth++;
   }

   synchronized void leave()
   {
      if (depth > 0)
         depth--;
   }

   /** Logs t and returns it as the SQLException to throw; a RuntimeException or Error is rethrown as it is. */
   public SQLException sqlException(Throwable t)
   {
      println("***" + t.toString() + "***");
      if (t instanceof SQLException)
         return (SQLException)t;
      if (t instanceof RuntimeException)
         throw (RuntimeException)t;
      if (t instanceof Error)
         throw (Error)t;
      return new SQLException(t.toString(), null, 0, t);
   }
}
