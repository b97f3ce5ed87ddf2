/*
 * Sets the activity's loading view to GONE without checking or changing overlayShown;
 * PostHideViewRunnable queues it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.View;

class HideViewRunnable implements Runnable {
	final PostHideViewRunnable parent;

	HideViewRunnable(PostHideViewRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.loadingView.setVisibility(View.GONE);
	}
}
