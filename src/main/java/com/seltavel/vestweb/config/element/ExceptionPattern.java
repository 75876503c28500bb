/*
 * Holds the url, extension and exclude children of a general exception pattern element. The url
 * and exclude fields are ArrayLists, so ConfigElement treats them as lists of
 * ConfigListableElement items. The extension field is a single ConfigElement that toString prints
 * directly. Each child class stores one @Attribute value.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;

import java.util.ArrayList;

/**
 * 기타 예외 / 포함 패턴 정의
 *
 */
public class ExceptionPattern  extends ConfigElement{
	@ChildElement
	ArrayList<url> url = new ArrayList<url>();
	/**
	 * This field starts as an empty instance, so getChildElement("extension") returns an object
	 * rather than null until setExtension replaces it.
	 */
	@ChildElement
	extension extension = new extension();
	@ChildElement
	ArrayList<exclude> exclude = new ArrayList<exclude>();

	public ArrayList<url> getUrl() {
		return url;
	}

	public void setUrl(ArrayList<url> aUrl) {
		this.url = aUrl;
	}

	public extension getExtension() {
		return extension;
	}

	public void setExtension(extension aExtension) {
		this.extension = aExtension;
	}

	public ArrayList<exclude> getExclude() {
		return exclude;
	}

	public void setExclude(ArrayList<exclude> aExclude) {
		this.exclude = aExclude;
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
	
	/**
	 * Unlike url and exclude, this class extends ConfigElement directly. isListableChild is
	 * therefore false for its field, and getValue here overrides nothing.
	 */
	public class extension extends ConfigElement {
		@Attribute
		private String value;

		public extension() {}
		public extension(String aValue) {
			value = aValue;
		};
		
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
	
	public class collect extends ConfigListableElement {
		@Attribute
		private String value;

		public collect() {}
		public collect(String aValue) {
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
