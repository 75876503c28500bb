/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.params;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class SGRSAPublicKeyParameter {
	private BigInteger mModulus;
	private BigInteger mExponent;

	public SGRSAPublicKeyParameter(BigInteger aModulus, BigInteger aExponent) {
		mModulus = aModulus;
		mExponent = aExponent;
	}

	public PublicKey toKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(mModulus, mExponent));
	}
}
