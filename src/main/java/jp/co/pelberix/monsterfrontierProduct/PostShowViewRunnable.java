/*
 * Posts a ShowViewRunnable to the activity's handler, so the show runs on that handler's thread.
 */
package jp.co.pelberix.monsterfrontierProduct;

class PostShowViewRunnable implements Runnable {
	final MonfroActivity activity;
	PostShowViewRunnable(MonfroActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(new ShowViewRunnable(this));
	}
}
