/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.standard.asn1.x509;

import java.math.BigInteger;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

/**
 * PKCS#1 RSAPublicKey (modulus, public exponent).
 */
public class PublicKeyStructure {
	private RSAPublicKey mKey;

	private PublicKeyStructure(RSAPublicKey aKey) {
		mKey = aKey;
	}

	public static PublicKeyStructure getInstance(Object aObject) {
		return new PublicKeyStructure(RSAPublicKey.getInstance(aObject));
	}

	public BigInteger getModulus() {
		return mKey.getModulus();
	}

	public BigInteger getPublicExponent() {
		return mKey.getPublicExponent();
	}
}
