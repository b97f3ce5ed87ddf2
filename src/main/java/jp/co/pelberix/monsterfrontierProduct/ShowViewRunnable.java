/*
 * Sets the activity's loading view to VISIBLE without checking or changing overlayShown;
 * PostShowViewRunnable queues it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.View;

class ShowViewRunnable implements Runnable {
	final PostShowViewRunnable runnable;
	ShowViewRunnable(PostShowViewRunnable runnable){
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.activity.loadingView.setVisibility(View.VISIBLE);
	}
}
