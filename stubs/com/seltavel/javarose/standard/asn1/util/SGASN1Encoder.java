/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.standard.asn1.util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;

public class SGASN1Encoder {
	/**
	 * DER bytes of a SEQUENCE back to its object.
	 */
	public static ASN1Sequence encodeSequence(byte[] aEncoded) throws IOException {
		try {
			return ASN1Sequence.getInstance(aEncoded);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
