package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;

import java.util.ArrayList;

public class ObfuscateExceptionPattern extends ConfigElement {

	@ChildElement
	ArrayList<url> url;
	@ChildElement
	ArrayList<exclude> exclude;
	
	public ObfuscateExceptionPattern() {
		url = new ArrayList<url>();
		exclude = new ArrayList<exclude>();
	}

	public ArrayList<url> getUrl() {
		return url;
	}

	/**
	 * Stores the caller's list reference rather than copying its entries, so later changes to that
	 * list show up here, and the reverse.
	 */
	public void setUrl(ArrayList<url> aUrl) {
		this.url = aUrl;
	}

	public ArrayList<exclude> getExclude() {
		return exclude;
	}

	public void setExclude(ArrayList<exclude> aExclude) {
		this.exclude = aExclude;
	}

	/**
	 * Extends ConfigElement, while collect, url and exclude extend ConfigListableElement.
	 */
	public class extension extends ConfigElement{
		public extension() {}
		
		public extension(String aValue) {
			this.value = aValue;
		}
		@Attribute
		private String value;
		
		public String getValue() {
			return value;
		}
		public void setValue(String aValue) {
			this.value = aValue;
		}
		
	}
	
	public class collect extends ConfigListableElement {
		public collect() {};
		
		public collect(String aValue) {
			this.value = aValue;
		}
		@Attribute
		private String value;
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String aValue) {
			this.value = aValue;
		}
	}
	
	public class url extends ConfigListableElement {
		public url() {}
		
		public url(String aValue) {
			this.value = aValue;
		}
		@Attribute
		private String value;
		
		public String getValue() {
			return value;
		}
		public void setValue(String aValue) {
			this.value = aValue;
		}
		
	}
	
	public class exclude extends ConfigListableElement{
		
		public exclude() {}
		
		public exclude(String aValue) {
			this.value = aValue;
		}
		@Attribute
		private String value;
		
		public String getValue() {
			return value;
		}

		public void setValue(String aValue) {
			this.value = aValue;
		}
		
	}
}
