package com.quickblox.sample.chat.kotlin.async;

import android.os.AsyncTask;
import android.util.Log;

/**
 * An AsyncTask whose background work may throw: the result goes to onResult, a thrown exception
 * to onException, both on the main thread. Java, so subclasses may declare the varargs as
 * nullable or not.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "BaseAsyncTask";

    private Exception exception;

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return performInBackground(params);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (exception != null) {
            onException(exception);
        } else {
            onResult(result);
        }
    }

    public abstract Result performInBackground(Params... params) throws Exception;

    public abstract void onResult(Result result);

    public void onException(Exception e) {
        Log.w(TAG, e);
    }
}
