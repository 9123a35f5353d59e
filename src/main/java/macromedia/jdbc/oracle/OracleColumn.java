/*
 * Builds the descriptor for one result set column from the native OCI type code and the size
 * figures the caller supplies. The constructor fills two sets of fields. The inherited JDBC-facing
 * metadata covers SQL type, type name, precision, scale, display size and flags. The define area
 * is m_defineMaxLength and m_defineScale, which size the buffer that receives the column's values.
 * Some cases read settings from the OracleImplConnection passed in, so the same native type can be
 * described differently on different connections. Any type whose case leaves the buffer length at
 * 0 ends with a length of 1.
 */
package macromedia.jdbc.oracle;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.util.UtilTransliterator;

public class OracleColumn extends BaseColumn
{

    private static String footprint = "$Revision:   3.16.1.3  $";

    // define area for result set column
    public byte data[];
    /**
     * Byte length of the define buffer; it keeps the raw length from the server even where the
     * reported precision is converted to characters, and it is never 0 once the constructor ends.
     */
    public int m_defineMaxLength;
    /**
     * Scale used for the define buffer; several cases fix it at 0 even when the reported scale
     * differs, e.g. TIMESTAMP with fraction 6 reports scale 6 but defines with 0.
     */
    public int m_defineScale;

    // descriptor information for column
    public int OCINativeType;    // Native OCI type for column
    public int len;
    public int indicator;

    //Miscellaneous Information for Strings
    public int charSetId;
    /**
     * Form 2 selects the national-character type names (nvarchar2, nchar, nclob) and, together
     * with charSetId 2000, halves the reported length.
     */
    public int charSetForm;
    public UtilTransliterator transliterator;

    /**
     * Final check to see if column holds always null values
     */
    public boolean isAlwaysNull;

    public OracleColumn(int nativeType, // native OCI type
                        String name,    // column name
                        int maxLength,  // determines prec for char/raw
                        int whole,      // whole for numeric
                        int display,    // display size for char/raw
                        int fraction,   // scale for numeric and timestamp
                        int nulltype,   // nullable?
                        int csetID,     // character set ID
                        int csetForm,   // character set Form
                        OracleImplConnection oic, // implConnection to check settings
                        UtilTransliterator xl // transliterator for encode/decode
                        )
    {              
        // Base defaults are set first, so any field a case below does not assign for a given type
        // keeps its base value.
        super.initializeFields();
        
        OCINativeType = nativeType;
        // Any positive null type counts as nullable and zero or negative gives 0; the rowid case
        // later forces 0 regardless.
        isNullable = (nulltype > 0) ? 1 : 0;
        // name and label are the same
        this.name = name;
        label = name;
        charSetId = csetID;
        charSetForm = csetForm;
        transliterator = xl;

        // A zero buffer length means the column only holds null values
        if(maxLength == 0)
            isAlwaysNull = true;

        // Each case sets the SQL type, the type name and the define size the fetch buffer needs;
        // cases that skip precision, scale or display size leave the values from initializeFields.
        switch (OCINativeType)
        {
            case 1: // VARCHAR2, variable length string
            {
                setType(Types.VARCHAR);
                typeName = (charSetForm == 2) ? "nvarchar2"
                                              : "varchar2";
                // Oracle does not return precision in terms of characters,
                // for multi-byte character set will need to halve this
                m_defineMaxLength = maxLength;
                // The define length was captured just before this step, so only the reported
                // precision is halved: a 200-byte column with set 2000 and form 2 reports
                // precision 100 while the buffer stays 200 bytes.
                if ((charSetId == 2000) && 
                    (charSetForm == 2))
                   maxLength /= 2;
                // Precision never drops below 1, so an always-null column with length 0 still
                // reports 1.
                precision = (maxLength < 1) ? 1 : maxLength;
                displaySize = display;
                scale = 0;
                isCaseSensitive = true;
                isSigned = false;
                m_defineScale = scale;
            }
            break;
            case 96: // CHAR/NCHAR, fixed length space filled string
            {
                setType(Types.CHAR);
                typeName = (charSetForm == 2) ? "nchar"
                                              : "char";
                m_defineMaxLength = maxLength;
                // Oracle does not return precision in terms of characters,
                // for multi-byte character set will need to halve this
                if ((charSetId == 2000) && 
                    (charSetForm == 2))
                    maxLength /= 2;
                precision = (maxLength < 1) ? 1 : maxLength;
                displaySize = display;
                scale = 0;
                isCaseSensitive = true;
                isSigned = false;
                m_defineScale = scale;
            }
            break;
            case 2: // NUMBER, variable length numeric, decimal, int, small int
            {
                // NUMBER values are always fetched into a 22-byte buffer, whatever precision the
                // column declares.
                m_defineMaxLength = 22;

                // Get global connection option for precision, scale
                boolean reportPrecisionScaleInMetaData =
                        oic.getAllowMaxFloat();

                // A precision with scale -127 indicates a FLOAT column
                if ( ((whole != 0) && (fraction == -127))) 
                {   //Float type  
                   // A nonzero precision with scale -127 is treated as FLOAT. With the max-float
                   // option on, the binary precision is scaled to decimal digits: whole 126 gives
                   // (int)37.93 = 37, and scale -127 is kept for the display size below. With it
                   // off, fixed values 15 and 0 are reported and the column later becomes DOUBLE.
                   typeName = "float";
                   if (reportPrecisionScaleInMetaData)
                   {
                       // Report the float precision in decimal digits
                       precision = (int)(whole * .30103);
                       scale = -127;
                   }
                   else 
                   {
                       precision = 15;
                       scale = 0;
                   }
                }
                else // Number
                {
                   // Precision 0 with scale -127 or 0 is an unconstrained NUMBER: always DECIMAL
                   // with display size 40, and the precision/scale option chooses between
                   // reporting 38 and 127 or 0 and 0.
                   if((whole == 0) && ((fraction == -127) || (fraction == 0)))
                   {  //NUMBER
                      typeName = "number";
                      setType(Types.DECIMAL);
                      displaySize = 40;
                                     
                         // Get global connection option for precision, scale
                    if (oic.getNumberPrecisionScaleOption() == 1)
                    {
                        // report NUMBER precision and scale as 38 and 127
                        precision = 38;
                        scale = 127;
                    }
                    else //default setting : whole = 0, fraction = 0;
                    {
                        precision = 0;
                        scale = 0;
                    }
                    // This break leaves the whole switch, so for an unconstrained NUMBER both the
                    // display-size calculation below and the m_defineScale assignment are skipped.
                    break;
                   }
                else
                { // explicit precision and scale
                  // With an explicit precision and scale the flag is forced true, so the column is
                  // reported as DECIMAL whatever the connection option says.
                  typeName = "number";
                  precision = whole;
                  scale = fraction;
                  reportPrecisionScaleInMetaData = true;
                }
              }

              // Display size is precision plus one, plus one more when scale is positive, plus the
              // magnitude of a negative scale. Precision 10 and scale 2 give 12; precision 5 and
              // scale -3 give 9; the FLOAT case with 37 and -127 gives 165. Precision 0 starts
              // from 22 instead.
              if (reportPrecisionScaleInMetaData)
              {
                  setType(Types.DECIMAL);
                  if( precision == 0 )
                      displaySize = 22;
                  else 
                      displaySize = precision + 1;
                  if( scale > 0 )
                      displaySize ++;
                  if( scale < 0 )
                      displaySize -= scale;
                  
              }
                  else
                  {
                     // Only FLOAT columns with the max-float option off reach this branch; they
                     // are presented as DOUBLE with display size 25.
                     setType(Types.DOUBLE);
                     displaySize = 25;
                  }
                // Every NUMBER-style column that reaches here is fetched with define scale 0.
                m_defineScale = 0;
            }
            break;
            case 100: // IEEE Float 4-byte
            {
                setType(Types.REAL);
                typeName = "binary_float";
                // binary_float and binary_double set no precision, display size or scale here, so
                // those keep the base defaults.
                m_defineMaxLength = 4;
                m_defineScale = scale;
            }
            break;
            case 101: // IEEE Double 8-byte
            {
                setType(Types.DOUBLE);
                typeName = "binary_double";
                m_defineMaxLength = 8;
                m_defineScale = scale;
            }
            break;
            case 12: // DATE, fixed length 7-bytes
            {
                setType(Types.TIMESTAMP);
                typeName = "date";
                // Precision and display size 19 match the length of yyyy-mm-dd hh:mm:ss, while the
                // define buffer is 7 bytes.
                precision = 19;
                scale = 0;
                displaySize = 19;
                isSigned = false;
                m_defineMaxLength = 7;
                m_defineScale = 0;
            }
            break;
            case 8: // LONG, variable length string, max length 2GB
            {
                setType(Types.LONGVARCHAR);
                typeName = "long";
                // LONG reports Integer.MAX_VALUE for every size. isAlwaysNull is cleared even when
                // maxLength was 0, so a LONG column is never reported as always null.
                precision = Integer.MAX_VALUE;
                displaySize = Integer.MAX_VALUE;
                scale = 0;
                isCaseSensitive = true;
                isSigned = false;
                isSearchable = 1;
                isAlwaysNull = false;
                m_defineMaxLength = Integer.MAX_VALUE;
                m_defineScale = scale;
            }
            break;
            case 23: // RAW, variable length raw
            {
                setType(Types.VARBINARY);
                typeName = "raw";
                // Precision is the byte length and display size doubles it, e.g. a 16-byte RAW
                // shows 32.
                precision = m_defineMaxLength = maxLength;
                displaySize = precision*2;
                scale = 0;
                isSigned = false;
                m_defineMaxLength = maxLength;
                m_defineScale = scale;
            }
            break;
            case 24: // LONG RAW, variable length binary, max length 2GB
            {
                setType(Types.LONGVARBINARY);
                typeName = "long raw";
                precision = Integer.MAX_VALUE;
                displaySize = Integer.MAX_VALUE;
                scale = 0;
                isSigned = false;
                isSearchable = 1;
                isAlwaysNull = false;
                m_defineMaxLength = Integer.MAX_VALUE;
                m_defineScale = scale;
            }
            break;
            case 11:
            // Native codes 11 and 104 are both treated as rowid: fixed precision and display size
            // 18, not nullable and not writable, with the define buffer sized from the display
            // size.
            case 104: // Oracle row id
            {
                setType(Types.VARCHAR);
                typeName = "rowid";
                isNullable = 0;
                precision = 18;
                displaySize = 18;
                scale = 0;
                isSigned = false;
                isWritable = false;
                isCaseSensitive = true;
                m_defineMaxLength = displaySize;
                m_defineScale = scale;
            }
            break;
            // UROWID support
            case 208: // Oracle universal row id
            {
                setType(Types.VARCHAR);
                typeName = "urowid";
                // Unlike rowid, urowid takes every size from maxLength, so a length of 0 reports
                // precision 0 and gets a 1-byte buffer from the check at the end.
                m_defineMaxLength = maxLength;
                displaySize = maxLength;
                precision = maxLength;
                scale = 0;
                isSigned = false;
                isWritable = false;
                isCaseSensitive = true;
                m_defineScale = scale;
            }
            break;
            
            // CLOB support
            case 112: // Oracle CLOB (Character Large Object)
            {
                setType(Types.CLOB);
                typeName = (charSetForm == 2) ? "nclob" : "clob";
                precision = Integer.MAX_VALUE;
                displaySize = precision;
                scale = 0;
                isCaseSensitive = true;
                isSigned = false;
                isSearchable = 1;
                // LOB columns use a fixed 86-byte define buffer whatever the data size, while
                // precision and display size report Integer.MAX_VALUE.
                m_defineMaxLength = 86;
                m_defineScale = scale;
            }
            break;
            
            // BLOB support
            case 113: // Oracle BLOB
            {
                setType(Types.BLOB);
                typeName = "blob";
                precision = Integer.MAX_VALUE;
                displaySize = precision;
                scale = 0;
                isSigned = false;
                isSearchable = 1;
                m_defineMaxLength = 86;
                m_defineScale = scale;
            }
            break;
            
            // BFILE support
            case 114: // Oracle BFILE
            {
                // BFILE shares the BLOB SQL type and differs from the BLOB case only in its type
                // name and in being read-only.
                setType(Types.BLOB);
                typeName = "bfile";
                precision = Integer.MAX_VALUE;
                displaySize = precision;
                scale = 0;
                isSigned = false;
                isSearchable = 1;
                isWritable = false;
                m_defineMaxLength = 86;
                m_defineScale = scale;
            }
            break;
            
            case 180: // TIMESTAMP
            {
                setType(Types.TIMESTAMP);
                typeName = "timestamp";
                // One is added for the decimal point only when there are fractional digits:
                // fraction 6 gives 19 + 1 + 6 = 26, and fraction 0 gives 19.
                precision = 19 + ((fraction > 0) ? 1 : 0) + fraction;
                scale = fraction;
                displaySize = precision;
                isSigned = false;
                m_defineMaxLength = 11;  
                m_defineScale = 0;
            }
            
            break;
          
            case 181: // TIMESTAMP WITH TIME ZONE
            { 
				// The connection's FetchTSWTZasTimestamp flag chooses the presentation; the define
				// buffer is 13 bytes either way, two more than the 11 used for TIMESTAMP.
				if (oic.FetchTSWTZasTimestamp)
				{
                setType(Types.TIMESTAMP);
                typeName = "timestamp with time zone";
                precision = 19 + ((fraction > 0) ? 1 : 0) + fraction;  
                scale = fraction;
                displaySize = precision;
                isSigned = false;
				}
				else
				{
					// reported as a string including the time zone
					setType(Types.VARCHAR);
					typeName = "varchar2";
					// The string form adds 7 characters for the time zone text, so fraction 6
					// gives 33.
					precision = 19 + ((fraction > 0) ? 1 : 0) + fraction + 7;
					displaySize = precision;
					scale = 0;
					isCaseSensitive = true;
					isSigned = false;
				}
                m_defineMaxLength = 13;  
                m_defineScale = 0;
            }
            
             break;
            
           case 231: // TIMESTAMP WITH LOCAL TIME ZONE
            {
                setType(Types.TIMESTAMP);
                typeName = "timestamp with local time zone";
                precision = 19 + ((fraction > 0) ? 1 : 0) + fraction;  
                scale = fraction;
                displaySize = precision;
                isSigned = false;
                m_defineMaxLength = 11;  
                m_defineScale = 0;
            }
            
             break;
            
           // XMLTYPE support, treated like a CLOB
           case 109: // Oracle XMLTYPE 
               {
            	   // XMLTYPE is presented exactly like a CLOB, but with a 120-byte define buffer.
            	   setType(Types.CLOB);
            	   typeName = "XMLTYPE";
            	   precision = Integer.MAX_VALUE;
            	   displaySize = precision;
            	   scale = 0;
            	   isCaseSensitive = true;
            	   isSigned = false;
            	   isSearchable = 1;
            	   m_defineMaxLength = 120;
            	   m_defineScale = scale;
            	   
               }
               break;
                        
            
            case 183: // INTERVAL DAY TO SECOND
            {
                // Only the SQL type, name and define buffer length are set here; the other sizes
                // keep base values.
                setType(Types.DECIMAL);
                typeName = "interval day to second";
                m_defineMaxLength = 11;
            }              
             break;  
    
            default:
                // Unrecognised native types get only the name "unknown"; the SQL type stays
                // whatever initializeFields left, and the buffer becomes 1 byte.
                typeName = "unknown";
                break;
                
        }

        // Sanity check the buffer length
        if (m_defineMaxLength == 0 )
            m_defineMaxLength = 1;
    }
}
