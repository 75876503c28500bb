/*
 * Manages an RSA key pair and a per-object symmetric session key for hybrid encryption. The
 * hex-encoded public and private keys are read from pub.key and pri.key into static fields shared
 * by every instance, while each instance holds its own session key mKey and IV mIV. envelope()
 * makes a random 16-byte mKey and RSA-encrypts it with the public key; deEnvelope() recovers mKey
 * with the private key; encrypt and decrypt then apply the symmetric cipher with mKey and mIV.
 * Overloads without a key argument need envelope or deEnvelope to run first, since mKey starts
 * null. main generates a new key pair and writes the two files.
 */
package com.seltavel.vestweb.enc;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.asymmetric.SGAsymmetricCipher;
import com.seltavel.javarose.crypto.asymmetric.key.SGAsymmetricKeyPair;
import com.seltavel.javarose.crypto.asymmetric.key.SGRSAKeyPairGenerator;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.crypto.params.SGKeyGenParameter;
import com.seltavel.javarose.crypto.params.SGRSACipherParameter;
import com.seltavel.javarose.crypto.params.SGRSAKeyGenParameter;
import com.seltavel.javarose.crypto.params.SGRSAPrivateKeyParameter;
import com.seltavel.javarose.crypto.params.SGRSAPublicKeyParameter;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import com.seltavel.javarose.standard.asn1.util.SGASN1Encoder;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.seltavel.javarose.util.SGRandom;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.io.IOException;

public class VestKey {
	/**
	 * Appended to the web application real path when no cert path is configured.
	 */
	public static final String DEFAULT_CERT_PATH = 	"/WEB-INF/vwcert/";	
	private static final String PUBKEY	=	"pub.key";
	private static final String PRIKEY	=	"pri.key";
	private static final String COMMAND_LINE_HELP	=	"usage : java -cp [VestWeb class path] com.seltavel.vestweb.enc.VestKey [keypair path]\n";	

	/**
	 * Static, so a load through any instance replaces the keys every instance uses; isLoad is set
	 * after a successful load(String) or by the hex-string constructor.
	 */
	private static byte[] privateKey = null; 
	private static byte[] publicKey = null;
	private static boolean isLoad = false;
	/**
	 * Session key, separate per instance; null until envelope or deEnvelope sets it.
	 */
	private byte[] mKey = null; 
	// default IV, replaced by the configured initial vector in setIV()
	private byte[] mIV = "1234567890123456".getBytes();
	
	public VestKey () throws VestWebException{
		// Reads the configured key files only while no key has been loaded; the IV is read from
		// config on every construction.
		if(isLoad==false) load();
		setIV();
	}
	
	public VestKey(String path) throws VestWebException {
		// Always reads from path, replacing the shared keys even when some were loaded before.
		load(path);
		setIV();
	}
	
	public VestKey(String pubKey, String priKey) {
		// A null or empty argument leaves that static key as it was, so a key from an earlier load
		// survives.
		if(pubKey != null && !pubKey.equals("")) publicKey  = SGHex.decode(pubKey);
		if(priKey != null && !priKey.equals("")) privateKey = SGHex.decode(priKey);
		
		// With both arguments empty and nothing loaded earlier, isLoad stays false and setIV is
		// skipped, so mIV keeps its default.
		if(publicKey != null || privateKey != null) {
			isLoad = true;
			setIV();
		}
	}
	
	public void load() throws VestWebException {
		VestWebConfig.getInstance();
		String vwpath = VestWebConfig.getCertRealPath();
		// A null or empty cert path falls back to the real path plus DEFAULT_CERT_PATH; real path
		// /app gives keyPath /app/WEB-INF/vwcert/.
		if(vwpath==null || vwpath.equals("")) {
			VestWebConfig.getInstance();
			String realpath = VestWebConfig.getRealPath();
			load(realpath + DEFAULT_CERT_PATH);
		}else{
			load(vwpath);
		}		
	}
	
	public void load(String keyPath) throws VestWebException {
		try {
			// keyPath /keys gives /keys/pub.key where the separator is /; the file holds hex text,
			// decoded to the DER bytes main writes.
			String pubKeyPath = keyPath + File.separator + PUBKEY;
			System.out.println("public key realPath : " + pubKeyPath);
			VestWebLog.debug("public key realPath : " + pubKeyPath);
			byte[] pub = Util.readFile(pubKeyPath);
			publicKey = SGHex.decode(pub);
			
		} catch (IOException e) {
			// A missing pub.key stops loading before pri.key is read, so neither static key
			// changes.
			throw new VestWebException(VestWebError.ENV_PUBKEY_FILE_NOT_FOUND," [" + keyPath + "]");			
		} 
		
		try {
			String priKeyPath = keyPath + File.separator + PRIKEY;
			System.out.println("private key realPath : " + priKeyPath);
			VestWebLog.debug("private key realPath : " + priKeyPath);
			byte[] pri = Util.readFile(priKeyPath);
			privateKey = SGHex.decode(pri);
		} catch (IOException e) {
			// Reached after publicKey was already replaced, so a missing pri.key leaves the new
			// public key beside the old private key and isLoad unchanged.
			throw new VestWebException(VestWebError.ENV_PRIKEY_FILE_NOT_FOUND," [" + keyPath + "]");
		} 
		isLoad = true;
	}
	
	public byte[] getKey() {
		// Returns the array itself, so changes by the caller alter this instance's session key.
		return mKey;
	}	
	
	private void setIV() {
		String iv =  VestWebConfig.getInstance().getEncrypt().getInitialVector();
		// A null or empty configured vector keeps the current mIV; only a 16-character value
		// replaces it, and any other length is logged as fatal without throwing, so construction
		// still completes with the old IV.
		if(iv != null && !iv.equals("")) {
			if(iv.length() == 16) {
				mIV = iv.getBytes();
				VestWebLog.debug("[VestKey] new iv set value : " + iv);
			}else {
				VestWebLog.fatal(null, new VestWebException(VestWebError.ENV_IV_INVALID_LENGTH));
			}
		}
		
	}
	
	
	/**
	 * 개인/공개키쌍을 생성한다.
	 * 
	 * @return  공개키쌍
	 */
	private static SGAsymmetricKeyPair genKeyPair() throws SGException{
		// bits is the RSA key size handed to SGRSAKeyGenParameter.
		int bits  = 2048;
	
		//generate key pair
		SGRSAKeyPairGenerator generator = new SGRSAKeyPairGenerator();
		SGKeyGenParameter param = new SGRSAKeyGenParameter(bits, 65537);
		generator.init(param);
		return generator.generateKeyPair();
	}

	/**
	 * 키영역을 SubjectPublicKeyInfo형식으로 인코드한다.
	 * @param publicKey - 공개키영역
	 * @return SubjectPublicKeyInfo 형식의 인코드 결과 
	 * @throws IOException 입출력예외
	 */
	private static byte[] encodeSubjectPublicKeyInfo(byte[] publicKey)throws IOException{
		SubjectPublicKeyInfo publicKeyInfo = null;		
		// Wraps the bare DER RSA public key in an X.509 SubjectPublicKeyInfo with the
		// rsaEncryption identifier and NULL parameters, the form getPubKeyHex publishes.
		publicKeyInfo = new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption,DERNull.INSTANCE), publicKey);	
		return publicKeyInfo.getEncoded();
	}
	
	/**
	 * SubjectPublicKeyInfo형식을 디코드한다.
	 * @param subjectPublicKeyInfo 디코드대상 SubjectPublicKeyInfo
	 * @return 디코드 결과
	 * @throws IOException 입출력예외
	 */
	private static byte[] decodeSubjectPublicKeyInfo(byte[] subjectPublicKeyInfo) throws IOException {
		SubjectPublicKeyInfo publicKeyInfo = null;
		ASN1Sequence aPublicKeyInfoSeq = null;	
		
		// Parses the bytes into an ASN1Sequence; the return value is the inner RSA public key DER,
		// so this undoes encodeSubjectPublicKeyInfo.
		aPublicKeyInfoSeq = SGASN1Encoder.encodeSequence(subjectPublicKeyInfo);
		publicKeyInfo = SubjectPublicKeyInfo.getInstance(aPublicKeyInfoSeq);
		return publicKeyInfo.getPublicKey().getEncoded();
	}
	
	/*****************************envelope / deEnvelope*******************************/
	/**
	 * 저장된 공개키로 새 랜덤 키에 대한 envelope 처리
	 * @return	envelope 처리된 암호화 KEY
	 */	
	public byte[] envelope() throws VestWebException {
		// Uses the shared static public key loaded from pub.key.
		return this.envelope(publicKey);
	}
	
	/**
	 * 입력한 공개키로 새 랜덤 키에 대한 envelope 처리
	 * @param publicKeyByte 공개키
	 * @return envelope 처리된 암호화 KEY 
	 */
	public byte[] envelope(byte[] publicKeyByte)  throws VestWebException {
		byte[] encryptedKey = null;
		ASN1Sequence aPublicKeySeq = null;
		
		SGAsymmetricCipher aCipher = null;
		SGDigest digest = null;
		SGRSACipherParameter cipherParam = new SGRSACipherParameter();
		
		try {
			// mKey is replaced before RSA runs, so a later failure still leaves this instance
			// holding a new key; each call makes a different key, so only the latest returned
			// value matches mKey.
			mKey = SGRandom.getRandom(16);
		} catch (SGException e) {
			throw new VestWebException(VestWebError.ENV_RANDOM_KEY_GENERATE_FAIL, " [" + e.getMessage() + "]");
		}
		
		try {
			digest = new SGDigest(2260);
			// deEnvelope sets the same encryption type but no digest.
			cipherParam.setEncType(2652); 		
			
			//공개키 복원
			aPublicKeySeq = SGASN1Encoder.encodeSequence(publicKeyByte);
			RSAPublicKeyStructure publicKeyStr = RSAPublicKeyStructure.getInstance(aPublicKeySeq);
			SGRSAPublicKeyParameter rsaPublicKey = new SGRSAPublicKeyParameter(publicKeyStr.getModulus(), publicKeyStr.getPublicExponent());
						
			cipherParam.setDigest(digest);
			
			aCipher = new SGAsymmetricCipher(cipherParam);		
			encryptedKey = aCipher.encrypt(rsaPublicKey, mKey);
			
			return encryptedKey;
		} catch (SGException e) {
			throw new VestWebException(VestWebError.ENV_ENVELOPE_FAIL, " [" + e.getMessage() + "]");
		} catch (IOException e) {
			throw new VestWebException(VestWebError.ENV_NOT_VALID_DATA, " [publicKeyByte is not valid]");
		}						
	}
	

	public void deEnvelope(byte[] input) throws VestWebException {
		// Uses the shared static private key loaded from pri.key.
		this.deEnvelope(input, privateKey);
	}
	
	public void deEnvelope(byte[] input, byte[] privateKeyByte) throws VestWebException {
		ASN1Sequence aPrivateKeySeq = null;
		
		SGAsymmetricCipher aCipher = null;
		SGRSACipherParameter cipherParam = new SGRSACipherParameter();
		
		try {
			cipherParam.setEncType(2652); 
			
			//개인키 복원
			aPrivateKeySeq = SGASN1Encoder.encodeSequence(privateKeyByte);
			
			// privateKeyByte must be a PKCS#1 RSAPrivateKey structure; all eight of its numbers go
			// into the cipher parameter.
			RSAPrivateKeyStructure privateKeyStr = RSAPrivateKeyStructure.getInstance(aPrivateKeySeq);
			SGRSAPrivateKeyParameter rsaPrivateKey = new SGRSAPrivateKeyParameter(privateKeyStr.getModulus(), privateKeyStr.getPrivateExponent(), privateKeyStr.getPublicExponent(), privateKeyStr.getPrime1(), privateKeyStr.getPrime2(), privateKeyStr.getExponent1(), privateKeyStr.getExponent2(), privateKeyStr.getCoefficient());
			aCipher = new SGAsymmetricCipher(cipherParam);		
			
			// On success mKey becomes the recovered session key used by the key-less encrypt and
			// decrypt overloads; on failure mKey keeps its previous value.
			mKey = aCipher.decrypt(rsaPrivateKey, input);
		} catch (SGException e) {
			throw new VestWebException(VestWebError.ENV_DEENVELOPE_FAIL, " [" + e.getMessage() + "]");
		} catch (IOException e) {
			throw new VestWebException(VestWebError.ENV_NOT_VALID_DATA, " [input or publicKeyByte is not valid]");
		}
	}

	/********************************* encrypt/decrypt ************************************/	
	public String encrypt(String input) throws VestWebException {				
		// getBytes here and new String in decrypt(String, String) both use the platform default
		// charset; the ciphertext comes back as Base64 text.
		return new String(SGBase64.encode(this.encrypt(input.getBytes(), mKey,mIV)));
	}
	
	public byte[] encrypt(byte[] input) throws VestWebException {				
		return this.encrypt(input, mKey, mIV);
	}
	
	public byte[] encrypt(byte[] input, byte[] key) throws VestWebException {
		return this.encrypt(input, key, mIV);
	}
	
	public byte[] encrypt(byte[] input, byte[] key, byte[] iv) throws VestWebException {
		byte[] result = null;
		
		try {
			// symmetric block cipher: algorithm, mode, padding and key size codes
			SGCipher cipherCore = new SGCipher(2113, 2122, 2132, 0);
			
			// A new SGCipher is built per call, so no cipher state carries between calls; mKey
			// from envelope is 16 bytes and an accepted IV is 16 characters.
			result = cipherCore.encrypt(input, key, iv);
			
		} catch (SGException e) {
			throw new VestWebException(VestWebError.ENV_ENCRYPT_FAIL, " [" + e.getMessage() + "]");
		}
		
		return result;
	}
	
	
	public String decrypt(String env, String enc) throws VestWebException {
			
		String result = "";			
		// env is the Base64 session key wrapped by a matching envelope and enc the Base64 data
		// encrypted under it; deEnvelope runs first because decrypt(byte[]) reads the mKey it
		// sets.
		deEnvelope(SGBase64.decode(env));
		result = new String(decrypt(SGBase64.decode(enc)));
		
		return result;
	}
	
	public byte[] decrypt(byte[] input) throws VestWebException {
		return decrypt(input, this.mKey, this.mIV);
	}	
	
	public byte[] decrypt(byte[] input, byte[] key) throws VestWebException {
		return decrypt(input, key, this.mIV);
	}	
	/**
	 * key and iv must equal those used to encrypt; cipher failures are rethrown as
	 * ENV_DECRYPT_FAIL.
	 */
	public byte[] decrypt(byte[] input, byte[] key, byte[] iv) throws VestWebException {
		byte[] result = null;
		
		try {
			// same cipher settings as encrypt
			SGCipher cipherCore = new SGCipher(2113, 2122, 2132, 0);
			
			result = cipherCore.decrypt(input, key, iv);
			
		} catch (SGException e) {
			throw new VestWebException(VestWebError.ENV_DECRYPT_FAIL, " [" + e.getMessage() + "]");
		}
		return result;
	}
	
	public String getPubKeyHex() {
		String pubHex = "";
		try {
			// Hex of the SubjectPublicKeyInfo form; if encoding throws IOException the result is
			// the empty string, not an error.
			pubHex = new String(SGHex.encode(encodeSubjectPublicKeyInfo(publicKey)));
		} catch (IOException e) {
			
		}
		return pubHex;
	}
	
	public byte[] getmIV() {
		return mIV;
	}

	public void setmIV(byte[] mIV) {
		// Unlike setIV, no length check is made.
		this.mIV = mIV;
	}

	public String writePubKeyScript(String var) {
		StringBuffer sb = new StringBuffer();
		sb.append("<script>\n");
		// var is inserted as given as the JavaScript variable name; var pk yields <script>, then
		// var pk = '<hex>';, then </script>, each on its own line.
		sb.append("var " + var + " = '" + getPubKeyHex() + "';");
		sb.append("\n");
		sb.append("</script>\n");
		return sb.toString();
	}
	
	
	
	public static void main(String args[]){
		// The first argument is the directory for the key files; without it, usage is printed and
		// main returns.
		if (args.length < 1) {
			System.out.println(COMMAND_LINE_HELP);
			return;
		}
		
		String keypairPath = args[0];
		SGAsymmetricKeyPair keyPair = null;
		
		try {			
			keyPair = genKeyPair();
			
			System.out.println(" ========================== Gen RSA Key ======================== ");
			System.out.println("private Key :" + new String(SGHex.encode(keyPair.getPrivateKey().getEncoded())));
			System.out.println("public Key :" + new String(SGHex.encode(keyPair.getPublicKey().getEncoded())));
			System.out.println(" =============================================================== ");
			
			System.out.println(" ========================== En/Decode PublicKey ======================== ");
			// Round-trips the public key through SubjectPublicKeyInfo and prints the result, so
			// the two printed public keys can be compared.
			byte[] subjectPublicKeyInfo = encodeSubjectPublicKeyInfo(keyPair.getPublicKey().getEncoded());
			System.out.println("subjectPublicKeyInfo :" + new String(SGHex.encode(subjectPublicKeyInfo)));
			byte[] pubKey = decodeSubjectPublicKeyInfo(subjectPublicKeyInfo);
			System.out.println("public Key :" + new String(SGHex.encode(pubKey)));
			System.out.println(" =============================================================== ");
			
			// Writes hex text, the format load(String) decodes; pub.key is written first, so a
			// failure on the second save can leave only pub.key.
			Util.saveFile(keypairPath + File.separator + PUBKEY, SGHex.encode(keyPair.getPublicKey().getEncoded()));
			Util.saveFile(keypairPath + File.separator + PRIKEY, SGHex.encode(keyPair.getPrivateKey().getEncoded()));
			
			
		} catch (SGException e) {
			// Errors are printed and main ends without rethrowing them.
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
