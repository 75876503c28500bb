package com.seltavel.vestweb.admin;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.VestWebConfigWriter;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.util.Util;

import java.io.IOException;

/**
 * 관리자 명령 readConf / writeConf 의 설정 파일 처리
 */
public class ConfigMgr {

	/**
	 * 현재 설정 파일의 내용을 돌려준다.
	 */
	public static String readConfig(VestWebConfig aConfig) throws IOException {
		return new String(Util.readFile(aConfig.getConfigFileName()), "UTF-8");
	}

	/**
	 * 새 설정을 적용한다 (백업, 기록, 필요하면 Secuript 재생성, 다시 읽기).
	 */
	public static boolean saveConfig(VestWebConfig aConfig, String aXml) throws VestWebException {
		new VestWebConfigWriter().applyConfigFromText(aXml);
		return true;
	}
}
