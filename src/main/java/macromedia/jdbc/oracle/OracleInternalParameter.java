package macromedia.jdbc.oracle;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.oracle.net8.OracleDataConsumer;
import macromedia.jdbc.oracle.net8.OracleDataProvider;
import macromedia.util.UtilDebug;
import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * The OracleInternalParameter class instances represent input or output
 * parameters for PL/SQL block statements.  Also some column metadata needed
 * to convert column data are recorded into instances of this class.
 */
 

public class OracleInternalParameter
{


    private static String footprint =
        "$Revision:   1.5.1.2  $";


    /**
     * The nativeBindType holds the Oracle server internal numeric code defining
     * the parameter type.
     */
    public int m_nativeBindType;

    //0, For precision.
    public int m_precision;
    

    // 0,For numeric scale.
    public int m_scale;
    
    // The maximum length of the input or output data in bytes.
    public long m_maxlen;

    // IN by default.
    public int m_direction = OracleInternalParameter.IN;

    /** Is the character set ID*/
    public int m_charSetId;

    /** Is the character set form */
    public int m_charSetForm ;

    /**
     * The Oralcle transliterator used on character data.
     */
    public UtilTransliterator m_transliterator;

    // Data buffer for JDBC input parameter data.
    public byte[] m_nativeDataIn;
    
    //input length
    public int     m_nativeDataInLength;
	
	// input offset
	public int m_nativeDataInOffset;

    // Data buffer for JDBC output parameter data.
    public byte[] m_nativeDataOut;
    public int     m_nativeDataOutLength;
    
	// The JDBC parameter supplying the input data, if any.
	public BaseParameter m_baseParameter;

	// Column metadata used to convert column data.
	public BaseColumn[] m_columnDescriptions;

	public final static byte IN = (byte) 0x20;
    public final static byte OUT = (byte) 0x10;
    
	/**
	 * This method 
     * used to set Internal Parameter info
	 */
	public void setInfo(int nativeBindType, 
						int precision, 
						int scale, 
						int maxlen, 
						int charSetId, 
						int charSetForm, 
						UtilTransliterator transliterator)
	{
		m_nativeBindType = nativeBindType;
		m_precision = precision;
		m_scale = scale;
		m_maxlen = maxlen;
		m_charSetId = charSetId;
		m_charSetForm = charSetForm;
		m_transliterator = transliterator;
		m_baseParameter = null;
	}
		
	/**
     * Copy input parameter
     */
	public void copy(OracleInternalParameter param)
	{
		m_nativeBindType = param.m_nativeBindType;
		m_precision = param.m_precision;
		m_scale = param.m_scale;
		m_maxlen = param.m_maxlen;
		m_charSetId = param.m_charSetId;
		m_charSetForm = param.m_charSetForm;
		m_transliterator = param.m_transliterator;
		
		m_direction = param.m_direction;

		m_baseParameter = param.m_baseParameter;
	}

    /**
	 * This method readjusts the buffer size 
     * used for data input if current size is too small
     */
	public void setupNativeDataInBuffer(int min_size)
	{
		if (m_nativeDataIn == null || min_size > m_nativeDataIn.length)
			m_nativeDataIn = new byte[min_size];
	}

    
    /**
	 * This method reads parameter data sent from Oracle server
     * using NSPTDA packet provider
	 */
    public void readData(OracleDataProvider provider) throws UtilException, SQLException
    {
        byte[] data;
		switch (m_nativeBindType) {
        case 1 :
        case 2 :
        case 6 :
        case 8 :
        case 11 :
        case 12 :
        case 23 :
        case 24 :
        case 96 :
        case 100 :
        case 101 :
        case 102 :
        case 104 :
        case 180 :
        case 181 :
        case 208 :
        case 231 :
            // Output parameter: data followed by a null indicator
	    	data = provider.readCLR(4000);
            int is_null_indicator = provider.readB2();
            if (is_null_indicator == 0)
            {
				m_nativeDataOut = data;
				m_nativeDataOutLength = data.length;
            }
            else
            {
				m_nativeDataOut = null;
            }
            break;

        case 112 :
        case 113 :
        case 114 :
            // LOB locator, if present, followed by a null indicator
        	data = (provider.readB4()==0?null:provider.readCLR(86));
            int is_null_indicator_ = provider.readB2();
			if (is_null_indicator_ == 0)
			{
				m_nativeDataOut = data;
				m_nativeDataOutLength = data.length;
				}
			else
			{
				m_nativeDataOut = null;
			}
            break;

         default:
            /* unsupported/unexpected type */
            UtilDebug.assert_("Unexpected output parameter type", false);
        }

    }

    /**
     * This method writes parameter data using NSPTDA packet consumer
     */
    public void writeData(OracleDataConsumer consumer) throws UtilException        
    {                
		try
		{
			switch (m_nativeBindType) 
			{
			case 1 :
			case 8 :
				{
					if (m_baseParameter != null)
					{
						consumer.writeCLR(m_baseParameter.getCharacterStreamReader(-1, m_baseParameter.connection, m_baseParameter.connection.getExceptions()), m_transliterator);
					}
					else if (m_nativeDataIn == null)
					{
						consumer.writeByte((byte)0);
					}
					else
						consumer.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
					
        	break;
            }
			case 23 :
			case 24 :
				{
					if (m_baseParameter != null)
					{
						consumer.writeCLR(m_baseParameter.getBinaryStream(-1, m_baseParameter.connection, m_baseParameter.connection.getExceptions()));
					}
					else if (m_nativeDataIn == null)
					{
						consumer.writeByte((byte)0);
					}
					else
						consumer.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
					break;
				}
			case 112 :
			case 113 :
				{
					int length_to_write = 86;
					consumer.writeB4(length_to_write);
					if (m_nativeDataIn == null)
					{
						consumer.writeByte((byte)0);
					}
					else 
						consumer.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
					break;
				}
				
			case 6 :
			case 12 :
			case 96 :
			case 100 :
			case 101 :
			case 102 :
			case 180 :
			case 181 :
			case 231 :
				{
        	if (m_nativeDataIn == null)
        	{
		        consumer.writeByte((byte)0);
        	}
        	else
        		consumer.writeCLR(m_nativeDataIn, m_nativeDataInOffset, m_nativeDataInLength);
        	break;
				}
			default :
				/* currently we do not support some data types */
				UtilDebug.assert_("Unexpected data type", false);
			}
		}
		catch (Exception e)
		{
			throw new UtilException(1030);
		}
    }


}
