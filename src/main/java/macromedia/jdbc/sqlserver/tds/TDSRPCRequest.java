/*
 * A remote procedure call (packet type 0x03): per parameter set one RPC, separated by 0x80 in
 * TDS 7.1, each with the procedure (by name or by id), option flags and parameters. The leading
 * parameters come from the subclass, the user's from the statement's parameter sets. The return
 * status and the RETURNVALUE tokens of the reply are handed back to the caller's parameters.
 */
package macromedia.jdbc.sqlserver.tds;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilVectorUnsynced;

public abstract class TDSRPCRequest extends TDSRequest
{
    int maxPrecision = 38;
    boolean sendStringParametersAsUnicode = true;

    /** How output strings are declared: SQLServerImplConnection.NVARCHAR, VARCHAR or DESCRIBE. */
    int receiveStringParameterType;

    /** The statement's parameter sets and the TDSRPCParameter of each user parameter. */
    UtilVectorUnsynced parameterSets;
    UtilVectorUnsynced userParameters = new UtilVectorUnsynced();

    /** Ordinal of the first user parameter in the statement's parameter sets. */
    int firstUserOrdinal = 1;

    /** Number of RETURNVALUE tokens of leading parameters before the user's. */
    int leadingOutputs;

    protected TDSRPCRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
                            SQLServerByteOrderedDataWriter writer)
    {
        super(conn, reader, writer);
        messageType = 0x03;
    }

    public void setMaxPrecision(int maxPrecision)
    {
        if (maxPrecision > 0)
            this.maxPrecision = maxPrecision;
    }

    public void createUserParameters(UtilVectorUnsynced parameterSets, int maxPrecision,
                                     boolean sendStringParametersAsUnicode, int receiveStringParameterType)
        throws SQLException
    {
        this.parameterSets = parameterSets;
        setMaxPrecision(maxPrecision);
        this.sendStringParametersAsUnicode = sendStringParametersAsUnicode;
        this.receiveStringParameterType = receiveStringParameterType;
        userParameters.clear();
        if (parameterSets == null || parameterSets.size() == 0)
            return;
        BaseParameters parameters = (BaseParameters) parameterSets.get(0);
        for (int i = firstUserOrdinal; i <= parameters.count(); i++)
            userParameters.addElement(new TDSRPCParameter(null, false, 0));
    }

    public UtilVectorUnsynced getUserParameters()
    {
        return userParameters;
    }

    /**
     * Points the user parameters at the values of one parameter set. A stream or a Blob is read
     * once into its parameter, so that the declaration and every execution see it whole.
     */
    private void bind(BaseParameters parameters) throws SQLException
    {
        for (int i = 0; i < userParameters.size(); i++) {
            TDSRPCParameter parameter = (TDSRPCParameter) userParameters.get(i);
            BaseParameter in = parameters.getInput(firstUserOrdinal + i);
            BaseParameter out = parameters.getOutput(firstUserOrdinal + i);
            if (in != null && !in.isNull() && in.getType() == 19)
                in.setData(14, in.getBinaryStream(0, in.connection, conn.exceptions));
            if (in != null && !in.isNull() && in.getType() >= 14 && in.getType() <= 18)
                in.setData(in.getType() == 14 ? 2 : 10, in.getType() == 14 ? (Object) in.getBytes(0, conn.exceptions)
                    : in.getString(0, conn.exceptions));
            parameter.data = in;
            parameter.output = out != null;
            parameter.sqlType = in != null ? in.sqlType : out != null ? out.sqlType : 0;
            parameter.scale = out != null ? out.scale : -1;
        }
    }

    /** The declaration of the user parameters for sp_executesql and sp_prepare. */
    String getParameterDeclarations() throws SQLException
    {
        if (parameterSets != null && parameterSets.size() > 0)
            bind((BaseParameters) parameterSets.get(0));
        StringBuffer declarations = new StringBuffer();
        for (int i = 0; i < userParameters.size(); i++) {
            TDSRPCParameter parameter = (TDSRPCParameter) userParameters.get(i);
            declarations.append(i == 0 ? "" : ",").append("@P").append(i + 1).append(' ')
                .append(parameter.getDeclaration(this)).append(parameter.output ? " output" : "");
        }
        return declarations.toString();
    }

    /** Writes the procedure name or id and the leading parameters of the RPC for set number setIndex. */
    protected abstract void writeProcedure(int setIndex, int setCount) throws UtilException, SQLException;

    protected void writeProcedureName(String name) throws UtilException
    {
        writer.writeShort(name.length());
        writer.writeUnicodeString(name);
        writer.writeShort(0);
    }

    protected void writeProcedureId(int id) throws UtilException
    {
        writer.writeShort(0xFFFF);
        writer.writeShort(id);
        writer.writeShort(0);
    }

    /** Writes a leading parameter. */
    protected void writeParameter(BaseData value, boolean output, int sqlType) throws UtilException, SQLException
    {
        TDSRPCParameter parameter = new TDSRPCParameter(value, output, sqlType);
        parameter.leading = true;
        parameter.write(writer, this);
    }

    protected void writeRequest() throws UtilException, SQLException
    {
        int setCount = parameterSets == null ? 1 : Math.max(1, parameterSets.size());
        for (int set = 0; set < setCount; set++) {
            if (set > 0)
                writer.writeByte(0x80);
            writeProcedure(set, setCount);
            if (parameterSets != null && parameterSets.size() > set)
                bind((BaseParameters) parameterSets.get(set));
            for (int i = 0; i < userParameters.size(); i++)
                ((TDSRPCParameter) userParameters.get(i)).write(writer, this);
        }
    }

    public void populateReturnParam(BaseParameter parameter)
    {
        if (hasReturnStatus)
            parameter.setInteger(returnStatus);
        else
            parameter.setNull(4);
    }

    /** Hands the n-th output value of the user's parameters to the caller's parameter. */
    public void populateOuputParam(BaseParameter parameter, int n)
    {
        int index = leadingOutputs + n - 1;
        if (index >= returnValues.size()) {
            parameter.setNull(parameter.getType());
            return;
        }
        BaseData value = (BaseData) returnValues.get(index);
        if (value.isNull())
            parameter.setNull(parameter.getType());
        else
            parameter.setData(value.getType(), value.getObject());
    }
}
