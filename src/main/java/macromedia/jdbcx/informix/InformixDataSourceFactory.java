/*
 * Restores an InformixDataSource's properties from a JNDI Reference, reading each named string
 * address into the matching field or setter.
 */
package macromedia.jdbcx.informix;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

//InformixDataSourceFactory
public class InformixDataSourceFactory extends BaseDataSourceFactory
{
	static final private String	footprint	= "$Revision:   3.3.1.1  $";
	
  /**
   * implLoadProperties
   */
   protected void implLoadProperties (javax.naming.Reference reference,
					           BaseDataSource source)
   {
      InformixDataSource informix = (InformixDataSource) source;

      // Reference.get returns null for an absent address, and the resulting NullPointerException
      // is swallowed, so a missing property keeps the value the data source already holds; each
      // read has its own try so one gap does not skip the rest.
      try
      {
         informix.dbdate = (String)reference.get ("dbdate").
					   getContent ();
      }
      catch (NullPointerException e)
      {
      }

      try
      {
         informix.informixServer = (String)reference.get ("informixServer").
					   getContent ();
      }
      catch (NullPointerException e)
      {
      }

      try
      {
         // Assigned straight to the field rather than through setCodePageOverride, so that
         // setter's null-to-empty rule is not applied here.
         informix.codePageOverride = (String)reference.get ("codePageOverride").
					   getContent ();
      }
      catch (NullPointerException e)
      {
      }

      try
      {
         // Boolean(String) yields true only for the text true in any letter case, so any other
         // stored text turns the property off.
         informix.setUseDelimitedIdentifier(new Boolean(
		   (String)reference.get ("useDelimitedIdentifier").getContent ()).
		   booleanValue ());
      }
      catch (NullPointerException e)
      {
      }
      
      try
      {
         // Only a missing address is caught here; a non-numeric value makes parseInt throw
         // NumberFormatException to the caller.
         informix.setFetchBufferSize(Integer.parseInt((String)reference.get ("fetchBufferSize").
					    getContent ()));
      }
      catch (NullPointerException e)
      {
      }
	}
   
}
