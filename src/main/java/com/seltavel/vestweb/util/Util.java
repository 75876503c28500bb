package com.seltavel.vestweb.util;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import javax.servlet.http.HttpServletRequest;

/**
 * VestWeb 공통 유틸리티
 */
public class Util {

	public static final String LINE_SEPERATOR = System.getProperty("line.separator");

	public static final String FILE_SEPERATOR = File.separator;

	/**
	 * 문자열을 정수로 변환한다. 변환할 수 없으면 기본값을 돌려준다.
	 */
	public static int parseInt(String aValue, int aDefault) {
		if (aValue == null || aValue.trim().length() == 0) {
			return aDefault;
		}
		try {
			return Integer.parseInt(aValue.trim());
		} catch (NumberFormatException e) {
			return aDefault;
		}
	}

	public static byte[] readFile(String aFileName) throws IOException {
		File aFile = new File(aFileName);
		byte[] aData = new byte[(int) aFile.length()];
		InputStream aIn = new FileInputStream(aFile);
		try {
			int aOffset = 0;
			int aRead;
			while (aOffset < aData.length && (aRead = aIn.read(aData, aOffset, aData.length - aOffset)) != -1) {
				aOffset += aRead;
			}
		} finally {
			aIn.close();
		}
		return aData;
	}

	/**
	 * 파일을 저장한다. 상위 디렉터리가 없으면 생성한다.
	 */
	public static void saveFile(String aFileName, byte[] aData) throws IOException {
		File aParent = new File(aFileName).getAbsoluteFile().getParentFile();
		if (aParent != null && !aParent.exists()) {
			aParent.mkdirs();
		}
		OutputStream aOut = new FileOutputStream(aFileName);
		try {
			aOut.write(aData);
		} finally {
			aOut.close();
		}
	}

	public static String getStackTraceString(Throwable aThrowable) {
		StringWriter aWriter = new StringWriter();
		aThrowable.printStackTrace(new PrintWriter(aWriter));
		return aWriter.toString();
	}

	public static String getNowTime(String aPattern) {
		return new SimpleDateFormat(aPattern).format(new Date());
	}

	public static String toHexString(byte[] aBytes) {
		StringBuilder aBuilder = new StringBuilder();
		for (byte aByte : aBytes) {
			aBuilder.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
		}
		return aBuilder.toString();
	}

	/**
	 * UTF-8 바이트의 hex 문자열을 원래 문자열로 되돌린다.
	 */
	public static String convertHexToString(String aHex) {
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		for (int i = 0; i < aHex.length(); i += 2) {
			aBytes.write(Integer.parseInt(aHex.substring(i, i + 2), 16));
		}
		try {
			return aBytes.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return aBytes.toString();
		}
	}

	public static String getCRC32(String aValue) {
		CRC32 aCrc = new CRC32();
		aCrc.update(aValue.getBytes());
		return Long.toHexString(aCrc.getValue());
	}

	public static String getClientIpAddress(HttpServletRequest aRequest) {
		String aForwarded = aRequest.getHeader("X-Forwarded-For");
		if (aForwarded != null && aForwarded.trim().length() > 0) {
			return aForwarded.split(",")[0].trim();
		}
		return aRequest.getRemoteAddr();
	}

	/**
	 * 서버 난수(ISO-8859-1 문자열)를 키 스트림으로 확장한다: SHA-256 결과를 ISO-8859-1 문자열로 돌려준다.
	 */
	public static String getRandomParam(String aServerRandom) {
		try {
			byte[] aHash = HASH.digest(aServerRandom.getBytes("ISO-8859-1"), new SHA256Digest());
			return new String(aHash, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
