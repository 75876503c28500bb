/*
 * Holds the attributes of the Encrypt configuration element, which the reflective set and get in
 * ConfigElement write and read by field name. Each @Attribute field is reported by
 * getAttributesName, and its value arrives as a String through the matching set<Name>(String)
 * method, whose name is built by capitalizing the field name.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;

public class Encrypt  extends ConfigElement{
	@Attribute
	private int autoDecrypt;
	
	@Attribute
	private int autoEncrypt;
	
	@Attribute
	private String envParam;
	
	@Attribute
	private String encParam;
	
	@Attribute
	private String initialVector;

	public int getAutoDecrypt() {
		return autoDecrypt;
	}

	/**
	 * ConfigElement.set looks up only this String overload, and the int overload is for direct
	 * calls. A non-numeric value makes parseInt throw, which reaches callers as a VestWebException
	 * with CONFIG_FAIL_TO_INVOKE_EXCPTION.
	 */
	public void setAutoDecrypt(String autoDecrypt) {
		this.autoDecrypt = Integer.parseInt(autoDecrypt);
	}
	
	public void setAutoDecrypt(int autoDecrypt) {
		this.autoDecrypt = autoDecrypt;
	}

	public int getAutoEncrypt() {
		return autoEncrypt;
	}

	public void setAutoEncrypt(String autoEncrypt) {
		this.autoEncrypt = Integer.parseInt(autoEncrypt);
	}
	
	public void setAutoEncrypt(int autoEncrypt) {
		this.autoEncrypt = autoEncrypt;
	}

	public String getEnvParam() {
		return envParam;
	}

	public void setEnvParam(String envParam) {
		this.envParam = envParam;
	}

	public String getEncParam() {
		return encParam;
	}

	public void setEncParam(String encParam) {
		this.encParam = encParam;
	}

	public String getInitialVector() {
		return initialVector;
	}

	public void setInitialVector(String initialVector) {
		this.initialVector = initialVector;
	}
}
