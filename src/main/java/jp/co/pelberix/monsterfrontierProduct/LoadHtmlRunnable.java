/*
 * Loads the activity's htmlContent into its WebView, with currentUrl as both base and history URL
 * so relative links resolve against it.
 */
package jp.co.pelberix.monsterfrontierProduct;

class LoadHtmlRunnable implements Runnable {
	final MonfroActivity activity;
	LoadHtmlRunnable(MonfroActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.webView.loadDataWithBaseURL(activity.currentUrl, activity.htmlContent, "text/html", "UTF-8", activity.currentUrl);
	}
}
