/*
 * Registers a JDBC driver for URLs of the form jdbc:spy:{target-url};options, passes the inner
 * target URL to the other registered drivers and returns their connection wrapped in a
 * SpyConnection that logs through spyLogger. connect, acceptsURL and getPropertyInfo each log the
 * call with passwords masked, bracket the work with enter() and leave(), log the result, and
 * rethrow failures as the exception spyLogger.sqlException returns. decodeURL declines other URLs
 * with null, may load a target driver class, and pushes trailing options into the one logger this
 * driver instance uses for all its calls. main prints the manifest of spy jars found on the class
 * path.
 */
package macromedia.jdbcspy;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class SpyDriver implements Driver
{
    private static String footprint = "$Revision:   1.11.1.1  $";


    /**
     * Registers one instance when the class loads, so DriverManager offers it every URL; a failed
     * registration is only written to DriverManager's log, so loading the class still succeeds.
     */
    static
    {

        try
        {
            DriverManager.registerDriver(new SpyDriver());
        }
        catch(SQLException E)
        {
            DriverManager.println("SpyDriver: DriverManager.registerDriver() failed, " + E);
        }
    }

    /**
     * Prints, after a blank line, the manifest of each class path entry ending in spy.jar,
     * ignoring case; any failure, such as an entry that cannot be opened or has no manifest, is
     * printed and ends the scan.
     */
    public static void main(String[] args)
    {
        JarFile jf = null;
        Manifest mf = null;
        try
        {
            String theClasspath = System.getProperty("java.class.path");

            StringTokenizer tokens = new StringTokenizer(theClasspath, File.pathSeparator);
            while(tokens.hasMoreTokens())
            {
                String token = tokens.nextToken();

                if (token.toLowerCase().endsWith("spy.jar"))
                {
                   jf = new JarFile(token);
                   mf = jf.getManifest();
                   System.out.println();
                   mf.write(System.out);

                }
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        finally
        {
            if (jf != null)
            {
                try
                {
                    jf.close();
                }
                catch (Exception e) {}
            }
        }
    }

    static  String copyright = "Acme Spy for JDBC, Copyright (c) 2006 Acme Software Corp., 1997 - 2006";

    /**
     * One logger per driver: every call on this driver logs to it and decodeURL changes its
     * options, while connect and acceptsURL hold the driver's lock as they use it.
     */
    private SpyLoggerForDriver spyLogger = new SpyLoggerForDriver();

    /**
     * Offers the target URL to each registered driver except this one, in DriverManager's order,
     * and returns the first non-null connection unwrapped. Returns null when every driver declines
     * without error; otherwise the first SQLException is thrown, so a later driver's success still
     * wins over an earlier one's failure.
     */
    private Connection tryConnect(String url, Properties info) throws SQLException
    {
        SQLException reason = null;
        for(Enumeration e = DriverManager.getDrivers(); e.hasMoreElements(); )
        {
            Driver driver = (Driver)e.nextElement();
            if(driver == this)
                continue;
            try
            {
                Connection con = driver.connect(url, info);
                if(con != null)
                {
                    // opened turns true only after all logging succeeds; an exception before that
                    // makes the finally close the target connection, which the caller would never
                    // receive. A SQLException then reaches the catch below and the loop tries the
                    // next driver.
                    boolean opened = false;
                    try
                    {
                    // This SpyConnection is used only to read the target's metadata, cast to
                    // SpyDatabaseMetaData; connect builds another one for the caller.
                    SpyDatabaseMetaData dbmd = (SpyDatabaseMetaData)(new SpyConnection(con, spyLogger)).getMetaData();

                    // Expand the target URL to get all the information we need about the target
                        // connection.
                    String targetURL = dbmd.getURL();
                    String driverName = dbmd.getDriverName();
                        String driverVersion = dbmd.getDriverVersion();
                        String databaseName = dbmd.getDatabaseProductName();
                        String databaseVersion = dbmd.getDatabaseProductVersion();

                      spyLogger.println("\nConnection Options : ");

                        StringTokenizer tokens = new StringTokenizer(targetURL, ";");
                        // remove target url
                        tokens.nextToken();

                        // Tokens after the first ';' are options, logged with any password masked:
                        // a target of jdbc:x:db;User=u;Password=p logs User=u and Password=****.
                        while(tokens.hasMoreTokens())
                        {
                            spyLogger.println("\t\t" + maskURL(tokens.nextToken().toString()));
                        }


                        spyLogger.println("Driver Name = " + driverName);
                        spyLogger.println("Driver Version = " + driverVersion);
                        spyLogger.println("Database Name = " + databaseName);
                        spyLogger.println("Database Version = " + databaseVersion);

                    opened = true;
                    return con;
                    }
                    finally
                    {
                        if(!opened)
                        {
                            try
                            {
                                con.close();
                            }
                            catch(SQLException e3) {}
                        }
                    }
                }
            }
            catch(SQLException e2)
            {
                if(reason == null)
                    reason = e2;
            }
        }

        if(reason != null)
            throw reason;
        return null;
    }

    /**
     * True once any other registered driver accepts the target URL; a SQLException from a driver
     * counts as a refusal, so none escapes.
     */
    private boolean tryAcceptsURL(String url) throws SQLException
    {
        for(Enumeration e = DriverManager.getDrivers(); e.hasMoreElements(); )
        {
            Driver driver = (Driver)e.nextElement();
            if(driver == this)
                continue;
            try
            {
                if(driver.acceptsURL(url))
                    return true;
            }
            catch(SQLException e2)
            {}
        }

        return false;
    }

    /**
     * Returns the property info of the first other driver that accepts the URL, or an empty array;
     * a driver that throws SQLException from either call is passed over.
     */
    private DriverPropertyInfo[] tryGetPropertyInfo(String url, Properties info) throws SQLException
    {
        for(Enumeration e = DriverManager.getDrivers(); e.hasMoreElements(); )
        {
            Driver driver = (Driver)e.nextElement();
            if(driver == this)
                continue;
            try
            {
                if(driver.acceptsURL(url))
                    return driver.getPropertyInfo(url, info);
            }
            catch(SQLException e2)
            {}
        }

        return new DriverPropertyInfo[0];
    }

    // Copy of the connection properties with any password value hidden, for logging
    private static Properties maskPassword(Properties info)
    {
        if(info == null)
            return null;
        Properties masked = new Properties();
        masked.putAll(info);
        // Any String key equal to password ignoring case is masked; other entries are copied as
        // they are, and null info comes back as null.
        for(Enumeration keys = info.keys(); keys.hasMoreElements(); )
        {
            Object key = keys.nextElement();
            if(key instanceof String && ((String)key).equalsIgnoreCase("password"))
                masked.put(key, "****");
        }
        return masked;
    }

    // Copy of a URL with the value of any password option hidden, for logging
    private static String maskURL(String url)
    {
        if(url == null)
            return null;
        StringBuffer masked = new StringBuffer();
        // Delimiters come back as tokens and are appended again, so only the value after '=' of a
        // password option changes: jdbc:spy:{jdbc:x:db;Password=p} becomes
        // jdbc:spy:{jdbc:x:db;Password=****}. The key is trimmed before the case-insensitive
        // compare.
        StringTokenizer tokens = new StringTokenizer(url, ";{}", true);
        while(tokens.hasMoreTokens())
        {
            String token = tokens.nextToken();
            int idx = token.indexOf('=');
            if(idx != -1 && token.substring(0, idx).trim().equalsIgnoreCase("password"))
                token = token.substring(0, idx + 1) + "****";
            masked.append(token);
        }
        return masked.toString();
    }

    public final synchronized Connection connect(String url, Properties info) throws SQLException
    {
        // decodeURL opens the log the URL names, so that log holds this connect's lines; a URL
        // that cannot be decoded names none, and its connect and exception go to the log in use
        String retVal[] = null;
        // A decode failure is held until the call is logged and enter() has run, then rethrown
        // inside the try so leave() still pairs with enter().
        Throwable urlError = null;
        try
        {
            retVal = decodeURL(url);
        }
        catch(Throwable e)
        {
            urlError = e;
        }
        spyLogger.println("\nDriver.connect(String url, Properties info)");
        spyLogger.println("url = " + maskURL(url));
        spyLogger.println("info = " + maskPassword(info));
        spyLogger.enter();
        Connection target = null;
        try
        {
            if(urlError != null)
                throw urlError;
            // A URL that is not jdbc:spy yields null, which under the JDBC Driver contract means
            // this driver declines and DriverManager tries others; OK (null) is still logged.
            if(retVal == null)
            {
                target = null;
            }
            else
            {
                target = tryConnect(retVal[0], info);
            }
        }
        catch(Throwable e2)
        {
            // Any throwable, including the failure a null url causes in decodeURL, is replaced by
            // the exception sqlException returns for it.
            spyLogger.leave();
            throw spyLogger.sqlException(e2);
        }
        spyLogger.leave();
        SpyConnection spyConnection = null;
        if(target != null)
        {
            spyLogger.println("\nConnection accepted by " + target.getClass().toString());
            // The caller's SpyConnection shares this driver's logger, so its calls go to the same
            // log.
            spyConnection = new SpyConnection(target, spyLogger);
        }
        spyLogger.println("OK (" + spyConnection + ")");
        return spyConnection;
    }

    /**
     * Accepts only jdbc:spy URLs whose target some other registered driver accepts. The URL is
     * decoded after its call is logged, so options it carries apply from the next line on, and a
     * malformed spy URL is rethrown as an exception.
     */
    public final synchronized boolean acceptsURL(String url) throws SQLException
    {
        spyLogger.println("\nDriver.acceptsURL(String url)");
        spyLogger.println("url = " + maskURL(url));
        spyLogger.enter();
        boolean accept = false;
        try
        {
            String retVal[] = decodeURL(url);
            if(retVal == null)
            {
                accept = false;
            }
            else
            {
                accept = tryAcceptsURL(retVal[0]);
            }
        }
        catch(Throwable e2)
        {
            spyLogger.leave();
            throw spyLogger.sqlException(e2);
        }
        spyLogger.leave();
        spyLogger.println("OK (" + accept + ")");
        return accept;
    }

    public final DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        spyLogger.println("\nDriver.getPropertyInfo(String url, Properties info)");
        spyLogger.println("url = " + maskURL(url));
        spyLogger.println("info = " + maskPassword(info));
        spyLogger.enter();
        DriverPropertyInfo infos[] = null;
        try
        {
            String retVal[] = decodeURL(url);
            if(retVal == null)
            {
                infos = new DriverPropertyInfo[0];
            }
            else
            {
                infos = tryGetPropertyInfo(retVal[0], info);
            }
        }
        catch(Throwable e2)
        {
            spyLogger.leave();
            throw spyLogger.sqlException(e2);
        }
        spyLogger.leave();
        spyLogger.println("OK");
        return infos;
    }

    public final int getMajorVersion()
    {
        spyLogger.println("\nDriver.getMajorVersion()");
        spyLogger.println("Note: because the spy cannot determine target class, this is the version of the Spy");
        return 5;
    }

    public final int getMinorVersion()
    {
        spyLogger.println("\nDriver.getMinorVersion()");
        spyLogger.println("Note: because the spy cannot determine target class, this is the version of the Spy");
        return 0;
    }

    public final boolean jdbcCompliant()
    {
        spyLogger.println("Driver.jdbcCompliant()");
        spyLogger.println("Note: cannot determine target class");
        return true;
    }

    public final java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

    /**
     * Returns null unless the first two colon-separated parts are jdbc and spy, ignoring case; the
     * rest must start with '{' and contain '}', else invalidUrlSyntax is thrown. retVal[0] is the
     * target between them and retVal[1] what follows: jdbc:spy:{jdbc:x:db};a=1;b gives jdbc:x:db
     * and ;a=1;b, setting option a to 1 on spyLogger. With nothing after '}' the logger keeps its
     * current options.
     */
    private String[] decodeURL(String url) throws SQLException
    {
        String retVal[] = new String[2];
        String urlLeft = url;
        int nextColonIdx = urlLeft.indexOf(':');
        if(nextColonIdx == -1)
            return null;
        String protocol = urlLeft.substring(0, nextColonIdx);
        if(!protocol.equalsIgnoreCase("jdbc"))
            return null;
        urlLeft = urlLeft.substring(nextColonIdx + 1, urlLeft.length());
        nextColonIdx = urlLeft.indexOf(':');
        if(nextColonIdx == -1)
            return null;
        String subprotocol = urlLeft.substring(0, nextColonIdx);
        if(!subprotocol.equalsIgnoreCase("spy"))
            return null;
        urlLeft = urlLeft.substring(nextColonIdx + 1, urlLeft.length());
        int targetStart = -1;
        int targetEnd = -1;
        if(!urlLeft.startsWith("{"))
            throw invalidUrlSyntax();
        targetStart = urlLeft.indexOf('{');
        // The first '}' ends the target, so a target URL containing '}' is cut there.
        targetEnd = urlLeft.indexOf('}');
        if(targetEnd == -1)
            throw invalidUrlSyntax();
        retVal[0] = urlLeft.substring(targetStart + 1, targetEnd);
        decodeTargetURL(retVal[0]);
        retVal[1] = urlLeft.substring(targetEnd + 1, urlLeft.length());
        if(retVal[1].length() != 0)
        {
            Properties p = makeProperties(retVal[1]);
            spyLogger.setOptions(p);
        }
        return retVal;
    }

    /**
     * Each option is split at its first '=', so values may hold '='; tokens without '=' are
     * dropped and a repeated key keeps its last value: a=1;b;c=x=y gives a=1 and c=x=y.
     */
    private Properties makeProperties(String s)
    {
        Properties p = new Properties();
        for(StringTokenizer st = new StringTokenizer(s, ";"); st.hasMoreTokens();)
        {
            String opt = st.nextToken();
            int idx = opt.indexOf('=');
            if(idx != -1)
                p.put(opt.substring(0, idx), opt.substring(idx + 1));
        }

        return p;
    }

    // This routine will explicitly attempt to load any supported
    // driver based on the url passed.
    private void decodeTargetURL(String s)
    {
        String urlLeft = s;
        int nextColonIdx = urlLeft.indexOf(':');
        if(nextColonIdx == -1)
            return;
        String protocol = urlLeft.substring(0, nextColonIdx);
        if(!protocol.equalsIgnoreCase("jdbc"))
            return;
        urlLeft = urlLeft.substring(nextColonIdx + 1, urlLeft.length());
        nextColonIdx = urlLeft.indexOf(':');
        if(nextColonIdx == -1)
            return;
        String subprotocol = urlLeft.substring(0, nextColonIdx);
        // The subprotocol, or for one subprotocol the vendor segment after it, picks a class;
        // Class.forName initializes it and an instance is made, and any failure, such as a missing
        // class, is ignored so tryConnect still uses the drivers already registered.
        if (subprotocol.equalsIgnoreCase("sequelink"))
        {
           try
           {
              Class.forName("macromedia.jdbc.sequelink.SequeLinkDriver").newInstance();
           }
           catch (Exception e)
           {}
           return;
        }

        if (subprotocol.equalsIgnoreCase("dd-crossaccess30"))
        {
           try
           {
              Class.forName("macromedia.jdbc.crossaccess30.CrossAccessDriver").newInstance();
           }
           catch (Exception e)
           {}
           return;
        }

        if (subprotocol.equalsIgnoreCase("datadirect"))
        {
                // Here the next colon-separated segment names the vendor; an unlisted vendor loads
                // nothing.
                urlLeft = urlLeft.substring(nextColonIdx + 1, urlLeft.length());
                nextColonIdx = urlLeft.indexOf(':');
                if(nextColonIdx == -1)
                        return;
                String vendor = urlLeft.substring(0, nextColonIdx);

                if(vendor.equalsIgnoreCase("oracle"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.oracle.OracleDriver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }
                if(vendor.equalsIgnoreCase("informix"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.informix.InformixDriver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }
                if(vendor.equalsIgnoreCase("sybase"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.sybase.SybaseDriver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }

                if(vendor.equalsIgnoreCase("sqlserver"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.sqlserver.SQLServerDriver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }

                if(vendor.equalsIgnoreCase("db2"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.db2.DB2Driver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }

                if(vendor.equalsIgnoreCase("sequelink"))
                {
                try
                {
                        Class.forName("macromedia.jdbc.sequelink.SequeLinkDriver").newInstance();
                }
                catch (Exception e)
                {}
                return;
                }
        }
    }

    /**
     * decodeURL throws the result; the message shows the expected URL form.
     */
    private SQLException invalidUrlSyntax()
    {
        return new SQLException("SpyDriver: url syntax must be jdbc:spy:{target-url};options");
    }
}
