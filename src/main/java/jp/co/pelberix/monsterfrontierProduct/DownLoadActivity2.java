/*
 * Starts a GameDataDownloadTask for one of three download kinds chosen by the "dlType" extra, or
 * explains a failing "result" code in a notice dialog. Kind 1 lets
 * AssetDownloader.prepareZipDownload compute the result, then copies its static arrays and total.
 * Kind 2 builds a single URL from the root URL and the "downloadFile" extra. Any other kind takes
 * the id, name and URL arrays and the total from the extras.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;

/**
 * ダウンロード用のアクティビティー
 */
public class DownLoadActivity2 extends Activity {

    String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 進捗ダイアログ
     */
    ProgressDialog progressDialog;

    String[] ids;

    String[] zipNames;

    String[] zipUrls;

    long zipSizeTotal;

    int currentByte;

    byte[] buffer = new byte[1024 * 5];

    int dlType = 0;

    int readLength = 0;

    final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("");
        builder.setPositiveButton("OK", new FinishOnClickListener(this));
        builder.setNegativeButton("いいえ", new DismissOnClickListener(this));
        builder.show();

    }

    /**
     * メッセージダイアログ表示処理。
     */
    private void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        // The close button's listener does nothing; the builder's dialog dismisses itself on the
        // click.
        builder.setNegativeButton("閉じる", new NoOpClickListener(this));
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent activityIntent = getIntent();
        Bundle extras = activityIntent.getExtras();

        // Without extras, nothing is started or shown.
        if (extras != null) {
            int result = 0;
            if (extras.get("result") != null) {
                // Extras are cast directly, so a value of another type throws ClassCastException;
                // result defaults to 0 when absent.
                result = (Integer)extras.get("result");
            }

            if (extras.get("dlType") != null) {
                dlType = (Integer)extras.get("dlType");
            }

            if (dlType == 1) {
                // For kind 1 the passed result is replaced by the preparation result.
                result = AssetDownloader.prepareZipDownload(this, extras.get("downloadFile").toString());
            }

            // SDカードあり
            if (result == 0) {
                if (dlType == 1) {
                    this.ids = AssetDownloader.fileIds;
                    this.zipNames = AssetDownloader.fileNames;
                    this.zipUrls = AssetDownloader.fileTypes;
                    zipSizeTotal = AssetDownloader.totalBytes;
                } else if (dlType == 2) {
                    this.ids = null;
                    this.zipNames = (String[])extras.get("downloadFile");

                    this.zipUrls = new String[] { AssetDownloader.getRootUrl() + "/android_api/dl_xs_image?file_name="
                            + extras.get("downloadFile").toString() };
                    zipSizeTotal = 0;
                } else {
                    this.ids = (String[])extras.get("dlId");
                    this.zipNames = (String[])extras.get("dlZipName");
                    this.zipUrls = (String[])extras.get("dlZipUrl");
                    // Unboxing throws NullPointerException if zipSizeTotal is missing for this
                    // kind.
                    zipSizeTotal = (Long)extras.get("zipSizeTotal");
                }
                GameDataDownloadTask task = new GameDataDownloadTask(this);
                // execute receives an empty String[][] as its varargs, so the task gets a
                // zero-length parameter array.
                task.execute(new String[0][]);
            } else if (result == 1) {
                showMessageDialog(this, "お知らせ", "SDカード未装着");
            } else if (result == 2) {
                showMessageDialog(this, "お知らせ", "SDカード容量オーバー");
            } else if (result == -1) {
                showMessageDialog(this, "お知らせ", "masterファイルダウンロード処理に失敗しました。\n（master.csvファイル存在エラー）");
            } else if (result == -2) {
                showMessageDialog(this, "お知らせ", "masterファイルダウンロード処理に失敗しました。\n（master.csvファイルIOエラー）");
            } else if (result == -3) {
                showMessageDialog(this, "お知らせ", "masterファイルダウンロード処理に失敗しました。\n（master.infoファイルIOエラー）");
            } else if (result == -4) {
                showMessageDialog(this, "お知らせ", "masterファイルダウンロード処理に失敗しました。\n（SDカードパス異常エラー）");
            }
        }
    }

}
