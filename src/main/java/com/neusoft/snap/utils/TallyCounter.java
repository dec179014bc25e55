/*
 * Counts two kinds of events separately; isFinished is true when their sum equals total and the
 * first count alone is below it, e.g. 3 + 2 with total 5.
 */
package com.neusoft.snap.utils;

public class TallyCounter {
    private int firstCount;
    private int secondCount;

    public void incrementFirst() {
        firstCount++;
    }

    public void incrementSecond() {
        secondCount++;
    }

    public boolean firstMatches(int target) {
        return firstCount == target;
    }

    public boolean isFinished(int total) {
        return (firstCount + secondCount) == total
                && firstCount < total;
    }
}
