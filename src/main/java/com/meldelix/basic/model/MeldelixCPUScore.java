/*
 * Times four CPU workloads and returns each duration in milliseconds, also logging it through
 * BasicSDKLog. The workloads are empty int loops, empty float loops, a pi series sum and a
 * quicksort. Each test stands alone, and qSort and partition serve only cpuQSortTest.
 */
package com.meldelix.basic.model;

import com.meldelix.basic.core.BasicSDKLog;

public class MeldelixCPUScore {

    /**
     * M times N gives 200,000,000 inner iterations in each of the two loop tests.
     */
    private final int M = 10000;
    private final int N = 20000;
    /**
     * The loop steps only through odd divisors below this bound, which gives 50,000,000 series
     * terms.
     */
    private final int N_PI = 100000000;
    private final int N_QSORT = 5000;

    public double cpuInitTest() {
        long bTime = System.currentTimeMillis();
        int i, j;
        for (i = 0; i < M; i++) {
            for (j = 0; j < N; j++) {
            }
        }
        long eTime = System.currentTimeMillis();
        // The timing uses wall-clock milliseconds, so a run shorter than a millisecond reports 0.
        double duration = (double) (eTime - bTime);
        BasicSDKLog.i("cputest cpuInitTest duration=" + duration);
        return duration;
    }

    public double cpuFloatTest() {
        long bTime = System.currentTimeMillis();
        float i, j;
        for (i = 0; i < M; i++) {
            for (j = 0; j < N; j++) {
            }
        }
        long eTime = System.currentTimeMillis();
        double duration = (double) (eTime - bTime);
        BasicSDKLog.i("cputest cpuFloatTest duration=" + duration);
        return duration;
    }

    public double cpuPITest() {
        int i, n = 1;
        double sum = 0.0;
        long bTime = System.currentTimeMillis();
        // Leibniz series for pi/4
        for (i = 1; i < N_PI; i = i + 2) {
            // Signs alternate: i=1 adds 1, then i=3 subtracts 1/3. Only the elapsed time is
            // returned, not sum.
            sum = sum + n * (1.0 / i);
            n = -n;
        }

        long eTime = System.currentTimeMillis();
        double duration = (double) (eTime - bTime);
        BasicSDKLog.i("cputest cpuPITest duration=" + duration);
        return duration;
    }

    public double cpuQSortTest() {
        int i = 0;
        int[] ar = new int[N_QSORT];

        // Fills the array in descending order before timing starts: ar[0]=5000 and ar[4999]=1.
        for (i = N_QSORT; i > 0; i--)
            ar[N_QSORT - i] = i;

        long bTime = System.currentTimeMillis();
        qSort(ar, 0, N_QSORT - 1);

        long eTime = System.currentTimeMillis();
        double duration = (double) (eTime - bTime);
        BasicSDKLog.i("cputest cpuQSortTest duration=" + duration);
        return duration;
    }

    /**
     * Sorts array[lo..hi] inclusive, ascending, in place. A range of zero or one element returns
     * at once.
     */
    public void qSort(int[] array, int lo, int hi) {
        if (lo < hi) {
            int midIndex = partition(array, lo, hi);
            qSort(array, lo, midIndex - 1);
            qSort(array, midIndex + 1, hi);
        }
    }

    /**
     * Uses array[lo] as the pivot and returns its final index. For [3,1,2]: 2 moves to index 0, lo
     * walks to 2, and the pivot 3 lands at index 2, giving [2,1,3] and a return of 2.
     */
    public int partition(int[] array, int lo, int hi) {
        int key = array[lo];

        while (lo < hi) {
            while (array[hi] >= key && hi > lo) {
                hi--;
            }
            array[lo] = array[hi];

            while (array[lo] <= key && hi > lo) {
                lo++;
            }
            array[hi] = array[lo];
        }
        array[hi] = key;
        return hi;
    }


}
