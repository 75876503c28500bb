/*
 * Lazily created singleton holding the log-collector client settings. On first access it reads the
 * log server address and port from VestWebConfig and builds one EngineInfo per colon-separated
 * address, all sharing that port. The other fields keep their defaults until a setter changes
 * them. ChannelManager reads the engine list and secure mode from here, and MessageSender reads
 * the dump flag.
 */
package com.seltavel.logcollector.external;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebException;

import java.util.ArrayList;

public class VSConfig {
	
	private static final String DEFAULT_CONF_FILE = "vestsign_client_config.json";
	
	private static String confFile = "./properties/" + DEFAULT_CONF_FILE;
	
	private VestWebConfig mConfig = null;
	private String logServerIp = "";
	private int logServerPort;
	
	private String moduleName = null;
	private String moduleVersion = null;
	
	private boolean secureMode = false;
	private boolean tcpDump = false;
	
	private ArrayList<EngineInfo> engines = new ArrayList<EngineInfo>();
	
	private String logDir = null;
	private String logPrefix = null;
	private String logSuffix = null;
	/**
	 * -1 until setLogLevel is called.
	 */
	private int logLevel = -1;
	
	private static VSConfig config = null;
	
	/**
	 * Synchronized so concurrent first calls create a single instance. Values are read from
	 * VestWebConfig only once, at construction, so that config must already be loaded before the
	 * first call.
	 */
	public synchronized static VSConfig getInstance() {
		if(config == null) {
			config = new VSConfig();
		}
		return config;
	}
	
	private VSConfig() {
		init();
	}
	
	private void init() {
		/////////// vestWeb 설정값을 사용한다.
		mConfig = VestWebConfig.getInstance();
		
		logServerIp = mConfig.getGeneral().getLogServerIp();
		logServerPort = mConfig.getGeneral().getLogServerPort();
		
		String[] logServerIp_tmp = logServerIp.split(":");
		for(int i=0; i<logServerIp_tmp.length; i++) {
			engines.add(new EngineInfo(logServerIp_tmp[i], logServerPort));
		}
	}
	
	public static void setConfFile(String filePath) {
		confFile = filePath;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @return the moduleVersion
	 */
	public String getModuleVersion() {
		return moduleVersion;
	}

	/**
	 * @return the secureMode
	 */
	public boolean isSecureMode() {
		return secureMode;
	}

	/**
	 * @param secureMode the secureMode to set
	 */
	public void setSecureMode(boolean secureMode) {
		this.secureMode = secureMode;
	}

	/**
	 * @return the tcpDump
	 */
	public boolean isTcpDump() {
		return tcpDump;
	}

	/**
	 * @param tcpDump the tcpDump to set
	 */
	public void setTcpDump(boolean tcpDump) {
		this.tcpDump = tcpDump;
	}

	/**
	 * @return the engines
	 */
	public ArrayList<EngineInfo> getEngines() {
		// Returns the held list itself; ChannelManager clones it before use.
		return engines;
	}

	/**
	 * @param engines the engines to set
	 */
	public void setEngines(ArrayList<EngineInfo> engines) {
		// ChannelManager picks up a replaced list only when it reloads, which happens when its
		// copy is missing, empty or entirely marked down.
		this.engines = engines;
	}

	/**
	 * @return the logDir
	 */
	public String getLogDir() {
		return logDir;
	}

	/**
	 * @param logDir the logDir to set
	 */
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	/**
	 * @return the logPrefix
	 */
	public String getLogPrefix() {
		return logPrefix;
	}

	/**
	 * @param logPrefix the logPrefix to set
	 */
	public void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	/**
	 * @return the logSuffix
	 */
	public String getLogSuffix() {
		return logSuffix;
	}

	/**
	 * @param logSuffix the logSuffix to set
	 */
	public void setLogSuffix(String logSuffix) {
		this.logSuffix = logSuffix;
	}

	/**
	 * @return the logLevel
	 */
	public int getLogLevel() {
		return logLevel;
	}

	/**
	 * @param logLevel the logLevel to set
	 */
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public String toString() {
		// One key:value pair per line with CRLF endings; secure mode and the dump flag are not
		// included.
		StringBuffer sBuffer = new StringBuffer();
		
		sBuffer.append("module-name:").append(this.moduleName).append("\r\n");
		sBuffer.append("module-version:").append(this.moduleVersion).append("\r\n");
		sBuffer.append("engines:").append(this.engines.toString()).append("\r\n");
		sBuffer.append("log-dir:").append(this.logDir).append("\r\n");
		sBuffer.append("log-prefix:").append(this.logPrefix).append("\r\n");
		sBuffer.append("log-suffix:").append(this.logSuffix).append("\r\n");
		sBuffer.append("log-level:").append(this.logLevel).append("\r\n");
		
		return sBuffer.toString();
	}
	
	public static void main(String[] args) throws VestWebException {
		// The VestWebConfig file must be loaded before VSConfig is first created, because init
		// reads it; with no argument the program exits with status 1.
		if (args.length > 0)
		{ VestWebConfig.getInstance().load(args[0]); }
		else
		{ System.exit(1); }

		System.out.println(VSConfig.getInstance().toString());
	}

}
