/* Stand-in for the maker's socket library snowchannel (not to be had): SnowMessage frames, length-prefixed, over a plain socket. */
package com.seltavel.snowchannel;

public class SnowChannelException extends Exception {
	public SnowChannelException(String aMessage) {
		super(aMessage);
	}
}
