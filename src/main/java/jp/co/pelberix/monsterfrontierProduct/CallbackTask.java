/*
 * Runs a main Callback on an AsyncTask worker thread, with optional callbacks around it. The pre
 * callback runs in onPreExecute before the main one, the main one runs in doInBackground, and the
 * post callback, if set, runs in onPostExecute.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.AsyncTask;

public class CallbackTask extends AsyncTask<String, Object, Void>
{
  private Callback preCallback;
  private Callback mainCallback;
  private Callback postCallback;

  public CallbackTask(Callback mainCallback)
  {
    this.mainCallback = mainCallback;
    this.preCallback = null;
    this.postCallback = null;
  }

  /**
   * mainCallback must be non-null, because executeMain calls it without a check. The params array
   * is passed through but never read.
   */
  public CallbackTask(Callback preCallback, Callback mainCallback) {
    this.preCallback = preCallback;
    this.mainCallback = mainCallback;
    this.postCallback = null;
  }

  protected Void executeMain(String[] params) {
    this.mainCallback.execute();
    return null;
  }

  protected void notifyPostExecute(Void result)
  {
    // A null postCallback makes completion a no-op, and neither shown constructor sets one.
    if (this.postCallback != null)
      this.postCallback.execute();
  }

  @Override
  protected Void doInBackground(String[] params) {
    return executeMain(params);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    notifyPostExecute(result);
  }

  @Override
  protected void onPreExecute()
  {
    if (this.preCallback != null)
      this.preCallback.execute();
  }
}
