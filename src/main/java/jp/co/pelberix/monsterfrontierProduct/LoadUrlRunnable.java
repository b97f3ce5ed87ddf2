/*
 * Loads the URL captured at construction into the activity's WebView, reached through the
 * PostLoadUrlRunnable that posted it.
 */
package jp.co.pelberix.monsterfrontierProduct;

class LoadUrlRunnable implements Runnable {
	private final String url;
	final PostLoadUrlRunnable parent;
	LoadUrlRunnable(PostLoadUrlRunnable parent, String url){
		this.parent = parent;
		this.url = url;
	}
	@Override
	public void run() {
		parent.activity.webView.loadUrl(url);
	}
}
