/* Stand-in for the maker's crypto library javarose (not to be had): only the members VestWeb calls, the work done by the JDK and BouncyCastle. */
package com.seltavel.javarose;

public class SGException extends Exception {
	public SGException(String aMessage) {
		super(aMessage);
	}

	public SGException(Throwable aCause) {
		super(aCause.toString(), aCause);
	}
}
