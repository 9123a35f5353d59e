/*
 * Holds the Oracle-specific settings of an XA data source as bean properties and serializes them
 * two ways: as string addresses of a JNDI Reference, and as a semicolon-separated name=value
 * string. Most string settings are optional and left out of both outputs while null, while a few
 * get non-null defaults from the constructor and from setters that replace null. catalogOptions is
 * a bitmap whose bit 2 backs the CatalogIncludesSynonyms property, and an explicit
 * setCatalogOptions call takes precedence over that boolean. createImplXAResource supplies an
 * OracleImplXAResource for each connection, and getAuthenticatedUser can report the local
 * operating-system user.
 */
package macromedia.jdbcx.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

//OracleDataSource
public class OracleDataSource extends BaseXADataSource
{

   static final private String   footprint   = "$Revision:   3.16.2.2  $";

   String SID; // The sid
   String serviceName; // The service name
   String refCursorSupportString; // The refs cursor support property
   String FetchTSWTZasTimestampString; // The FetchTSWTZasTimestamp property
   String serverType; // The server type
   String codePageOverride; // The code page override property
   String tnsNamesFile; // The TNS names file
   String tnsServerName; // The TNS server name
   String sendFloatParametersAsString; // The sendFloatParametersAsString property
   String supportLinks;                // The supportLinks property
   boolean enableCancelTimeout; // The enableCancelTimeout property
   String authenticationMethod; // The authentication method
   String sysLoginRole; // The sysLoginRole property
   /**
    * Defaults to 1, and only a different value is written to the JNDI Reference or the property
    * string.
    */
   int wireProtocolMode; // wire protocol mode
   /**
    * Defaults to 2, the synonyms bit; any other value adds catalogOptions and
    * CatalogIncludesSynonyms to both outputs.
    */
   int catalogOptions; // catalogOptions bitmap
   /**
    * Becomes true once setCatalogOptions is called, after which setCatalogIncludesSynonyms no
    * longer changes catalogOptions.
    */
   boolean ignoreCatalogIncludesSynonymsSetting;

   /**
    * Construct an OracleDataSource object
    */
   public OracleDataSource ()
   {
      // Non-null defaults; SID, serviceName, the TNS settings and the other string properties stay
      // null, and enableCancelTimeout false, until set.
      codePageOverride = "";
      authenticationMethod = "auto";
      sysLoginRole = "";
      wireProtocolMode = 1; // set to default value
      catalogOptions = 2; // set default value
      ignoreCatalogIncludesSynonymsSetting = false;
   }

   // getEnableCancelTimeout
   public final boolean getEnableCancelTimeout ()
   {
      return enableCancelTimeout;
   }

   // getPortNumber
   public int getPortNumber ()
   {
      int value = super.getPortNumber ();
      // A port of 0 from the base class is reported as 1521.
      return (value == 0) ? 1521 : value;
   }

   // getSID
   public String getSID ()
   {
      return SID;
   }

   // getServiceName
   public String getServiceName ()
   {
      return serviceName;
   }

   // getServerType
   public String getServerType ()
   {
      return serverType;
   }

   // getTNSServerName
   public String getTNSServerName ()
   {
      return tnsServerName;
   }

   // getTNSNamesFile
   public String getTNSNamesFile ()
   {
      return tnsNamesFile;
   }

   // getFetchTSWTZasTimestamp
   public String getFetchTSWTZasTimestamp ()
   {
      return FetchTSWTZasTimestampString;
   }


   public String getrefCursorSupport ()
   {
      return refCursorSupportString;
   }

   public boolean getCatalogIncludesSynonyms ()
   {
      // Tests only bit 2: catalogOptions 6 gives true, 5 gives false.
      return (catalogOptions&2) > 0;
   } 

   public int getCatalogOptions ()
   {
      return catalogOptions;
   } 

   public int getWireProtocolMode ()
   {
      return wireProtocolMode;
   } 

   public String getSendFloatParametersAsString ()
   {
      return sendFloatParametersAsString;
   }
   public String getSupportLinks ()
   {
      return supportLinks;
   }
   public void setSendFloatParametersAsString (String value)
   {
      sendFloatParametersAsString = value;
   }
   public void setSupportLinks (String value)
   {
      supportLinks = value;
   }
   // setFetchTSWTZasTimestamp
   public void setFetchTSWTZasTimestamp (String value)
   {
      FetchTSWTZasTimestampString = value;
   }

   // setrefCursorSupport
   public void setrefCursorSupport (String value)
   {
      refCursorSupportString = value;
   }

   /**
    * Stores the whole bitmap and locks out setCatalogIncludesSynonyms, so the explicit options win
    * whichever of the two setters a caller invokes last.
    */
   public void setCatalogOptions (int options)
   {
      catalogOptions = options;
      ignoreCatalogIncludesSynonymsSetting = true;
   } 

   public void setWireProtocolMode (int mode)
   {
      wireProtocolMode = mode;
   } 

   public void setCatalogIncludesSynonyms (boolean value)
   {
      // Replaces the whole bitmap with 2 or 0, clearing any other bits; ignored once
      // setCatalogOptions has run.
      if (!ignoreCatalogIncludesSynonymsSetting)  
         catalogOptions = value ? 2 : 0;
   } 

   public String getCodePageOverride ()
   {
      return codePageOverride;
   }

   public void setCodePageOverride (String value)
   {
      // Null is stored as the empty string, which both outputs still emit as codePageOverride with
      // an empty value.
      if(value == null)
         codePageOverride = "";
      else
         codePageOverride = value;

   }
   public final void setEnableCancelTimeout (boolean enable)
   {
      enableCancelTimeout = enable;
   }

   // setSID
   public void setSID (String SID)
   {
      this.SID = SID; 
   }

   // setServiceName
   public void setServiceName (String serviceName)
   {
      this.serviceName = serviceName;
   }

   // setServerType
   public void setServerType (String serverType)
   {
      this.serverType = serverType;
   }

   // setTNSServerName
   public void setTNSServerName (String tnsServerName)
   {
      this.tnsServerName = tnsServerName; 
   }

   // setTNSNamesFile
   public void setTNSNamesFile (String tnsNamesFile)
   {
      this.tnsNamesFile = tnsNamesFile;
   }

   // getAuthenticationMethod
   public String getAuthenticationMethod ()
   {
      return authenticationMethod;
   }

   // setAuthenticationMethod
   public void setAuthenticationMethod (String authenticationMethod)
   {
      // Null restores the constructor default auto.
      if (authenticationMethod == null)
         this.authenticationMethod = "auto";
      else
         this.authenticationMethod = authenticationMethod;
   }

   // getsysLoginRole()
   public String getSysLoginRole ()
   {
      return sysLoginRole;
   }

   // setsysLoginRole
   public void setSysLoginRole (String sysLoginRole)
   {
      // Null is stored as the empty string, matching the constructor default.
      if (sysLoginRole == null)
         this.sysLoginRole = "";
      else
         this.sysLoginRole = sysLoginRole;
   }

   /**
    * AddProperties for DataSource related properties in JNDI
    */
   protected void implAddProperties (javax.naming.Reference reference)
   {
      // Each optional string property is added only when non-null.
      if (SID != null)
         reference.add (new javax.naming.StringRefAddr ("SID", SID));
      if (serviceName != null)
         reference.add (new javax.naming.StringRefAddr ("serviceName", 
                     serviceName));
      if (serverType != null)
         reference.add (new javax.naming.StringRefAddr ("serverType",
                     serverType));
      if (refCursorSupportString != null)
         reference.add (
               new javax.naming.StringRefAddr ("refCursorSupport",
                  refCursorSupportString));
      if (FetchTSWTZasTimestampString != null)
         reference.add (
               new javax.naming.StringRefAddr ("FetchTSWTZasTimestamp",
                  FetchTSWTZasTimestampString));          
      if (tnsNamesFile != null)
         reference.add (new javax.naming.StringRefAddr ("TNSNamesFile",
                     tnsNamesFile));
      if (tnsServerName != null)
         reference.add (new javax.naming.StringRefAddr ("TNSServerName",
                     tnsServerName));
      if (codePageOverride != null)
         reference.add (new javax.naming.StringRefAddr ("codePageOverride",
                     codePageOverride));
      if (sendFloatParametersAsString != null)
         reference.add (new javax.naming.StringRefAddr ("sendFloatParametersAsString", 
		                               sendFloatParametersAsString));
      if (supportLinks != null)
         reference.add (new javax.naming.StringRefAddr ("supportLinks", 
		                               supportLinks));

      // These two are always added, with enableCancelTimeout written as true or false.
      reference.add (new javax.naming.StringRefAddr ("authenticationMethod",
                  authenticationMethod));
      reference.add (new javax.naming.StringRefAddr ("enableCancelTimeout", 
			new Boolean(enableCancelTimeout).toString()));

      // Default values of wireProtocolMode and catalogOptions are left out of the Reference.
      if (wireProtocolMode != 1)
         reference.add (new javax.naming.StringRefAddr ("wireProtocolMode", 
			Integer.toString(wireProtocolMode)));

      // Both catalog addresses are written only when catalogOptions differs from its default of 2.
      if (catalogOptions != 2)	
      {
         reference.add (new javax.naming.StringRefAddr ("catalogOptions", 
			Integer.toString(catalogOptions)));
         reference.add (new javax.naming.StringRefAddr ("CatalogIncludesSynonyms", 
			"false"));
      }

      if (sysLoginRole != null)
         reference.add (new javax.naming.StringRefAddr ("sysLoginRole",
                     sysLoginRole));

   }

   /**
    * getPropertyNameValuePairs
    */
   protected String implGetPropertyNameValuePairs () throws SQLException
   {
      // str1 stays null until the first pair is added, which decides whether a semicolon must
      // precede the next pair; with only SID set to orcl the result is
      // SID=orcl;codePageOverride=;enableCancelTimeout=false;authenticationMethod=auto;sysLoginRole=.
      String str1 = null;

      if (SID != null)
         str1 = "SID=" + SID;

      if (serviceName != null)
         if(str1 == null)
            str1 = "serviceName=" + serviceName;
         else        
            str1 += ";serviceName=" + serviceName;

      if (serverType != null)
         if(str1 == null)
            str1 = "serverType=" + serverType;
         else        
            str1 += ";serverType=" + serverType;

      if (refCursorSupportString != null)
         if(str1 == null)
            str1 =
               "refCursorSupport=" + refCursorSupportString;
         else
            str1 += ";refCursorSupport=" + refCursorSupportString; 

      if (FetchTSWTZasTimestampString != null)
         if(str1 == null)
            str1 =
               "FetchTSWTZasTimestamp=" + FetchTSWTZasTimestampString; 
         else
            str1 += ";FetchTSWTZasTimestamp=" + FetchTSWTZasTimestampString; 

      if (tnsServerName != null)
         if(str1 == null)
            str1 = "TNSServerName=" + tnsServerName;
         else
            str1 += ";TNSServerName=" + tnsServerName;

      if (tnsNamesFile != null)
         if(str1 == null)
            str1 = "TNSNamesFile=" + tnsNamesFile;
         else
            str1 += ";TNSNamesFile=" + tnsNamesFile;

      // For catalogOptions 3 this appends CatalogIncludesSynonyms=TRUE;catalogOptions=3, the
      // boolean coming from bit 2; for 0 it appends
      // CatalogIncludesSynonyms=FALSE;catalogOptions=0.
      if (catalogOptions != 2)
      {
         if(str1 == null)
            str1 = "CatalogIncludesSynonyms=" +
                   ((catalogOptions&2) > 0 ? "TRUE" : "FALSE") + 
                   ";catalogOptions=" + catalogOptions;  
         else
            str1 += ";CatalogIncludesSynonyms=" +
                    ((catalogOptions&2) > 0 ? "TRUE" : "FALSE") + 
                    ";catalogOptions=" + catalogOptions;  
      }

      if (codePageOverride != null)
         if(str1 == null)
            str1 = "codePageOverride=" + codePageOverride;
         else
            str1 += ";codePageOverride=" + codePageOverride;
      // enableCancelTimeout is always appended, so from here on str1 is non-null and the method
      // never returns null.
      if (str1 == null)
         str1 = "enableCancelTimeout=" + enableCancelTimeout; 
      else 
         str1 += ";enableCancelTimeout=" + enableCancelTimeout;          

      if (str1 == null)
         str1 = "authenticationMethod=" + authenticationMethod;
      else 
         str1 += ";authenticationMethod=" + authenticationMethod;

      if (sendFloatParametersAsString != null)	
         if (str1 == null)
            str1 = "sendFloatParametersAsString=" + sendFloatParametersAsString;
         else 
            str1 += ";sendFloatParametersAsString=" + sendFloatParametersAsString;

      if (supportLinks != null)	
         if (str1 == null)
            str1 = "supportLinks=" + supportLinks;
         else 
            str1 += ";supportLinks=" + supportLinks;

      // As in the Reference, wireProtocolMode appears only when it differs from 1.
      if (wireProtocolMode != 1)	
         if (str1 == null)
            str1 = "wireProtocolMode=" + wireProtocolMode;
         else 
            str1 += ";wireProtocolMode=" + wireProtocolMode;

      if (sysLoginRole != null)
         if (str1 == null)
            str1 = "sysLoginRole=" + sysLoginRole;
         else
            str1 += ";sysLoginRole=" + sysLoginRole;

      return str1;
   }

   /**
    * createImplXAResource
    */
   protected BaseImplXAResource createImplXAResource (BaseConnection connection)
   {
      return new OracleImplXAResource (connection);
   }

   /**
    * Returns the JVM's user.name system property when authenticationMethod equals client, ignoring
    * case, and the empty string otherwise.
    */
   public String getAuthenticatedUser (String propsUser)
   {
      String authenticatedUser = "";

      if (authenticationMethod.equalsIgnoreCase ("client"))
         authenticatedUser = System.getProperty ("user.name");

      return authenticatedUser;
   }
}
