package com.seltavel.vestweb.operation;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * 버퍼링 응답(VestWebBufferedResponseWrapper)이 돌려주는 PrintWriter
 */
public class VestWebPrintWriter extends PrintWriter {
	public VestWebPrintWriter(Writer aWriter) {
		super(aWriter);
	}
}
