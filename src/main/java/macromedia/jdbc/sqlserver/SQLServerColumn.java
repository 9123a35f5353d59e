package macromedia.jdbc.sqlserver;

import macromedia.jdbc.base.BaseData;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;

public final class SQLServerColumn
{
    /**
     * Print identifier.
     */
    private static String footprint = "$Revision:   3.8.1.0  $";    
    
    /**
     * TDS value identifier of the data held by this column.
     */
    public byte TDSType;
    
    /**
     * The value for this column.
     */
    public BaseData data;
    
    /**
     * Scratch store to cache text/image data.
     */
    public UtilPagedTempBuffer longData;
    
    /**
     * Flag to indicate that the longData attribute is cached, ie; populated
     * with a column value.
     */
    public boolean longDataCached;

    /**
     * Flag to indicate if longData should be flushed at the next fetch.
     */
    public boolean releaseLongDataAtNextFetch;
    
    /**
     * Transliterator for non-unicode character types.
     */
    public UtilTransliterator nonUnicodeCharTransliterator;

    
    
    /**
     * Constructor for SQLServerColumn.
     */
    public SQLServerColumn( SQLServerConnection connection )
    {
        longDataCached = false;
        releaseLongDataAtNextFetch = false;
        TDSType = 0;
        nonUnicodeCharTransliterator = null;
        
        data = new BaseData( connection );
        longData = null;
    }

    /**
     * Returns true if this column is either TEXT, NTEXT or IMAGE
     */
    public boolean isLongColumn()
    {
        if (TDSType == 35 ||
        		TDSType == 99 || 
        		TDSType == 34)
            return true;
        return false;
    }
    
    /**
     * Caches a long column (text or image) read from the reader.
     * 
     * @param  packetSize  Page size of the temporary buffer
     * @param  reader      Source of the column data
     * @param  length      Number of bytes to cache
     */
    public void cacheLongData (int packetSize,              
                               SQLServerByteOrderedDataReader reader, 
                               int length) throws UtilException
    {
        if (longData==null)
            longData = new UtilPagedTempBuffer(packetSize);
        else
            longData.truncate();

        longData.write (0L, reader, length);
        longDataCached = true;
    }
}
