/*
 * Compiles a log format string, in which % followed by a letter marks a field, into an ordered
 * list of PatternConverter entries, then renders that list against a record. The constructor sets
 * formatLength and calls parse once. After that, format and auditFormat only walk the resulting
 * list: format with LoggingInfo, auditFormat with AuditLogInfo. Text between fields becomes
 * literal entries, so the output order follows the format string.
 */
package com.seltavel.vestweb.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LogPattern {
	private static final char ESCAPE_CHAR = '%';
	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

	public static final int TYPE_DATE = 1000; // 날짜
	public static final int TYPE_LEVEL = 1001; // 레벨
	public static final int TYPE_JSESSIONID = 1002; // 세션id
	public static final int TYPE_JSESSION_CRC = 1023; // 세션id CRC32
	public static final int TYPE_USER_IP = 1003; // 사용자ip
	public static final int TYPE_USER_HASH = 1004; // 사용자hash
	public static final int TYPE_USER_BLOCKING = 1005; // 사용자 블록킹
	public static final int TYPE_GV = 1006; // gv
	public static final int TYPE_URI = 1007; // uri
	public static final int TYPE_MSG = 1008; // message
	public static final int RANDOMURL = 1009; // randomurlize
	public static final int TYPE_LITERAL = 1010; // 그냥 사용자 입력 String
	public static final int TYPE_ERROR_CODE = 1011; // Error Code
	public static final int TYPE_USER_ID = 1012; // user id
	public static final int TYPE_OSINFO = 1013; // OS info
	public static final int TYPE_BROWSER_TYPE = 1014; // Browser type
	public static final int TYPE_BROWSER_VERSION = 1015; // Browser version
	public static final int TYPE_REFERER_URL = 1016; // refer url
	public static final int TYPE_SOURCE = 1017; // source
	public static final int TYPE_LINE = 1018; // line
	public static final int TYPE_CLASS = 1019; // class
	public static final int TYPE_METHOD = 1020; // method
	public static final int TYPE_OPERATION_MODE = 1021; // operation mode
 	public static final int TYPE_ERROR_MESSAGE = 1022; //error message
	
	private int formatLength = 0;
	private List<PatternConverter> patternConverterList = null;
	
	/**
	 * A null or empty format is replaced by "", which leaves the converter list empty, so format
	 * and auditFormat then return empty strings.
	 */
	public LogPattern(String logFormat) {
		if(logFormat == null || logFormat.equals("")) {
			System.out.println("Log Format is null");
			logFormat = "";
		}
		this.patternConverterList = new ArrayList<PatternConverter>();
		this.formatLength = logFormat.length();
		parse(logFormat);
	}

	/**
	 * Scans from sIdx to the next %, emits the text before it as a literal, then reads the letter
	 * after it: t user id, i IP, j session id, c session CRC, o OS, B browser, v browser version,
	 * h user hash, b user blocking, m message, g gv, u uri, l level, L line, S source, C class, M
	 * method, O operation mode, E error message, e error code, r randomurl, f referer, d date. The
	 * loop is bounded by formatLength from the constructor, not by the argument's length, and it
	 * appends to the existing list.
	 */
	public void parse(String logFormat) {
		int sIdx = 0;
		int eIdx = 0;
		String str = null;
		String sFormat = null;
		char cType = 'X';

		while (sIdx < this.formatLength) {
			// Example: "[%d{HH:mm}] %i %m" yields the literal "[", a date with HH:mm, the literal
			// "] ", the user IP, the literal " " and the message. sIdx then lands at 17, which is
			// the length, and the loop ends.
			eIdx = logFormat.indexOf(ESCAPE_CHAR, sIdx);
			if (eIdx >= 0) {
				if (eIdx > sIdx) {
					str = logFormat.substring(sIdx, eIdx);
					this.patternConverterList.add(new PatternConverter(TYPE_LITERAL, str));
				}
				// A % in the last position has no letter after it, so cType becomes 'X' and falls
				// through to the default branch.
				cType = (eIdx + 1 < this.formatLength) ? logFormat.charAt(eIdx + 1) : 'X';
				switch (cType) {
				case 't':
					// User Id
					this.patternConverterList.add(new PatternConverter(TYPE_USER_ID));
					sIdx = eIdx + 2;
					break;
				case 'i':
					// User Ip
					this.patternConverterList.add(new PatternConverter(TYPE_USER_IP));
					sIdx = eIdx + 2;
					break;
				case 'j':
					// jsessionid
					this.patternConverterList.add(new PatternConverter(TYPE_JSESSIONID));
					sIdx = eIdx + 2;
					break;
				case 'c':
					// jsessionid crc32
					this.patternConverterList.add(new PatternConverter(TYPE_JSESSION_CRC));
					sIdx = eIdx + 2;
					break;	  	
				case 'o':
					// User OS info
					this.patternConverterList.add(new PatternConverter(TYPE_OSINFO));
					sIdx = eIdx + 2;
					break;
				case 'B':
					// Browser
					this.patternConverterList.add(new PatternConverter(TYPE_BROWSER_TYPE));
					sIdx = eIdx + 2;
					break;
				case 'v':
					// Browser version
					this.patternConverterList.add(new PatternConverter(TYPE_BROWSER_VERSION));
					sIdx = eIdx + 2;
					break;
				case 'h':
					// user hash
					this.patternConverterList.add(new PatternConverter(TYPE_USER_HASH));
					sIdx = eIdx + 2;
					break;
				case 'b':
					// user blocking
					this.patternConverterList.add(new PatternConverter(TYPE_USER_BLOCKING));
					sIdx = eIdx + 2;
					break;
				case 'm':
					// message
					this.patternConverterList.add(new PatternConverter(TYPE_MSG));
					sIdx = eIdx + 2;
					break;
				case 'g':
					// gv
					this.patternConverterList.add(new PatternConverter(TYPE_GV));
					sIdx = eIdx + 2;
					break;
				case 'u':
					// uri
					this.patternConverterList.add(new PatternConverter(TYPE_URI));
					sIdx = eIdx + 2;
					break;
				case 'l':
					// LEVEL
					this.patternConverterList.add(new PatternConverter(TYPE_LEVEL));
					sIdx = eIdx + 2;
					break;
				case 'L':
					// LINE
					this.patternConverterList.add(new PatternConverter(TYPE_LINE));
					sIdx = eIdx + 2;
					break;
				case 'S':
					// source
					this.patternConverterList.add(new PatternConverter(TYPE_SOURCE));
					sIdx = eIdx + 2;
					break;
				case 'C':
					// class
					this.patternConverterList.add(new PatternConverter(TYPE_CLASS));
					sIdx = eIdx + 2;
					break;
				case 'M':
					// method
					this.patternConverterList.add(new PatternConverter(TYPE_METHOD));
					sIdx = eIdx + 2;
					break;
				case 'O':
					// operation mode
					this.patternConverterList.add(new PatternConverter(TYPE_OPERATION_MODE));
					sIdx = eIdx + 2;
					break;
				case 'E':
					// error message
					this.patternConverterList.add(new PatternConverter(TYPE_ERROR_MESSAGE));
					sIdx = eIdx + 2;
					break;
				case 'e':
					// Error Code
					this.patternConverterList.add(new PatternConverter(TYPE_ERROR_CODE));
					sIdx = eIdx + 2;
					break;
				case 'r':
					//randomurl
					this.patternConverterList.add(new PatternConverter(RANDOMURL));
					sIdx = eIdx + 2;
					break;
				case 'f':
					// Referer Url
					this.patternConverterList.add(new PatternConverter(TYPE_REFERER_URL));
					sIdx = eIdx + 2;
					break;	
				case 'd':
					// Date
					if (eIdx + 2 < this.formatLength && logFormat.charAt(eIdx + 2) == '{') {
						int efIdx = logFormat.indexOf("}", eIdx + 3);
						if (efIdx >= eIdx + 3) {
							sFormat = logFormat.substring(eIdx + 3, efIdx);
							SimpleDateFormat dateFormat = null;
							try {
								dateFormat = new SimpleDateFormat(sFormat);
							} catch (IllegalArgumentException ie) {
								System.out.println("Could not instantiate SimpleDateFormat with : " + sFormat);
								dateFormat = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
							}
							this.patternConverterList
									.add(new PatternConverter(TYPE_DATE, dateFormat));
							sIdx = efIdx + 1;
						} else {
							// If there is a { but no closing }, the default date format is used
							// and scanning resumes at the {. The { and the text after it, up to
							// the next %, become literal output.
							this.patternConverterList.add(new PatternConverter(TYPE_DATE,
									new SimpleDateFormat(DEFAULT_DATE_FORMAT)));
							sIdx = eIdx + 2;
						}
					}else
					{
						this.patternConverterList.add(new PatternConverter(TYPE_DATE,
								new SimpleDateFormat(DEFAULT_DATE_FORMAT)));
						sIdx = eIdx + 2;
					}
					break;
				default:
					// Unknown letters, including %% and the 'X' case, print a warning and skip
					// both characters, so nothing is emitted for them.
					System.out.println("Invaled Log Format type : " + cType);
					sIdx = eIdx + 2;
					break;
				}
			} else {
				// With no further %, the remainder becomes one literal entry and the loop stops.
				str = logFormat.substring(sIdx);
				this.patternConverterList.add(new PatternConverter(TYPE_LITERAL, str));
				break;
			}
		}
	}

	/**
	 * Renders each converter in order with LoggingInfo. When a message field contains line breaks,
	 * everything rendered before it is repeated in front of each later row. For example, the
	 * prefix "[12:00] " and the message "a\nb" give "[12:00] a\n[12:00] b". Converters after %m
	 * are appended once, after the last row.
	 */
	public String format(LoggingInfo loggingInfo) {
		StringBuffer retData = new StringBuffer();
		Iterator<PatternConverter> it = this.patternConverterList.iterator();
    	PatternConverter converter = null;
    	String retBuffer = null;
		while(it.hasNext()){
	 		converter = it.next();
	 		if(converter.getType()== LogPattern.TYPE_MSG && loggingInfo.getMsg().contains("\n"))
			{
				retBuffer = retData.toString();
				String[] aMsgRows = loggingInfo.getMsg().split("\n");
				retData.append(aMsgRows[0]);
				if(aMsgRows.length!= 1) retData.append("\n");
				for(int i = 1; i<aMsgRows.length; i++)
				{
					retData.append(retBuffer);
					retData.append(aMsgRows[i]);
					if(aMsgRows.length-1 != i) retData.append("\n");
				}
			}
			else
			{
				retData.append(converter.convert(loggingInfo));
			}
		 		
		}
		return retData.toString();
	}

	/**
	 * Renders the same converter list with auditConvert and AuditLogInfo; message text gets no
	 * per-row prefix handling here.
	 */
	public String auditFormat(AuditLogInfo auditloginfo) 
	{
		StringBuffer retData = new StringBuffer();
		Iterator<PatternConverter> it = this.patternConverterList.iterator();
		PatternConverter converter = null;
		
		while(it.hasNext()){
			converter = it.next();
			retData.append(converter.auditConvert(auditloginfo));
		}
		return retData.toString();
	}
}
