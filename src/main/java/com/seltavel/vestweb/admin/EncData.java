package com.seltavel.vestweb.admin;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.encoders.SGHex;

import java.io.UnsupportedEncodingException;

/**
 * 관리자 명령(reqValue)과 그 응답을 관리자 토큰으로 암복호화한다.
 * 키 : SHA-256(토큰)의 앞 16바이트, IV : 뒤 16바이트. 결과는 hex 문자열.
 */
public class EncData {

	private static byte[] getTokenHash(String aToken) throws SGException, UnsupportedEncodingException {
		return new SGDigest(2260).hash(aToken.getBytes("UTF-8"));
	}

	private static byte[] doCipher(String aToken, byte[] aInput, boolean aEncrypt) throws SGException, UnsupportedEncodingException {
		byte[] aHash = getTokenHash(aToken);
		byte[] aKey = new byte[16];
		byte[] aIV = new byte[16];
		System.arraycopy(aHash, 0, aKey, 0, 16);
		System.arraycopy(aHash, 16, aIV, 0, 16);

		SGCipher aCipher = new SGCipher(2113, 2122, 2132, 0);
		return aEncrypt ? aCipher.encrypt(aInput, aKey, aIV) : aCipher.decrypt(aInput, aKey, aIV);
	}

	public static String encrypt(String aToken, String aPlain) throws SGException, UnsupportedEncodingException {
		return new String(SGHex.encode(doCipher(aToken, aPlain.getBytes("UTF-8"), true)));
	}

	public static String decrypt(String aToken, String aData) throws SGException, UnsupportedEncodingException {
		return new String(doCipher(aToken, SGHex.decode(aData), false), "UTF-8");
	}
}
