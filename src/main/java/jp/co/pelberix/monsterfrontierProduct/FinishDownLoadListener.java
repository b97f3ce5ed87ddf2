/*
 * Dialog click handler that finishes the owning DownLoadActivity, whichever button was pressed,
 * since the button index is ignored.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class FinishDownLoadListener implements DialogInterface.OnClickListener {
    final DownLoadActivity activity;

    FinishDownLoadListener(DownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
