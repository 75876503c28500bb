package com.seltavel.vestweb.util;

import java.util.LinkedList;

/**
 * 크기가 제한된 작업 큐 (FIFO). 가득 차면 넣는 쪽이 기다리고, 비어 있으면 꺼내는 쪽이 기다린다.
 */
public class LimitQueue {
	private static final int LIMIT = 10000;

	private LinkedList<Job> mJobs = new LinkedList<Job>();

	public synchronized void put(Job aJob) throws InterruptedException {
		while (mJobs.size() >= LIMIT) {
			wait();
		}
		mJobs.addLast(aJob);
		notifyAll();
	}

	public synchronized Job take() throws InterruptedException {
		while (mJobs.isEmpty()) {
			wait();
		}
		Job aJob = mJobs.removeFirst();
		notifyAll();
		return aJob;
	}

	/**
	 * 기다리지 않고 꺼낸다. 비어 있으면 null.
	 */
	public synchronized Job poll() {
		if (mJobs.isEmpty()) {
			return null;
		}
		Job aJob = mJobs.removeFirst();
		notifyAll();
		return aJob;
	}
}
