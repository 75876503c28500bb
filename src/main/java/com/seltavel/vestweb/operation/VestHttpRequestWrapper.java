package com.seltavel.vestweb.operation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 요청 본문(JSON)을 한 번 읽어 두고, 뒤의 필터와 서블릿에 다시 내어 주는 요청
 */
public class VestHttpRequestWrapper extends HttpServletRequestWrapper {
	private byte[] mBody;

	public VestHttpRequestWrapper(HttpServletRequest aRequest) throws IOException {
		super(aRequest);

		InputStream aIn = aRequest.getInputStream();
		ByteArrayOutputStream aOut = new ByteArrayOutputStream();
		byte[] aBuffer = new byte[4096];
		int aRead;
		while ((aRead = aIn.read(aBuffer)) != -1) {
			aOut.write(aBuffer, 0, aRead);
		}
		mBody = aOut.toByteArray();
	}

	private String getCharset() {
		String aCharset = getCharacterEncoding();
		return (aCharset == null) ? "UTF-8" : aCharset;
	}

	public String getString() throws IOException {
		return new String(mBody, getCharset());
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		final ByteArrayInputStream aIn = new ByteArrayInputStream(mBody);
		return new ServletInputStream() {
			public int read() throws IOException {
				return aIn.read();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), getCharset()));
	}
}
