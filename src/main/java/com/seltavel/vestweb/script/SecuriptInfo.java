/*
 * Holds the parts of one pregenerated Secuript as read from its file (script ID, normalize
 * settings, random URL, server hash, policy and script body) and renders the body as an HTML
 * script element. Fields are plain mutable strings with no checks, so any of them can be null.
 */
package com.seltavel.vestweb.script;

/**
 * 
 * Secuript 정보를 저장하는 객체
 * 
 */
public class SecuriptInfo {

	String mScriptID;
	String mNormalizePattern;
	String mRandomNormalizeTarget;
	String mRandomNormalizeReplacement;
	String mRandomURL;
	String mServerHash;
	/**
	 * Has a setter and getter here, but SecuriptReader's file parsing never fills it.
	 */
	String mPolicy;
	String mPregenedSecuript;

	public String getScriptID() {
		return mScriptID;
	}

	public String getNormalizePattern() {
		return mNormalizePattern;
	}

	public String getRandomNormalizeTarget() {
		return mRandomNormalizeTarget;
	}

	public String getRandomNormalizeReplacement() {
		return mRandomNormalizeReplacement;
	}

	public String getRandomURL() {
		return mRandomURL;
	}

	public String getServerHash() {
		return mServerHash;
	}

	public String getPolicy() {
		return mPolicy;
	}

	public String getPregenedSecuript() {
		return mPregenedSecuript;
	}

	public void setScriptID(String aScriptID) {
		mScriptID = aScriptID;
	}

	public void setNormalizePattern(String aNormalizePattern) {
		mNormalizePattern = aNormalizePattern;
	}

	public void setRandomNormalizeTarget(String aRandomNormalizeTarget) {
		mRandomNormalizeTarget = aRandomNormalizeTarget;
	}

	public void setRandomNormalizeReplacement(String aRandomNormalizeReplacement) {
		mRandomNormalizeReplacement = aRandomNormalizeReplacement;
	}

	public void setRandomURL(String aRandomURL) {
		mRandomURL = aRandomURL;
	}

	public void setServerHash(String aServerHash) {
		mServerHash = aServerHash;
	}

	public void setPolicy(String aPolicy) {
		mPolicy = aPolicy;
	}

	public void setPregenedSecuript(String aSecuript) {
		mPregenedSecuript = aSecuript;
	}

	/**
	 * The element id is the script ID, and the body sits between //<![CDATA[ and //]]>, so the
	 * markers are JavaScript comments and the body parses both as XHTML and as a script; a null ID
	 * or body is appended as the text "null".
	 */
	public String getScript() {

		StringBuilder retData = new StringBuilder();

		retData.append("\n<script type='text/javascript' id='");
		retData.append(getScriptID());
		retData.append("' ");
		retData.append(">//<![CDATA[\n");
		retData.append(getPregenedSecuript());
		retData.append("\n//]]></script>\n");
		return retData.toString();
	}
}
