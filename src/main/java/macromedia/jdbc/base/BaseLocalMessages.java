/*
 * Numbered message IDs, 6000 through 6120, that callers pass to the connection's warnings and
 * exceptions, often with argument arrays. The licensing code uses ERR_EVAL_EXPIRED,
 * ERR_CPUEVAL_EXPIRED, CPU_WHINE and ERR_LOADING_LIC_FILE. The class adds only constants to
 * UtilLocalMessages.
 */
package macromedia.jdbc.base;

import macromedia.util.UtilLocalMessages;

/**
 * The BaseLocalMessages class defines restricted message IDs for Error/
 * and Warning text messages in a resource bundle.
 */
 public class BaseLocalMessages extends UtilLocalMessages
{
    private static String footprint="$Revision:   3.29.1.2  $";

    /**
     * Error messages
     */
    public static final int ERR_LOADING_MESSAGES = 6000;

    public static final int EMPTY_1_ARG_MESSAGE = 6001;
  
    public static final int ERR_METHOD_PARAMS_NOT_SUPPORTED = 6002;
    
    public static final int METHOD_NOT_SUPPORTED = 6003;
    
    public static final int ERR_BAD_CUR_POS = 6004;
    
    public static final int ERR_BAD_COL_NAME = 6005;
    
    public static final int ERR_BAD_COL_ORDINAL = 6006;
    
    public static final int ERR_BAD_COL_ORDINAL_REREAD = 6007;
    
    public static final int ERR_UNSUPPORTED_CONVERSION = 6008;
    
    public static final int ERR_OBJECT_CLOSED = 6009;
    
    public static final int ERR_BAD_PARAM = 6010;

    public static final int ERR_INVALID_STATEMENT_METHOD = 6011;
 
    public static final int ERR_NO_RESULT_SET = 6012;

    public static final int ERR_NO_ROWSAFFECTED = 6013;
    
    public static final int ERR_NOT_EXECUTED = 6014;
    
    public static final int ERR_NO_MORE_RESULTS = 6015;
    
    public static final int MSG_VERSION = 6016;
   
    public static final int ERR_UNEXPECTED_INTERNAL_ERROR = 6017;

    public static final int ERR_NULL_SQL = 6018;

    public static final int ERR_READ_ONLY_RESULTSET = 6019;

    public static final int ERR_FORWARD_ONLY_RESULTSET = 6020;

    public static final int ERR_CANT_CLONE_CONNECTION_IN_TXN = 6021;
    
    public static final int ERR_UNSUPPORTED_SQL_TYPE = 6022;
    
    public static final int ERR_UNABLE_TO_OBTAIN_CONNECTION = 6023;
    
    public static final int ERR_CANT_CONVERT = 6024;

    public static final int ERR_DATA_NOT_AVAILABLE = 6025;
    
    public static final int ERR_CANT_START_MANUAL_TXN_MODE_CLONES = 6026;
    
    public static final int ERR_NOT_IN_MANUAL_TXN = 6027;

    public static final int ERR_CANT_LOAD_DATASOURCE = 6028;

    public static final int ERR_DS_MANDATORY_PROP = 6029;

    public static final int ERR_BAD_URL = 6030;

    public static final int ERR_INCORRECT_STREAM_LEN = 6031;

    public static final int ERR_INVALID_HEX_STRING = 6032;

    public static final int ERR_UNKNOWN_DATA_TYPE = 6033;
    
    /**
     * No ID is defined for 6034; the IDs are otherwise consecutive.
     */
    public static final int ERR_PARSER_ERROR = 6035; 

    public static final int ERR_SYNTAX_ERROR = 6036;

    public static final int ERR_UNEXPECTED_END_OF_ESCAPE = 6037;
   
    public static final int ERR_SC_TEMPFILE_SETUP = 6038;

    public static final int ERR_SC_WRITE = 6039;

    public static final int ERR_SC_READ = 6040;
    
    public static final int ERR_ABSOLUTE_ZERO = 6041;

    public static final int ERR_RELATIVE_NO_CURRENT = 6042;
    
    public static final int ERR_SORT_CURSOR_IO = 6043;    

    /**
     * Thrown by isLocked, with no arguments, when the evaluation expiration date has passed.
     */
    public static final int ERR_EVAL_EXPIRED = 6044;

    public static final int ERR_NO_TABLE = 6045;

    /** 
	* Warning messages
	*/
    
    public static final int WRN_CURSOR_DOWNGRADE = 6046;

    public static final int WRN_CONCURRENCY_DOWNGRADE = 6047;
    
    public static final int ERR_CONNECTION_RECLAIM = 6048;
    
    public static final int ERR_LOGIN_TIMEOUT = 6049;

    public static final int ERR_DRIVER_LOCKED = 6050;

    public static final int ERR_NO_BATCH_STATEMENTS = 6051;

    public static final int ERR_BATCH = 6052;

    public static final int ERR_BATCH_RESULTSET = 6053;

    public static final int ERR_NON_UPDATEABLE_RESULTSET = 6054;
    public static final int ERR_NON_WRITEABLE_COLUMN = 6055;
    public static final int WRN_UPDATED_MORE_THAN_ONE_ROW = 6056;
    public static final int ERR_ROW_UPDATE_FAILED = 6057;
    public static final int ERR_ON_INSERT_ROW = 6058;
    
    public static final int WRN_DELETED_MORE_THAN_ONE_ROW = 6059;
    public static final int ERR_ROW_DELETE_FAILED = 6060; 

    public static final int ERR_NOT_ON_INSERT_ROW = 6061;
    public static final int ERR_ROW_INSERT_FAILED = 6062;

    public static final int ERR_LOB_CLOSE = 6063;
    public static final int ERR_SEARCH_PATTERN_SIZE = 6064;

    public static final int ERR_BUFFER_SIZE = 6065;
    public static final int ERR_LOB_CACHE_SIZE = 6066;
    public static final int ERR_LOB_DATA_OVERRUN = 6067;
    public static final int ERR_LOB_SEARCH_SIZE = 6068;

    public static final int ERR_INVALID_ARGUMENT = 6069;
    
    public static final int ERR_CLOB_INVALID_ENCODING = 6070;

    public static final int ERR_CLOB_POSITION = 6071;

    public static final int ERR_XA_SETCOMMIT = 6072;

    public static final int ERR_XA_COMMIT = 6073;

    public static final int ERR_XA_ROLLBACK = 6074;

    public static final int WRN_FIN_THR_NOT_STARTED = 6075;
    
    public static final int ERR_CANT_INSERT_EMPTY_ROW = 6076;

    public static final int ERR_POSITION_PAST_END = 6077;

    public static final int ERR_OPERATION_CANCELLED = 6078;
    public static final int ERR_ALL_DATA_NOT_WRITTEN = 6079;

    public static final int SAVEPOINT_NO_ID = 6080;
    public static final int SAVEPOINT_NO_NAME = 6081;
    public static final int SAVEPOINT_INVALID = 6082;

    public static final int WRN_DISCARDED_RESULTSET = 6083;
    public static final int WRN_DISCARDED_UPDATECOUNT = 6084;

    public static final int ERR_QUERY_TIMEOUT = 6085;
    
    public static final int ERR_XA_SETSAVEPOINT = 6086;
    public static final int ERR_XA_RELEASESAVEPOINT = 6087;
    
    public static final int ERR_PARAM_METADATA_UNAVAILABLE = 6088;

    public static final int ERR_ON_DELETED_ROW = 6089; 
    public static final int ERR_BATCH_NO_UPDATES = 6090;    

    public static final int ERR_WIRE_CONTENTION = 6091;
    
    public static final int ERR_OUT_PARAMS_IN_BATCH = 6092;    
    public static final int INVALID_AUTOGEN_KEY_REQUEST = 6093;    

    public static final int ERR_MISSING_USER_NAME = 6094;
    
    public static final int ERR_XA_LOCALTXN = 6095;

    public static final int ERR_DEFERREDLOCALTXN = 6096;

    public static final int ERR_REQUIRED_PROP_NOT_SPECIFIED = 6097;

    public static final int ERR_ALTERNATE_PROPERTY_SYNTAX = 6098;

    public static final int ERR_STREAM_CLOSED_CONN = 6099;

    public static final int WRN_CLIENT_INFO_TRUNCATED = 6100;

    public static final int ERR_PORT_WITHOUT_HOSTNAME = 6101;

    public static final int ERR_COLUMN_NOT_UPDATED = 6102;
    
    public static final int ERR_INVALID_PROP_VALUE = 6103;
    
    public static final int ERR_NUMERIC_OVERFLOW = 6104;

    /**
     * A socket setup during a query timeout failed
     */
    public static final int ERR_QTO_SOCKET_SETUP = 6105;

    /**
     * The original connection was closed after the timeout so the actual query was not cancelled
     */
    public static final int ERR_QTO_CONNECTION_CLOSED = 6106;

    /**
     * A socket write or read timed out
     */
    public static final int ERR_SOCKET_TIMEOUT = 6107;

    /**
     * No columns changed before calling UpdateRow
     */
    public static final int ERR_NO_COLUMNS_CHANGED_FOR_UPDATEROW = 6108;

    public static final int ERR_CANT_CHANGE_HOLDABILITY = 6109;

    /**
     * Error executing init SQL string
     */
    public static final int ERR_EXECUTING_INIT_STRING = 6110;

    /**
     * The abort method is not supported
     */
    public static final int ERR_ABORTCONNECTION_NOT_SUPPORTED = 6111;

    public static final int ERR_CONNECTION_WAS_ABORTED = 6112;

    public static final int TRANSACTIONS_NOT_SUPPORTED = 6113;

    /**
     * Thrown from checkCPUCount after the grace period, with three arguments: licensed CPUs,
     * detected CPUs and the period length in days.
     */
    public static final int ERR_CPUEVAL_EXPIRED = 6114;

    /**
     * Added as a connection warning by whine, with licensed CPUs, detected CPUs and whole days
     * left.
     */
    public static final int CPU_WHINE = 6115;

    /**
     * Warning with one argument, the path of the .lic or .dat file that could not be created.
     */
    public static final int ERR_LOADING_LIC_FILE = 6116;

    public static final int CPU_CALC_ERROR = 6117;

    public static final int ERR_BAD_COLUMN_KEYS_LENGTH = 6118;

    public static final int ERR_QUERYTIMEOUT_NOT_SUPPORTED = 6119;
    /**
     * Highest ID in use; the next free number is 6121.
     */
    public static final int ERR_QUERYTIMEOUT_NEG_VALUE = 6120;
    
}
