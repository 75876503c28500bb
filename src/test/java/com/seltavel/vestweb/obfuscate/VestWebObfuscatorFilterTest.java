package com.seltavel.vestweb.obfuscate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.client.VestWebClient;
import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.SampleServer.Answer;
import com.seltavel.vestweb.SampleServer.Client;
import com.seltavel.vestweb.capsule.VestAjax;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.operation.VestWebOutputStream;
import com.seltavel.vestweb.script.SecuriptInfo;
import com.seltavel.vestweb.script.SecuriptReader;
import com.seltavel.vestweb.script.SecuriptWriter;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Test;

/**
 * Obfuscated submits (g/b, built by VestAjax.responseCapsule, the mirror of VestWebRequest.decrypt)
 * through VestWebObfuscatorFilter (/obf/echo, answers with a capsule) and VestWebFilter (/index.jsp).
 */
public class VestWebObfuscatorFilterTest {

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
	}

	private static Answer submit(Client aClient, String aPath, String aKey, String aText, boolean aJson) throws Exception {
		String aCapsule = VestAjax.responseCapsule(aKey, aText);
		if (aJson) {
			return aClient.send("POST", aPath, "application/json", aCapsule);
		}
		JSONObject aGB = (JSONObject) new JSONParser().parse(aCapsule);
		return aClient.send("POST", aPath, "application/x-www-form-urlencoded",
				"g=" + URLEncoder.encode((String) aGB.get("g"), "UTF-8") + "&b=" + URLEncoder.encode((String) aGB.get("b"), "UTF-8"));
	}

	private static Client withSession() throws Exception {
		Client aClient = new Client();
		aClient.get("/obf/echo");
		return aClient;
	}

	private static String sessionKey(Client aClient) {
		return aClient.sessionId().replaceAll("\\.node0$", "");
	}

	@Test
	public void submitIsDecryptedAndAnsweredWithACapsule() throws Exception {
		Client aClient = withSession();
		String aKey = sessionKey(aClient);
		String aEcho = VestWebClient.openCapsule(aKey, submit(aClient, "/obf/echo", aKey, "account=12-34&amount=100", false).body);
		assertTrue(aEcho.startsWith("vest=on\n"));
		assertTrue(aEcho.contains("account=[12-34]\namount=[100]\n"));

		aEcho = VestWebClient.openCapsule(aKey, submit(aClient, "/obf/echo", aKey, "{\"amount\":\"100\"}", true).body);
		assertTrue(aEcho.contains("body={\"amount\":\"100\"}"));

		// autoDecrypt 2: the configured key, else the VestKey public key
		VestWebConfig.getInstance().getObfuscate().set("autoDecrypt", "2");
		VestWebConfig.getInstance().getObfuscate().set("obfuscationKey", "sample-key");
		aEcho = VestWebClient.openCapsule("sample-key", submit(aClient, "/obf/echo", "sample-key", "amount=7", false).body);
		assertTrue(aEcho.contains("amount=[7]"));
		VestWebConfig.getInstance().getObfuscate().set("obfuscationKey", "");
		String aPubKey = new VestKey().getPubKeyHex();
		aEcho = VestWebClient.openCapsule(aPubKey, submit(aClient, "/obf/echo", aPubKey, "amount=8", false).body);
		assertTrue(aEcho.contains("amount=[8]"));
	}

	@Test
	public void wrongKeyMarksFailAndIsAnsweredPlain() throws Exception {
		Client aClient = withSession();
		Answer aAnswer = submit(aClient, "/obf/echo", "not-the-session", "amount=100", false);
		assertTrue(aAnswer.body.startsWith("vest=fail\n"));
		assertFalse(aAnswer.body.contains("amount=[100]"));

		// g without b leaves the body to the application
		aAnswer = aClient.send("POST", "/obf/echo?g=x", "application/json", "{\"amount\":\"1\"}");
		assertTrue(aAnswer.body, aAnswer.body.contains("body={\"amount\":\"1\"}"));
	}

	@Test
	public void randomUrlUnderTheFilter() throws Exception {
		Client aClient = new Client();
		assertEquals("0:", aClient.get("/obf/r.vw?mode=audit&err=0").body);
		assertEquals(404, aClient.get("/obf/r.vw").status);
	}

	@Test
	public void vestWebFilterDecryptsSubmitsToPages() throws Exception {
		Client aClient = new Client();
		aClient.get("/index.jsp");
		Answer aPage = submit(aClient, "/index.jsp", sessionKey(aClient), "account=1&amount=4321", false);
		assertTrue(aPage.body.contains("Last amount: <span id=\"last\">4321</span>"));
	}

	private static String flush(String aPage, SecuriptInfo aInfo) throws Exception {
		ByteArrayOutputStream aOut = new ByteArrayOutputStream();
		VestWebOutputStream aStream = new VestWebOutputStream(aOut, true);
		aStream.write(aPage.getBytes("UTF-8"));
		aStream.flushStreamWithSecuript(aInfo, "UTF-8");
		return aOut.toString("UTF-8");
	}

	@Test
	public void pagesWithoutBodyOrHtmlTagsGetTheSecuript() throws Exception {
		new SecuriptWriter(null).pregenerate();
		SecuriptInfo aInfo = new SecuriptReader(VestWebConfig.getInstance()).readSecuript(0);
		String aCall = "A" + aInfo.getScriptID() + "();";
		VestWebConfig.getInstance().getObfuscate().set("useCustomTag", "true");
		String aPage = flush("<p>a</p><vestweb><p>secret</p></vestweb><p>b</p>", aInfo);
		assertFalse(aPage.contains("secret"));
		assertTrue(aPage.indexOf(aCall) > aPage.indexOf("<p>b</p>"));

		VestWebConfig.getInstance().getObfuscate().set("useCustomTag", "false");
		VestWebConfig.getInstance().getObfuscate().set("autoEncMode", "1");
		aPage = flush("<p>plain</p>", aInfo);
		assertTrue(aPage.startsWith("<p>plain</p>"));
		assertTrue(aPage.contains(aCall));
	}

	@Test
	public void mainObfuscatesAPage() throws Exception {
		new SecuriptWriter(null).pregenerate();
		String aIn = "target/vestweb/obf-in.html";
		String aOut = "target/vestweb/obf-out.html";
		Util.saveFile(aIn, "<html><body><p>plain secret</p><vestweb><p>first secret</p></vestweb><i>x</i><vestweb><p>second secret</p></vestweb></body></html>".getBytes("UTF-8"));
		VestWebObfuscator.main(new String[] { SampleServer.CONF, aIn, aOut, "UTF-8" });
		String aPage = new String(Util.readFile(aOut), "UTF-8");
		assertTrue(aPage.contains("plain secret"));
		assertFalse(aPage.contains("first secret") || aPage.contains("second secret"));
		assertTrue(aPage.contains("var _vc = \""));
		assertTrue(aPage.contains("VestWrite(\""));
		assertTrue(aPage.indexOf("<i>x</i>") < aPage.indexOf("VestWrite(\""));

		PrintStream aStdout = System.out;
		ByteArrayOutputStream aPrinted = new ByteArrayOutputStream();
		System.setOut(new PrintStream(aPrinted));
		try {
			VestWebObfuscator.main(new String[] { SampleServer.CONF });
		} finally {
			System.setOut(aStdout);
		}
		assertTrue(aPrinted.toString().contains("usage : java -cp [vestweb jar] VestWebObfuscator"));
	}
}
