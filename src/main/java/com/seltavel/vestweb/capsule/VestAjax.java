package com.seltavel.vestweb.capsule;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGRandom;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.simple.JSONObject;

/**
 * 응답 캡슐 : VestWebRequest.decrypt 의 역변환.
 * cipher = (F[0..2] + UTF-8 본문) XOR C XOR F XOR key XOR R,
 * R : 서버 난수 32바이트, C : 클라이언트 난수, F : Util.getRandomParam(R)
 */
public class VestAjax {
	private static final int CLIENT_RANDOM_LENGTH = 16;

	private static void xorWithKey(byte[] aData, byte[] aKey) {
		for (int i = 0; i < aData.length; i++) {
			aData[i] ^= aKey[i % aKey.length];
		}
	}

	public static String responseCapsule(String aKey, String aText) throws IOException {
		byte[] aServerRand;
		byte[] aClientRand;
		try {
			aServerRand = SGRandom.getRandom(32);
			aClientRand = SGRandom.getRandom(CLIENT_RANDOM_LENGTH);
		} catch (SGException e) {
			throw new IOException(e.getMessage(), e);
		}
		byte[] aFullServerRand = Util.getRandomParam(new String(aServerRand, "ISO-8859-1")).getBytes("ISO-8859-1");

		ByteArrayOutputStream aPlain = new ByteArrayOutputStream();
		aPlain.write(aFullServerRand, 0, 3);
		aPlain.write(aText.getBytes("UTF-8"));
		byte[] aCipher = aPlain.toByteArray();

		xorWithKey(aCipher, aClientRand);
		xorWithKey(aCipher, aFullServerRand);
		xorWithKey(aCipher, aKey.getBytes("ISO-8859-1"));
		xorWithKey(aCipher, aServerRand);

		ByteArrayOutputStream aKeyBlock = new ByteArrayOutputStream();
		aKeyBlock.write(aServerRand);
		aKeyBlock.write(aClientRand);

		JSONObject aResult = new JSONObject();
		aResult.put("g", new String(SGBase64.encode(aCipher)));
		aResult.put("b", new String(SGBase64.encode(aKeyBlock.toByteArray())));
		return aResult.toJSONString();
	}
}
