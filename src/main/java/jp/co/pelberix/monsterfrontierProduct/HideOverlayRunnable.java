/*
 * Hides the loading view and clears overlayShown, but only while the flag says it is shown, so
 * repeated runs do nothing.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.View;

class HideOverlayRunnable implements Runnable {
	final MonfroActivity activity;
	HideOverlayRunnable(MonfroActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.overlayShown) {
			activity.loadingView.setVisibility(View.GONE);
			activity.overlayShown = false;
		}
	}
}
