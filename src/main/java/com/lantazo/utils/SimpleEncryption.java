/*
 * Turns a password into the lowercase hex SHA-1 digest of its UTF-8 bytes; empty or null input
 * yields "".
 */
package com.lantazo.utils;

import android.text.TextUtils;

import com.lantazo.ring.ShareHelper;

import java.security.MessageDigest;

public class SimpleEncryption {

	private static String sha1Hex(String message){
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
	        digest.update(message.getBytes("UTF-8"));
	        byte[] hash = digest.digest();
	        StringBuilder sb = new StringBuilder();
	        for (byte b : hash) {
	            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
	            // each byte gives exactly two digits. For example, 0x0a becomes 0x10a, then "10a",
	            // then "0a"; the 20 digest bytes give 40 characters.
	            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
	        }
	        return sb.toString();
		} catch(Exception e){
			ShareHelper.printStackTrace("SimpleEncryption",e);
		}
		return message;
	}
	
	public static String getEncryptedPassword(String password) {
		String encryptedPassword = "";
		if(TextUtils.isEmpty(password)) {
		} else {
			encryptedPassword = sha1Hex(password);
		}
		ShareHelper.debugLog("SimpleEncryption","getEncryptedPassword done");
		return encryptedPassword;
	
	}
}
