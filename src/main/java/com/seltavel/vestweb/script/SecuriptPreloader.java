/*
 * Process-wide cache of pregenerated Securipts indexed 0 to pregenCount minus 1, filled by
 * loadSecuriptList and read by SecuriptReader when preloading is on.
 */
package com.seltavel.vestweb.script;

import com.seltavel.vestweb.config.VestWebConfig;
import com.seltavel.vestweb.exception.VestWebException;

import java.util.ArrayList;

/*
 * Preloading옵션이 있을 경우에 프리로딩을 담당하는 클래스
 * 
 */
 
public class SecuriptPreloader {
	private ArrayList<SecuriptInfo> mSecuriptList = new ArrayList<SecuriptInfo>();

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile SecuriptPreloader mInstance = null;

	public static SecuriptPreloader getInstance() {
		if (mInstance == null) {
			synchronized (SecuriptPreloader.class) {
				if (mInstance == null) {
					mInstance = new SecuriptPreloader();
				}
			}
		}
		return mInstance;
	}

	private SecuriptPreloader() {
		// do nothing;
	}

	public void loadSecuriptList(VestWebConfig aConfig) throws VestWebException {
		int aCount = aConfig.getGeneral().getPregenCount();

		// The list is cleared first, so if a read throws partway the cache keeps only the entries
		// read before the failure.
		mSecuriptList.clear();

		// This reader is built without a session.
		SecuriptReader aReader = new SecuriptReader();

		for (int i = 0; i < aCount; i++) {
			mSecuriptList.add(aReader.readSecuript(i));
		}
	}

	/**
	 * Throws IndexOutOfBoundsException if aIndex is outside what the last load read, including
	 * before any load.
	 */
	public SecuriptInfo getSecuript(int aIndex) {
		return mSecuriptList.get(aIndex);
	}
}
