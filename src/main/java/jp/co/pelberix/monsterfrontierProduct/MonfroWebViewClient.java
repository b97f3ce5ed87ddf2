/*
 * Steers WebView navigation for the activity. Links load in the same view, while mailto links go
 * to a send intent. The loading overlay is shown on page start and hidden on page finish. URL
 * substrings choose which CampaignTask code is sent, and failed loads are replaced with the
 * time_out.html asset. pendingReload, ready, twitterUrl, reloadUrl and overlayShown are state
 * shared with the activity.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class MonfroWebViewClient extends WebViewClient {
	final MonfroActivity activity;
	MonfroWebViewClient(MonfroActivity activity){
		this.activity = activity;
	}

	//テキストリンクをタッチした時ページ全体を遷移させたいときに使う
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// If an invite page set pendingReload, campaign code 4 is sent once and the flag is
		// cleared before the mail intent opens.
		if(url.startsWith("mailto:")){
			if( activity.pendingReload ){
				activity.pendingReload = false;
				new CampaignTask(activity).execute("4");
			}
			MailTo mt = MailTo.parse(url);
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject());
			intent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] { mt.getCc() });
			intent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody());
			activity.startActivity(intent);
			webView.reload();
		} else {
			webView.loadUrl(url);
		}
		// Returning true stops the WebView's own handling, which is why the else branch loads the
		// URL itself.
		return true;
	}

	@Override
	public void onPageFinished(WebView webView, String url){
		Log.d("onPageFinished url = ", url);
		activity.hideLoading();
		// Opening the coin purchase page reruns InitTask and asks the billing service to restore
		// transactions.
		if(url.indexOf("shop/buy_payment_coin") >= 0){
			Log.d(getClass().getName(), "onPageFinished コイン購入ページ表示時リトライ start");

			Log.d(getClass().getName(), "未反映データ処理 start");
			InitTask initTask = new InitTask(activity, activity);
			initTask.execute();
			Log.d(getClass().getName(), "未反映データ処理 end");

			Log.d(getClass().getName(), "BILLING_SERVICE.restoreTransactions() start");
			boolean result = MonfroActivity.appService.restoreTransactions();
			Log.d(getClass().getName(), "BILLING_SERVICE.restoreTransactions() end : " + result);
			Log.d(getClass().getName(), "onPageFinished コイン購入ページ表示時リトライ end");
		}
	}
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon){
		Log.d("onPageStarted url=", url);
		if(!activity.overlayShown) {activity.showLoading();}
		if(url.indexOf("fuid") >= 0){
		}
		// The first matching substring wins, so a URL containing both "invite" and "twitter" only
		// sets pendingReload. Code 2 is sent only on the first tutorial/next, because ready then
		// stays true.
		if(url.indexOf("tutorial_clear") >= 0){
			new CampaignTask(activity).execute("3");
		} else if(url.indexOf("tutorial/next") >= 0){
			if( !activity.ready ){
				new CampaignTask(activity).execute("2");
			}
			activity.ready = true;
		} else if(url.indexOf("invite") >= 0){
			activity.pendingReload = true;
			activity.twitterUrl = url;
		} else if(url.indexOf("twitter") >= 0 ||
				url.indexOf("FB.Share") >= 0 ||
				url.indexOf("play.google.com") >= 0){
			activity.pendingReload = false;
			new CampaignTask(activity).execute("4");
		} else if(url.indexOf("gacha/draw_legend_use_ticket") < 0) {
			if(url.indexOf("gacha/draw_legend") >= 0){
				new CampaignTask(activity).execute("6");
			} else if(url.indexOf("shop/result") >= 0){
				new CampaignTask(activity).execute("7");
			}
		}
	}

	//エラーしたとき下にあるAsset参照
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// エラーページを表示
		Log.d("d", Integer.toString(errorCode));
		Log.d("d", description);
		view.loadData("ERROR: " + description, "text/plain", "utf8");
		AssetManager assetMgr = activity.getResources().getAssets();
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;

		try {
			// If the asset can't be read, the builder keeps whatever lines were read, possibly
			// none.
			InputStream in = assetMgr.open("time_out.html");
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
		} catch (IOException e) {
		} finally {
			try {
				if(reader != null) reader.close();
			} catch (IOException e) {
				// 閉じれなかった場合
			}
		}
		String htmlCode = builder.toString();
		// Every {#HOST#} in time_out.html becomes the failing URL, HTML-escaped; the URL itself is
		// kept in reloadUrl.
		htmlCode = htmlCode.replace("{#HOST#}", TextUtils.htmlEncode(failingUrl));

		activity.reloadUrl = failingUrl;
		// Using the asset's own URL as the base lets relative references in the error page resolve
		// inside the assets.
		activity.webView.loadDataWithBaseURL("file:///android_asset/time_out.html", htmlCode, "text/html", "UTF-8", "file:///android_asset/time_out.html");
	}
}
