/* Stand-in for the clients that are not part of VestWeb (the browser library that encrypts forms with _ev/_ec,
   the one that obfuscates submits with g/b, and the admin console), built on VestWeb's own classes. */
package com.seltavel.client;

import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.admin.EncData;
import com.seltavel.vestweb.capsule.VestAjax;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class VestWebClient {
	private static final String USAGE = "usage : VestWebClient form <url> <pub.key> <name=value&...> [urlencoded]\n"
			+ "        VestWebClient json <url> <pub.key> <text> [urlencoded]\n"
			+ "        VestWebClient obf <url> <key|session> <name=value&...> [json]\n"
			+ "        VestWebClient admin <random url> <admin token> <mode> [value|@file]";

	private static final CookieManager mCookies = new CookieManager();

	public static String post(String aUrl, String aContentType, String aBody) throws Exception {
		HttpURLConnection aConn = (HttpURLConnection) new URL(aUrl).openConnection();
		aConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0 VestWebClient");
		if (aBody != null) {
			aConn.setDoOutput(true);
			aConn.setRequestProperty("Content-Type", aContentType);
			OutputStream aOut = aConn.getOutputStream();
			aOut.write(aBody.getBytes("UTF-8"));
			aOut.close();
		}
		InputStream aIn = aConn.getResponseCode() < 400 ? aConn.getInputStream() : aConn.getErrorStream();
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		int aByte;
		while (aIn != null && (aByte = aIn.read()) != -1) {
			aBytes.write(aByte);
		}
		return aConn.getResponseCode() + " " + aBytes.toString("UTF-8");
	}

	private static String enc(String aText) throws Exception {
		return URLEncoder.encode(aText, "UTF-8");
	}

	/** Inverse of VestAjax.responseCapsule (the same XORs as VestWebRequest.decrypt). */
	public static String openCapsule(String aKey, String aCapsule) throws Exception {
		JSONObject aJson = (JSONObject) new JSONParser().parse(aCapsule);
		byte[] aData = SGBase64.decode((String) aJson.get("g"));
		byte[] aBlock = SGBase64.decode((String) aJson.get("b"));
		byte[] aServerRand = new byte[32];
		byte[] aClientRand = new byte[aBlock.length - 32];
		System.arraycopy(aBlock, 0, aServerRand, 0, 32);
		System.arraycopy(aBlock, 32, aClientRand, 0, aClientRand.length);
		byte[] aFull = Util.getRandomParam(new String(aServerRand, "ISO-8859-1")).getBytes("ISO-8859-1");
		for (byte[] aKeyStream : new byte[][] { aClientRand, aFull, aKey.getBytes("ISO-8859-1"), aServerRand }) {
			for (int i = 0; i < aData.length; i++) {
				aData[i] ^= aKeyStream[i % aKeyStream.length];
			}
		}
		return new String(aData, 3, aData.length - 3, "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.out.println(USAGE);
			return;
		}
		CookieHandler.setDefault(mCookies);
		String aMode = args[0];
		String aUrl = args[1];
		boolean aFlag = args.length > 4;

		if ("form".equals(aMode) || "json".equals(aMode)) {
			// _ev : the RSA envelope of a new AES key, _ec : the text under that key
			VestKey aKey = new VestKey(new String(Util.readFile(args[2])).trim(), null);
			String aEv = new String(SGBase64.encode(aKey.envelope()));
			String aEc = new String(SGBase64.encode(aKey.encrypt((aFlag ? enc(args[3]) : args[3]).getBytes("UTF-8"))));
			String aAnswer;
			if ("form".equals(aMode)) {
				aAnswer = post(aUrl, "application/x-www-form-urlencoded", "_ev=" + enc(aEv) + "&_ec=" + enc(aEc));
			} else {
				JSONObject aJson = new JSONObject();
				aJson.put("_ev", aFlag ? enc(aEv) : aEv);
				aJson.put("_ec", aFlag ? enc(aEc) : aEc);
				aAnswer = post(aUrl, "application/json", aJson.toJSONString());
			}
			System.out.println(aAnswer);
			String aPlain = new String(aKey.decrypt(SGBase64.decode(aAnswer.substring(4).trim())), "UTF-8");
			System.out.println("decrypted : " + (aFlag ? URLDecoder.decode(aPlain, "UTF-8") : aPlain));
		} else if ("obf".equals(aMode)) {
			// key "session" : autoDecrypt 1, the session id (without the container's node suffix)
			String aKey = args[2];
			if ("session".equals(aKey)) {
				post(aUrl, null, null);
				for (HttpCookie aCookie : mCookies.getCookieStore().getCookies()) {
					if ("JSESSIONID".equals(aCookie.getName())) {
						aKey = aCookie.getValue().replaceAll("\\.[^.]*$", "");
					}
				}
			}
			JSONObject aCapsule = (JSONObject) new JSONParser().parse(VestAjax.responseCapsule(aKey, args[3]));
			String aAnswer = aFlag ? post(aUrl, "application/json", aCapsule.toJSONString())
					: post(aUrl, "application/x-www-form-urlencoded", "g=" + enc((String) aCapsule.get("g")) + "&b=" + enc((String) aCapsule.get("b")));
			System.out.println(aAnswer);
			if (aAnswer.substring(4).startsWith("{\"")) {
				System.out.println("decrypted : " + openCapsule(aKey, aAnswer.substring(4)));
			}
		} else if ("admin".equals(aMode)) {
			// reqValue : the command (or its value) under the admin token
			String aValue = aFlag ? args[4] : args[3];
			if (aValue.startsWith("@")) {
				aValue = new String(Util.readFile(aValue.substring(1)), "UTF-8");
			}
			String aAnswer = post(aUrl, "application/x-www-form-urlencoded",
					"mode=" + enc(args[3]) + "&reqValue=" + enc(EncData.encrypt(args[2], aValue)));
			System.out.println(aAnswer);
			if (aAnswer.startsWith("200 0:") && "readConf".equals(args[3])) {
				System.out.println(EncData.decrypt(args[2], aAnswer.substring(6)));
			}
		} else {
			System.out.println(USAGE);
		}
	}
}
