package com.seltavel.vestweb.operation;

import com.seltavel.vestweb.admin.ConfigMgr;
import com.seltavel.vestweb.admin.EncData;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.config.element.ConfigListableElement;
import com.seltavel.vestweb.config.element.EncryptExceptionPattern;
import com.seltavel.vestweb.config.element.ExceptionPattern;
import com.seltavel.vestweb.config.element.General;
import com.seltavel.vestweb.config.element.ObfuscateExceptionPattern;
import com.seltavel.vestweb.config.element.ProxyInfo;
import com.seltavel.vestweb.exception.ErrorObject;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.exception.VestWebException;
import com.seltavel.vestweb.log.VestWebAudit;
import com.seltavel.vestweb.log.VestWebLog;
import com.seltavel.vestweb.script.SecuriptWriter;
import com.seltavel.vestweb.session.IgnoreSessions;
import com.seltavel.vestweb.session.VestWebSessionInfo;
import com.seltavel.vestweb.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Request proxy server check<br>
 * Request type check<br>
 * Request exception check<br>
 * Secuript access request handling<br>
 */
public class VestWebEngine {

	private DecimalFormat	mTimeFormat;			// 시간 작업시 사용될 시간 형식

	// VestWeb Config
	private VestWebConfig mConfig = null;

	private General 			mGeneralConfig;
	private ExceptionPattern	mExceptionPatternConfig;
	private ProxyInfo			mProxyInfoConfig;
	private ObfuscateExceptionPattern	mObfuscateExceptionConfig;
	private EncryptExceptionPattern	mEncryptExceptionPatternConfig;

	// Web proxy request 정보
	private HttpServletRequest httpReq = null;

	// 처리될 request의 url
	private String reqURI = null;

	// VestWebSession 정보
	private VestWebSessionInfo vestWebSession = null;


	/*
	 * VestWeb Engine constructor
	 */
	public VestWebEngine(HttpServletRequest httpReq) {

		// Formats with at most three fraction digits, so 1.23456 becomes "1.235".
		mTimeFormat = new DecimalFormat("#.###");

		// Section objects are taken once at construction. checkProxyServer and the error-URL and
		// extension checks still read some settings through mConfig on each call.
		this.mConfig = VestWebConfig.getInstance();

		this.mGeneralConfig 				= mConfig.getGeneral();
		this.mExceptionPatternConfig 		= mConfig.getExceptionPattern();
		this.mProxyInfoConfig				= mConfig.getProxyInfo();
		this.mObfuscateExceptionConfig		= mConfig.getObfuscateExceptionPattern();
		this.mEncryptExceptionPatternConfig	= mConfig.getEncryptExceptionPattern();

		this.httpReq = httpReq;

		// Runs of slashes are collapsed before any matching, so "//app///x.js" becomes
		// "/app/x.js". Without this, a doubled slash would defeat exact and prefix patterns.
		this.reqURI = httpReq.getRequestURI().replaceAll("/+", "/");

	}


	/**
	 * Check the request uri for randomized url
	 * @return boolean
	 */
	public boolean checkRandomRequestExt()
	{
		// Every operation* method returns true first when this matches, so random-URL requests are
		// never excepted by any pattern list.
		return reqURI.endsWith(mConfig.getSecuript().getRequestUrlExt());
	}


	/**
	 * Proxy server check function.
	 * @return boolean
	 */
	public boolean checkProxyServer() {
		boolean aProxy = false;

		// Configuration의 proxy 체크 설정 상태 : checkProxy
		if(!mConfig.getGeneral().getCheckProxy())
			return aProxy;

		// 1. header info를 확인
		// 설정된 header가 request에 존재하는지를 확인
		Map<String, String> aHeaders = mProxyInfoConfig.getHeaderNames();
		// Only the map values, which are header names, are used. The first header present marks a
		// proxy, is audited by name, and ends the check.
		for (Map.Entry<String, String> entry : aHeaders.entrySet())
		{
			if(httpReq.getHeader(entry.getValue()) != null)
			{
				// Proxy 접속
				VestWebAudit.write(httpReq, VestWebError.VALID_BLOCKED_USE_UNAUTHORIZED_PROXY.getCode(), entry.getValue());

				return true;
			}
		}

		// 2. User agent에 포함된 구문을 확인
		if(mProxyInfoConfig.getUserAgentName().equals("") )
			return aProxy;

		String aUserAgent = httpReq.getHeader("User-Agent");

		if(aUserAgent != null && !aUserAgent.equals(""))
		{
			if(aUserAgent != null && !aUserAgent.equals("")) {

				// The User-Agent is tested with a substring match against each semicolon-separated
				// entry. With "ProxyA;ProxyB", the agent "Mozilla ProxyB/1.0" matches "ProxyB".
				List<String>aSetPrefixProxy = Arrays.asList(mProxyInfoConfig.getUserAgentName().split(";"));
				for (String aPrefixProxy : aSetPrefixProxy) {
					if(aUserAgent.indexOf(aPrefixProxy) != -1) {

						VestWebAudit.write(httpReq, VestWebError.VALID_BLOCKED_USE_UNAUTHORIZED_PROXY.getCode(), aPrefixProxy);

						return true;
					}
				}
			}
		}


		return aProxy;
	}


	/**
	 * VestWeb 처리 대상 여부.
	 * random url 요청이거나 exception 대상이 아닌 경우 true, exception 대상이면 false를 return
	 * @return
	 */
	public boolean operationVestWeb(){

		// 1. 처리될 요청이 유효한지 확인
		if(checkRandomRequestExt()) {
			// A random-URL request is handled even if its extension or path is listed as an
			// exception.
			return true;
		}else {

			// 2. Exception request인지 확인
			if(checkExceptionPatternExt()){
				return false;
			}else{

				// Extension exceptions are checked before URL patterns, and either one alone
				// excludes the request.
				if(checkExceptionPatternUrl())
					return false;
			}
		}

		return true;
	}


	/**
	 * 난독화 대상 여부
	 * @return
	 */
	public boolean operationObfuscate(){

		// 1. 처리될 요청이 유효한지 확인
		if(checkRandomRequestExt()) {
			return true;
		}else {

			if(checkObfuscateExceptionPatternUrl())
				return false;

			return true;
		}
	}


	/**
	 * 복호화 대상 여부
	 * @return
	 */
	public boolean operationDecrypt(){

		// 1. 처리될 요청이 유효한지 확인
		if(checkRandomRequestExt()) {
			return true;
		}else {

			if(checkDecryptExceptionPatternUrl())
				return false;

			return true;
		}
	}



	/**
	 * check exception extension for pass.<br>
	 * check other request extension for violation<br>
	 * @return boolean
	 */
	private boolean checkExceptionPatternExt() {

		// The last dot anywhere in the URI is used. "/v1.2/page" yields "2/page", which matches no
		// plain extension entry.
		int r = reqURI.lastIndexOf('.');

		//.js, .css, .html등의 확장자가 없는 URL 의 경우 false 리턴
		if(r == -1)
			return false;

		 ExceptionPattern.extension aExtension = mExceptionPatternConfig.getExtension();
		 if(aExtension == null || aExtension.getValue() == null)
			 return false;

		// Entries are semicolon-separated, have no leading dot, and are compared case-sensitively.
		// "js;css" matches "/a/b.js" but not "/a/b.JS".
		List<String> aArrayList = Arrays.asList(mExceptionPatternConfig.getExtension().getValue().split(";"));
		if(aArrayList.contains(reqURI.substring(r+1, reqURI.length())) )
		{
			return true;
		}else{

			// 2.3 error filter 적용 확인
			if(mConfig.getSecuript().getErrorUrl().equals(reqURI))
				return true;
		}

		// Reached when the extension is not listed and the URI is not exactly the configured error
		// URL.
		return false;
	}


	/**
	 * check exception url for pass.<br>
	 * @return boolean
	 */
	private boolean checkExceptionPatternUrl() {

		// The exclude list takes precedence. A URI matching both exclude and url is not an
		// exception. Empty lists match nothing.
		if(compareRequestUrl(mExceptionPatternConfig.getExclude(), reqURI) )
			return false;

		if(compareRequestUrl(mExceptionPatternConfig.getUrl(), reqURI) )
			return true;

		return false;
	}


	/**
	 * check obfuscate exception url
	 * @return boolean
	 */
	private boolean checkObfuscateExceptionPatternUrl() {

		// Same precedence as the general exception check: an exclude match overrides a url match.
		if(compareRequestUrl(mObfuscateExceptionConfig.getExclude(), reqURI) )
			return false;

		if(compareRequestUrl(mObfuscateExceptionConfig.getUrl(), reqURI) )
			return true;

		return false;
	}


	/**
	 * check decrypt exception url
	 * @return boolean
	 */
	private boolean checkDecryptExceptionPatternUrl() {

		// Same precedence: an exclude match overrides a url match.
		if(compareRequestUrl(mEncryptExceptionPatternConfig.getExclude(), reqURI) )
			return false;

		if(compareRequestUrl(mEncryptExceptionPatternConfig.getUrl(), reqURI) )
			return true;

		return false;
	}


	/**
	 * check matching request with configed URL example
	 * @param configUrlList
	 * @param reqUrl
	 * @return
	 */
	private boolean compareRequestUrl( ArrayList configUrlList, String reqUrl)
	{
		boolean retVal = false;

		// Elements must be ConfigListableElement, or iteration throws ClassCastException. The loop
		// stops at the first match.
		for( ConfigListableElement aItem : (ArrayList<ConfigListableElement>)configUrlList)
		{
			retVal = compareRequestUrl(aItem.getValue(), reqUrl);
			if(retVal)
				return true;
		}

		return false;
	}
	
	/**
	 * Request uri와 설정 파일에 적용된 url / extension을 비교하여 구분.
	 * *로 끝나는 경우(ex: image/*) 앞부분 포함 여부만 확인,
	 * 중간에 *가 있는 경우 앞부분과 확장자를 함께 확인
	 * @param configUrl
	 * @param reqUrl
	 * @return boolean
	 */
	private boolean compareRequestUrl( String configUrl, String reqUrl)
	{
		String ext;
		String tmp;

		// 첫번째 * 의 위치
		int n =  configUrl.indexOf("*");

		// * 가 있는 경우
		if(n > -1)
		{
			tmp = configUrl.substring(0, n);

			// 확장자 체크를 할것인지의 체크용
			boolean noExt = configUrl.endsWith("*");
			if(noExt)
			{
				// url존재하는지만 확인
				if(reqUrl.indexOf(tmp) > -1)
					return true;
				else
					return false;
			}else{

				ext = configUrl.substring(n+1);

				// 3.3 url + extension 비교
				if(reqUrl.startsWith(tmp) && reqUrl.endsWith(ext))
					return true;
			}
		}else{
			// url과 요청자원(파일명) 일치 여부 확인
			if(reqUrl.equals(configUrl))
				return true;
		}

		return false;
	}


	/**
	 * Secuript request에 대한 정보 동작(mode) 처리.<br>
	 * 무결성 검증 및 설정 파일 update 확인을 위한 audit,<br>
	 * 원격 관리를 위한 config file read / write, pregen, reload 및 session 관리
	 * @param aRequest
	 */
	public ErrorObject doSecuriptRequest(HttpServletRequest aRequest) throws VestWebException{

		// A missing, empty or unknown mode yields RANDOMURL_INVALID_MODE. "chash" and "pattern"
		// are only logged and return NONE.
		String aMode = aRequest.getParameter("mode");

		ErrorObject aResult = VestWebError.NONE;

		if(aMode == null || aMode.equals(""))
		{
			// 요청 모드(mode) 없음
			aResult = VestWebError.RANDOMURL_INVALID_MODE;
			VestWebLog.debug(vestWebSession, "[VestWeb Engine] secuript request mode is null");
		}
		else if(aMode.equals("chash"))
		{
			VestWebLog.fatal(vestWebSession, "[VestWeb Engine] chash is not supported anymore.");
		}
		else if(aMode.equals("pattern"))
		{
			VestWebLog.fatal(vestWebSession, "[VestWeb Engine] pattern is not supported anymore.");
		}
		else if(aMode.equals("audit"))
		{
			doAudit(aRequest);
		}
		else if(aMode.equals("readConf"))
		{
			try {
				String confXml = doReadConf(aRequest);
				
				// On success the code is 0 and the message carries the encrypted configuration.
				if(confXml != ""){
					aResult = new ErrorObject(0, confXml);
				}else{
					// 실패
					aResult = VestWebError.CONFIG_LOAD_FAIL;
				}

			} catch (VestWebException e) {
				aResult = new ErrorObject(e.getErrorCode(), e.getMessage());
			}

		}
		else if(aMode.equals("writeConf"))
		{
			try {
				boolean res = doWriteConf(aRequest);
				
				if(!res){
					aResult = VestWebError.CONFIG_WRITE_FAIL_EXCEPTION;
				}

			} catch (VestWebException e) {
				aResult = new ErrorObject(e.getErrorCode(), e.getMessage());
			}

		}
		else if(aMode.equals("pregen"))
		{
			try {
				// For the handlers from here on, any VestWebException is replaced by a fixed
				// per-mode code, so the underlying code is not returned.
				aResult = doPregen(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] pregen fail!");
				aResult = VestWebError.GEN_FAIL_GENERATE_SECURIPT;
			}
		}
		else if(aMode.equals("reload"))
		{
			try {
				aResult = doReload(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] reload fail!");
				aResult = VestWebError.CONFIG_RELOAD_FAIL_EXCEPTION;
			}
		}

		// secuirpt session 관리
		else if(aMode.equals("putsession"))
		{
			try {
				aResult = doPutSession(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] putsession fail!");
				aResult = VestWebError.SESSION_PUT_FAIL;
			}
		}
		else if(aMode.equals("getsession"))
		{
			try {
				aResult = doGetSession(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] getsession fail!");
				aResult = VestWebError.SESSION_GET_FAIL;
			}
		}
		else if(aMode.equals("delsession"))
		{
			try {
				aResult = doDelSession(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] delsession fail!");
				aResult = VestWebError.SESSION_DEL_FAIL;
			}
		}
		else if(aMode.equals("delallsession"))
		{
			try {
				aResult = doDelSessions(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] delallsession fail!");
				aResult = VestWebError.SESSION_DEL_ALL_FAIL;
			}
		}
		else if(aMode.equals("issession"))
		{
			try {
				aResult = doIsContainSession(aRequest);
			} catch (VestWebException e) {
				VestWebLog.fatal(vestWebSession, "[VestWeb Engine] issession fail!");
				aResult = VestWebError.SESSION_ISCONTAIN_FAIL;
			}
		}
		else {
			// 정의 되지 않은 요청 모드(mode)를 받은 경우
			aResult = VestWebError.RANDOMURL_INVALID_MODE;
			VestWebLog.debug(vestWebSession, "[VestWeb Engine] response mode is unknown("+aMode+").");
		}

		return aResult;
	}


	/**
	 * doAutit secuript 감사로그(Audit log) 작성 처리.<br />
	 * error code에 따라 audit 작성.
	 * @param aRequest
	 */
	private void doAudit(HttpServletRequest aRequest) throws VestWebException {

		// 정의된 에러일 경우 true
		boolean isError = false;

		// 1. 감사로그 작성
		String errCode	= aRequest.getParameter("err");
		String errValue = aRequest.getParameter("vv");
		try
		{
			// "vv" is hex-decoded before "err" is parsed. A missing or non-decimal "err" throws
			// NumberFormatException from parseInt. That case and StringIndexOutOfBoundsException
			// are both reported as UTIL_HEX_DECODE_FAIL.
			if(errValue != null)
				errValue = Util.convertHexToString(errValue);

			// HEX 인코딩 되돌림에 문제가 있는경우도 커버함.
			int errNumber = Integer.parseInt(errCode); // 10진수로 파싱.

			// 1.1 overlay 탐지 오류일 경우
			if(errNumber == VestWebError.VALID_OVERLAY_DETECTED.getCode() )
			{
				// Configuration의(overlay Detection) handleType 이 0 인 경우
				// error로 처리한다.
				if(mConfig.getSecuript().getOverlayDetect().getHandleType() == 0)
					isError = true;

				// An overlay is always audited under "LAY". handleType 0 only decides whether the
				// info log line below is also written.
				VestWebAudit.write(aRequest, "LAY", errValue);
			}
			//  데이터 변조가 탐지된 경우
			else if(errNumber == VestWebError.VALID_DATA_MODIFIED_DETECTED.getCode() ) {
				// Expected value is "kind\tbefore after". "input\tabc xyz" gives code "M_INPUT"
				// and message "abc ==>> xyz".
				writeDataTargetModifiedAudit(errValue);
			}
			// 그 외의 오류 코드인 경우
			else if(errNumber != 0)
			{
				isError = true;

				if(errValue != null){
					// Rows are separated by newlines and columns by tabs: mod, tag, then an
					// optional pattern. "M\tSCRIPT\told new" is audited as code "M_SCR" with
					// message "old ==>> new". A row without a tab throws
					// ArrayIndexOutOfBoundsException, which neither catch below handles.
					String[] aRow = errValue.split("\n");
					for(int i=0; i<aRow.length; i++){
						String[] aColum = aRow[i].split("\t");
						String aMod =  aColum[0]; 		// A, M, D
						String aTag = aColum[1];
						String aRegPattern = ""; 		// match 된 request pattern
						if(aColum.length>2)
							aRegPattern = aColum[2];

						writeCodeTargetModifiedAudit(aMod, aTag, aRegPattern);
					}
				}else{
					// A nonzero code with no "vv" is audited by code alone.
					VestWebAudit.write(aRequest, errCode );
				}
			}
			else // 2. 오류 아님
			{
				// Code 0 is audited too, but isError stays false, so no info log is written.
				VestWebAudit.write(aRequest, errCode);
			}
		} catch (StringIndexOutOfBoundsException e) {
			throw new VestWebException(VestWebError.UTIL_HEX_DECODE_FAIL) ;
		}catch (NumberFormatException e) {
			throw new VestWebException(VestWebError.UTIL_HEX_DECODE_FAIL) ;
		}

		if(isError )
			VestWebLog.info(vestWebSession, "[VestWeb Engine] audit get error code ("+errCode+") : " + reqURI);
	}



	/**
	 * 정상으로 처리되나 random url이 아니므로 무시하고 audit만 written
	 */
	public void doIgnoredRandomUrlAudit(HttpServletRequest aRequest)
	{
		String aErrorCode = aRequest.getParameter("err");
		String aMode 	 = aRequest.getParameter("mode");

		// The message is built as "{mode}=x{err}=y{name}=value…" with no separators between pairs.
		StringBuilder aAuditMessage = new StringBuilder();

		if(aMode != null)
		{
			aAuditMessage.append("{mode}=");
			aAuditMessage.append(aMode);
		}

		if(aErrorCode != null)
		{
			aAuditMessage.append("{err}=");
			aAuditMessage.append(aErrorCode);
		}

		Enumeration<String> em = httpReq.getParameterNames();
		while(em.hasMoreElements()) {
			String name = em.nextElement();
			if("err".equals(name) || "mode".equals(name))
			{
				// skip
			}else{
				aAuditMessage.append("{");
				aAuditMessage.append(name);
				aAuditMessage.append("}");
				aAuditMessage.append("=");

				String value = httpReq.getParameter(name);

				if("data".equals(name) || "vv".equals(name)) // encoding 값들
				{
					// "data" and "vv" are hex-decoded, and newlines become a literal "\n" so that
					// the audit entry stays on one line.
					value = Util.convertHexToString(value);
					value = value.replace("\n", "\\n");
				}

				aAuditMessage.append(value);
			}
		}

		String aMessage = aAuditMessage.toString();

		VestWebLog.debug(vestWebSession, "[VestWeb Enging] Ignored random url reqeust : "+aMessage );

		VestWebAudit.write(aRequest, String.valueOf(VestWebError.RANDOMURL_INVALID.getCode()),aMessage );
	}


	/**
	 * data modified audit to audit file
	 */
	private void writeDataTargetModifiedAudit(String aErrorValue)
	{
		String[] aColumns = aErrorValue.split("\t");

		String aErrorCode = "M_"+aColumns[0].toUpperCase();
		String aErrorMessage = aColumns[1];

		String[] aBeforeAfter = aErrorMessage.split(" ");
		// The before/after arrow is used only when there is exactly one space. Values containing
		// more spaces are written unchanged.
		if (aBeforeAfter.length == 2) {
			// {before} ==>> {after} 의 형식
			aErrorMessage = aBeforeAfter[0] + " ==>> " + aBeforeAfter[1];
		}

		VestWebAudit.write(httpReq, aErrorCode, aErrorMessage);
	}



	/**
	 * code 변조 audit 작성.<br>
	 * mod(A, M, D)와 tag로 에러 코드를 만들고 match 된 pattern을 기록.
	 */
	private void writeCodeTargetModifiedAudit(String aMod, String aTag, String aRegPattern)
	{
		// M의 경우 변조: before tag value ==> afterTagValue
		if("M".equals(aMod)) {
			String[] aBeforeAfter = aRegPattern.split(" ");
			if (aBeforeAfter.length == 2) {
				aRegPattern = aBeforeAfter[0] + " ==>> " + aBeforeAfter[1];
			}
		}

		VestWebAudit.write(httpReq, makePatternErrorCode(aMod, aTag), aRegPattern);
	}


	/**
	 * 	audit 파일을 작성하기 위한 mod, tag를 이용하여 에러 코드 문자열을 생성한다.
	 * 	1. tag가 "A"인 경우 ANC 명칭을 사용.<br>
	 * 	2. 그 외에는 tag의 앞 3글자를 사용.
	 *
	 */
	public String makePatternErrorCode(String aMod, String aTag)
	{
		// Tag "A" becomes "ANC". Other tags keep up to their first three characters.
		// ("A","IFRAME") gives "A_IFR", ("D","A") gives "D_ANC", and ("M","P") gives "M_P".
		String aPostfix;
		if("A".equals(aTag))
			aPostfix = "ANC";
		else
			aPostfix = aTag.substring(0, Math.min(3, aTag.length()));

		return aMod+"_"+aPostfix;
	}


	/**
	 * @throws VestWebException 
	 */
	private String doReadConf(HttpServletRequest aRequest) throws VestWebException {

		String aResult = "";
		// config 데이터 원형
		String confXml = "";
		// config 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		// 1. 검증 및 복호화
		try {

			// Work proceeds only if reqValue, decrypted with the admin token, equals the literal
			// command "readConf".
			String plain = EncData.decrypt(token, data);

			// 1.1 적합한 요청인지 확인
			if(!"readConf".equals(plain)){
				VestWebLog.debug(vestWebSession, "[VestWeb Enging] read config  fail : no matched command => "+plain);
				throw new VestWebException(VestWebError.ADMIN_INVALID_COMMAND) ;
			}

		} catch (VestWebException e) {
			// The command mismatch is rethrown here so that the generic catch below does not turn
			// ADMIN_INVALID_COMMAND into UTIL_DECRYPT_FAIL.
			throw e;
		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		// 2. read admin config
		try {
			// ConfigMgr 을 이용하여 config 데이터를 읽어옴.
			confXml = ConfigMgr.readConfig(mConfig);
		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] read config fail : "+e.getMessage());
			throw new VestWebException(VestWebError.CONFIG_LOAD_FAIL) ;
		}
		if(confXml == ""){
			// 실패
			throw new VestWebException(VestWebError.CONFIG_LOAD_FAIL) ;
		}

		// 3. 암호화
		try {
			// 결과 데이터 암호화
			aResult = EncData.encrypt(token, confXml);
		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] encrypt fail : "+e.getMessage());
			throw new VestWebException(VestWebError.UTIL_ENCRYPT_FAIL) ;
		}

		return aResult;
	}

	/**
	 * @throws VestWebException 
	 */
	private boolean doWriteConf(HttpServletRequest aRequest) throws VestWebException {

		boolean aResult = false;
		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();
		// 변환된 원형 파일 데이터.
		String confXml = "";

		// 1. 검증 및 복호화
		try {
			// Here the decrypted payload is the new configuration itself, and no command word is
			// checked.
			confXml = EncData.decrypt(token, data);
		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		// 2. write admin config
		try {
			// A false result is returned to the caller, which reports CONFIG_WRITE_FAIL_EXCEPTION.
			aResult = ConfigMgr.saveConfig(mConfig, confXml);
		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] save config fail : "+e.getMessage());
			throw new VestWebException(VestWebError.CONFIG_SAVE_FAIL) ;
		}

		return aResult;
	}


	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doPregen(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = VestWebError.NONE;

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		// 암호화 대칭키 관리자 토큰. request에서오는 값 data를 풀때 사용됨
		String token = mConfig.getGeneral().getAdminToken();

		try {

			// The catch below takes every Exception, including the ADMIN_INVALID_COMMAND thrown
			// for a wrong command word. Both cases leave this method as UTIL_DECRYPT_FAIL, and the
			// caller then replaces that with GEN_FAIL_GENERATE_SECURIPT.
			String plain = EncData.decrypt(token, data);

			// 1.1 적합한 요청인지 확인
			if(!"pregen".equals(plain)){
				VestWebLog.debug(vestWebSession, "[VestWeb Enging] pregen fail : no matched command => "+plain);
				throw new VestWebException(VestWebError.ADMIN_INVALID_COMMAND) ;
			}

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		// 2. pregen
		SecuriptWriter sw = new SecuriptWriter(null);
		// A pregenerate failure is returned as a code rather than thrown.
		if(!sw.pregenerate()){
			// 실패
			aResult = VestWebError.GEN_FAIL_GENERATE_SECURIPT;
		}

		return aResult;
	}


	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doReload(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = VestWebError.NONE;

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		// 1. 검증 및 복호화
		try {

			String plain = EncData.decrypt(token, data);

			// 1.1 적합한 요청인지 확인
			if(!"reload".equals(plain)){
				VestWebLog.debug(vestWebSession, "[VestWeb Enging] reload fail : no matched command => "+plain);
				throw new VestWebException(VestWebError.ADMIN_INVALID_COMMAND) ;
			}

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		// 2. reload
		mConfig.reload();

		return aResult;
	}

	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doPutSession(HttpServletRequest aRequest) throws VestWebException {

		// A new ErrorObject is built because its message is overwritten below. This leaves
		// VestWebError.NONE unchanged.
		ErrorObject aResult = new ErrorObject(VestWebError.NONE.getCode(), VestWebError.NONE.getMessage());

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		try {

			// The decrypted value is the session itself, and the message becomes "true" or
			// "false". Any exception, including one from IgnoreSessions, is reported as
			// UTIL_DECRYPT_FAIL.
			String session = EncData.decrypt(token, data);
			String rst = new Boolean(IgnoreSessions.putSession(session)).toString();
			
			VestWebLog.debug("[VestWebEngine] doPutSession session : "+session);
			VestWebLog.debug("[VestWebEngine] doPutSession result : "+rst);
			
			aResult.setMessage(rst);

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		return aResult;
	}

	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doGetSession(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = new ErrorObject(VestWebError.NONE.getCode(), VestWebError.NONE.getMessage());

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		// 1. 검증 및 복호화
		try {

			String plain = EncData.decrypt(token, data);

			// 1.1 적합한 요청인지 확인
			if(!"getsession".equals(plain)){
				VestWebLog.debug(vestWebSession, "[VestWeb Enging] get sessions fail : no matched command => "+plain);
				throw new VestWebException(VestWebError.ADMIN_INVALID_COMMAND) ;
			}

			List<String> sessions = IgnoreSessions.getSessions();
			
			VestWebLog.debug("[VestWebEngine] doGetSession result : "+sessions.toString());
			
			// The message is List.toString, for example "[a, b]", or "[]" when there are none.
			aResult.setMessage(sessions.toString());
			

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		return aResult;
	}

	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doDelSession(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = new ErrorObject(VestWebError.NONE.getCode(), VestWebError.NONE.getMessage());

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		try {

			String session = EncData.decrypt(token, data);
			String rst = new Boolean(IgnoreSessions.delSession(session)).toString();
			
			VestWebLog.debug("[VestWebEngine] doDelSession session : "+session);
			VestWebLog.debug("[VestWebEngine] doDelSession result : "+rst);
			
			aResult.setMessage(rst);

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		return aResult;
	}
	
	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doDelSessions(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = new ErrorObject(VestWebError.NONE.getCode(), VestWebError.NONE.getMessage());

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		// 1. 검증 및 복호화
		try {

			String plain = EncData.decrypt(token, data);

			// 1.1 적합한 요청인지 확인
			if(!"delallsession".equals(plain)){
				VestWebLog.debug(vestWebSession, "[VestWeb Enging] delete all sessions fail : no matched command => "+plain);
				throw new VestWebException(VestWebError.ADMIN_INVALID_COMMAND) ;
			}

			String rst = new Boolean(IgnoreSessions.delSessionAll()).toString();
			
			VestWebLog.debug("[VestWebEngine] doDelSessions result : "+rst);
			
			aResult.setMessage(rst);
			

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		return aResult;
	}

	/**
	 * @throws VestWebException 
	 */
	private ErrorObject doIsContainSession(HttpServletRequest aRequest) throws VestWebException {

		ErrorObject aResult = new ErrorObject(VestWebError.NONE.getCode(), VestWebError.NONE.getMessage());

		// 요청 데이터
		String data = aRequest.getParameter("reqValue");
		String token = mConfig.getGeneral().getAdminToken();

		try {

			String session = EncData.decrypt(token, data);

			String rst = new Boolean(IgnoreSessions.isContain(session)).toString();

			VestWebLog.debug("[VestWebEngine] doIsContainSession session : "+session);
			VestWebLog.debug("[VestWebEngine] doIsContainSession result : "+rst);
			
			aResult.setMessage(rst);

		} catch (Exception e) {
			VestWebLog.fatal(vestWebSession, "[VestWeb Enging] decrypt fail data : " +data);
			throw new VestWebException(VestWebError.UTIL_DECRYPT_FAIL) ;
		}

		return aResult;
	}
}
