package jp.co.pelberix.monsterfrontierProduct;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.LtvManager;
import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;

/**
 * sdkHelper is assigned before adManager.sendConversion is called with the root URL plus /ad_manage/fox.
 */
class AdInitCallback implements Callback {
	final MonfroActivity activity;
	AdInitCallback(MonfroActivity activity){
		this.activity = activity;
	}
	@Override
	public void execute(){
	    AdManager adManager = new AdManager(activity);
	    MonfroActivity.sdkHelper = new LtvManager(adManager);
	    adManager.sendConversion(AssetDownloader.getRootUrl() + "/ad_manage/fox");
	}
}
