package jp.co.pelberix.monsterfrontierProduct;

import jp.a.a.d;
import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;

/**
 * sdkHelper is assigned before adManager.a is called with the root URL plus /ad_manage/fox.
 */
class AdInitCallback implements Callback {
	final MonfroActivity activity;
	AdInitCallback(MonfroActivity activity){
		this.activity = activity;
	}
	@Override
	public void execute(){
	    jp.a.a.a_2 adManager = new jp.a.a.a_2(activity);
	    MonfroActivity.sdkHelper = new d(adManager);
	    adManager.a(AssetDownloader.getRootUrl() + "/ad_manage/fox");
	}
}
