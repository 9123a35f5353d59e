/*
 * Holds the metadata of one result-set column as public fields that other code reads and writes
 * directly. Construction resets every field to a default. setType then overwrites display size,
 * precision, scale and base data type with the values BaseData.getInfoForSQLType returns for the
 * SQL type. getTransliterator chooses the character conversion for the column's data, preferring
 * an assigned transliterator over one built from a charset name.
 */
package macromedia.jdbc.base;

import java.sql.ResultSetMetaData;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * A description of a single column in a result set.
 */
public class BaseColumn {

  /**
   * The CVS version information.
   */

  private static String footprint = "$Revision:   3.4.6.1  $";

  /**
   * The column's type.
   */

  public int type;

  /**
   * The name of the datatype associated with the column.
   */

  public String typeName;

  /**
   * The name of the catalog associated with the column.
   */

  public String catalogName;

  /**
   * The name of the schema associated with the column.
   */

  public String schemaName;

  /**
   * The name of the table associated with the column.
   */

  public String tableName;

  /**
   * The name of the column.
   */

  public String name;

  /**
   * This is the title text that would be used for a column when thrown up onto a report.
   */

  public String label;

  /**
   * This is true if the column is automatically numbered.
   */

  public boolean isAutoIncrement;
  
  /**
   * Indicates whether isAutoIncrement is determined after the describe.
   */
  public boolean isAutoIncrementDeterminedPostDescribe = false;

  /**
   * This is true if the column's case is semantically important.
   */

  public boolean isCaseSensitive;

  /**
   * This is true if the column represents a currency value.
   */

  public boolean isCurrency;

  /**
   * This is true if the column is definitely writable.
   */

  public boolean isDefinitelyWritable;

  /**
   * This is true if the column is read-only.
   */

  public boolean isReadOnly;

  /**
   * The nullability of this column.
   */

  public int isNullable;

  /**
   * This is the maximum possible length for storing data in the column, in characters for characters and in
   * bytes for binary data.
   */

  public int precision;

  /**
   * This is the number of digits to the right of the decimal point.
   */

  public int scale;

  /**
   * This is the number of characters that would be required to show the entire data in the column.
   */

  public int displaySize;

  /**
   * This is true if the column is signed.
   */

  public boolean isSigned;

  /**
   * This is true if the column is writable.
   */

  public boolean isWritable;

  /**
   * This is the base data type derived from the column type.
   */

  public int baseDataType;

  /**
   * This is the transliterator used for decoding charset for this column.
   */
  public UtilTransliterator transliterator;

  /**
   * Charset name that getTransliterator uses to build a transliterator when none has been assigned
   * directly.
   */
  public String transliteratorCharSet;
  
  /**
   * Possible values for column searchability
   */
  public static final int UNSEARCHABLE = 1;
  /**
   * Values for isSearchable, which defaults to SEARCHABLE.
   */
  public static final int LIKE_ONLY    = 2;
  public static final int EXCEPT_LIKE  = 3;
  public static final int SEARCHABLE   = 4;
  
  /**
   * This is the searchability of the column.
   */

  public int isSearchable;

  /**
   * This is true if the column is hidden
   */

  public boolean isHidden;

/**
 * Initializes a new instance of the <code>BaseColumn</code>
 */
  public BaseColumn(int type) {
    // Defaults are set first so that setType's type-derived values replace them instead of being
    // reset afterwards.
    initializeFields();
    setType(type);
  }

/**
 * Initializes a new instance of the <code>BaseColumn</code>
 */
  public BaseColumn() {
    // Leaves type and baseDataType at the Java default of 0, since setType is not called.
    initializeFields();
  }

/**
 * Initialize the fields to default values.
 */

  public void initializeFields() {
    // Catalog, schema, table and type names default to empty strings, while label and name default
    // to null, so readers must handle both forms.
    catalogName = "";
    schemaName = "";
    tableName = "";
    label = null;
    name = null;
    isDefinitelyWritable = false;
    isWritable = true; // Default says writable
    isReadOnly = false; // Default says not read-only

    // Nullability starts as unknown, using the JDBC ResultSetMetaData constant.
    isNullable = ResultSetMetaData.columnNullableUnknown;
    typeName = "";
    isSigned = true; // Default says signed
    isAutoIncrement = false; // Default says doesn't autoincrement
    isCaseSensitive = false; // Default says false
    isCurrency = false;
    isSearchable = SEARCHABLE;
    isHidden = false; // Default says not hidden col

    // The following set of data will be determined by the type value.
    // If the type is found, at least these 4 values should be returned.
    displaySize = 0;
    // Zero is the fallback for precision, scale and display size when setType finds no value for
    // them.
    precision = 0;
    scale = 0;
    isSigned = true;
    // isKey is declared further down but is reset here with the other fields.
    isKey = false;
  }

/**
 * This sets the type and updates all the other fields accordingly.
 */
  public void setType(int type) {
    this.type = type;
    // The returned array holds display size, precision, scale and base data type at indexes 0 to
    // 3. A -1 at an index leaves that field unchanged.
    int tempValues[] = BaseData.getInfoForSQLType(this.type);

    // Change all the values that are valid (-1 means no value).
    if (tempValues[0] != -1) {
      // Calling setType again keeps a field's earlier value wherever the new type reports -1.
      this.displaySize = tempValues[0];
    }
    if (tempValues[1] != -1) {
      this.precision = tempValues[1];
    }
    if (tempValues[2] != -1) {
      this.scale = tempValues[2];
    }
    if (tempValues[3] != -1) {
      this.baseDataType = tempValues[3];
    }
  }

  /**
   * This is true if the column is part of its table's key.
   */

  public boolean isKey;

/**
 * Returns the transliterator to be used when converting the data: the transliterator if it has been specified,
 * otherwise the transliterator for the charset if it can be resolved, otherwise null.
 */
  public UtilTransliterator getTransliterator() {
    UtilTransliterator utilTransliterator = null;
    // An assigned transliterator wins. Otherwise one is built from transliteratorCharSet on every
    // call and not stored, and an unresolvable charset yields null instead of an exception.
    if (transliterator != null) {
      utilTransliterator = transliterator;
    } else if (transliteratorCharSet != null) {
      try {
        utilTransliterator = UtilTransliterator.GetNewTransliterator(transliteratorCharSet);
      } catch (UtilException ex) {
        // do nothing; no transliterator is returned
      }
    }
    // Callers must handle null, which is returned when neither field is set or the charset cannot
    // be resolved.
    return utilTransliterator;
  }

} // end of BaseColumn
