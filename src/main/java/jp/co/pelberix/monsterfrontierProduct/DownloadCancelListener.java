/*
 * When the download progress dialog is canceled, asks the download task's activity to show its
 * retry dialog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final GameDataDownloadTask task;
	DownloadCancelListener( GameDataDownloadTask task ){
		this.task = task;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		task.activity.showRetryDialog();
	}
}
