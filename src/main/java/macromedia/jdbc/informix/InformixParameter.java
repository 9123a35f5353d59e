package macromedia.jdbc.informix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import macromedia.jdbc.base.BaseBlob;
import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseClob;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseTimestamp;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.jdbc.informix.sqli.InformixSQLIDefine;
import macromedia.jdbc.informix.sqli.InformixSQLIRequest;
import macromedia.jdbc.informix.sqli.InformixSQLISmartLob;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public class InformixParameter {
    private static String footprint = "$Revision:   3.17.1.1  $";

    static short mapSQLTypeToInformixType(int i, int serverVersion)
    {
        // a native type of 0 may later be replaced by the described column type
        int nativeType = 0;

        switch (i)
        {
            case Types.BIGINT:
                nativeType = 17;
                break;

            case Types.NUMERIC:
            case Types.DECIMAL:
                nativeType = 5;
                break;

            case Types.INTEGER:
                nativeType = 2;
                break;

            case Types.SMALLINT:
            case Types.TINYINT:
                nativeType = 1;
                break;

            case Types.BIT:
                nativeType = 45;
                break;

            case Types.REAL:
                if (serverVersion >= 9020)
                    nativeType = 4;
                else
                    nativeType = 5;
                break;

            case Types.FLOAT:
            case Types.DOUBLE:
                if (serverVersion >= 9020)
                    nativeType = 3;
                else
                    nativeType = 5;
                break;

            case Types.VARCHAR:
            case Types.CHAR:
                break;

            case Types.LONGVARCHAR:
                nativeType = 12;
                break;

            case Types.DATE:
                nativeType = 7;
                break;

            case Types.TIME:
            case Types.TIMESTAMP:
                nativeType = 10;
                break;

            case Types.VARBINARY:
            case Types.BINARY:
                break;

            case Types.LONGVARBINARY:
                nativeType = 11;
                break;
        }

        return (short)nativeType;
    }

    // digit precision of the integer types
    static int getPrecision(int nativeType)
    {
        int precision = 0;
        switch(nativeType)
        {
            case 1:
                precision = InformixSQLIDefine.PREC_MAKE(5,0);
                break;

            case 2:
                precision = InformixSQLIDefine.PREC_MAKE(10,0);
                break;

            case 17:
                precision = InformixSQLIDefine.PREC_MAKE(19,0);
                break;
        }
        return precision;
    }


    BaseExceptions exceptions;
    BaseWarnings warnings;

    private BaseParameter inParameter;
    private BaseParameter outParameter;

    private boolean isInput;
    private boolean isOutput;
    private boolean hasProcReturnParam = false;

    private int sqlType;    // as defined by the JDBC spec...
    private int nativeType; // as defined by the Informix JDBC driver interface
    private int nativeSubType;
    private int dataType;   // as returned by BaseParameter.getType()
    private int indicator;
    private int precision;

    public static InformixParameter[] prepareParamData(BaseParameters parameters, BaseColumns outputColumns, int requestType,
                                                       int serverVersion, boolean doStartBinaryExecute, BaseExceptions exceptions,
                                                       BaseWarnings warnings) throws SQLException
    {
        int numParams = parameters.count();
        InformixParameter infxParameters[] = new InformixParameter[numParams];
        InformixParameter paramData = null;

        for (int paramNum=0; paramNum < numParams; paramNum++)
        {
            paramData = new InformixParameter();
            infxParameters[paramNum] = paramData;

            paramData.inParameter  = parameters.get(paramNum+1, 1);
            paramData.outParameter = parameters.get(paramNum+1, 2);

            paramData.isInput  = (paramData.inParameter != null);
            paramData.isOutput = (paramData.outParameter != null);


            if (paramData.isInput)
            {
                paramData.sqlType = paramData.inParameter.sqlType;
                paramData.nativeType = mapSQLTypeToInformixType(paramData.sqlType, serverVersion);
                paramData.dataType = paramData.inParameter.getType();
                paramData.indicator  = paramData.inParameter.isNull() ? -1 : 0;
                paramData.precision = getPrecision(paramData.nativeType);
                paramData.exceptions = exceptions;
                paramData.warnings = warnings;
            }
            else // otherwise the parameter is output only
            {
                paramData.sqlType = paramData.outParameter.sqlType;
                paramData.nativeType = mapSQLTypeToInformixType(paramData.sqlType, serverVersion);
                paramData.dataType = paramData.outParameter.getType();
                paramData.indicator = -1;
                paramData.precision = getPrecision(paramData.nativeType);
                paramData.exceptions = exceptions;
                paramData.warnings = warnings;
            }


            if (outputColumns != null)
            {
                if (outputColumns.count(0) <= paramNum)
                    continue;

                if ((requestType == 6)    ||
                    (requestType == 33) ||
                    (requestType == 4) ||
                    doStartBinaryExecute)
                {
                    InformixColumn column = (InformixColumn)outputColumns.get(paramNum + 1);

                    switch (column.nativeType)
                    {
                        case 0:
                        case 5:
                        case 11:
                        case 12:
                        case 13:
                        case 15:
                        case 16:
                            paramData.nativeType = column.nativeType;
                            break;

                        case 43:
                            paramData.nativeType = 0;
                            break;

                        case 45:
                            // boolean keeps the type mapped from the SQL type
                            break;
                        case 44:
                            paramData.nativeType = column.nativeType;
                            paramData.nativeSubType = (int)column.extId;
                            break;

                        default: {

                                int type;
                                if (paramData.isInput)
                                    type = paramData.inParameter.getType();
                                else
                                    type = paramData.outParameter.getType();

                                if (type == 9)
                                    paramData.nativeType = column.nativeType;
                            }
                            break;
                    }
                }
            }
        }
        return infxParameters;
    }


    public static void writeLobs(InformixParameter paramData[], InformixSQLICommunication comm)
          throws UtilException, SQLException {
       UtilByteOrderedDataWriter writer = comm.getWriter();
       UtilByteOrderedDataReader reader = comm.getReader();
       InformixSQLISmartLob smartlob    = comm.getSmartLob();
       BaseExceptions exceptions	= comm.exceptions;
       BaseWarnings warnings 		= comm.warnings;

       try {
            InformixSQLIRequest request = new InformixSQLIRequest(comm, null);
            int totalParam = paramData.length;
            //create locator as we need to pass locator object to the server
            for(int i=0; i< totalParam; i++)
            {
                if(paramData[i].indicator != -1)
                {
                    if(paramData[i].nativeType == 44 )
                    {
                       //Writes blob
                       if(paramData[i].nativeSubType == 10)
                           paramData[i].writeBlob(comm,request);
                       //Writes clob
                       else if(paramData[i].nativeSubType == 11)
                           paramData[i].writeClob(comm,request);

                    }
                }
            }
      } catch (IOException ex) {
          throw exceptions.getException(ex);
      }


   }

   public void writeClob(InformixSQLICommunication comm, InformixSQLIRequest request)
        throws UtilException, SQLException, IOException {

        UtilByteOrderedDataWriter writer = comm.getWriter();
        UtilByteOrderedDataReader reader = comm.getReader();
        InformixSQLISmartLob smartlob    = comm.getSmartLob();
        BaseExceptions exceptions        = comm.exceptions;
        BaseWarnings warnings            = comm.warnings;


        byte[] locator = new byte[72];
        int sbFd = InformixSQLISmartLob.lobCreate(smartlob, request, locator);
        InputStream is = null;
        Reader rdr = null;
        int lobLength = 0;

        // Once the data is sent, dataType is switched to the clob type so
        // that only the locator is written as the parameter value.

        switch (dataType) {
            case 18:
                rdr = inParameter.getCharacterStreamReader(-1,comm.getImplConnection().connection,exceptions);
                lobLength = (int)((BaseCharacterStreamWrapper)rdr).determineLength();
                break;
            case 15:
                is = inParameter.getASCIIStream(-1,comm.getImplConnection().connection,exceptions);
                lobLength = (int)((BaseInputStreamWrapper)is).determineLength();
                break;
            default:
                String tempString = inParameter.getString(-1,exceptions);
                lobLength = tempString.length();
                rdr       = new StringReader(tempString);
                break;
        }
        if (lobLength > 0)
        {
            OutputStream outputStream;
            boolean fixedBytesPerChar;
            // write the data

            UtilTransliterator trans = writer.getTransliterator();
            if (rdr != null)
            {
                fixedBytesPerChar = trans.isFixedBytesPerChar();
                if (fixedBytesPerChar)
                {
                    int maxBytesNeeded = lobLength * trans.getMaxBytesPerChar();
                    // char to byte correspondence is now known upfront
                    // we can stream directly into the output buffer
                    outputStream = new InformixLobOutputStream(sbFd, writer, maxBytesNeeded);
                    trans.encode(rdr, maxBytesNeeded, outputStream);
                    ((InformixLobOutputStream)outputStream).close();
                }
                else
                {
                    // As the character-to-byte correspondence is unknown upfront, need to
                    // stream it first into a temporary buffer.
                    UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
                    outputStream = buffer.getOutputStream();
                    trans.encode(rdr, lobLength, outputStream);
                    is = buffer.getInputStream();
                    outputStream = new InformixLobOutputStream(sbFd, writer, lobLength);
                    int numBytesRead;
                    byte[] lclBuf = new byte[32000];
                    numBytesRead = is.read(lclBuf, 0, 32000);
                    while (numBytesRead >= 0) {
                        outputStream.write(lclBuf, 0, numBytesRead);
                        numBytesRead = is.read(lclBuf, 0, 32000);
                    }
                    ((InformixLobOutputStream)outputStream).close();
                    buffer.truncate();
                }
            }
            else if (is != null)
            {
                 outputStream = new InformixLobOutputStream(sbFd, writer, lobLength);
                 int maxStreamBytes = lobLength;
                 int numBytesRead;
                 int chunkSize;
                 try {
                        byte[] lclBuf = new byte[32000];
                        while (maxStreamBytes > 0) {
                        chunkSize = Math.min(maxStreamBytes, lclBuf.length);
                        numBytesRead = is.read(lclBuf, 0, chunkSize);
                        //Throw the exception when desired length cannot be read
                        //from the stream
                        if(numBytesRead < 0)
                             throw new UtilException(1002);
                        outputStream.write(lclBuf, 0, numBytesRead);
                        maxStreamBytes -= numBytesRead;
                    }
                    ((InformixLobOutputStream)outputStream).close();
                }
                catch (IOException ex)
                {
                    throw exceptions.getException(ex);
                }

            }
            // send the written data and process the replies
            request.writePacket(12);
            request.submitRequest();
            request.processReply();

            reader.readAndDiscardBytes(6);
            request.processReply();
        }

       // Close the smart large object
       InformixSQLISmartLob.lobClose(smartlob, request, sbFd);
       //We are going to set the object as locator inside InformixImplClob
       //because it is easier when writing all parameters
       inParameter.setData(20, new InformixImplClob(comm,locator));

       //Now we already have written the long data so we dont need to write it again
       //and again-this is flag inside write when we write the clob locator
       //Set dataType to CLOB
       dataType = 20;
    }
    public void writeBlob(InformixSQLICommunication comm, InformixSQLIRequest request)
        throws UtilException, SQLException, IOException {

        UtilByteOrderedDataWriter writer = comm.getWriter();
        UtilByteOrderedDataReader reader = comm.getReader();
        InformixSQLISmartLob smartlob    = comm.getSmartLob();
        BaseExceptions exceptions        = comm.exceptions;
        BaseWarnings warnings            = comm.warnings;
           byte[] locator = new byte[72];
        int sbFd = InformixSQLISmartLob.lobCreate(smartlob, request, locator);
        InputStream is = null;
        int lobLength = 0;
        // Once the data is sent, dataType is switched to the blob type so
        // that only the locator is written as the parameter value.

        switch (dataType) {
            case 14:
                is = inParameter.getBinaryStream(-1,comm.getImplConnection().connection,exceptions);
                lobLength = (int)((BaseInputStreamWrapper)is).determineLength();
                break;
            case 19:
                //Do Nothing for BLOB
                InformixSQLISmartLob.lobClose(smartlob, request, sbFd);
                return;
            default:
                byte[] tempBuf = inParameter.getBytes(-1,exceptions);
                is = new ByteArrayInputStream(tempBuf);
                lobLength = tempBuf.length;
                break;
        }
        if (lobLength > 0)
        {
            // write the data

            OutputStream outStream;
            outStream = new InformixLobOutputStream(sbFd, writer, lobLength);
            int numBytesRead;
            byte[] lclBuf = new byte[32000];
            numBytesRead = is.read(lclBuf, 0, 32000);
            while (numBytesRead >= 0) {
                outStream.write(lclBuf, 0, numBytesRead);
                numBytesRead = is.read(lclBuf, 0, 32000);
            }

            ((InformixLobOutputStream)outStream).close();

            // send the written data and process the replies
            request.writePacket(12);
            request.submitRequest();
            request.processReply();

            reader.readAndDiscardBytes(6);
            request.processReply();
        }

       // Close the smart large object
        InformixSQLISmartLob.lobClose(smartlob, request, sbFd);

       //We are going to set the object as locator inside InformixImplBlob
       //because it is easier when writing all parameters

        inParameter.setData(19, new InformixImplBlob(comm,locator));
        //Now we already have written the long data so we dont need to write it again
        //and again-this is flag inside write when we write the blob locator
        // Set dataType to BLOB
        dataType = 19;

    }
    public static void writeAllParameters(InformixParameter[] infxParameters, InformixSQLICommunication comm)

        throws UtilException, SQLException
    {
        int serverVersion = comm.getImplConnection().versionNumber;
        UtilByteOrderedDataWriter writer = comm.getWriter();
        BaseExceptions exceptions = comm.exceptions;
        BaseWarnings warnings = comm.warnings;

        List dataLobList = new ArrayList();
        int numParams = infxParameters.length;


        writer.writeInt16(numParams);
        for (int paramNum=0; paramNum < numParams; paramNum++) {
            infxParameters[paramNum].write(writer, serverVersion);
            if ((infxParameters[paramNum].nativeType == 12 ||
                 infxParameters[paramNum].nativeType == 11) &&
                infxParameters[paramNum].indicator != -1)

                dataLobList.add(infxParameters[paramNum]);
        }

        int numDataLobs = dataLobList.size();
        if (numDataLobs == 0)
            return;

        writer.writeInt16(41);
        writer.writeInt16(numDataLobs);

        for (int i=0; i < numDataLobs; i++)
        {
            ((InformixParameter)dataLobList.get(i)).writeLongData(writer);
        }

        writer.writeInt16(39);
        writer.writeInt16(0);
    }


    private void writeLongData(UtilByteOrderedDataWriter writer)
        throws UtilException, SQLException
    {
        try
        {
            if (inParameter.isNull())
                return;

            InformixLongOutputStream lobStream = new InformixLongOutputStream(writer);

            if (nativeType == 12)
            {
                Reader rdr;
                switch (dataType) {
                    case 15:
                        BaseInputStreamWrapper is = (BaseInputStreamWrapper)inParameter.getASCIIStream(-1,null,exceptions);
                        int lobLength = (int)is.determineLength();
                        writer.getTransliterator().encode(is, lobLength, lobStream);
                        break;
                    case 18:
                        rdr = inParameter.getCharacterStreamReader(-1,null, exceptions);
                        lobLength = (int)((BaseCharacterStreamWrapper)rdr).determineLength();
                        writer.getTransliterator().encode(rdr, lobLength, lobStream);
                        break;
                    default:
                        String tempString = inParameter.getString(-1,exceptions);
                        writer.getTransliterator().encode(new StringReader(tempString), tempString.length(),  lobStream);
                    break;
                }
            }
            else if (nativeType == 11)
            {
                InputStream is = null;
                switch (dataType) {
                    case 14:
                        is = (BaseInputStreamWrapper)inParameter.getBinaryStream(-1,null, exceptions);
                        break;
                    default:
                        byte[] byteArr = inParameter.getBytes(-1,exceptions);
                        is =  new ByteArrayInputStream(byteArr);
                        break;
                }
                int numBytesRead;
                byte[] lclBuf = new byte[32000];
                numBytesRead = is.read(lclBuf, 0, 32000);
                while (numBytesRead >= 0) {
                    lobStream.write(lclBuf, 0, numBytesRead);
                    numBytesRead = is.read(lclBuf, 0, 32000);
                }
            }
            lobStream.close();
        } catch (IOException ex) {
            throw exceptions.getException(ex);
        }
    }

    private void writeDecimal(UtilByteOrderedDataWriter writer, BigDecimal bigDecimal, int maxBytes)
        throws UtilException, SQLException
    {
        int scale;
        int numBytes;
        int precision;

        int sign = bigDecimal.signum();
        scale = bigDecimal.scale();

        // The digits are taken from the absolute unscaled value; the scale
        // is applied separately through the exponent.
        BigInteger tempbi = (bigDecimal.unscaledValue()).abs();

        precision = tempbi.toString().length();

        if (sign == -1)
            tempbi = tempbi.add(BigInteger.valueOf(-1));

        StringBuffer sb = new StringBuffer (tempbi.toString());
        boolean isLengthLowerThanRep = sb.length() < precision;
        if (precision > maxBytes)
        {
            // If length is too long...
            int maxStrLength = isLengthLowerThanRep ? maxBytes - 1 : maxBytes; // account for leading zero if needed
            sb.setLength(maxStrLength);
            int digitsToTruncate = precision - maxBytes;
            scale -= digitsToTruncate;
            precision = maxBytes; // set width to maximum allowable representation
        }

        // Restore the leading digit lost by the decrement above.
        if(isLengthLowerThanRep) sb.insert(0,'0');

        int numExpBits = precision - scale;
        // If the exponent has an odd number of digits, adjust length of digit
        // string and length of exponent to produce even number of digits
        if (numExpBits%2 != 0)
        {
            numExpBits++;
            sb.insert(0, '0');
            precision++;
        }

        // If length of digit string is odd, append an extra digit to get even number
        if (precision%2 == 1)
        {
            if (sign < 0)
                sb.append('9');
            else
                sb.append('0');

            precision = precision + 1;
        }

        int tempi = numExpBits / 2;
        /*set the first byte to have the exponent plus 64 added to it*/
        tempi += 64;

        // complement the exponent for negative values
        if (sign == -1)
            tempi ^= 127;

        if (sign >= 0)
            tempi |= (1 << 7);

        // The number of bytes written is half the number of digits
        numBytes = precision / 2;
        writer.writeInt16((short) (numBytes + 1 ));
        writer.writeInt8(tempi);


         /*now process the digit pairs*/
        for (int i = 0; i < numBytes; ++i)
        {
            /*get the integral value of the two digits*/
            tempi = sb.charAt(i*2) -'0';
            tempi *= 10;
            tempi += (sb.charAt(i*2+1) -'0');

            /*if it is negative then it is reversed*/
            if (sign == -1)
                tempi = 99 - tempi;

            writer.writeInt8(tempi);
        }

        // Pad to an even number of bytes

        if ((numBytes%2) == 0){
            writer.writeInt8((byte)0);
        }
    }

    private void write(UtilByteOrderedDataWriter writer, int serverVersion)
        throws UtilException, SQLException
    {
        /*put the type code in*/
        writer.writeInt16(nativeType);

        // extended types need the schema name and type name
        if(nativeType == 45)
        {
            writer.writeStringWithLength16("informix");
            writer.writeStringWithLength16("boolean\0");
        }

        else if(nativeType == 44)
        {
            writer.writeStringWithLength16("informix");
            if(nativeSubType == 11)
                writer.writeStringWithLength16("clob");
            else
                writer.writeStringWithLength16("blob");
            precision = 72;
        }

        /*write a 0 if indicate not null, -1 when null*/
        writer.writeInt16(indicator);

        // no data is written at all if we are going to
        //write a sqlnull.
        if (indicator == -1) {
            writer.writeInt16(0);
            return;
        }

        if (nativeType == 10)
        {
            if (inParameter.getType() == 12 ||
                (inParameter.getType() == 10 && inParameter.sqlType == Types.TIME))
                precision = InformixSQLIDefine.PREC_MAKE(6, 106);

            if (inParameter.getType() == 13 ||
                (inParameter.getType() == 10 && inParameter.sqlType == Types.TIMESTAMP))
                precision = InformixSQLIDefine.PREC_MAKE(19, 15);
        }

        writer.writeInt16(precision);

         /*now we have to switch and process the data accordingly */
        switch (nativeType) {

            case 44: {
                //write only the locator
                if(dataType == 19) {
                    if(inParameter.getObject() instanceof InformixImplBlob )
                     writer.writeBytes(((InformixImplBlob )(inParameter.getObject())).getLocator(), 0, 72);
                    else {
                    //ideally getNativeImplBlob should always be InformixImplBlob else there is a problem.
                    InformixImplBlob iBlob = (InformixImplBlob ) (((BaseBlob) inParameter.getObject()).getNativeImplBlob());
                    writer.writeBytes(iBlob.getLocator(), 0, 72);
                    }
                    writer.writeInt32(0);
                }
                else if(dataType == 20) {
                   if(inParameter.getObject() instanceof InformixImplClob)
                     writer.writeBytes(((InformixImplClob)(inParameter.getObject())).getLocator(), 0, 72);
                   else {
                    //ideally getNativeImplClob should always be InformixImplClob else there is a problem.
                    InformixImplClob iClob = (InformixImplClob) (((BaseClob) inParameter.getObject()).getNativeImplClob());
                     writer.writeBytes(iClob.getLocator(), 0, 72);
                   }
                    writer.writeInt32(0);
                }
              break;
            }
            case 45: {
                // Write the BOOLEAN value and a NULL value (0)
                writer.writeInt32(1);
                writer.writeInt8((inParameter.getBoolean(exceptions) == true) ? 1 : 0);
                writer.writeInt8(0);
                break;
            }
            case 4:
                 if (serverVersion < 9020) {
                     // older servers get the value in decimal format
                     writeDecimal(writer, inParameter.getBigDecimal(exceptions), 36);
                 }
                 else
                     writer.writeIEEE32BitFloat(inParameter.getFloat(exceptions));
                 break;

            case 3:

                if (serverVersion < 9020) {
                    // older servers get the value in decimal format
                    writeDecimal(writer, inParameter.getBigDecimal(exceptions), 36);
                }
                else
                    writer.writeIEEE64BitDouble(inParameter.getDouble(exceptions));
                break;

            case 5:
                 writeDecimal(writer, inParameter.getBigDecimal(exceptions), 36);
                 break;

            case 7: {
                    // Compute the number of days since December 31, 1899.  The value is written to the
                      // server as a 4-byte integer.
                    java.sql.Date date   = inParameter.getDate(exceptions);

                    long dateVal = date.getTime();

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    dateVal += (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

                    int days;

                    // the number of milliseconds in a day.
                    days = (int)(dateVal / (60*60*24*1000));
                    days += 25568;

                    writer.writeInt32(days);
                }

                break;

            case 10:

                /*first check the input type of the outgoing java class*/
                if (inParameter.getType() == 12 ||
                    (inParameter.getType() == 10 &&
                    inParameter.sqlType == Types.TIME))
                {
                    /*get the time*/
                    java.sql.Time time = inParameter.getTime(exceptions);
                    /*now map it into the calendar*/
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    calendar.setTime(time);

                    // hour, minute and second, starting with the hour qualifier
                    int aTimeStampCodec = 195;
                    int lengthb = 3;

                    // write the length

                    writer.writeInt16(lengthb + 1);
                    writer.writeInt8(aTimeStampCodec);

                     /*now, write each value*/
                    for (int i = 0; i < lengthb; ++i, --aTimeStampCodec)
                    {
                        switch (aTimeStampCodec)
                        {
                            case 190:
                            case 191:
                            case 192:
                                /*these are off, set them to zero*/
                                writer.writeInt8(0);
                                break;

                            case 193:
                                /*this is second, take the second value*/
                                writer.writeInt8(calendar.get(java.util.Calendar.SECOND));
                                break;

                            case 194:
                                /*this is minute, take the minute value*/
                                writer.writeInt8(calendar.get(java.util.Calendar.MINUTE));
                                break;

                            case 195:
                                /*this is hour.  Just take the value as an int*/
                                writer.writeInt8(calendar.get(java.util.Calendar.HOUR_OF_DAY));
                                break;

                            case 196:
                            case 197:
                            /*day and month are always 1*/
                                writer.writeInt8(1);
                                break;

                            case 198:
                                writer.writeInt8(70);
                                break;

                            case 199:
                                writer.writeInt8(19);
                                break;
                        }
                    } //end for loop
                } // end is time
                else
                {
                    /*otherwise it is written as a timestamp*/
                    int aLength = 0;
                    int aTimeStampCodec = 0x0;
                    // a timestamp is written as ten bytes, starting with the century
                    aTimeStampCodec = 199;
                    aLength = 10;


                    BaseTimestamp aTimeStamp = inParameter.getTimestamp(exceptions);

                    /*now, write everything out*/

                    writer.writeInt16(aLength+1);
                    writer.writeInt8(aTimeStampCodec);
                    /*loop going down the values now*/
                    for (int i = 0; i < aLength; ++i, --aTimeStampCodec)
                    {
                        switch (aTimeStampCodec)
                        {
                            case 190:
                                writer.writeInt8(aTimeStamp.getNanos()/1000 % 100);
                                break;
                            case 191:
                                writer.writeInt8(aTimeStamp.getNanos()/100000 % 100);
                                break;

                            case 192:
                                writer.writeInt8(aTimeStamp.getNanos()/10000000 % 100);
                                break;

                            case 193:
                                writer.writeInt8(aTimeStamp.getSeconds());
                                break;

                            case 194:
                                writer.writeInt8(aTimeStamp.getMinutes());
                                break;

                            case 195:
                                writer.writeInt8(aTimeStamp.getHours());
                                break;

                            case 196:
                                writer.writeInt8(aTimeStamp.getDate());
                                break;

                            case 197:
                                writer.writeInt8(aTimeStamp.getMonth() + 1);
                                break;

                            case 198:
                                writer.writeInt8(aTimeStamp.getYear() % 100);
                                break;

                            case 199:
                                writer.writeInt8(aTimeStamp.getYear() / 100);
                                break;

                            default:
                                break;
                        }
                    } //end for loop
                    if ((aLength % 2) == 0){
                        writer.writeInt8(0);
                    }
                } // end here
                break;

            case 15:
            case 16:
            case 0:
            case 13: {
                    String strInput = inParameter.getString(-1,exceptions);
                    int numBytes = writer.writeStringWithLength16(strInput);
                    if ((numBytes % 2) == 1)
                        writer.writeInt8(0);

                }
                break;

            case 1:
                writer.writeInt16(inParameter.getShort(exceptions));
                break;

            case 2:
                writer.writeInt32(inParameter.getInteger(exceptions));
                break;

            case 17: {
                    long longValue = inParameter.getLong(exceptions);
                    // written as a sign followed by the low and high 32-bit words
                    if (longValue > 0)
                        writer.writeInt16(1);
                    else {
                        writer.writeInt16(-1);
                        longValue = 0 - longValue;
                    }

                    writer.writeInt32((int)(longValue & 0x00000000FFFFFFFFL) );
                    writer.writeInt32((int)(longValue >> 32L) );

                }
                break;

            case 11:
            case 12:
                // the contents themselves are sent later by writeLongData
                writer.writeFillerBytes((byte)0, 56);
                break;

            default:
                break;
        }
    }

}
