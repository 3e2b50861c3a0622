/*
 * Holds one outgoing request: its packet id, action, request type, message text and the bytes to
 * send. The constructors turn a JSONObject into its string and take that string's bytes in the
 * platform default charset. encryptData then replaces those bytes, keyed by the session key and
 * the action, while the message text stays plain.
 */
package app.messages;

import java.util.Arrays;

import org.json.JSONObject;

import actions.PacketCrypto;

public class SendData {

	public SendData(String packetId, int action, int requestType, JSONObject jsonObject) {
		this(packetId, action, requestType, jsonObject.toString());
	}

	public SendData(String packetId, int action, int requestType, String message) {
		this.packetId = packetId;
		this.action = action;
		this.requestType = requestType;
		this.sendingMessageString = message;
		this.sendingBytes = message.getBytes();
	}

	/**
	 * Passes in the current bytes, so a second call works on the output of the first.
	 */
	public void encryptData(int sessionKey) {
		this.sendingBytes = PacketCrypto.encryptData(sendingBytes, sessionKey, action);
	}

	public int getAction() {
		return action;
	}

	public Object getObject() {
		return object;
	}

	public String getPacketId() {
		return packetId;
	}

	public int getRequestType() {
		return requestType;
	}

	public byte[] getSendingBytes() {
		return sendingBytes;
	}

	public String getSendingMessageString() {
		return sendingMessageString;
	}

	@Override
	public String toString() {
		return "SendDataDTO{packetId='" + packetId + "', requestType=" + requestType + ", action=" + action + ", sendingMessageString='" + sendingMessageString + "', sendingBytes=" + Arrays.toString(sendingBytes) + "}";
	}

	private String packetId, sendingMessageString;
	private int requestType, action;
	private byte[] sendingBytes;
	private Object object;
}
