/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.asymmetric;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;

import java.security.Key;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSAES-OAEP with the parameter's digest (for the hash and MGF1 alike).
 */
public class SGAsymmetricCipher {
	private SGRSACipherParameter mParam;

	public SGAsymmetricCipher(SGRSACipherParameter aParam) throws SGException {
		if (aParam.getEncType() != 2652) {
			throw new SGException("unsupported encryption type " + aParam.getEncType());
		}
		mParam = aParam;
	}

	public byte[] encrypt(SGRSAPublicKeyParameter aKey, byte[] aInput) throws SGException {
		try {
			return doFinal(Cipher.ENCRYPT_MODE, aKey.toKey(), aInput);
		} catch (Exception e) {
			throw new SGException(e);
		}
	}

	public byte[] decrypt(SGRSAPrivateKeyParameter aKey, byte[] aInput) throws SGException {
		try {
			return doFinal(Cipher.DECRYPT_MODE, aKey.toKey(), aInput);
		} catch (Exception e) {
			throw new SGException(e);
		}
	}

	private byte[] doFinal(int aOpMode, Key aKey, byte[] aInput) throws Exception {
		String aDigest = mParam.getDigestAlgorithm();
		Cipher aCipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
		aCipher.init(aOpMode, aKey, new OAEPParameterSpec(aDigest, "MGF1", new MGF1ParameterSpec(aDigest), PSource.PSpecified.DEFAULT));
		return aCipher.doFinal(aInput);
	}
}
