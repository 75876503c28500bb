package com.seltavel.vestweb.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.SampleServer.Client;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.util.Util;

import java.io.File;
import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin modes at the random URL, with reqValue under the admin token, on a copy of the sample configuration.
 */
public class AdminCommandsTest {
	private static final String TOKEN = "change-this-admin-token";
	private static final String DIR = "target/vestweb/admin";
	private static final String CONF = DIR + "/vestweb_conf.xml";

	private VestWebConfig mOriginal;
	private Client mClient;

	@Before
	public void copyConfig() throws Exception {
		SampleServer.base();
		mOriginal = VestWebConfig.getInstance();
		for (File aOld : new File(DIR).listFiles() == null ? new File[0] : new File(DIR).listFiles()) {
			aOld.delete();
		}
		String aText = new String(Util.readFile(SampleServer.CONF), "UTF-8").replace("target/vestweb/pregen", DIR + "/pregen");
		Util.saveFile(CONF, aText.getBytes("UTF-8"));
		mOriginal.load(CONF, VestWebConfig.FLAG_NO_LOG);
		mClient = new Client();
	}

	@After
	public void restore() throws Exception {
		VestWebConfig.changeInstance(mOriginal);
		SampleServer.resetConfig();
	}

	private String admin(String aPath, String aToken, String aMode, String aValue) throws Exception {
		return mClient.send("POST", aPath, "application/x-www-form-urlencoded",
				"mode=" + aMode + "&reqValue=" + URLEncoder.encode(EncData.encrypt(aToken, aValue), "UTF-8")).body;
	}

	private String admin(String aMode, String aValue) throws Exception {
		return admin("/adm.vw", TOKEN, aMode, aValue);
	}

	@Test
	public void readAndWriteTheConfiguration() throws Exception {
		String aAnswer = admin("readConf", "readConf");
		assertTrue(aAnswer.startsWith("0:"));
		String aXml = EncData.decrypt(TOKEN, aAnswer.substring(2));
		assertEquals(new String(Util.readFile(CONF), "UTF-8"), aXml);

		aXml = aXml.replace("errorUrl=\"/error.jsp\"", "errorUrl=\"/blocked.jsp\"");
		assertEquals("0:", admin("writeConf", aXml));
		assertTrue(new File(CONF + "." + Util.getNowTime("yyyyMMdd")).exists());
		String aWritten = new String(Util.readFile(CONF), "UTF-8");
		assertTrue(aWritten.contains("errorUrl=\"/blocked.jsp\""));
		assertTrue(aWritten.contains("pregenSequence=\"2\""));
		assertTrue(aWritten.contains("startCustomTag=\"&lt;vestweb>\""));
		assertTrue(new File(DIR + "/pregen/2/vw000000004").exists());
		assertTrue(mClient.get("/index.jsp").body.contains("errorUrl: '/blocked.jsp'"));

		// the configuration still names its own file: read it back and write it again
		aAnswer = admin("readConf", "readConf");
		assertTrue(aAnswer, aAnswer.startsWith("0:"));
		assertTrue(EncData.decrypt(TOKEN, aAnswer.substring(2)).contains("errorUrl=\"/blocked.jsp\""));
		assertEquals("0:", admin("writeConf", aWritten.replace("errorUrl=\"/blocked.jsp\"", "errorUrl=\"/error.jsp\"")));
		assertTrue(new String(Util.readFile(CONF), "UTF-8").contains("errorUrl=\"/error.jsp\""));
	}

	@Test
	public void pregenAndReload() throws Exception {
		assertEquals("0:", admin("pregen", "pregen"));
		String aFirst = new String(Util.readFile(DIR + "/pregen/1/vw000000000"), "UTF-8");
		assertEquals("0:", admin("pregen", "pregen"));
		assertNotEquals(aFirst, new String(Util.readFile(DIR + "/pregen/1/vw000000000"), "UTF-8"));

		Util.saveFile(CONF, new String(Util.readFile(CONF), "UTF-8").replace("checkProxy=\"false\"", "checkProxy=\"true\"").getBytes("UTF-8"));
		assertFalse(VestWebConfig.getInstance().getGeneral().getCheckProxy());
		assertEquals("0:", admin("reload", "reload"));
		assertTrue(VestWebConfig.getInstance().getGeneral().getCheckProxy());
	}

	@Test
	public void ignoredSessions() throws Exception {
		Client aUser = new Client();
		assertTrue(aUser.get("/index.jsp").body.contains("<script type='text/javascript' id='"));
		String aSession = aUser.cookie.substring("JSESSIONID=".length());

		assertEquals("0:true", admin("putsession", aSession));
		assertEquals("0:true", admin("/obf/adm.vw", TOKEN, "issession", aSession));
		assertEquals("0:[" + aSession + "]", admin("getsession", "getsession"));
		assertFalse(aUser.get("/index.jsp").body.contains("<script type='text/javascript' id='"));
		assertEquals("0:true", admin("delsession", aSession));
		assertEquals("0:false", admin("issession", aSession));
		assertTrue(aUser.get("/index.jsp").body.contains("<script type='text/javascript' id='"));
		admin("putsession", aSession);
		assertEquals("0:true", admin("delallsession", "delallsession"));
		assertEquals("0:[]", admin("getsession", "getsession"));
		// the answers above leave the other modes' answers alone
		assertEquals("0:", mClient.get("/adm.vw?mode=audit&err=0").body);
	}

	@Test
	public void wrongTokenOrCommandGetsAnErrorCode() throws Exception {
		String aDecryptFail = VestWebError.UTIL_DECRYPT_FAIL.getCode() + ":";
		assertTrue(admin("/adm.vw", "wrong-token", "readConf", "readConf").startsWith(aDecryptFail));
		assertTrue(admin("readConf", "pregen").startsWith(VestWebError.ADMIN_INVALID_COMMAND.getCode() + ":"));
		assertTrue(admin("/adm.vw", "wrong-token", "writeConf", "<VestWeb/>").startsWith(aDecryptFail));
		assertEquals(VestWebError.GEN_FAIL_GENERATE_SECURIPT.getCode() + ":" + VestWebError.GEN_FAIL_GENERATE_SECURIPT.getMessage(),
				admin("/adm.vw", "wrong-token", "pregen", "pregen"));
		assertEquals(VestWebError.CONFIG_RELOAD_FAIL_EXCEPTION.getCode() + ":" + VestWebError.CONFIG_RELOAD_FAIL_EXCEPTION.getMessage(),
				admin("reload", "pregen"));
		assertEquals(VestWebError.SESSION_GET_FAIL.getCode() + ":" + VestWebError.SESSION_GET_FAIL.getMessage(),
				admin("getsession", "putsession"));
	}
}
