package jp.co.pelberix.monsterfrontierProduct;

import android.os.AsyncTask;

/**
 * Runs an optional pre callback on the UI thread, the main callback on a worker thread, then an
 * optional post callback.
 */
public class CallbackTask extends AsyncTask<String, Object, Void>
{
  private Callback preCallback;
  private Callback mainCallback;
  private Callback postCallback;

  public CallbackTask(Callback paramCallback)
  {
    this.mainCallback = paramCallback;
    this.preCallback = null;
    this.postCallback = null;
  }

  public CallbackTask(Callback paramCallback1, Callback paramCallback2) {
    this.preCallback = paramCallback1;
    this.mainCallback = paramCallback2;
    this.postCallback = null;
  }

  protected Void executeMain(String[] paramArrayOfString) {
    // mainCallback must be non-null; a null one throws on the worker thread.
    this.mainCallback.execute();
    return null;
  }

  protected void notifyPostExecute(Void paramVoid)
  {
    if (this.postCallback != null)
      this.postCallback.execute();
  }

  @Override
  protected Void doInBackground(String[] paramArrayOfString) {
    return executeMain(paramArrayOfString);
  }

  @Override
  protected void onPostExecute(Void paramVoid)
  {
    notifyPostExecute(paramVoid);
  }

  @Override
  protected void onPreExecute()
  {
    if (this.preCallback != null)
      this.preCallback.execute();
  }
}
