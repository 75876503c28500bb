/*
 * Loads the filter's settings once in init and then, for each HTTP request, decides whether to
 * pass it to the application unchanged or to append a generated security script to its HTML
 * response. doFilter builds a VestWebEngine from the request, may rewrap the request from a "g"
 * parameter or a JSON body, and then applies a chain of bypass checks: operation mode, ignored
 * session, exception session attribute, and OS or domain separation. Requests that get past the
 * bypasses are handled in one of three ways: the filter answers random-URL requests itself,
 * redirects proxy users to the error URL, or buffers the application's response so
 * appendSecuriptToResponse can add the script. mConfig and mTimeFormat are set only in init, so
 * init must run before any doFilter call.
 */
package com.seltavel.vestweb.operation;

import eu.bitwalker.useragentutils.UserAgent;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.config.element.Secuript;
import com.seltavel.vestweb.config.element.SeparationPattern;
import com.seltavel.vestweb.exception.ErrorObject;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.exception.VestWebRequestException;
import com.seltavel.vestweb.log.VestWebAudit;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.script.SecuriptInfo;
import com.seltavel.vestweb.script.SecuriptReader;
import com.seltavel.vestweb.session.IgnoreSessions;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;
import com.seltavel.vestweb.util.VerifyAudit;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class VestWebFilter implements Filter {
	/**
	 * Renders elapsed nanoseconds divided by 1,000,000 as milliseconds with at most three
	 * decimals, e.g. 1234567 ns gives "1.235".
	 */
	private DecimalFormat mTimeFormat;
	/**
	 * Shared configuration singleton loaded in init; every request reads its settings through this
	 * reference.
	 */
	private VestWebConfig mConfig;

	@Override
	public void init(FilterConfig config) throws ServletException {
		String aConfigFilePath = config.getInitParameter("config");

		mTimeFormat = new DecimalFormat("#.###");
		String loadConfPath = "";
		try {
			mConfig = VestWebConfig.getInstance();
			
			String realPath = config.getServletContext().getRealPath("");
			// The config path is chosen in priority order: the VESTWEB_CONF_PATH system property,
			// then the "config" init parameter, then the webapp real path plus the default file
			// name. An empty string counts as absent at each step.
			String jvm_conf_path = System.getProperty("VESTWEB_CONF_PATH");
			if(jvm_conf_path != null && !jvm_conf_path.equals("")) {
				loadConfPath = jvm_conf_path;
			} else if(aConfigFilePath != null && !aConfigFilePath.equals("")) {
				loadConfPath = aConfigFilePath;
			} else {
			    // Joined by plain concatenation, with no separator added between the real path and
			    // the file name.
			    loadConfPath = realPath + VestWebConfig.CONF_FILE_NAME;
			}
			
			mConfig.load(loadConfPath);
			
			// Applied after load so the init parameter overrides whatever pregen path the loaded
			// file set.
			String pregenPath = config.getInitParameter("pregen");
			if(pregenPath != null && !pregenPath.equals("")) {
				mConfig.getGeneral().setPregenPath(pregenPath);
			}
			
			System.out.println("VestWeb realPath : " + realPath);
			VestWebConfig.setRealPath(realPath);
			
			VestWebLog.debug("VestWeb initialize finished.");
		} catch (VestWebException e) {
			e.printStackTrace();
			// Rethrowing as ServletException makes the container refuse to put the filter in
			// service when the configuration cannot load.
			throw new ServletException(e);
		}

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Start time for the processing-time figures in the log messages; it is reset once the
		// protected path begins.
		long aStartTime = System.nanoTime();

		General aGeneralConfig = mConfig.getGeneral();
		Secuript aSecuriptConfig = mConfig.getSecuript();

		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;

		// Built from the original request, so log context stays tied to it even after the request
		// is rewrapped below.
		VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(httpReq);

		boolean aOperationVestWeb;
		VestWebBufferedResponseWrapper aResponse = null;
		VestWebEngine aEngine = null;
		// 객체 생성
		VestWebLog.debug("session id : " + httpReq.getRequestedSessionId());
		// If the engine cannot be built or cannot decide, the request goes to the application
		// untouched and no script is added.
		try {
			aEngine = new VestWebEngine(httpReq);
			aOperationVestWeb = aEngine.operationVestWeb();
		} catch (Exception e) {
			VestWebLog.fatal(aSessionInfo, e);
			VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Engine failed.");
			chain.doFilter(request, response);
			return;
		}
		
		// 파라미터를 읽기 전에 문자셋을 설정한다.
		String aCharset = aGeneralConfig.getCharset();
		if (null != aCharset && aCharset.length() > 0)
			request.setCharacterEncoding(aCharset);

		// Two sources are accepted: a "g" form parameter wraps the request directly; otherwise a
		// JSON content type makes the body be read through VestHttpRequestWrapper.
		if(mConfig.getObfuscate().getAutoDecrypt()>0 && aEngine.operationObfuscate()) {
			String g = request.getParameter("g");
			if(g != null) {
				request = new VestWebRequest((HttpServletRequest) request);
			} else {
				if(((HttpServletRequest)request).getHeader("Content-Type") != null 
						&& ((HttpServletRequest)request).getHeader("Content-Type").contains("json")) {
					VestHttpRequestWrapper requestWrapper = new VestHttpRequestWrapper((HttpServletRequest)request);
					String body = requestWrapper.getString();
					// The request is switched to the wrapper whether or not the body holds g and
					// b, so later code always reads through the object that already consumed the
					// body.
					request = requestWrapper;
					
					try {
						// An empty body skips parsing. On a parse error, a
						// VestWebRequestException, or a non-object JSON body such as an array
						// (ClassCastException), the request stays the plain wrapper.
						if(!body.equals("")) {
							JSONParser jsonParser = new JSONParser();
							JSONObject jsonObject = (JSONObject) jsonParser.parse(body);
							// Both keys must be present; their values go through toString, so
							// numeric JSON values are accepted as well.
							if(mConfig.getObfuscate().getAutoDecrypt()>0 && jsonObject.containsKey("g") && jsonObject.containsKey("b")) {
								g = jsonObject.get("g").toString();
								String b = jsonObject.get("b").toString();
								request = new VestWebRequest((HttpServletRequest)request,g,b);
							}
						}
					} catch (ParseException e) {
						VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] JSON Parsing Faild.");
						VestWebLog.fatal(aSessionInfo, e);
					} catch (VestWebRequestException e) { } 
					catch (ClassCastException e) {
						VestWebLog.debug(aSessionInfo, "[VestWeb Filter] JSON Cast Fail.");
						VestWebLog.debug(aSessionInfo, e.getMessage());
					}
				}
			}
		}

		// Re-pointed so every later check, log line and chain call sees the possibly wrapped
		// request.
		httpReq = (HttpServletRequest) request;

		// 예외 발생 시 조치
		if (aGeneralConfig.getOperationMode() == General.OP_DO_NOTHING) {
			if (aEngine.checkRandomRequestExt()) {
				try {
					doRandomUrlRequest(aEngine, aSessionInfo, httpReq, httpRes);
				} catch (Exception e) {
					VestWebLog.fatal(aSessionInfo, e);
					VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Aborted caused by Exception.");
					chain.doFilter(request, response);
				}
				return;
			}

			else {
				chain.doFilter(request, response);
				// The regex collapses repeated slashes for logging, e.g. "/a//b" logs as "/a/b".
				VestWebLog.debug(new VestWebSessionInfo(httpReq),
						"[VestWeb Filter] Operation is disabled. " + httpReq.getRequestURI().replaceAll("/+", "/")
								+ " (Process Time : "
								+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms");
				return;
			}
		}

		try {
			String session_id = httpReq.getRequestedSessionId();
 			// Matched on the session id the client sent, which is null when the client sent none.
 			if(IgnoreSessions.isContain(session_id)) {
 				VestWebLog.debug(new VestWebSessionInfo(httpReq),
						"[VestWeb Filter] Ignore Session find. 'session id : " + session_id + "." + httpReq.getRequestURI().replaceAll("/+", "/")
								+ " (Process Time : "
								+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms");
					chain.doFilter(request, response);
					return;
			}
		}
		catch (Exception e) {
		    VestWebLog.fatal(aSessionInfo, e);
	        VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Aborted caused by Exception.");
	        chain.doFilter(request, response);
	        return;
		}
		
		//exception session used
		try {
			String exSession = mConfig.getSecuript().getExceptionSession();
			if(exSession != "") {
				// Bypass applies when the configured attribute exists in the session and either no
				// session value is configured or the values are equal. getSession() creates a
				// session when none exists. A non-String attribute throws ClassCastException here,
				// and the catch below then passes the request through.
				HttpSession session = httpReq.getSession();
				if(session.getAttribute(exSession) != null) {
					String sessionVal = (String) session.getAttribute(exSession);
					if(mConfig.getSecuript().getSessionValue().equals("")
							|| sessionVal.equals(mConfig.getSecuript().getSessionValue())){
						VestWebLog.debug(new VestWebSessionInfo(httpReq),
							"[VestWeb Filter] Exception Session find. '" + exSession + " : " + sessionVal + "." +httpReq.getRequestURI().replaceAll("/+", "/")
							+ " (Process Time : "
							+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms");
						chain.doFilter(request, response);
						return;
					}
				}
			}
		}
		catch (Exception e) {
		    VestWebLog.fatal(aSessionInfo, e);
	        VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Aborted caused by Exception.");
	        chain.doFilter(request, response);
	        return;
		}
		
		// check OS and domain
		int mode = mConfig.getSeparationPattern().getMode();
		switch (mode) {
		case 0: // OFF
			break;
		case 1: // OS
			String sAgent;

			sAgent = httpReq.getHeader("user-agent");
			UserAgent agent = new UserAgent(sAgent);
			sAgent = agent.getOperatingSystem().toString();
			ArrayList<SeparationPattern.os> arros = mConfig.getSeparationPattern().getOs();
			for (SeparationPattern.os os1 : arros) {
				// Each configured value is a colon-separated list of substrings matched
				// case-insensitively against the OS name, e.g. "win:mac" matches any name
				// containing "WIN". Only a match on an entry with use=false bypasses; matches on
				// enabled entries let the loop continue.
				String[] aos = os1.getValue().split(":");
				for (String o : aos) {
					if (sAgent.toLowerCase().contains(o.toLowerCase())) {
						if (os1.getUse() == false) {
							chain.doFilter(request, response);
							VestWebLog.debug(new VestWebSessionInfo(httpReq),
									"[VestWeb Filter] Operation is disabled. "
											+ httpReq.getRequestURI().replaceAll("/+", "/")
											+ " (Process Time : "
											+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms");
							return;
						}
					}
				}
			}

			break;
		case 2: // domain 설정
			String sDomain = request.getServerName();
			ArrayList<SeparationPattern.domain> arrDomain = VestWebConfig.getInstance().getSeparationPattern().getDomain();
			for (SeparationPattern.domain domain1 : arrDomain) {
				// Needs an exact, case-insensitive match of the whole server name; a partial host
				// does not match.
				if (domain1.getValue().toLowerCase().equals(sDomain.toLowerCase())) {
					if (domain1.getUse() == false) {
						chain.doFilter(request, response);
						VestWebLog.debug(new VestWebSessionInfo(httpReq),
								"[VestWeb Filter] Operation is disabled. "
										+ httpReq.getRequestURI().replaceAll("/+", "/")
										+ " (Process Time : "
										+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms");
						return;
					}
				}
			}

			break;
		}
		// debug
		writeRequestDebugLog(httpReq, aSessionInfo);

		// 보안 스크립트 추가
		if (aOperationVestWeb) {
			try {
				VestWebLog.debug(aSessionInfo, "[VestWeb Filter] get(or create) session ("
						+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
				aStartTime = System.nanoTime();

				// ext url
				if (aEngine.checkRandomRequestExt()) {
					doRandomUrlRequest(aEngine, aSessionInfo, httpReq, httpRes);
					return;
				}
			} catch (Exception e) {
				VestWebLog.fatal(aSessionInfo, e);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Aborted caused by Exception.");
				chain.doFilter(request, response);
				return;
			}

			if (aEngine.checkProxyServer()) {
				// The chain is not invoked on this branch, so the application does not run; the
				// client gets a redirect carrying the error code as "c".
				httpRes.sendRedirect(aSecuriptConfig.getErrorUrl() + "?c="
						+ VestWebError.VALID_BLOCKED_USE_UNAUTHORIZED_PROXY.getCode());
				VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] proxy info, redirect error page. ("
						+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
			} else {
				// doFilter
				aResponse = new VestWebBufferedResponseWrapper(httpRes,true);

				try {
					chain.doFilter(httpReq, aResponse);// response ready
				} catch (IOException e) {
					VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] IOException from "
							+ httpReq.getRequestURI().replaceAll("/+", "/") + " ("
							+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
					throw e;
				} catch (ServletException e) {
					VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] ServletException from "
							+ httpReq.getRequestURI().replaceAll("/+", "/") + " ("
							+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
					throw e;
				}

				if (aResponse.isError()) {// 200ok가 아닌놈들은 buffering 처리하지 말고 바로 내보냄
					aResponse.flushBufferToStream();
					// Logged at fatal level with the status so skipped script insertions show up
					// in the log.
					VestWebLog.fatal(aSessionInfo, "[VestWeb Filter] Secuript aborted caused by http status. ["
							+ aResponse.getStatusCode() + "] " + aResponse.getStatusMsg());
				} else {
					appendSecuriptToResponse(aEngine, httpReq, aSessionInfo, aResponse);
				}
			}
		} else {
			chain.doFilter(request, response);
		}

		VestWebLog.debug(aSessionInfo, "[VestWeb Filter] end request.");
		VestWebLog.debug(aSessionInfo, "");
	}

	private void writeRequestDebugLog(HttpServletRequest httpReq, VestWebSessionInfo aSessionInfo) {
		General aGeneralConfig = mConfig.getGeneral();
		// Returns before any string building when the service log level is below debug.
		if (aGeneralConfig.getServiceLogLevel() < VestWebLog.LOG_DEBUG)
			return;

		StringBuilder requestLog = new StringBuilder();
		String newline = Util.LINE_SEPERATOR;

		requestLog.append(newline);
		requestLog.append("[VestWeb Filter] start request");
		requestLog.append(newline);
		requestLog.append(
				"----------------------------------------Request----------------------------------------");
		requestLog.append(newline);
		requestLog.append("Operation Mode = " + aGeneralConfig.getOperationMode());

		requestLog.append(newline);
		requestLog.append("REFER:" + httpReq.getHeader("referer"));

		requestLog.append(newline);
		requestLog.append("URI:" + httpReq.getRequestURI().replaceAll("/+", "/"));

		Enumeration<String> em = httpReq.getParameterNames();
		while (em.hasMoreElements()) {
			String name = em.nextElement();
			String value = httpReq.getParameter(name);
			// The "vv" parameter is logged twice: once raw as hex and once after
			// Util.convertHexToString.
			if ("vv".equals(name)) {
				requestLog.append(newline);
				requestLog.append("(hex)" + name + "=" + value);
				value = Util.convertHexToString(value);
			}

			requestLog.append(newline);
			// Newlines are escaped so each parameter stays on one log line, e.g. "a", newline, "b"
			// logs as a\nb.
			requestLog.append("     " + name + "=" + value.replace("\n", "\\n"));
		}
		requestLog.append(newline);
		requestLog
				.append("---------------------------------------------------------------------------------------");
		requestLog.append(newline);

		VestWebLog.debug(aSessionInfo, requestLog.toString());
	}

	/**
	 * The engine does the actual work and returns an ErrorObject. An invalid mode yields 404; a
	 * VestWebException yields 400; otherwise either the additional-auth path may forward to the
	 * configured URL or a random-URL response is written. The finally block logs the end of the
	 * request on every path, including the early return.
	 */
	private void doRandomUrlRequest(VestWebEngine vestweb, VestWebSessionInfo aSession, HttpServletRequest httpReq, HttpServletResponse httpRes)
			throws VestWebException, IOException, ServletException {
		VestWebBufferedResponseWrapper aResponse = null;
		long aStartTime = System.nanoTime();

		try {
			ErrorObject aResult = vestweb.doSecuriptRequest(httpReq);

			String aMode = httpReq.getParameter("mode");
			// The mode list only chooses the log label; it has no effect on how the request is
			// handled.
			if ("chash".equals(aMode) || "pattern".equals(aMode) || "audit".equals(aMode) || "readConf".equals(aMode)
					|| "writeConf".equals(aMode) || "pregen".equals(aMode) || "reload".equals(aMode)
					|| "putsession".equals(aMode) || "getsession".equals(aMode) || "delsession".equals(aMode)
					|| "delallsession".equals(aMode) || "issession".equals(aMode)) {
				VestWebLog.debug(aSession, "[VestWeb Filter] process " + aMode + " ("
						+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
			} else {
				VestWebLog.debug(aSession, "[VestWeb Filter] process unknown ("
						+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
			}
			// 클라이언트로 최종 응답메시지 전송
			if (aResult == VestWebError.RANDOMURL_INVALID_MODE) {
				httpRes.sendError(404);
				VestWebLog.debug(aSession, "[VestWeb Filter] send 404 error. end request.");
				VestWebLog.debug(aSession, "");
			} else {
				if (doAdditionalAuth(httpReq)) {
					VestWebLog.debug(aSession, "[VestWeb Filter] Random Url Request do AdditionalAuth");
					// Built for its effect on the request; the object itself is not used
					// afterwards.
					VerifyAudit aResponseVerify = new VerifyAudit(httpReq);
					if(mConfig.getGeneral().getApplicationForward()) {
						RequestDispatcher rd = httpReq.getRequestDispatcher(mConfig.getGeneral().getForwardUrl());
						rd.forward(httpReq, httpRes);
					}
				} else {
					// Constructed with false, unlike the buffered wrapper on the filter's main
					// path, because the body here comes from the engine's result.
					aResponse = new VestWebBufferedResponseWrapper(httpRes,false);
					aResponse.makeRandomURLResponse(aResult);
				}
			}
		} catch (VestWebException e) {
			VestWebLog.fatal(aSession, "[VestWeb Filter] ext request fail. " + e);
			httpRes.sendError(400);
			return;
		} finally {
			VestWebLog.debug(aSession, "[VestWeb Filter] end request.");
			VestWebLog.debug(aSession, "");
		}
	}

	private boolean doAdditionalAuth(HttpServletRequest httpReq) {
		// Additional auth applies only when enabled, the mode is neither popup nor block, and
		// "err" is present and not "000".
		if(mConfig.getGeneral().getAdditionalAuth()
			&& mConfig.getGeneral().getOperationMode() != General.OP_POPUP 
			&& mConfig.getGeneral().getOperationMode() != General.OP_BLOCK
			&& httpReq.getParameter("err") != null
			&& !httpReq.getParameter("err").equals("000")) {
			
			String referer = httpReq.getHeader("referer");
			// A referer containing any entry is accepted, e.g. authUrl "login:/auth" accepts a
			// referer ending in "/auth/x". An empty entry, as from "a::b", matches any non-null
			// referer.
			String []authurl = mConfig.getGeneral().getAuthUrl().split(":");  // : 로 구분해서 순차적 대입
			boolean chkauth = false;			
			
			for(int i =0 ;i < authurl.length ; i++){
				if(referer != null && referer.contains(authurl[i])){
					chkauth = true;
				}
			}
			if(chkauth == true) return true;
		}
		return false;
	}

	private void appendSecuriptToResponse(VestWebEngine aEngine, HttpServletRequest httpReq, VestWebSessionInfo aSession,
			VestWebBufferedResponseWrapper aResponse) {
		// With the HTML check on, a response that is not text/html or lacks the closing html tag
		// is flushed unchanged, without a script.
		if (mConfig.getGeneral().getCheckHTMLTag()) {
			try {
				if (aResponse.getContentType() == null || !aResponse.getContentType().contains("text/html")) {
					VestWebLog.debug(aSession,
							"[VestWeb Filter] response type is not text/html. don't write secuript.");
					aResponse.flushBufferToStream();
					return;
				}
				if (!aResponse.checkHTMLTag()) {
					VestWebLog.debug(aSession,
							"[VestWeb Filter] <HTML> close tag does not exist. don't write secuript.");
					aResponse.flushBufferToStream();
					return;
				}
			} catch (IOException e) {
				doException(aEngine, aResponse);
				return;
			}
		}

		// 정상적인 응답 처리
		try {
			long aStartTime = System.nanoTime();

			// The script is read per session, and only after the checks above, so skipped
			// responses never pay for generating it.
			SecuriptInfo aSecuriptInfo = new SecuriptReader(aSession).readSecuript();

			VestWebLog.debug(aSession, "[VestWeb Filter] generate secuript. ("
					+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
			// 보안스크립트 첨부 후 클라이언트로 전송
			try {
				aResponse.flushStreamWithSecuript(aSecuriptInfo);
			} catch (IOException e) {
			}

			// Only audit level 3 records successful script responses, using result code "000".
			if (mConfig.getGeneral().getAuditLogLevel() == 3) {
				VestWebAudit.write(httpReq, "000", "");
			}

			VestWebLog.debug(aSession, "[VestWeb Filter] process secuript response. ("
					+ mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000d) + " ms)");
		} catch (Exception e) {
			VestWebLog.fatal(aSession, e);
			doException(aEngine, aResponse);
		}
	}

	/**
	 * Flushes the buffered body as a best effort so the client still gets the application's
	 * output. Nothing is sent for a null or unbuffered wrapper, and any errors from the flush are
	 * discarded.
	 */
	private void doException(VestWebEngine aEngine, VestWebBufferedResponseWrapper aResponse) {
		if (aResponse != null) {
			if (aResponse.isBuffered()) {
				try {
					aResponse.flushBufferToStream();
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void destroy() {
		// Clears the logger's state when the container takes the filter out of service.
		VestWebLog.clearLog();
	}
}
