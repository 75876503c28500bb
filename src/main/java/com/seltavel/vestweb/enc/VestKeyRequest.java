/*
 * Wraps an HTTP request whose payload arrives encrypted as two values named by the Encrypt config
 * (env and enc), decrypts them with a VestKey, and shows later code the decrypted content. The
 * one-argument constructor reads both values from request parameters, parses the decrypted text as
 * a query string into reqMap, and merges in the remaining plain parameters. The three-argument
 * constructor takes the values from a JSON body, URL-decodes the decrypted text and serves it only
 * as the body, so reqMap holds just the plain parameters. The bypass flag stays true until
 * decryption succeeds, and while it is true every parameter getter delegates to the wrapped
 * request. The request attribute "vest" is set to "on" or "fail", and getVestKey hands the key to
 * the filter so it can encrypt the response.
 */
package com.seltavel.vestweb.enc;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.Encrypt;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class VestKeyRequest extends HttpServletRequestWrapper
{
	/**
	 * The same request passed to super, kept for direct delegation.
	 */
	public HttpServletRequest req;
		/**
		 * Stays null in the one-argument constructor when either value is missing; that is
		 * harmless only because bypass then stays true and the getters never read it.
		 */
		Map<String, String[]> reqMap;
		/**
		 * Assigned before decrypt is called, so it is non-null even when decryption then fails.
		 */
		private VestKey vestKey;
		/**
		 * Decrypted UTF-8 bytes served by getInputStream; null means the original body is used.
		 */
		private byte[] bodyData = null;
		/**
		 * True until a constructor finishes decrypting, parsing and setting the attribute.
		 */
		boolean bypass = true;
	
	  public VestKeyRequest( HttpServletRequest request ) 
	  {
		  super(request);
		  
		  this.req = request;
		  
		  VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(request);
		  VestWebLog.debug(aSessionInfo, "[VestKey Request] Decrypt start.");
	   
		  Encrypt aEncrypt = VestWebConfig.getInstance().getEncrypt();
		  String _ev = request.getParameter(aEncrypt.getEnvParam());
		  String _ec = request.getParameter(aEncrypt.getEncParam());
		  
		  Map<String, String[]> param = request.getParameterMap();
		  
		  if(_ev != null && _ec != null) 
		  {
			  try
			  {
				  vestKey = new VestKey();
				  
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] _ev : " + _ev);
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] _ec : " + _ec);
				  // getSession() creates a session if the request has none.
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] Session ID : " + this.req.getSession().getId());
				
				  String decString = vestKey.decrypt(_ev, _ec);
				  // The body bytes are stored before parse runs, so a parse failure still leaves
				  // the decrypted body readable while bypass stays true.
				  bodyData = decString.getBytes("UTF-8");
				  
				  this.reqMap = parse(decString);
				  
				  // decrypted values are not written to the log
				  for (Map.Entry<String, String[]> entry : reqMap.entrySet()) 
				  {
					 for (String v : entry.getValue()) 
					 {
						 VestWebLog.debug(aSessionInfo, "[VestKey Request] " + entry.getKey() + " : (" + v.length() + " chars)");
					 }
				}
				  
				  // Reached only after decrypt and parse both succeeded.
				  bypass = false;
				  
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] bypass : " + bypass);
				
				  req.setAttribute("vest", "on");
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] vest : on ( attribute set success )");
				
				  for (Map.Entry<String, String[]> entry : param.entrySet()) 
				  {
					  for (String v : entry.getValue()) 
					  {
						  if(!entry.getKey().equals(aEncrypt.getEnvParam()) && !entry.getKey().equals(aEncrypt.getEncParam()))
						  {
							  // put replaces any decrypted value under the same name, so decrypted
							  // "a=1" with a plain parameter a=2 ends as a = ["2"].
							  this.reqMap.put(entry.getKey(), entry.getValue());
							  VestWebLog.debug(aSessionInfo, "[VestKey Request] etc parameter set " + entry.getKey() + " : " + v);
						  }
					  }
				  }
			  }
			  catch (Exception e)
			  {
				  this.req.setAttribute("vest", "fail");
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Decrypt failed.");
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ev : " + _ev);
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ec : " + _ec);
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Session ID : " + this.req.getSession().getId());
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Client IP : " + Util.getClientIpAddress(this.req));
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] url : " + this.req.getHeader("referer"));
				  VestWebLog.fatal(aSessionInfo, e);
			  }
		  }
		  VestWebLog.debug(aSessionInfo, "[VestKey Request] Decrypt end.");
	  }
	  
	  public VestKeyRequest( HttpServletRequest request , String _ev, String _ec) throws VestWebException 
	  {
		  super(request);
		  this.req = request;
		  // Starts empty because the decrypted JSON is never parsed into parameters; a JSON field
		  // name is looked up in this map and then, through getParameter's fallback, in the
		  // wrapped request.
		  this.reqMap = new HashMap<String, String[]>();
		  Encrypt aEncrypt = VestWebConfig.getInstance().getEncrypt();
		  
		  VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(request);
		  VestWebLog.debug(aSessionInfo, "[VestKey Request] Decrypt start.");
		  
		  Map<String, String[]> param = request.getParameterMap();
		  
		  if(_ev != null && _ec != null) 
		  {
			  try
			  {
				  vestKey = new VestKey();
				  
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] _ev : " + _ev);
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] _ec : " + _ec);
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] Session ID : " + this.req.getSession().getId());
				
				  String decString = vestKey.decrypt(_ev, _ec);
				  
				  try
				  {
					  // URL decoding turns, for example, "%7B%22a%22%3A1%7D" into {"a":1}, and it
					  // also turns "+" into a space.
					  decString = URLDecoder.decode(decString, "UTF-8");
				  }
				  catch (IllegalArgumentException e)
				  {
					  // On malformed escapes the decrypted text is kept exactly as it was
					  // decrypted.
					  VestWebLog.fatal(aSessionInfo, "[VestKey Request] URLDecoder Fail. Cat't URLDecoding.");
				  }
				  
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] Json Decript String length : " + decString.length());
				  bodyData = decString.getBytes("UTF-8");
				  
				  bypass = false;
				  
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] bypass : " + bypass);
				  
				  req.setAttribute("vest", "on");
				  VestWebLog.debug(aSessionInfo, "[VestKey Request] vest : on ( attribute set success )");
				  
				  for (Map.Entry<String, String[]> entry : param.entrySet()) 
				  {
					  for (String v : entry.getValue()) 
					  {
						  if(!entry.getKey().equals(aEncrypt.getEnvParam()) && !entry.getKey().equals(aEncrypt.getEncParam()))
						  {
							  this.reqMap.put(entry.getKey(), entry.getValue());
							  VestWebLog.debug(aSessionInfo, "[VestKey Request] etc parameter set " + entry.getKey() + " : " + v);
						  }
					  }
				  }
				  
			  }
			  catch (VestWebException e) 
			  {
				  this.req.setAttribute("vest", "fail");
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Decrypt failed.");
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ev : " + _ev);
				 VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ec : " + _ec);
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Session ID : " + this.req.getSession().getId());
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Client IP : " + Util.getClientIpAddress(this.req));
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] url : " + this.req.getHeader("referer"));
				  // Rethrown after logging so that the filter's VestWebException handler sees it;
				  // the generic handler below only logs.
				  throw e;
			  }
			  catch (Exception e)
			  {
				  this.req.setAttribute("vest", "fail");
				  
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Decrypt failed.");
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ev : " + _ev);
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] _ec : " + _ec);
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Session ID : " + this.req.getSession().getId());
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] Client IP : " + Util.getClientIpAddress(this.req));
				  VestWebLog.fatal(aSessionInfo, "[VestKey Request] url : " + this.req.getHeader("referer"));
				  VestWebLog.fatal(aSessionInfo, e);
			  }
		  }

		  VestWebLog.debug(aSessionInfo, "[VestKey Request] Decrypt end.");
	  }

	  /**
	   * Splits on "&" and then on the first "=", URL-decodes both sides as UTF-8, and gathers
	   * repeated keys in order: "a=1&b=x%20y&a=2&c" gives a=["1","2"], b=["x y"], c=[""]. An empty
	   * input yields one empty key with one empty value.
	   */
	  private Map<String, String[]> parse(String req) throws UnsupportedEncodingException
	  {
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			
			for ( String param : req.split("&")) 
			{
				String pair[] = param.split("=", 2);
				
				String key = URLDecoder.decode(pair[0], "UTF-8");
				String value = "";
				
				if (pair.length > 1) 
				{
					value = URLDecoder.decode(pair[1], "UTF-8");
				}
				
				List<String> values = params.get(key);
				
				if (values == null) 
				{
					values = new ArrayList<String>();
					params.put(key, values);
				}
				
				values.add(value);
			}

			Map<String, String[]> map = new HashMap<String, String[]>();
			
			for (String key : params.keySet())
			{
				map.put(key, params.get(key).toArray(new String[] {}));
			}

			return map;
	  }
	  
	  @Override
	  // 매개변수의 이름으로 값이 하나만 요청이 될떄
	  public String getParameter(String name) 
	  {
		  // When bypassed, the wrapped request answers directly.
		  if ( this.bypass ) 
		  {
			  return this.req.getParameter(name);
		  }
		  else
		  {
			// Returns the first value only; the remaining values are available through
			// getParameterValues.
			String[] values = getParameterValues(name);
			
			if ( values != null ) 
			{
				return values[0];
			}
		  }
		
		  // Reached only when decryption succeeded but reqMap has no such name; the wrapped
		  // request is then asked, which also exposes the raw env and enc parameters.
		  if(getRequest().getParameter(name) != null) 
		  {
			  return getRequest().getParameter(name);
		  }
		  
		  return null;
	  }

	  @Override
	  // 매개변수의 이름으로 값이 여러개 요청이 될떄
	  public String[] getParameterValues(String name) 
	  {
		  if ( this.bypass ) 
		  {
			  return this.req.getParameterValues(name);
		  }
		  
		  // Unlike getParameter there is no fallback here, so a name that only the wrapped request
		  // has returns null.
		  return this.reqMap.get(name);
	  }
	  
	  @Override
	  public Enumeration<String> getParameterNames()
	  {
		  if ( this.bypass ) 
		  {
			  return this.req.getParameterNames();
		  }
		  
		  // Names come from the decrypted and merged map in HashMap order, not in request order.
		  return Collections.enumeration(reqMap.keySet());
	  }

	  @Override
	  public Map<String, String[]> getParameterMap() 
	  {
		  if ( this.bypass ) 
		  {
			  return this.req.getParameterMap();
		  }
		
		  return this.reqMap;
	  }
	  
	  @Override
	  public ServletInputStream getInputStream() throws IOException
	  {
		  // 복호화된 본문이 없으면 원래 요청의 본문
		  if (bodyData == null)
		  {
			  return super.getInputStream();
		  }
		  // Each call builds a new stream over the same bytes, so the body can be read more than
		  // once.
		  ByteArrayInputStream bis = new ByteArrayInputStream(bodyData);
		  return new BodyInputStream(bis);
	  }
	
	  public BufferedReader getReader() throws IOException 
	  {
		  // Always decodes as UTF-8, matching how bodyData was encoded, whatever character
		  // encoding the request declares.
		  return new BufferedReader(new InputStreamReader(getInputStream(), "UTF-8"));
	  }

	  /**
	   * Reads the stream to its end in 16 KB chunks and returns everything read.
	   */
	  private byte[] toByteArray(InputStream sis) throws IOException
	  {
		  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		  int nRead;
		  byte[] data = new byte[16384];
		
		  while ((nRead = sis.read(data, 0, data.length)) != -1) 
		  {
			  buffer.write(data, 0, nRead);
		  }
		
		  buffer.flush();
		
		  return buffer.toByteArray();
	  }

	  /**
	   * Serves the in-memory body; read(byte[], int, int) is inherited from InputStream, which
	   * builds it on the single-byte read.
	   */
	  class BodyInputStream extends ServletInputStream {
	  private InputStream is;
	
	  public BodyInputStream(InputStream bis) 
	  {
		  is = bis;
	  }
	
	  @Override
	  public int read() throws IOException 
	  {
		return is.read();
	  }
	
	  @Override
	  public int read(byte[] b) throws IOException 
	  {
		  return is.read(b);
	  }
	
	 }

	
	/**
	 * Null when neither constructor created a key, for example when either encrypted value was
	 * absent.
	 */
	public VestKey getVestKey()
	{
		return this.vestKey;
	}

}
