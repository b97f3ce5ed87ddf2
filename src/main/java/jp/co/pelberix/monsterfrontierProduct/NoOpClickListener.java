/*
 * Dialog button listener whose click does nothing, so a button using it only lets the dialog
 * close.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

/**
 * 何もしないリスナ
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

    final DownLoadActivity2 activity;

    NoOpClickListener(DownLoadActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
