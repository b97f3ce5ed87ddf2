/*
 * Retry button listener for the low-storage dialog; it restarts the status-check task's activity
 * so free space is checked again.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * retryのリスナ
 */
class ShortageRetryListener implements DialogInterface.OnClickListener {

    final StatusCheckTask task;

    ShortageRetryListener(StatusCheckTask t) {
        task = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // 通信を行うアクティビティをもう一回呼び出す
        task.activity.restartActivity();
    }
}
