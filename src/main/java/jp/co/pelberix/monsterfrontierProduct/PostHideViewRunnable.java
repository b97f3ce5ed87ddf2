/*
 * Posts a HideViewRunnable to the activity's handler, so the hide runs on that handler's thread.
 */
package jp.co.pelberix.monsterfrontierProduct;

class PostHideViewRunnable implements Runnable {
	final MonfroActivity activity;
	PostHideViewRunnable(MonfroActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new HideViewRunnable(this));
	}
}
