package macromedia.jdbc.extensions;

/**
 * JDBC data type extensions that are not defined
 * in the java.sql.Types class.
 */
public class ExtTypes
{
    static final String footprint = "$Revision:   1.0.2.0  $";
    
    /* The actual NCHAR type from the database*/
    public static final int NCHAR        =   -8;
    
    /* The actual NVARCHAR type from the database*/
    public static final int NVARCHAR     =   -9;
    
    /* The actual NCLOB type from the database*/
    public static final int NCLOB        =   -10;
}
