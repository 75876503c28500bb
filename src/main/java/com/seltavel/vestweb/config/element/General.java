/*
 * Holds one block of general settings as plain fields, each marked @Attribute and some also marked
 * @AffectSecuript. Each String field has one getter and one setter that store the value as given.
 * Each int and boolean field has two setters. One takes the typed value and stores it unchanged.
 * The other takes a String and converts it: ints through Util.parseInt with a field-specific
 * second argument, booleans through Boolean.parseBoolean. No setter here checks ranges or compares
 * one field with another.
 */
package com.seltavel.vestweb.config.element;

import com.seltavel.vestweb.config.annotation.AffectSecuript;
import com.seltavel.vestweb.config.annotation.Attribute;
import com.seltavel.vestweb.util.Util;

public class General  extends ConfigElement {
	
	/**
	 * Four codes running from -1 to 2, where only the OP_ set has a -1 entry. Nothing in this
	 * class checks a stored int against these codes.
	 */
	public static final int OP_DO_NOTHING = -1;
	public static final int OP_BYPASS = 0;
	public static final int OP_POPUP = 1;
	public static final int OP_BLOCK = 2;
	
	/**
	 * The WL_ codes reuse the numbers 0 to 2 of the matching OP_ codes, so a 1 reads as popup
	 * under either set. Unlike OP_, they have no -1 entry.
	 */
	public static final int WL_BYPASS = 0;
	public static final int WL_POPUP = 1;
	public static final int WL_BLOCK = 2;

	/**
	 * Leaves every field at its Java default of 0, false or null. The numbers passed to
	 * Util.parseInt in the String setters only matter once those setters run, so a fresh instance
	 * has logServerPort 0, not 9000.
	 */
	public General() {}
	
	@Attribute
	private String charset;
	@Attribute
	private String logDir;
	@Attribute
	private String serviceLogFilePrefix;
	@Attribute
	private int serviceLogLevel;
	@Attribute
	private String auditLogDir;
	@Attribute
	private String auditLogFilePrefix;
	@Attribute
	private int auditLogLevel;
	@AffectSecuript
	@Attribute
	private int securiptLogLevel;
	@AffectSecuript
	@Attribute
	private String securiptPath;
	@AffectSecuript
	@Attribute
	private int pregenCount;
	@AffectSecuript
	@Attribute
	private String pregenPath;
	@Attribute
	private int pregenSequence;
	@AffectSecuript
	@Attribute
	private String pregenPrefix;
	@Attribute
	private String submitPath;
	@Attribute
	private int submitSequence;
	@Attribute
	private String submitPrefix;
	@AffectSecuript
	@Attribute
	private int operationMode;
	@Attribute
	private boolean additionalAuth;
	@Attribute
	private boolean applicationForward;
	@Attribute
	private String forwardUrl;
	@Attribute
	private boolean applicationSession;
	@Attribute
	private int sessionOption;
	@Attribute
	private String authUrl;
	@Attribute
	private String authTag;
	@Attribute
	private String adminIp;
	@Attribute
	private String adminToken;
	@Attribute
	private boolean useLogServer;
	@Attribute
	private String logServerIp;
	@Attribute
	private int logServerPort;
	@Attribute
	private boolean checkHTMLTag;
	@Attribute
	private boolean checkProxy;
	@Attribute
	private boolean useCustomLogDir;
	@Attribute
	private String customLogDirOption;
	
	public String getCharset() {
		return charset;
	}
	public void setCharset(String aCharset) {
		this.charset = aCharset;
	}
	public String getLogDir() {
		return logDir;
	}
	public void setLogDir(String aLogDir) {
		this.logDir = aLogDir;
	}
	public String getServiceLogFilePrefix() {
		return serviceLogFilePrefix;
	}
	public void setServiceLogFilePrefix(String aServiceLogFilePrefix) {
		this.serviceLogFilePrefix = aServiceLogFilePrefix;
	}
	
	public int getServiceLogLevel() {
		
		return serviceLogLevel;
	}
	/**
	 * Converts through Util.parseInt with 2 as the second argument, while the int overload below
	 * stores its value with no conversion. The audit and secuript level setters pass 0 instead, so
	 * the three log levels are not parsed alike.
	 */
	public void setServiceLogLevel(String aServiceLogLevel) {
		this.serviceLogLevel = Util.parseInt(aServiceLogLevel, 2);
	}
	public void setServiceLogLevel(int aServiceLogLevel) {
		this.serviceLogLevel = aServiceLogLevel;
	}
	public String getAuditLogDir() {
		return auditLogDir;
	}
	public void setAuditLogDir(String aAuditLogDir) {
		this.auditLogDir = aAuditLogDir;
	}
	public String getAuditLogFilePrefix() {
		return auditLogFilePrefix;
	}
	public void setAuditLogFilePrefix(String aAuditLogFilePrefix) {
		this.auditLogFilePrefix = aAuditLogFilePrefix;
	}
	
	public int getAuditLogLevel() {
		return auditLogLevel;
	}
	public void setAuditLogLevel(String aAuditLogLevel) {
		this.auditLogLevel = Util.parseInt(aAuditLogLevel, 0);
	}
	public void setAuditLogLevel(int aAuditLogLevel) {
		this.auditLogLevel = aAuditLogLevel;
	}
	
	public int getSecuriptLogLevel() {
		return securiptLogLevel;
	}
	public void setSecuriptLogLevel(String aSecuriptLogLevel) {
		this.securiptLogLevel = Util.parseInt(aSecuriptLogLevel, 0);
	}
	public void setSecuriptLogLevel(int aSecuriptLogLevel) {
		this.securiptLogLevel = aSecuriptLogLevel;
	}
	
	public String getSecuriptPath() {
		return securiptPath;
	}
	public void setSecuriptPath(String aSecuriptPath) {
		this.securiptPath = aSecuriptPath;
	}
	
	public int getPregenCount() {
		return pregenCount;
	}
	/**
	 * Util.parseInt gets 1 here, as it does in setSessionOption. Most of the other int String
	 * setters pass 0.
	 */
	public void setPregenCount(String aPregenCount) {
		this.pregenCount = Util.parseInt(aPregenCount, 1);
	}
	public void setPregenCount(int aPregenCount) {
		this.pregenCount = aPregenCount;
	}
	public String getPregenPath() {
		return pregenPath;
	}
	public void setPregenPath(String aPregenPath) {
		this.pregenPath = aPregenPath;
	}
	
	public int getPregenSequence() {
		return pregenSequence;
	}
	public void setPregenSequence(String aPregenSequence) {
		this.pregenSequence = Util.parseInt(aPregenSequence, 0);
	}
	public void setPregenSequence(int aPregenSequence) {
		this.pregenSequence = aPregenSequence;
	}
	public String getPregenPrefix() {
		return pregenPrefix;
	}
	public void setPregenPrefix(String aPregenPrefix) {
		this.pregenPrefix = aPregenPrefix;
	}
	
	public int getOperationMode() {
		return operationMode;
	}
	/**
	 * Parses with 0 as the second argument, the same number as OP_BYPASS. The int overload accepts
	 * any value, including OP_DO_NOTHING (-1).
	 */
	public void setOperationMode(String aOperationMode) {
		this.operationMode = Util.parseInt(aOperationMode, 0);
	}
	public void setOperationMode(int aOperationMode) {
		this.operationMode = aOperationMode;
	}
	
	public boolean getAdditionalAuth() {
		return additionalAuth;
	}
	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case, so "1", "yes" or null
	 * all give false. The same rule holds for every String boolean setter in this class.
	 */
	public void setAdditionalAuth(String aAdditionalAuth) {
		this.additionalAuth = Boolean.parseBoolean(aAdditionalAuth);
	}
	public void setAdditionalAuth(boolean aAdditionalAuth) {
		this.additionalAuth = aAdditionalAuth;
	}
	
	public boolean getApplicationForward() {
		return applicationForward;
	}
	public void setApplicationForward(String aForward) {
		this.applicationForward = Boolean.parseBoolean(aForward);
	}
	public void setApplicationForward(boolean aForward) {
		this.applicationForward = aForward;
	}
	public String getForwardUrl() {
		return forwardUrl;
	}
	public void setForwardUrl(String aForwardUrl) {
		this.forwardUrl = aForwardUrl;
	}
	
	public boolean getApplicationSession() {
		return applicationSession;
	}
	public void setApplicationSession(String aSession) {
		this.applicationSession = Boolean.parseBoolean(aSession);
	}
	public void setApplicationSession(boolean aSession) {
		this.applicationSession = aSession;
	}
	
	public int getSessionOption() {
		return sessionOption;
	}
	public void setSessionOption(String aSessionOption) {
		this.sessionOption = Util.parseInt(aSessionOption, 1);
	}
	public void setSessionOption(int aSessionOption) {
		this.sessionOption = aSessionOption;
	}
	
	public String getAuthUrl() {
		return authUrl;
	}
	public void setAuthUrl(String aAuthUrl) {
		this.authUrl = aAuthUrl;
	}
	
	public String getAuthTag() {
		return authTag;
	}
	
	public void setAuthTag(String aAuthTag) {
		this.authTag = aAuthTag;
	}
	
	public String getAdminIp() {
		return adminIp;
	}

	public void setAdminIp(String adminIp) {
		this.adminIp = adminIp;
	}

	public String getAdminToken() {
		return adminToken;
	}

	public void setAdminToken(String adminToken) {
		this.adminToken = adminToken;
	}

	public void setUseLogServer(boolean useLogServer) {
		this.useLogServer = useLogServer;
	}
	
	public boolean getUseLogServer() {
		return useLogServer;
	}
	public void setUseLogServer(String aUseLogServer) {
		this.useLogServer = Boolean.parseBoolean(aUseLogServer);
	}
	public String getLogServerIp() {
		return logServerIp;
	}
	public void setLogServerIp(String aLogServerIp) {
		this.logServerIp = aLogServerIp;
	}
	public int getLogServerPort() {
		return logServerPort;
	}
	/**
	 * Util.parseInt receives 9000 here. Neither overload range-checks the port, so values above
	 * 65535 or below 1 are stored as they come.
	 */
	public void setLogServerPort(String aLogServerPort) {
		this.logServerPort = Util.parseInt(aLogServerPort, 9000);
	}
	public void setLogServerPort(int aLogServerPort) {
		this.logServerPort = aLogServerPort;
	}
	public boolean getCheckHTMLTag() {
		return checkHTMLTag;
	}
	public void setCheckHTMLTag(String aCheck) {
		this.checkHTMLTag = Boolean.parseBoolean(aCheck);
	}
	public void setCheckHTMLTag(boolean aCheck) {
		this.checkHTMLTag = aCheck;
	}

	public boolean getCheckProxy() {
		return checkProxy;
	}
	public void setCheckProxy(String aCheck) {
		this.checkProxy = Boolean.parseBoolean(aCheck);
	}
	public void setCheckProxy(boolean aCheck) {
		this.checkProxy = aCheck;
	}
	
	public boolean getUseCustomLogDir() {
		return useCustomLogDir;
	}
	public void setUseCustomLogDir(String aUseCustomLogDir) {
		this.useCustomLogDir = Boolean.parseBoolean(aUseCustomLogDir);
	}
	
	public void setUseCustomLogDir(boolean aUseCustomLogDir) {
		this.useCustomLogDir = aUseCustomLogDir;
	}
	
	public String getCustomLogDirOption() {
		return customLogDirOption;
	}
	
	public void setCustomLogDirOption(String aCustomLogDirOption) {
		this.customLogDirOption = aCustomLogDirOption;
	}
	
	public String getSubmitPath() {
		return submitPath;
	}
	public void setSubmitPath(String submitPath) {
		this.submitPath = submitPath;
	}
	public int getSubmitSequence() {
		return submitSequence;
	}
	public void setSubmitSequence(int submitSequence) {
		this.submitSequence = submitSequence;
	}
	/**
	 * Declared after the int overload, the reverse of the other fields, but it behaves the same
	 * way: it parses with 0 as the second argument.
	 */
	public void setSubmitSequence(String submitSequence) {
		this.submitSequence = Util.parseInt(submitSequence, 0);
	}
	public String getSubmitPrefix() {
		return submitPrefix;
	}
	public void setSubmitPrefix(String submitPrefix) {
		this.submitPrefix = submitPrefix;
	}
	
	
}
