/*
 * Holds switches for proxy-related HTTP headers and keeps a map of the enabled ones in step with
 * them. Each switch setter takes a String and parses it with Boolean.parseBoolean. It then adds or
 * removes an upper-case key mapped to the lower-case header name, so the map reflects the switches
 * as last set through these setters. userAgentName is a plain string with no map entry.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.Attribute;

import java.util.HashMap;

public class ProxyInfo extends ConfigElement {
	public ProxyInfo() {}
	
	/**
	 * No boolean-typed setters exist here. These flags change only through the String setters,
	 * which also update mHttpHeaderNames, so keep the two in step when adding a switch.
	 */
	@Attribute
	private boolean via;
	@Attribute
	private boolean forwarded;
	@Attribute
	private boolean userAgentVia;
	@Attribute
	private boolean xForwardedFor;
	@Attribute
	private boolean proxyConnection;
	@Attribute
	private boolean xProxyConnection;
	@Attribute
	private boolean httpPCRemoteAddr;
	@Attribute
	private boolean httpClientIP;
	@Attribute
	private String userAgentName;
	
	/**
	 * Within this class the map changes only in the switch setters. getHeaderNames returns this
	 * same map object, so a caller that edits it changes the state here as well.
	 */
	private HashMap<String, String> mHttpHeaderNames = new HashMap<String, String>();
	
	public HashMap<String, String> getHeaderNames() {
		return mHttpHeaderNames;
	}
	
	public boolean getVia() {
		return via;
	}

	/**
	 * Example: setVia("TRUE") sets via and adds VIA -> via. A later setVia("no") clears via and
	 * removes that entry. Repeated calls with the same value leave the map unchanged.
	 */
	public void setVia(String aVia) {
		this.via = Boolean.parseBoolean(aVia);
		if(via) {
			if(!mHttpHeaderNames.containsKey("VIA"))
				mHttpHeaderNames.put("VIA", "via");
		} else {
			if(mHttpHeaderNames.containsKey("VIA"))
				mHttpHeaderNames.remove("VIA");
		}
	}

	public boolean getForwarded() {
		return forwarded;
	}

	public void setForwarded(String aForwarded) {
		this.forwarded = Boolean.parseBoolean(aForwarded);
		if(forwarded) {
			if(!mHttpHeaderNames.containsKey("FORWARDED"))
				mHttpHeaderNames.put("FORWARDED", "forwarded");
		} else {
			if(mHttpHeaderNames.containsKey("FORWARDED"))
				mHttpHeaderNames.remove("FORWARDED");
		}
	}

	public boolean getUserAgentVia() {
		return userAgentVia;
	}

	public void setUserAgentVia(String aUserAgentVia) {
		this.userAgentVia = Boolean.parseBoolean(aUserAgentVia);
		if(userAgentVia) {
			if(!mHttpHeaderNames.containsKey("USERAGENT-VIA"))
				mHttpHeaderNames.put("USERAGENT-VIA", "useragent-via");
		} else {
			if(mHttpHeaderNames.containsKey("USERAGENT-VIA"))
				mHttpHeaderNames.remove("USERAGENT-VIA");
		}
	}

	public boolean getXForwardedFor() {
		return xForwardedFor;
	}

	public void setXForwardedFor(String aXForwardedFor) {
		this.xForwardedFor = Boolean.parseBoolean(aXForwardedFor);
		if(xForwardedFor) {
			if(!mHttpHeaderNames.containsKey("X-FORWARDED-FOR"))
				mHttpHeaderNames.put("X-FORWARDED-FOR", "x-forwarded-for");
		} else {
			if(mHttpHeaderNames.containsKey("X-FORWARDED-FOR"))
				mHttpHeaderNames.remove("X-FORWARDED-FOR");
		}
	}

	public boolean getProxyConnection() {
		return proxyConnection;
	}

	public void setProxyConnection(String aProxyConnection) {
		this.proxyConnection = Boolean.parseBoolean(aProxyConnection);
		if(proxyConnection) {
			if(!mHttpHeaderNames.containsKey("PROXY-CONNECTION"))
				mHttpHeaderNames.put("PROXY-CONNECTION", "proxy-connection");
		} else {
			if(mHttpHeaderNames.containsKey("PROXY-CONNECTION"))
				mHttpHeaderNames.remove("PROXY-CONNECTION");
		}
	}

	public boolean getXProxyConnection() {
		return xProxyConnection;
	}

	public void setXProxyConnection(String aXProxyConnection) {
		this.xProxyConnection = Boolean.parseBoolean(aXProxyConnection);
		if(xProxyConnection) {
			// This key has no hyphen after the X, unlike X-FORWARDED-FOR. Code reading the map
			// must use the same spelling.
			if(!mHttpHeaderNames.containsKey("XPROXY-CONNECTION"))
				mHttpHeaderNames.put("XPROXY-CONNECTION", "xproxy-connection");
		} else {
			if(mHttpHeaderNames.containsKey("XPROXY-CONNECTION"))
				mHttpHeaderNames.remove("XPROXY-CONNECTION");
		}
	}

	public boolean getHttpPCRemoteAddr() {
		return httpPCRemoteAddr;
	}

	public void setHttpPCRemoteAddr(String aHttpPCRemoteAddr) {
		this.httpPCRemoteAddr = Boolean.parseBoolean(aHttpPCRemoteAddr);
		if(httpPCRemoteAddr) {
			if(!mHttpHeaderNames.containsKey("HTTP-PC-REMOTE-ADDR"))
				mHttpHeaderNames.put("HTTP-PC-REMOTE-ADDR", "http-pc-remote-addr");
		} else {
			if(mHttpHeaderNames.containsKey("HTTP-PC-REMOTE-ADDR"))
				mHttpHeaderNames.remove("HTTP-PC-REMOTE-ADDR");
		}
	}

	public boolean getHttpClientIP() {
		return httpClientIP;
	}

	public void setHttpClientIP(String aHttpClientIP) {
		this.httpClientIP = Boolean.parseBoolean(aHttpClientIP);
		if(httpClientIP) {
			if(!mHttpHeaderNames.containsKey("HTTP-CLIENT-IP"))
				mHttpHeaderNames.put("HTTP-CLIENT-IP", "http-client-ip");
		} else {
			if(mHttpHeaderNames.containsKey("HTTP-CLIENT-IP"))
				mHttpHeaderNames.remove("HTTP-CLIENT-IP");
		}
	}
	
	public String getUserAgentName() {
		return userAgentName;
	}
	
	/**
	 * Stored as given, without touching mHttpHeaderNames.
	 */
	public void setUserAgentName(String aUserAgentName) {
		this.userAgentName = aUserAgentName;
	}
}
