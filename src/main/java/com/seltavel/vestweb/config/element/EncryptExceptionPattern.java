/*
 * Holds the url and exclude item lists of an encryption pattern element. Both fields carry
 * @ChildElement and are declared as ArrayList, so isListableChild reports them as lists and
 * toString prints each item one indent level deeper. getGenericTypeOfList reads the item class
 * from the field's type argument.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;

import java.util.ArrayList;

/**
 * extension을 제외한 기타 암호화 예외 / 포함 패턴 정의
 *
 */
public class EncryptExceptionPattern extends ConfigElement{
	/**
	 * The field name also serves as the lookup key: get("url") capitalizes it to call getUrl.
	 */
	@ChildElement
	ArrayList<url> url = new ArrayList<EncryptExceptionPattern.url>();
	@ChildElement
	ArrayList<exclude> exclude = new ArrayList<EncryptExceptionPattern.exclude>();

	public ArrayList<EncryptExceptionPattern.url> getUrl() {
		return url;
	}

	public void setUrl(ArrayList<EncryptExceptionPattern.url> url) {
		this.url = url;
	}

	public ArrayList<EncryptExceptionPattern.exclude> getExclude() {
		return exclude;
	}

	public void setExclude(ArrayList<EncryptExceptionPattern.exclude> exclude) {
		this.exclude = exclude;
	}

	public class url extends ConfigListableElement {
		@Attribute
		private String value;

		public url() {}
		public url(String aValue) {
			value = aValue;
		};
		
		@Override
		public String getValue() {
			return value;
		}

		public void setValue(String aValue) {
			value = aValue;
		}
	}
	
	public class exclude extends ConfigListableElement {
		@Attribute
		private String value;

		public exclude() {}
		public exclude(String aValue) {
			value = aValue;
		};
		
		@Override
		public String getValue() {
			return value;
		}

		public void setValue(String aValue) {
			value = aValue;
		}
	}
}
