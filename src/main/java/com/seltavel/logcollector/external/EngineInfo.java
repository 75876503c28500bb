package com.seltavel.logcollector.external;

/**
 * 로그 수집 서버 한 대의 접속 정보
 */
public class EngineInfo {
	private String serverIp;
	private int serverPort;
	private boolean live = true;

	public EngineInfo(String serverIp, int serverPort) {
		this.serverIp = serverIp;
		this.serverPort = serverPort;
	}

	public String getServerIp() {
		return serverIp;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	@Override
	public String toString() {
		return serverIp + ":" + serverPort + (live ? "" : "(down)");
	}
}
