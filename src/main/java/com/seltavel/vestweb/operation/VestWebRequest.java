/*
 * Wraps an incoming servlet request so that callers see decrypted data in place of the encrypted
 * "g" and "b" parameters. Either constructor decrypts the pair by layering several XOR keys and
 * checking a 3-byte prefix. The first constructor turns the plaintext into a parameter map. The
 * second exposes it as the request body. The bypass flag, set false only after decryption
 * succeeds, decides whether every accessor reads the decrypted state or defers to the wrapped
 * request.
 */
package com.seltavel.vestweb.operation;

import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.capsule.VestEncUtil;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebRequestException;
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

public class VestWebRequest extends HttpServletRequestWrapper {
	
	/**
	 * Decrypted body bytes, set only by the three-argument constructor; while null, getInputStream
	 * returns the wrapped request's body.
	 */
	private byte[] bodyData = null;

	/**
	 * Starts true and is cleared only after decryption succeeds, so any failure or missing g/b
	 * leaves the wrapper reading the original request.
	 */
	boolean bypass = true;
	public HttpServletRequest req;
	/**
	 * Only read when bypass is false; the one-argument constructor leaves it null when decryption
	 * fails or g/b are absent.
	 */
	Map<String, String[]> reqMap;
	
	/**
	 * Decryption failures are logged and swallowed here, marking the "vest" attribute as "fail"
	 * instead of throwing.
	 */
	public VestWebRequest(HttpServletRequest request) {
		super(request);
		
		req = request;
		
		VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(request);
		VestWebLog.debug(aSessionInfo, "[VestWeb Request] Decrypt start.");
		String g = request.getParameter("g");
		String b = request.getParameter("b");
		
		Map<String, String[]> param = request.getParameterMap();

		if (g != null && b != null) {
			try {
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] g : " + g);
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] b : " + b);
				
				// The plaintext is a query string such as "a=1&b=2", so it is split into a
				// name-to-values map before anything else is added.
				reqMap = this.parse(this.decrypt(g, b));
				
				for (Map.Entry<String, String[]> entry : reqMap.entrySet()) {
					for (String v : entry.getValue()) {
						VestWebLog.debug(aSessionInfo, "[VestWeb Request] " + entry.getKey() + " : " + v);
					}
				}
				
				bypass = false;
				
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] bypass : " + bypass);
				
				// vest 반환값 정의.
				req.setAttribute("vest", "on");
				
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] vest : on ( attribute set success )");
								
				// g,b 외의 나머지 파라미터를 그대로 추가.
				for (Map.Entry<String, String[]> entry : param.entrySet()) {
					for (String v : entry.getValue()) {
						if(!entry.getKey().equals("g") && !entry.getKey().equals("b")) {
							// put replaces any decrypted entry with the same name, so a plain
							// request parameter wins over an encrypted one.
							reqMap.put(entry.getKey(), entry.getValue());
							VestWebLog.debug(aSessionInfo, "[VestWeb Request] etc parameter set " + entry.getKey() + " : " + v);
						}
					}
				}
				
				
			} catch (Exception e) {
				req.setAttribute("vest", "fail");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Decrypt failed.");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] g : " + g);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] b : " + b);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Client IP : " + Util.getClientIpAddress(req));				
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] url : " + req.getHeader("referer"));
				VestWebLog.fatal(aSessionInfo, e);
			}
		}
		VestWebLog.debug(aSessionInfo, "[VestWeb Request] Decrypt end.");
	}
	
	/**
	 * Unlike the other constructor, the plaintext becomes the request body, and a
	 * VestWebRequestException is rethrown to the caller while other exceptions are only logged.
	 */
	public VestWebRequest(HttpServletRequest request, String g, String b) throws IOException, VestWebRequestException {
		super(request);

		req = request;
		reqMap = new HashMap<String, String[]>();
		
		VestWebSessionInfo aSessionInfo = new VestWebSessionInfo(request);
		VestWebLog.debug(aSessionInfo, "[VestWeb Request] Decrypt start.");
		Map<String, String[]> param = request.getParameterMap();
		

		if (g != null && b != null) {
			try {
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] g : " + g);
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] b : " + b);
				
				String decString = decrypt(g , b);
				
				try {
					// On IllegalArgumentException from malformed percent escapes, decString keeps
					// the undecoded plaintext and processing continues.
					decString= URLDecoder.decode(decString, "UTF-8");
				} catch(IllegalArgumentException e) {
					VestWebLog.fatal(aSessionInfo, "[VestWeb Request] URLDecoder Fail. Cat't URLDecoding.");
				}
				
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] Json Decript String : "  + decString);
				
				// Stored as UTF-8 because getReader decodes the body as UTF-8.
				bodyData = decString.getBytes("UTF-8");

				bypass = false;
				
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] bypass : " + bypass);
				
				
				req.setAttribute("vest", "on");
				
				VestWebLog.debug(aSessionInfo, "[VestWeb Request] vest : on ( attribute set success )");
								
				// g,b 외의 나머지 파라미터를 그대로 추가.
				for (Map.Entry<String, String[]> entry : param.entrySet()) {
					for (String v : entry.getValue()) {
						if(!entry.getKey().equals("g") && !entry.getKey().equals("b")) {
							reqMap.put(entry.getKey(), entry.getValue());
							VestWebLog.debug(aSessionInfo, "[VestWeb Request] etc parameter set " + entry.getKey() + " : " + v);
						}
					}
				}

			} catch(VestWebRequestException e) {
				req.setAttribute("vest", "fail");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Decrypt failed.");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] g : " + g);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] b : " + b);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Client IP : " + Util.getClientIpAddress(req));				
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] url : " + req.getHeader("referer"));
				throw e;
			} catch (Exception e) {
				req.setAttribute("vest", "fail");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Decrypt failed.");
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] g : " + g);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] b : " + b);
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] Client IP : " + Util.getClientIpAddress(req));				
				VestWebLog.fatal(aSessionInfo, "[VestWeb Request] url : " + req.getHeader("referer"));
				VestWebLog.fatal(aSessionInfo, e);
			}
		}

		VestWebLog.debug(aSessionInfo, "[VestWeb Request] Decrypt end.");

	}

	/**
	 * Repeats the key cyclically; a 5-byte data array with a 2-byte key uses key bytes 0,1,0,1,0.
	 * The key must be non-empty when data is, or the modulo divides by zero.
	 */
	private byte[] xorWithKey(byte[] data , byte[] key) {
		byte[] out = new byte[data.length];

		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}

		return out;
	}

	private byte[] getObfuscateKey() throws UnsupportedEncodingException {
		int autoDecrypt = VestWebConfig.getInstance().getObfuscate().getAutoDecrypt();
		
		if (autoDecrypt == 1) {
			// getSession() creates a session when none exists, so the key is the id of that new
			// session.
			return req.getSession().getId().getBytes("ISO-8859-1");
		} else if (autoDecrypt == 2){
			String key = VestEncUtil.getInstance().getKeyFromConfig();
			
			if(key != null && !key.isEmpty()) {
				return key.getBytes();
			} else {
				return VestEncUtil.getInstance().getVestEncKey().getBytes();
			}
		} else {
			return null;
		}
	}

	/**
	 * XOR is commutative, so the order of the four layers below does not change the result. The
	 * key block must be longer than 32 bytes, leaving a non-empty client part after the first 32.
	 */
	private String decrypt(String g, String b) throws UnsupportedEncodingException, VestWebRequestException {
		byte[] cipher = SGBase64.decode(g);
		byte[] keyBlock = SGBase64.decode(b);
		byte[] sessionKey = getObfuscateKey();
		
		if(sessionKey == null) {
			throw new VestWebRequestException();
		}

		byte[] key = new byte[32];
		// A block shorter than 32 bytes fails here with NegativeArraySizeException.
		byte[] clientRand = new byte[keyBlock.length - 32];
		byte[] serverRand = new byte[32];

		for (int i = 0; i < 32; i++)
			key[i] = keyBlock[i];
		for (int i = 32; i < keyBlock.length; i++)
			clientRand[i - 32] = keyBlock[i];

		// The server random part is read from the same first 32 bytes as key.
		for (int i = 0; i < 32; i++)
			serverRand[i] = keyBlock[i];

		byte[] tmp = xorWithKey(cipher, clientRand);
		// The 32 bytes are read as ISO-8859-1 so each byte maps to one char and back unchanged.
		byte[] fullServerRand = Util.getRandomParam(new String(serverRand, "ISO-8859-1"))
				.getBytes("ISO-8859-1");

		tmp = xorWithKey(tmp, fullServerRand);
		tmp = xorWithKey(tmp, sessionKey);
		tmp = xorWithKey(tmp, key);

		// 복호화 결과의 앞 3바이트가 서버 난수와 일치해야 유효한 데이터로 본다.
		if (tmp[0] != fullServerRand[0] || tmp[1] != fullServerRand[1] || tmp[2] != fullServerRand[2])
			throw new VestWebRequestException();

		// A result shorter than 3 bytes already failed on the index checks above.
		byte[] plain = new byte[tmp.length - 3];

		for (int i = 0; i < plain.length; i++)
			plain[i] = tmp[i + 3];

		return new String(plain, "UTF-8");
	}

	/**
	 * split("=", 2) keeps any later '=' inside the value. "a=1&a=2&c" yields a -> [1, 2] and c ->
	 * [""], with repeated names kept in input order.
	 */
	private Map<String, String[]> parse(String req) throws UnsupportedEncodingException {
		Map<String, List<String>> params = new HashMap<String, List<String>>();

		for (String param : req.split("&")) {
			String[] pair = param.split("=", 2);
			String key = URLDecoder.decode(pair[0], "UTF-8");

			String value = "";
			if (pair.length > 1) {
				value = URLDecoder.decode(pair[1], "UTF-8");
			}

			List<String> values = params.get(key);
			if (values == null) {
				values = new ArrayList<String>();

				params.put(key, values);
			}

			values.add(value);
		}

		Map<String, String[]> map = new HashMap<String, String[]>();
		for (String key : params.keySet())
			map.put(key, params.get(key).toArray(new String[] {}));


		return map;
	}

	@Override
	public String getParameter(String name) {
		// In bypass mode g and b are returned as sent.
		if (bypass)
			return req.getParameter(name);

		String[] values = getParameterValues(name);
		// Returns the first decrypted or copied value; names absent from reqMap, such as g or b,
		// fall back to the wrapped request.
		if (values != null)
			return values[0];
		else 
			// null 인 경우 원래 요청의 값을 가져온다.
			if (getRequest().getParameter(name) != null)
				return getRequest().getParameter(name);
			else return null;
		
	}

	@Override
	public String[] getParameterValues(String name) {
		if (bypass) 
			return req.getParameterValues(name);

		// Returns null for names absent from reqMap.
		return reqMap.get(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		if (bypass)
			return req.getParameterNames();

		return Collections.enumeration(reqMap.keySet());
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		if (bypass)
			return req.getParameterMap();

		return reqMap;
	} 

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// 복호화된 본문이 없으면 원래 요청의 본문
		if (bodyData == null)
			return super.getInputStream();
		// A fresh stream over the same bytes on each call lets the body be read more than once.
		ByteArrayInputStream bis = new ByteArrayInputStream(bodyData);
		return new BodyInputStream(bis);
	}

	public BufferedReader getReader() throws IOException  {
		// UTF-8 is used regardless of the request's declared character encoding.
		return new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF-8"));
	}

	/**
	 * Drains the stream in 16 KiB chunks until read returns -1.
	 */
	private byte[] toByteArray(InputStream sis) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = sis.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}

		buffer.flush();

		return buffer.toByteArray();
	}

	/**
	 * Adapts a plain InputStream to the ServletInputStream type and forwards only the two read
	 * methods.
	 */
	class BodyInputStream extends ServletInputStream {
		private InputStream is;
		public BodyInputStream(InputStream bis) { is = bis; }
		public int read() throws IOException { return is.read(); }
		public int read(byte[] b) throws IOException { return is.read(b); }
	}
}
