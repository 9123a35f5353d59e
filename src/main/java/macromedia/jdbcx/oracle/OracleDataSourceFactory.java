/*
 * Copies the Oracle-specific settings held in a JNDI Reference onto an OracleDataSource as the
 * base factory rebuilds it. Each setting is looked up by its own address type. A present one
 * overwrites the data source field, mostly as raw text, and an absent one leaves the field as it
 * was.
 */
package macromedia.jdbcx.oracle;

import javax.naming.RefAddr;
import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

/**
 * This class implements an Oracle-specific DataSource factory.
 */
public class OracleDataSourceFactory extends BaseDataSourceFactory
{
	private static String footprint = "$Revision:   3.13.2.1  $";

	/**
	 * The ds argument must be an OracleDataSource, or the cast throws ClassCastException. A
	 * NullPointerException anywhere in the block stops the copy and is swallowed, so settings read
	 * before it stay set.
	 */
	protected void implLoadProperties (Reference ref, BaseDataSource ds)
	{
		OracleDataSource ods = (OracleDataSource)ds;
		RefAddr ra;
		try {
			if ((ra = ref.get ("SID")) != null) {
				ods.SID = (String)ra.getContent();
			}
			if ((ra = ref.get ("serviceName")) != null) {
				ods.serviceName = (String)ra.getContent();
			}
			if ((ra = ref.get ("serverType")) != null) {
				ods.serverType = (String)ra.getContent();
			}
			if ((ra = ref.get ("refCursorSupport")) != null) {
				ods.refCursorSupportString = (String)ra.getContent();
			}
			if ((ra = ref.get ("FetchTSWTZasTimestamp")) != null) {
				ods.FetchTSWTZasTimestampString = (String)ra.getContent();
			}
			if ((ra = ref.get ("TNSNamesFile")) != null) {
				ods.tnsNamesFile = (String)ra.getContent();
			}
			if ((ra = ref.get ("TNSServerName")) != null) {
				ods.tnsServerName = (String)ra.getContent();
			}
			// catalogOptions wins when both keys are present. For the older key, "false" in any
			// letter case gives 0, and any other text, such as "TRUE" or "no", gives 2.
			if ((ra = ref.get ("catalogOptions")) != null) {
				ods.catalogOptions = Integer.parseInt((String)ra.getContent());
			} else {
				// Older property: synonyms are included unless it is "FALSE"
				if ((ra = ref.get ("CatalogIncludesSynonyms")) != null) {
					ods.catalogOptions = (((String)ra.getContent()).compareToIgnoreCase ("FALSE") == 0) ?
						0 :
						2;
				}
			}
			if ((ra = ref.get ("codePageOverride")) != null) {
				ods.codePageOverride = (String)ra.getContent();
			}
			if ((ra = ref.get ("enableCancelTimeout")) != null) {
				// Boolean.valueOf is true only for "true" ignoring case, so "yes" or "1" turns the
				// option off.
				ods.enableCancelTimeout = Boolean.valueOf((String)ra.getContent()).booleanValue();
			}
			if ((ra = ref.get("sendFloatParametersAsString")) != null){
				ods.sendFloatParametersAsString = (String)ra.getContent();
			}
			if ((ra = ref.get("authenticationMethod")) != null){
				ods.authenticationMethod = (String)ra.getContent();
			}
			if ((ra = ref.get("sysLoginRole")) != null){
				ods.sysLoginRole = (String)ra.getContent();
			}
			if ((ra = ref.get("supportLinks")) != null){
				ods.supportLinks = (String)ra.getContent();
			}
			if ((ra = ref.get("wireProtocolMode")) != null){
				// A non-numeric value raises NumberFormatException out of this method, since only
				// NullPointerException is caught.
				ods.wireProtocolMode = Integer.parseInt((String)ra.getContent());
			}
		} catch (java.lang.NullPointerException e) {
		}
	}
}
