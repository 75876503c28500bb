package com.seltavel.vestweb.exception;

/**
 * VestWeb에서 발생하는 익셉션 클래스
 */
public class VestWebException extends Exception {

	private int errorCode = 0;
	private static final long serialVersionUID = 1L;

	public VestWebException(ErrorObject aErrorObject, Throwable aCause) {
		this(aErrorObject, aCause, "");
	}
	
	/**
	 * 에러 메시지 뒤에 추가 정보를 붙이고 원인 예외와 에러 코드를 설정한다.
	 * @param aErrorObject
	 * @param aCause
	 * @param aAdditinalInfo
	 */
	public VestWebException(ErrorObject aErrorObject, Throwable aCause, String aAdditinalInfo) {
		// The extra info is concatenated directly. Any space between it and the message has to
		// come from the ErrorObject message itself.
		super(aErrorObject.getMessage() + aAdditinalInfo, aCause);
		errorCode = aErrorObject.getCode();
	}
	
	/**
	 * Exceptions built from a plain message carry code 0, the same code as VestWebError.NONE.
	 */
	public VestWebException(String message) {
		super(message);
		errorCode = 0;
	}

	public VestWebException(ErrorObject e) {
		this(e, "");
	}

	public VestWebException(ErrorObject e, String aAdditinalInfo) {
		super(e.getMessage() + aAdditinalInfo);
		this.errorCode = e.getCode();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
