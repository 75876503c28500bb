/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Hex;

/**
 * Hex text, lowercase.
 */
public class SGHex {
	public static byte[] encode(byte[] aData) {
		return Hex.encode(aData);
	}

	public static byte[] decode(String aData) {
		return Hex.decode(aData);
	}

	public static byte[] decode(byte[] aData) {
		return Hex.decode(aData);
	}
}
