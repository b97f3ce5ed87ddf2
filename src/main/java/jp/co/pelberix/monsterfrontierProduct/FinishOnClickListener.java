/*
 * Dialog button listener that finishes the DownLoadActivity2 it was built with when its button is
 * pressed.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	final DownLoadActivity2 activity;

	FinishOnClickListener(DownLoadActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
