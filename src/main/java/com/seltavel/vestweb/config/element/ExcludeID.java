/*
 * Holds one identifier string for each of eight tag kinds, such as script, input and img, and each
 * is set and read through its own plain setter and getter. The class does not extend
 * ConfigElement, so the reflective lookups, annotations and indented toString there do not apply.
 * Its own toString builds a fixed, tab-indented text block instead.
 */
package com.seltavel.vestweb.config.element;

/**
 * 특정 아이디를 가진 tag를 txt txt로 변경하지 않도록 하는 설정을 하는 클래스이다.
 *
 */
public class ExcludeID {
	private String mObjectTag;
	private String mScriptTag;
	private String mInputTag;
	private String mFormTag;
	private String mATag;
	private String mSelectTag;
	private String mIframeTag;
	private String mImgTag;

	public void setObjectTag(String aIdentifiers) {
		mObjectTag = aIdentifiers;
	}
	
	public String getObjectTag() {
		return mObjectTag;
	}
	
	public void setScriptTag(String aIdentifiers) {
		mScriptTag = aIdentifiers;
	}
	
	public String getScriptTag() {
		return mScriptTag;
	}

	public void setInputTag(String aIdentifiers) {
		mInputTag = aIdentifiers;
	}
	
	public String getInputTag() {
		return mInputTag;
	}
	
	public void setFormTag(String aIdentifiers) {
		mFormTag = aIdentifiers;
	}
	
	public String getFormTag() {
		return mFormTag;
	}

	public void setATag(String aIdentifiers) {
		mATag = aIdentifiers;
	}
	
	public String getATag() {
		return mATag;
	}

	public void setSelectTag(String aIdentifiers) {
		mSelectTag = aIdentifiers;
	}
	
	public String getSelectTag() {
		return mSelectTag;
	}

	public void setIframeTag(String aIdentifiers) {
		mIframeTag = aIdentifiers;
	}
	
	public String getIframeTag() {
		return mIframeTag;
	}
	
	public void setImgTag(String aIdentifiers) {
		mImgTag = aIdentifiers;
	}
	
	public String getImgTag() {
		return mImgTag;
	}
	
	public String toString() {
		
		// Each line starts with a tab and ends with \n rather than Util.LINE_SEPERATOR. A null
		// field prints as the text null through string concatenation.
		return "\t= ExcludeID =\n"
			+ "\tobjectTag : " + mObjectTag + "\n"
			+ "\tmScriptTag : " + mScriptTag + "\n"
			+ "\tmInputTag : " + mInputTag + "\n"
			+ "\tmFormTag : " + mFormTag + "\n"
			+ "\tmATag : " + mATag + "\n"
			+ "\tmSelectTag : " + mSelectTag + "\n"
			+ "\tmIframeTag" + mIframeTag + "\n\n"
			+ "\tmImgTag" + mImgTag + "\n"
			+ "\n";
	}
}
