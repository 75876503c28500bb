/*
 * Holds overlay-detection settings, every field marked with both @AffectSecuript and @Attribute.
 * They are an on/off switch, a script path, four strings naming identifiers and names to detect or
 * ignore, a loop delay and a handle type. The int and boolean fields each have a String setter
 * that parses and a typed setter that stores the value as given.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.AffectSecuript;
import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.util.Util;

public class OverlayDetect extends ConfigElement {
	/**
	 * Handle type codes run from 0 to 2. setHandleType(String) passes 0 to Util.parseInt, the same
	 * number as HANDLE_TYPE_BLOCK. The int setter accepts any number without checking it against
	 * these codes.
	 */
	public static final int HANDLE_TYPE_BLOCK = 0;
	public static final int HANDLE_TYPE_MOVE_TO_SIDE = 1;
	public static final int HANDLE_TYPE_REMOVE = 2;
	
	@AffectSecuript
	@Attribute
	private boolean detect;
	@AffectSecuript
	@Attribute
	private String scriptPath;
	@AffectSecuript
	@Attribute
	private String detectIdentifiers;
	@AffectSecuript
	@Attribute
	private String detectNames;
	@AffectSecuript
	@Attribute
	private String ignoreIdentifiers;
	@AffectSecuript
	@Attribute
	private String ignoreClassNames;
	@AffectSecuript
	@Attribute
	private int loopDelay;
	@AffectSecuript
	@Attribute
	private int handleType;
	
	public OverlayDetect() {}
	
	public boolean getDetect() {
		return detect;
	}
	
	public void setDetect(String aDetect) {
		this.detect = Boolean.parseBoolean(aDetect);
	}
	
	public void setDetect(boolean aDetect) {
		this.detect = aDetect;
	}
	
	public String getScriptPath() {
		return scriptPath;
	}
	
	public void setScriptPath(String aScriptPath) {
		this.scriptPath = aScriptPath;
	}
	
	public String getDetectIdentifiers() {
		return detectIdentifiers;
	}
	
	public void setDetectIdentifiers(String aDetectIdentifiers) {
		this.detectIdentifiers = aDetectIdentifiers;
	}
	
	public String getDetectNames() {
		return detectNames;
	}
	
	public void setDetectNames(String aDetectNames) {
		this.detectNames = aDetectNames;
	}
	
	public String getIgnoreIdentifiers() {
		return ignoreIdentifiers;
	}

	public void setIgnoreIdentifiers(String aIgnoreIdentifiers) {
		this.ignoreIdentifiers = aIgnoreIdentifiers;
	}
	
	public String getIgnoreClassNames() {
		return ignoreClassNames;
	}
	
	public void setIgnoreClassNames(String aIgnoreNames) {
		this.ignoreClassNames = aIgnoreNames;
	}
	
	public int getLoopDelay() {
		return loopDelay;
	}

	/**
	 * Util.parseInt gets 1000 here, but a fresh instance holds 0 until a setter runs. No lower
	 * bound is applied, so 0 or a negative delay can be stored.
	 */
	public void setLoopDelay(String aLoopDelay) {
		this.loopDelay = Util.parseInt(aLoopDelay, 1000);
	}

	public void setLoopDelay(int aLoopDelay) {
		this.loopDelay = aLoopDelay;
	}
	
	public int getHandleType() {
		return handleType;
	}
	
	public void setHandleType(String aHandleType) {
		this.handleType = Util.parseInt(aHandleType, 0);
	}
	
	public void setHandleType(int aHandleType) {
		this.handleType = aHandleType;
	}


}
