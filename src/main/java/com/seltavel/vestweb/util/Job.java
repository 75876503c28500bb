package com.seltavel.vestweb.util;

/**
 * 로그 쓰레드가 처리할 작업
 */
public interface Job {
	void execute();
}
