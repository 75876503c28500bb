/*
 * A plain checked exception with the four standard Exception constructors; unlike
 * VestWebException, it carries no error code.
 */
package com.seltavel.vestweb.exception;

public class VestWebRequestException extends Exception {

	public VestWebRequestException() {
		super();
	}

	public VestWebRequestException(String message) {
		super(message);
	}

	public VestWebRequestException(Throwable cause) {
		super(cause);
	}

	public VestWebRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
