package com.seltavel.vestweb.session;

import com.seltavel.vestweb.util.Util;

import javax.servlet.http.HttpServletRequest;

/**
 * 요청 한 건의 세션 정보 (로그와 Secuript 선택에 사용)
 */
public class VestWebSessionInfo {
	private String mJSessionID;
	private String mCRC;
	private String mUserIP;
	private String mURL;
	private String mUserAgent;
	private String mDomain;

	public VestWebSessionInfo(HttpServletRequest aRequest) {
		mJSessionID = aRequest.getSession().getId();
		mCRC = Util.getCRC32(mJSessionID);
		mUserIP = Util.getClientIpAddress(aRequest);
		mURL = aRequest.getRequestURI().replaceAll("/+", "/");
		mUserAgent = aRequest.getHeader("User-Agent");
		mDomain = aRequest.getServerName();
	}

	public String getJSessionID() {
		return mJSessionID;
	}

	public String getCRC() {
		return mCRC;
	}

	public String getUserIP() {
		return mUserIP;
	}

	public String getURL() {
		return mURL;
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	public String getDomain() {
		return mDomain;
	}
}
