/*
 * Dialog click handler with an empty body, so the button has no effect beyond the dialog's own
 * dismissal.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
	final MonfroActivity activity;
	IgnoreClickListener(MonfroActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which){

	}
}
