/*
 * Background task that passes two strings to SoundPrefActivity.pushConfig off the main thread and
 * returns its integer result.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.AsyncTask;
import android.util.Log;

class ParamLoaderTask extends AsyncTask<String, Object, Integer> {
    final SoundPrefActivity activity;

    public ParamLoaderTask(SoundPrefActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects at least two params. With fewer, the logging below throws
     * ArrayIndexOutOfBoundsException before pushConfig runs.
     */
    protected Integer runWithParams(String... params) {
        Log.d(getClass().getName(), "params[0] : " + params[0]);
        Log.d(getClass().getName(), "params[1] : " + params[1]);
        return this.activity.pushConfig(params[0], params[1]);
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runWithParams(params);
    }
}
