/*
 * Holds the fields of one log record and hands them to a pattern formatter through getters. One
 * constructor fills the record from a live servlet request, and the other from a session info
 * object. The session constructor replaces a null session or null values with empty strings. Hash,
 * random URL and blocking are always empty here. The log level is stored as a number and turned
 * into a label only when it is read.
 */
package com.seltavel.vestweb.log;

import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

import javax.servlet.http.HttpServletRequest;

public class LoggingInfo {
	private String jSessionId = null;
	private String jSessionCRC = null;
	private int logLevel = 0;
	private String userIp = null;
	private String uri = null;
	private String errorCode = null;
	private String msg = null;
	private String blocking = null;
	private String hash = null;
	private String randomUrl = null;

	/**
	 * 일반 로그용 입니다.
	 * 
	 * @param aRequest
	 * @param logLevel
	 * @param msg
	 */
	public LoggingInfo(HttpServletRequest aRequest, int logLevel, String msg) {
		// getSession() creates a session when none exists, so this constructor always has an id to
		// record; its CRC32 string is stored next to it.
		this.jSessionId = aRequest.getSession().getId();
		this.jSessionCRC = Util.getCRC32(this.jSessionId);
		this.userIp = Util.getClientIpAddress(aRequest);
		// Collapses runs of slashes, e.g. /app//login///x is logged as /app/login/x.
		this.uri = aRequest.getRequestURI().replaceAll("/+", "/");
		this.hash = "";
		this.randomUrl = "";
		this.blocking = "";
		this.errorCode = "";

		this.logLevel = logLevel;
		this.msg = msg;
	}

	public LoggingInfo(VestWebSessionInfo session, int logLevel,
			String errorCode, String msg) {
		// A null session gives a record whose request-derived fields are all empty, so the
		// formatter does not receive null for them.
		if (session == null) {
			this.jSessionId = "";
			this.jSessionCRC = "";
			this.userIp = "";
			this.uri = "";
			this.blocking = "";
			this.hash = "";
			this.randomUrl = "";
		} else {
			this.jSessionId = session.getJSessionID() == null ? ""
					: session.getJSessionID();
			this.jSessionCRC = session.getCRC() == null ? "" : session.getCRC();
			this.userIp = session.getUserIP() == null ? "" : session
					.getUserIP();
			this.uri = session.getURL() == null ? "" : session.getURL();
			this.blocking = "";
			this.hash = "";
			this.randomUrl = "";
		}

		this.logLevel = logLevel;
		this.errorCode = errorCode;
		this.msg = msg;
	}

	/**
	 * @return the logLevel
	 */
	public String getLogLevel() {
		// Maps 0 to 3 to labels padded to five characters (NONE and INFO carry a trailing space)
		// so log columns line up; any other value yields an empty string.
		String sLevel = "";
		switch (this.logLevel) {
		case 0:
			sLevel = "NONE ";
			break;
		case 1:
			sLevel = "FATAL";
			break;
		case 2:
			sLevel = "INFO ";
			break;
		case 3:
			sLevel = "DEBUG";
			break;

		default:
			break;
		}
		return sLevel;
	}

	/**
	 * @return the jSessionId
	 */
	public String getJSessionId() {
		return jSessionId;
	}

	/**
	 * @return the jSessionCRC 32 Error Detecting Code
	 */
	public String getJSessionCRC() {
		return jSessionCRC;
	}

	/**
	 * @return the userIp
	 */
	public String getUserIp() {
		return userIp;
	}

	/**
	 * @return the uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @return the blocking
	 */
	public String getBlocking() {
		return blocking;
	}

	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @return the randomUrl
	 */
	public String getRandomUrl() {
		return randomUrl;
	}
}
