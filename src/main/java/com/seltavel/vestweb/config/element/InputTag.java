/*
 * Plain holder for two string settings, detect identifiers and detect names, with a toString that
 * prints both on tab-indented lines. It does not extend ConfigElement or use @Attribute.
 */
package com.seltavel.vestweb.config.element;

public class InputTag {
	private String mDetectIdentifiers;
	private String mDetectNames;
	
	public String getDetectIdentifiers() {
		return mDetectIdentifiers;
	}
	
	public String getDetectNames() {
		return mDetectNames;
	}
	
	public void setDetectNames(String aDetectNames) {
		this.mDetectNames = aDetectNames;
	}

	public void setDetectIdentifiers(String aDetectIdentifiers) {
		this.mDetectIdentifiers = aDetectIdentifiers;
	}
	
	public String toString() {
		return "\t= InputTag =\n\tdetectIdentifiers : " + mDetectIdentifiers + "\n\tdetectNames : " + mDetectNames + "\n\n";
	}
}
