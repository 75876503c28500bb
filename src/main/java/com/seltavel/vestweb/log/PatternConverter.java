/*
 * Turns one element of a parsed log pattern into text. Each instance is fixed at construction to a
 * field type and, for some types, a date format or literal text. convert reads the field from a
 * LoggingInfo record and auditConvert reads it from an AuditLogInfo record; a type the chosen
 * method does not handle produces an empty string. Fixed-width fields are right-padded by
 * adjustLength. Source, line, class and method are taken from the current thread's stack.
 */
package com.seltavel.vestweb.log;

import com.seltavel.vestweb.config.VestWebConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PatternConverter {
	/**
	 * Minimum widths for padded fields; longer values are left as they are and not cut.
	 */
	private static final int LEVEL_LENGTH = 1;
	private static final int USER_IP_LENGTH = 15;
	private static final int ERROR_CODE_LENGTH = 5;
	private static final int OSINFO_LENGTH = 4;
	private static final int OPERATION_MODE_LENGTH = 2;
	private static final int CRC_LENGTH = 8;

	private int type = 0;
	private SimpleDateFormat dateFormat = null;
	/**
	 * Read only by the TYPE_LITERAL case; it stays null when the other constructors are used.
	 */
	private String literal = null;

	/**
	 * LogPatternTypeは生成時、固定させているためPatternは動的に変更不可です。
	 *
	 * @param type
	 */
	public PatternConverter(int type) {
		this.type = type;
	}

	/**
	 * LogPatternTypeは生成時、固定させているためPatternは動的に変更不可です。
	 *
	 * @param type
	 * @param dateFormat
	 */
	public PatternConverter(int type, SimpleDateFormat dateFormat) {
		this.type = type;
		this.dateFormat = dateFormat;
	}

	/**
	 * LogPatternTypeは生成時、固定させているためPatternは動的に変更不可です。
	 *
	 * @param type
	 * @param literal
	 */
	public PatternConverter(int type, String literal) {
		this.type = type;
		this.literal = literal;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * 로그를 남기는 클래스, 메소드 정보를 얻어옵니다.
	 *
	 * @return StackTraceElement
	 */
	public StackTraceElement findCalledStack() {
		// Frames below index 4 are skipped, which covers getStackTrace itself, this method and
		// convert. The scan then returns the first frame whose class is not VestWebLog.
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (int i = 4; i < stack.length; i++) {
			String aClassName = stack[i].getClassName();

			if (!VestWebLog.class.getName().equals(aClassName)) {
				return stack[i];
			}
		}
		// If every frame from index 4 up belongs to VestWebLog, frame 4 is returned instead.
		return stack[4];
	}

	public String convert(LoggingInfo loggingInfo) {
        String retData = "";

        // Types with no case here leave retData as the empty string.
        switch (type) {

        case LogPattern.TYPE_DATE: // date
            // SimpleDateFormat is not thread-safe, so formatting is serialized on the shared
            // instance. This case requires a converter built with the date-format constructor.
            synchronized (dateFormat) {
                retData = dateFormat.format(new Date());
            }
            break;

        case LogPattern.TYPE_LEVEL: // log level
            // Level labels are five characters, longer than LEVEL_LENGTH, so they pass through
            // unpadded; an unknown level's empty label becomes one space.
            retData = adjustLength(LEVEL_LENGTH, loggingInfo.getLogLevel());
            break;

        case LogPattern.TYPE_JSESSIONID: // session id
            retData = loggingInfo.getJSessionId();
            break;

        case LogPattern.TYPE_USER_IP: // user ip
            retData = adjustLength(USER_IP_LENGTH, loggingInfo.getUserIp());
            break;

        case LogPattern.TYPE_USER_HASH: // hash
            retData = loggingInfo.getHash();
            break;

        case LogPattern.TYPE_USER_BLOCKING: // blocking
            retData = loggingInfo.getBlocking();
            break;

        case LogPattern.TYPE_URI: // uri
            retData = loggingInfo.getUri();
            break;

        case LogPattern.TYPE_MSG: // message
            retData = loggingInfo.getMsg();
            break;

        case LogPattern.RANDOMURL: // random url
            retData = loggingInfo.getRandomUrl();
            break;

        case LogPattern.TYPE_LITERAL: // literal
            retData = literal;
            break;

        case LogPattern.TYPE_ERROR_CODE: // error code
            retData = adjustLength(ERROR_CODE_LENGTH, loggingInfo.getErrorCode());
            break;

        case LogPattern.TYPE_SOURCE: // file
            retData = findCalledStack().getFileName();
            break;

        case LogPattern.TYPE_LINE: // line
            retData = Integer.toString(findCalledStack().getLineNumber());
            break;

        case LogPattern.TYPE_CLASS: // class
            retData = findCalledStack().getClassName();
            break;

        case LogPattern.TYPE_METHOD: // method
            retData = findCalledStack().getMethodName();
            break;

        case LogPattern.TYPE_JSESSION_CRC: // session crc
            retData = adjustLength(CRC_LENGTH, loggingInfo.getJSessionCRC());
            break;
        }

        return retData;
    }

	/**
	 * Same scheme as convert, applied to an audit record. Session id, URI, message, hash and
	 * stack-based types have no case here and yield empty text.
	 */
	public String auditConvert(AuditLogInfo auditloginfo) {

		String retData = "";

		switch (type) {

		case LogPattern.TYPE_DATE: // date
			synchronized (dateFormat) {
				retData = dateFormat.format(new Date());
			}
			break;

		case LogPattern.TYPE_LEVEL: // log level
			retData = adjustLength(LEVEL_LENGTH, auditloginfo.getLogLevel());
			break;

		case LogPattern.TYPE_USER_IP: // user ip
			retData = adjustLength(USER_IP_LENGTH, auditloginfo.getUserIp());
			break;

		case LogPattern.TYPE_LITERAL: // literal
			retData = literal;
			break;

		case LogPattern.TYPE_ERROR_CODE: // error code
			retData = adjustLength(ERROR_CODE_LENGTH, auditloginfo.getErrorCode());
			break;

		case LogPattern.TYPE_ERROR_MESSAGE: // error message
			retData = auditloginfo.getErrorMessage();
			break;
		case LogPattern.TYPE_OSINFO: // os info
			retData = adjustLength(OSINFO_LENGTH, auditloginfo.getOsInfo());
			break;

		case LogPattern.TYPE_BROWSER_TYPE: // browser type
			retData = auditloginfo.getBrowserType();
			break;

		case LogPattern.TYPE_BROWSER_VERSION: // browser version
			retData = auditloginfo.getBrowserVersion();
			break;

		case LogPattern.TYPE_REFERER_URL: // referer url
			retData = auditloginfo.getRefererUrl();
			break;

		case LogPattern.TYPE_USER_ID: // user id
			retData = auditloginfo.getUserId();
			break;

		case LogPattern.TYPE_JSESSION_CRC: // session crc
	            retData = adjustLength(CRC_LENGTH, auditloginfo.getJSessionCRC());
	            break;

		case LogPattern.TYPE_OPERATION_MODE: // operation mode
	            // Operation mode comes from global configuration, not from the record, and is
	            // padded to two characters, e.g. 1 becomes "1 ".
	            String opMode = String.valueOf(VestWebConfig.getInstance().getGeneral().getOperationMode());
	            retData = adjustLength(OPERATION_MODE_LENGTH, opMode);
	            break;

		}
		return retData;
	}

	private String adjustLength(int length, String data) {
		String retData = data;
		if (retData != null && retData.length() <= length) {
			StringBuffer retBuffer = new StringBuffer(data);
			for (int i = data.length(); i < length; i++) {
				retBuffer.append(' ');
			}
			retData = retBuffer.toString();
		}

		return retData;
	}
}
