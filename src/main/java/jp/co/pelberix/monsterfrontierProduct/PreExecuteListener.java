/*
 * On click, calls onPreExecute on the static DownLoadActivity.downloadTask directly, so that field
 * must be set before the dialog is shown.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class PreExecuteListener implements DialogInterface.OnClickListener {
    final DownLoadActivity activity;

    PreExecuteListener(DownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownLoadActivity.downloadTask.onPreExecute();
    }
}
