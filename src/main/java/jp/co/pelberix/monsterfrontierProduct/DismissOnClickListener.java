/*
 * Dialog button listener whose click does nothing itself, so pressing the button only closes the
 * dialog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
	
	final DownLoadActivity2 activity;

	DismissOnClickListener(DownLoadActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
