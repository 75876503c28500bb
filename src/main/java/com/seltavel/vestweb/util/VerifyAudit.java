/*
 * Reads the err and vv request parameters that report a client-side detection and turns them into
 * an error mode, a detail message, its SHA-256 hash and a random ID. These are stored in the
 * HttpSession under the attribute "VestWeb". The one-argument constructor runs the whole path: it
 * reads config, builds or loads a VestWebSession, calls doAudit, and only when doAudit set check
 * does setterCall copy the chosen local fields into the VestWebSession map and write it back. The
 * two-argument constructor only loads an existing "VestWeb" map for reading. Plain getters read
 * that session copy while plain setters write local fields, so the two differ until setterCall
 * runs.
 */
package com.seltavel.vestweb.util;

import com.seltavel.bc.crypto.digests.HASH;
import com.seltavel.bc.crypto.digests.SHA256Digest;
import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebError;
import com.seltavel.vestweb.log.VestWebLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class VerifyAudit {

    /**
     * Shared configuration that supplies the session, forward, session-option, overlay-handling
     * and auth-tag settings read below.
     */
    private VestWebConfig mConfig = null;

    private HttpServletRequest httpReq = null;
    private VestWebSession vSession = null;
    private HttpSession hsession = null;

    /**
     * sessionUse decides whether a fresh VestWebSession is built or the stored one is loaded;
     * sessionOption is a bitmask of the constants below, decoded by setterCall.
     */
    private boolean sessionUse = false;
    private int sessionOption = 0;

    //Session Setter 호출 값
    private static final int CHECK = 1;
    /**
     * Each constant is one bit, from 1 up to 64, matching a case label in setterCall.
     */
    private static final int ERRCODE = 1 << 1;
    private static final int ERRMODE = 1 << 2;
    private static final int ERRDETAILMSG = 1 << 3;
    private static final int ERRMSGHASH = 1 << 4;
    private static final int REFERER = 1 << 5;
    private static final int RANDOMID = 1 << 6;


    /**
     * Local results of doAudit; the public getters never read these, and only setterCall copies
     * them into vSession.
     */
    private boolean check = false;
    private String errCode = "";
    private String errMode = "";
    private String errDetailMsg = "";
    private String errMsgHash = "";
    private String referer = "";
    private String randomID = "";

    public VerifyAudit(HttpServletRequest aRequest) {
        mConfig = VestWebConfig.getInstance();
        httpReq = aRequest;
        referer = httpReq.getHeader("referer");
        sessionUse = mConfig.getGeneral().getApplicationSession();
        sessionOption = mConfig.getGeneral().getSessionOption();

        // With application sessions on, results go into a new empty map that replaces any earlier
        // "VestWeb" attribute; otherwise the stored map is wrapped and new values are put into
        // that same map.
        if (sessionUse) {
            vSession = new VestWebSession();

            hsession = httpReq.getSession();

        } else {
            hsession = httpReq.getSession();
            vSession = getVestWebSessionFromSession();
        }
        doAudit();

        // Nothing is written when doAudit left check false. With forwarding on, only the RANDOMID
        // and CHECK bits (mask 65) are stored, whatever sessionOption says.
        if (check) {
            if (!mConfig.getGeneral().getApplicationForward()) {
                setterCall(sessionOption);
            } else {
                setterCall(RANDOMID | CHECK);
            }
            setVestWebSessionToSession(vSession);
        }
    }


    /**
     * Loads the stored "VestWeb" map for reading unless method is "init" or the session holds
     * none; then vSession stays null and the plain getters return "" or false.
     */
    public VerifyAudit(HttpServletRequest aRequest, String method) {
        mConfig = VestWebConfig.getInstance();
        httpReq = aRequest;


        if (!method.equals("init") && checkSession()) {
            sessionUse = mConfig.getGeneral().getApplicationSession();
            sessionOption = mConfig.getGeneral().getSessionOption();

            if (sessionUse) {
                hsession = httpReq.getSession();
                vSession = getVestWebSessionFromSession();
            } else {
                hsession = httpReq.getSession();
                vSession = getVestWebSessionFromSession();
            }

        }
    }

    /**
     * A missing or non-numeric err stops early with check false, though randomID is drawn first.
     * Overlay codes always set the mode "LAY" but set check only when the overlay handle type is
     * 0; data-modified codes go to writeDataTargetModifiedAudit; for any other code, 0 or a
     * missing vv just records the raw err as the mode and leaves check false, while vv is
     * otherwise parsed as rows.
     */
    public void doAudit() {

        errCode = httpReq.getParameter("err");
        String errValue = httpReq.getParameter("vv");
        randomID = setRandomNum(4);
        if (errValue != null) {
            // vv is decoded by Util.convertHexToString before the tab and newline splitting below.
            errValue = Util.convertHexToString(errValue);
        }
        if (errCode == null) {
            return;
        }
        int intErrCode;
        try {
            intErrCode = Integer.parseInt(errCode.trim());
        } catch (NumberFormatException e) {
            return;
        }

        if (intErrCode == VestWebError.VALID_OVERLAY_DETECTED.getCode()) {

            if (mConfig.getSecuript().getOverlayDetect().getHandleType() == 0) {
                check = true;
            }
            setErrMode("LAY");
            setErrDetailMsg(errValue);

        } else if (intErrCode == VestWebError.VALID_DATA_MODIFIED_DETECTED.getCode()) {

            writeDataTargetModifiedAudit(errValue);

        } else {
            if (intErrCode == 0) {
                setErrMode(errCode);
            } else {

                if (errValue != null) {
                    // Each line is one finding as mode, tag and an optional pattern separated by
                    // tabs; lines with fewer than two columns are skipped, and the last matching
                    // row is the one whose values remain.
                    String[] aRow = errValue.split("\n");


                    for (int i = 0; i < aRow.length; i++) {
                        String[] aColum = aRow[i].split("\t");
                        if (aColum.length < 2) {
                            continue;
                        }
                        String aMod = aColum[0];
                        String aTag = aColum[1];
                        String aRegPattern = "";

                        if (aColum.length > 2) {
                            aRegPattern = aColum[2];
                        }

                        writeCodeTargetModifiedAudit(aMod, aTag, aRegPattern);
                    }
                } else {
                    setErrMode(errCode);
                }
            }
        }

        // The hash is taken only over a non-empty detail message; otherwise errMsgHash keeps its
        // prior value, "" on a new instance.
        if (errDetailMsg != null && !errDetailMsg.equals("")) {
            errMsgHash = HashToString(errDetailMsg);
        }
    }

    /**
     * The first column, upper-cased after "M_", becomes the code and the second the message, with
     * a two-word message shown as before ==>> after: "value\tab cd" gives "M_VALUE" and "ab ==>>
     * cd". The values are kept only if the code contains one of the colon-separated auth tags.
     */
    private void writeDataTargetModifiedAudit(String aErrorValue) {
        if (aErrorValue == null) {
            return;
        }
        String[] aColumns = aErrorValue.split("\t");
        String aErrorCode = "M_" + aColumns[0].toUpperCase();
        String aErrorMessage = aColumns.length > 1 ? aColumns[1] : "";

        String[] aBeforeAfter = aErrorMessage.split(" ");

        if (aBeforeAfter.length == 2) {
            aErrorMessage = aBeforeAfter[0] + " ==>> " + aBeforeAfter[1];
        }

        String[] authtag = mConfig.getGeneral().getAuthTag().split(":");
        for (int i = 0; i < authtag.length; i++) {
            if (aErrorCode.contains(authtag[i])) {
                check = true;
                break;
            }
        }

        if (check) {
            setErrMode(aErrorCode);
            setErrDetailMsg(aErrorMessage);

        }

    }

    /**
     * For mode "M" a two-word pattern becomes before ==>> after. aMatched, not check, gates the
     * store, so a row that matches no auth tag does not overwrite a match from an earlier row.
     */
    private void writeCodeTargetModifiedAudit(String aMod, String aTag, String aRegPattern) {
        if ("M".equals(aMod)) {
            String[] aBeforeAfter = aRegPattern.split(" ");

            if (aBeforeAfter.length == 2) {
                aRegPattern = aBeforeAfter[0] + " ==>> " + aBeforeAfter[1];
            }

        }

        String aErrorCode = makePatternErrorCode(aMod, aTag);
        String[] authtag = mConfig.getGeneral().getAuthTag().split(":");
        boolean aMatched = false;

        for (int i = 0; i < authtag.length; i++) {
            if (aErrorCode.contains(authtag[i])) {
                check = true;
                aMatched = true;
                break;
            }
        }

        if (aMatched) {
            setErrMode(aErrorCode);
            setErrDetailMsg(aRegPattern);
        }
    }

    /**
     * ("M", "SCRIPT") gives "M_SCR", ("M", "A") gives "M_ANC", and a tag shorter than three
     * characters such as "IM" is kept whole.
     */
    private String makePatternErrorCode(String aMod, String aTag) {

        String aPostfix;
        if ("A".equals(aTag)) {
            aPostfix = "ANC";
        } else {
            aPostfix = aTag.substring(0, Math.min(3, aTag.length()));
        }

        return (aMod + "_" + aPostfix);
    }

    /**
     * SHA-256 over the string's bytes in the platform default charset, encoded by
     * Util.toHexString.
     */
    private String HashToString(String src) {
        byte[] hashValue = HASH.digest(src.getBytes(), new SHA256Digest());
        return Util.toHexString(hashValue);
    }


    /**
     * Returns a yyyyMMddHHmmss timestamp followed by cnt characters from digits and upper-case
     * letters, so cnt 4 gives 18 characters; Math.random times 36 stays below 36, keeping idx in
     * range.
     */
    private String setRandomNum(int cnt) {
        char[] CharSet = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'A', 'B', 'C', 'D', 'E', 'F',
                'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

        StringBuffer sb = new StringBuffer();

        int idx = 0;

        for (int i = 0; i < cnt; i++) {
            idx = (int) (CharSet.length * (Math.random()));
            sb.append(CharSet[idx]);
        }

        Date date = new Date();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMddHHmmss");
        String strdate = day.format(date);

        return strdate + sb.toString();

    }

    /**
     * Wraps the stored map itself, so changes through the returned object alter the session's map.
     */
    public VestWebSession getVestWebSessionFromSession() {
        HashMap<String, String> hs = (HashMap) hsession.getAttribute("VestWeb");
        return new VestWebSession(hs);
    }

    public boolean checkSession() {
        if (httpReq.getSession().getAttribute("VestWeb") == null) {
            return false;
        }
        return true;
    }

    public void setVestWebSessionToSession(VestWebSession aSession) {
        if (aSession != null) {
            hsession.setAttribute("VestWeb", aSession.getVerifyAudit());
        }
    }

    public void clearVestWebSession() {
        if (httpReq.getSession().getAttribute("VestWeb") != null) {
            httpReq.getSession().removeAttribute("VestWeb");
        }
    }

    /**
     * Boolean.parseBoolean turns a missing or non-"true" stored value into false.
     */
    public boolean getCheck() {
        if (vSession != null) {
            return Boolean.parseBoolean(vSession.getCheck());
        }
        return false;
    }

    public void setCheck(String aCheck) {
        check = Boolean.parseBoolean(aCheck);
    }

    public String getErrCode() {
        if (vSession != null) {
            return vSession.getErrCode();
        }
        return "";
    }

    /**
     * The plain setters only change local fields, which reach the session only through setterCall,
     * called solely by the one-argument constructor.
     */
    public void setErrCode(String aErrCode) {
        errCode = aErrCode;
    }


    public String getErrMode() {
        if (vSession != null) {
            return vSession.getErrMode();
        }
        return "";
    }

    public void setErrMode(String aErrMode) {
        errMode = aErrMode;
    }

    public String getErrDetailMsg() {
        if (vSession != null) {
            return vSession.getErrDetailMsg();
        }
        return "";
    }

    public void setErrDetailMsg(String aErrDetailMsg) {
        errDetailMsg = aErrDetailMsg;
    }

    public String getErrMsgHash() {
        if (vSession != null) {
            return vSession.getErrMsgHash();
        }
        return "";
    }

    public void setErrMsgHash(String aErrMsgHash) {
        errMsgHash = aErrMsgHash;
    }

    public String getReferer() {
        if (vSession != null) {
            return vSession.getReferer();
        }
        return "";
    }

    public void setReferer(String aReferer) {
        referer = aReferer;
    }


    public String getRandomID() {
        if (vSession != null) {
            return vSession.getRandomID();
        }
        return "";
    }


    public void setRandomID(String aRandomID) {
        randomID = aRandomID;
    }


    /**
     * The Session-prefixed accessors use vSession with no null check, so they need a constructor
     * path that assigned it.
     */
    public String getSessionCheck() {
        return vSession.getCheck();
    }

    public void setSessionCheck(String aCheck) {
        vSession.setCheck(aCheck);
    }

    public String getSessionErrCode() {
        return vSession.getErrCode();

    }

    public void setSessionErrCode(String aErrCode) {
        vSession.setErrCode(aErrCode);
    }

    public String getSessionErrMode() {
        return vSession.getErrMode();
    }

    public void setSessionErrMode(String aErrMode) {
        vSession.setErrMode(aErrMode);
    }

    public String getSessionErrDetailMsg() {
        return vSession.getErrDetailMsg();
    }

    public void setSessionErrDetailMsg(String aErrDetailMsg) {
        vSession.setErrDetailMsg(aErrDetailMsg);
    }

    public String getSessionErrMsgHash() {
        return vSession.getErrMsgHash();
    }

    public void setSessionErrMsgHash(String aErrMsgHash) {
        vSession.setErrMsgHash(aErrMsgHash);
    }

    public String getSessionReferer() {
        return vSession.getReferer();
    }

    public void setSessionReferer(String aReferer) {
        vSession.setReferer(aReferer);
    }

    public String getSessionRandomID() {
        return vSession.getRandomID();
    }

    public void setSessionRandomID(String aRandomID) {
        vSession.setRandomID(aRandomID);
    }

    /**
     * The binary string is reversed so index 0 is the lowest bit, and callvalue doubles per index
     * to name that bit: 65 gives "1000001", so CHECK and RANDOMID are written. A set bit above 64
     * matches no case and is only logged.
     */
    private void setterCall(int aOption) {
        ArrayList<Integer> arrint = new ArrayList<Integer>();

        String str = Integer.toBinaryString(aOption);

        int len = str.length();
        for (int i = 0; i < len; i++) {
            int tmp = Integer.parseInt(str.substring(i, i + 1));
            arrint.add(tmp);
        }

        Collections.reverse(arrint);
        int callvalue = 1;
        for (int i = 0; i < arrint.size(); i++) {
            if (arrint.get(i) == 1) {
                switch (callvalue) {
                    case CHECK:
                        setSessionCheck(Boolean.toString(check));
                        break;
                    case ERRCODE:
                        setSessionErrCode(errCode);
                        break;
                    case ERRMODE:
                        setSessionErrMode(errMode);
                        break;
                    case ERRDETAILMSG:
                        setSessionErrDetailMsg(errDetailMsg);
                        break;
                    case ERRMSGHASH:
                        setSessionErrMsgHash(errMsgHash);
                        break;
                    case REFERER:
                        setSessionReferer(referer);
                        break;
                    case RANDOMID:
                        setSessionRandomID(randomID);
                        break;
                    default:
                        VestWebLog.write("VerifyAudit : Over Option Value Call");
                }
            }
            callvalue = callvalue * 2;
        }

    }

}
