package com.seltavel.vestweb.operation;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.exception.ErrorObject;
import com.seltavel.vestweb.script.SecuriptInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class VestWebBufferedResponseWrapper extends HttpServletResponseWrapper implements HttpServletResponse
{
	private PrintWriter						mPrintWriter		= null;
	private VestWebServletOutputStream		mOutputStream		= null;

	private boolean							mErrorFlag			= false;
	private boolean							mInsertMode			= false;

	private boolean							mUsePrintWrite		= false;
	private boolean							mUseServletOutputStream = false;

	private int								mStatusCode			= 0;
	private String							mStatusMsg			= "";

	public VestWebBufferedResponseWrapper(HttpServletResponse aResponse, boolean aInsertMode)
			throws IOException
	{
		super(aResponse);

		if (VestWebConfig.getInstance().getSecuript().getInsertPosition() == 0 && !VestWebConfig.getInstance().getGeneral().getCheckHTMLTag())
			mInsertMode = false;
		else
			mInsertMode = aInsertMode;

	}

	private void createOutputStream() throws IOException {
		if (mOutputStream == null) {
			mOutputStream = new VestWebServletOutputStream(super.getOutputStream(), mInsertMode);
		}
	}

	public void flushBuffer() throws IOException
	{
		if (mErrorFlag == true)
			return;

		if (mUsePrintWrite == true)
		{
			mPrintWriter.flush();
		}
		else if (mUseServletOutputStream == true)
		{
			mOutputStream.flush();
		}
	}

	public int getBufferSize()
	{
		int		aResult = 0;

		if (mUseServletOutputStream == true || mUsePrintWrite == true)
		{
			aResult = mOutputStream.getBufferSize();
		}

		return aResult;
	}

	public void sendError(int aSc) throws IOException
	{
		mErrorFlag = true;
		mStatusCode	= aSc;

		super.sendError(aSc);
	}

	public void sendError(int aSc, String aMsg) throws IOException
	{
		mErrorFlag = true;
		mStatusCode	= aSc;
		mStatusMsg	= aMsg;

		super.sendError(aSc, aMsg);
	}

	public PrintWriter getWriter() throws IOException
	{
		if ((mPrintWriter == null) && (mUsePrintWrite == false))
		{
			createOutputStream();
			mUsePrintWrite = true;

			String  aCharset = VestWebConfig.getInstance().getGeneral().getCharset();
			
			if (null == aCharset || aCharset.length() == 0) {
				aCharset = getCharacterEncoding();
			}

			if ((null != aCharset) && (aCharset.length() != 0))
				mPrintWriter = new VestWebPrintWriter(new VestWebOutputStreamWriter(mOutputStream, aCharset));
			else
				mPrintWriter = new VestWebPrintWriter(new VestWebOutputStreamWriter(mOutputStream));
		}

		return mPrintWriter;
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		if ((mOutputStream == null) && (mUseServletOutputStream == false))
		{
			createOutputStream();
			mUseServletOutputStream = true;
		}

		return mOutputStream;
	}

	public void resetBuffer()
	{
		mUseServletOutputStream	= false;
		mUsePrintWrite			= false;

		if (mOutputStream != null)
		{
			mOutputStream.resetBuffer();
		}
		mOutputStream = null;
		mPrintWriter = null;
	}

	public void reset()
	{
		mUseServletOutputStream	= false;
		mUsePrintWrite			= false;

		if (mOutputStream != null)
		{
			mOutputStream.resetBuffer();
		}
	}

	public void setContentLength(int aLen)
	{
		super.setContentLength(aLen);

	}

	public boolean isCommitted()
	{
		if (mOutputStream != null)
		{
			return mOutputStream.isCommitted();
		}
		else
		{
			return getResponse().isCommitted();
		}
	}

	public void flushBufferToStream() throws IOException
	{
		if (mOutputStream != null)
			mOutputStream.flushBufferToStream();
	}

	public void makeRandomURLResponse(ErrorObject aError) throws IOException
	{
		StringBuilder		aBuilder = new StringBuilder();

		aBuilder.append(aError.getCode());
		aBuilder.append(":");
		aBuilder.append(aError.getMessage());
		
		createOutputStream();

		setContentType("text/plain;charset=iso8859-1");

		if (mOutputStream != null)
		{
			mOutputStream.write(aBuilder.toString().getBytes());
			mOutputStream.flush();
		}

		mOutputStream.flushBufferToStream();

	}

	public int flushStreamWithSecuript(SecuriptInfo aSecuript) throws IOException
	{
		int		aResult = -1;

		if ((mOutputStream != null) && (mErrorFlag == false) && (aSecuript != null))
		{
			aResult = mOutputStream.flushStreamWithSecuript(aSecuript, getCharacterEncoding());
		}

		return aResult;
	}


	public int flushStreamWithEncrypt(VestKey vestKey) throws IOException
	{
		int		aResult = -1;

		if ((mOutputStream != null) && (mErrorFlag == false) && (vestKey != null))
		{
			aResult = mOutputStream.flushStreamWithEncrypt(vestKey, getCharacterEncoding());
		}

		return aResult;
	}

	public int flushStreamWithObfuscator(HttpServletRequest request) throws IOException
	{
		int		aResult = -1;

		if ((mOutputStream != null) && (mErrorFlag == false))
		{
			String charset = VestWebConfig.getInstance().getGeneral().getCharset();
			
			if(charset != null && charset.equals("") == false) {
				aResult = mOutputStream.flushStreamWithObfuscator(request, charset);
			}
			else {
				aResult = mOutputStream.flushStreamWithObfuscator(request, getCharacterEncoding());
			}
			
		}

		return aResult;
	}

	public boolean checkHTMLTag() throws IOException
	{
		if (mOutputStream == null)
			return false;

		return mOutputStream.checkHTMLTagFromBuffer();
	}

	public boolean isBuffered()
	{
		if (mOutputStream == null)
			return false;

		return mOutputStream.isBuffered();
	}

	public boolean isError()
	{
		return mErrorFlag;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public String getStatusMsg()
	{
		return mStatusMsg;
	}
}
