/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.params;

public class SGRSAKeyGenParameter extends SGKeyGenParameter {
	private int mBits;
	private int mPublicExponent;

	public SGRSAKeyGenParameter(int aBits, int aPublicExponent) {
		mBits = aBits;
		mPublicExponent = aPublicExponent;
	}

	public int getBits() {
		return mBits;
	}

	public int getPublicExponent() {
		return mPublicExponent;
	}
}
