/*
 * Callback that deletes a folder on external storage, starts AlarmService, then dismisses the
 * activity's progress dialog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Intent;
import android.os.Environment;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;

class SetupAlarmTask implements Callback {
    final SoundPrefActivity activity;

    SetupAlarmTask(SoundPrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        AssetDownloader.deleteDir(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/jp.co.pelberix.monsterfrontierProduct2/");
        this.activity.startService(new Intent(this.activity, AlarmService.class));
        // progressDialog must already exist, for example as created by ShowProgressDialogTask, or
        // this line throws NullPointerException.
        this.activity.progressDialog.dismiss();
    }
}
