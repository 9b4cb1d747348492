package com.meldelix.basic.interfaces;

/**
 * Outcome of a report post; jsonStr is the server's reply text. Called on the posting thread.
 */
public interface BasicSDKReportListener {
    void onSuccess(int code, String jsonStr);

    void onFail(int code, String jsonStr);
}
