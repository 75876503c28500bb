/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto;

import com.seltavel.javarose.SGException;

public class SGCrypto {
	private static int mOperationMode;

	public static void setOperationMode(int aMode) throws SGException {
		mOperationMode = aMode;
	}
}
