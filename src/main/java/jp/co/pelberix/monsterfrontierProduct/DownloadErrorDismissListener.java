/*
 * Button handler for the download error alert that finishes the activity owning the task, closing
 * the download screen.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class DownloadErrorDismissListener implements DialogInterface.OnClickListener {
	final GameDataDownloadTask task;
	DownloadErrorDismissListener( GameDataDownloadTask task ){
		this.task = task;
	}
	public void onClick(DialogInterface dialog, int which) {
		task.activity.finish();
	}
}
