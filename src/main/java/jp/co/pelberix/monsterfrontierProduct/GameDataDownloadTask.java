/*
 * Downloads game data in the background while a horizontal progress dialog shows a percentage,
 * then closes the activity or reports an error. onPreExecute builds and shows the dialog, and
 * doInBackground hands off to downloadFiles. When dlType is 2, downloadFiles fetches named assets
 * through AssetDownloader. Otherwise it streams each zip URL into the data folder, extracts it,
 * and writes the finished zip's id to master.info. Progress values reach the dialog through
 * publishProgress and updateProgress, and the Long result (1, 9 or an error value) decides what
 * showResult does. The read buffer, readLength and currentByte live on the activity and are shared
 * with it.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;
import jp.co.pelberix.monsterfrontierProduct.download.ZipExtractor;

class GameDataDownloadTask extends AsyncTask<String[],Integer,Long> {
	final DownLoadActivity2 activity;
	GameDataDownloadTask( DownLoadActivity2 activity ){
		this.activity = activity;
	}

	@Override
	protected  void onPreExecute(){
		// Because the dialog can't be canceled by touch or back, the cancel listener runs only
		// when code cancels the dialog.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage("ゲームデータを受信中です...");
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setCanceledOnTouchOutside(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
		activity.progressDialog.show();
	}

	@Override
	protected Long doInBackground(String[]... params){
		return downloadFiles(params);
	}

	protected Long downloadFiles(String[]... params){
		// In this mode each named asset is fetched instead of a zip; the last nonzero result is
		// returned, or 1 if no name is processed.
		if (activity.dlType == 2) {
			int currentCount = 0;
			int currentResult = 1;
			for (String zipName : activity.zipNames) {
				if (zipName == null) {
					continue;
				}
				int downloadResult = AssetDownloader.xsImageFile(zipName);
				// 0 が返った場合は直前の結果を引き継ぐ
				if (downloadResult == 0) {
					downloadResult = currentResult;
				}
				// Non-null names are counted against the full array length: the 2nd of 3 names
				// gives round(2/3*100) = 67. Null entries are not counted, so the bar then ends
				// below 100.
				int percent = (int)Math.round(((double)++currentCount / (double)activity.zipNames.length) * (double)100);
				publishProgress(percent);
				currentResult = downloadResult;
			}
			return (long)currentResult;
		}
		File dir = new File(activity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/");
		Long result = 1L;
		File fileList = new File(dir, "master.info");
		if (!fileList.exists()) {
			try {
				fileList.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() : " + e.getMessage());
			}
		}
		// A .nomedia file tells Android media scanners to skip the folder, which keeps extracted
		// images out of galleries.
		File noMedia = new File(dir, ".nomedia");
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
				Log.d(getClass().getName(), "ギャラリー非表示対策");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(getClass().getName(), "IOException : " + e.getMessage());
			}
		}
		// 全ファイル合計の受信バイト数
		int totalBytes = 0;
		// i indexes zipNames and ids in step with zipUrls, so it is advanced both for null URLs
		// and after each finished zip.
		int i = 0;
		for(String url : activity.zipUrls){
			if(url == null) {
				i++;
				continue;
			}
			String zipName = activity.zipNames[i]+".zip";
			File zipFile = new File(dir,zipName);
			if(!zipFile.exists()) {
				try {
					zipFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() : " + e.getMessage());
					result = -1L;
					break;
				}
			} else {
				// Deleting the old zip means the stream below starts from an empty file;
				// FileOutputStream recreates it.
				zipFile.delete();
			}
			try {
				URL georgeBush = new URL(url);
				URLConnection dickCheney = georgeBush.openConnection();
				BufferedInputStream in = new BufferedInputStream(dickCheney.getInputStream(), 1024 * 5);
				FileOutputStream out = new FileOutputStream(zipFile);

				// readLength holds the length of the last read. It stays 0 if the connection fails
				// before any read, and is -1 after a finished zip.
				activity.currentByte = 0;
				activity.readLength = 0;
				while ((activity.readLength = in.read(activity.buffer)) != -1) {
					out.write(activity.buffer, 0, activity.readLength);
					activity.currentByte = activity.currentByte + activity.readLength;
					totalBytes += activity.readLength;
					// The percentage covers all zips together: 2,500,000 bytes received of a
					// zipSizeTotal of 10,000,000 gives 25.
					publishProgress((int)Math.round(((double)totalBytes / (double)activity.zipSizeTotal) * (double)100) );
					Log.d(getClass().getName(), "_currentByte   " + Integer.toString(activity.currentByte) + " / " + activity.zipSizeTotal);
				}
				out.flush();
				out.close();
				in.close();

				// zip解凍
				ZipExtractor extractor = new ZipExtractor(activity, (activity.dlType == 0)?true:false);
				try {
					extractor.unzipIfExists(zipFile.toString(), activity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/" );
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(getClass().getName(), "解凍処理で失敗 : " + e.getMessage());
					result = -1L;
					break;
				}
				Log.d(getClass().getName(), "zipファイル名 : " + zipFile.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() MalformedURLException : " + e.getMessage());
				// A readLength other than 0 or -1 means the failure came mid-read. master.info
				// then keeps the previous completed zip's id and the result is -1; otherwise the
				// result is 9.
				if (activity.readLength != 0 && activity.readLength != -1) {
					if( i > 0 ){
						try{
							FileWriter fw = new FileWriter(fileList, false);
							fw.write(activity.ids[i-1]);
							fw.close();
						}catch(IOException ioe){
							ioe.printStackTrace();
							Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() : " + ioe.getMessage());
						}
					}
					result = -1L;
				} else {
					result = 9L;
				}
				break;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() IOException : " + e.getMessage() + " len : " + activity.readLength);
				if (activity.readLength != 0 && activity.readLength != -1) {
					if( i > 0 ){
						try{
							FileWriter fw = new FileWriter(fileList, false);
							fw.write(activity.ids[i-1]);
							fw.close();
						}catch(IOException ioe){
							ioe.printStackTrace();
							Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() : " + ioe.getMessage());
						}
					}
					result = -1L;
				} else {
					result = 9L;
				}
				break;
			}

			// After a success master.info is overwritten with this zip's id, so after any later
			// break it names the last zip that finished.
			try{
				FileWriter fw = new FileWriter(fileList, false);
				fw.write(activity.ids[i]);
				fw.close();
				result = 1L;

			}catch(IOException e){
				e.printStackTrace();
				Log.e(getClass().getName(), "AsyncFileLoader#doInBackground() : " + e.getMessage());
				result = -1L;
				break;
			}
			i++;
		}

		// If zipUrls is empty or all null, the result stays 1.
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... progress){
		updateProgress( progress );
	}

	protected void updateProgress(Integer... progress){
		// Only the first published value is used.
		activity.progressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Long result){
		showResult(result);
	}

	protected void showResult(Long result){
		activity.progressDialog.dismiss();
		// 1 finishes the activity. 9 first sets error_page in the "pref" preferences, then
		// finishes. Any other value shows a non-cancelable alert whose button finishes the
		// activity.
		if(result == 1L){
			activity.finish();
		}else if(result == 9L){
			Log.d(getClass().getName(), "result : zip file nothing");
			SharedPreferences preference = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = preference.edit();
			prefEditor.putBoolean("error_page", true);
			prefEditor.commit();
			activity.finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("通信エラー");
			builder.setMessage("ゲームデータ準備中に異常が発生しました。");
			builder.setCancelable(false);
			builder.setPositiveButton("閉じる", new DownloadErrorDismissListener(this));
			builder.show();
			Log.d(getClass().getName(), "result : load error");
		}
	}
}
