/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose.crypto.asymmetric.key;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.params.SGKeyGenParameter;
import com.seltavel.javarose.crypto.params.SGRSAKeyGenParameter;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAKeyGenParameterSpec;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

public class SGRSAKeyPairGenerator {
	private SGRSAKeyGenParameter mParam;

	public void init(SGKeyGenParameter aParam) throws SGException {
		if (!(aParam instanceof SGRSAKeyGenParameter)) {
			throw new SGException("RSA key generation parameter expected");
		}
		mParam = (SGRSAKeyGenParameter) aParam;
	}

	public SGAsymmetricKeyPair generateKeyPair() throws SGException {
		try {
			KeyPairGenerator aGenerator = KeyPairGenerator.getInstance("RSA");
			aGenerator.initialize(new RSAKeyGenParameterSpec(mParam.getBits(), BigInteger.valueOf(mParam.getPublicExponent())));
			KeyPair aPair = aGenerator.generateKeyPair();
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) aPair.getPrivate();

			byte[] aPublic = new RSAPublicKey(k.getModulus(), k.getPublicExponent()).getEncoded();
			byte[] aPrivate = new RSAPrivateKey(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
					k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient()).getEncoded();
			return new SGAsymmetricKeyPair(aPublic, aPrivate);
		} catch (Exception e) {
			throw new SGException(e);
		}
	}
}
