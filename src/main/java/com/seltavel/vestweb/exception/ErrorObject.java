/*
 * Pairs an integer error code with a message; the code is fixed at construction, while the message
 * can be replaced.
 */
package com.seltavel.vestweb.exception;

public class ErrorObject {
	private int code = 0;
	private String message = null;
	
	public ErrorObject(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public String getMessage() {
		return this.message;
	}
	
	public void setMessage(String msg) {
		this.message = msg;
	}
}
