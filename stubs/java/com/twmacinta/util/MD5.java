/*
 * A stand-in for the fast-md5 library (no served package has it), used by
 * ru.valvonex.kids.c2dm.C2DMHelper and ru.valvonex.framework.social.WallPost: hands the text on to
 * java.security.MessageDigest and gives the digest as 32 lowercase hex digits.
 */
package com.twmacinta.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private final MessageDigest mDigest;

	public MD5() {
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void Update(String s, String charsetName) throws UnsupportedEncodingException {
		mDigest.update(s.getBytes(charsetName));
	}

	public String asHex() {
		final StringBuilder hex = new StringBuilder();
		for (byte b : mDigest.digest()) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
