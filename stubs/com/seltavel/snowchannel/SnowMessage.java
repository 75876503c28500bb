/* Stand-in for the maker's socket library snowchannel (not to be had): SnowMessage frames, length-prefixed, over a plain socket. */
package com.seltavel.snowchannel;

import java.util.ArrayList;
import java.util.List;

/**
 * A command and a list of byte[] values.
 */
public class SnowMessage {
	public enum Command {
		LOGIN
	}

	private Command mCommand;
	private List<byte[]> mValues = new ArrayList<byte[]>();

	public void setCommand(Command aCommand) {
		mCommand = aCommand;
	}

	public Command getCommand() {
		return mCommand;
	}

	public void addValue(Object aValue) {
		mValues.add((byte[]) aValue);
	}

	public Object getValue(int aIndex) {
		return mValues.get(aIndex);
	}

	public int getValueCount() {
		return mValues.size();
	}
}
