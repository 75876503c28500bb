/*
 * Holds the audit fields as string entries in one HashMap, the object VerifyAudit puts into and
 * reads from the HTTP session under "VestWeb".
 */
package com.seltavel.vestweb.util;

import java.util.HashMap;

public class VestWebSession {
  /**
   * Keys are "check", "errcode", "errmode", "errdetailmsg", "errmsghash", "referer" and
   * "randomid"; the map starts empty unless one is passed in.
   */
  private HashMap<String, String> mVerifyAudit = new HashMap<String, String>();

  public VestWebSession() {

  }

  /**
   * Keeps the given map itself rather than a copy, so puts through this object change the caller's
   * map.
   */
  public VestWebSession(HashMap<String, String> hm) {
    this.mVerifyAudit = hm;
  }

  public HashMap<String, String> getVerifyAudit() {
    return mVerifyAudit;
  }

  public void setCheck(String aCheck) {
    mVerifyAudit.put("check", aCheck);
  }

  /**
   * Unlike the other getters except getRandomID, this returns null for a missing key instead of
   * "".
   */
  public String getCheck() {
    return mVerifyAudit.get("check");
  }

  public void setErrCode(String aErrCode) {
    mVerifyAudit.put("errcode", aErrCode);
  }

  /**
   * A missing key reads as "" so callers can compare without a null check.
   */
  public String getErrCode() {
    String rslt = mVerifyAudit.get("errcode");

    if (rslt != null) {
      return rslt;
    } else {
      return "";
    }
  }

  public void setErrMode(String aErrMode) {
    mVerifyAudit.put("errmode", aErrMode);
  }

  public String getErrMode() {
    String rslt = mVerifyAudit.get("errmode");

    if (rslt != null) {
      return rslt;
    } else {
      return "";
    }
  }

  public void setErrDetailMsg(String aErrDetailMsg) {
    mVerifyAudit.put("errdetailmsg", aErrDetailMsg);
  }

  public String getErrDetailMsg() {
    String rslt = mVerifyAudit.get("errdetailmsg");

    if (rslt != null) {
      return rslt;
    } else {
      return "";
    }
  }

  public void setErrMsgHash(String aErrMsgHash) {
    mVerifyAudit.put("errmsghash", aErrMsgHash);
  }

  public String getErrMsgHash() {
    String rslt = mVerifyAudit.get("errmsghash");

    if (rslt != null) {
      return rslt;
    } else {
      return "";
    }
  }

  public void setReferer(String aReferer) {
    mVerifyAudit.put("referer", aReferer);
  }

  public String getReferer() {
    String rslt = mVerifyAudit.get("referer");

    if (rslt != null) {
      return rslt;
    } else {
      return "";
    }
  }

  public void setRandomID(String aRandomID) {
    mVerifyAudit.put("randomid", aRandomID);
  }

  public String getRandomID() {
    return mVerifyAudit.get("randomid");
  }

}
