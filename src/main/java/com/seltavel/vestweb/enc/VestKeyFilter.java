/*
 * Decrypts the encrypted payload of non-GET requests and can encrypt the response with the same
 * key; it is a servlet filter configured from the shared VestWebConfig singleton that init loads.
 * doFilter passes a request through unchanged when it is a GET, when the engine fails, or when the
 * engine or config does not call for decryption. Otherwise a VestKeyRequest is built, either from
 * request parameters or from a JSON body holding the two configured field names. When auto-encrypt
 * is on and a key was produced, the downstream response is buffered and then written out encrypted
 * by encryptToResponse, or written out as-is if it carries an error status.
 */
package com.seltavel.vestweb.enc;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.Encrypt;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.operation.VestHttpRequestWrapper;
import com.seltavel.vestweb.operation.VestWebBufferedResponseWrapper;
import com.seltavel.vestweb.operation.VestWebEngine;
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

public class VestKeyFilter implements Filter 
{

	private DecimalFormat mTimeFormat;
	private VestWebConfig mConfig;
	
	public void init(FilterConfig config) throws ServletException 
	{
		// Both init parameters may be absent; the config path then falls back as the comment below
		// describes, while the certificate path is passed on as given, even when null.
		String aConfigFilePath = config.getInitParameter("config");		
		String aVwPath   = config.getInitParameter("vwcertpath") ;
		
		// "#.###" prints at most three decimals, so an elapsed time of 2.345678 ms is logged as
		// "2.346".
		mTimeFormat = new DecimalFormat("#.###");
		
		String loadConfPath = "";
		
		try
		{
			mConfig = VestWebConfig.getInstance();
			
			String realPath = config.getServletContext().getRealPath("");
			
			// JVM option first, then the filter init parameter, then the default location
			String jvm_conf_path = System.getProperty("VESTWEB_CONF_PATH");
			
			// An empty string counts the same as an unset value, so the next source in the order
			// is used.
			if(jvm_conf_path != null && !jvm_conf_path.equals("")) loadConfPath = jvm_conf_path;
			else if (aConfigFilePath != null && !aConfigFilePath.equals("")) loadConfPath = aConfigFilePath ;
			else loadConfPath = realPath + VestWebConfig.CONF_FILE_NAME;
			
			mConfig.load(loadConfPath);
			
			// These static paths are set only after load returns; if load throws, the catch below
			// skips them.
			VestWebConfig.setRealPath(realPath);
			VestWebConfig.setCertRealPath(aVwPath);
			System.out.println("VestWeb(Key) realPath : " + VestWebConfig.getCertRealPath());
			VestWebLog.debug("VestWeb(Key) initialize finished.");
		}
		catch (VestWebException e)
		{
			// The exception is only printed, so init still returns normally and the filter stays
			// installed.
			e.printStackTrace();
		}
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{
		// The start time feeds the elapsed-millisecond figures in the failure logs below.
		long aStartTime = System.nanoTime();
		
		General aGeneralConfig = mConfig.getGeneral();
		Encrypt aEncrypt = mConfig.getEncrypt();
		String envStr = aEncrypt.getEnvParam();
		String encStr = aEncrypt.getEncParam();
		HttpServletRequest  httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;
		VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(httpReq);
		String method = httpReq.getMethod();
		
		// Only the exact spellings "GET" and "get" are passed straight through; a method such as
		// "Get" takes the decryption path.
		if( method != null && (method.equals("GET")||method.equals("get"))){// GET 요청은 그대로 통과
			chain.doFilter(request, response);
			
			return;
		}
		
		boolean aOperationVestKey = false;
		/* VestWeb Response Wrapper */
		VestWebBufferedResponseWrapper aResponse = null;
		/* VestWeb Engine */
		VestWebEngine aEngine = null;
		
		try
		{
			// Any exception while building the engine or asking it whether to decrypt sends the
			// original request and response down the chain untouched.
			aEngine = new VestWebEngine(httpReq);
			aOperationVestKey = aEngine.operationDecrypt();		
		}
		catch (Exception e)
		{
			VestWebLog.fatal(aSessionInfo, e);
			VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Engine failed.");
			chain.doFilter(request, response);
			return;
		}
		
		// Decryption needs both the config switch (a value above zero) and the engine's
		// per-request decision.
		if (aEncrypt.getAutoDecrypt() > 0 && aOperationVestKey)
		{
			VestKey vestkey = null;
			String _ev 		= request.getParameter(envStr);
			String _ec 		= "";
			
			VestWebLog.info("_ev : " + _ev);
			
			// A non-empty env parameter selects the form path; that VestKeyRequest constructor
			// reads both the env and enc values from the parameters itself.
			if( _ev != null && !_ev.equals("") ) 
			{
				request = new VestKeyRequest(httpReq);
				vestkey = ((VestKeyRequest)request).getVestKey();
			} 
			else 
			{
				// Only a Content-Type containing "json" is inspected; any other body leaves the
				// request unwrapped and vestkey null, so the response is not encrypted.
				if( httpReq.getHeader("Content-Type") != null && httpReq.getHeader("Content-Type").contains("json") )
				{
					VestHttpRequestWrapper requestWrapper = new VestHttpRequestWrapper((HttpServletRequest) request);
					String body = requestWrapper.getString();
					// The request is replaced by the body wrapper before parsing, so the chain
					// receives that wrapper even when parsing fails or the two fields are missing.
					request = requestWrapper;
					
					try 
					{
						VestWebLog.info("body : " + body);
						
						if( !body.equals("") ) 
						{
							JSONParser jsonParser = new JSONParser();
							JSONObject jsonObject = (JSONObject) jsonParser.parse(body);
							VestWebLog.info("jsonObject : " + jsonObject);
							
							// Both fields must be present; a body with only one of them is
							// forwarded without decryption.
							if(jsonObject.containsKey(envStr) && jsonObject.containsKey(encStr)) 
							{
								_ev = jsonObject.get(envStr).toString();
								_ec = jsonObject.get(encStr).toString();
								
								// This constructor can throw VestWebException, caught below;
								// request then stays the body wrapper and vestkey stays null.
								request = new VestKeyRequest((HttpServletRequest) request, _ev, _ec);
								vestkey = ((VestKeyRequest)request).getVestKey();
							}
						}
						
					} 
					catch (ParseException e) 
					{
						VestWebLog.fatal(aSessionInfo, e);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Request Data : " + body);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] JSON Parsing Faild.");
					} 
					catch (ClassCastException e) 
					{
						VestWebLog.fatal(aSessionInfo, e);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Request Data : " + body);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] JSON Class Cast Faild.");
					} 
					catch (VestWebException e) 
					{
						VestWebLog.fatal(aSessionInfo, e);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Request Data : " + body);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] VestWeb Exception.");
					} 
					catch (NullPointerException e) 
					{
						VestWebLog.fatal(aSessionInfo, e);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Request Data : " + body);
						VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Nullpoint Exception.");
					}
					
					/* Set Character Set */
					String aCharset = aGeneralConfig.getCharset() ;
					// Only the JSON path sets the character encoding, and only when a non-empty
					// charset is configured.
					if (null != aCharset && aCharset.length() > 0)
					{
						request.setCharacterEncoding(aCharset);
					}
				}
			}
			
			/* Encrypt To Response */
			if (mConfig.getEncrypt().getAutoEncrypt() > 0 && vestkey != null)
			{
				// Recast so the chain receives whichever wrapper was installed above rather than
				// the original request.
				httpReq = (HttpServletRequest)request;
				aResponse = new VestWebBufferedResponseWrapper(httpRes, true);
				
				try
				{
					chain.doFilter(httpReq, aResponse);
				}
				catch (IOException e)
				{
					// The failure is logged with its collapsed URI, for example "//app//x" becomes
					// "/app/x", and then rethrown, so nothing buffered is written out.
					VestWebLog.fatal(aSessionInfo, "[VestKey Filter] IOException from " + httpReq.getRequestURI().replaceAll("/+", "/") + " ("
							+ mTimeFormat.format((System.nanoTime() - aStartTime)/1000000.0d)
							+ " ms)");
					throw e;
				}
				catch (ServletException e)
				{
					VestWebLog.fatal(aSessionInfo, "[VestKey Filter] ServletException from " + httpReq.getRequestURI().replaceAll("/+", "/")+ " ("
							+ mTimeFormat.format((System.nanoTime() - aStartTime)/1000000.0d)
							+ " ms)");
					throw e;
				}
				
				// An error status skips encryption, and the buffered content is written to the
				// client in plain form.
				if (aResponse.isError())
				{
					/* Error Status Page */
					aResponse.flushBufferToStream();
					VestWebLog.fatal(aSessionInfo, "[VestKey Filter] Secuript aborted caused by http status. [" + aResponse.getStatusCode() + "] " + aResponse.getStatusMsg());
				}
				else
				{
					encryptToResponse(aEngine, vestkey, aSessionInfo, aResponse);
				}
			}
			else
			{
				// Reached when auto-encrypt is off or no key was produced; the possibly wrapped
				// request goes on with the original, unbuffered response.
				chain.doFilter(request, response);
			}
		}
		else
		{
			chain.doFilter(request, response);
		}
	}
	
	/**
	 * An IOException from the encrypted flush is swallowed and the timing is still logged; any
	 * other exception falls back to doException, which writes the buffered content in plain form.
	 */
	public void encryptToResponse(VestWebEngine aEngine, VestKey vestkey, VestWebSessionInfo aSession, VestWebBufferedResponseWrapper aResponse)
	{
		try
		{
			long aStartTime = System.nanoTime();
			
			try 
			{
				aResponse.flushStreamWithEncrypt(vestkey);
			}
			catch (IOException e) 
			{
			}
			
			VestWebLog.debug(aSession, "[VestKey Filter] encrypt to response. ("
					+ mTimeFormat.format((System.nanoTime() - aStartTime)/1000000.0d)
					+ " ms)");
		}
		catch (Exception e)
		{
			VestWebLog.fatal(aSession, e);
			doException(aEngine, aResponse);
		}
	}
	
	/**
	 * Writes out buffered content only when the wrapper reports it is buffered; a failure while
	 * doing so is ignored.
	 */
	private void doException(VestWebEngine aEngine, VestWebBufferedResponseWrapper aResponse)
	{	
		if (aResponse != null && aResponse.isBuffered())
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

	public void destroy() 
	{
		// Clears the shared log when the container takes the filter out of service.
		VestWebLog.clearLog();
	}

}
