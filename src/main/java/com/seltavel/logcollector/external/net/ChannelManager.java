/*
 * Chooses server connections for MessageSender from a static copy of the configured engine list.
 * The copy is (re)loaded from VSConfig when it is absent, empty, or every engine is marked down.
 * getChannel walks the engines round robin and returns the first channel that opens. getChannels
 * opens a channel to each live engine. An IOException marks that engine down, which drives the
 * next reload; secure mode adds a SecureFilter to every channel.
 */
package com.seltavel.logcollector.external.net;

import com.seltavel.logcollector.external.EngineInfo;
import com.seltavel.logcollector.external.VSConfig;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowChannelFactory;
import com.seltavel.snowchannel.filter.SecureFilter;

import java.io.IOException;
import java.util.ArrayList;

/**
*
* ChannelManager
* 
* SnowChannel 등록, 해지
*/

public class ChannelManager {

	private static ArrayList<EngineInfo> engineInfos = null;
	private static int position = 0;
	
	/**
	 * Synchronized so the live check and reload happen as one step across threads.
	 */
	private static synchronized void init() {
		// 모든 서버가 다운으로 표시되면 목록을 다시 읽어 재시도한다.
		boolean aLive = false;
		for(int i=0; engineInfos != null && i<engineInfos.size(); i++) {
			aLive |= engineInfos.get(i).isLive();
		}
		if(engineInfos == null || engineInfos.isEmpty() || !aLive) {
			// ArrayList.clone is shallow, so setLive below changes the same EngineInfo objects
			// that VSConfig.getEngines returns.
			engineInfos = (ArrayList<EngineInfo>)VSConfig.getInstance().getEngines().clone();
			for(EngineInfo aEngine : engineInfos) {
				aEngine.setLive(isTestOkChannel(aEngine));
			}
		}
	}
	
	private static boolean isTestOkChannel(EngineInfo aEngine) {
		// 채널 테스트 없이 항상 사용 가능으로 처리
		return true;
	}
	
	public static SnowChannel getChannel() {
		init();
		
		SnowChannel channel = null;
		// At most one attempt per engine. Example: with 3 engines and position 1, it tries 1, 2,
		// then 0.
		for(int i=0; i<engineInfos.size(); i++) {
			int idx = nextPosition();
			
			EngineInfo aEngine = engineInfos.get(idx);
			if(aEngine.isLive()) {
				try {
					String ip = aEngine.getServerIp();
					int port = aEngine.getServerPort();
					channel = SnowChannelFactory.CreateChannel(ip, port);
					if(VSConfig.getInstance().isSecureMode()) {
						channel.addFilter(new SecureFilter());
					}

				} catch (IOException ioe) {
					aEngine.setLive(false);
				} catch (com.seltavel.snowchannel.SecurityException e) {
					closeChannel(channel);
					channel = null;
				}
				
				if(channel != null) {
					break;
				}
			}
			
		}
		
		// Null when no engine opened; MessageSender turns that into an exception.
		return channel;
	}
	
	/**
	 * Example with 3 engines: at position 2 it returns 2 and wraps position to 0.
	 */
	private static synchronized int nextPosition() {
		int retIdx = position;
		position++;
		if(position >= engineInfos.size()) {
			position = 0;
		}
		
		return retIdx;
	}
	
	/**
	 * The list may be empty; callers own and must close the returned channels.
	 */
	public static ArrayList<SnowChannel> getChannels() {
		init();
		
		ArrayList<SnowChannel> channels = new ArrayList<SnowChannel>();
		for(EngineInfo aEngine : engineInfos) {
			if(!aEngine.isLive()) {
				continue;
			}
			
			SnowChannel channel = null;
			try {
				String ip = aEngine.getServerIp();
				int port = aEngine.getServerPort();
				channel = SnowChannelFactory.CreateChannel(ip, port);
				if(VSConfig.getInstance().isSecureMode()) {
					channel.addFilter(new SecureFilter());
				}
				
				channels.add(channel);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				
				aEngine.setLive(false);
			} catch (com.seltavel.snowchannel.SecurityException e) {
				// Unlike an IOException, this leaves the engine marked live.
				e.printStackTrace();
				closeChannel(channel);
			}
		}
		
		return channels;
	}
	
	/**
	 * Close errors are ignored.
	 */
	private static void closeChannel(SnowChannel channel) {
		try {
			if(channel != null) {
				channel.close();
			}
		} catch (IOException ioe) {
		}
	}
}
