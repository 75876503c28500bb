/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.cipher;

import com.seltavel.javarose.SGException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric block cipher. Codes: 2113 AES; 2122 CBC; 2132 PKCS#5 padding; key size 0 = the key's own length.
 */
public class SGCipher {
	private String mTransformation;
	private int mKeySize;

	public SGCipher(int aAlgorithm, int aMode, int aPadding, int aKeySize) throws SGException {
		if (aAlgorithm != 2113 || aMode != 2122 || aPadding != 2132) {
			throw new SGException("unsupported cipher " + aAlgorithm + "/" + aMode + "/" + aPadding);
		}
		mTransformation = "AES/CBC/PKCS5Padding";
		mKeySize = aKeySize;
	}

	public byte[] encrypt(byte[] aInput, byte[] aKey, byte[] aIV) throws SGException {
		return doFinal(Cipher.ENCRYPT_MODE, aInput, aKey, aIV);
	}

	public byte[] decrypt(byte[] aInput, byte[] aKey, byte[] aIV) throws SGException {
		return doFinal(Cipher.DECRYPT_MODE, aInput, aKey, aIV);
	}

	private byte[] doFinal(int aOpMode, byte[] aInput, byte[] aKey, byte[] aIV) throws SGException {
		if (aKey == null || (mKeySize != 0 && aKey.length != mKeySize)) {
			throw new SGException("invalid key");
		}
		try {
			Cipher aCipher = Cipher.getInstance(mTransformation);
			aCipher.init(aOpMode, new SecretKeySpec(aKey, "AES"), new IvParameterSpec(aIV));
			return aCipher.doFinal(aInput);
		} catch (Exception e) {
			throw new SGException(e);
		}
	}
}
