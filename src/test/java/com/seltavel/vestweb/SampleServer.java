package com.seltavel.vestweb;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.script.SecuriptWriter;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The sample webapp (src/main/webapp, its web.xml) in Jetty 9.4, started once for all tests the way the
 * README starts it: key pair, first securipts, then the server. Webapp classes come from the test class path,
 * so the tests share VestWebConfig's singleton with the filters.
 */
public class SampleServer {
	public static final String CONF = "src/main/webapp/WEB-INF/config/vestweb_conf.xml";
	public static final String UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

	public static WebAppContext context;
	private static String mBase;

	public static synchronized String base() throws Exception {
		if (mBase == null) {
			VestKey.main(new String[] { "target/vestweb/vwcert" });
			VestWebConfig.getInstance().load(CONF, VestWebConfig.FLAG_NO_LOG);
			if (!new SecuriptWriter(null).pregenerate()) {
				throw new IllegalStateException("secuript generation failed");
			}
			Server aServer = new Server(new InetSocketAddress("127.0.0.1", 0));
			context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			context.setAttribute("org.eclipse.jetty.containerInitializers",
					Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			context.addBean(new ServletContainerInitializersStarter(context), true);
			aServer.setHandler(context);
			aServer.start();
			mBase = "http://127.0.0.1:" + ((ServerConnector) aServer.getConnectors()[0]).getLocalPort();
		}
		return mBase;
	}

	/** Reloads the sample configuration, undoing what a test changed. */
	public static void resetConfig() throws Exception {
		VestWebConfig.getInstance().load(CONF, VestWebConfig.FLAG_NO_LOG);
	}

	/** An answer: status, Location, body; the session cookie is kept per client. */
	public static class Answer {
		public int status;
		public String location;
		public String body;
	}

	public static class Client {
		public String cookie;
		public String charset = "UTF-8";

		public Answer send(String aMethod, String aPath, String aContentType, String aBody, String... aHeaders) throws Exception {
			HttpURLConnection aConn = (HttpURLConnection) new URL(base() + aPath).openConnection();
			aConn.setRequestMethod(aMethod);
			aConn.setInstanceFollowRedirects(false);
			aConn.setRequestProperty("User-Agent", UA);
			if (cookie != null) {
				aConn.setRequestProperty("Cookie", cookie);
			}
			for (int i = 0; i + 1 < aHeaders.length; i += 2) {
				aConn.setRequestProperty(aHeaders[i], aHeaders[i + 1]);
			}
			if (aBody != null) {
				aConn.setDoOutput(true);
				aConn.setRequestProperty("Content-Type", aContentType);
				OutputStream aOut = aConn.getOutputStream();
				aOut.write(aBody.getBytes("UTF-8"));
				aOut.close();
			}
			Answer aAnswer = new Answer();
			aAnswer.status = aConn.getResponseCode();
			aAnswer.location = aConn.getHeaderField("Location");
			String aSetCookie = aConn.getHeaderField("Set-Cookie");
			if (aSetCookie != null) {
				cookie = aSetCookie.split(";")[0];
			}
			InputStream aIn = aAnswer.status < 400 ? aConn.getInputStream() : aConn.getErrorStream();
			ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
			byte[] aBuffer = new byte[4096];
			int aRead;
			while (aIn != null && (aRead = aIn.read(aBuffer)) != -1) {
				aBytes.write(aBuffer, 0, aRead);
			}
			aAnswer.body = aBytes.toString(charset);
			return aAnswer;
		}

		public Answer get(String aPath, String... aHeaders) throws Exception {
			return send("GET", aPath, null, null, aHeaders);
		}

		public String sessionId() {
			return cookie.substring(cookie.indexOf('=') + 1);
		}
	}

	/** Waits for the asynchronous audit log to hold a line containing the text. */
	public static boolean auditContains(String aText) throws Exception {
		// VestWebAudit dates its file when it starts, so a run across midnight keeps the earlier name
		for (int i = 0; i < 50; i++) {
			File[] aFiles = new File("target/vestweb/logs").listFiles();
			for (int j = 0; aFiles != null && j < aFiles.length; j++) {
				if (aFiles[j].getName().startsWith("audit_") && new String(Util.readFile(aFiles[j].getPath()), "UTF-8").contains(aText)) {
					return true;
				}
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Waits for a file to hold the text. */
	public static boolean contains(String aFile, String aText) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (new File(aFile).exists() && new String(Util.readFile(aFile), "UTF-8").contains(aText)) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	public static String hex(String aText) throws Exception {
		return Util.toHexString(aText.getBytes("UTF-8"));
	}
}
