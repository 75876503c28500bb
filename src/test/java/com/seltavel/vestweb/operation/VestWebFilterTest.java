package com.seltavel.vestweb.operation;

import static com.seltavel.vestweb.SampleServer.auditContains;
import static com.seltavel.vestweb.SampleServer.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltavel.vestweb.SampleServer;
import com.seltavel.vestweb.SampleServer.Answer;
import com.seltavel.vestweb.SampleServer.Client;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.ExceptionPattern;
import com.seltavel.vestweb.log.VestWebAudit;
import com.seltavel.vestweb.session.IgnoreSessions;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * VestWebFilter in Jetty, as the sample web.xml joins it.
 */
public class VestWebFilterTest {
	private static final String SECURIPT = "<script type='text/javascript' id='";

	private VestWebConfig config() {
		return VestWebConfig.getInstance();
	}

	@After
	public void reset() throws Exception {
		SampleServer.resetConfig();
		IgnoreSessions.delSessionAll();
	}

	private static String scriptId(String aPage) {
		int aStart = aPage.indexOf(SECURIPT) + SECURIPT.length();
		return aPage.substring(aStart, aPage.indexOf('\'', aStart));
	}

	@Test
	public void pageGetsSecuriptAndCallAtInsertPosition() throws Exception {
		Answer aPage = new Client().get("/index.jsp");
		assertEquals(200, aPage.status);
		String aCall = "A" + scriptId(aPage.body) + "();";
		assertTrue(aPage.body.indexOf(aCall) < aPage.body.indexOf("</body>"));

		config().getSecuript().set("insertPosition", "2");
		aPage = new Client().get("/index.jsp");
		aCall = "A" + scriptId(aPage.body) + "();";
		assertTrue(aPage.body.indexOf(aCall) > aPage.body.indexOf("</body>"));
		assertTrue(aPage.body.indexOf(aCall) < aPage.body.indexOf("</html>"));
	}

	@Test
	public void reportsAtTheRandomUrlReachTheAuditLog() throws Exception {
		Client aClient = new Client();
		String aReferer = "http://127.0.0.1/report-" + System.nanoTime();
		assertEquals("0:", aClient.get("/any/dir/x1.vw?mode=audit&err=0", "Referer", aReferer).body);
		assertTrue(auditContains(aReferer));

		aClient.get("/x2.vw?mode=audit&err=-203&vv=" + hex("DIV\tcover\tamount"), "Referer", aReferer + "lay");
		assertTrue(auditContains("|LAY  |DIV\tcover\tamount|" + aReferer + "lay"));
		aClient.get("/x3.vw?mode=audit&err=-206&vv=" + hex("amount\t100 900"), "Referer", aReferer + "data");
		assertTrue(auditContains("|M_AMOUNT|100 ==>> 900|" + aReferer + "data"));
		aClient.get("/x4.vw?mode=audit&err=-205&vv=" + hex("A\tSCRIPT\tinline=alert(1)"), "Referer", aReferer + "code");
		assertTrue(auditContains("|A_SCR|inline=alert(1)|" + aReferer + "code"));

		assertEquals(400, aClient.get("/x5.vw?mode=audit&err=minus").status);
		assertEquals(400, aClient.get("/x5.vw?mode=audit&err=-205&vv=abc").status);
		assertEquals(404, aClient.get("/x6.vw").status);

		// a line of a separated directory leaves the default file as it is
		new File("target/vestweb/logs/mac").mkdirs();
		VestWebAudit.write(aReferer + "-mac", "mac");
		VestWebAudit.write(aReferer + "-default");
		assertTrue(auditContains(aReferer + "-default"));

		// an auditLogDir that names a .log file is that file
		config().getGeneral().set("auditLogDir", "target/vestweb/logs/single.log");
		aClient.get("/x7.vw?mode=audit&err=0", "Referer", aReferer + "-single");
		assertTrue(SampleServer.contains("target/vestweb/logs/single.log", aReferer + "-single"));
	}

	private boolean protectedPage(Client aClient, String... aHeaders) throws Exception {
		return aClient.get("/index.jsp", aHeaders).body.contains(SECURIPT);
	}

	@Test
	public void passRulesLeaveThePageAlone() throws Exception {
		Client aClient = new Client();
		assertTrue(protectedPage(aClient));

		config().getExceptionPattern().getExtension().set("value", "css;jsp");
		assertFalse(protectedPage(aClient));
		SampleServer.resetConfig();
		ExceptionPattern aPattern = config().getExceptionPattern();
		aPattern.getUrl().add(aPattern.new url("/index.jsp"));
		assertFalse(protectedPage(aClient));
		SampleServer.resetConfig();

		IgnoreSessions.putSession(aClient.sessionId());
		assertFalse(protectedPage(aClient));
		IgnoreSessions.delSessionAll();

		config().getSecuript().set("exceptionSession", "vestweb_pass");
		SampleServer.context.getSessionHandler().getSession(aClient.sessionId().replaceAll("\\.node0$", "")).setAttribute("vestweb_pass", "yes");
		assertFalse(protectedPage(aClient));
		SampleServer.resetConfig();

		config().getGeneral().set("operationMode", "-1");
		assertFalse(protectedPage(aClient));
		assertEquals("0:", aClient.get("/x.vw?mode=audit&err=0").body);
		SampleServer.resetConfig();

		String aMac = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Safari/605.1.15";
		config().getSeparationPattern().set("mode", "1");
		config().getSeparationPattern().getOs().get(0).set("use", "false");
		assertFalse(protectedPage(aClient, "User-Agent", aMac));
		assertTrue(protectedPage(aClient));
		SampleServer.resetConfig();

		config().getSeparationPattern().set("mode", "2");
		config().getSeparationPattern().getDomain().get(0).set("value", "127.0.0.1");
		config().getSeparationPattern().getDomain().get(0).set("use", "false");
		assertFalse(protectedPage(aClient));
	}

	@Test
	public void parametersAreReadInTheConfiguredCharset() throws Exception {
		Client aClient = new Client();
		aClient.charset = "EUC-KR";
		SampleServer.base();
		config().getGeneral().set("charset", "EUC-KR");
		Answer aAnswer = aClient.send("POST", "/echo.jsp", "application/x-www-form-urlencoded", "name=%C7%D1%B1%DB");
		assertTrue(aAnswer.body, aAnswer.body.contains("name=[\uD55C\uAE00]"));
	}

	@Test
	public void proxyCheckRedirectsToTheErrorPage() throws Exception {
		config().getGeneral().set("checkProxy", "true");
		config().getProxyInfo().set("forwarded", "true");
		Client aClient = new Client();
		assertEquals(200, aClient.get("/index.jsp").status);
		Answer aAnswer = aClient.get("/index.jsp", "Forwarded", "for=client");
		assertEquals(302, aAnswer.status);
		assertTrue(aAnswer.location.endsWith("/error.jsp?c=-207"));
	}

	@Test
	public void additionalAuthRecordsTheReportAndForwards() throws Exception {
		config().getGeneral().set("additionalAuth", "true");
		Client aClient = new Client();
		aClient.get("/index.jsp");
		Answer aAnswer = aClient.get("/x.vw?mode=audit&err=-205&vv=" + hex("A\tSCRIPT\tinline=alert(1)"),
				"Referer", SampleServer.base() + "/index.jsp");
		assertTrue(aAnswer.body, aAnswer.body.contains("VestWeb={"));
		assertTrue(aAnswer.body.contains("check=true"));
		assertTrue(aAnswer.body.contains("errMode=A_SCR\n"));

		// a random URL request without a report is answered as usual
		assertTrue(aClient.get("/x.vw?mode=getsession", "Referer", SampleServer.base() + "/index.jsp").body.startsWith("-"));

		// a report from another page is answered as usual
		assertEquals("0:", aClient.get("/x.vw?mode=audit&err=-205", "Referer", SampleServer.base() + "/other.jsp").body);
	}
}
