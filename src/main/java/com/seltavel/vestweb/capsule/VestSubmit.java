package com.seltavel.vestweb.capsule;

import javax.servlet.http.HttpServletRequest;

/**
 * 요청이 복호화 래퍼(VestWebRequest, VestKeyRequest)를 거쳤는지 확인한다.
 */
public class VestSubmit {

	/**
	 * @return 1 : 복호화된 요청 ("vest" = "on"), -1 : 복호화 실패 ("fail"), 0 : 그 외
	 */
	public static int verifySubmit(HttpServletRequest aRequest) {
		Object aVest = aRequest.getAttribute("vest");
		if ("on".equals(aVest)) {
			return 1;
		}
		if ("fail".equals(aVest)) {
			return -1;
		}
		return 0;
	}
}
