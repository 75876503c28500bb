package com.seltavel.vestweb.operation;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.SGCrypto;
import com.seltavel.javarose.crypto.cipher.SGCipher;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.vestweb.capsule.VestAjax;
import com.seltavel.vestweb.capsule.VestEncUtil;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.enc.VestKey;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.obfuscate.VestWebObfuscator;
import com.seltavel.vestweb.script.ScriptScanner;
import com.seltavel.vestweb.script.ScriptScannerDelegate;
import com.seltavel.vestweb.script.SecuriptInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;

/**
 * All writes collect in memory and nothing reaches the wrapped stream until a flushStream...
 * method or flushBufferToStream runs. flush() and close() never forward to it; close() only
 * arranges for the next of those methods to close it.
 */
public class VestWebOutputStream extends FilterOutputStream {
	// 응답 내용을 모두 메모리에 모아 두었다가 flush 계열 메소드에서 한꺼번에 내보낸다.
	private OutputStream mBufferStream;
	private SGCipher mCipher;
	private int mSize;
	private boolean mInsertMode;
	private boolean mIsCommitted;
	private boolean mIsClosed;

	/**
	 * Set only by writes in insert mode and cleared only by flushStreamWithSecuriptType1.
	 * resetBuffer leaves it as it is.
	 */
	private boolean mIsBufferRemain;
	
	/**
	 * Constructor for VestWebOutputStream
	 * @param aOutputStream out stream for response
	 * @param aInsertMode flag to insert script un-in-line mode
	 */
	public VestWebOutputStream(OutputStream aOutputStream, boolean aInsertMode) {
		super(aOutputStream);
		
		try {
			// If SGCrypto or SGCipher throws, the exception is dropped and mCipher stays null;
			// buffering still works.
			SGCrypto.setOperationMode(1110);
	        mCipher = new SGCipher(2113,
	                               2122,
	                               2132,
	                               0);
		}
		catch (SGException e) {
			
		}

		mInsertMode = aInsertMode;
		mIsCommitted = false;
		mIsClosed = false;
        mSize = 0;
        mBufferStream = new ByteArrayOutputStream();
	}

	public void write(byte[] buf) throws IOException {
		// mSize counts bytes since the last resetBuffer, so it always matches the buffer length.
		mSize += buf.length;
		mBufferStream.write(buf);
		if (mInsertMode) {
			mIsBufferRemain = true;
		}
	}

	public void write(byte[] buf, int off, int len) throws IOException {
		mSize += len;
		mBufferStream.write(buf, off, len);
		if (mInsertMode) {
			mIsBufferRemain = true;
		}
	}

	public void write(int aB) throws IOException {
		mSize++;
		mBufferStream.write(aB);
		if (mInsertMode) {
			mIsBufferRemain = true;
		}
	}

	public void close() throws IOException {
		// Closing does not close the wrapped stream; it is closed later by whichever
		// flushStream... call follows, once mIsClosed is true.
		flush();
		mIsClosed = true;
	}

	public void flush() throws IOException {
		// Only records the commit. Flushing a ByteArrayOutputStream does nothing, so no bytes
		// leave here.
		mIsCommitted = true;
		mBufferStream.flush();
	}

	/**
	 * Get size of buffer
	 * @return size of buffer
	 */
	public int getBufferSize() {
		return mSize;
	}
	
	/**
	 * Reset buffer
	 */
	public void resetBuffer() {
		// Drops buffered bytes but keeps mIsCommitted and mIsBufferRemain.
		mSize = 0;
		((ByteArrayOutputStream)mBufferStream).reset();
	}

	/**
	 * Flush stream with capsule
	 * @return Result
	 */
	public int flushStreamWithSecuript(SecuriptInfo aSecuript, String aResCharset) throws IOException {
		// Without insert mode, the page goes out unchanged with the script and its A<id>() call
		// appended after it. In insert mode, the custom tag setting wins over the auto encryption
		// mode.
		ByteArrayOutputStream aOutputStream = (ByteArrayOutputStream) mBufferStream;
		byte[] aByteArray = aOutputStream.toByteArray();
		String aSecuriptString = aSecuript.getScript();
		// The key is the server hash in the platform default charset.
		byte[] aKey = aSecuript.getServerHash().getBytes();
		int aResult = 0;

		// checksum
		if (VestWebConfig.getInstance().getSecuript().getCheckScriptInline() != 0
				|| VestWebConfig.getInstance().getSecuript().getCheckScriptSrc() != 0) {
			ScriptScanner scanner = null;
			try {
				ScriptScannerDelegate delegate = new ScriptScannerDelegate(aSecuript.getScriptID());
				ByteArrayInputStream stream = new ByteArrayInputStream(aByteArray);
				Reader reader = new InputStreamReader(stream, aResCharset);
				scanner = new ScriptScanner(reader, delegate);
				scanner.yylex();
				// Turns the last "})();" into "})(C);\n//]]></script>\n" for checksum C. If
				// "})();" is missing, substring(0, -1) throws before the assignment, so the script
				// and page stay unchanged and only the catch logs.
				aSecuriptString = aSecuriptString.substring(0, aSecuriptString.lastIndexOf("})();")) + "})(" + 
										delegate.getCheckSum() + ");\n//]]></script>\n";
				// The page sent is the scanner's source, encoded again in the response charset.
				aByteArray = scanner.getSource().getBytes(aResCharset);
				// the insert modes write aSecuript itself: give them the checksums too
				SecuriptInfo aChecked = new SecuriptInfo();
				aChecked.setScriptID(aSecuript.getScriptID());
				aChecked.setServerHash(aSecuript.getServerHash());
				aChecked.setPregenedSecuript(aSecuript.getPregenedSecuript().substring(0, aSecuript.getPregenedSecuript().lastIndexOf("})();")) + "})(" + delegate.getCheckSum() + ");");
				// Any failure above leaves the original aSecuript in place.
				aSecuript = aChecked;
			} catch (Exception e) {
				VestWebLog.fatal(e.toString());
				e.printStackTrace();
			}
		}

		// Script bytes use the platform default charset, not aResCharset. Only the non-insert
		// branch uses this string.
		byte[] aSecuriptBytes = aSecuriptString.getBytes();

		// normal operation
		if (mInsertMode == false) {
			out.write(aByteArray);
			out.write(aSecuriptBytes);
			out.write(("\n" + "<script type=\"text/javascript\">\n" + 
						"A" + aSecuript.getScriptID() + "();\n" + 
						"</script>\n").getBytes());
			out.flush();
			// Without this, a later flush would send the same page again.
			resetBuffer();
			if (mIsClosed) {
				out.close();
			}
			return 0;
		}
		// insert mode
		else {
			int aMode = VestWebConfig.getInstance().getObfuscate().getAutoEncMode();
			boolean aUseCustomTag = VestWebConfig.getInstance().getObfuscate().getUseCustomTag();

			if (aUseCustomTag ){
				aResult = flushStreamWithSecuriptType2(aByteArray, aSecuript, aKey, aResCharset);
			}
			else {
				switch (aMode) {
				// disabled mode
				case 0:
					// Positions 0, 1, 2 and 4 insert the script. Position 3 sends the page as it
					// is, with no script.
					switch (VestWebConfig.getInstance().getSecuript().getInsertPosition()) {
					case 0:
					case 1:	// bottom of BODY
					case 2:	// bottom of HTML
					case 4:
						aResult = flushStreamWithSecuriptType1(aByteArray, aSecuript);
						break;

					case 3: // no script insertion
						out.write(aByteArray);
						out.flush();
						if (mIsClosed) {
							out.close();
						}
					}
					break;
					
				// auto encryption of the <html> or <body> range
				case 1:
				case 2:
					aResult = flushStreamWithAutoEncrypt(aMode, aByteArray, aSecuript, aKey, aResCharset);
					break;
				}
			}

			// The buffer is cleared whatever aResult is.
			resetBuffer();

			return aResult;
		}
	}
	
	/**
	 * 입력된 HTML 스트림을 암호화하고 스크립트를 삽입하여 전송
	 *
	 * 기록할 내용 :
	 * 		BEGIN
	 * 			variable
	 * 			script
	 * 			function call
	 * 		END
	 * 
	 * 사용 변수 및 함수 :
	 * 		<script>
	 * 			var _vc = "encrypted string";
	 * 		</script>
	 * 
	 *  	script :
	 *  		< 보안스크립트 >
	 *  	
	 *  	function call :
	 *  	<script>
	 *  		A<script id>();
	 *  	</script>
	 *  		
	 * @param mode 1: html range, 2: body range
	 * @param aByteArray
	 * @param aSecuript
	 * @param aKey
	 * @param aResCharset
	 * @return 0 on success, -1 if encryption failed
	 * @throws IOException
	 */
	public int flushStreamWithAutoEncrypt(int mode, byte[] aByteArray, SecuriptInfo aSecuript, byte[] aKey, String aResCharset) throws IOException {
		int aResult = 0;
		int aStartPosition = -1;
		int aEndPosition = -1;
		String aEncString = null;
		String aCustomStartTag = "";
		String aCustomEndTag = "";
		byte[] aSecuriptBytes = aSecuript.getScript().getBytes();

		// mode 1: first tag of <html> to last tag of </html>
		// mode 2: first tag of <body> to last tag of </body>
		if (mode == 1) {
			aCustomStartTag = "<html";
			aCustomEndTag = "</html>";
		}
		else if (mode == 2) {
			aCustomStartTag = "<body";
			aCustomEndTag = "</body>";
		}

		// get start/end position of tag
		aStartPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomStartTag, false, 0);
		// If either tag is missing, nothing is encrypted and the script is only inserted.
		aEndPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomEndTag, true, -1);
		// 시작 또는 끝 태그가 없으면 암호화 없이 보안스크립트만 삽입
		if (aStartPosition < 0 || aEndPosition < 0) {
			return flushStreamWithSecuriptType1(aByteArray, aSecuript);
		}
		// Encryption starts just after the '>' of the start tag, so its attributes stay plain. For
		// "<body class=x>" at 10, the '>' is at 23 and the start is 24.
		aStartPosition = VestWebObfuscator.getInsertTagPos(aByteArray, ">", false, aStartPosition) + 1;

		// copy first
		out.write(aByteArray, 0, aStartPosition);

		// encrypt
		aEncString = VestWebObfuscator.encrypt(aByteArray, aKey, aStartPosition, 0, aEndPosition, 0, aResCharset);
		// encrypt fail
		if (aEncString == null) {
			// The prefix has already been written. Nothing more follows and the stream is not
			// closed.
			return -1;
		}
		// encrypt success
		else {
			out.write( ("\n" + "<script type=\"text/javascript\">" + "\n" +
							"var " + "_vc" + " = \"" + aEncString + "\";\n" + 
							"</script>").getBytes());

			// insert script
			out.write(aSecuriptBytes);
			// The call goes before the end tag. The end tag and everything after it are copied
			// unchanged.
			out.write(("\n" + "<script type=\"text/javascript\">" + "\n" +
							"A" + aSecuript.getScriptID() + "();\n" + 
							"</script>" + "\n").getBytes());

			// write remain data
			out.write(aByteArray, aEndPosition, aByteArray.length - aEndPosition);

			out.flush();
			if (mIsClosed) {
				out.close();
			}
			return 0;
		}
	}

	/**
	 * The script and call go just before </body> (positions 1 and 4) or </html> (position 2).
	 * Otherwise they are appended at the end.
	 */
	public int flushStreamWithSecuriptType1(byte[] aByteArray, SecuriptInfo aSecuript) throws IOException {
		int aResult = 0;
		int aInsertPosition = -1;
		String aTargetTag = null;
		byte[] aSecuriptBytes = aSecuript.getScript().getBytes();

		switch (VestWebConfig.getInstance().getSecuript().getInsertPosition()) {
		case 1:	// bottom of BODY
			aTargetTag = "</body>";
			break;
		case 2:	// bottom of HTML
			aTargetTag = "</html>";
			break;
		case 4:
			aTargetTag = "</body>";
			break;
			
		default:
			aInsertPosition = -1;
		}

		// get target tag
		if (aTargetTag != null) {
			aInsertPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aTargetTag);
		}
	
		// not found
		if (aInsertPosition <= 0) {
			out.write(aByteArray);
			out.write(aSecuriptBytes);
			out.write(("\n" + "<script type=\"text/javascript\">" + "\n" +
									"A" + aSecuript.getScriptID() + "();\n" + 
									"</script>" + "\n").getBytes());
			out.flush();
			if (mIsClosed) {
				out.close();
			}
		}
		// found
		else {
			// copy first
			out.write(aByteArray, 0, aInsertPosition);
			
			// insert script and script call
			out.write(aSecuriptBytes);
			out.write(("\n" + "<script type=\"text/javascript\">" + "\n" +
									"A" + aSecuript.getScriptID() + "();\n" + 
									"</script>" + "\n").getBytes());
			out.write(aByteArray, aInsertPosition, aByteArray.length - aInsertPosition);
			out.flush();
			if (mIsClosed) {
				out.close();
			}
		}

		// Only this method clears the pending flag that isBuffered reports.
		mIsBufferRemain = false;

		return aResult;
	}
	
	/**
	 * 입력된 HTML 스트림을 암호화하고 스크립트를 삽입하여 전송
	 *
	 * 기록할 내용 :
	 * 		BEGIN
	 * 			[delegate]
	 * 				variable
	 * 				script
	 * 				function call
	 * 			[/delegate]
	 * 			
	 *          script
	 * 			[repeat]
	 * 				variable
	 * 				function call
	 * 			[/repeat]
	 * 		END
	 * 
	 * 	delegate 사용 변수 및 함수 :
	 * 		<script>
	 * 			var _vc = "encrypted string";
	 * 		</script>
	 * 
	 *  	script :
	 *  		< 보안스크립트 >
	 *  	
	 *  	function call :
	 *  	<script>
	 *  		A<script id>();
	 *  	</script>
	 *  	
	 *  repeat 사용 변수 및 함수 :
	 *  	<script>
	 *  		VestWrite("encrypted string");
	 *  	</script>
	 *  		
	 * @param aByteArray
	 * @param aSecuript
	 * @param aKey
	 * @param aResCharset
	 * @return 0 on success, -1 if encryption failed
	 * @throws IOException
	 */
	public int flushStreamWithSecuriptType2(byte[] aByteArray, SecuriptInfo aSecuript, byte[] aKey, String aResCharset) throws IOException {
		// Tags are cut from the output. The first block becomes _vc followed by the script, and
		// each later block becomes a VestWrite call.
		int aResult = 0;
		int aStartPosition = -1;
		int aEndPosition = -1;
		int aStartLength = 0;
		int aEndLength = 0;
		byte[] aSecuriptBytes = aSecuript.getScript().getBytes();
		String aBodyStartTag = "<body";
		String aBodyEndTag = "</body>";

		String aCustomStartTag = VestWebConfig.getInstance().getObfuscate().getStartCustomTag();
		String aCustomEndTag = VestWebConfig.getInstance().getObfuscate().getEndCustomTag();

		// get start/end position of tag
		aStartPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomStartTag, false, 0);

		// 커스텀 태그를 찾지 못했을 때 자동 암호화 또는 Type1으로 변경하여 호출
		if (aStartPosition <= 0) {
			// A start tag at position 0 also counts as missing.
			int aMode = VestWebConfig.getInstance().getObfuscate().getAutoEncMode();
			// mode 1: first tag of <html> to last tag of </html>
			// mode 2: first tag of <body> to last tag of </body>
			if (aMode == 1 || aMode == 2) {
				aResult = flushStreamWithAutoEncrypt(aMode, aByteArray, aSecuript, aKey, aResCharset);
			}
			else {
				if (VestWebConfig.getInstance().getSecuript().getInsertPosition() == 3) {
					aResult = doFlushStreamWithPlain(aByteArray, null, 0, 0, 0, 0, false);
				}
				else {
					aResult = flushStreamWithSecuriptType1(aByteArray, aSecuript);
				}
			}
			return aResult;
		}
		else {
			String aEncString = null;
			aStartLength = aCustomStartTag.length();
			aEndLength = aCustomEndTag.length();
			// The end tag is only looked for after the start tag. If it is missing, nothing has
			// been written yet, so the fallback sends the whole page.
			aEndPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomEndTag, false, aStartPosition + aStartLength);
			if (aEndPosition <= 0) {
				if (VestWebConfig.getInstance().getSecuript().getInsertPosition() == 3) {
					aResult = doFlushStreamWithPlain(aByteArray, null, 0, 0, 0, 0, false);
				}
				else {
					aResult = flushStreamWithSecuriptType1(aByteArray, aSecuript);
				}
				return aResult;
			}
			

			// copy first
			out.write(aByteArray, 0, aStartPosition);

			// encrypt
			aEncString = VestWebObfuscator.encrypt(aByteArray, aKey, aStartPosition, aStartLength, aEndPosition, aEndLength, aResCharset);
			// encrypt fail
			if (aEncString == null) {
				return -1;
			}
			// encrypt success
			else {
				out.write( ("\n" + "<script type=\"text/javascript\">" + "\n" +
								"var " + "_vc" + " = \"" + aEncString + "\";\n" + 
								"</script>").getBytes());

				// insert script
				out.write(aSecuriptBytes);

				while ((aStartPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomStartTag, false, aEndPosition + aEndLength)) != -1) {
					// write data without custom tag
					out.write(aByteArray, aEndPosition + aEndLength, aStartPosition - aEndPosition - aEndLength);
					aEndPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aCustomEndTag, false, aStartPosition + aStartLength);
					
					if (aEndPosition <= 0) {
						// This makes aEndPosition + aEndLength equal the unmatched start, so that
						// tag and its content are copied as plain text.
						aEndPosition = aStartPosition - aEndLength;
						break;
					}

					// encrypt
					aEncString = VestWebObfuscator.encrypt(aByteArray, aKey, aStartPosition, aStartLength, aEndPosition, aEndLength, aResCharset);
					// encrypt fail
					if (aEncString == null) {
						return -1;
					}
					// encrypt success
					else {
						out.write( ("\n" + "<script type=\"text/javascript\">" + "\n" +
										"VestWrite(\"" + aEncString + "\");\n" + 
										"</script>").getBytes());
					}
				}

				// write remain data without custom end tag
				aStartPosition = aEndPosition + aEndLength;
				aEndPosition = VestWebObfuscator.getInsertTagPos(aByteArray, aBodyEndTag);
				// </body> 가 없으면 끝에 호출을 붙인다.
				if (aEndPosition <= 0) {
					aEndPosition = aByteArray.length;
				}
				out.write(aByteArray, aStartPosition, aEndPosition - aStartPosition);
				out.write(("\n" + "<script type=\"text/javascript\">" + "\n" +
								"A" + aSecuript.getScriptID() + "();\n" + 
								"</script>" + "\n").getBytes());
				out.write(aByteArray, aEndPosition, aByteArray.length - aEndPosition);

				out.flush();
				if (mIsClosed) {
					out.close();
				}
			}
		}

		return aResult;
	}

	
	/**
	 * 	Cutting tag and insert Secuript script
	 * 	 
	 * @return action result
	 * @throws IOException
	 */
	private int doFlushStreamWithPlain(byte[] aByteArray, SecuriptInfo aSecuript, int aStartPosition, int aStartLength, int aEndPosition, int aEndLength, boolean aCutTag) throws IOException {
		// A null aSecuript or any non-positive position or length sends the buffer unchanged and
		// returns 0.
		if(aSecuript == null || aStartPosition <= 0 || aStartLength <= 0 || aEndLength <= 0|| aEndPosition <= 0) {
			out.write(aByteArray);
			out.flush();
			if (mIsClosed) {
				out.close();
			}

			return 0;
		}
		
		byte[] aSecuriptBytes = aSecuript.getScript().getBytes();
	
		// copy first
		out.write(aByteArray, 0, aStartPosition + ((aCutTag) ? 0 : aStartLength));
		
		out.write(aSecuriptBytes);
		out.write(("\n" + "<script type=\"text/javascript\">" + "\n" +
								"A" + aSecuript.getScriptID() + "();\n" +
								"</script>" + "\n").getBytes());
		
		// write remain data without custom end tag
		out.write(aByteArray, aEndPosition + ((aCutTag) ? aEndLength : 0), aByteArray.length - aEndPosition - ((aCutTag) ? aEndLength : 0));
		
		out.flush();

		if (mIsClosed) {
			out.close();
		}

		return 0;
	}

	/**
	 * True only when the buffer, ignoring trailing whitespace, ends in "</html>" in any letter
	 * case. An empty buffer gives false. The buffer is not changed.
	 */
	public boolean checkHTMLCloseTagFromBuffer() {
		ByteArrayOutputStream aStream = (ByteArrayOutputStream) mBufferStream;
		byte[] aByteArray = aStream.toByteArray();
		byte[] aTargetBytes = "</html>".getBytes();
		int aTargetLength = aTargetBytes.length;
		int aTargetPos = aTargetLength - 1;
		boolean checkWhitespace = true;

		for (int i = aByteArray.length - 1, j = 0; i >= 0 && j < aTargetLength; i--, j++) {
			byte aByte = aByteArray[i];
			
			// skip trailing whitespace
			if (Character.isWhitespace(aByte) && checkWhitespace) {
				// Trailing whitespace must not use up one of the seven comparisons. Whitespace
				// inside the tag fails the match.
				j--;
				continue;
			}

			// first non-whitespace byte reached (ex. </html>)
			checkWhitespace = false;

			// ignore case (ex. </HTML>=</html>)
			if (aTargetBytes[aTargetPos] == aByte || 
					(aByte >= 'A' && aByte <= 'Z' && aTargetBytes[aTargetPos] == (aByte + 32))) {
				if (aTargetPos == 0) {
					return true;
				}
				
				aTargetPos--;
			}
			else {
				return false;
			}
		}

		return false;
	}
	
	/**
	 * 입력된 텍스트 스트림을 전체 암호화하여 Base64로 전송
	 *
	 * @param vestkey
	 * @param aResCharset
	 * @throws IOException
	 */
	public int flushStreamWithEncrypt(VestKey vestkey, String aResCharset) throws IOException {
		// The whole buffer is encrypted and sent as Base64, without flushing. On VestWebException
		// nothing is written, the buffer is kept, and 0 is still returned.
		ByteArrayOutputStream aOutputStream = (ByteArrayOutputStream) mBufferStream;
		byte[] aByteArray = aOutputStream.toByteArray();
		byte[] aByteEncData = null;
		int aResult = 0;

		try {
			// encryption for whole data
			aByteEncData = vestkey.encrypt(aByteArray);

			out.write(SGBase64.encode(aByteEncData));
			
			resetBuffer();

			if (mIsClosed) {
				out.close();
			}

			return 0;
		}
		catch (VestWebException e) {
			VestWebLog.fatal(e.toString());
		}

		return aResult;
	}

	/**
	 * 입력된 HTML 스트림을 전체 암호화하여 전송
	 *
	 * @param request
	 * @param aResCharset
	 * @throws IOException
	 */
	public int flushStreamWithObfuscator(HttpServletRequest request, String aResCharset) throws IOException {
		ByteArrayOutputStream aOutputStream = (ByteArrayOutputStream) mBufferStream;
		byte[] aByteArray = aOutputStream.toByteArray();
		String aEncData = null;
		int aResult = 0;
		String key = "";

		int autoDecrypt = VestWebConfig.getInstance().getObfuscate().getAutoDecrypt();
		if (autoDecrypt == 1) {
			// use Session ID
			key = request.getSession().getId();
		} else if (autoDecrypt == 2) {
			// use key from config, otherwise the VEST enc key
			key = VestEncUtil.getInstance().getKeyFromConfig();
			if (key == null || "".equals(key)) {
				key = VestEncUtil.getInstance().getVestEncKey();
			}
		}

		// The page is decoded with aResCharset, but the result is written in the platform default
		// charset.
		aEncData = VestAjax.responseCapsule(key, new String(aByteArray, aResCharset));
		VestWebLog.debug("[flushStreamWithObfuscator] Response encrypt encoding : " + aResCharset);
		VestWebLog.debug("[flushStreamWithObfuscator] Response encrypt data : " + aEncData);

		out.write(aEncData.getBytes());
		
		resetBuffer();

		if (mIsClosed) {
			out.close();
		}

		return aResult;
	}

	public void flushBufferToStream() throws IOException {
		// The buffer is not cleared, so a later flushStream... call sends these bytes again.
		out.write(((ByteArrayOutputStream) mBufferStream).toByteArray());
		out.flush();
		if (mIsClosed) {
			out.close();
		}
	}

	public boolean isBuffered() {
		return mIsBufferRemain;
	}

	public boolean isCommitted() {
		// Once true, it never returns to false.
		return mIsCommitted;
	}
}
