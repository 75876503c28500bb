/*
 * Holds a list of id child elements and renders their values as one bracketed, single-quoted,
 * comma-separated list.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.config.annotation.ChildElement;

import java.util.ArrayList;

public class JsCloaking extends ConfigElement {
	
	@ChildElement
	ArrayList<id> id;
	
	public JsCloaking() {
		id = new ArrayList<id>();
	}
	
	public ArrayList<id> getId() {
		return id;
	}
	
	public void setId(ArrayList<id> aID) {
		this.id = aID;
	}
	
	/**
	 * An empty list returns "" rather than "[]". Example: values a and b build "['a','b',",
	 * setLength drops the final comma, and appending "]" gives "['a','b']". A null value is
	 * written as 'null'.
	 */
	public String getIDArr() {
		if (id.size() <= 0) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer("[");
		
		for(int i=0; i < id.size(); i++) {
			sb.append("'" + id.get(i).getValue() + "',");
		}
		
		sb.setLength(sb.length()-1);
		
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * This is an inner, non-static class, so creating one outside JsCloaking needs an enclosing
	 * instance, as in cloaking.new id("x").
	 */
	public class id extends ConfigListableElement {
		
		public id() {};
		
		public id(String aValue) {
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
