package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * Cancelのリスナ
 */
class DownloadCancelListener2 implements DialogInterface.OnCancelListener {

    final FileDownloadTask task;

    DownloadCancelListener2(FileDownloadTask t) {
        task = t;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This runs only through cancel(), because the back key and outside touch are disabled.
        task.activity.showExitDialog();
    }
}
