package com.seltavel.vestweb.obfuscate;

import com.seltavel.javarose.SGException;
import com.seltavel.javarose.crypto.digests.SGDigest;
import com.seltavel.javarose.util.encoders.SGBase64;
import com.seltavel.javarose.util.encoders.SGHex;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.script.SecuriptInfo;
import com.seltavel.vestweb.script.SecuriptReader;
import com.seltavel.vestweb.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * VESTWEB DIRECT에서 Obfuscate 된 데이터를 생성해내는 클래스
 *
 */
public class VestWebObfuscator {
	
	private VestWebConfig conf = null;
	
	/**
	 * Obfuscator 생성자
	 * @param conf_path vestweb config 파일 full path
	 * @throws VestWebException
	 */
	public VestWebObfuscator(String conf_path) throws VestWebException{ 
		VestWebLog.setForceStdout();
		conf = VestWebConfig.newInstance();
		conf.load(conf_path, VestWebConfig.FLAG_NO_LOG );
	}
	
	/**
	 * Obfuscate 된 데이터를 생성한다.
	 * @param html UTF-8 로 처리할 html 문자열
	 * @return Obfuscate 된 데이터
	 * @throws IOException
	 */
	public byte[] directHtmlObfuscator(String html) throws VestWebException, IOException{
		return directHtmlObfuscator(html.getBytes("UTF-8"), "UTF-8");
	}

	/**
	 * Obfuscate 된 데이터를 생성한다.
	 * @param aByteArray html 데이터
	 * @param aResCharset html 데이터의 문자셋
	 * @return Obfuscate 된 데이터
	 * @throws IOException
	 */
	public byte[] directHtmlObfuscator(byte[] aByteArray, String aResCharset) throws VestWebException, IOException{
		// conf가 load 되었는지 확인
		if( conf == null )
			throw new VestWebException( VestWebError.CONFIG_NOT_LOAD );

		if(aByteArray == null) throw new VestWebException(VestWebError.VALID_CONTENT_FAIL);

		SecuriptReader aReader = new SecuriptReader(conf);
		SecuriptInfo aSecuript = aReader.readSecuript();
		byte[] aSecuriptBytes = aSecuript.getScript().getBytes();
		byte[] aKey = aSecuript.getServerHash().getBytes();

		int aStartPosition = -1;
		int aEndPosition = -1;
		int aStartLength = 0;
		int aEndLength = 0;
		String aEncString = null;

		String aCustomStartTag = conf.getObfuscate().getStartCustomTag();
		String aCustomEndTag = conf.getObfuscate().getEndCustomTag();
		String aBodyStartTag = "<body";
		String aBodyEndTag = "</body>";

		// 문서를 조작했기때문에 ByteArrayOutputStream를 경유함
		ByteArrayOutputStream aOut = new ByteArrayOutputStream();

		aStartLength = aCustomStartTag.length();
		aEndLength = aCustomEndTag.length();
		aStartPosition = getInsertTagPos(aByteArray, aCustomStartTag, false, 0);
		aEndPosition = getInsertTagPos(aByteArray, aCustomEndTag, false, aStartPosition+aStartLength);

		// 시작, 종료 custom tag가 있는경우 패턴
		if(aStartPosition >= 0 && aEndPosition > 0) {
			VestWebLog.debug("Custom Tag Found. Custom Tag Obfuscate operating....");
			aOut.write(aByteArray, 0, aStartPosition);

			aEncString = encrypt(aByteArray, aKey, aStartPosition, aStartLength, aEndPosition, aEndLength, aResCharset);
			if(aEncString == null) return aByteArray;

			aOut.write(("\n<script type=\"text/javascript\">\n" +
					"var _vc = \"" + aEncString +"\";\n" +
			"</script>").getBytes());

			aOut.write(aSecuriptBytes);

			// 중복 태그를 검사하여 모두 obfuscate 해줌
			while((aStartPosition = getInsertTagPos(aByteArray, aCustomStartTag, false, aEndPosition + aEndLength)) != -1){
				aOut.write(aByteArray, aEndPosition + aEndLength, aStartPosition - aEndPosition - aEndLength);

				aEndPosition = getInsertTagPos(aByteArray, aCustomEndTag, false, aStartPosition+aStartLength);
				if(aEndPosition <= 0) {
					aEndPosition = aStartPosition - aEndLength;
					break; // exception
				}

				aEncString = encrypt(aByteArray, aKey, aStartPosition, aStartLength, aEndPosition, aEndLength, aResCharset);
				if(aEncString == null) return aByteArray; // exception

				aOut.write(("\n<script type=\"text/javascript\">\n" +
						"VestWrite(\"" + aEncString + "\");\n" +
				"</script>").getBytes());
			}

			aStartPosition = aEndPosition + aEndLength;
			aEndPosition = getInsertTagPos(aByteArray, aBodyEndTag);

			aOut.write(aByteArray, aStartPosition, aEndPosition - aStartPosition);

			aOut.write(("\n<script type=\"text/javascript\">\n" +
					"A"+aSecuript.getScriptID()+"();\n" +
			"</script>\n").getBytes());
			aOut.write(aByteArray, aEndPosition, aByteArray.length-aEndPosition);
		}
		// custom tag가 없는경우 body 태그를 기준으로 변환
		else {
			VestWebLog.debug("Custom Tag Not Found. Body Tag Obfuscate operating....");
			aStartPosition = getInsertTagPos(aByteArray, aBodyStartTag, false, 0);
			aStartPosition = getInsertTagPos(aByteArray, ">", false, aStartPosition)+1; // >를 포함

			aEndPosition = getInsertTagPos(aByteArray, aBodyEndTag, true, -1);

			aOut.write(aByteArray, 0, aStartPosition);

			aEncString = encrypt(aByteArray, aKey, aStartPosition, 0, aEndPosition, 0, aResCharset);
			if(aEncString == null) return aByteArray;

			aOut.write(("\n<script type=\"text/javascript\">\n" +
					"var _vc = \"" + aEncString +"\";\n" +
			"</script>").getBytes());

			aOut.write(aSecuriptBytes);

			aOut.write(("\n<script type=\"text/javascript\">\n" +
					"A"+aSecuript.getScriptID()+"();\n" +
			"</script>\n").getBytes());
			aOut.write(aByteArray, aEndPosition, aByteArray.length-aEndPosition);
		}


		return aOut.toByteArray();
	}

	
	private static byte[] rotate(byte[] aByteArray, int count) {
		int len = aByteArray.length;
		byte[] result = new byte[len];

		count = (count % len + len) % len;

		System.arraycopy(aByteArray, len - count, result, 0, count);
		System.arraycopy(aByteArray, 0, result, count, len - count);

		return result;
	}

	private static void xor(byte[] arr1, byte[] arr2) {
		for(int i=0;i<arr1.length;i++) {
			arr1[i] ^= arr2[i % arr2.length];
		}
	}

	// 시작 태그 뒤부터 종료 태그 앞까지의 내용을 변환하여 Base64 문자열로 리턴한다. 내용이 없으면 null.
	public static String encrypt(byte[] aByteArray, byte[] aKey, int aStartPosition, int aStartLength, int aEndPosition, int aEndLength, String aResCharset) throws IOException{
		byte[] aMasterKeyHash = SGHex.decode(aKey);
		byte[] aInitVectorHash = null;
		byte[] aMasterKey = null;
		byte[] aInitVector = null;
		String aCipherTarget = new String(aByteArray, (aStartPosition+aStartLength), (aEndPosition-(aStartPosition+aStartLength)), aResCharset );
		String aCipher = null;

		if( aCipherTarget != null && aCipherTarget.length() > 0 ){
			try{
				aInitVectorHash = new SGDigest(2260).hash(aKey);

				aMasterKey = new byte[16];
				aInitVector = new byte[16];
				System.arraycopy(aMasterKeyHash, 0, aMasterKey, 0, aMasterKey.length);
				System.arraycopy(aInitVectorHash, 0, aInitVector, 0, aInitVector.length);

				byte[] data = aCipherTarget.getBytes("utf-16le");

				int len = data.length;
				data = rotate(data, len%(int)Math.floor(len/4));
				xor(data, aMasterKey);

				for(int i=0;i<data.length/2;i++) {
					byte temp = data[i];
					data[i] = data[data.length-i-1];
					data[data.length-i-1] = temp;
				}

				data = rotate(data, len%(int)Math.floor(len/4)+(int)Math.floor(len/2));
				xor(data, aInitVector);
				data = rotate(data, len%(int)Math.floor(len/3));
				aCipher = new String(SGBase64.encode(data));
			}catch(SGException se){
				return null;
			}
		}

		return aCipher;
	}

	public static int getInsertTagPos(byte[] aByteArray, String aTarget, boolean reverse, int aStartPosition){
		byte[] aTargetBytes = aTarget.toLowerCase().getBytes();
		int aTargetLength = aTargetBytes.length;
		byte aByte = 0;

		if(reverse) { // 뒤로 부터 검색
			int aTargetPos = aTargetLength -1;

			for(int i=aByteArray.length-1;i>0;i--){
				aByte = aByteArray[i];
				if(aTargetBytes[aTargetPos] != aByte
						&& (aByte < 65 || aByte > 90 || aTargetBytes[aTargetPos] != (aByte + 32))) {
					aTargetPos = aTargetLength-1;
				}else if(aTargetPos==0){
					return i;
				}else{
					aTargetPos--;
				}
			}
		}else{ // 기본은 앞으로 부터 검색
			int aTargetPos = 0;

			for(int i=aStartPosition;i<aByteArray.length;i++){
				aByte = aByteArray[i];
				if(aTargetBytes[aTargetPos] != aByte
						&& (aByte < 65 || aByte > 90 || aTargetBytes[aTargetPos] != (aByte + 32))) {
					aTargetPos = 0;
				}else if(aTargetPos == aTargetLength-1){
					return i - aTargetLength +1;
				}else{
					aTargetPos++;
				}
			}
		}

		return -1;
	}

	public static int getInsertTagPos(byte[] aByteArray, String aTarget){
		return getInsertTagPos(aByteArray, aTarget, true, -1);
	}

	/**
	 * 명령행 사용법 안내 문자열
	 */
	private static String COMMAND_LINE_HELP
			= "usage : java -cp [vestweb jar] VestWebObfuscator [vestweb conf path] [input file] [out file] [charset(utf-8 or euc-kr)]\\n";

	/**
	 * Obfuscate 된 데이터를 생성하는 실행함수
	 * @param args [vestweb conf path] [input file] [out file] [charset]
	 */
	public static void main(String[] args){

		if(args.length != 4){
			System.out.println("args length : " + args.length);
			System.out.println(COMMAND_LINE_HELP);
			return;
		}

		try{
			String conf_file = args[0];
			String in_file = args[1];
			String out_file = args[2];
			String charset = args[3];

			System.out.println("==================== VestWeb Obfuscate Start ====================");
			System.out.println("VestWeb Config File Path : "+conf_file);
			System.out.println("Input File Path : "+in_file);
			System.out.println("Output File Path : "+out_file);
			System.out.println("CharSet : "+charset);

			VestWebObfuscator obf = new VestWebObfuscator(conf_file);
			byte[] in = Util.readFile(in_file);
			byte[] out = obf.directHtmlObfuscator(in, charset);

			Util.saveFile(out_file, out);
		}catch(VestWebException e){
			System.out.println("Error Code : "+e.getErrorCode());
			System.out.println("Error Msg : "+e.getMessage());
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		System.out.println("====================  VestWeb Obfuscate End  ====================");
	}
}
