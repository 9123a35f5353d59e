package macromedia.jdbcspy;

import java.io.PrintWriter;

/** The logger of a data source: without a log option it writes to the data source's log writer. */
public class SpyLoggerForDataSource extends SpyLogger
{
   private PrintWriter dataSourceLogWriter;

   public SpyLoggerForDataSource(PrintWriter dataSourceLogWriter)
   {
      this.dataSourceLogWriter = dataSourceLogWriter;
   }

   PrintWriter getDefaultWriter()
   {
      return dataSourceLogWriter;
   }
}
