/*
 * Runs on each alarm broadcast to decide whether the app needs an update or new asset files, then
 * starts the matching activity by reusing the incoming intent. It compares the installed version
 * code with one fetched through AssetDownloader, sending the stored "mac" preference after
 * encryption and URL encoding. A newer remote version routes to MonfroActivity and saves the
 * update URL and a popup flag in "pref". Otherwise downloadMasterFile runs, and its result code
 * picks DownLoadActivity2 or an early return. AssetDownloader's static fields are read right after
 * those calls.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;
import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

public class AlarmReceiver extends BroadcastReceiver {

	// 9: version up required, otherwise the result of downloadMasterFile
	private int lastResult;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(getClass().getName(),"アラーム");

		int versionCode = AssetDownloader.getAppVersionCode(context);
		// -1 means the installed version could not be read; the receiver stops here and starts no
		// activity.
		if(versionCode == -1){
			Log.e(getClass().getName(),"アプリバージョンコード取得に失敗");
		}else{
			SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
			String macFadian = pref.getString("mac", "");
			int newVersionCode;
			try {
				// If UTF-8 encoding throws, newVersionCode falls back to 0, which skips the update
				// branch for any positive installed code. For example, installed 5 gives 5 < 0
				// false, so downloadMasterFile runs.
				macFadian = URLEncoder.encode(KeyEncryptor.encryptPayload(macFadian), "UTF-8").toString();
				Log.d(getClass().getName(), "onReceive() mac : " + macFadian);
				newVersionCode =  AssetDownloader.fetchNewVersionCode(context, versionCode, macFadian);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				newVersionCode = 0;
			}
			// A failed fetch (-1) also ends without starting any activity.
			if(newVersionCode == -1){
				Log.e(getClass().getName(),"最新アプリバージョンコード取得に失敗");
			}else{
				// The remote code must be strictly greater; equal codes count as current.
				if(versionCode < newVersionCode){
					Log.d(getClass().getName(),"onReceive() versionCode < newVersionCode バージョンアップ必要");
					intent.setClass(context, MonfroActivity.class);
					intent.putExtra("verupUrl", AssetDownloader.downLoadUrl);
					lastResult = 9;

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("verupUrl", AssetDownloader.downLoadUrl);
					editor.putBoolean("popup", true);
					// commit writes synchronously, so the URL and popup flag are stored before the
					// activity is started below.
					editor.commit();
				}else{
					Log.d(getClass().getName(),"onReceive() versionCode >= newVersionCode バージョンアップ不要");
					// Per the logs: 0 means new files to fetch, 1 means no SD card, 2 means not
					// enough space, and -1 to -4 are master file or path errors. All of these, and
					// any unlisted value, go to DownLoadActivity2. Only 3 and 4 return without
					// starting anything.
					lastResult = AssetDownloader.downloadMasterFile(context);

					if(lastResult == 0){
						Log.d(getClass().getName(),"追加ダウンロード処理");

						intent.setClass(context, DownLoadActivity2.class);
						intent.putExtra("dlId", AssetDownloader.fileIds);
						intent.putExtra("dlZipName", AssetDownloader.fileNames);
						intent.putExtra("dlZipUrl", AssetDownloader.fileTypes);
						intent.putExtra("zipSizeTotal", AssetDownloader.totalBytes);
					}else if(lastResult == 1){
						Log.d(getClass().getName(),"SDカード未装着");
						intent.setClass(context, DownLoadActivity2.class);
					}else if(lastResult == 2){
						Log.d(getClass().getName(),"SDカード容量オーバー");
						intent.setClass(context, DownLoadActivity2.class);
					}else if(lastResult == 3){
						Log.d(getClass().getName(),"masterファイル作成に失敗");
						return;
					}else if(lastResult == 4){
						Log.d(getClass().getName(),"差分ダウンロード不要");
						return;
					}else if(lastResult == -1){
						Log.d(getClass().getName(),"master.csvファイル存在エラー");
						intent.setClass(context, DownLoadActivity2.class);
					}else if(lastResult == -2){
						Log.d(getClass().getName(),"master.csvファイルIOエラー");
						intent.setClass(context, DownLoadActivity2.class);
					}else if(lastResult == -3){
						Log.d(getClass().getName(),"master.infoファイルIOエラー");
						intent.setClass(context, DownLoadActivity2.class);
					}else if(lastResult == -4){
						Log.d(getClass().getName(),"SDカードパス異常エラー");
						intent.setClass(context, DownLoadActivity2.class);
					}else{
						Log.e(getClass().getName(),"masterファイルダウンロード処理に失敗");
						intent.setClass(context, DownLoadActivity2.class);
					}
				}

				// Every path that reaches here has set a target class. NEW_TASK is needed because
				// startActivity is called from a receiver context rather than an activity.
				intent.putExtra("result", lastResult);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

}
