/*
 * Holds a mode number and two lists of entries, os and domain, where each entry carries a name, a
 * value and a use flag. The entry types are inner classes extending ConfigListableElement; the
 * lists start empty and are handed out by reference, so callers add entries by changing the list
 * that getOs() or getDomain() returns.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;
import com.seltavel.vestweb.util.Util;

import java.util.ArrayList;

public class SeparationPattern extends ConfigElement  {
	@Attribute
	private int mode;
	
	/**
	 * The field and the inner class share the name os; inside ArrayList<os> the name means the
	 * type.
	 */
	@ChildElement
	ArrayList<os> os = new ArrayList<os>();
	
	@ChildElement
	ArrayList<domain> domain = new ArrayList<domain>();

	public int getMode() {
		return mode;
	}

	public void setMode(String aMode) {
		// Text goes through Util.parseInt with 0 as its second argument.
		this.mode = Util.parseInt(aMode, 0);
	}
	
	public void setMode(int aMode) {
		this.mode = aMode;
	}

	public ArrayList<os> getOs() {
		// Returns the live list, not a copy, so additions by the caller appear here; setOs
		// replaces the reference and accepts null.
		return os;
	}

	public void setOs(ArrayList<os> aOs) {
		os = aOs;
	}

	public ArrayList<domain> getDomain() {
		return domain;
	}

	public void setDomain(ArrayList<domain> aDomain) {
		domain = aDomain;
	}
	
	/**
	 * Non-static inner class: each instance needs an enclosing SeparationPattern, created as
	 * pattern.new os("x"), and keeps a hidden reference to it.
	 */
	public class os extends ConfigListableElement{
		@Attribute
		private String name;
		
		@Attribute
		private String value;
		
		@Attribute
		private boolean use;
		
		public os() {
			super();
		}
		
		/**
		 * Sets only value; name stays null and use stays false.
		 */
		public os(String aValue) {
			value = aValue;
		}
		
		public os(String aName, String aValue) {
			name = aName;
			value = aValue;
		}
		
		public String getValue() {
			return value;
		}
		public void setValue(String aValue) {
			value = aValue;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String aName) {
			name = aName;
		}
		
		public boolean getUse() {
			return use;
		}
		public void setUse(boolean aUse) {
			use = aUse;
		}	
		
		public void setUse(String aUse) {
			use = Boolean.parseBoolean(aUse);
		}
	}

	/**
	 * Same fields, constructors and parsing rules as os, kept as a separate type for the domain
	 * list.
	 */
	public class domain extends ConfigListableElement{
		@Attribute
		private String name;
		
		@Attribute
		private String value;
		
		@Attribute
		private boolean use;
		
		public domain() {
			super();
		}
		
		public domain(String aValue) {
			value = aValue;
		}
		
		public domain(String aName, String aValue) {
			name = aName;
			value = aValue;
		}
		
		public String getValue() {
			return value;
		}
		public void setValue(String aValue) {
			value = aValue;
		}
		
		public String getName() {
			return name;
		}
		public void setName(String aName) {
			name = aName;
		}
		
		public boolean getUse() {
			return use;
		}
		public void setUse(boolean aUse) {
			use = aUse;
		}
		
		public void setUse(String aUse) {
			use = Boolean.parseBoolean(aUse);
		}
	}
}
