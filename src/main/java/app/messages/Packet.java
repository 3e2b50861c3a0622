/*
 * Holds one packet's header values (length, check byte, action, server and client packet ids), its
 * raw data bytes, and its decoded body as both a JSONObject and a CommonPacketAttributes.
 * Listeners such as OtpVerificationType read getAction to pick a branch and getClientPacketID to
 * match a reply to a request.
 */
package app.messages;

import org.json.JSONObject;

public class Packet {
	public int getAction() {
		return action;
	}

	public int getCheckByte() {
		return checkByte;
	}

	/**
	 * Compared with equals against the id returned when a request was sent, so a reply meant for a
	 * waiting listener must carry it.
	 */
	public String getClientPacketID() {
		return clientPacketID;
	}

	public CommonPacketAttributes getCommonPacketAttributes() {
		return commonPacketAttributes;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public int getHeaderLength() {
		return headerLength;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public long getServerPacketID() {
		return serverPacketID;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setCheckByte(int checkByte) {
		this.checkByte = checkByte;
	}

	public void setClientPacketID(String clientPacketID) {
		this.clientPacketID = clientPacketID;
	}

	public void setCommonPacketAttributes(CommonPacketAttributes commonPacketAttributes) {
		this.commonPacketAttributes = commonPacketAttributes;
	}

	public void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public void setHeaderLength(int headerLength) {
		this.headerLength = headerLength;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public void setServerPacketID(long serverPacketID) {
		this.serverPacketID = serverPacketID;
	}

	private long serverPacketID;
	private byte[] dataBytes;
	private int headerLength, checkByte, action;
	private String clientPacketID;
	private JSONObject jsonObject;
	private CommonPacketAttributes commonPacketAttributes;
}
