/*
 * Returns true for every long click, marking it handled so no other long-press behavior follows.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.View;

class ConsumeLongClickListener implements View.OnLongClickListener {
	final MonfroActivity activity;
	ConsumeLongClickListener( MonfroActivity activity ){
		this.activity = activity;
	}
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
