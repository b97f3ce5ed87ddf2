/*
 * Handles the retry button of the status-check communication-error dialog by restarting the task's
 * activity, so the whole check runs again.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * retryのリスナ
 */
class ConnectErrorRetryListener implements DialogInterface.OnClickListener {

    final StatusCheckTask task;

    ConnectErrorRetryListener(StatusCheckTask t) {
        task = t;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // 通信に失敗した場合、通信を行うアクティビティをもう一回呼び出す
        task.activity.restartActivity();
    }
}
