/*
 * Retry button listener for the version-check communication-error dialog; it calls restartActivity
 * on the task's DownLoadActivity so the check starts over.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * retryのリスナ
 */
class VersionErrorListener implements DialogInterface.OnClickListener {

    final VersionCheckTask task;

    /**
     *  コンストラクタ
     *
     * @param vct VersionCheckTask
     */
    VersionErrorListener(VersionCheckTask vct) {
        task = vct;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // 通信に失敗した場合、通信を行うアクティビティをもう一回呼び出す
        task.activity.restartActivity();
    }
}
