/*
 * Loads pregenerated Secuript and submit code from disk. A no-argument read picks a random index
 * below the pregen count and either takes that entry from SecuriptPreloader or parses the file.
 * The indexed read chooses a file, optionally under a subdirectory selected by the client's OS or
 * request domain, and splits it into six header lines plus a script body. Submit code is read
 * whole from the submit path.
 */
package com.seltavel.vestweb.script;

import eu.bitwalker.useragentutils.UserAgent;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.SeparationPattern;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SecuriptReader extends SecuriptBase {

	/**
	 * 세션 없이 기본 설정을 사용하는 생성자
	 * 
	 * @throws VestWebException
	 */
	public SecuriptReader() throws VestWebException {
		super(VestWebConfig.getInstance());
	}

	/**
	 * 일반적인 용도로 사용될 수 있는 생성자
	 * 
	 * @param aSession
	 * @throws VestWebException
	 */
	public SecuriptReader(VestWebSessionInfo aSession) throws VestWebException {
		super(aSession, VestWebConfig.getInstance());
	}

	/**
	 * 설정 파일의 내용을 사용하지 않을 때 사용되는 생성자
	 * 
	 * @param conf
	 * @throws VestWebException
	 */
	public SecuriptReader(VestWebConfig conf) throws VestWebException {

		super(null, conf);
	}


	public SecuriptInfo readSecuript() throws VestWebException {
		// Math.random is in [0,1), so the index spans 0 to count-1, e.g. count 100 and 0.537 give
		// 53.
		int aRandomIndex = (int) (Math.random() * mGeneralConfig.getPregenCount());
		SecuriptInfo aSecuript;

		if (mSecuriptConfig.getPreload()) {
			VestWebLog.debug(mSession, "[SecuriptReader] PregenIndex (Preload) : " + aRandomIndex);

			// Needs loadSecuriptList to have run with the same count, or the lookup throws.
			aSecuript = SecuriptPreloader.getInstance().getSecuript(aRandomIndex);
		} else {
			VestWebLog.debug(mSession, "[SecuriptReader] PregenIndex : " + aRandomIndex);

			aSecuript = readSecuript(aRandomIndex);
		}
		
		return aSecuript;
	}

	public SecuriptInfo readSecuript(int aIndex) throws VestWebException {
		SecuriptInfo aSecuriptInfo = new SecuriptInfo();
		String aFileName = getSecuriptFileName(aIndex);

		// Mode 0 and any unlisted mode use the default directory; mode 1 picks a subdirectory by
		// OS and mode 2 by domain.
		int mode = mConfig.getSeparationPattern().getMode();
		
		if(mode == 0){
			aFileName = getSecuriptFileName(aIndex);
			
		} else if(mode == 1) {
			String osName = null;
			// Modes 1 and 2 read the session, so they need a reader built with one.
			String sAgent = mSession.getUserAgent();
						
			UserAgent agent = new UserAgent(sAgent);
			// The user agent string is reduced to the OS name as UserAgentUtils reports it.
			sAgent = agent.getOperatingSystem().toString();
			
			ArrayList<SeparationPattern.os> osList = mConfig.getSeparationPattern().getOs();
			
			for (SeparationPattern.os osEntry : osList) {
				// Each entry lists colon-separated fragments matched as case-insensitive
				// substrings, and the first entry with a matching fragment wins, e.g. fragments
				// "win:windows" match OS "WINDOWS_10" and that entry's name becomes the
				// subdirectory.
				String[] values = osEntry.getValue().split(":");
			
				for (String value : values ) {
					if (sAgent.toLowerCase().contains(value.toLowerCase())) {
						osName = osEntry.getName();
						break;
					}	
				}
			
				if (osName != null) {
					break;
				}
			}
			
			// With no match the default directory is used.
			if (osName == null) {
				aFileName = getSecuriptFileName(aIndex);
			} else {
				aFileName = getSecuriptFileName(aIndex, osName);
			}
		} else if(mode == 2){
			String domainName = null;
			String sDomain = mSession.getDomain();
			
			ArrayList<SeparationPattern.domain> arrDomain = mConfig.getSeparationPattern().getDomain();
			
			for (SeparationPattern.domain domainEntry : arrDomain) {
				// Domain entries need an exact match ignoring case, not a substring.
				if (domainEntry.getValue().toLowerCase().equals(sDomain.toLowerCase())) {
					domainName = domainEntry.getName();
					break;
				}
			}
			
			if (domainName == null) {
				aFileName = getSecuriptFileName(aIndex);
			} else {
				aFileName = getSecuriptFileName(aIndex, domainName);
			}
		} else {
			aFileName = getSecuriptFileName(aIndex);
		}
		VestWebLog.debug(mSession, "[SecuriptReader] Secuript Filename : " + aFileName);
		// 파일에서 Secuript를 읽어옴
		BufferedReader aReader = null;
		String aLine = null;
		StringBuffer aBuffer = new StringBuffer();

		try {
			aReader = new BufferedReader(new FileReader(aFileName));

			// 순서 : ScriptID, STRNormalizePatten, STRRandomNormalizeTarget,
			// STRRandomNormalizeReplacement, STRRandomURL, STRServerHash
			aSecuriptInfo.setScriptID(aReader.readLine());
			aSecuriptInfo.setNormalizePattern(aReader.readLine());
			aSecuriptInfo.setRandomNormalizeTarget(aReader.readLine());
			aSecuriptInfo.setRandomNormalizeReplacement(aReader.readLine());
			aSecuriptInfo.setRandomURL(aReader.readLine());
			aSecuriptInfo.setServerHash(aReader.readLine());

			// Everything after the six header lines is the script body; each line, the last
			// included, is followed by mLineSeparator, which is empty unless configured otherwise,
			// so the body may become a single line.
			aLine = aReader.readLine();
			aBuffer.append(aLine);
			aBuffer.append(mLineSeparator);

			while ((aLine = aReader.readLine()) != null) {
				aBuffer.append(aLine);
				aBuffer.append(mLineSeparator);
			}

			aSecuriptInfo.setPregenedSecuript(aBuffer.toString());
		} catch (IOException e) {
			// A missing or unreadable file surfaces as GEN_NO_SUCH_SECURIPT_EXCEPTION with the
			// IOException as its cause.
			throw new VestWebException(VestWebError.GEN_NO_SUCH_SECURIPT_EXCEPTION, e);
		} finally {
			if (aReader != null) {
				try {
					// A close failure is ignored, so the method still returns or throws as decided
					// above.
					aReader.close();
				} catch (IOException ioe) {

				}
			}
		}
		return aSecuriptInfo;
	}

	public String readSubmit() throws VestWebException {
		// The submit index is drawn from the pregen count, so submit files must exist for the same
		// index range.
		int aRandomIndex = (int) (Math.random() * mGeneralConfig.getPregenCount()); 
		String aSubmit = "";

		VestWebLog.debug(mSession, "[SecuriptReader] PregenIndex : " + aRandomIndex);

		aSubmit = readSubmit(aRandomIndex);
		return aSubmit;
	}

	public String readSubmit(int aIndex) throws VestWebException {
		// Lines are always joined with Util.LINE_SEPERATOR, independent of mLineSeparator, with
		// one after the last line; an empty file gives "".
		String aSubmit = "";
		String aFileName = getSubmitFileName(aIndex);
		VestWebLog.debug(mSession, "[SecuriptReader] Submit Filename : " + aFileName);

		StringBuilder builder = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new FileReader(aFileName));

			try {
				String line;

				while ((line = reader.readLine()) != null) {
					builder.append(line).append(Util.LINE_SEPERATOR);
				}

				aSubmit = builder.toString();
			} finally {
				reader.close();
			}

			return aSubmit;
		} catch (IOException e) {
			// The inner finally closes the reader on success or failure; an IOException from
			// opening, reading or closing becomes UTIL_FAILED_TO_WRITE_VEST_SUBMIT_CODE.
			throw new VestWebException(VestWebError.UTIL_FAILED_TO_WRITE_VEST_SUBMIT_CODE, e);
		}
	}
}
