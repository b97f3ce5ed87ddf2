/*
 * Downloads each listed zip archive into a folder on external storage, extracts it there with
 * ZipExtractor, and records progress in master.info. After the whole set it renames files through
 * DownLoadActivity.renameFilesToMd5 and commits the md5Pref preferences. The constructor copies
 * file ids and URLs onto the activity, and downloadFiles reads them back from there; streams,
 * buffer, byte counters and the progress dialog also live on the activity or in its static fields.
 * onPreExecute must run first because updateProgress and onDownloadResult use the dialog it
 * creates. A result of 1 moves to the splash screen, and -1 shows a retry dialog.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

/* (非 Javadoc)
 * ファイルダウンロード用Task AsyncTask<引数, 途中経過, 結果（戻り値）>
 */
class FileDownloadTask extends AsyncTask<String[], Integer, Long> {

    final DownLoadActivity activity;

    /**
     * コンストラクタ
     *
     * @param act DownLoadActivity
     * @param fn file 名
     * @param fk file key
     * @param ec エラーカウント
     */
    public FileDownloadTask(DownLoadActivity act, String[] fn, String[] fk, int ec) {
        super();
        activity = act;
        // Both arrays are sized separately, but the copy loop runs to fk.length, so fn must hold
        // at least as many entries as fk or an ArrayIndexOutOfBoundsException follows.
        activity.fileIds = new String[fn.length];
        activity.fileUrls = new String[fk.length];
        // The error count becomes the starting value of filecount in downloadFiles, an offset
        // added to localVersion in master.info.
        activity.errorCount = ec;
        for (int i = 0; i < fk.length; i++) {
            activity.fileIds[i] = fn[i];
            activity.fileUrls[i] = fk[i];
        }

    }

    /**
     * zip解凍
     *
     * @param zipFilePath zip file path
     */
    private void unzip(String zipFilePath) throws IOException {
        final ZipExtractor ze = new ZipExtractor(this);
        try {
            ze.extractArchive(zipFilePath, DownLoadActivity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/");
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing lets the IOException handler in downloadFiles record the count of
            // finished files and return -1 instead of counting this archive.
            throw e;
        }
    }

    /* (非 Javadoc)
     * ダウンロード開始時に呼ばれる
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // ダウンロード中ダイアログ表示
        DownLoadActivity.loadingDialog = new ProgressDialog(activity);
        DownLoadActivity.loadingDialog.setMessage("ゲームデータを受信中です...");
        DownLoadActivity.loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        DownLoadActivity.loadingDialog.setCanceledOnTouchOutside(false);
        DownLoadActivity.loadingDialog.setCancelable(false);
        DownLoadActivity.loadingDialog.setOnCancelListener(new FileDownloadCancelListener(this));
        DownLoadActivity.loadingDialog.show();
    }

    /**
     * 非同期でダウンロード
     *
     * @param args String[][]
     */
    protected Long downloadFiles(String[]... args) {
        String unzipPath;
        File downloadFileName;
        // filecount starts at the passed error count and rises once per extracted archive;
        // master.info holds localVersion + filecount, so localVersion 10 and error count 2 give 12
        // before any file and 13 after the first.
        int filecount = activity.errorCount;

        File rootDir = new File(DownLoadActivity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/");
        File txt = new File(rootDir, "master.info");
        if (!txt.exists()) {
            try {
                // A failure here is only logged; the later FileWriter calls open the file
                // themselves.
                txt.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        int nullCount = 0;
        for (int i = 0; i < activity.fileUrls.length; i++) {
            if (activity.fileUrls[i] == null) {
                nullCount++;
            }
        }

        // Only the first length entries are processed, so null URLs are assumed to sit at the end:
        // five URLs with two nulls process indexes 0 to 2.
        int length = activity.fileUrls.length - nullCount;
        int localByteNow = 0;
        for (int i = 0; i < length; i++) {
            String strUrl = activity.fileUrls[i];
            String fileCode = activity.fileIds[i];
            downloadFileName = new File(rootDir, fileCode + ".zip");

            // Either branch leaves no stale data: a missing file is created, an existing one is
            // deleted, and the FileOutputStream below writes it fresh. If creation fails, the
            // method returns -1 without touching master.info.
            if (!downloadFileName.exists()) {
                try {
                    downloadFileName.createNewFile(); // SDカードにファイル作成
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1L;
                }
            } else {
                downloadFileName.delete();
            }

            URL url;
            try {
                activity.tempFile = downloadFileName;
                url = new URL(strUrl);
                URLConnection connection = url.openConnection();
                activity.inputStream = connection.getInputStream();
                activity.bufferedInput = new BufferedInputStream(activity.inputStream, 5 * 1024);
                activity.outputStream = new FileOutputStream(activity.tempFile);
                // downloadedBytes restarts for each file, while localByteNow runs across all
                // files, so the percentage covers the whole set.
                activity.downloadedBytes = 0;

                while (true) {
                    int read;
                    if ((read = activity.bufferedInput.read(activity.buffer)) == -1) {
                        break;
                    }
                    activity.outputStream.write(activity.buffer, 0, read);
                    activity.downloadedBytes += read;
                    localByteNow += read;

                    // 進捗表示（％）
                    long progress_command = Math.round((double) localByteNow / (double) activity.downloadSizeTotal * 100);
                    updateProgress((int) progress_command);
                    Log.d("AsyncFileLoader", "_currentByte   " + Integer.toString(activity.downloadedBytes));
                }
                // Streams are closed before extraction so the zip on disk is complete when
                // ZipExtractor reads it.
                activity.outputStream.flush();
                activity.outputStream.close();
                activity.bufferedInput.close();

                // zip解凍
                unzipPath = downloadFileName.toString();
                // An extraction error goes to the IOException handler below, so the file does not
                // count as done.
                unzip(unzipPath);

                filecount++;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                try {
                    // On failure master.info is overwritten with the count reached so far, so
                    // finished files stay recorded.
                    FileWriter fw = new FileWriter(txt, false);
                    fw.write(Integer.toString(activity.localVersion + filecount));
                    fw.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                // -1 makes onDownloadResult show the retry dialog.
                return -1L;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    FileWriter fw = new FileWriter(txt, false);
                    fw.write(Integer.toString(activity.localVersion + filecount));
                    fw.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
                return -1L;
            }

            try {
                // Rewritten after every archive, so an interrupted run leaves localVersion plus
                // the finished count.
                FileWriter fw = new FileWriter(txt, false);
                fw.write(Integer.toString(activity.localVersion + filecount));
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        final String newFolder = DownLoadActivity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/";
        // The static editor is created before renameFilesToMd5 and committed after it, so edits
        // made to it during the rename are saved in one commit.
        DownLoadActivity.prefs = activity.getSharedPreferences("md5Pref", Context.MODE_PRIVATE);
        DownLoadActivity.prefsEditor = DownLoadActivity.prefs.edit();

        DownLoadActivity.renameFilesToMd5(newFolder);

        DownLoadActivity.prefsEditor.commit();
        return 1l;
    }

    /**
     * 非同期処理後に呼ばれる
     *
     * @param result long
     */
    protected void onDownloadResult(Long result) {
        DownLoadActivity.loadingDialog.dismiss();
        // Only 1 counts as success; every other value downloadFiles returns is -1.
        if (result == 1) {
            activity.goToSplash();
        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("通信エラー");
            alertDialogBuilder.setMessage("通信に失敗しました。\n電波の良いところで再読み込みを実行してください。");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("再読み込み",
                    new DownloadRetryListener(this));
            alertDialogBuilder.show();
            Log.d("AsyncFileLoader", "result: load error");
        }
    }

    /* (非 Javadoc)
     * 非同期内処理途中で呼ばれる
     *
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    protected void updateProgress(Integer... progress) {
        // progressDialog更新
        DownLoadActivity.loadingDialog.setProgress(progress[0]);
    }

    @Override
    protected Long doInBackground(String[]... args) {
        return downloadFiles(args);
    }

    @Override
    protected void onPostExecute(Long result) {
        onDownloadResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

}
