/*
 * One column (or fast-path value) described by the server. The wire layout of a description is
 * given in InformixSQLIDefine; the type code keeps the Informix native type, the qualifier its
 * length, precision/scale or datetime range, and the JDBC type and base data type follow the Java
 * object that InformixSQLIRequest.buildRow stores in data.
 */
package macromedia.jdbc.informix;

import java.sql.ResultSetMetaData;
import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.informix.sqli.InformixSQLICommunication;
import macromedia.util.UtilByteOrderedDataReader;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

public class InformixColumn extends BaseColumn
{
	private static final String[] TYPE_NAMES = {"char", "smallint", "integer", "float", "smallfloat",
		"decimal", "serial", "date", "money", "null", "datetime", "byte", "text", "varchar",
		"interval", "nchar", "nvarchar", "int8", "serial8"};

	public Object data;
	public int nativeType;
	public int qualifier;
	public long extId;
	public String typeOwner = "";
	public BaseData baseData;

	private int nameOffset;
	private boolean notNull;

	public InformixColumn()
	{
		super();
	}

	public void readColumnInfo(InformixSQLICommunication comm) throws UtilException
	{
		nameOffset = comm.getReader().readInt32();
		readFParamColumnInfo(comm);
	}

	public void readFParamColumnInfo(InformixSQLICommunication comm) throws UtilException
	{
		UtilByteOrderedDataReader reader = comm.getReader();
		int type = reader.readInt16();
		nativeType = type & 0xFF;
		notNull = (type & 0x100) != 0;
		extId = reader.readInt32();
		typeOwner = comm.readString();
		typeName = comm.readString();
		qualifier = reader.readInt32();
		baseData = new BaseData(comm.getImplConnection().connection);
	}

	public void analyzeTypeInfo()
	{
		String name = typeName;
		int p = qualifier >> 8;
		int s = qualifier & 0xFF;
		switch (nativeType) {
			case 0: case 15: case 13: case 16: case 43:
				setType(nativeType == 0 || nativeType == 15 ? Types.CHAR : Types.VARCHAR);
				precision = displaySize = qualifier;
				break;
			case 1: setType(Types.SMALLINT); break;
			case 2: case 6: setType(Types.INTEGER); break;
			case 3: setType(Types.DOUBLE); break;
			case 4: setType(Types.REAL); break;
			case 5: case 8:
				setType(Types.DECIMAL);
				precision = p;
				scale = s == 255 ? 0 : s;
				displaySize = p + 2;
				break;
			case 7: setType(Types.DATE); break;
			case 10:
				setType((s >> 4) >= 6 ? Types.TIME : Types.TIMESTAMP);
				break;
			case 11: setType(Types.LONGVARBINARY); break;
			case 12: setType(Types.LONGVARCHAR); break;
			case 17: case 18: setType(Types.BIGINT); break;
			case 44: setType(extId == 11 ? Types.CLOB : Types.BLOB); break;
			case 45: setType(Types.BIT); break;
			default: setType(Types.NULL); break;
		}
		if (name == null || name.length() == 0)
			typeName = nativeType < TYPE_NAMES.length ? TYPE_NAMES[nativeType]
				: nativeType == 43 ? "lvarchar" : nativeType == 45 ? "boolean" : "";
		isNullable = notNull ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
		isSigned = baseDataType >= 3 && baseDataType <= 8;
		isCurrency = nativeType == 8;
		isAutoIncrement = nativeType == 6 || nativeType == 18;
		isCaseSensitive = baseDataType == 10;
	}

	/** Takes the name at this column's offset, up to a zero byte, from the block of names. */
	public void extractColumnName(UtilTransliterator transliterator, byte[] names) throws UtilException
	{
		int end = nameOffset;
		while (end < names.length && names[end] != 0)
			end++;
		name = transliterator.decode(names, nameOffset, end - nameOffset);
		label = name;
	}
}
