/*
 * Packs an IPv4 address, a port, a numeric id and a token string into one byte array. It then
 * prefixes a random-length run of random bytes, masks the payload with XOR and returns the result
 * as uppercase hex. encrypt creates an instance only to reach the private ipToBytes and
 * intToBytes.
 */
package com.lantazo.utils;

import java.nio.ByteBuffer;
import java.util.Random;

public class IpTokenEncoder {

	 private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

    /**
     * Emits two uppercase digits per byte, high nibble first; the mask with 0xFF turns negative
     * bytes into 0 to 255, so byte -1 becomes "FF".
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j << 1] = HEX_CHARS[v >>> 4];
            hexChars[(j << 1) + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(hexChars);
    }
	
	/**
	 * Produces 8 bytes: four zero bytes, then the four dotted parts in order. Fewer than four
	 * parts throw ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException,
	 * and no part is range-checked.
	 */
	private byte[] ipToBytes(String ipv4) {
		String[] elems = ipv4.split("\\.");
		byte[] bytes = new byte[8];
		long l = 0;

		for (int i = 3; i >= 0; --i) {
			long x = Long.parseLong(elems[3 - i]);
			l |= (x << (i << 3));
		}

		for (int i = 7; i >= 0; --i) {
			bytes[i] = (byte) (l & 0xff);
			l >>= 8;
		}

		return bytes;
	}

	/**
	 * The bytes before hex encoding are one length byte n (1 to 5), then n random bytes (each 1 to
	 * 64), then 20 + token-length masked payload bytes. For example, a 10-byte token with n = 3
	 * gives 34 bytes, which is 68 hex characters. token.getBytes() uses the platform default
	 * charset.
	 */
	public static String encrypt(long id, String token, String ip, int port) {

		IpTokenEncoder gen = new IpTokenEncoder();
		byte[] ipByte = gen.ipToBytes(ip);
		byte[] portByte = gen.intToBytes(port);
		byte[] idByte = longToBytes(id);
		byte[] tokenByte = token.getBytes();

		int finalBytesLength = ipByte.length + portByte.length + idByte.length
				+ tokenByte.length;
		byte[] finalBytes = new byte[finalBytesLength];

		ByteBuffer bb = ByteBuffer.wrap(finalBytes);
		bb.put(ipByte);
		bb.put(portByte);
		bb.put(idByte);
		bb.put(tokenByte);

		// Random-length padding prefix; its length is stored in the first byte
		Random rand = new Random();
		int randLength = rand.nextInt(5) + 1;

		byte[] totalBytes = new byte[1 + randLength + finalBytesLength];
		totalBytes[0] = (byte) randLength;

		for (int i = 1; i <= randLength; i++) {
			totalBytes[i] = (byte) (rand.nextInt(64) + 1);
		}

		int count = 1, count2 = randLength + 1;

		// Payload bytes are XOR-ed with the first four bytes of the output buffer
		while (count2 < totalBytes.length) {
			// Payload byte k is XOR-ed with totalBytes[(k + 1) & 3], so the keys cycle through
			// indexes 1, 2, 3 and 0, where index 0 is the length byte. When n is below 3, index 2
			// or 3 holds earlier output bytes, so a decoder must read those keys from the output.
			totalBytes[count2++] = (byte) (finalBytes[count - 1]
					^ totalBytes[(count++) & 0x03]);
		}

		return toHex(totalBytes);
	}

	/**
	 * Big-endian, since ByteBuffer uses that order by default.
	 */
	public static byte[] longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(x);
		return buffer.array();
	}

	/**
	 * Big-endian as well: port 8080 (0x1F90) gives the bytes 00 00 1F 90.
	 */
	private byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
		return bytes;
	}
}
