/*
 * Holds one configuration element's settings as private fields, each with a getter and one or two
 * setters. Numeric and boolean settings have a String overload that converts text and a typed
 * overload that stores the value as given, so raw attribute text and typed values end up in the
 * same field. A nested OverlayDetect element is created by the constructor and can be swapped
 * through its setter. Fields carry @Attribute, @ChildElement or @AffectSecuript marks; codeTarget
 * and dataTarget carry only @AffectSecuript.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.AffectSecuript;
import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;
import com.seltavel.vestweb.util.Util;

public class Secuript extends ConfigElement {
	/**
	 * Overlay handling codes 0, 1 and 2; no field in this class is assigned any of them here.
	 */
	public static final int OVERLAY_HANDLE_TYPE_BLOCKING = 0;
	public static final int OVERLAY_HANDLE_TYPE_MOVE_TO_SIDE = 1;
	public static final int OVERLAY_HANDLE_TYPE_REMOVE = 2;
	
	@AffectSecuript
	@Attribute
	private String errorUrl;
	
	@AffectSecuript
	@Attribute
	private String errorPopupUrl;
	
	@AffectSecuript
	@Attribute
	private String requestUrlExt;
	
	@AffectSecuript
	@Attribute
	private int obfuscateOption;
	
	@AffectSecuript
	@Attribute
	private int obfuscateOptionVS;
	
	@Attribute
	private int insertPosition;
	
	@Attribute
	private boolean preload;
	
	@Attribute
	private int checkScriptSrc;
	
	@Attribute
	private int checkScriptInline;
	
	@Attribute
	private boolean antiDebug;
	
	@Attribute
	private String exceptionSession;
	
	@Attribute
	private String sessionValue;
	
	
	/**
	 * The field has the same name as its type; Java resolves the name by context, so new
	 * OverlayDetect() in the constructor still means the type.
	 */
	@ChildElement
	private OverlayDetect OverlayDetect;
	
	@AffectSecuript
	private String codeTarget = "";
	
	@AffectSecuript
	private String dataTarget = "";

	/**
	 * The host strings and e2eVal also default to "" and return that until set, while errorUrl,
	 * requestUrlExt and the session strings return null until set.
	 */
	@Attribute
	private String aHost = "";
	
	@Attribute
	private String iframeHost = "";
	
	@Attribute
	private String imgHost = "";
	
	@Attribute
	private String e2eVal = "";
	
	@Attribute
	private boolean e2eAuto;
	
	public Secuript() {
		// Gives every new instance a non-null child, so getOverlayDetect returns null only after
		// setOverlayDetect(null).
		OverlayDetect = new OverlayDetect();
	}
	
	public String getErrorUrl() {
		return errorUrl;
	}

	public void setErrorUrl(String errorUrl) {
		this.errorUrl = errorUrl;
	}
	
	public String getErrorPopupUrl() {
		return errorPopupUrl;
	}

	public void setErrorPopupUrl(String url) {
		errorPopupUrl = url;
	}

	public String getRequestUrlExt() {
		return requestUrlExt;
	}

	public void setRequestUrlExt(String aRequestUrlExt) {
		requestUrlExt = aRequestUrlExt;
	}

	public int getObfuscateOption() {
		return obfuscateOption;
	}

	public void setObfuscateOption(String aObfuscateOption) {
		// Text goes through Util.parseInt with 2 as its second argument; the int overload below
		// stores any value unchecked.
		obfuscateOption = Util.parseInt(aObfuscateOption, 2);
	}
	public void setObfuscateOption(int aObfuscateOption) {
		obfuscateOption = aObfuscateOption;
	}
	
	public int getObfuscateOptionVS() {
		return obfuscateOptionVS;
	}
	
	public void setObfuscateOptionVS(String aObfuscateOptionVS) {
		obfuscateOptionVS = Util.parseInt(aObfuscateOptionVS, 2);
	}
	
	public void setObfuscateOptionVS(int aObfuscateOptionVS) {
		obfuscateOptionVS = aObfuscateOptionVS;
	}

	public int getInsertPosition() {
		return insertPosition;
	}

	public void setInsertPosition(String aInsertPosition) {
		insertPosition = Util.parseInt(aInsertPosition, 0);
	}
	public void setInsertPosition(int aInsertPosition) {
		insertPosition = aInsertPosition;
	}
	
	public boolean getPreload() {
		return preload;
	}

	public void setPreload(String isPreLoad) {
		// Boolean.parseBoolean gives true only for "true" in any letter case; null, "yes" or "1"
		// all give false.
		this.preload = Boolean.parseBoolean(isPreLoad);
	}
	
	public void setPreload(boolean isPreLoad) {
		this.preload = isPreLoad;
	}
	
	public int getCheckScriptSrc() {
		return checkScriptSrc;
	}
	
	public void setCheckScriptSrc(String isCheckScriptSrc) {
		// Unlike the Util.parseInt setters, Integer.parseInt throws NumberFormatException on null
		// or non-numeric text, leaving the field unchanged; "2" stores 2.
		this.checkScriptSrc = Integer.parseInt(isCheckScriptSrc);
	}
	
	public void setCheckScriptSrc(int isCheckScriptSrc) {
		this.checkScriptSrc = isCheckScriptSrc;
	}
	
	public int getCheckScriptInline() {
		return checkScriptInline;
	}
	
	public void setCheckScriptInline(String isCheckScriptInline) {
		// Same conversion rule as setCheckScriptSrc(String): bad text throws instead of falling
		// back.
		this.checkScriptInline = Integer.parseInt(isCheckScriptInline);
	}
	
	public void setCheckScriptInline(int isCheckScriptInline) {
		this.checkScriptInline = isCheckScriptInline;
	}
	
	public boolean getAntiDebug() {
		return antiDebug;
	}
	
	public void setAntiDebug(String isAntiDebug) {
		this.antiDebug = Boolean.parseBoolean(isAntiDebug);
	}
	
	public void setAntiDebug(boolean isAntiDebug) {
		this.antiDebug = isAntiDebug;
	}

	public String getExceptionSession() {
		return exceptionSession;
	}

	public void setExceptionSession(String aExceptionSession) {
		exceptionSession = aExceptionSession;
	}

	public String getSessionValue() {
		return sessionValue;
	}

	public void setSessionValue(String aSessionValue) {
		sessionValue = aSessionValue;
	}

	public OverlayDetect getOverlayDetect() {
		return OverlayDetect;
	}

	public void setOverlayDetect(OverlayDetect aOverlayDetect) {
		// Accepts null, which replaces the child the constructor created.
		OverlayDetect = aOverlayDetect;
	}

	public String getCodeTarget() {
		return codeTarget;
	}

	public void setCodeTarget(String aCodeTarget) {
		codeTarget = aCodeTarget;
	}

	public String getDataTarget() {
		return dataTarget;
	}

	public void setDataTarget(String aDataTarget) {
		dataTarget = aDataTarget;
	}

	public void setAHost(String aHost) {
		this.aHost = aHost;
		
	}
	
	public String getAHost() {
		return aHost;
	}
	
	public void setIframeHost(String iframeHost) {
		this.iframeHost = iframeHost;
	}
	
	public String getIframeHost() {
		return iframeHost;
	}

	public void setImgHost(String imgHost) {
		this.imgHost = imgHost;
	}
	
	public String getImgHost() {
		return imgHost;
	}
	
	public void setE2eVal(String e2eVal) {
		this.e2eVal = e2eVal;
	}
	
	public String getE2eVal() {
		return e2eVal;
	}
	
	public void setE2eAuto(boolean e2eAuto) {
		this.e2eAuto = e2eAuto;
	}
	
	public void setE2eAuto(String e2eAuto) {
		this.e2eAuto = Boolean.parseBoolean(e2eAuto);
	}
	
	public boolean getE2eAuto() {
		return e2eAuto;
	}
}
