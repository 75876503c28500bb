package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.util.Util;

public class Obfuscate extends ConfigElement {
	public Obfuscate() {}
	
	@Attribute
	private int autoDecrypt;
	@Attribute
	private String obfuscationKey;
	@Attribute
	private int autoEncMode;
	@Attribute
	private boolean useCustomTag;
	@Attribute
	private String startCustomTag;
	@Attribute
	private String endCustomTag;
	
	public int getAutoDecrypt() {
		return autoDecrypt;
	}
	
	/**
	 * Uses Integer.parseInt directly, so a null or non-numeric string throws
	 * NumberFormatException. setAutoEncMode goes through Util.parseInt instead.
	 */
	public void setAutoDecrypt(String autoDecrypt) {
		this.autoDecrypt = Integer.parseInt(autoDecrypt);
	}
	public void setAutoDecrypt(int autoDecrypt) {
		this.autoDecrypt = autoDecrypt;
	}
	public void setObfuscationKey(String obfuscateKey) {
		this.obfuscationKey = obfuscateKey;
	}
	
	public String getObfuscationKey() {
		return obfuscationKey;
	}
	
	public int getAutoEncMode() {
		return autoEncMode;
	}
	/**
	 * autoEncMode has only this String setter, and useCustomTag likewise has only a String setter,
	 * so neither can be set from a typed value.
	 */
	public void setAutoEncMode(String aAutoEncMode) {
		this.autoEncMode = Util.parseInt(aAutoEncMode, 0);
	}
	public boolean getUseCustomTag() {
		return useCustomTag;
	}
	public void setUseCustomTag(String aUseCustomTag) {
		this.useCustomTag = Boolean.parseBoolean(aUseCustomTag);
	}
	public String getStartCustomTag() {
		return startCustomTag;
	}
	public void setStartCustomTag(String aStartCustomTag) {
		this.startCustomTag = aStartCustomTag;
	}
	public String getEndCustomTag() {
		return endCustomTag;
	}
	public void setEndCustomTag(String aEndCustomTag) {
		this.endCustomTag = aEndCustomTag;
	}

}
