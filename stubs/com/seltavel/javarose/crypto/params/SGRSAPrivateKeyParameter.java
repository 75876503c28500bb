/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.params;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;

public class SGRSAPrivateKeyParameter {
	private RSAPrivateCrtKeySpec mSpec;

	public SGRSAPrivateKeyParameter(BigInteger aModulus, BigInteger aPrivateExponent, BigInteger aPublicExponent,
			BigInteger aP, BigInteger aQ, BigInteger aDP, BigInteger aDQ, BigInteger aQInv) {
		mSpec = new RSAPrivateCrtKeySpec(aModulus, aPublicExponent, aPrivateExponent, aP, aQ, aDP, aDQ, aQInv);
	}

	public PrivateKey toKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(mSpec);
	}
}
