package com.seltavel.vestweb.enc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.SampleServer.Answer;
import com.seltavel.vestweb.SampleServer.Client;
import com.seltavel.vestweb.config.VestWebConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * VestKeyFilter (/enc/echo) and VestServlet (/vest) in Jetty, with _ev/_ec made from the server's public key.
 */
public class VestKeyFilterTest {
	private VestKey mKey;
	private String mEv;

	@Before
	public void envelope() throws Exception {
		SampleServer.base();
		mKey = new VestKey("target/vestweb/vwcert");
		mEv = new String(SGBase64.encode(mKey.envelope()));
	}

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
	}

	private String ec(String aText) throws Exception {
		return new String(SGBase64.encode(mKey.encrypt(aText.getBytes("UTF-8"))));
	}

	private String open(Answer aAnswer) throws Exception {
		return new String(mKey.decrypt(SGBase64.decode(aAnswer.body.trim())), "UTF-8");
	}

	private static String enc(String aText) throws Exception {
		return URLEncoder.encode(aText, "UTF-8");
	}

	private Answer postForm(String aPath, String aEv, String aEc) throws Exception {
		return new Client().send("POST", aPath, "application/x-www-form-urlencoded", "_ev=" + enc(aEv) + "&_ec=" + enc(aEc));
	}

	private Answer postJson(String aPath, String aEv, String aEc) throws Exception {
		JSONObject aJson = new JSONObject();
		aJson.put("_ev", aEv);
		aJson.put("_ec", aEc);
		return new Client().send("POST", aPath, "application/json", aJson.toJSONString());
	}

	@Test
	public void filterDecryptsFormAndJsonAndEncryptsTheAnswer() throws Exception {
		String aEcho = open(postForm("/enc/echo", mEv, ec("account=12-34&amount=100")));
		assertTrue(aEcho.startsWith("vest=on\n"));
		assertTrue(aEcho.contains("account=[12-34]\namount=[100]\n"));
		assertFalse(aEcho.contains("_ec"));

		aEcho = open(postJson("/enc/echo", mEv, ec("{\"amount\":\"100\"}")));
		assertTrue(aEcho.contains("body={\"amount\":\"100\"}"));

		// the parameter names of <Encrypt envParam encParam>
		VestWebConfig.getInstance().getEncrypt().set("envParam", "env");
		VestWebConfig.getInstance().getEncrypt().set("encParam", "enc");
		aEcho = open(new Client().send("POST", "/enc/echo", "application/x-www-form-urlencoded", "env=" + enc(mEv) + "&enc=" + enc(ec("amount=9"))));
		assertTrue(aEcho, aEcho.startsWith("vest=on\n"));
		assertTrue(aEcho.contains("amount=[9]\n"));
	}

	@Test
	public void filterMarksWhatDoesNotDecryptAndPassesGet() throws Exception {
		String aEcho = open(postForm("/enc/echo", mEv, "AAAAAAAAAAAAAAAAAAAAAA=="));
		assertTrue(aEcho.startsWith("vest=fail\n"));
		assertFalse(aEcho.contains("amount"));

		Answer aGet = new Client().get("/enc/echo?amount=5");
		assertTrue(aGet.body.contains("vest=null\n"));
		assertTrue(aGet.body.contains("amount=[5]"));

		// an envelope without its data leaves the body to the application
		Answer aJson = new Client().send("POST", "/enc/echo?_ev=" + enc(mEv), "application/json", "{\"amount\":\"1\"}");
		assertTrue(aJson.body, aJson.body.contains("body={\"amount\":\"1\"}"));
	}

	@Test
	public void servletAnswersBothForms() throws Exception {
		String aEcho = URLDecoder.decode(open(postForm("/vest", mEv, ec(enc("PARAM1=a b&PARAM2=2==")))), "UTF-8");
		assertTrue(aEcho, aEcho.contains("\"PARAM1\":\"a b\""));
		assertTrue(aEcho.contains("\"PARAM2\":\"2==\""));

		aEcho = URLDecoder.decode(open(postJson("/vest", enc(mEv), enc(ec(enc("hello servlet"))))), "UTF-8");
		assertEquals("hello servlet", aEcho);
	}
}
