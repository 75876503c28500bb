/*
 * Shared base for Secuript file readers: it captures the Secuript and general config sections and
 * an optional session, and precomputes the pregen and submit directories. The filename helpers
 * combine those directories with a prefix and a zero-padded index. Subclasses rely on mPregenPath,
 * mSubmitPath and mLineSeparator being set by the constructor before any helper runs.
 */
package com.seltavel.vestweb.script;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.config.element.Secuript;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

public class SecuriptBase {
	protected VestWebConfig mConfig;
	protected Secuript mSecuriptConfig;
	protected General mGeneralConfig;

	protected int mPregenSequence;
	protected int mSubmitSequence;
	
	protected VestWebSessionInfo mSession;
	/**
	 * Separator a subclass puts between lines it reads; the constructor clears it to "" unless the
	 * option it checks equals 2.
	 */
	protected String mLineSeparator = Util.LINE_SEPERATOR;
	
	protected String mPregenPath = null;
	protected String mSubmitPath = null;
	
	public SecuriptBase(VestWebSessionInfo aSession) throws VestWebException {
		this(aSession, VestWebConfig.getInstance());
	}
	
	public SecuriptBase(VestWebConfig aConfig) throws VestWebException {
		// Passes a null session, so subclass code that reads mSession must not run on objects
		// built this way.
		this(null, aConfig);
	}
	
	public SecuriptBase(VestWebSessionInfo aSession, VestWebConfig aConfig) throws VestWebException {
		mConfig = aConfig;
		mSecuriptConfig = aConfig.getSecuript();
		mGeneralConfig = aConfig.getGeneral();

		mSession = aSession;
		mPregenSequence = mGeneralConfig.getPregenSequence();
		mSubmitSequence = mGeneralConfig.getSubmitSequence();
		
		// Any option value other than 2 makes subclasses join lines with nothing between them.
		if ( mSecuriptConfig.getObfuscateOption() != 2 ) {
			mLineSeparator = "";
		}
		
		String aConfigPath = mGeneralConfig.getPregenPath();
		
		StringBuilder aPregenBuilder = new StringBuilder(aConfigPath);
		StringBuilder aSubmitBuilder = new StringBuilder(mGeneralConfig.getSubmitPath());
		

		// A separator is appended only when the configured path lacks one, so "/data/pregen" and
		// "/data/pregen/" both lead to "/data/pregen/" (taking "/" as the separator).
		if ( !aConfigPath.endsWith(Util.FILE_SEPERATOR) ) {
			aPregenBuilder.append(Util.FILE_SEPERATOR);
		}
		if ( !mGeneralConfig.getSubmitPath().endsWith(Util.FILE_SEPERATOR) ) {
			aSubmitBuilder.append(Util.FILE_SEPERATOR);
		}
		
		// The sequence number forms its own directory level: with pregen sequence 3 the pregen
		// path becomes "/data/pregen/3/".
		aPregenBuilder.append(mPregenSequence);
		aPregenBuilder.append(Util.FILE_SEPERATOR);
		mPregenPath = aPregenBuilder.toString();
	
		aSubmitBuilder.append(mSubmitSequence);
		aSubmitBuilder.append(Util.FILE_SEPERATOR);
		mSubmitPath = aSubmitBuilder.toString();
	
	}
	
	// 파일명을 변환해 준다.
	protected String getSecuriptFileName(int i) {
		// The index is zero-padded to nine digits after the prefix, e.g. prefix "sc" and i 42 give
		// "/data/pregen/3/sc000000042".
		String aFormat = mPregenPath;
		aFormat = aFormat + mGeneralConfig.getPregenPrefix() + "%09d";
		return String.format(aFormat, i);
	}
	
	
	// 파일명을 변환해 준다.
	protected String getSecuriptFileName(int i, String sub) {
		// Builds the same name as the one-argument form but with sub inserted as a directory
		// between the configured path and the sequence, e.g. "/data/pregen/win/3/sc000000042"; the
		// path is rebuilt here because mPregenPath has no slot for it.
		String aConfigPath = mGeneralConfig.getPregenPath();
		StringBuilder aPregenBuilder = new StringBuilder(aConfigPath);
		if ( !aConfigPath.endsWith(Util.FILE_SEPERATOR) ) {
			aPregenBuilder.append(Util.FILE_SEPERATOR);
		}
		aPregenBuilder.append(sub);
		aPregenBuilder.append(Util.FILE_SEPERATOR);
		aPregenBuilder.append(mPregenSequence);
		aPregenBuilder.append(Util.FILE_SEPERATOR);
		String aFormat = aPregenBuilder.toString();
		
		aFormat = aFormat + mGeneralConfig.getPregenPrefix() + "%09d";
		return String.format(aFormat, i);
	}
	
	protected String getSubmitFileName(int i) {
		// Submit counterpart of the one-argument pregen form, using mSubmitPath, the submit prefix
		// and the same nine-digit padding.
		String aFormat = mSubmitPath;
		aFormat = aFormat + mGeneralConfig.getSubmitPrefix() + "%09d";
		return String.format(aFormat, i);
	}
	
	// 파일명을 변환해 준다.
	protected String getSubmitFileName(int i, String sub) {
		// Submit counterpart of the subdirectory form: configured submit path, sub, submit
		// sequence, then prefix and padded index.
		String aConfigPath = mGeneralConfig.getSubmitPath();
		StringBuilder aSubmitBuilder = new StringBuilder(aConfigPath);
		if ( !aConfigPath.endsWith(Util.FILE_SEPERATOR) ) {
			aSubmitBuilder.append(Util.FILE_SEPERATOR);
		}
		aSubmitBuilder.append(sub);
		aSubmitBuilder.append(Util.FILE_SEPERATOR);
		aSubmitBuilder.append(mSubmitSequence);
		aSubmitBuilder.append(Util.FILE_SEPERATOR);
 		String aFormat = aSubmitBuilder.toString();
		
		aFormat = aFormat + mGeneralConfig.getSubmitPrefix() + "%09d";
		return String.format(aFormat, i);
	}
	
}
