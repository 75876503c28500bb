/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.util.encoders;

import org.bouncycastle.util.encoders.Base64;

public class SGBase64 {
	public static byte[] encode(byte[] aData) {
		return Base64.encode(aData);
	}

	public static byte[] decode(String aData) {
		return Base64.decode(aData);
	}
}
