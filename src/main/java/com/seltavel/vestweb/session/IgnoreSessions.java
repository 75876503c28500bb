package com.seltavel.vestweb.session;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 필터가 검사 없이 통과시키는 세션 목록 (관리자 명령으로 관리)
 */
public class IgnoreSessions {
	private static final Set<String> mSessions = new LinkedHashSet<String>();

	public static synchronized boolean putSession(String aSession) {
		return mSessions.add(aSession);
	}

	public static synchronized List<String> getSessions() {
		return new ArrayList<String>(mSessions);
	}

	public static synchronized boolean delSession(String aSession) {
		return mSessions.remove(aSession);
	}

	public static synchronized boolean delSessionAll() {
		mSessions.clear();
		return true;
	}

	public static synchronized boolean isContain(String aSession) {
		return aSession != null && mSessions.contains(aSession);
	}
}
