/*
 * One parameter of an RPC: its value (the bound input, or a typed null for an output-only
 * parameter) written as TYPE_INFO and value, with the by-reference flag for OUTPUT. Integers go
 * as INTN, reals as FLTN, decimals as DECIMALN of the server's maximum precision, dates as
 * DATETIMN, strings as NVARCHAR (or VARCHAR in the connection's collation) and binaries as
 * VARBINARY, each as its long type (NTEXT, TEXT, IMAGE) when too long.
 */
package macromedia.jdbc.sqlserver.tds;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.jdbc.sqlserver.SQLServerImplConnection;
import macromedia.util.UtilException;

public class TDSRPCParameter
{
    /** Type name that sp_sproc_columns reports for an output parameter, or null. */
    public String serverReportedNativeType;

    /** The value sent, and for an output parameter the value returned. */
    public BaseData data;

    boolean output;
    int sqlType;

    /** Scale registered for a DECIMAL or NUMERIC output parameter, or -1. */
    int scale = -1;

    /** The name (@column of sp_cursor), or null for a parameter passed by position. */
    String name;

    /** A leading parameter of the request (statement text, declarations), sent as Unicode. */
    boolean leading;

    TDSRPCParameter(BaseData data, boolean output, int sqlType)
    {
        this.data = data;
        this.output = output;
        this.sqlType = sqlType;
    }

    /** Base data type of the value: its own, or for a null the one of its SQL type. */
    private int baseType()
    {
        if (data == null || data.isNull())
            return BaseData.mapJDBCTypeToJavaObjectType(sqlType);
        return data.getType();
    }

    private boolean isNull()
    {
        return data == null || data.isNull();
    }

    /** The type as written in an sp_executesql or sp_prepare parameter list. */
    String getDeclaration(TDSRPCRequest request) throws SQLException
    {
        switch (baseType()) {
        case 1: case 3: case 4: return "int";
        case 5: return "bigint";
        case 9: return "bit";
        case 6: case 7: return "float";
        case 8: return "decimal(" + request.maxPrecision + "," + scale(request) + ")";
        case 11: case 12: case 13: return "datetime";
        case 2: case 14: case 19: return isLong(request) ? "image" : "varbinary(8000)";
        default:
            if (isUnicode(request))
                return isLong(request) ? "ntext" : "nvarchar(4000)";
            return isLong(request) ? "text" : "varchar(8000)";
        }
    }

    private int scale(TDSRPCRequest request) throws SQLException
    {
        if (scale >= 0 || isNull())
            return Math.max(0, scale);
        return Math.max(0, data.getBigDecimal(request.conn.exceptions).scale());
    }

    private boolean isLong(TDSRPCRequest request) throws SQLException
    {
        if (isNull())
            return false;
        int type = baseType();
        BaseExceptions exceptions = request.conn.exceptions;
        if (type == 2 || type == 14 || type == 19)
            return data.getBytes(0, exceptions).length > 8000;
        return data.getString(0, exceptions).length() > (isUnicode(request) ? 4000 : 8000);
    }

    /**
     * Whether a string goes as Unicode: a leading one always, an output one as
     * receiveStringParameterType says (with describe, as the type sp_sproc_columns reported), an
     * input one as the native type described for it, else as sendStringParametersAsUnicode says.
     */
    private boolean isUnicode(TDSRPCRequest request)
    {
        if (leading)
            return true;
        if (output && request.receiveStringParameterType != SQLServerImplConnection.DESCRIBE)
            return request.receiveStringParameterType == SQLServerImplConnection.NVARCHAR;
        if (output && serverReportedNativeType != null)
            return serverReportedNativeType.toLowerCase().startsWith("n");
        int nativeType = data instanceof BaseParameter ? ((BaseParameter) data).nativeType : 0;
        if (nativeType != 0)
            return nativeType == 99 || nativeType == -17 || nativeType == -25;   // ntext, nchar, nvarchar
        return request.sendStringParametersAsUnicode;
    }

    void write(SQLServerByteOrderedDataWriter writer, TDSRPCRequest request) throws SQLException, UtilException
    {
        BaseExceptions exceptions = request.conn.exceptions;
        if (name == null)
            writer.writeByte(0);                         // no name: by position
        else {
            writer.writeByte(name.length());
            writer.writeUnicodeString(name);
        }
        writer.writeByte(output ? 1 : 0);
        boolean isNull = isNull();
        switch (baseType()) {
        case 1: case 3: case 4: case 5:
            int size = baseType() == 5 ? 8 : 4;
            writer.writeByte(0x26);
            writer.writeByte(size);
            writer.writeByte(isNull ? 0 : size);
            if (!isNull && size == 4)
                writer.writeInt(data.getInteger(exceptions));
            else if (!isNull)
                writer.writeLong(data.getLong(exceptions));
            break;
        case 9:
            writer.writeByte(0x68);
            writer.writeByte(1);
            writer.writeByte(isNull ? 0 : 1);
            if (!isNull)
                writer.writeByte(data.getBoolean(exceptions) ? 1 : 0);
            break;
        case 6: case 7:
            writer.writeByte(0x6D);
            writer.writeByte(8);
            writer.writeByte(isNull ? 0 : 8);
            if (!isNull)
                writer.writeDouble(data.getDouble(exceptions));
            break;
        case 8:
            writer.writeByte(0x6A);
            writer.writeByte(17);
            writer.writeByte(request.maxPrecision);
            writer.writeByte(scale(request));
            if (isNull) {
                writer.writeByte(0);
                break;
            }
            BigDecimal value = data.getBigDecimal(exceptions).setScale(scale(request), BigDecimal.ROUND_HALF_UP);
            byte[] bigEndian = value.unscaledValue().abs().toByteArray();
            writer.writeByte(17);
            writer.writeByte(value.signum() < 0 ? 0 : 1);
            for (int i = 0; i < 16; i++)
                writer.writeByte(i < bigEndian.length ? bigEndian[bigEndian.length - 1 - i] : 0);
            break;
        case 11: case 12: case 13:
            writer.writeByte(0x6F);
            writer.writeByte(8);
            writer.writeByte(isNull ? 0 : 8);
            if (!isNull) {
                Timestamp timestamp = data.getTimestamp(exceptions).getTimestamp();
                Duration since = Duration.between(LocalDateTime.of(1900, 1, 1, 0, 0), timestamp.toLocalDateTime());
                long days = since.toDays();
                if (since.minusDays(days).isNegative())
                    days--;
                writer.writeInt((int) days);
                writer.writeInt((int) ((since.minusDays(days).toMillis() * 3 + 5) / 10));
            }
            break;
        case 2: case 14: case 19:
            byte[] bytes = isNull ? null : data.getBytes(0, exceptions);
            writeVariable(writer, request, 0xA5, 0x22, bytes);
            break;
        default:
            String s = isNull ? null : data.getString(0, exceptions);
            if (isUnicode(request))
                writeVariable(writer, request, 0xE7, 0x63, s == null ? null : request.conn.unicodeTransliterator.encode(s));
            else
                writeVariable(writer, request, 0xA7, 0x23, s == null ? null : request.conn.nonUnicodeTransliterator.encode(s));
        }
    }

    private void writeVariable(SQLServerByteOrderedDataWriter writer, TDSRPCRequest request, int shortType,
                               int longType, byte[] bytes) throws UtilException
    {
        boolean character = shortType != 0xA5;
        byte[] collation = request.conn.getSQLCollation();
        if (bytes != null && bytes.length > 8000) {
            writer.writeByte(longType);
            writer.writeInt(0x7FFFFFFF);
            if (character)
                writer.writeBytes(collation == null ? new byte[5] : collation);
            writer.writeInt(bytes.length);
            writer.writeBytes(bytes);
            return;
        }
        writer.writeByte(shortType);
        writer.writeShort(8000);
        if (character)
            writer.writeBytes(collation == null ? new byte[5] : collation);
        writer.writeShort(bytes == null ? 0xFFFF : bytes.length);
        if (bytes != null)
            writer.writeBytes(bytes);
    }
}
