package com.seltavel.vestweb.log;

import com.seltavel.vestweb.config.VestWebConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PatternConverter {
	private static final int LEVEL_LENGTH = 1;
	private static final int USER_IP_LENGTH = 15;
	private static final int ERROR_CODE_LENGTH = 5;
	private static final int OSINFO_LENGTH = 4;
	private static final int OPERATION_MODE_LENGTH = 2;
	private static final int CRC_LENGTH = 8;

	private int type = 0;
	private SimpleDateFormat dateFormat = null;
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
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		for (int i = 4; i < stack.length; i++) {
			String aClassName = stack[i].getClassName();

			if (!VestWebLog.class.getName().equals(aClassName)) {
				return stack[i];
			}
		}
		return stack[4];
	}

	public String convert(LoggingInfo loggingInfo) {
        String retLoggingInfo = null;

        String retData = "";

        switch (type) {

        case 1000: // date
            synchronized (dateFormat) {
                retData = dateFormat.format(new Date());
            }
            break;

        case 1001: // log level
            retData = adjustLength(LEVEL_LENGTH, loggingInfo.getLogLevel());
            break;

        case 1002: // session id
            retData = loggingInfo.getJSessionId();
            break;

        case 1003: // user ip
            retData = adjustLength(USER_IP_LENGTH, loggingInfo.getUserIp());
            break;

        case 1004: // hash
            retData = loggingInfo.getHash();
            break;

        case 1005: // blocking
            retData = loggingInfo.getBlocking();
            break;

        case 1007: // uri
            retData = loggingInfo.getUri();
            break;

        case 1008: // message
            retData = loggingInfo.getMsg();
            break;

        case 1009: // random url
            retData = loggingInfo.getRandomUrl();
            break;

        case 1010: // literal
            retData = literal;
            break;

        case 1011: // error code
            retData = adjustLength(ERROR_CODE_LENGTH, loggingInfo.getErrorCode());
            break;

        case 1017: // file
            retData = findCalledStack().getFileName();
            break;

        case 1018: // line
            retData = Integer.toString(findCalledStack().getLineNumber());
            break;

        case 1019: // class
            retData = findCalledStack().getClassName();
            break;

        case 1020: // method
            retData = findCalledStack().getMethodName();
            break;

        case 1023: // session crc
            retData = adjustLength(CRC_LENGTH, loggingInfo.getJSessionCRC());
            break;
        }

        retLoggingInfo = retData;

        return retLoggingInfo;
    }

	public String convert2(AuditLogInfo auditloginfo) {

		String retLoggingInfo = "";
		String retData = "";

		switch (type) {

		case 1000: // date
			synchronized (dateFormat) {
				retData = dateFormat.format(new Date());
			}
			break;

		case 1001: // log level
			retData = adjustLength(LEVEL_LENGTH, auditloginfo.getLogLevel());
			break;

		case 1003: // user ip
			retData = adjustLength(USER_IP_LENGTH, auditloginfo.getUserIp());
			break;

		case 1010: // literal
			retData = literal;
			break;

		case 1011: // error code
			retData = adjustLength(ERROR_CODE_LENGTH, auditloginfo.getErrorCode());
			break;

		case 1022: // error message
			retData = auditloginfo.getErrorMessage();
			break;
		case 1013: // os info
			retData = adjustLength(OSINFO_LENGTH, auditloginfo.getOsInfo());
			break;

		case 1014: // browser type
			retData = auditloginfo.getBrowserType();
			break;

		case 1015: // browser version
			retData = auditloginfo.getBrowserVersion();
			break;

		case 1016: // referer url
			retData = auditloginfo.getRefererUrl();
			break;

		case 1012: // user id
			retData = auditloginfo.getUserId();
			break;

		case 1023: // session crc
	            retData = adjustLength(CRC_LENGTH, auditloginfo.getJSessionCRC());
	            break;

		case 1021: // operation mode
	            String opMode = String.valueOf(VestWebConfig.getInstance().getGeneral().getOperationMode());
	            retData = adjustLength(OPERATION_MODE_LENGTH, opMode);
	            break;

		}
		retLoggingInfo = retData;

		return retLoggingInfo;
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
