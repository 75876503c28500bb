/*
 * Turns character writes into bytes and hands them straight to the wrapped
 * VestWebServletOutputStream, not to the writer's own encoder. Each write overload encodes with
 * the given charset, or with the platform default when none was given.
 */
package com.seltavel.vestweb.operation;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class VestWebOutputStreamWriter extends OutputStreamWriter {
	private VestWebServletOutputStream mOutputStream = null;
	private String mCharset = null;
	
	public VestWebOutputStreamWriter(OutputStream aOutputStream) {
		super(aOutputStream);
		// Any stream other than a VestWebServletOutputStream fails this cast with a
		// ClassCastException.
		mOutputStream = (VestWebServletOutputStream) aOutputStream;
	}

	public VestWebOutputStreamWriter(OutputStream aOutputStream, String charset) throws UnsupportedEncodingException {
		super(aOutputStream, charset);
		mOutputStream = (VestWebServletOutputStream) aOutputStream;
		mCharset = charset;
	}

	/**
	 * Goes through write(String) so that a single char is encoded with the same charset as the
	 * other overloads.
	 */
	public void write(int c) throws IOException {
		write(String.valueOf((char) c));
	}

	public void write(char[] cbuf) throws IOException {
		String tmp = new String(cbuf);
		if (mCharset != null) {
			mOutputStream.write(tmp.getBytes(mCharset));
		}
		else {
			mOutputStream.write(tmp.getBytes());
		}
	}
	
	public void write(char[] cbuf, int off, int len) throws IOException {
		String tmp = new String(cbuf, off, len);
		if (mCharset != null) {
			mOutputStream.write(tmp.getBytes(mCharset));
		}
		else {
			mOutputStream.write(tmp.getBytes());
		}
	}

	public void write(String str) throws IOException {
		if (mCharset != null) {
			mOutputStream.write(str.getBytes(mCharset));
		}
		else {
			mOutputStream.write(str.getBytes());
		}
	}

	public void write(String str, int off, int len) throws IOException {
		// The second argument to substring is an end index, so off 2 and len 3 take the characters
		// at 2, 3 and 4.
		String tmp = str.substring(off, off + len);
		if (mCharset != null) {
			mOutputStream.write(tmp.getBytes(mCharset));
		}
		else {
			mOutputStream.write(tmp.getBytes());
		}
	}

	/**
	 * Every write has already reached the wrapped stream, so a flush only needs to be passed on.
	 */
	public void flush() throws IOException {
		mOutputStream.flush();
	}
	
	public void close() throws IOException {
		mOutputStream.close();
	}
}
