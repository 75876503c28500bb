/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.util;

import com.seltavel.javarose.SGException;

import java.security.SecureRandom;

public class SGRandom {
	private static final SecureRandom mRandom = new SecureRandom();

	public static byte[] getRandom(int aLength) throws SGException {
		byte[] aBytes = new byte[aLength];
		mRandom.nextBytes(aBytes);
		return aBytes;
	}
}
