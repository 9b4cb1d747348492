/*
 * Adapts a SyncTaskCallbacker to android.os.AsyncTask by forwarding each step unchanged, so
 * doInBackground runs on a worker thread and the other three run on the main thread.
 */
package com.meldelix.basic.utils;

import android.os.AsyncTask;

import com.meldelix.basic.interfaces.SyncTaskCallbacker;

/**
 * An AsyncTask whose steps are those of the given callbacker.
 */
public class AsyTask extends AsyncTask<String, Integer, String> {
    private SyncTaskCallbacker callbacker;

    /**
     * The callbacker must not be null, since every step calls it directly.
     */
    public AsyTask(SyncTaskCallbacker callbacker) {
        this.callbacker = callbacker;
    }

    @Override
    protected void onPreExecute() {
        callbacker.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return callbacker.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callbacker.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        callbacker.onPostExecute(result);
    }
}
