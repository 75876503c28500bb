/* Stand-in for the maker's socket library snowchannel (not to be had): SnowMessage frames, length-prefixed, over a plain socket. */
package com.seltavel.snowchannel;

import java.io.IOException;
import java.net.Socket;

public class SnowChannelFactory {
	public static SnowChannel CreateChannel(String aIp, int aPort) throws IOException, SecurityException {
		return new SnowChannel(new Socket(aIp, aPort));
	}
}
