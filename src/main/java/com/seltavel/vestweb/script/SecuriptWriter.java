package com.seltavel.vestweb.script;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;
import com.seltavel.javarose.SGException;
import com.seltavel.javarose.util.SGRandom;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.OverlayDetect;
import com.seltavel.vestweb.config.element.SeparationPattern;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Secuript 를 미리 생성(pregen)하여 SecuriptReader 가 읽는 형식으로 저장한다.
 *
 * 파일 형식 : ScriptID, NormalizePattern, RandomNormalizeTarget, RandomNormalizeReplacement,
 * RandomURL, ServerHash 의 6줄 뒤에 스크립트 본문.
 */
public class SecuriptWriter extends SecuriptBase {
	private static final String ALPHA = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String ALNUM = ALPHA + "0123456789";

	private static final String COMMAND_LINE_HELP
			= "usage : java -cp [vestweb jar] com.seltavel.vestweb.script.SecuriptWriter [vestweb conf path]";

	public SecuriptWriter(VestWebSessionInfo aSession) throws VestWebException {
		super(aSession);
	}

	/**
	 * 아직 적용 전인 설정(VestWebConfigWriter)의 값과 순서로 생성할 때 사용한다.
	 */
	public SecuriptWriter(VestWebSessionInfo aSession, VestWebConfig aConfig) throws VestWebException {
		super(aSession, aConfig);
	}

	/**
	 * pregenCount 개의 Secuript 를 생성한다. 분리 모드(os, domain)이면 항목별로도 생성한다.
	 * @return 성공 여부
	 */
	public boolean pregenerate() {
		try {
			String aTemplate = readText(mGeneralConfig.getSecuriptPath());
			String aOverlay = makeOverlayScript();

			ArrayList<String> aSubNames = new ArrayList<String>();
			SeparationPattern aSeparation = mConfig.getSeparationPattern();
			if (aSeparation.getMode() == 1) {
				for (SeparationPattern.os aOs : aSeparation.getOs()) {
					aSubNames.add(aOs.getName());
				}
			} else if (aSeparation.getMode() == 2) {
				for (SeparationPattern.domain aDomain : aSeparation.getDomain()) {
					aSubNames.add(aDomain.getName());
				}
			}

			for (int i = 0; i < mGeneralConfig.getPregenCount(); i++) {
				Util.saveFile(getSecuriptFileName(i), makeSecuript(aTemplate, aOverlay).getBytes());
				for (String aSubName : aSubNames) {
					Util.saveFile(getSecuriptFileName(i, aSubName), makeSecuript(aTemplate, aOverlay).getBytes());
				}
			}
			VestWebLog.info(mSession, "[SecuriptWriter] " + mGeneralConfig.getPregenCount() + " securipts written to " + mPregenPath);
			return true;
		} catch (Exception e) {
			VestWebLog.fatal(mSession, e);
			return false;
		}
	}

	private String readText(String aFileName) throws IOException {
		return new String(Util.readFile(aFileName), "UTF-8");
	}

	private String makeOverlayScript() throws VestWebException {
		OverlayDetect aOverlay = mSecuriptConfig.getOverlayDetect();
		if (aOverlay == null || !aOverlay.getDetect()) {
			return "";
		}
		try {
			return readText(aOverlay.getScriptPath())
					.replace("@@DETECT_IDS@@", toJSArray(aOverlay.getDetectIdentifiers()))
					.replace("@@DETECT_NAMES@@", toJSArray(aOverlay.getDetectNames()))
					.replace("@@IGNORE_IDS@@", toJSArray(aOverlay.getIgnoreIdentifiers()))
					.replace("@@IGNORE_CLASSES@@", toJSArray(aOverlay.getIgnoreClassNames()))
					.replace("@@LOOP_DELAY@@", String.valueOf(aOverlay.getLoopDelay()))
					.replace("@@HANDLE_TYPE@@", String.valueOf(aOverlay.getHandleType()));
		} catch (IOException e) {
			throw new VestWebException(VestWebError.GEN_FAIL_OVERLAY_DETECT, e, " [" + aOverlay.getScriptPath() + "]");
		}
	}

	private String makeSecuript(String aTemplate, String aOverlay) throws SGException {
		String aScriptID = randomString(ALPHA, 1) + randomString(ALNUM, 15);
		String aRandomURL = randomString(ALNUM, 16) + mSecuriptConfig.getRequestUrlExt();
		String aServerHash = Util.toHexString(HASH.digest(SGRandom.getRandom(32), new SHA256Digest()));

		// 난독화 키 : 서버 해시를 hex 디코딩한 앞 16바이트, IV : 서버 해시 문자열의 SHA-256 앞 16바이트 (VestWebObfuscator.encrypt 와 같다)
		String aObfuscationKey = aServerHash.substring(0, 32);
		String aObfuscationIV = Util.toHexString(HASH.digest(aServerHash.getBytes(), new SHA256Digest())).substring(0, 32);

		String aScript = aTemplate
				.replace("@@OVERLAY@@", aOverlay)
				.replace("@@ID@@", aScriptID)
				.replace("@@RANDOM_URL@@", toJSString(aRandomURL))
				.replace("@@ERROR_URL@@", toJSString(mSecuriptConfig.getErrorUrl()))
				.replace("@@ERROR_POPUP_URL@@", toJSString(mSecuriptConfig.getErrorPopupUrl()))
				.replace("@@OPERATION_MODE@@", String.valueOf(mGeneralConfig.getOperationMode()))
				.replace("@@CODE_TARGET@@", toJSLiteral(mSecuriptConfig.getCodeTarget()))
				.replace("@@DATA_TARGET@@", toJSLiteral(mSecuriptConfig.getDataTarget()))
				.replace("@@LOG_LEVEL@@", String.valueOf(mGeneralConfig.getSecuriptLogLevel()))
				.replace("@@OBF_KEY@@", toJSString(aObfuscationKey))
				.replace("@@OBF_IV@@", toJSString(aObfuscationIV));

		StringBuilder aBuilder = new StringBuilder();
		aBuilder.append(aScriptID).append('\n');
		// chash(normalize) 항목은 더 이상 지원하지 않는다.
		aBuilder.append('\n').append('\n').append('\n');
		aBuilder.append(aRandomURL).append('\n');
		aBuilder.append(aServerHash).append('\n');
		aBuilder.append(aScript);
		return aBuilder.toString();
	}

	private static String randomString(String aChars, int aLength) throws SGException {
		byte[] aRandom = SGRandom.getRandom(aLength);
		StringBuilder aBuilder = new StringBuilder();
		for (byte aByte : aRandom) {
			aBuilder.append(aChars.charAt((aByte & 0xff) % aChars.length()));
		}
		return aBuilder.toString();
	}

	private static String toJSLiteral(String aValue) {
		return (aValue == null || aValue.length() == 0) ? "[]" : aValue;
	}

	private static String toJSString(String aValue) {
		if (aValue == null) {
			aValue = "";
		}
		return "'" + aValue.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "").replace("</", "<\\/") + "'";
	}

	private static String toJSArray(String aValue) {
		StringBuilder aBuilder = new StringBuilder("[");
		if (aValue != null) {
			for (String aItem : aValue.split(":")) {
				if (aItem.trim().length() > 0) {
					aBuilder.append(aBuilder.length() > 1 ? "," : "").append(toJSString(aItem.trim()));
				}
			}
		}
		return aBuilder.append("]").toString();
	}

	/**
	 * 설정 파일의 값으로 첫 Secuript 묶음을 생성한다.
	 * @param args [vestweb conf path]
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println(COMMAND_LINE_HELP);
			return;
		}

		try {
			VestWebLog.setForceStdout();
			VestWebConfig aConfig = VestWebConfig.getInstance();
			aConfig.load(args[0], VestWebConfig.FLAG_NO_LOG | VestWebConfig.FLAG_NO_PRELOAD);

			SecuriptWriter aWriter = new SecuriptWriter(null);
			if (aWriter.pregenerate()) {
				System.out.println("securipts written : " + aWriter.mPregenPath + " (" + aConfig.getGeneral().getPregenCount() + ")");
			} else {
				System.out.println("secuript generation failed.");
				System.exit(1);
			}
		} catch (VestWebException e) {
			System.out.println("Error Code : " + e.getErrorCode());
			System.out.println("Error Msg : " + e.getMessage());
			System.exit(1);
		}
	}
}
