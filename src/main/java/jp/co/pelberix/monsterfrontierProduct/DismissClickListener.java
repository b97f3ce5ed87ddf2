/*
 * Click handler with an empty body, so pressing the button does nothing beyond the dialog's own
 * behavior, such as dismissing.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final MonfroActivity activity;
	DismissClickListener(MonfroActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which){

	}

}
