package com.seltavel.vestweb.config.element;

/**
 * 특정 이름을 가진 tag를 txt txt로 변경하지 않도록 하는 설정을 하는 클래스이다.
 *
 */
public class ExcludeTag {
	private String mTagNames;

	public String getTagNames() {
		return mTagNames;
	}

	public void setTagNames(String aTagNames) {
		// Names are stored lower-cased with the default locale; a null argument throws
		// NullPointerException.
		mTagNames = aTagNames.toLowerCase();
	}
	
	public String toString() {
		
		return "\t= ExcludeTag =\n"
			+ "\ttagNames : " + mTagNames + "\n"
			+ "\n";
	}
}
