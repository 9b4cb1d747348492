package com.meldelix.basic.interfaces;

/**
 * Gets {"times":int,"avgCostMS":double} on the scoring thread.
 */
public interface BaiscSDKCPUScoreListener {
    void finish(String result);
}
