/*
 * Runs a whole byte array through a given digest and returns the output in a buffer sized by
 * getDigestSize.
 */
package com.seltavel.bc.crypto.digests;

import com.seltavel.bc.crypto.Digest;

public class HASH {
	public static byte[] digest(byte[] src, Digest digest) {
		byte[] buf = new byte[digest.getDigestSize()];

		digest.update(src, 0, src.length);
		digest.doFinal(buf, 0);

		return buf;
	}
}
