/*
 * Checked exception that carries a numeric error code alongside its message. The nested
 * ErrorContents table pairs each negative code with a base message, grouped by area (config,
 * server, service, ASN.1, table, channel, database); constructors taking a table entry or a code
 * copy its code into errorCode and use its message, optionally followed by extra text. The
 * plain-string constructor leaves the code at 0, which no table entry uses, so callers can tell
 * the two kinds apart through getErrorCode.
 */
package com.seltavel.logcollector.exception;

public class VSException extends Exception {

	/**
	 * Every constant's code is distinct within the table, which keeps the lookup in
	 * getErrorContents unambiguous; most base messages end in a period and a space so that
	 * appended detail reads as a following sentence.
	 */
	public enum ErrorContents {
		// Config error code.
		CONFIG_INVALID_FILE_EXCEPTION(-101, "Invalid config file."),
		CONFIG_NO_SUCH_FILE_EXCEPTION(-102, "Can't find config file."),
		CONFIG_FAIL_TO_ACCESS_EXCPTION(-103, "Fail to access. "),
		CONFIG_FAIL_TO_INVOKE_EXCPTION(-104, "Fail to invoke. "),
		CONFIG_NO_SUCH_METHOD_EXCEPTION(-105, "No such method in the VestFDSConfig class. "),
		CONFIG_NO_SUCH_FIELD_EXCEPTION(-106, "No such field in the VestFDSConfig class. "),

		// Server error code.
		SERVER_ERROR_CERTIFICATE_LOADING(-201, "Certificate loading fail. "),
		SERVER_ERROR_FAIL_CREATE_SECURECHANNEL(-202, "Fail create securechannel. "),
		SERVER_ERROR_FAIL_INITIALIZE_CHANNEL(-203, "Fail initialize channel. "),
		SERVER_ERROR_SECURE_FILTER(-204, "Secure filter error. "),
		SERVER_ERROR_SECURE_CHANNEL(-205, "Secure Channel error. "),
		SERVER_ERROR_SECURE_MESSAGE_INPUT_IS_NULL(-206, "Secure Message input is null. "),
		SERVER_ERROR_PRIVATEKEY_LOADING(-207, "private key file loading fail. "),
		SERVER_ERROR_CA_CERTIFICATE_LOADING(-208, "ca certificate file loading fail. "),

		// Service error code.
		SERVICE_ERROR_EMPTY_MESSAGE(-301, "Empty message. "),
		SERVICE_ERROR_INVALID_MESSAGE_TYPE(-302, "Invalid message type. "),
		SERVICE_ERROR_INVALID_ASN1_TYPE(-303, "Invalid ASN1 type. "),

		// FDS error code.
		SERVICE_ERROR_FDS_COLLECT(-331, "FDS Collect error. "),
		SERVICE_ERROR_FDS_DETECT(-332, "FDS Detect error. "),
		SERVICE_ERROR_FDS_INVALID_PATTERNDATA_SIZE(-333, "FDS Invalid pattern data size. "),
		SERVICE_ERROR_FDS_SND_RESULT_SAVE(-334, "FDS Second Result save error. "),

		// Rule error code.
		SERVICE_ERROR_RULE_INVALID_DELIMITER(-350, "Invalid Rule delimiter. "),
		SERVICE_ERROR_RULE_TOO_MANY_IDS(-351, "Too many Ids. "),
		SERVICE_ERROR_RULE_NO_SUCH_DATA(-352, "No such data. "),
		SERVICE_ERROR_RULE_INVALID_TAG(-353, "Invalid Tag. "),
		SERVICE_ERROR_RULE_INVALID_ARGUMENT_TYPE(-354, "Invalid Argument type. "),

		// Metadata read/write error code.
		SERVICE_ERROR_XML_READER_INIT(-361, "XMLPolicyReader init error. "),
		SERVICE_ERROR_METADATA_XML_READ(-362, "Metadata xml read error. "),
		SERVICE_ERROR_RULEDATA_XML_READ(-363, "Ruledata xml read error. "),
		SERVICE_ERROR_METADATA_XML_WRITE(-364, "Metadata xml read error. "),
		SERVICE_ERROR_RULEDATA_XML_WRITE(-365, "Ruledata xml read error. "),

		// Engine error code.
		SERVICE_ERROR_ENGINE_OVERFLOW_DATA_RANGE(-371, "Overflow data range. initialize data's value. "),
		SERVICE_ERROR_ENGINE_VALIDATION_EXCEPTION(-372, "metadata validation fail."),

		// Engine error code.
		SERVICE_ERROR_ENGINE_INVALID_RETURN_TYPE(-381, "Invalid return type. "),
		SERVICE_ERROR_ENGINE_EMPTY_ARGUMENT(-382, "Empty argument number. "),
		SERVICE_ERROR_ENGINE_INVALID_TYPE(-383, "Invalid type. "),
		SERVICE_ERROR_ENGINE_INVALID_CONDITION_ARGUMENT_TYPE(-384, "Invalid Condition argument type."),
		SERVICE_ERROR_ENGINE_INVALID_CONDITION_OPERATION(-385, "Invalid Condition operation."),
		SERVICE_ERROR_ENGINE_INVALID_METHOD(-386, "Invalid method. "),
		SERVICE_ERROR_ENGINE_NO_MATCH_ARGUMENT_SIZE(-387, "No match argument size. "),
		SERVICE_ERROR_ENGINE_UNSUPPORTED_DATA_TYPE(-388, "Unsupported data type. "),
		SERVICE_ERROR_ENGINE_CRAZY_PATTERN_DATA(-389, "Crazy pattern data. "),
		SERVICE_ERROR_ENGINE_NOT_SUPPORTED_ARGUMENT_TYPE(-390, "Not supported argument type. "),
		SERVICE_ERROR_ENGINE_NOT_MATCH_ARGUMENT_TYPE(-391, "Not match argument type. "),

		// OCSP service error code.
		SERVICE_OCSP_ERROR(-392, "Invalid return type. "),

		// CRL service error code.
		SERVICE_CRL_ERROR(-393, "Invalid return type. "),

		// ASN.1 error code.
		ASN_ERROR_INVALID_MESSAGE_SIZE(-401, "Invalid message size. "),
		ASN_ERROR_ENCODED(-402, "ASN Encoded error. "),

		// Table, column, element and if error code.
		EX_ERROR_NO_SUCH_TABLE(-501, "No such table. "),
		EX_ERROR_COLUMN_DUP(-502, "This column is duplication. "),
		EX_ERROR_CREATE_PK_OR_FIX_COLUMN(-503, "The creating column is pk or fix."
				+ " You can not create the pk or fix column."),
		EX_ERROR_NO_SUCH_COLUMN(-504, "No such column. "),

		EX_ERROR_ELEMENT_DUP(-505, "This element is duplication. "),
		EX_ERROR_NO_SUCH_ELEMENT(-506, "No such element. "),

		EX_ERROR_IF_DUP(-507, "This element is duplication. "),
		EX_ERROR_NO_SUCH_IF(-508, "No such if. "),

		// Channel error code.
		EX_ERROR_NOT_EXIST_CHANNEL(-580, "The connected channel does not exist. "),
		EX_ERROR_WRITE_CHANNEL(-581, "Channel write error. "),
		EX_ERROR_READ_CHANNEL(-582, "Channel read error. "),
		EX_ERROR_CHANNEL_OPEN(-583, "Channel open error. "),

		// db error
		DB_CONNECT_FAIL_EXCEPTION(-801, ". Fail to connect DB."),
		DB_INVALID_MODIFIER_EXCEPTION(-802, "Invalid modifier."),
		DB_METADATA_TABLE_NOT_FOUND_EXCEPTION(-803, "metadata table not found."),
		DB_METADATA_VALIDATION_EXCEPTION(-804, "metadata validation fail."),
		DB_MALFORMED_JSON_EXCEPTION(-805, "malformed json."),

		DB_SELECT_ERROR(-810,"DB select error."),
		DB_GROUP_ERROR(-811,"DB group error."),
		DB_INSERT_ERROR(-812,"DB insert error."),
		DB_UPDATE_ERROR(-813,"DB update error."),
		DB_DELETE_ERROR(-814,"DB delete error."),

      UNKNOWN_IO_EXCEPTION(-998, "Unknown IOException"),
		/**
		 * Fallback entry that getErrorContents returns for any code not in the table.
		 */
		UNKNOWN_EXCEPTION(-999, "Unknown Exception"),

      CERT_VALIDATION_CHECK_ERROR(-1003, "Certification validation check error");
		private int code;
		private String message;

		ErrorContents(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return this.code;
		}

		public String getMessage() {
			return this.message;
		}

		/**
		 * Scans the constants in declaration order and returns the one whose code matches, or
		 * UNKNOWN_EXCEPTION when none does; for example -401 yields
		 * ASN_ERROR_INVALID_MESSAGE_SIZE, while 0 or -12345 yields UNKNOWN_EXCEPTION.
		 */
		public static ErrorContents getErrorContents(int code) {
			for (ErrorContents aError : ErrorContents.values()) {
				if (aError.getCode() == code)
					return aError;
			}

			return UNKNOWN_EXCEPTION;
		}
	}

	/**
	 * Zero marks an exception built from a bare message; every table-based constructor overwrites
	 * it with the entry's negative code.
	 */
	private int errorCode = 0;
   private static final long serialVersionUID = 1L;

   /**
    * Same as the three-argument form with no extra text, so the message is exactly the entry's
    * base message.
    */
   public VSException(ErrorContents aErrorObject, Throwable aCause) {
      this(aErrorObject, aCause, "");
	}//end VSException()

   /**
    * The message is the base message with the extra text appended directly, e.g. ASN_ERROR_ENCODED
    * with "seq" gives "ASN Encoded error. seq"; the cause stays reachable through getCause.
    */
   public VSException(ErrorContents aErrorObject, Throwable aCause, String aAdditinalInfo) {
      super(aErrorObject.getMessage() + aAdditinalInfo, aCause);
      errorCode = aErrorObject.getCode();
	}//end VSException()

   /**
    * No table entry is involved, so getErrorCode returns 0.
    */
   public VSException(String message) {
      super(message);
      errorCode = 0;
	}//end VSException()

	public VSException(ErrorContents e) {
		this(e, "");
	}//end VSException()

	/**
	 * The code is mapped through getErrorContents first, so an unknown code is recorded as -999
	 * rather than as passed: new VSException(-12345, "x") has code -999 and message "Unknown
	 * Exceptionx".
	 */
	public VSException(int errorCode, String aAdditinalInfo) {
		this(ErrorContents.getErrorContents(errorCode), aAdditinalInfo);
	}//end VSException()

	/**
	 * Unlike the Throwable-taking constructors, this one sets no cause.
	 */
	public VSException(ErrorContents e, String aAdditinalInfo) {
		super(e.getMessage() + aAdditinalInfo);
		this.errorCode = e.getCode();
	}//end VSException()

	/**
	 * Returns the table code the exception was built with, -999 for an unknown code given by
	 * number, or 0 for the plain-message form.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}//end getErrorCode()

}// end class VSException
