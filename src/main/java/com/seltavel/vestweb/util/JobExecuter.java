package com.seltavel.vestweb.util;

/**
 * 큐에 쌓인 작업(로그 기록)을 요청 쓰레드와 별도로 처리하는 쓰레드
 */
public class JobExecuter extends Thread {
	private LimitQueue mQueue;

	public JobExecuter(LimitQueue aQueue) {
		mQueue = aQueue;
		setDaemon(true);
	}

	public void putJob(Job aJob) {
		try {
			mQueue.put(aJob);
		} catch (InterruptedException e) {
			// 중단 중이면 직접 처리한다.
			aJob.execute();
		}
	}

	public void run() {
		try {
			while (!isInterrupted()) {
				mQueue.take().execute();
			}
		} catch (InterruptedException e) {
			// clearLog: 남은 작업을 처리하고 끝낸다.
		}
		Job aJob;
		while ((aJob = mQueue.poll()) != null) {
			aJob.execute();
		}
	}
}
