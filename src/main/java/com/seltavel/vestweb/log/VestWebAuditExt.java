/*
 * Builds the audit outcome of one client-side check from request parameters. The constructor
 * captures the request and referer and runs doAudit at once. doAudit reads the result code from
 * parameter err and hex-encoded detail from vv. It also records client address, session id, a
 * random id, a timestamp and user-agent data, then sets errMode, errDetailMsg and the check flag
 * according to the code. A non-empty detail message is hashed with SHA-256 into errMsgHash.
 * Callers read the results through the getters afterwards.
 */
package com.seltavel.vestweb.log;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;
import eu.bitwalker.useragentutils.UserAgent;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.util.Util;
import com.seltavel.vestweb.util.VerifyAudit;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * Audit Log Extention 클래스 입니다.
 */        
public class VestWebAuditExt {
	private VestWebConfig mConfig = null;
	private HttpServletRequest httpReq = null;
	/**
	 * Becomes true when the overlay check has handle type 0 or a modification code contains a
	 * configured auth tag; doAudit never sets it back to false.
	 */
	private boolean check = false;
	private String errDate = "";
	private String errCode = "";
	private String errMode = "";
	private String errDetailMsg = "";
	private String errMsgHash = "";
	private String referer = "";
	private String randomID = "";
	private String userIp = "";
	private String jSession = "";
	private String osInfo = "";
	private String browserType = "";
	private String browserVersion = "";
	private SimpleDateFormat dateFormat = null;
	
	public VestWebAuditExt(HttpServletRequest aRequest) {
		mConfig = VestWebConfig.getInstance();
		httpReq = aRequest;
		referer = httpReq.getHeader("referer");
		
		doAudit();
	}
	
	public void doAudit(){
		errCode = httpReq.getParameter("err");
		String errValue = httpReq.getParameter("vv");
		
		userIp = Util.getClientIpAddress(httpReq);
		// getSession() creates a session if none exists.
		jSession = httpReq.getSession().getId();
		
		// With application sessions enabled, the random id comes from VerifyAudit; otherwise it is
		// a timestamp followed by four random characters.
		if( VestWebConfig.getInstance().getGeneral().getApplicationSession() )
		{
			VerifyAudit vAudit = new VerifyAudit(httpReq, "verify");
			randomID = vAudit.getRandomID();
		}
		else
		{
			// VerifyAudit 사용하지 않을때 RandomID 생성 
			// RandomID : 현재시간 + 4자리 영숫자 
			randomID = setRandomNum(4);
		}
		
		// A new formatter is created per call, so no instance is shared between threads.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		errDate = dateFormat.format(new Date());
		
		// request에 담긴 오버레이 및 데이터 변조 탐지 결과를 처리한다.
		// errCode 값이 000이면 정상이다.
		String ag = httpReq.getHeader("User-Agent");
		// A missing or empty User-Agent header records the text NULL for OS, browser type and
		// version.
		if (ag == null || ag.equals("")) {
			osInfo = "NULL";
			browserType = "NULL";
			browserVersion = "NULL";
		}else{
			UserAgent agent = new UserAgent(ag);
			osInfo =agent.getOperatingSystem().toString();
			browserType = agent.getBrowser().toString();
			browserVersion = agent.getBrowserVersion().toString();
		}
		if(errValue!=null)
		{
			errValue = Util.convertHexToString(errValue);
		}
		
		int intErrCode = Util.parseInt(errCode, 0);
		
		// The overlay code, the data-modified code, any other non-zero code and zero each take a
		// separate branch.
		if(intErrCode == VestWebError.VALID_OVERLAY_DETECTED.getCode() )
		{
			// code LAY
			if(mConfig.getSecuript().getOverlayDetect().getHandleType()==0)
				check =  true;
			setErrMode("LAY");
			setErrDetailMsg(errValue);
		}

		else if(intErrCode == VestWebError.VALID_DATA_MODIFIED_DETECTED.getCode())
		{
			writeDataTargetModifiedAudit(errValue);
		}else if(intErrCode!= 0 )
		{
			if(errValue!=null){
				String[] aRow;
				// Each decoded row is mod TAB tag, optionally followed by TAB and a pattern. check
				// stays true once set, so every row after the first matching one overwrites
				// errMode and errDetailMsg, and the last row's values remain.
				aRow = errValue.split("\n");
				for (int i = 0; i < aRow.length; i++) {
					String[] aColum;
					aColum =aRow[i].split("\t");
					String aMod = aColum[0];
					String aTag= aColum[1];
					String aRegPattern="";
					if(aColum.length>2)
						aRegPattern = aColum[2];
					writeCodeTargetModifiedAudit( aMod,aTag ,aRegPattern);
				}
			}else{
				// Without detail text, the raw err string itself becomes errMode.
				setErrMode(errCode);
			}
		}
	else{
		// 클라이언트결과 (000) 
		setErrMode(errCode);
	}
		// The hash is computed only from a non-empty detail message, so errMsgHash stays empty
		// otherwise.
		if(errDetailMsg != null && !errDetailMsg.equals(""))
		{
			errMsgHash = HashToString(errDetailMsg);
		}
	}

	private void writeDataTargetModifiedAudit(String aErrorValue){
		// Expects name TAB "before after", e.g. id TAB "a b" gives code M_ID and message a ==>> b.
		// check is set when the code contains any colon-separated auth tag, and only then are mode
		// and message stored.
		String[] aColumns = aErrorValue.split("\t");
		String aErrorCode = "M_" + aColumns[0].toUpperCase();
		String aErrorMessage = aColumns[1];      
		String[] aBeforeAfter = aErrorMessage.split(" ");
		if(aBeforeAfter.length ==2){
			aErrorMessage = aBeforeAfter[0] + " ==>> " +  aBeforeAfter[1];
		}
		String[] authtag = mConfig.getGeneral().getAuthTag().split(":");
		for ( int i = 0 ; i< authtag.length;i++ )
		{
			if(aErrorCode.contains(authtag[i]))
			{
				check = true;
				break;
			}
		}
		if(check){
			setErrMode(aErrorCode);
			setErrDetailMsg(aErrorMessage);
		}
	}

	private void writeCodeTargetModifiedAudit(String aMod,String aTag,String aRegPattern){
				
		if("M".equals(aMod))
		{
			// For mode M the pattern holds the before and after values separated by a space, and
			// they are rejoined with ==>>.
			String[] aBeforeAfter = aRegPattern.split(" ");
			if(aBeforeAfter.length ==2){
				aRegPattern = aBeforeAfter[0] + " ==>> " +  aBeforeAfter[1];
			}
		}
		String aErrorCode = makePatternErrorCode(aMod,aTag);
		String[] authtag = mConfig.getGeneral().getAuthTag().split(":");
		for ( int i = 0 ; i< authtag.length;i++ )
		{
			if(aErrorCode.contains(authtag[i]))
			{
				check = true;
				break;
			}
		}
		if(check){
			setErrMode(aErrorCode);
			setErrDetailMsg(aRegPattern);
		}
	}

	/**
	 * Tag A maps to ANC; any other tag uses its first three characters, e.g. mod D with tag SCRIPT
	 * gives D_SCR.
	 */
	private String makePatternErrorCode(String aMod,String aTag){
		String aPostfix;
		if("A".equals(aTag)) 
			aPostfix = "ANC"; 
		else 
			aPostfix = aTag.substring(0,3); 
		return aMod + "_" + aPostfix;
	}
	
	private String HashToString(String src) {
		byte[] hashValue = HASH.digest(src.getBytes(), new SHA256Digest());
		return Util.toHexString(hashValue);
	}
	
	/**
	 * Returns the yyyyMMddHHmmss time followed by cnt characters drawn from digits and upper-case
	 * letters; cnt 4 gives 18 characters in all.
	 */
	private String setRandomNum( int cnt ){
		char[] CharSet = {'1','2','3','4','5','6','7','8', '9','0' ,'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
		StringBuffer sb = new StringBuffer();
		int idx = 0;
		for( int i = 0; i < cnt; i++ ){
			idx =(int) (CharSet.length * Math.random()) ;
			sb.append( CharSet[idx] );
		}

		// TIME
		Date date = new Date();
        SimpleDateFormat day =  new SimpleDateFormat ("yyyyMMddHHmmss");
        String strdate = day.format(date);

        return strdate + sb.toString(); 
	}

	/**
	 * @return the check
	 */
	public boolean getCheck() {
		return check;
	}

	/**
	 * @param aCheck the check to set
	 */
	public void setCheck(String aCheck) {
		// Only the text true, in any letter case, gives true; anything else, null included, gives
		// false.
		this.check = Boolean.parseBoolean(aCheck);
	}
	
	/**
	 * @return the errDate
	 */
	public String getErrDate() {
		return errDate;
	}

	/**
	 * @param aErrDate the errDate to set
	 */
	public void setErrDate(String aErrDate) {
		this.errDate = aErrDate;
	}

	/**
	 * @return the errCode
	 */
	public String getErrCode() {
		return errCode;
	}

	/**
	 * @param aErrCode the errCode to set
	 */
	public void setErrCode(String aErrCode) {
		this.errCode = aErrCode;
	}

	/**
	 * @return the errMode
	 */
	public String getErrMode() {
		return errMode;
	}

	/**
	 * @param aErrMode the errMode to set
	 */
	public void setErrMode(String aErrMode) {
		this.errMode = aErrMode;
	}

	/**
	 * @return the errDetailMsg
	 */
	public String getErrDetailMsg() {
		return errDetailMsg;
	}

	/**
	 * @param aErrDetailMsg the errDetailMsg to set
	 */
	public void setErrDetailMsg(String aErrDetailMsg) {
		this.errDetailMsg = aErrDetailMsg;
	}

	/**
	 * @return the errMsgHash
	 */
	public String getErrMsgHash() {
		return errMsgHash;
	}

	/**
	 * @param aErrMsgHash the errMsgHash to set
	 */
	public void setErrMsgHash(String aErrMsgHash) {
		this.errMsgHash = aErrMsgHash;
	}

	/**
	 * @return the referer
	 */
	public String getReferer() {
		return referer;
	}

	/**
	 * @param aReferer the referer to set
	 */
	public void setReferer(String aReferer) {
		this.referer = aReferer;
	}

	/**
	 * @return the randomID
	 */
	public String getRandomID() {
		return randomID;
	}

	/**
	 * @param aRandomID the randomID to set
	 */
	public void setRandomID(String aRandomID) {
		this.randomID = aRandomID;
	}

	/**
	 * @return the userIp
	 */
	public String getUserIp() {
		return userIp;
	}

	/**
	 * @param aUserIp the userIp to set
	 */
	public void setUserIp(String aUserIp) {
		this.userIp = aUserIp;
	}

	/**
	 * @return the jSession
	 */
	public String getJSession() {
		return jSession;
	}

	/**
	 * @param aJSession the jSession to set
	 */
	public void setJSession(String aJSession) {
		this.jSession = aJSession;
	}
	
	/**
	 * @return the osInfo
	 */
	public String getOsInfo() {
		return osInfo;
	}

	/**
	 * @param osInfo the osInfo to set
	 */
	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}
	
	/**
	 * @return the browserType
	 */
	public String getBrowserType() {
		return browserType;
	}

	/**
	 * @param aBrowserType the browserType to set
	 */
	public void setBrowserType(String aBrowserType) {
		this.browserType = aBrowserType;
	}
	
	/**
	 * @return the browserVersion
	 */
	public String getBrowserVersion() {
		return browserVersion;
	}
	/**
	 * @param aBrowserVersion the browserVersion to set
	 */
	public void setBrowserVersion(String aBrowserVersion) {
		this.browserVersion = aBrowserVersion;
	}
}
