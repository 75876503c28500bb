/*
 * Holds the shared ErrorObject constants that VestWebException takes its code and message from.
 * The constants are grouped by the negative range of their codes: configuration from -1, script
 * generation from -101, validation from -201, session server from -401, pattern server from -501,
 * random URL from -601, admin at -701, ignore-session at -751, utilities from -801, envelope and
 * key handling from -1000, and unknown failures at -998 and -999. VestWebException copies getCode
 * into its error code and puts getMessage in front of any extra text, so each message's wording
 * and spacing show up directly in the exception text.
 */
package com.seltavel.vestweb.exception;

/**
 * 에러 메시지 관리
 */
public class VestWebError {
	/**
	 * NONE has code 0 and an empty message. VestWebException(String) also leaves the error code at
	 * 0, so a code of 0 alone does not show that NONE was used.
	 */
	public static final ErrorObject NONE = new ErrorObject(0, "");
	/**
	 * Codes in this configuration group run from -1 to -11 and then jump to -20 through -22. Code
	 * that matches on numbers must use these exact values, not a contiguous range.
	 */
	public static final ErrorObject CONFIG_NO_SUCH_FILE_EXCEPTION = new ErrorObject(-1, "Can't find config file.");
	public static final ErrorObject CONFIG_INVALID_FILE_EXCEPTION = new ErrorObject(-2, "Invalid config file.");
	public static final ErrorObject CONFIG_RELOAD_FAIL_EXCEPTION = new ErrorObject(-3, "Reloading config has been failed.");
	/**
	 * Some messages end in a space, like this one. When a VestWebException constructor appends
	 * aAdditinalInfo, the added text follows that space. For example, this constant with "abc"
	 * gives "The value is not a number. abc". Messages without the space are joined to the added
	 * text directly.
	 */
	public static final ErrorObject CONFIG_INVALID_NUMBER_EXCEPTION = new ErrorObject(-4, "The value is not a number. ");
	public static final ErrorObject CONFIG_NO_SUCH_FIELD_EXCEPTION = new ErrorObject(-5, "No such field in the VestWebConfig class. ");
	public static final ErrorObject CONFIG_NO_SUCH_METHOD_EXCEPTION = new ErrorObject(-6, "No such method in the VestWebConfig class. ");
	public static final ErrorObject CONFIG_FAIL_TO_ACCESS_EXCPTION = new ErrorObject(-7, "Fail to access. ");
	public static final ErrorObject CONFIG_FAIL_TO_INVOKE_EXCPTION = new ErrorObject(-8, "Fail to invoke. ");
	public static final ErrorObject CONFIG_WRONG_DATA_TYPE_EXCEPTION = new ErrorObject(-9, "Wrong data type. ");
	public static final ErrorObject CONFIG_WRITE_FAIL_EXCEPTION = new ErrorObject(-10, "Writing config has been failed.");
	public static final ErrorObject CONFIG_ILLEGAL_CONFIG = new ErrorObject(-11, "Illegal config.");
	public static final ErrorObject CONFIG_SAVE_FAIL = new ErrorObject(-20, "Config save failed.");
	public static final ErrorObject CONFIG_LOAD_FAIL = new ErrorObject(-21, "Config load failed.");
	public static final ErrorObject CONFIG_NOT_LOAD = new ErrorObject(-22, "Config is not loaded.");
	
	public static final ErrorObject GEN_FAIL_GENERATE_SECURIPT = new ErrorObject(-101, "Fail to generate the secuript.");
	public static final ErrorObject GEN_NO_SUCH_SECURIPT_EXCEPTION = new ErrorObject(-102, "Can't read the generated secuript.");
	public static final ErrorObject GEN_FAIL_OVERLAY_DETECT = new ErrorObject(-103, "Overlay detect script generation failed.");
	
	/**
	 * Validation outcomes take -201 to -208, and each of these eight constants has its own
	 * distinct code.
	 */
	public static final ErrorObject VALID_CHASH_FAIL = new ErrorObject(-201, "Hash validation failed.");
	public static final ErrorObject VALID_TIMEOUT = new ErrorObject(-202, "Valid timeout occured.");
	public static final ErrorObject VALID_OVERLAY_DETECTED = new ErrorObject(-203, "Element overlay detected.");
	public static final ErrorObject VALID_BLOCKED_ALREADY = new ErrorObject(-204, "This session is already blocked.");
	public static final ErrorObject VALID_EXPRESS_MODIFIED_DETECTED = new ErrorObject(-205, "Modifications has detected (express mode).");
	public static final ErrorObject VALID_DATA_MODIFIED_DETECTED = new ErrorObject(-206, "Modifications has detected (data check).");
	public static final ErrorObject VALID_BLOCKED_USE_UNAUTHORIZED_PROXY = new ErrorObject(-207, "Use unauthorized Proxy server name.");
	public static final ErrorObject VALID_CONTENT_FAIL = new ErrorObject(-208, "Content is null or invalid content.");
	
	/**
	 * Session server errors use -401 to -404, which is separate from the ignore-session group
	 * further down at -751.
	 */
	public static final ErrorObject SESSION_IO_EXCEPTION = new ErrorObject(-401, "IO Exception from stream of session server. Query failed.");
	public static final ErrorObject SESSION_MALFORMED_URL_EXCEPTION = new ErrorObject(-402, "Session http server url is malformed.");
	public static final ErrorObject SESSION_RESPONSE_FAIL_EXCEPTION = new ErrorObject(-403, "Session server response fail.");
	public static final ErrorObject SESSION_RESPONSE_INVALID_SESSION_EXCEPTION = new ErrorObject(-404, "Session server response invalid session.");
	
	/**
	 * Pattern server and datasource failures run from -501 to -511 in order, with one code per
	 * constant.
	 */
	public static final ErrorObject PATTERN_CONNECTION_FAIL_EXCEPTION = new ErrorObject(-501, "Pattern server connection fail.");
	public static final ErrorObject PATTERN_INSERT_FAIL_EXCEPTION = new ErrorObject(-502, "Pattern server insert fail.");
	public static final ErrorObject PATTERN_SEARCH_FAIL_EXCEPTION = new ErrorObject(-503, "Pattern server search fail.");
	public static final ErrorObject PATTERN_UPDATE_FAIL_EXCEPTION = new ErrorObject(-504, "Pattern server update fail.");
	public static final ErrorObject PATTERN_URI_NOT_EXIST = new ErrorObject(-505, "Uri of pattern does not exist.");
	public static final ErrorObject PATTERN_URI_ABNORMAL = new ErrorObject(-506, "Uri of pattern is abnormal.");
	public static final ErrorObject PATTERN_NOT_EXIST = new ErrorObject(-507, "Pattern does not exist.");
	public static final ErrorObject PATTERN_ABNORMAL = new ErrorObject(-508, "Pattern is abnormal.");
	public static final ErrorObject PATTERN_CREATE_DATASOURCE = new ErrorObject(-509, "Fail to create datasource");
	public static final ErrorObject PATTERN_BIND_CONTEXT = new ErrorObject(-510, "Fail to bind pattern context");
	public static final ErrorObject PATTERN_DESTROY_DATASOURCE = new ErrorObject(-511, "Fail to destroy datasource");
	
	public static final ErrorObject RANDOMURL_INVALID = new ErrorObject(-601, "Invalid random url. ");
	public static final ErrorObject RANDOMURL_INVALID_MODE = new ErrorObject(-602, "Mode is not valid. ");
	public static final ErrorObject RANDOMURL_SESSION_NOT_FOUND = new ErrorObject(-603, "Session not found. (Random url)");
	public static final ErrorObject RANDOMURL_REFER_IS_NULL = new ErrorObject(-604, "Refer for this random url request is null.");
	
	public static final ErrorObject ADMIN_INVALID_COMMAND = new ErrorObject(-701, "Admin request command not matched.");
	
	/**
	 * All five ignore-session constants share code -751 and differ only in their message. getCode
	 * and VestWebException.getErrorCode therefore return the same value for each of them, so
	 * comparing the message text or the constant instance is the only way to separate them.
	 */
	public static final ErrorObject SESSION_PUT_FAIL = new ErrorObject(-751, "Ignore session put failed.");
	public static final ErrorObject SESSION_GET_FAIL = new ErrorObject(-751, "Ignore session get failed.");
	public static final ErrorObject SESSION_DEL_FAIL = new ErrorObject(-751, "Ignore session delete failed.");
	public static final ErrorObject SESSION_DEL_ALL_FAIL = new ErrorObject(-751, "Ignore session all delete failed.");
	public static final ErrorObject SESSION_ISCONTAIN_FAIL = new ErrorObject(-751, "Ignore session is contain failed.");
	
	/**
	 * Utility codes are not in declaration order: -801, -802, -810, -811, -820 and -821 come
	 * first, then -803 and -804 for hex encoding. Only the values are copied by VestWebException;
	 * their position here has no effect.
	 */
	public static final ErrorObject UTIL_VESTSUBMIT_FILE_NOT_FOUND = new ErrorObject(-801, "VestSubmit file not found.");
	public static final ErrorObject UTIL_BASE64_ENCODE_FAIL = new ErrorObject(-802, "Base64 encode failed.");
	public static final ErrorObject UTIL_ENCRYPT_FAIL = new ErrorObject(-810, "SGCipher Encrypt failed.");
	public static final ErrorObject UTIL_DECRYPT_FAIL = new ErrorObject(-811, "SGCipher Decrypt failed.");
	public static final ErrorObject UTIL_FAILED_TO_WRITE_SEED_AND_RANDOM = new ErrorObject(-820, "Failed to write seed and random.");
	public static final ErrorObject UTIL_FAILED_TO_WRITE_VEST_SUBMIT_CODE = new ErrorObject(-821, "Failed to write 'vestsubmit.code'.");
	public static final ErrorObject UTIL_HEX_ENCODE_FAIL = new ErrorObject(-803, "Hex encode failed.");
	public static final ErrorObject UTIL_HEX_DECODE_FAIL = new ErrorObject(-804, "Hex decode failed.");
	
	/**
	 * Envelope and key handling errors use -1000 to -1011, the only codes below -999.
	 */
	public static final ErrorObject ENV_PUBKEY_FILE_NOT_FOUND = new ErrorObject(-1000, "Server Public Key file not found.");
	public static final ErrorObject ENV_PRIKEY_FILE_NOT_FOUND = new ErrorObject(-1001, "Server Private Key file not found.");
	public static final ErrorObject ENV_PUBKEY_IS_NULL = new ErrorObject(-1002, "Server Public Key is null or not set.");
	public static final ErrorObject ENV_PRIKEY_IS_NULL = new ErrorObject(-1003, "Server Private Key is null or not set.");
	public static final ErrorObject ENV_RANDOM_KEY_GENERATE_FAIL = new ErrorObject(-1004, "Random Key generate fail.");
	public static final ErrorObject ENV_ENVELOPE_FAIL = new ErrorObject(-1005, "Envelope operation fail.");
	public static final ErrorObject ENV_DEENVELOPE_FAIL = new ErrorObject(-1006, "DeEnvelope operation fail.");
	public static final ErrorObject ENV_NOT_VALID_DATA = new ErrorObject(-1007, "Not valid data.");
	public static final ErrorObject ENV_ENCRYPT_FAIL = new ErrorObject(-1008, "Encrypt operation fail.");
	public static final ErrorObject ENV_DECRYPT_FAIL = new ErrorObject(-1009, "Decrypt operation fail.");
	public static final ErrorObject ENV_IV_INVALID_INPUT = new ErrorObject(-1010, "IV(initial vector) input is null.");
	/**
	 * This message starts with a space, so the exception text built from it also begins with one.
	 */
	public static final ErrorObject ENV_IV_INVALID_LENGTH = new ErrorObject(-1011, " Invalid IV(initial vector) length. IV length is only 16.");
	
	/**
	 * These are the catch-all constants: -998 carries the IOException message and -999 the general
	 * one.
	 */
	public static final ErrorObject UNKNOWN_IO_EXCEPTION = new ErrorObject(-998, "Unknown IOException");
	public static final ErrorObject UNKNOWN_EXCEPTION = new ErrorObject(-999, "Unknown Exception");
}
