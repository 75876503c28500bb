/* Stand-in for the maker's socket library snowchannel (not to be had): SnowMessage frames, length-prefixed, over a plain socket. */
package com.seltavel.snowchannel;

import com.seltavel.snowchannel.filter.SecureFilter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Frame: int command, int value count, then each value as int length + bytes.
 */
public class SnowChannel {
	private Socket mSocket;
	private DataInputStream mIn;
	private DataOutputStream mOut;
	private PrintStream mDump;
	private List<SecureFilter> mFilters = new ArrayList<SecureFilter>();

	public SnowChannel(Socket aSocket) throws IOException {
		mSocket = aSocket;
		mIn = new DataInputStream(aSocket.getInputStream());
		mOut = new DataOutputStream(aSocket.getOutputStream());
	}

	public void addFilter(SecureFilter aFilter) {
		mFilters.add(aFilter);
	}

	public void setDump(PrintStream aDump) {
		mDump = aDump;
	}

	public void write(SnowMessage aMessage) throws IOException, SnowChannelException {
		if (aMessage.getCommand() == null) {
			throw new SnowChannelException("no command");
		}
		mOut.writeInt(aMessage.getCommand().ordinal());
		mOut.writeInt(aMessage.getValueCount());
		for (int i = 0; i < aMessage.getValueCount(); i++) {
			byte[] aValue = (byte[]) aMessage.getValue(i);
			dump("write", aValue);
			mOut.writeInt(aValue.length);
			mOut.write(aValue);
		}
		mOut.flush();
	}

	public SnowMessage read() throws IOException, SnowChannelException {
		SnowMessage aMessage = new SnowMessage();
		try {
			int aCommand = mIn.readInt();
			if (aCommand < 0 || aCommand >= SnowMessage.Command.values().length) {
				throw new SnowChannelException("unknown command " + aCommand);
			}
			aMessage.setCommand(SnowMessage.Command.values()[aCommand]);
			int aCount = mIn.readInt();
			for (int i = 0; i < aCount; i++) {
				byte[] aValue = new byte[mIn.readInt()];
				mIn.readFully(aValue);
				dump("read", aValue);
				aMessage.addValue(aValue);
			}
		} catch (EOFException e) {
			throw new SnowChannelException("channel closed");
		}
		return aMessage;
	}

	private void dump(String aWhat, byte[] aValue) {
		if (mDump != null) {
			mDump.println("[SnowChannel] " + aWhat + " " + aValue.length + " bytes");
		}
	}

	public void close() throws IOException {
		mSocket.close();
	}
}
