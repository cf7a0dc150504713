/*
 * Reads a file through an MD5 digest in 1 KB chunks and returns the sum as 32 lower-case hex
 * digits.
 */
package com.lanroren.ad.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	/** The file's MD5 in lower-case hex. */
	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapping the error leaves callers only the one checked IOException to handle.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff stops a negative byte from widening to eight hex digits: byte -1
			// gives "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
