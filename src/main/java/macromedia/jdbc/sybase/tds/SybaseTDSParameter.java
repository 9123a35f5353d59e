/*
 * Turns one JDBC parameter into the pieces of a TDS parameter message. setup binds it to the input
 * or output entry of a BaseParameters set. prepareTDSData then picks a native type code, length,
 * precision and scale from the SQL type, the held value, and the server's version and page size,
 * and converts the value. writeFormat and writeData write the format and data bytes. The calls
 * must run in that order, because the writers read only the fields prepareTDSData fills in, and
 * fmtLength must match the bytes writeFormat emits for the same native type.
 */
package macromedia.jdbc.sybase.tds;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseTimestamp;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbc.sybase.SybaseDateTime;
import macromedia.jdbc.sybase.SybaseMetaData;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;

public class SybaseTDSParameter extends SybaseTDS
{
    private static String footprint = "$Revision:   3.24.1.1  $";

    BaseExceptions exceptions;

    /**
     * Set by setup from whether BaseParameters holds an input entry and/or an output entry at this
     * index; a parameter can be both, and isOutput becomes the status value written by
     * writeFormat.
     */
    public boolean isInput;
    public boolean isOutput;
    public int sqlType;
    /**
     * Native type code chosen by prepareTDSData; setup resets it to -1, which falls to the
     * assertion branch of both writeFormat and writeData, so prepareTDSData must run before
     * either.
     */
    public short nativeTypeOfInputVal;
    /**
     * Byte count written ahead of the value by writeData; it stays 0 for null and output-only
     * values, and 0 is sent as an empty length, so a null INTEGER goes out as the single byte 0.
     */
    public int actualDataLengthOfInputVal;
    /**
     * Precision, scale and sign are only set in the NUMERIC family branch and are what writeFormat
     * and writeData send for native type 106.
     */
    public int precisionOfInputVal;
    public int scaleOfInputVal;
    public int signOfInputVal;
    private static final BigInteger ZERO = new BigInteger("0");
    /**
     * Scale requested by the output entry, copied in setup; prepareTDSData caps it at 38 when
     * deriving the input scale.
     */
    public int scaleOfOutputVal;
    public Object data;//the value of this parameter
    /**
     * Base kind of the held value, from par.getType(); prepareTDSData changes it to 14 or 18 when
     * it replaces the value with a binary or character stream wrapper, so writeData takes the
     * stream branch.
     */
    public int baseDataType;
    /**
     * Empty unless setup assigns one of its fixed names; its character count is part of fmtLength.
     */
    public String name;

    // Length of the format portion of this parameter.
    public int fmtLength;
    
    public SybaseMetaData metaDataForOutputValue = null;
    /**
     * The input entry when one exists, otherwise the output entry; the value, the null test and
     * every conversion come from it, so for an in/out parameter the output entry only supplies
     * scaleOfOutputVal.
     */
    BaseParameter par;
    int paramIndex;
    SybaseTDSCommunication comm;
    SybaseConnection connection;
    /**
     * Sent in place of an empty character value, as one blank of length 1.
     */
    static String SINGLE_BLANK = new String(" ");

    public SybaseTDSParameter(BaseExceptions exceptions)
    {
        this.exceptions = exceptions;
    }

    /**
     * Binds this object to parameter parIndx of bpar and resets per-binding state; only when
     * namesRequired is true do indexes 2 through 5 get fixed names, and every other case leaves
     * the name empty.
     */
    public void setup(SybaseTDSCommunication comm, SybaseConnection connection,
                      BaseParameters bpar, int parIndx, boolean namesRequired)
    {
        this.paramIndex = parIndx;
        this.comm = comm;
        this.connection = connection;
        this.name = "";
        if (namesRequired)
        {
            switch (paramIndex)
            {
                case 2:
                    name = "@name"; break;
                case 3:
                    name = "@status"; break;
                case 4:
                    name = "@flags"; break;
                case 5:
                    name = "@mode"; break;
                default: ; // Nothing
            }
        }
        // actualDataLengthOfInputVal must start at 0 because prepareTDSData leaves it untouched
        // for null and output-only values, and writeData then writes that 0 as the length.
        nativeTypeOfInputVal = -1;
        actualDataLengthOfInputVal = 0;

        BaseParameter inpar = bpar.getInput(parIndx);
        this.isInput = (inpar != null);
        BaseParameter outpar = bpar.getOutput(parIndx);
        this.isOutput = (outpar != null);
        if (this.isOutput)
            scaleOfOutputVal = outpar.scale;
        this.par = this.isInput? inpar : outpar;

        this.sqlType = this.par.sqlType;
        this.data = this.par.getObject();
        this.baseDataType = this.par.getType();
    }

    /**
     * Matches the java.sql.Types values of LONGVARCHAR (-1), CHAR (1), VARCHAR (12) and CLOB
     * (2005); for native type 36, writeFormat and writeData use it to tell character data, which
     * needs charset encoding, from binary data.
     */
    private boolean isCharacterType(int type)
    {
        switch (type)
        {
            case -1 :
            case  1 :
            case 12 :
            case 2005 : // clob
                return true;
        }
        return false;
    }

    public void setSqlType( int sqltype )
    {
        this.sqlType = sqltype;
    }    
    
    /**
     * Maps sqlType to a native type and converts data into the form writeData casts to: Boolean,
     * Integer, BigInteger magnitude, Double, byte array, String, a stream wrapper, Date, Time or
     * BaseTimestamp. A sqlType outside these cases leaves the native type at -1 and hits the
     * assertion when fmtLength is computed at the end.
     */
    public void prepareTDSData() throws SQLException
    {
        switch (sqlType)
        {
            case Types.BIT :
                // A null BIT is accepted only when the parameter is also an output; an input-only
                // null raises error 7006 with SQLSTATE 23000.
                if (par.isNull() && !this.isOutput)
                    throw exceptions.getException(7006,new String[]{String.valueOf(paramIndex)},"23000");
                nativeTypeOfInputVal = 50;

                if (this.isInput && !par.isNull())
                     this.data = new Boolean(par.getBoolean(exceptions));
                break;

            case Types.TINYINT :
            case Types.INTEGER :
            case Types.SMALLINT :
                // TINYINT, SMALLINT and INTEGER are all sent as a 4-byte Integer under native type
                // 38.
                nativeTypeOfInputVal = 38;
                if (this.isInput && !par.isNull())
                {
                    this.data = new Integer(par.getInteger(exceptions));
                    actualDataLengthOfInputVal = 4;
                }
                break;

            case Types.BIGINT :
            case Types.NUMERIC :
            case Types.DECIMAL :
                nativeTypeOfInputVal = 106;
                // The input scale follows the requested output scale, capped at 38; -1 marks an
                // input-only parameter whose scale is then taken from the value itself.
                if (this.isOutput)
                {
                    if (scaleOfOutputVal > 38)
                        scaleOfInputVal = 38;
                    else
                        scaleOfInputVal = scaleOfOutputVal;
                }
                else
                    scaleOfInputVal = -1;


                // For null or output-only values the format declares precision 38 and, when no
                // output scale was given, scale 19; the data length stays 0, so writeData sends
                // only a zero length byte.
                if (!this.isInput || par.isNull())
                {
                    precisionOfInputVal = 38;
                    if( scaleOfInputVal == -1 )
                        scaleOfInputVal = 19;
                }
                else //its not-null and input
                {
                    actualDataLengthOfInputVal = 33;
                    // A value whose base type is 8 is used as held and cast to BigDecimal on the
                    // next line; any other base type is converted by getBigDecimal.
                    if (baseDataType != 8)
                        this.data = par.getBigDecimal( exceptions );
                    BigDecimal value = (BigDecimal) data;
                    // Example: 12.5 with output scale 3 is widened to 12.500 and the scale stays
                    // 3; 12.345 with no output scale (-1) takes scale 3 from the value.
                    if (scaleOfInputVal > value.scale() )
                        this.data = value.setScale(scaleOfInputVal);
                    else
                        scaleOfInputVal = value.scale();
                    // A negative scale, as in 1E+3 with scale -3, is sent as scale 0; the point is
                    // then not moved and the magnitude becomes 1000.
                    if (scaleOfInputVal < 0)
                        scaleOfInputVal = 0;

                    // The magnitude is the unscaled absolute value, and its decimal digit count is
                    // the precision: 12.500 at scale 3 gives 12500 and precision 5. Zero is sent
                    // as precision 1 and scale 1.
                    BigInteger bigInt =
                        value.movePointRight(scaleOfInputVal).toBigInteger().abs();
                    if( bigInt.compareTo( ZERO ) == 0)
                    {
                        precisionOfInputVal = 1;
                        scaleOfInputVal = 1;
                    }
                    else
                        precisionOfInputVal = bigInt.toString().length();

                    // The sign is kept apart from the magnitude because writeData sends it as a
                    // byte of its own.
                    signOfInputVal=value.signum();
                    // A value needing more than 38 digits, or a scale above 38, raises error 7005
                    // with SQLSTATE JZ00B.
                    if((precisionOfInputVal <= 38) && (scaleOfInputVal <= 38))
                    {
                        // the unscaled magnitude is sent
                        this.data = bigInt;
                    }
                    else
                    {
                        throw exceptions.getException(7005,new String[]{String.valueOf(paramIndex)},"JZ00B");
                    }
                }
                break;

            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE :
                // FLOAT, REAL and DOUBLE are all sent as an 8-byte Double.
                nativeTypeOfInputVal = 109;
                if (this.isInput && !par.isNull())
                {
                    this.data = new Double(par.getDouble(exceptions));
                    actualDataLengthOfInputVal = 8;
                }
                break;

            case Types.LONGVARBINARY :

            case Types.VARBINARY :
            case Types.BINARY :
            case Types.BLOB :
                // Null or output-only binary values send an empty byte array under native type 37.
                if (!this.isInput || par.isNull())
                {
                    nativeTypeOfInputVal = 37;
                    data = new byte[0];
                }
                else
                {
                    long length = 0;
                    // The length depends on what the parameter holds: a byte array (base type 2)
                    // or a binary stream wrapper (14). Base type 19 is turned into a binary stream
                    // wrapper and relabelled 14 so writeData streams it.
                    switch (baseDataType)
                    {
                        case 2 :
                            byte[] bytes = (byte[])data;
                            length = bytes.length;
                            break;
                        case 14 :
                            BaseInputStreamWrapper bstream = (BaseInputStreamWrapper) data;
                            length = bstream.determineLength();
                            break;
                        case 19 :
                            data = par.getBinaryStream(-1, connection, exceptions);
                            bstream = (BaseInputStreamWrapper) this.data;
                            length = bstream.determineLength();
                            baseDataType = 14;
                            break;
                        default : // The rest are simple ( non-stream ), but we can
                                  // convert them all to the byte array
                            data = par.getBytes(-1,exceptions);
                            bytes = (byte[])data;
                            length = bytes.length;
                            break;
                    }

                    // Servers older than 12.5 get native type 37, whose one-byte length caps the
                    // value at 255 bytes; longer values raise 7004 with SQLSTATE 22001. The value
                    // is re-read as bytes because writeData casts data to byte[] for this type,
                    // even when it held a stream.
                    if (connection.getServerVersion() < 12.5)
                    {
                        if (length > 255)
                            throw exceptions.getException(7004,new String[]{String.valueOf(paramIndex)},"22001");
                        nativeTypeOfInputVal = 37;
                        actualDataLengthOfInputVal = (int)length;
                        data = par.getBytes(-1,exceptions);
                    }
                    else
                    {
                        // Newer servers get native type -31 with a 4-byte length when the value is
                        // shorter than the connection's page size. At or above that size native
                        // type 36 is used, and writeData copies the value through a
                        // SybaseTDSBlobOutputStream with no length recorded here.
                        if( length < connection.getPageSize() )
                        {
                            nativeTypeOfInputVal = -31;
                            actualDataLengthOfInputVal = (int)length;
                        }
                        else
                        {
                            nativeTypeOfInputVal = 36;
                        }
                    }
                }
                break;

            case Types.CHAR :
            case Types.VARCHAR :
            case Types.LONGVARCHAR :
            case Types.CLOB :
                // Null or output-only character values send an empty string under native type 39.
                if (!isInput || this.par.isNull())
                {
                    nativeTypeOfInputVal = 39;
                    data = "";
                }
                else //not null and input
                {
                    long length = 0;
                    // The length comes from the held value: a character stream wrapper (18), base
                    // type 20 turned into one and relabelled 18, a byte stream wrapper (15) that
                    // writeData sends as an ASCII stream, a String (10), or anything else
                    // converted to a String.
                    switch (baseDataType)
                    {
                        case 18 :
                            BaseCharacterStreamWrapper cstream = (BaseCharacterStreamWrapper) data;
                            length = cstream.determineLength();
                            break;
                        case 20 :
                            data = par.getCharacterStreamReader(-1,connection,exceptions);
                            cstream = (BaseCharacterStreamWrapper) data;
                            length = cstream.determineLength();
                            baseDataType = 18;
                            break;
                        case 15 :
                            BaseInputStreamWrapper bstream = (BaseInputStreamWrapper) data;
                            length = bstream.determineLength();
                            break;
                        case 10 :
                            String string = (String)data;
                            length = string.length();
                            break;
                        default : // The rest are simple ( non-stream ), but we can
                                  // convert them all to a string
                            data = par.getString(-1,exceptions);
                            string = (String)data;
                            length = string.length();
                            break;
                    }
                    // This check runs before the version test, so an empty value goes out as
                    // native type 39 on every server version.
                    if (length == 0)
                    {
                        // For an empty string, send a single blank instead.
                        nativeTypeOfInputVal = 39;
                        actualDataLengthOfInputVal = 1;
                        data = SINGLE_BLANK;
                    }
                    else if (connection.getServerVersion() < 12.5)
                    {
                        // Older servers take at most 255 characters as native type 39, and longer
                        // values raise 7004 with SQLSTATE 22001. data is re-read as a String
                        // because writeData writes this type as a string with a one-byte length.
                        if (length > 255)
                            throw exceptions.getException(7004,new String[]{String.valueOf(paramIndex)},"22001");
                        nativeTypeOfInputVal = 39;
                        actualDataLengthOfInputVal = (int)length;
                        data = par.getString(-1,exceptions);
                    }
                    else
                    {
                        // use text for values larger than what would fit on one page
                        if( length < connection.getPageSize() )
                        {
                            // A value shorter than a page is written directly by writeData with a
                            // 4-byte length, using the length measured above.
                            nativeTypeOfInputVal = -81;
                            actualDataLengthOfInputVal = (int)length;
                        }
                        else
                        {
                            nativeTypeOfInputVal = 36;
                        }
                    }
                }
                break;
            case Types.DATE :
            case Types.TIME :
                // the server supports DATE and TIME types
                if (connection.supportsDateAndTimeTypes)
                {
                    if (sqlType == Types.DATE)
                    {
                        // Dates are checked by SybaseDateTime.validateDate and sent as 4 bytes
                        // under native type 123; times go as 4 bytes under -109 without that
                        // check.
                        nativeTypeOfInputVal = 123;
                        if (this.isInput && !par.isNull())
                        {
                            data = par.getDate(exceptions);
                            actualDataLengthOfInputVal = 4;
                            SybaseDateTime.validateDate(exceptions, (Date)data);
                        }
                    } else { // TIME
                        nativeTypeOfInputVal = -109;
                        if (this.isInput && !par.isNull())
                        {
                            data = par.getTime(exceptions);
                            actualDataLengthOfInputVal = 4;
                        }
                    }
                    break;
                }

                // otherwise fall through to TIMESTAMP
            case Types.TIMESTAMP :
                nativeTypeOfInputVal = 111;
                if (this.isInput &&  !par.isNull())
                {
                    // When the value cannot be read as a timestamp, it is sent as its string form
                    // from getString(23, ...) under native type 39. The timestamp validation below
                    // is then skipped because the type code has changed.
                    try
                    {
                        data = par.getTimestamp( exceptions );
                        actualDataLengthOfInputVal = 8;
                    }
                    catch(SQLException e)
                    {
                        this.data = this.par.getString(23, exceptions);
                        nativeTypeOfInputVal = 39;
                        actualDataLengthOfInputVal = ((String)data).length();
                    }
                    if (nativeTypeOfInputVal == 111)
                        SybaseDateTime.validateTimestamp(exceptions, (BaseTimestamp)data);
                }
                break;
        }

        // fmtLength counts the bytes writeFormat writes: name length byte, name characters, 4-byte
        // user type, type byte and locale byte, then the status (4 bytes with wide tables, else 1)
        // and the type-specific part below. Example: name @status (7 chars), wide tables, type
        // 106: 1+7+4+1+1+4+3 = 21.
        this.fmtLength = 1 /* name length */ + this.name.length() + 4 /* user type */ + 1 /* data type */ + 1; /* locale */
        // status
        if (comm.supportsWideTables)
            this.fmtLength += 4;
        else
            this.fmtLength += 1;
        // Each addition must equal what writeFormat writes after the type byte: 1 length byte for
        // 37, 39, 38, 109, 111, 123 and -109; 4 bytes for -81 and -31; a length byte plus a 2-byte
        // zero for 36; maximum length, precision and scale for 106; nothing for 50.
        switch (nativeTypeOfInputVal)
        {
            case 37 :
            case 39 :
                this.fmtLength += 1;
                break;
            case -81 :
            case -31 :
                this.fmtLength += 4;
                break;
            case 36 :
                this.fmtLength += 3;
                break;
            case 38 :
                this.fmtLength += 1;
                break;

            case 106 :
                this.fmtLength += 3;
                break;

            case 109 :
                this.fmtLength += 1; // just send 1 byte 8 as the data length and assume 8 bytes for the data
                break;

            case 50 :
                break;

            case 111 :
                this.fmtLength += 1; // just send 1 byte 8 as the data length and assume 8 bytes for the data
                break;

            case 123 :
                this.fmtLength += 1;
                break;

            case -109 :
                this.fmtLength += 1;
                break;

            default :
                UtilDebug.assert_("Unexpected TDS Type",false);
        }
    }


    /**
     * Writes the format entry in the order fmtLength counts it: name, status, user type, native
     * type, type-specific length information, then locale. The status is 1 for output parameters
     * and 0 otherwise, and its width follows widetable, which must agree with
     * comm.supportsWideTables as used for fmtLength.
     */
    public void writeFormat(UtilByteOrderedDataWriter writer, boolean widetable) throws UtilException
    {
        writer.writeStringWithLength8(name);

        if (widetable)
            writer.writeInt32((this.isOutput)?1:0);
        else
            writer.writeInt8((this.isOutput)?1:0);

        writer.writeInt32(0);                  // user type

        int byteData = nativeTypeOfInputVal;
        writer.writeInt8(byteData);
        // Maximum lengths are declared here rather than actual ones: 255 for 37 and 39, 16384 for
        // -81, Integer.MAX_VALUE for -31, and fixed widths of 4 or 8 for the numeric and temporal
        // types.
        switch (byteData)
        {
            case 39 :
                writer.writeInt8(255);
                break;

            case -81 :
                writer.writeInt32(16384);
                break;

            case 37 :
                writer.writeInt8(255); // Max length
                break;
            case -31 :
                writer.writeInt32(Integer.MAX_VALUE);
                break;

            case 36 :
                // For native type 36 the length byte is 3 for character SQL types and 4 otherwise,
                // followed by a 2-byte zero.
                if (isCharacterType(sqlType))
                    writer.writeInt8(3);
                else
                    writer.writeInt8(4);
                writer.writeInt16(0);
                break;

            case 38 :
                writer.writeInt8(4);
                break;

            case 106 :
                writer.writeInt8(33);   //max length
                writer.writeInt8(precisionOfInputVal ); //precision
                writer.writeInt8( scaleOfInputVal ); //scale
                break;

            case 109 :
                writer.writeInt8(8);
                break;

            case 50 :
                break;  // fixed length, no length byte

            case 111 : //send two integers
                writer.writeInt8(8);
                break;

            case 123 :
                writer.writeInt8(4);
                break;

            case -109 :
                writer.writeInt8(4);
                break;
            default :
                UtilDebug.assert_("Unexpected TDS Type",false);
        }

        writer.writeInt8( 0 ); // locale, always zero
    }


    /**
     * Writes the value in the layout its native type needs, using the data and lengths
     * prepareTDSData left behind; most fixed-width types write a length byte first, and a length
     * of 0 marks a null with nothing after it.
     */
    public void writeData(UtilByteOrderedDataWriter writer) throws UtilException, SQLException
    {
        switch (this.nativeTypeOfInputVal)
        {
            case 50 :
                // A null BIT, possible only for an output-only parameter, is written as 0, since
                // BIT has no length byte to mark a null.
                if (this.data != null)
                    writer.writeInt8((((Boolean)data).booleanValue())?1:0);
                else
                    writer.writeInt8((byte)0);
                break;

            case 39 :
                // Character data is encoded with the char-data transliterator, and the default one
                // is restored right afterwards so later fields use the default charset.
                writer.setTransliterator(comm.transliteratorForCharData);
                writer.writeStringWithLength8((String)data);
                writer.setTransliterator(comm.transliteratorForDefaultCharset);
                break;

            case -81 :
                try
                {
                    writer.setTransliterator(comm.transliteratorForCharData);
                    // The stream branches rely on prepareTDSData having left baseDataType at 18 or
                    // 15; any other kind was converted to a String there.
                    switch (baseDataType)
                    {
                        case 18 : //Reader and length field
                            writer.writeReaderWithLength32((Reader)data,
                                        (int) (((BaseCharacterStreamWrapper) data).determineLength()));
                            break;
                        case 15 : //InputStream and length field
                            writer.writeAsciiStreamWithLength32((InputStream)data,
                                                       (int) (((BaseInputStreamWrapper) data).determineLength()));
                            break;
                        default: //only string length field
                            writer.writeStringWithLength32((String)data);
                            break;
                    }
                    writer.setTransliterator(comm.transliteratorForDefaultCharset);
                }
                catch (UtilException e)
                {
                    // The default transliterator is restored before rethrowing, so a failed write
                    // does not leave the char-data one in place.
                    writer.setTransliterator(comm.transliteratorForDefaultCharset);
                    throw exceptions.getException(e);
                }
                break;

            case 37 : //<byte>:length - <byte>[]:data
                writer.writeInt8(actualDataLengthOfInputVal);
                writer.writeBytes((byte[])data);
                break;

            case -31 :
                try
                {
                    // Only a binary stream wrapper (base type 14) is streamed with its measured
                    // length; otherwise data is the byte array and actualDataLengthOfInputVal
                    // holds its length.
                    switch (baseDataType)
                    {
                        case 14 : //InputStream and length field
                            writer.writeStreamWithLength32((InputStream)data,
                                       (int)(((BaseInputStreamWrapper) data).determineLength()));
                            break;
                        default: //only binary length field
                            writer.writeInt32(actualDataLengthOfInputVal);
                            writer.writeBytes((byte[])data);
                            break;
                    }
                }
                catch (UtilException e)
                {
                    throw exceptions.getException(e);
                }
                break;

            case 36:
                // Native type 36 values, character or binary, are copied into a
                // SybaseTDSBlobOutputStream on the writer, which is closed at the end of this
                // case.
                SybaseTDSBlobOutputStream blobstream = new SybaseTDSBlobOutputStream( writer );
                if (this.isCharacterType(this.sqlType)) //Do the charset conversion
                {
                    switch (baseDataType)
                    {
                        case 18 : //Reader and length field
                            Reader reader = (Reader)data;
                            comm.transliteratorForCharData.encode(reader,
                                    (int)(((BaseCharacterStreamWrapper)reader).determineLength()), blobstream);
                            break;
                        case 15 : //InputStream and length field
                            InputStream istream = (InputStream)data;
                            comm.transliteratorForCharData.encode(istream,
                                    (int)(((BaseInputStreamWrapper)istream).determineLength()), blobstream);
                            break;
                        default: //other types
                            // Other held kinds are converted to a String through BaseData and
                            // encoded from a StringReader, using the string's length.
                            BaseData bdata = new BaseData(baseDataType, data,connection);
                            String value = bdata.getString(-1,exceptions);
                            StringReader sreader = new StringReader(value);
                            comm.transliteratorForCharData.encode(sreader , value.length(), blobstream);
                            break;
                    }
                }
                else //Just need to write already converted data to output
                {
                    InputStream istream = null;
                    switch (baseDataType)
                    {
                        case 14 : //InputStream and length field
                            istream = (InputStream)data;
                            break;
                        default: //other types
                            // Non-stream binary values are converted to bytes through BaseData and
                            // wrapped in a ByteArrayInputStream so both paths share the copy loop
                            // below.
                            BaseData bdata = new BaseData(baseDataType, data,connection);
                            byte[] value = bdata.getBytes(-1,exceptions);
                            istream = new ByteArrayInputStream(value);
                            break;
                    }
                    try
                    {
                        // Copies in 2048-byte chunks until read returns a negative count at end of
                        // stream.
                        byte[] buf = new byte[2048];
                        int read=-1;
                        while( (read = istream.read(buf,0,buf.length)) >= 0)
                        {
                            blobstream.write(buf,0,read);
                        }
                    }
                    catch (IOException e)
                    {
                        throw exceptions.getException(e);
                    }
                }
                try
                {
                    blobstream.close();
                }
                catch (IOException e)
                {
                    throw exceptions.getException(e);
                }
                break;
            case 38 :
                writer.writeInt8(actualDataLengthOfInputVal);
                // prepareTDSData only sets length 4 with an Integer for this type, or leaves 0, in
                // which case nothing follows the length byte.
                switch (actualDataLengthOfInputVal)
                {
                    case 1: writer.writeInt8(((Byte)data).byteValue());
                        break;
                    case 2: writer.writeInt16(((Short)data).shortValue());
                        break;
                    case 4: writer.writeInt32(((Integer)data).intValue());
                        break;
                }
                break;
            case 106 :
                if (actualDataLengthOfInputVal == 0) // null value
                {
                    writer.writeInt8(actualDataLengthOfInputVal);
                    break;
                }

                byte[] byteArray = null;
                int offset = 0;

                byteArray = ((BigInteger) data).toByteArray(); // magnitude only, the sign is written separately
                // The length byte counts the sign byte plus the magnitude bytes. toByteArray adds
                // a leading 0 when the magnitude's top bit is set, and that byte is dropped: 200
                // gives [0, 0xC8], so the length becomes 2 and writing starts at offset 1. Zero
                // gives [0] and keeps length 2.
                actualDataLengthOfInputVal = byteArray.length+1;

                if( (byteArray[0]==0)&&(actualDataLengthOfInputVal > 2) )
                {
                    actualDataLengthOfInputVal-=1;
                    offset+=1;
                }

                writer.writeInt8(actualDataLengthOfInputVal);
                // Sign byte: 0 for zero or positive, 1 for negative.
                writer.writeInt8( (signOfInputVal>=0)?0:1 );

                writer.writeBytes( byteArray, offset, byteArray.length - (offset) );

                break;

            case 109 :
                writer.writeInt8(actualDataLengthOfInputVal);
                // prepareTDSData only sets length 8 with a Double here; 0 means null and nothing
                // more is written.
                switch (actualDataLengthOfInputVal)
                {
                    case 4: writer.writeIEEE32BitFloat(((Float)data).floatValue());
                        break;

                    case 8: writer.writeIEEE64BitDouble(((Double)data).doubleValue());
                        break;
                }
                break;

            case 111 :
                writer.writeInt8(actualDataLengthOfInputVal); // dataLength;
                if (actualDataLengthOfInputVal == 0) // null value
                    break;
                // The timestamp goes out as the two 4-byte integers returned by
                // SybaseDateTime.toNativeTimestamp, matching the 8 declared by writeFormat.
                int[] dateTime = SybaseDateTime.toNativeTimestamp((BaseTimestamp)data);
                writer.writeInt32(dateTime[0]);
                writer.writeInt32(dateTime[1]);
                break;

            case 123 :
                writer.writeInt8(actualDataLengthOfInputVal); // dataLength;
                if (actualDataLengthOfInputVal == 0) // null value
                    break;
                writer.writeInt32(SybaseDateTime.toNativeDate((Date)data));
                break;

            case -109 :
                writer.writeInt8(actualDataLengthOfInputVal); // dataLength;
                if (actualDataLengthOfInputVal == 0) // null value
                    break;
                writer.writeInt32(SybaseDateTime.toNativeTime((Time)data));
                break;

            default :
                UtilDebug.assert_("Not implmented input data type", false);
        }
    }
}
