/*
 * One row of DatabaseMetaData.getTypeInfo as a driver describes it; a null field gives SQL NULL.
 */
package macromedia.jdbc.base;

public class BaseTypeInfo {

    public String typeName;
    public Short dataType;
    public Integer maxPrecision;
    public String literalPrefix;
    public String literalSuffix;
    public String createParams;
    public Short nullable;
    public Boolean caseSensitive;
    public Short searchable;
    public Boolean unsignedAttribute;
    public Boolean fixedPrecScale;
    public Boolean autoIncrement;
    public String localTypeName;
    public Short minimumScale;
    public Short maximumScale;
    public Integer numPrecRadix;
}
