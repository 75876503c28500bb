/*
 * Plain holder for two detection strings, both null until set, which toString prints as a
 * tab-indented block.
 */
package com.seltavel.vestweb.config.element;

public class SelectTag {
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

	@Override
	public String toString() {
		// Each line starts with a tab and the block ends with a blank line; a null value prints as
		// the text null.
		return "\t= SelectTag =\n" +
				"\tdetectIdentifiers : " + mDetectIdentifiers + "\n" +
				"\tdetectNames : " + mDetectNames + "\n" +
				"\n";
	}
}
