/*
 * Makes the loading view visible and sets overlayShown, but only if it isn't already shown, so
 * repeated runs do nothing.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.View;

class ShowOverlayRunnable implements Runnable {
	final MonfroActivity activity;
	ShowOverlayRunnable(MonfroActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.overlayShown) {
			activity.loadingView.setVisibility(View.VISIBLE);
			activity.overlayShown = true;
		}
	}
}
