/*
 * Callback that creates a progress dialog with a fixed update-preparation message, stores it in
 * the activity for later dismissal, and shows it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.ProgressDialog;

class ShowProgressDialogTask implements Callback {
    final SoundPrefActivity activity;

    ShowProgressDialogTask(SoundPrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage("更新処理の準備中です...");
        // Back press cannot close it, so only code that calls dismiss can.
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.show();
    }
}
