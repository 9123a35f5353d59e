/*
 * Holds one column's metadata from the server in public fields with no behaviour; getData reads
 * nativeType from it to choose how long data is wrapped.
 */
package macromedia.jdbc.sybase;

//
// This structure is used to hold column meta data from a
// Sybase server.
//
public class SybaseMetaData
{
    private static String footprint = "$Revision:   3.4.4.0  $";

    // Column Status flags.
    public long statusFlags;

    // Some native info...
    public byte nativeType;	// Native datatype

    // Sybase specific meta data
    public int userType;

    public int displaySize;
	
    public int precision;	// Precision
    public int scale;	// Scale
    public boolean isSigned;         // Could be signed?
    public int isSearchable;
    public boolean isCaseSensitive;  // Define case sensitivity;
    public boolean isCurrency;       // Define currency column

    public int sqlType;
    public String typeName;
    public String tableNameForLongType = null;

}
