package macromedia.jdbc.db2.drda;

public class DRDAPkgNamCsn {

	private static String footprint = "$Revision:   3.3.5.0  $";

	public String databaseName;
	public String collectionId;
	public String packageName;
	public String consistencyToken;
	public int sectionNumber;
	public byte[] queryInstanceId;


	/**
	 * Constructor for <code>DRDAPkgNamCsn</code>.
	 * <p>
	 * Constructs an object for package name and consistency token (PKGNAMCSN).
	 * <P>
	 * This method does not make any connection to database.
	 *
	 * @param dbName
	 *            database name within an RDBNAM
	 * @param collectionID
	 *            collection identifier within an RDBNAM
	 * @param pkgName
	 *            package name within an RDBNAM
	 * @param section
	 *            section number within a PKGIDF
	 * @param contkn
	 *            consistency token within a PKGIDF
	 */
	public DRDAPkgNamCsn(String dbName, String collectionID, String pkgName, int section, String contkn) {
		databaseName = dbName;
		collectionId = collectionID;
		packageName = pkgName;
		sectionNumber = section;

		if (contkn == null) {
			// We set the consistency token to be default Consistency Token
			// that will be reused for all environments
			consistencyToken = "JDBC4DB2";
		} else
			consistencyToken = contkn;
	}

	/**
	 * Set the package name.
	 * 
	 * @param pName
	 *            the package name
	 */
	public void setPackageName(String pName) {
		packageName = pName;
	}

	/**
	 * Set the section number.
	 * <p>
	 * 
	 * @param sNumber
	 *            the section number.
	 */
	public void setSectionNumber(int sNumber) {
		sectionNumber = sNumber;
	}

	/**
	 * Get the section number.
	 * <p>
	 * 
	 * @return sectionNumber the section number
	 */
	public int getSectionNumber() {
		return sectionNumber;
	}

}
