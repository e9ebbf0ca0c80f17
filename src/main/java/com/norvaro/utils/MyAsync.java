package com.norvaro.utils;

import android.os.AsyncTask;

public class MyAsync {

    /**
     * Runs the task on the thread pool rather than execute()'s serial queue: SOAP calls can wait up
     * to 10 minutes (GetDataFromSVC), and one slow call must not hold up the other screens' tasks.
     */
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
