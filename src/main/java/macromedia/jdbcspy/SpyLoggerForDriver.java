package macromedia.jdbcspy;

import java.io.PrintWriter;
import java.sql.DriverManager;

/** The logger of SpyDriver and of a SpyAttributes URL: without a log option it writes to DriverManager's log writer. */
public class SpyLoggerForDriver extends SpyLogger
{
   PrintWriter getDefaultWriter()
   {
      return DriverManager.getLogWriter();
   }
}
