/*
 * Runs a SQL text as a TDS_LANGUAGE request; the parameters of the text, if any, follow as
 * TDS_PARAMFMT(2) and TDS_PARAMS tokens in the same message.
 */
package macromedia.jdbc.sybase.tds;

import java.sql.SQLException;

import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilByteOrderedDataWriter;
import macromedia.util.UtilException;

public class SybaseTDSExecuteRequest extends SybaseTDSRequest
{
	/** The SQL text to run. */
	String sql;

	public SybaseTDSExecuteRequest(SybaseTDSCommunication comm,
								   UtilByteOrderedDataReader reader,
								   UtilByteOrderedDataWriter writer,
								   String sql)
	{
		super(comm, reader, writer, 15);
		this.sql = sql;
	}

	public void submitRequest() throws SQLException
	{
		try {
			int len[] = new int[1];
			byte encoded[] = writer.getTransliterator().encode(sql, len);

			clearReplyChannel();
			exception = null;

			synchronized (comm.cancelInfo) {
				super.submitRequest();
				comm.setMessageType(messageType);
				writer.writeInt8(33);                       // TDS_LANGUAGE
				writer.writeInt32(1 + len[0]);              // status byte and text
				writer.writeInt8(hasParameters() ? 1 : 0);  // 1: parameters follow
				writer.writeBytes(encoded, 0, len[0]);
				if (hasParameters()) {
					writeParamFormats();
					writeParamData();
				}
				writer.send();
			}
			reader.receive();
		}
		catch (UtilException e) {
			throw comm.exceptions.getException(e);
		}
	}
}
