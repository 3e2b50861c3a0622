/*
 * Copies all bytes from an input stream to an output stream in 32 KB chunks, then flushes the
 * output.
 */
package com.lantazo.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static boolean copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buf = new byte[32768];
		int l;
		while ((l = inputStream.read(buf, 0, buf.length)) != -1) {
			// Only the l bytes actually read are written, since a read may fill less than the
			// buffer; closing both streams is left to the caller.
			outputStream.write(buf, 0, l);
		}

		outputStream.flush();
		// Returns true whenever it returns at all; read or write failures surface as IOException.
		return true;
	}
	
}
