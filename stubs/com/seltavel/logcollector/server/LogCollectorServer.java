/* Stand-in for the log collector server (not to be had): takes VestWeb's ReqMessage over a SnowChannel,
   appends "host<TAB>log" to a file and answers a ResMessage with result 0. */
package com.seltavel.logcollector.server;

import com.seltavel.logcollector.base.asn1.ReqMessage;
import com.seltavel.logcollector.base.asn1.ResMessage;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowMessage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

public class LogCollectorServer extends Thread {
	private ServerSocket mServer;
	private String mFile;

	public LogCollectorServer(String aAddress, int aPort, String aFile) throws IOException {
		mServer = new ServerSocket(aPort, 50, InetAddress.getByName(aAddress));
		mFile = aFile;
		setDaemon(true);
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void run() {
		while (!mServer.isClosed()) {
			try {
				SnowChannel aChannel = new SnowChannel(mServer.accept());
				try {
					ReqMessage aRequest = ReqMessage.getInstance(aChannel.read().getValue(0));
					ASN1Sequence aBody = ASN1Sequence.getInstance(aRequest.getBody());
					String aLine = new String(ASN1OctetString.getInstance(aBody.getObjectAt(0)).getOctets(), "UTF-8") + "\t"
							+ new String(ASN1OctetString.getInstance(aBody.getObjectAt(1)).getOctets(), "UTF-8") + "\n";
					synchronized (this) {
						OutputStream aOut = new FileOutputStream(mFile, true);
						aOut.write(aLine.getBytes("UTF-8"));
						aOut.close();
					}
					SnowMessage aAnswer = new SnowMessage();
					aAnswer.setCommand(SnowMessage.Command.LOGIN);
					aAnswer.addValue(new ResMessage(aRequest.getType(), 0, "").getEncoded());
					aChannel.write(aAnswer);
				} finally {
					aChannel.close();
				}
			} catch (Exception e) {
				if (!mServer.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Closes the port and waits for the accept thread, which holds the socket until it ends. */
	public void close() throws IOException, InterruptedException {
		mServer.close();
		join();
	}

	/**
	 * @param args [port] [log file] [address, 127.0.0.1 when left out]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage : LogCollectorServer [port] [log file] [address]");
			return;
		}
		LogCollectorServer aServer = new LogCollectorServer(args.length > 2 ? args[2] : "127.0.0.1", Integer.parseInt(args[0]), args[1]);
		System.out.println("log collector listening on " + aServer.mServer.getLocalSocketAddress() + ", writing " + args[1]);
		aServer.run();
	}
}
