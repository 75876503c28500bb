/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.params;

import com.seltavel.javarose.crypto.digests.SGDigest;

/**
 * RSA cipher settings. Encryption type 2652: RSAES-OAEP; the digest is SHA-256 when none is set.
 */
public class SGRSACipherParameter {
	private int mEncType;
	private SGDigest mDigest;

	public void setEncType(int aEncType) {
		mEncType = aEncType;
	}

	public int getEncType() {
		return mEncType;
	}

	public void setDigest(SGDigest aDigest) {
		mDigest = aDigest;
	}

	public String getDigestAlgorithm() {
		return (mDigest == null) ? "SHA-256" : mDigest.getAlgorithm();
	}
}
