/*
 * Runs the activity's startGCMRegister on an AsyncTask worker thread, off the UI thread. The
 * params array is passed along but not read.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.AsyncTask;

class GcmRegisterTask extends AsyncTask<Void, Void, Void> {
  final MonfroActivity activity;

  GcmRegisterTask(MonfroActivity activity) {
    this.activity = activity;
  }

  protected Void registerGcm(Void[] params) {
    this.activity.startGCMRegister();
    return null;
  }

  @Override
  protected Void doInBackground(Void[] params) {
    return registerGcm(params);
  }
}
