/*
 * Defaults of the DB2 connection properties and the DDM code points and DSS formats that the
 * request classes write and read; DRDARequest extends it so that requests use the names
 * unqualified.
 */
package macromedia.jdbc.db2.drda;

public class DRDAConstants
{
	private static String footprint = "$Revision:   3.0  $";

	// connection property defaults
	public static final String DEFAULT_COLLECTION_ID_PROP = "NULLID";
	public static final String DEFAULT_NEGATIVE_PROP = "false";
	public static final String DEFAULT_AFFIRMATIVE_PROP = "true";
	public static final String DEFAULT_DYNAMIC_SECTIONS_STRING = "200";
	public static final String DEFAULT_GRANTEE_PROP = "PUBLIC";
	public static final String DEFAULT_PACKAGE_NAME = "DDJPKG";
	public static final String DEFAULT_VERNAME_PROP = "";
	public static final String DEFAULT_ISOLATION_LEVEL_PROP = "CS";

	// DSS types and flags
	public static final short RQSDSS = 1;
	public static final short OBJDSS = 3;
	public static final short DSS_CHAINED = 0x40;
	public static final short DSS_SAME_CORR = 0x50;

	// DDM code points
	public static final short CNTQRY = 0x2006;
	public static final short DSCSQLSTT = 0x2008;
	public static final short PRPSQLSTT = 0x200D;
	public static final short QRYBLKSZ = 0x2114;
	public static final short RTNSQLDA = 0x2116;
	public static final short SQLCSRHLD = 0x211F;
	public static final short TYPSQLDA = 0x2146;
	public static final short OPNQFLRM = 0x2212;
	public static final short QRYNOPRM = 0x2202;
	public static final short PKGBNARM = 0x2206;
	public static final short PKGBPARM = 0x2209;
	public static final short ENDQRYRM = 0x220B;
	public static final short ENDUOWRM = 0x220C;
	public static final short SQLDARD = 0x2411;
	public static final short SQLSTT = 0x2414;
	public static final short SQLCARD = 0x2408;
	public static final short QRYDTA = 0x241B;
	public static final short QRYINSID = 0x215B;
}
