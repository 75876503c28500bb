/*
 * Collects the fields an audit log line needs from an HttpServletRequest: user id, client IP,
 * referer, error code and message, a CRC of the session id, and the OS and browser parsed from the
 * User-Agent header. LogPattern.auditFormat reads these fields through the getters.
 */
package com.seltavel.vestweb.log;

import eu.bitwalker.useragentutils.UserAgent;
import com.seltavel.vestweb.util.Util;

import javax.servlet.http.HttpServletRequest;

/**
 * 사용자 로그 출력시 사용될 로그 정보 클래스
 */
public class AuditLogInfo 
{
	private String userId = null;
	private String jSessionCRC = null;
	private int logLevel = 0;
	private String userIp = null;
	private String osInfo = null;
	private String browserType = null;
	private String browserVersion = null;
	private String referUrl = null;
	private String errorCode = null;
	private String errorMessage = null;
	
	public AuditLogInfo (HttpServletRequest request, int logLevel, String userId, String errorCode) 
	{
		this(request, logLevel, userId, errorCode, "");
	}
	
	public AuditLogInfo (HttpServletRequest request, int logLevel, String userId, String errorCode, String errorMessage) 
	{	
		// A null user id is stored as an empty string, so getUserId never returns null.
		if(userId == null)
		{
			this.userId = "";
		}
		else
		{
			this.userId = userId; // 사용자 아이디
		}
		
		this.userIp = Util.getClientIpAddress(request); 
		// getHeader returns null when no referer is sent, so getRefererUrl can be null.
		this.referUrl = request.getHeader("referer"); // 레퍼러 URL
		
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		
		// session id를 crc32 값으로 변환하여 감사로그 트래킹
		this.jSessionCRC = Util.getCRC32(request.getSession().getId()); 
		
		String ag = request.getHeader("User-Agent");
		if(ag != null && ag.equals("") == false)
		{
			UserAgent agent = new UserAgent(ag);
			this.osInfo = agent.getOperatingSystem().toString();
			this.browserType =agent.getBrowser().toString();
			this.browserVersion = agent.getBrowserVersion().toString();
		}
		else
		{
			// A missing or empty User-Agent header puts the literal text NULL in all three fields
			// instead of a null reference.
			this.osInfo = "NULL";
			this.browserType = "NULL";
			this.browserVersion = "NULL";
		}
		
		this.logLevel = logLevel;
	}
	
	
	/**
	 * Maps the level to one letter: 0 to N, 1 to F and 2 to A. Any other value returns an empty
	 * string.
	 */
	public String getLogLevel()
	{
		String sLevel = "";
		
		switch(logLevel)
		{
		case 0:
			sLevel = "N";
			break;
		case 1:
			sLevel = "F";
			break;
		case 2:
			sLevel = "A";
			break;
		default :
			break;
		}
		
		return sLevel;
	}
	
	public String getUserId(){
		return userId;
	}
	
	public String getJSessionCRC(){
		return jSessionCRC;
	}
	
	public String getUserIp(){
		return userIp;
	}
	
	public String getOsInfo(){
		return osInfo;
	}
	
	public String getErrorCode(){
		return errorCode;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public String getBrowserType(){
		return browserType;
	}
	
	public String getBrowserVersion(){
		return browserVersion;
	}
	
	public String getRefererUrl(){
		return referUrl;
	}
}
