/*
 * Cancel listener for a FileDownloadTask's dialog: cancelling it hands control to the task's
 * activity, which shows its exit dialog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * Cancelのリスナ
 */
class FileDownloadCancelListener implements DialogInterface.OnCancelListener {

    final FileDownloadTask task;

    FileDownloadCancelListener(FileDownloadTask t) {
        task = t;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only through cancel(), because the back key and outside touch are disabled.
        task.activity.showExitDialog();
    }
}
