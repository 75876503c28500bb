package com.seltavel.vestweb.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class VestKeyRoundTripTest {
	private static final String DIR = "target/vestweb/test-keys";

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
		// VestKey keeps its pair in static fields: give the sample server its own back
		SampleServer.base();
		new VestKey("target/vestweb/vwcert");
	}

	@Test
	public void generatedPairEnvelopesAndEncrypts() throws Exception {
		SampleServer.resetConfig();
		VestKey.main(new String[] { DIR + "/a" });
		assertTrue(new File(DIR + "/a/pub.key").exists());

		VestKey aSender = new VestKey(DIR + "/a");
		byte[] aEnvelope = aSender.envelope();
		byte[] aCipher = aSender.encrypt("account=1&amount=100".getBytes("UTF-8"));

		VestKey aReceiver = new VestKey(DIR + "/a");
		assertEquals("account=1&amount=100", aReceiver.decrypt(new String(SGBase64.encode(aEnvelope)), new String(SGBase64.encode(aCipher))));
		assertArrayEquals(aSender.getKey(), aReceiver.getKey());
		assertTrue(aSender.getPubKeyHex().startsWith("30"));
	}

	@Test
	public void failurePaths() throws Exception {
		SampleServer.resetConfig();
		VestKey.main(new String[] { DIR + "/a" });
		VestKey.main(new String[] { DIR + "/b" });
		byte[] aEnvelope = new VestKey(DIR + "/a").envelope();

		// another pair's private key cannot open the envelope
		try {
			new VestKey(DIR + "/b").deEnvelope(aEnvelope);
			fail();
		} catch (VestWebException e) {
			assertEquals(VestWebError.ENV_DEENVELOPE_FAIL.getCode(), e.getErrorCode());
		}
		// an IV that is not 16 bytes
		VestKey aKey = new VestKey(DIR + "/a");
		aKey.envelope();
		aKey.setmIV("12345678".getBytes());
		try {
			aKey.encrypt("x".getBytes());
			fail();
		} catch (VestWebException e) {
			assertEquals(VestWebError.ENV_ENCRYPT_FAIL.getCode(), e.getErrorCode());
		}
		// a configured initialVector of the wrong length is refused, one of 16 is used
		VestWebConfig.getInstance().getEncrypt().set("initialVector", "short");
		assertEquals("1234567890123456", new String(new VestKey(DIR + "/a").getmIV()));
		VestWebConfig.getInstance().getEncrypt().set("initialVector", "abcdefghijklmnop");
		assertEquals("abcdefghijklmnop", new String(new VestKey(DIR + "/a").getmIV()));
		// no key files
		try {
			new VestKey(DIR + "/none");
			fail();
		} catch (VestWebException e) {
			assertEquals(VestWebError.ENV_PUBKEY_FILE_NOT_FOUND.getCode(), e.getErrorCode());
		}
	}
}
