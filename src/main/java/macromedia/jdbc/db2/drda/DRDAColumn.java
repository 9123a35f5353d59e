package macromedia.jdbc.db2.drda;

import java.sql.Types;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.db2.DB2ImplClob;

public class DRDAColumn extends BaseColumn {

	// ******************************************************************
	// Footprint section
	// ******************************************************************
	private static String		footprint		= "$Revision:   3.6.1.0  $";

	/** The DRDA FDOCA length, scale, and type. */
	public int	fdocaLen, fdocaType, fdocaScale;
	
   /** The DRDA BaseData object. */
	public BaseData baseDataObj;
   
	/** For long (LOB) data type information. */
	public byte	longDataBuffer[];          
	public int	longDataBuffLen;

   /** True if this column is from an extended data array, false otherwise. */
	public boolean	hasExtendedData = false;
	public boolean	readExtendedData = false;
    
  /** A BLOB or CLOB. */
	public DB2ImplClob implClobObj;
   
   /** The length of a LOB. */
	public int	lobLength;

   public boolean isDoubleByteColumn;

	/** Constructor. */
	public DRDAColumn() {
	}
	

	/**
	 * Constructor.
	 * 
	 * @param type The type of the column.
	 */
	public DRDAColumn(int type) {
		super(type);
	}
	

	/**
	 * Set a buffer to hold data for long (LOB) columns.
	 */
	public void setLongDataBuffer() {
	  
	  if (longDataBuffer != null) 
	    return;
	    
	  switch (type) {

      case Types.LONGVARCHAR:
      case Types.LONGVARBINARY:
		case Types.VARCHAR:
		case Types.VARBINARY:
		case Types.CLOB:
			longDataBuffer = new byte[32767];
			break;
			
		}
		
   }


}
