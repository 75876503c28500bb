/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.digests;

import com.seltavel.javarose.SGException;

import java.security.MessageDigest;

/**
 * Message digest. Code 2260: SHA-256.
 */
public class SGDigest {
	private String mAlgorithm;

	public SGDigest(int aAlgorithm) throws SGException {
		if (aAlgorithm != 2260) {
			throw new SGException("unsupported digest " + aAlgorithm);
		}
		mAlgorithm = "SHA-256";
	}

	public String getAlgorithm() {
		return mAlgorithm;
	}

	public byte[] hash(byte[] aInput) throws SGException {
		try {
			return MessageDigest.getInstance(mAlgorithm).digest(aInput);
		} catch (Exception e) {
			throw new SGException(e);
		}
	}
}
