package com.meldelix.basic.interfaces;

/**
 * The steps of an AsyTask, each run where android.os.AsyncTask runs it.
 */
public interface SyncTaskCallbacker {
    void onPreExecute();

    void onProgressUpdate(Integer... values);

    void onPostExecute(String result);

    String doInBackground(String... params);
}
