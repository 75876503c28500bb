package com.seltavel.logcollector;

import static com.seltavel.vestweb.SampleServer.contains;
import static com.seltavel.vestweb.SampleServer.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.logcollector.base.asn1.ASN1Message;
import com.seltavel.logcollector.base.asn1.ReqMessage;
import com.seltavel.logcollector.base.asn1.ResMessage;
import com.seltavel.logcollector.exception.VSException;
import com.seltavel.logcollector.external.TransferLog;
import com.seltavel.logcollector.server.LogCollectorServer;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowMessage;
import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.SampleServer.Client;
import com.seltavel.vestweb.config.VestWebConfig;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.junit.After;
import org.junit.Test;

/**
 * Audit lines to log collectors: VestWebAudit, TransferLog, MessageSender, ChannelManager and the
 * snowchannel stand-in, against the stand-in server. ChannelManager keeps its servers (and marks them
 * down until all are) for the life of the JVM, so the steps run in this order in one test.
 */
public class TransferLogTest {
	private static final String DIR = "target/vestweb/collector";

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
	}

	/** A collector that answers every request with a result code of its own, or (mAnswer false) closes it unanswered. */
	private static class RefusingCollector extends Thread {
		private final ServerSocket mServer;
		private volatile boolean mAnswer = true;

		RefusingCollector(String aAddress, int aPort) throws Exception {
			mServer = new ServerSocket(aPort, 5, InetAddress.getByName(aAddress));
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					SnowChannel aChannel = new SnowChannel(mServer.accept());
					if (mAnswer) {
						ReqMessage aRequest = ReqMessage.getInstance(aChannel.read().getValue(0));
						SnowMessage aAnswer = new SnowMessage();
						aAnswer.setCommand(SnowMessage.Command.LOGIN);
						aAnswer.addValue(new ResMessage(aRequest.getType(), -9, "refused").getEncoded());
						aChannel.write(aAnswer);
					}
					aChannel.close();
				}
			} catch (Exception e) {
			}
		}

		/** Waits for the accept thread, so the port is free when it returns. */
		void close() throws Exception {
			mServer.close();
			join();
		}
	}

	@Test
	public void auditLinesReachEachCollectorAndFallBackWhenDown() throws Exception {
		SampleServer.base();
		new File(DIR).mkdirs();
		LogCollectorServer aFirst = new LogCollectorServer("127.0.0.1", 0, DIR + "/first.log");
		int aPort = aFirst.getPort();
		LogCollectorServer aSecond = new LogCollectorServer("127.0.0.2", aPort, DIR + "/second.log");
		aFirst.start();
		aSecond.start();

		VestWebConfig.getInstance().getGeneral().set("useLogServer", "true");
		VestWebConfig.getInstance().getGeneral().set("logServerIp", "127.0.0.1:127.0.0.2");
		VestWebConfig.getInstance().getGeneral().set("logServerPort", String.valueOf(aPort));

		// a report to the sample goes to both servers (sendAll), not to the local audit file
		Client aClient = new Client();
		String aReferer = "http://127.0.0.1/collected-" + System.nanoTime();
		assertEquals("0:", aClient.get("/c.vw?mode=audit&err=-205&vv=" + hex("A\tSCRIPT\tinline=collected()"), "Referer", aReferer).body);
		String aHost = VestWebConfig.getInstance().getHostName() + "\t";
		assertTrue(contains(DIR + "/first.log", aHost));
		assertTrue(contains(DIR + "/first.log", "|A_SCR|inline=collected()|" + aReferer));
		assertTrue(contains(DIR + "/second.log", "|A_SCR|inline=collected()|" + aReferer));

		// a collector that answers with a non-zero result
		aSecond.close();
		RefusingCollector aRefusing = new RefusingCollector("127.0.0.2", aPort);
		try {
			TransferLog.sendLog("host", "line", true);
			fail();
		} catch (VSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[-9]refused."));
		}

		// a collector that does not answer is a failure too, to all servers and to one
		aRefusing.mAnswer = false;
		try {
			TransferLog.sendLog("host", "line", true);
			fail();
		} catch (VSException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Channel "));
		}
		aFirst.close();
		try {
			TransferLog.sendLog("host", "line", false);
			fail();
		} catch (VSException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Channel "));
		}
		aRefusing.close();

		// no collector up: no live channel, and the audit line stays in the local file
		try {
			TransferLog.sendLog("host", "line", true);
			fail();
		} catch (VSException e) {
			assertEquals(VSException.ErrorContents.EX_ERROR_NOT_EXIST_CHANNEL.getCode(), e.getErrorCode());
		}
		aClient.get("/c.vw?mode=audit&err=-205&vv=" + hex("A\tSCRIPT\tinline=kept()"), "Referer", aReferer);
		assertTrue(SampleServer.auditContains("|A_SCR|inline=kept()|" + aReferer));

		// once all were down, a collector that is back is tried again
		aFirst = new LogCollectorServer("127.0.0.1", aPort, DIR + "/first.log");
		aFirst.start();
		TransferLog.sendLog("host", "back", true);
		assertTrue(contains(DIR + "/first.log", "host\tback"));
		aFirst.close();
	}

	@Test
	public void messagesOfTheWrongSizeAreRefused() throws Exception {
		DERSequence aShort = new DERSequence(new ASN1Integer(1));
		try {
			new ReqMessage(aShort);
			fail();
		} catch (VSException e) {
			assertEquals(VSException.ErrorContents.ASN_ERROR_INVALID_MESSAGE_SIZE.getCode(), e.getErrorCode());
		}
		try {
			ResMessage.getInstance(aShort.getEncoded());
			fail();
		} catch (VSException e) {
			assertEquals(VSException.ErrorContents.ASN_ERROR_INVALID_MESSAGE_SIZE.getCode(), e.getErrorCode());
		}
		// a whole request survives its encoding
		ReqMessage aRequest = ReqMessage.getInstance(new ReqMessage(ASN1Message.MessageType.LOG_COLLECT_SERVICE, aShort).getEncoded());
		assertEquals(ASN1Message.MessageType.LOG_COLLECT_SERVICE, aRequest.getType());
	}
}
