package com.seltavel.vestweb.capsule;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.log.VestWebLog;

/**
 * 난독화 키 (autoDecrypt 2) : 설정의 obfuscationKey, 없으면 서버 VestKey 공개키 hex
 */
public class VestEncUtil {
	private static final VestEncUtil mInstance = new VestEncUtil();

	public static VestEncUtil getInstance() {
		return mInstance;
	}

	private VestEncUtil() {
	}

	public String getKeyFromConfig() {
		return VestWebConfig.getInstance().getObfuscate().getObfuscationKey();
	}

	public String getVestEncKey() {
		try {
			return new VestKey().getPubKeyHex();
		} catch (Exception e) {
			VestWebLog.fatal("[VestEncUtil] no VestKey loaded : " + e);
			return "";
		}
	}
}
