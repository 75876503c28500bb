package com.seltavel.vestweb.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;
import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.obfuscate.VestWebObfuscator;
import com.seltavel.vestweb.operation.VestWebOutputStream;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SecuriptWriterTest {

	@Before
	public void load() throws Exception {
		SampleServer.resetConfig();
	}

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
	}

	/** Runs a script with node; its standard output. */
	static String node(String aScript) throws Exception {
		File aFile = File.createTempFile("secuript", ".js");
		Util.saveFile(aFile.getPath(), aScript.getBytes("UTF-8"));
		Process aProcess = new ProcessBuilder("node", aFile.getPath()).redirectErrorStream(true).start();
		String aOut = new Scanner(aProcess.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(aOut, 0, aProcess.waitFor());
		return aOut;
	}

	@Test
	public void pregeneratedSecuriptReadsBackAndRuns() throws Exception {
		assertTrue(new SecuriptWriter(null).pregenerate());
		SecuriptInfo aInfo = new SecuriptReader(VestWebConfig.getInstance()).readSecuript(4);

		assertTrue(aInfo.getScriptID().matches("[A-Za-z][A-Za-z0-9]{15}"));
		assertTrue(aInfo.getRandomURL().matches("[A-Za-z0-9]{16}\\.vw"));
		assertTrue(aInfo.getServerHash().matches("[0-9a-f]{64}"));
		String aScript = aInfo.getPregenedSecuript();
		assertFalse(aScript.contains("@@"));
		assertFalse(aScript.contains("\n"));
		assertTrue(aScript.trim().endsWith("})();"));

		// the joined script runs, and its _vwDecode undoes VestWebObfuscator.encrypt under this server hash
		byte[] aPage = "<p>Hello, \uc548\ub155 obfuscated world</p>".getBytes("UTF-8");
		String aEncrypted = VestWebObfuscator.encrypt(aPage, aInfo.getServerHash().getBytes(), 0, 0, aPage.length, 0, "UTF-8");
		String aOut = node("var document = { readyState: 'loading' }, window = { addEventListener: function () {} };\n"
				+ aScript + "\nconsole.log(" + aInfo.getScriptID() + ".url);\nconsole.log(_vwDecode('" + aEncrypted + "'));");
		assertEquals(aInfo.getRandomURL() + "\n" + new String(aPage, "UTF-8") + "\n", aOut);
	}

	@Test
	public void submitFilesAreReadFromTheSubmitPath() throws Exception {
		Util.saveFile("target/vestweb/submit/1/vs000000000", "submit".getBytes("UTF-8"));
		assertEquals("submit" + Util.LINE_SEPERATOR, new SecuriptReader(VestWebConfig.getInstance()).readSubmit(0));
	}

	@Test
	public void pregenerateFailsWithoutItsTemplate() throws Exception {
		VestWebConfig.getInstance().getGeneral().set("securiptPath", "no/such/secuript.js");
		assertFalse(new SecuriptWriter(null).pregenerate());
		VestWebConfig.getInstance().getGeneral().set("securiptPath", "src/main/webapp/WEB-INF/secuript/secuript.js");
		VestWebConfig.getInstance().getSecuript().getOverlayDetect().set("scriptPath", "no/such/overlay.js");
		assertFalse(new SecuriptWriter(null).pregenerate());
	}

	@Test
	public void separationWritesACopyPerEntry() throws Exception {
		VestWebConfig.getInstance().getSeparationPattern().set("mode", "1");
		assertTrue(new SecuriptWriter(null).pregenerate());
		assertTrue(new File("target/vestweb/pregen/mac/1/vw000000004").exists());
	}

	@Test
	public void scannerReportsScriptsAndAppendsProtectionCode() throws Exception {
		final List<String> aFound = new ArrayList<String>();
		ScriptScannerDelegate aDelegate = new ScriptScannerDelegate("ID") {
			public void linkFound(String src, String option) {
				aFound.add("link " + src + " " + option);
			}

			public void inlineFound(String text, String option) {
				aFound.add("inline " + text + " " + option);
			}

			public String getProtectionCode() {
				return "/*P*/";
			}
		};
		ScriptScanner aScanner = new ScriptScanner(new StringReader(
				"<html><SCRIPT src='a.js' vestweb=\"exclude\"></SCRIPT><p>x</p><script type=\"text/javascript\">var a = 1;</script></html>"),
				aDelegate);
		aScanner.yylex();
		assertEquals("[link a.js exclude, inline var a = 1; ]", aFound.toString());
		assertEquals("<html><SCRIPT src='a.js' vestweb=\"exclude\"></SCRIPT><p>x</p><script type=\"text/javascript\">var a = 1;/*P*/</script></html>",
				aScanner.getSource());
	}

	private static String sha256(String aText) throws Exception {
		return Util.toHexString(HASH.digest(aText.getBytes("UTF-8"), new SHA256Digest()));
	}

	@Test
	public void outputStreamHandsTheScriptHashesToTheSecuript() throws Exception {
		assertTrue(new SecuriptWriter(null).pregenerate());
		SecuriptInfo aInfo = new SecuriptReader(VestWebConfig.getInstance()).readSecuript(0);
		String aPage = "<html><body><script src=\"app.js\"></script><script>var a = 1;\r\n</script></body></html>";
		String aHashes = "})(['" + sha256("app.js") + "'],['" + sha256("var a = 1;\n") + "']);";

		for (boolean aInsertMode : new boolean[] { false, true }) {
			ByteArrayOutputStream aOut = new ByteArrayOutputStream();
			VestWebOutputStream aStream = new VestWebOutputStream(aOut, aInsertMode);
			aStream.write(aPage.getBytes("UTF-8"));
			aStream.flushStreamWithSecuript(aInfo, "UTF-8");
			String aResult = aOut.toString("UTF-8");

			assertTrue(aResult.contains(aHashes));
			assertTrue(aResult.contains("var a = 1;\r\n;(function(){function f(){if(document.readyState=='complete'){try {" + aInfo.getScriptID() + "}"));
			assertTrue(aResult.indexOf("A" + aInfo.getScriptID() + "();") > aResult.indexOf(aHashes));
		}
	}
}
