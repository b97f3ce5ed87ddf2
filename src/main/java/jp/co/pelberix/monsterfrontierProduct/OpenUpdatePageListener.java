/*
 * Opens the update page in an external viewer and finishes the activity; an empty url falls back
 * to the app_verup_page string resource.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUpdatePageListener implements DialogInterface.OnClickListener {
	private final String url;
	final MonfroActivity activity;
	OpenUpdatePageListener(MonfroActivity activity, String url){
		this.activity = activity;
		this.url = url;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("".equals(url) ? activity.getString(R.string.app_verup_page) : url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
		activity.finish();
	}
}
