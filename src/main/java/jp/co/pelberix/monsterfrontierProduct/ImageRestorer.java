/*
 * Each run builds one asset folder path from the activity's storage root and the given asset name.
 * It skips any asset whose name contains card_flash and logs the start and end either way.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.util.Log;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;

/**
 * Callback that runs AssetDownloader.addPrefixToFiles on the folder
 * storageRoot/jp.co.pelberix.monsterfrontierProduct2/assets/<assetName>.
 */
class ImageRestorer implements Callback {
    final MonfroActivity activity;

    private final String assetName;


    ImageRestorer(MonfroActivity activity, String assetName) {
        this.activity = activity;
        this.assetName = assetName;
    }

    @Override
    public void execute() {
        Log.d(getClass().getName(), "onDestroy() 画像ファイル復元処理 start : " + this.assetName);
        // indexOf gives -1 only when the substring is absent, so names such as card_flash_01 leave
        // the folder untouched.
        if (this.assetName.indexOf("card_flash") == -1) {
            // Example: root /sdcard and name ui gives
            // /sdcard/jp.co.pelberix.monsterfrontierProduct2/assets/ui.
            StringBuilder folder = new StringBuilder(String.valueOf(this.activity.storageRoot)).append("/jp.co.pelberix.monsterfrontierProduct2/").append("assets/").append(this.assetName);
            AssetDownloader.addPrefixToFiles(folder.toString());
        }
        Log.d(getClass().getName(), "onDestroy() 画像ファイル復元処理 end");
    }
}
