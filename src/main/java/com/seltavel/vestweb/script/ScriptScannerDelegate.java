/*
 * Collects SHA-256 hex digests of external script URLs and inline script bodies found while a page
 * is scanned, filtered by two config levels. It then renders the digests as a checksum string and
 * builds a JavaScript snippet that runs the Secuript ID once the document has loaded. Callers feed
 * linkFound and inlineFound first, and getCheckSum reflects only what was added before it is
 * called.
 */
package com.seltavel.vestweb.script;

import com.seltavel.vestweb.config.VestWebConfig;

import java.security.MessageDigest;
import java.util.ArrayList;

public class ScriptScannerDelegate {
	/**
	 * Digests of src values, in the order linkFound accepted them; duplicates are kept.
	 */
	private ArrayList srcList = new ArrayList();
	private ArrayList inlineList = new ArrayList();
	
	private String securiptID;
	
	public ScriptScannerDelegate(String securiptID) {
		this.securiptID = securiptID;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits: adding 0x100 forces three digits and
	 * substring(1) drops the leading 1, e.g. byte 0x0a gives "10a" and then "0a", so a full digest
	 * is 64 characters.
	 */
	private String hash(String text) {
		StringBuffer hexBuilder = new StringBuffer();
		try {            
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(text.getBytes("UTF-8"));
            byte[] byteData = messageDigest.digest();
            for (int i = 0; i < byteData.length; i++) {
                hexBuilder.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
		} catch (Exception e) {
			
		}
		
		return hexBuilder.toString();
	}
	
	/**
	 * Level 1 records every src unless option is "exclude"; level 2 records only those marked
	 * "include"; any other level records nothing. Option comparison ignores case, and a null
	 * option counts as neither value.
	 */
	public void linkFound(String src, String option) {
		int config = VestWebConfig.getInstance().getSecuript()
				.getCheckScriptSrc();
		
		if (config == 1) {
			if (!"exclude".equalsIgnoreCase(option)) {
				srcList.add(hash(src));
			}
		} else if (config == 2) {
			if ("include".equalsIgnoreCase(option)) {
				srcList.add(hash(src));
			}
		}
	}

	public void inlineFound(String text, String option) {
		int config = VestWebConfig.getInstance().getSecuript()
				.getCheckScriptInline();
		// Carriage returns are dropped so the same script with CRLF or LF line endings yields the
		// same digest.
		text = text.replace("\r", "");
		if (config == 1) {
			if (!"exclude".equalsIgnoreCase(option)) {
				inlineList.add(hash(text));
			}
		} else if (config == 2) {
			if ("include".equalsIgnoreCase(option)) {
				inlineList.add(hash(text));
			}
		} else if (config == 3) {
			inlineList.add(hash(text));
		}
	}
	
	/**
	 * Output is two JavaScript-style arrays of quoted digests, e.g. "['ab..','cd..'],['ef..']";
	 * empty lists give "[],[]".
	 */
	public String getCheckSum() {
		String result = "[";
		
		for (int i = 0 ; i < srcList.size(); i++) {
			result = result + "'" +srcList.get(i) + "'" ;
			
			if (i < srcList.size() -1 ) {
				result = result + ",";
			}
		}
		
		result = result + "],[";
		
		for (int i = 0 ; i < inlineList.size(); i++) {
			result = result + "'" + inlineList.get(i) + "'";
			
			if (i < inlineList.size() -1) {
				result = result + ",";
			}
		}
		
		result = result + "]";
		
		return result;
	}
	
	/**
	 * Returns "" when the inline level is zero or negative. Otherwise the snippet polls every 10
	 * ms until readyState is complete, then runs securiptID as a statement; if that throws it
	 * calls sendAudit(-214), and if that also throws it redirects to the configured error URL with
	 * c=-214.
	 */
	public String getProtectionCode(){
		
		int config = VestWebConfig.getInstance().getSecuript()
				.getCheckScriptInline();
		
		if (config <= 0) {
			return "";
		}
		
		
		String code =";(function(){function f(){if(document.readyState=='complete'){try {" +
				securiptID + 
				"}catch(e){try{sendAudit(-214);}catch(ee){location.href='" + 
				VestWebConfig.getInstance().getSecuript().getErrorUrl() +
				"?c=-214&vv='}}}else{setTimeout(f,10);}}setTimeout(f, 10);})();";
		
		return code;
	}
}
