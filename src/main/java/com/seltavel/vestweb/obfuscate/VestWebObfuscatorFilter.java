package com.seltavel.vestweb.obfuscate;

import com.seltavel.vestweb.capsule.VestSubmit;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.ErrorObject;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.exception.VestWebRequestException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.operation.VestHttpRequestWrapper;
import com.seltavel.vestweb.operation.VestWebBufferedResponseWrapper;
import com.seltavel.vestweb.operation.VestWebEngine;
import com.seltavel.vestweb.operation.VestWebRequest;
import com.seltavel.vestweb.session.IgnoreSessions;
import com.seltavel.vestweb.session.VestWebSessionInfo;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class VestWebObfuscatorFilter implements Filter {
	private DecimalFormat mTimeFormat;
	private VestWebConfig mConfig;

	private boolean IsResponseCapsule;

	public void init(FilterConfig config) throws ServletException
	{
		String aConfigFilePath = config.getInitParameter("config");
		String aResObf = config.getInitParameter("responseObfuscator");

		mTimeFormat = new DecimalFormat("#.###");

		try
		{
		    mConfig = VestWebConfig.getInstance();
		    
			String	jvm_conf_path = System.getProperty("VESTWEB_CONF_PATH");
			if(jvm_conf_path != null) {
				mConfig.load(jvm_conf_path);				
			}
			else {
				mConfig.load(aConfigFilePath);				
			}
						
			if(aResObf == null || aResObf == "") {
				IsResponseCapsule = false;
			}
			else {
				IsResponseCapsule = Boolean.parseBoolean(aResObf);
			}

			String pregenPath = config.getInitParameter("pregen");

			if (pregenPath != null && !pregenPath.equals("")) {
				mConfig.getGeneral().setPregenPath(pregenPath);
			}

			String realPath = config.getServletContext().getRealPath("");
			System.out.println("VestWebObfuscator (realPath : " + realPath);
			VestWebConfig.setRealPath(realPath);

			VestWebLog.debug("VestWebObfuscator IsResponseCapsule : " + IsResponseCapsule);

			VestWebLog.debug("VestWebObfuscator initialize finished.");
			

		}
		catch (VestWebException e)
		{
			e.printStackTrace();
		}
	}

	public void destroy()
	{
		VestWebLog.clearLog();
	}

	public void doFilter(ServletRequest request, ServletResponse response,
						 FilterChain chain) throws IOException, ServletException
	{
		long aStartTime				= System.nanoTime();
		HttpServletRequest		httpReq	= (HttpServletRequest) request;
		HttpServletResponse		httpRes	= (HttpServletResponse) response;
		VestWebSessionInfo		aSessionInfo = new VestWebSessionInfo(httpReq);

		VestWebBufferedResponseWrapper aResponse = null;

		VestWebEngine	 		aEngine	= null;
		
		try
		{
			aEngine = new VestWebEngine(httpReq);
		}
		catch (Exception e)
		{
			VestWebLog.fatal(aSessionInfo, e);
			VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] Engine failed.");

			return;
		}

		try
		{
			if(aEngine.checkRandomRequestExt() == true) {
				doRandomUrlRequest(aEngine, aSessionInfo, httpReq, httpRes);
	        	return;
			}
		}
		catch (VestWebException e)
		{
			VestWebLog.fatal(aSessionInfo, e);
			VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] Aborted caused by VestWebException.");

			chain.doFilter(request, response);

			return;
		}

		try
		{
			String session_id = httpReq.getRequestedSessionId();

			if(IgnoreSessions.isContain(session_id)) {

				VestWebLog.debug(new VestWebSessionInfo(httpReq),
								 "[VestWeb Filter] Ignore Session find. " +
								 httpReq.getRequestURI().replaceAll("/+", "/") +
								 " (Process Time : " + mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000.0) + " ms");
	
				chain.doFilter(request, response);
	
				return;
			}
		}
		catch (Exception e)
		{
			VestWebLog.fatal(aSessionInfo, e);
			VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] Aborted caused by Exception.");

			chain.doFilter(request, response);

			return;
		}

		if(mConfig.getObfuscate().getAutoDecrypt() > 0 && aEngine.operationObfuscate() == true) {

			String g = request.getParameter("g");
			
			if(g != null) {

				request = new VestWebRequest(httpReq);
				
			}
			else if(httpReq.getHeader("Content-Type") != null && httpReq.getHeader("Content-Type").contains("json")) {
				
				VestHttpRequestWrapper requestWrapper = new VestHttpRequestWrapper(httpReq);
				String body = requestWrapper.getString();
				request = requestWrapper;
				
				try {

					if(!body.equals("")) {
				
						JSONParser jsonParser = new JSONParser();
						JSONObject jsonObject = (JSONObject)jsonParser.parse(body);
	
						if(mConfig.getObfuscate().getAutoDecrypt() > 0) {
							if(jsonObject.containsKey("g") && jsonObject.containsKey("b")) {
	
								g = jsonObject.get("g").toString();
								String b = jsonObject.get("b").toString();
								request = new VestWebRequest((HttpServletRequest)request, g, b);
							}
						}
					}
				}
				catch(ParseException e) { 
					VestWebLog.fatal(aSessionInfo, e);
					VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] JSON Parsing Faild.");
				}
				catch(VestWebRequestException e) {
				}
			}

			httpReq = (HttpServletRequest)request;
			
			if(IsResponseCapsule == true && VestSubmit.verifySubmit(httpReq) == 1) {

				aResponse = new VestWebBufferedResponseWrapper(httpRes, true);

				try {
					chain.doFilter(httpReq, aResponse);
				}
				catch(IOException e) {
					VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] IOException from " +
									 httpReq.getRequestURI().replaceAll("/+", "/") + " (" +
									 mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000.0) + " ms)");
	
					throw e;
				}
				catch(ServletException e) {
					VestWebLog.fatal(aSessionInfo, "[VestWebObfuscator Filter] ServletException from " +
									 httpReq.getRequestURI().replaceAll("/+", "/") + " (" +
									 mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000.0) + " ms)");
	
					throw e;
				}
				
				if(aResponse.isError() == true) {
					aResponse.flushBufferToStream();
	
					VestWebLog.fatal(aSessionInfo,
									 "[VestWebObfuscator Filter] Secuript aborted caused by http status. ["
									 + aResponse.getStatusCode() + "] " + aResponse.getStatusMsg());
				}
				else {
					obfuscatorToResponse(aEngine, httpReq, aSessionInfo, aResponse);
				}
			}
			else {
				chain.doFilter(httpReq, httpRes);
			}
		}
        else {
			chain.doFilter(request, response);
        }

	}

	private void obfuscatorToResponse(VestWebEngine aEngine, HttpServletRequest request,
									  VestWebSessionInfo aSession, VestWebBufferedResponseWrapper aResponse)
	{
		try
		{
			long aStartTime = System.nanoTime();

			try
			{
				aResponse.flushStreamWithObfuscator(request);
			}
			catch (IOException e)
			{
			}

			VestWebLog.debug(aSession, "[VestObfuscator Filter] encrypt to response. (" +
							 mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000.0) + " ms)");
		}
		catch(Exception e)
		{
			VestWebLog.fatal(aSession, e);
			doException(aEngine, aResponse);
		}
	}

	private void doException(VestWebEngine aEngine, VestWebBufferedResponseWrapper aResponse)
	{
		if((aResponse != null) && (aResponse.isBuffered() == true))
		{
			try
			{
				aResponse.flushBufferToStream();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void doRandomUrlRequest(VestWebEngine vestweb, VestWebSessionInfo aSession, HttpServletRequest httpReq, HttpServletResponse httpRes)
					throws VestWebException, IOException, ServletException
	{
		VestWebBufferedResponseWrapper aResponse = null;
		ErrorObject aResult = null;



		long aStartTime = System.nanoTime();


		aResult = vestweb.doSecuriptRequest(httpReq);

		String aMode = httpReq.getParameter("mode");



		if("chash".equals(aMode) || "pattern".equals(aMode) || "audit".equals(aMode) ||
		   "readConf".equals(aMode) || "writeConf".equals(aMode) || "pregen".equals(aMode) ||
		   "reload".equals(aMode) || "putsession".equals(aMode) || "getsession".equals(aMode) ||
		   "delsession".equals(aMode) || "delallsession".equals(aMode) || "issession".equals(aMode)) {
			
		}
		else {
			aMode = "unknown";
		}

		VestWebLog.debug(aSession, "[VestWebObfuscator Filter] process " + aMode + " (" +
						 mTimeFormat.format((System.nanoTime() - aStartTime) / 1000000.0) + " ms)");

		if(aResult == VestWebError.RANDOMURL_INVALID_MODE)
		{
			httpRes.sendError(HttpServletResponse.SC_NOT_FOUND);


			VestWebLog.debug(aSession, "[VestWebObfuscator Filter] send 404 error. end request.");
			VestWebLog.debug(aSession, "");

			return;
		}


		aResponse = new VestWebBufferedResponseWrapper(httpRes, false);

		aResponse.makeRandomURLResponse(aResult);


		VestWebLog.debug(aSession, "[VestWebObfuscator Filter] end request.");
		VestWebLog.debug(aSession, "");
	}
}
