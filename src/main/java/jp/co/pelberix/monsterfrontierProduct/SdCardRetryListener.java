/*
 * Retry button listener for the missing-SD-card dialog; it restarts the status-check task's
 * activity so the storage check runs again.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * retryのリスナ
 */
class SdCardRetryListener implements DialogInterface.OnClickListener {

    final StatusCheckTask task;

    SdCardRetryListener(StatusCheckTask t) {
        task = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // 通信を行うアクティビティをもう一回呼び出す
        task.activity.restartActivity();
    }
}
