/*
 * Presents a VestWebOutputStream as a ServletOutputStream so servlet code can write to it. Each
 * method forwards to that inner stream, which is built from the target stream and the insert mode.
 * The only conversion done here is encoding strings before writing. The flushStreamWith methods
 * hand buffered output to the inner stream together with a script, a key or the request.
 */
package com.seltavel.vestweb.operation;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.script.SecuriptInfo;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

public class VestWebServletOutputStream extends ServletOutputStream {
	private VestWebOutputStream mOutputStream;

	/**
	 * The stream is created once here and every later call goes to it.
	 */
	public VestWebServletOutputStream(OutputStream aOutputStream, boolean aInsertMode) {
		mOutputStream = new VestWebOutputStream(aOutputStream, aInsertMode);
	}

	public void write(byte[] buf) throws IOException {
		mOutputStream.write(buf);
	}

	public void write(int value) throws IOException {
		mOutputStream.write(value);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		mOutputStream.write(b, off, len);
	}

	public void print(String s) throws IOException {
		String aCharset = VestWebConfig.getInstance().getGeneral().getCharset();
		// An unset or empty configured charset falls back to the platform default encoding.
		if( aCharset == null || aCharset.length() == 0 )
			mOutputStream.write(s.getBytes());
		else 
			mOutputStream.write(s.getBytes(aCharset));
	}

	public void println(String s) throws IOException {
		// println() from the base class finishes the line after the text.
		print(s);
		println();
	}

	public String toString() {
		return mOutputStream.toString();
	}

	public void flush() throws IOException {
		mOutputStream.flush();
	}

	public void close() throws IOException {
		mOutputStream.close();
	}

	public int getBufferSize() {
		return mOutputStream.getBufferSize();
	}

	public void resetBuffer() {
		mOutputStream.resetBuffer();
	}

	public boolean isBuffered() {
		return mOutputStream.isBuffered();
	}

	public boolean isCommitted() {
		return mOutputStream.isCommitted();
	}

	public void flushBufferToStream() throws IOException {
		mOutputStream.flushBufferToStream();
	}
	
	/**
	 * Returns whatever int the inner stream's method returns.
	 */
	public int flushStreamWithSecuript(SecuriptInfo aSecuript, String aResCharset) throws IOException {
		return mOutputStream.flushStreamWithSecuript( aSecuript, aResCharset);
	}
	
	public int flushStreamWithEncrypt(VestKey vestkey, String aResCharset) throws IOException {
		return mOutputStream.flushStreamWithEncrypt(vestkey, aResCharset);
	}

	public int flushStreamWithObfuscator(HttpServletRequest request, String aResCharset) throws IOException {
		return mOutputStream.flushStreamWithObfuscator(request, aResCharset);
	}
	
	public boolean checkHTMLTagFromBuffer(){
		return mOutputStream.checkHTMLCloseTagFromBuffer();
	}
}
