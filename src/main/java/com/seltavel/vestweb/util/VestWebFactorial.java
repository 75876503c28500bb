package com.seltavel.vestweb.util;

/**
 * Holds every permutation of 0..num-1 and hands out one at random.
 */
public class VestWebFactorial {
	/**
	 * 인덱스 순열 리스트
	 */
	private int[][] factorialSet;
	/**
	 * 최대 순열 갯수
	 */
	private int maxCnt = 0;
	/**
	 * 순열 실행 확인용 인덱스
	 */
	private int cnt = 0;
	/**
	 * 초기화 여부
	 */
	private boolean isInit = false;
	
	
	/**
	 * Built eagerly, so loading the class builds the 10! = 3,628,800 row table.
	 */
	private static VestWebFactorial mSingleton = new VestWebFactorial();
	
	public static synchronized VestWebFactorial getInstance() {
		if (mSingleton == null){
			mSingleton = new VestWebFactorial();
		}
		
		return mSingleton;
	}
	
	
	
	protected VestWebFactorial() {
		init(10); 
		isInit = true;
	}
	
	protected VestWebFactorial(int num) {
		if(num > 0){
			init(num); 
			isInit = true;
		}
	}
	
	/**
	 * num! must fit in an int (12! is the largest that does) and the table must fit in memory.
	 */
	public void init(int num){
		maxCnt = 1;
		
		for (int i=0; i<num; i++)
			maxCnt *= (i+1);
		
		// 초기값 정렬해야함, 예)0~9
		int[] initArr = new int[num];
		factorialSet = new int[maxCnt][num];

		for (int i=0; i<num; i++)
			initArr[i] = i;

		cnt = 0;
		doPermutation(initArr, 0);
		
	}
	
	/**
	 * Permutation
	 * @param arr sorted integer array, Ex. 0~9
	 * @param startIdx index from which elements are permuted
	 */
	private void doPermutation(int[] arr, int startIdx) {
		 
    	int length = arr.length;
    	int i;
 
        if (startIdx == length - 1) {
 
            for (i=0; i<length; i++)
            	factorialSet[cnt][i] = arr[i];
 
            cnt++;
 
            return;
        }
 
        // Swapping back after each recursion restores arr, so every level permutes the same order.
        // cnt is the next free row.
        for (i=startIdx; i<length; i++) {
            swap(arr, startIdx, i);
            doPermutation(arr, startIdx + 1);
            swap(arr, startIdx, i);
        }
	}
	
	private void swap(int[] arr, int n1, int n2) {
        int temp = arr[n1];
        arr[n1] = arr[n2];
        arr[n2] = temp;
    }
	
	
	public int[] getList() {
		double d = Math.random();
		int idx = (int) (d * maxCnt);
		
		// Returns the stored row itself, so a caller that changes it changes later results.
		return factorialSet[idx];
	}



	/**
	 * @return Returns the isInit.
	 */
	public boolean isInit() {
		return isInit;
	}



	/**
	 * @param isInit The isInit to set.
	 */
	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

}
