/*
 * Posts a LoadUrlRunnable carrying the same url to the activity's handler, so loading runs on that
 * handler's thread.
 */
package jp.co.pelberix.monsterfrontierProduct;

class PostLoadUrlRunnable implements Runnable {
	private final String url;
	final MonfroActivity activity;
	PostLoadUrlRunnable(MonfroActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.handler.post(new LoadUrlRunnable(this, url));
	}
}
