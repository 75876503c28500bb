/*
 * Sends an encoded request to log-collector servers and folds their answers into one ResMessage.
 * sendMessage gets channels from ChannelManager, writes the request through writeChannel, and
 * closes every channel afterwards. A failure on one channel becomes an error ResMessage instead of
 * stopping the loop. In all-servers mode the errors are merged under code -9000; in single mode
 * the one result is returned. The static sendRequest overloads wrap a body in a ReqMessage and
 * throw VSException on any non-zero result.
 */
package com.seltavel.logcollector.external.net;

import org.bouncycastle.asn1.ASN1Object;
import com.seltavel.logcollector.base.asn1.ASN1Message;
import com.seltavel.logcollector.base.asn1.ReqMessage;
import com.seltavel.logcollector.base.asn1.ResMessage;
import com.seltavel.logcollector.exception.VSException;
import com.seltavel.logcollector.external.VSConfig;
import com.seltavel.snowchannel.SnowChannel;
import com.seltavel.snowchannel.SnowChannelException;
import com.seltavel.snowchannel.SnowMessage;

import java.io.IOException;
import java.util.ArrayList;

/**
*
* MessageSender
* 
* 소켓 채널 생성 후 메시지 송수신 처리 
*/

public class MessageSender {
	
	public MessageSender() {
		
	}

	public ResMessage send(ReqMessage reqMessage) throws VSException {
		return sendMessage(reqMessage, false);
	}
	
	public ResMessage sendAll(ReqMessage reqMessage) throws VSException {
		return sendMessage(reqMessage, true);
	}

	
	private ResMessage sendMessage(ReqMessage reqMsg, boolean isAll) throws VSException {
		ArrayList<SnowChannel> channels = null;
		
		if(isAll) {
			channels = ChannelManager.getChannels();
		}
		else {
			channels = new ArrayList<SnowChannel>();
			SnowChannel tmpChannel = ChannelManager.getChannel();
			if(tmpChannel != null) {
				channels.add(tmpChannel);
			}
		}
		
		// Fails before anything is sent when no server could be reached.
		if(channels == null || channels.isEmpty()) {
			throw new VSException(VSException.ErrorContents.EX_ERROR_NOT_EXIST_CHANNEL);
		}
		
		// send request and collect responses
		ArrayList<ResMessage> resMsgs = new ArrayList<ResMessage>();
		for(SnowChannel aChannel : channels) {
			ResMessage resMsg = null;
			
			try {
				resMsg = writeChannel(aChannel, reqMsg);
				
				resMsgs.add(resMsg);
			} catch(VSException vfe) {
				vfe.printStackTrace();
				// 응답하지 못한 서버도 오류 결과로 취합한다 (단일 서버 전송 시 그 결과가 그대로 오류가 된다).
				resMsgs.add(new ResMessage(reqMsg.getType(), vfe.getErrorCode(), vfe.getMessage()));
			} finally {
				// Runs whether the exchange succeeded or failed, so each channel is used for
				// exactly one request; close errors are ignored.
				if(aChannel != null) {
					try {
						aChannel.close();
					} catch(IOException ioe) {
						
					}
				}
			}			
		}
		
		// 다수의 서버 처리시 오류 결과 취합
		ResMessage retResMsg = null;
		if(isAll) {
			StringBuffer msgBuffer = new StringBuffer();
			for(ResMessage aResMsg : resMsgs) {
				// Example: one server returns 0 and another returns -100 with "timeout"; the
				// merged result is code -9000 with message "[-100]timeout.".
				if(aResMsg.getResultCode() != 0) {
					msgBuffer.append("[").append(aResMsg.getResultCode()).append("]");
					msgBuffer.append(aResMsg.getResultMessage()).append(".");
				}
			}
			
			if(msgBuffer.length() > 0) {
				retResMsg = new ResMessage(reqMsg.getType(), -9000, msgBuffer.toString());
			}
			else {
				// Every server answered with code 0.
				retResMsg = new ResMessage(reqMsg.getType(), 0, "");
			}
		}
		else {
			// Exactly one element here, because channels was non-empty and each channel adds one
			// result.
			retResMsg = resMsgs.get(0);
		}
		
		return retResMsg;
	}
	
	private ResMessage writeChannel(SnowChannel channel, ReqMessage reqMsg) throws VSException {
		ResMessage resMsg = null;
		
		// When enabled, channel traffic is dumped to standard output.
		if(VSConfig.getInstance().isTcpDump()) {
			channel.setDump(System.out);
		}
		
		// write request
		byte[] reqByteMsg = null;
		try {
			reqByteMsg = reqMsg.getEncoded();
		} catch (IOException ioe) {
			throw new VSException(VSException.ErrorContents.ASN_ERROR_ENCODED, ioe);
		}

		SnowMessage reqSnowMsg = new SnowMessage();
		// The LOGIN command is used for every request whatever its message type, with the encoded
		// request as the only value.
		reqSnowMsg.setCommand(SnowMessage.Command.LOGIN);
		reqSnowMsg.addValue(reqByteMsg);

		try {
			channel.write(reqSnowMsg);
		} catch (IOException ioe) {
			throw new VSException(VSException.ErrorContents.EX_ERROR_WRITE_CHANNEL, ioe);
		} catch (SnowChannelException sce) {
			throw new VSException(VSException.ErrorContents.EX_ERROR_WRITE_CHANNEL, sce);
		}
		
		// read response
		SnowMessage resSnowMsg = null;
		try {
			resSnowMsg = channel.read();
		} catch (IOException ioe) {
			throw new VSException(VSException.ErrorContents.EX_ERROR_READ_CHANNEL, ioe);
		} catch (SnowChannelException sce) {
			throw new VSException(VSException.ErrorContents.EX_ERROR_READ_CHANNEL, sce);
		}
		
		//decode response message
		byte[] resBytes = (byte[]) resSnowMsg.getValue(0);

		// A non-zero result is still returned here; sendRequest decides whether to throw.
		resMsg = ResMessage.getInstance(resBytes);
		if(resMsg.getResultCode() != 0) {
			
		}

		return resMsg;
	}
	
	/**
	 * Any non-zero code throws, so in all-servers mode a single failing server makes the whole
	 * call throw with -9000.
	 */
	public static ResMessage sendRequest(MessageSender sender, ASN1Message.MessageType msgType, ASN1Object reqBody, boolean isAll) throws VSException {
		ReqMessage reqMsg = new ReqMessage(msgType, reqBody);
		ResMessage resMsg = null;
		if(isAll) {
			resMsg = sender.sendAll(reqMsg);
		}
		else {
			resMsg = sender.send(reqMsg);
		}
		int resultCode = resMsg.getResultCode();
		String resultMsg = resMsg.getResultMessage();
		if(resultCode != 0) {
			throw new VSException(resultCode, resultMsg);
		}
		return resMsg;
	}
	
	public static ResMessage sendRequest(MessageSender sender, ASN1Message.MessageType msgType, boolean isAll) throws VSException {
		// Sends the request with a null body.
		return sendRequest(sender, msgType, null, isAll);
	}
	
	public static ResMessage sendRequest(ASN1Message.MessageType msgType, ASN1Object reqBody, boolean isAll) throws VSException {
		// A fresh sender per call; MessageSender keeps no state between sends.
		MessageSender sender = new MessageSender();
		return sendRequest(sender, msgType, reqBody, isAll);
	}
	
	public static ResMessage sendRequest(ASN1Message.MessageType msgType, boolean isAll) throws VSException {
		return sendRequest(msgType, null, isAll);
	}
}
