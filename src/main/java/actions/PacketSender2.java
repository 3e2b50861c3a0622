/*
 * Splits an encrypted request into slices of ShareHelper.thumbHeight bytes and hands each slice,
 * behind a tagged header, to the communication provider's resender. Each write helper puts down a
 * one-byte tag, a length, then the value, and returns the index just past what it wrote, so calls
 * chain by passing that index to the next helper.
 */
package actions;

import app.messages.SendData;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.PrefsManager;

public class PacketSender2 {

	/**
	 * Writes the tag, a 2-byte big-endian length, then length bytes of source starting at
	 * firstEntry; for example, length 300 is written as 0x01, 0x2C.
	 */
	private static int writeSizedBytes(int bodyId, byte[] source, int firstEntry, byte[] target, int idx, int length) {
		target[idx++] = (byte) bodyId;
		target[idx++] = (byte) (length >> 8);
		target[idx++] = (byte) length;
		System.arraycopy(source, firstEntry, target, idx, length);
		return idx + length;
	}

	/**
	 * Only lengths 1, 2 and 4 write value bytes, big-endian; any other length writes just the tag
	 * and the length byte.
	 */
	private static int writeVarInt(int bodyId, int val, int length, byte[] target, int idx) {
		target[idx++] = (byte) bodyId;
		target[idx++] = (byte) length;

		switch (length) {
		case 1:
			target[idx++] = (byte) val;
			break;
		case 2:
			target[idx++] = (byte) (val >> 8);
			target[idx++] = (byte) val;
			break;
		case 4:
			target[idx++] = (byte) (val >> 24);
			target[idx++] = (byte) (val >> 16);
			target[idx++] = (byte) (val >> 8);
			target[idx++] = (byte) val;
			break;
		}
		return idx;
	}

	/**
	 * All 8 bytes of val are always written big-endian; length is only recorded in the header
	 * byte.
	 */
	private static int writeLong(int bodyId, long val, int length, byte[] target, int idx) {

		target[idx++] = (byte) bodyId;
		target[idx++] = (byte) length;
		target[idx++] = (byte) (val >>> 56);
		target[idx++] = (byte) (val >>> 48);
		target[idx++] = (byte) (val >>> 40);
		target[idx++] = (byte) (val >>> 32);
		target[idx++] = (byte) (val >>> 24);
		target[idx++] = (byte) (val >>> 16);
		target[idx++] = (byte) (val >>> 8);
		target[idx++] = (byte) val;
		return idx;
	}

	private static int writeString(int bodyId, String val, byte[] target, int idx) {
		target[idx++] = (byte) bodyId;
		// getBytes uses the platform default charset, and the length is stored in a single byte.
		byte[] bytesVal = val.getBytes();
		int length = bytesVal.length;
		target[idx++] = (byte) length;

		System.arraycopy(bytesVal, 0, target, idx, length);
		return idx + length;
	}

	public static void sendDevidedPackets(SendData object, int version) {

		/**
		 * encryption
		 */
		object.encryptData(version);
		byte[] allEncryptedBytes = CommunicationProvider.getCommunicationProvider().preProcessPacket(object.getSendingBytes(), object.getRequestType(), 1,
				version, object.getAction());

		int offset = 0;
		int totalLength = allEncryptedBytes.length;
		int devidedPszie = ShareHelper.thumbHeight;
		// Ceiling division: 1000 bytes in slices of 400 gives 2, and the 200-byte remainder makes
		// it 3 parts.
		int totalParts = (totalLength / devidedPszie);
		if ((totalLength - (totalParts * devidedPszie)) > 0) {
			totalParts++;
		}
		
		// uId is read once and written under tag 6 in every part, while a new id read for each
		// part goes under tag 10 and is passed to the resender.
		String uId = SettingsState.getRandromPacketId();
		int sequence = 0;
		while (offset < totalLength) {
			try {
				byte[] bodyBytes;
				int bodyLength = totalLength - offset;
				bodyLength = (bodyLength >= ShareHelper.thumbHeight) ? ShareHelper.thumbHeight : bodyLength;
				byte packetType = (byte) 16;
				if (version == 1) {
					packetType = (byte) 24;
				}

				bodyBytes = new byte[128];
				int idx = 0;

				// The first header byte is 17, or 25 when version is 1.
				bodyBytes[idx++] = (byte) (packetType + 1);

				idx = writeVarInt(1, object.getAction(), 2, bodyBytes, idx);
				String currentRandomPacketId = SettingsState.getRandromPacketId();
				idx = writeString(10, currentRandomPacketId, bodyBytes, idx);
				// The part count and sequence use one byte each below 128 parts, and two bytes
				// otherwise.
				if (totalParts < 128) {
					idx = writeVarInt(4, totalParts, 1, bodyBytes, idx);
					idx = writeVarInt(5, sequence++, 1, bodyBytes, idx);
					
				} else {
					idx = writeVarInt(4, totalParts, 2, bodyBytes, idx);
					idx = writeVarInt(5, sequence++, 2, bodyBytes, idx);
				}
				idx = writeString(6, uId, bodyBytes, idx);
				idx = writeLong(100, PrefsManager.getLong("pref_u_r_id", 0L), 8, bodyBytes, idx);

				// Adds 1 byte for the leading request type plus 3 for the tag-127 field's tag and
				// 2-byte length.
				int mainLength = idx + bodyLength + 3 + 1;
				byte[] finalBytes = new byte[mainLength];
				System.arraycopy(bodyBytes, 0, finalBytes, 1, idx);
				idx = writeSizedBytes(127, allEncryptedBytes, offset, finalBytes, idx + 1, bodyLength);
				finalBytes[0] = (byte) object.getRequestType();

				offset += bodyLength;
				CommunicationProvider.getCommunicationProvider().sendBrokenPacketResender(object.getAction(), finalBytes, currentRandomPacketId,
						object.getSendingMessageString(), object.getObject());
			} catch (Exception e) {
				ShareHelper.printStackTrace("SendDevidedPacket", e);
				// A failure stops the loop, so the parts after it are not sent.
				break;
			}
		}
	}
}
