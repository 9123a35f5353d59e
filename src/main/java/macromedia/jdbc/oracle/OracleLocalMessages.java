/*
 * Holds integer identifiers for the Oracle driver's local messages, one constant per message. The
 * class extends BaseLocalMessages, so it can be used wherever that type is expected. The values
 * run consecutively from 7001 to 7043 with no gaps or repeats, so a new message should take the
 * next unused number after 7043 and must not reuse an existing one.
 */
package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseLocalMessages;

/**
 * Adds no methods or instance state of its own; its only members are the footprint string and the
 * message number constants.
 */
public class OracleLocalMessages extends BaseLocalMessages
{
	/**
	 * Revision marker string kept in the class; nothing in this class reads it.
	 */
	private static String footprint =
		"$Revision:   3.24.1.0  $";

	//===================================================
	// Static Constants -- One per message
	//===================================================
	public static final int
		CANNOT_CLOSE_SOCKET               = 7001,
		NET8_PROTOCOL_ERROR               = 7002,
		NET8_PWDENCRYPTION_ERROR          = 7003,
		OPERATION_CANCELLED               = 7004,
		WRN_FRACTIONAL_TRUNCATION         = 7005,
		ERR_MAX_ONE_LONGTYPE_PARAM        = 7006,
		ERR_PROCEDURECALLPARSINGFAILURE   = 7007,
		ERR_BFILE_IS_READONLY             = 7008,
		ERR_TIL_NOT_SUPPORTED             = 7009,
		ERR_LONGPARAM_IN_COMPLEX_SQL      = 7010,
		ERR_BAD_PARAMS_FOR_STORED_PROC_CALL= 7011,
		ERR_SERVERNAME_REQUIRED           = 7012,
		ERR_XA_GENERIC_ERROR              = 7013,
		ERR_XA_INVALID_XA_FLAG            = 7014,
		ERR_XA_INVALID_XID                = 7015,
		ERR_XA_NOT_SUPPORTED_FOR_SERVER_VERSION = 7016,
		ERR_XA_CANT_PREPARE_BEFORE_END    = 7017,
		ERR_XA_INVALID_TIMEOUT_VALUE      = 7018,
		WRN_USERNAME_WAS_UPPERCASED       = 7019,
		ERR_INVALID_SERVERTYPE            = 7020,
		UNABLE_TO_PARSE_TNSNAMES_FILE     = 7021,
		TNS_NAMES_ACCESS_ERROR            = 7022,
		SERVER_NAME_NOT_FOUND             = 7023,
		NO_TCP_ADDRESS_FOUND              = 7024,
		ERR_MISSING_CONN_INFO             = 7025,
		ERR_CONFLICTING_CONN_INFO         = 7026,
		ERR_CONNECTION_REFUSED_GENERIC    = 7027,
		ERR_CONNECTION_REFUSED_BAD_SID    = 7028,
		ERR_CONNECTION_REFUSED_NO_SUITABLE_HANDLER = 7029,
		ERR_NUMERIC_OVERFLOW              = 7030,
		ERR_NUMERIC_UNDERFLOW             = 7031,
		ERR_INVALID_CODE_PAGE_OVERRIDE    = 7032,
		ERR_FAILED_TO_CREATE_TRANSLITERATOR = 7033,
		ERR_CONNECTION_REFUSED_BAD_SERVICENAME = 7034,
		AUTHENTICATION_METHOD_ERROR       = 7035,
		SECURITY_TOKEN_INVALID            = 7036,
    TYPE4_AUTH_NOT_SUPPORTED          = 7037,
    OS_AUTH_NOT_SUPPORTED             = 7038,
    UNKNOWN_AUTH_TYPE                 = 7039,
    ERR_HOST_PORT_REDIRECTION         = 7040,
    WRN_USING_OALL8_FOR_UTF8          = 7041,
    ERR_INTERVALYM_NOT_SUPPORTED      = 7042,
    WRN_CANNOT_DETERMINE_TIMEZONE     = 7043;

} // OracleLocalMessages
