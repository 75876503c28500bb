/*
 * Packs a host name and a log text into a DER sequence of two octet strings and sends it as a
 * log-collect request through MessageSender. It goes either to one server or to every live server.
 * A non-zero result code comes back as a VSException thrown by MessageSender.sendRequest, so
 * returning normally means the send succeeded.
 */
package com.seltavel.logcollector.external;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import com.seltavel.logcollector.base.asn1.ASN1Message;
import com.seltavel.logcollector.base.asn1.ResMessage;
import com.seltavel.logcollector.exception.VSException;
import com.seltavel.logcollector.external.net.MessageSender;
import com.seltavel.vestweb.config.VestWebConfig;

import java.io.IOException;

/**
 * 로그 전송 Class
 */
public class TransferLog {

	/**
	 * 로그 전송
	 * 
	 * @param log
	 * @param isAll
	 * @throws IOException
	 * @throws VSException
	 */
	public void sendLog(String log, boolean isAll) throws IOException, VSException {

		// Takes the host name from VestWebConfig and delegates to the static overload below.
		sendLog(VestWebConfig.getInstance().getHostName(), log, isAll);
	}
	
	/**
	 * 로그 전송
	 * 
	 * @param host
	 * @param log
	 * @param isAll
	 * @throws IOException
	 * @throws VSException
	 */
	public static void sendLog(String host, String log, boolean isAll) throws IOException, VSException{
		ResMessage resMsg = null;

		// getBytes uses the JVM default charset, so the bytes sent depend on platform encoding; a
		// null host or log fails here with NullPointerException.
		ASN1OctetString ahost = new DEROctetString(host.getBytes());
		ASN1OctetString alog = new DEROctetString(log.getBytes());
		
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ahost);
		v.add(alog);
		DERSequence sequence = new DERSequence(v);
		
		// When true, every live engine gets the log and the results are merged; when false, one
		// engine is picked round robin.
		if( isAll ) {
			resMsg = MessageSender.sendRequest(ASN1Message.MessageType.LOG_COLLECT_SERVICE, sequence, true);
		} else {
			resMsg = MessageSender.sendRequest(ASN1Message.MessageType.LOG_COLLECT_SERVICE, sequence, false);
		}
		
	}
}
