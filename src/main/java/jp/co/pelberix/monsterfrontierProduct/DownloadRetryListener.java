/*
 * Handles the retry button of the download-failure dialog by calling restartActivity on the
 * download task's activity, which starts the flow anew.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * retryのリスナ
 */
class DownloadRetryListener implements DialogInterface.OnClickListener {

    final FileDownloadTask task;

    DownloadRetryListener(FileDownloadTask t) {
        task = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // 通信に失敗した場合、通信を行うアクティビティをもう一回呼び出す
        task.activity.restartActivity();
    }
}
