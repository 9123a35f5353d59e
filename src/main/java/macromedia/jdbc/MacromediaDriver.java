/*
 * Acts as one JDBC Driver, registered with DriverManager when the class loads, that routes each
 * call to a sub-driver chosen by a substring of the URL. Each instance creates its sub-drivers
 * lazily and keeps them for later calls. Before delegating, non-SequeLink URLs are rewritten by
 * fixURL, and SequeLink URLs have their middle segment cut out. After a connection opens, the ID
 * stored through the static setters is passed to it (unlock or setOemId), so the matching setter
 * must be called first: an empty ID makes connect throw InvalidLicenseException.
 */
package macromedia.jdbc;

import com.merant.SlExtensionInterface;
import com.merant.datadirect.jdbc.extensions.ExtEmbeddedConnection;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;

import macromedia.jdbc.db2.DB2Driver;
import macromedia.jdbc.informix.InformixDriver;
import macromedia.jdbc.oracle.OracleDriver;
import macromedia.jdbc.sequelink.SequeLinkDriver;
import macromedia.jdbc.sqlserver.SQLServerDriver;
import macromedia.jdbc.sybase.SybaseDriver;

public class MacromediaDriver implements Driver
{
  /**
   * Static initializers run in text order, so this bundle is loaded before the static block below
   * uses it for its error message.
   */
  private static ResourceBundle messages = 
	ResourceBundle.getBundle("macromedia/jdbc/driver");

  /**
   * These IDs are shared by every instance and start empty, which makes connect throw for the
   * matching URL family until its setter has been called.
   */
  private static String sqlserverID = "";
  private static String sybaseID = "";
  private static String oracleID = "";
  private static String informixID = "";
  private static String db2ID = "";
  private static String sequeLinkID = "";

  /**
   * Field initializers run in text order, so sql exists before majorVersion and minorVersion read
   * it; until a connect succeeds, the reported version is this sub-driver's.
   */
  private Driver sql = new SQLServerDriver();
  private Driver db2;
  private Driver sybase;
  private Driver informix;
  private Driver oracle;
  private Driver slAccess;
  private Driver slSocket;

  private int majorVersion = sql.getMajorVersion();
  private int minorVersion = sql.getMinorVersion();       
  
  static {
    try {
      // A registration failure becomes an unchecked exception, so loading the class fails as a
      // whole rather than leaving a driver that is not registered.
      java.sql.DriverManager.registerDriver(new MacromediaDriver());
    } catch (SQLException e) {
		throw new RuntimeException
			(messages.getString("MacromediaDriver.RegisterFail") +
				" " + e.getMessage());
	}	
   }


  public static void setSQLServerID(String id) { sqlserverID = id; }
  public static void setSybaseID(String id) { sybaseID = id; }
  public static void setOracleID(String id) { oracleID = id; }
  public static void setInformixID(String id) { informixID = id; }
  public static void setDB2ID(String id) { db2ID = id; }
  public static void setSequeLinkID(String id) { sequeLinkID = id; }

 


  public MacromediaDriver()
  { 
  }
  

  public Connection connect(String url, Properties info)
    throws SQLException
  {
    Driver driver;

    // We set the embedded property.
    //
    if (info == null)
      info = new Properties();
    // This writes into the caller's Properties object when one is given, so the flag stays set in
    // it after the call.
    info.setProperty("embedded", "true");
     
    // TODO: This would be better with a real parser.
    //
    if (url.indexOf("macromedia:sql") != -1) {
      if (sql == null)
	    sql = new SQLServerDriver();
      driver = sql;
    }
    else if (url.indexOf("macromedia:db2") != -1) {
      if (db2 == null)
	    db2 = new DB2Driver();
      driver = db2;
    }
    else if (url.indexOf("macromedia:syb") != -1) {
      if (sybase == null)
	    sybase = new SybaseDriver();
      driver = sybase;
    }
    else if (url.indexOf("macromedia:inf") != -1) {
      if (informix == null)
	    informix = new InformixDriver();
      driver = informix;
    }
    else if (url.indexOf("macromedia:oracle") != -1) {
      if (oracle == null)
	    oracle = new OracleDriver();
      driver = oracle;
    }
    else if (url.indexOf("jdbc:sequelink:msaccess") != -1) {
      url = url.substring(0, 14) + url.substring(23, url.length());
	  
      if (slAccess == null)
	    slAccess = new SequeLinkDriver();
      driver = slAccess;
    }
    else if (url.indexOf("jdbc:sequelink:odbcsocket") != -1) {
      url = url.substring(0, 14) + url.substring(25, url.length());
	  
      if (slSocket == null)
	    slSocket = new SequeLinkDriver();
      driver = slSocket;
    }
    else
      // It isn't ours.
      //
      return null;    
    
    // The reported version follows whichever sub-driver this instance chose last, so it can change
    // from one call to the next.
    majorVersion = driver.getMajorVersion();
    minorVersion = driver.getMinorVersion();

    // for non-SequeLink drivers we do this.
    //
    if (!(driver instanceof SequeLinkDriver))
      url = fixURL(url);
    
    // If the sub-driver returns null, the instanceof checks in unlock and setOemId fail and null
    // is returned, but an empty ID still throws before that check.
    Connection conn = driver.connect(url, info);
    if (driver instanceof SQLServerDriver) {
      unlock(sqlserverID, conn);
    }
    else if (driver instanceof SybaseDriver) {
      unlock(sybaseID, conn);
    }	   	
    else if (driver instanceof OracleDriver) {
      unlock(oracleID, conn);
    }	   	
    else if (driver instanceof InformixDriver) {
      unlock(informixID, conn);
    }	   	
    else if (driver instanceof DB2Driver) {
      unlock(db2ID, conn);
    }	   	
    else if (driver instanceof SequeLinkDriver) {
      if (sequeLinkID.length() == 0)
	  {
		System.out.println("THROW EXCEPTION IN MACRDRIVER....");
        throw new MacromediaDriver.InvalidLicenseException(this);
	  }
      setOemId(sequeLinkID, conn);
    }
    return conn;
  }	   
  
  
  // Passes the OEM id to the connection, inside a privileged block
  // when a security manager is installed.
  //
  private void setOemId(final String id, final Connection conn)
    throws SQLException
  {
    if (id.length() == 0) 
      throw new MacromediaDriver.InvalidLicenseException(this);
   
    if (conn instanceof SlExtensionInterface) {
      SlExtensionInterface myConn = (SlExtensionInterface)conn;
     
      // With a security manager installed, the call runs inside doPrivileged so that it uses this
      // class's permissions instead of those of every caller on the stack.
      if (System.getSecurityManager() == null)
        myConn.setOemId(id);
      else {
        try {
          class MyPrivilegedExceptionAction implements PrivilegedExceptionAction
          {
            private SlExtensionInterface conn;
            private String id;
            public MyPrivilegedExceptionAction(SlExtensionInterface conn, 
				String id) { this.conn=conn; this.id=id; }
            public Object run() throws Exception {
              conn.setOemId(id);
              return null;
            }
          }

          AccessController.doPrivileged(new MyPrivilegedExceptionAction(myConn, 
			id));
        }
        catch (PrivilegedActionException e) {
          // doPrivileged wraps checked exceptions thrown by run, so the cause is unwrapped and
          // rethrown as a runtime exception or as an SQLException.
          Exception e2 = e.getException();

          if (e2 instanceof RuntimeException)
            throw (RuntimeException)e2;
          else
            throw (SQLException)e2;
        }       
      }
    }	 
  }
 

  private void unlock(String id, Connection conn)
    throws SQLException
  {
    if (id.length() == 0) 
      throw new MacromediaDriver.InvalidLicenseException(this);

    // Connections of any other type are returned without the ID being applied.
    if (conn instanceof ExtEmbeddedConnection) {
      final ExtEmbeddedConnection myConn = (ExtEmbeddedConnection)conn;
     
      if (System.getSecurityManager() == null)
        myConn.unlock(id);
      else {
        try {
          class MyPrivilegedExceptionAction implements PrivilegedExceptionAction
          {
            private String id;
            public MyPrivilegedExceptionAction(String id)
            {
              this.id = id;
            }
            public Object run() throws Exception {
              myConn.unlock(id);
              return null;
            }
          }

          AccessController.doPrivileged(new MyPrivilegedExceptionAction(id));
        }
        catch (PrivilegedActionException e) {
          Exception e2 = e.getException();

          if (e2 instanceof RuntimeException)
            throw (RuntimeException)e2;
          else
            throw (SQLException)e2;
        }       

      }
    }	 
  }


  /**
   * Only the prefix is tested here, while connect and getPropertyInfo match substrings, so an
   * accepted URL with an unknown family still gets null from them.
   */
  public boolean acceptsURL(String url)
    throws SQLException
  {
    if (url.startsWith("jdbc:macromedia:"))
      return true;
    else if (url.startsWith("jdbc:sequelink:"))
      return true;
    else
      return false;
  }


  public int getMajorVersion()
  {
    return majorVersion;
  }


  public int getMinorVersion()
  {
    return minorVersion;
  }


  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    throws SQLException
  {
    // The rewritten URL is used only by the non-SequeLink branches; the SequeLink branches cut the
    // original URL instead.
    String fixedUrl = fixURL(url);

    // TODO: This would be better with a real parser.
    //
    if (url.indexOf("macromedia:sql") != -1) {
      if (sql == null)
        sql = new SQLServerDriver();
      return sql.getPropertyInfo(fixedUrl, info);
    }
    else if (url.indexOf("macromedia:db2") != -1) {
      if (db2 == null)
        db2 = new DB2Driver();
      return db2.getPropertyInfo(fixedUrl, info);
    }
     else if (url.indexOf("macromedia:syb") != -1) {
      if (sybase == null)
        sybase = new SybaseDriver();
      return sybase.getPropertyInfo(fixedUrl, info);
    }
     else if (url.indexOf("macromedia:inf") != -1) {
      if (informix == null)
        informix = new InformixDriver();
      return informix.getPropertyInfo(fixedUrl, info);
    }
     else if (url.indexOf("macromedia:oracle") != -1) {
      if (oracle == null)
        oracle = new OracleDriver();
      return oracle.getPropertyInfo(fixedUrl, info);
    }
    else if (url.indexOf("jdbc:sequelink:msaccess") != -1) {
      if (slAccess == null)
        slAccess = new SequeLinkDriver();
      
      url = url.substring(0, 14) + url.substring(23, url.length());
      return slAccess.getPropertyInfo(url, info);
    }
    else if (url.indexOf("jdbc:sequelink:odbcsocket") != -1) {
      if (slSocket == null)
        slSocket = new SequeLinkDriver();
      
      url = url.substring(0, 14) + url.substring(25, url.length());
      return slSocket.getPropertyInfo(url, info);
    }
    // Unrecognised URLs give null rather than an empty array.
    return null;
  }


  public boolean jdbcCompliant()
  {
    return true;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException { throw new java.sql.SQLFeatureNotSupportedException(); }

  
  /**
   * It is unchecked, being a subclass of UnsupportedOperationException, so it leaves connect
   * without being declared and is not an SQLException.
   */
  static class InvalidLicenseException extends UnsupportedOperationException
  {
    private final MacromediaDriver owner;
    
    public InvalidLicenseException(MacromediaDriver driver)
    {
      super(messages.getString("MacromediaDriver.NoLicense"));
      owner = driver;
    }
  }

  
  /**
   * Inserts "_direct" right after the first occurrence of the marker. For example, with the marker
   * at offset 4 and 11 characters long, the string is split at index 15, so the text up to and
   * including the marker gains the suffix and the rest of the URL follows unchanged. A URL without
   * the marker is returned as is.
   */
  private String fixURL(String u)
  {
    String marker = ":macromedia";
    int offset = u.indexOf(marker);
    
    if (offset == -1)
      return u;
    else
      return u.substring(0, offset + marker.length()) + "_direct" +
			 u.substring(offset + marker.length());
  }
}
