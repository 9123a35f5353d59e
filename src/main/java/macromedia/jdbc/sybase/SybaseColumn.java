/*
 * Keeps one result column's metadata next to its current value and that value's base type code.
 * Two helpers are made on first request and then reused for every later row: a paged temp buffer
 * for long data, and a BaseData bound to the owning connection. Callers store each fetched value
 * through setData, so data and baseDataType always change together.
 */
package macromedia.jdbc.sybase;

import macromedia.jdbc.base.BaseData;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * Holds the metadata and the current data of one Sybase result column.
 * <li> setData() method can be used by the classes who want to set the object
 * together with its base data type.
 */

public class SybaseColumn {
    private static String footprint = "$Revision:   3.7.1.0  $";

    public SybaseMetaData metaData = null;

    private BaseData baseDataObject = null;

    public UtilPagedTempBuffer longData = null;

    //The data will be stored here.
    public Object data = null;

    public int baseDataType;

    public boolean resetLongDataAtNextFetch = false;

    SybaseConnection connection = null;

    public SybaseColumn(SybaseConnection connection) {
        this.connection = connection;
    }

    // Native types 34, 35 and -82 are read as long data.
    public boolean isLongColumn() {
        if (metaData.nativeType == 34 ||
            metaData.nativeType == 35 || 
            metaData.nativeType == -82) {
                return true;
        } else 
                return false; 
    }

    //This method creates the temp buffer or gives back the existing temp buffer
    public UtilPagedTempBuffer getLongDataContainer(int bufferSize) throws UtilException {
    	// Only the first call's bufferSize takes effect; later calls return the existing buffer
    	// whatever size they pass.
    	if(longData == null)
    		longData = new UtilPagedTempBuffer(bufferSize);
    	return longData;
    }    
    
    public BaseData getColumnBaseDataObject() {
        if (baseDataObject == null) {
            baseDataObject = new BaseData(connection);
        }
        return baseDataObject;
    }

    public void setData(Object data, int baseDataType) {
        this.data = data;
        this.baseDataType = baseDataType;
    }

}
