package com.seltavel.vestweb.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.util.Util;

import org.junit.Test;

public class VestWebConfigTest {
	static final String CONF = "src/main/webapp/WEB-INF/config/vestweb_conf.xml";

	@Test
	public void loadReadsValuesAndCodeTarget() throws Exception {
		VestWebConfig aConfig = VestWebConfig.newInstance();
		aConfig.load(CONF, VestWebConfig.FLAG_NO_LOG);

		assertEquals(".vw", aConfig.getSecuript().getRequestUrlExt());
		assertEquals(5, aConfig.getGeneral().getPregenCount());
		assertEquals("500", String.valueOf(aConfig.getSecuript().getOverlayDetect().getLoopDelay()));
		// logDir gets its trailing separator, CodeTarget is turned into the script literal
		assertTrue(aConfig.getGeneral().getLogDir().endsWith("/"));
		assertTrue(aConfig.getSecuript().getCodeTarget().startsWith("[{'__url':['*'],'__conf':["));
		assertTrue(aConfig.getSecuript().getDataTarget().contains("'__id':'amount'"));
	}

	@Test
	public void optionalElementsMayBeLeftOut() throws Exception {
		// no <extension> in ExceptionPattern, and a DataTarget with a url but no default
		String aText = new String(Util.readFile(CONF), "UTF-8").replace("<extension value=\"css;js;png;jpg;gif;ico\" />", "")
				.replaceAll("(?s)<default>\\s*<id value=\"amount\"(.*?)</default>", "<url value=\"/pay\"><id value=\"amount\"$1</url>");
		Util.saveFile("target/vestweb/conf-optional.xml", aText.getBytes("UTF-8"));
		VestWebConfig aConfig = VestWebConfig.newInstance();
		aConfig.load("target/vestweb/conf-optional.xml", VestWebConfig.FLAG_NO_LOG);

		assertEquals("/static/keep.html", aConfig.getExceptionPattern().getExclude().get(0).getValue());
		assertTrue(aConfig.getSecuript().getDataTarget(), aConfig.getSecuript().getDataTarget().startsWith("[{'__url':['*'],'__conf':[]},{'__url':['/pay']"));
	}

	@Test
	public void loadOfMissingFileFails() {
		try {
			VestWebConfig.newInstance().load("no/such/vestweb_conf.xml", VestWebConfig.FLAG_NO_LOG);
			fail();
		} catch (VestWebException e) {
			assertEquals(VestWebError.CONFIG_NO_SUCH_FILE_EXCEPTION.getCode(), e.getErrorCode());
		}
	}
}
