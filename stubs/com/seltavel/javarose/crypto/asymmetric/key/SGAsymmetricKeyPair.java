/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.asymmetric.key;

/**
 * RSA key pair; each key's encoding is PKCS#1 DER (RSAPublicKey / RSAPrivateKey).
 */
public class SGAsymmetricKeyPair {
	public static class SGAsymmetricKey {
		private byte[] mEncoded;

		SGAsymmetricKey(byte[] aEncoded) {
			mEncoded = aEncoded;
		}

		public byte[] getEncoded() {
			return mEncoded;
		}
	}

	private SGAsymmetricKey mPublicKey;
	private SGAsymmetricKey mPrivateKey;

	SGAsymmetricKeyPair(byte[] aPublicKey, byte[] aPrivateKey) {
		mPublicKey = new SGAsymmetricKey(aPublicKey);
		mPrivateKey = new SGAsymmetricKey(aPrivateKey);
	}

	public SGAsymmetricKey getPublicKey() {
		return mPublicKey;
	}

	public SGAsymmetricKey getPrivateKey() {
		return mPrivateKey;
	}
}
