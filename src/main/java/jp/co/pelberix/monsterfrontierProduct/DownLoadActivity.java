/*
 * Decides whether extra game data must be downloaded before play. onCreate shows a LoadingView,
 * loads the cached MAC address and starts VersionCheckTask with this activity. checkUpdate fetches
 * the master CSV by POST and saves it, then counts its rows as the server version and compares
 * that with the locally stored version. It collects the newer rows into fileNames and fileKeys
 * with their size totals and checks free external storage. The result is a three-element array
 * whose first entry is a status: "0" enough space, "1" no card, "2" short by the size and unit in
 * the other entries, "3" failure, "4" already current.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import au.com.bytecode.opencsv.CSVReader;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;

/**
 * ダウンロード用のアクティビティー
 */
public class DownLoadActivity extends Activity {

    /**
     * Timeouts in milliseconds: 30 s to connect, 300 s to read.
     */
    private final int connectTimeout = 30000;
    private final int readTimeout = 300000;
    /**
     * Captured when the instance is constructed, so checkUpdate sees the card state from that
     * moment, not the current one.
     */
    private final String sdCardState = Environment.getExternalStorageState();
    static final String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Built once at class load from the environment setting; checkUpdate calls getRootUrl again
     * instead of reading this field.
     */
    static String rootUrl = getRootUrl() + "/android_api/filenametomd5";
    static SharedPreferences prefs;
    /**
     * renameFilesToMd5 writes through this editor without a null check and never commits. It must
     * be assigned beforehand, and the caller must commit the changes.
     */
    static SharedPreferences.Editor prefsEditor;
    public String[] fileUrls;
    public String[] fileIds;
    public String[] fileKeys;
    public String[] fileNames;
    /**
     * Sum of the fifth CSV column for the selected rows. checkUpdate adds to it without resetting,
     * as it also does with downloadSizeTotal and commentLines, so each instance expects one call.
     */
    public long requiredBytes;
    public ProgressDialog progressDialog;
    InputStream inputStream;
    BufferedInputStream bufferedInput;
    FileOutputStream outputStream;
    static FileDownloadTask downloadTask;
    File tempFile;
    protected View contentView;
    private final String logTag = "AsyncFileLoader";
    /** master.csvファイル */
    String masterCsv = null;
    /** 現在のバージョン */
    String localVersionText = null;
    /** 更新ダイアログ */
    AlertDialog alertDialog = null;
    /** ローディングダイアログのID */
    static int loadingDialogId;
    /** 端末のmacAddress */
    public static String macAddress = null;
    /** ダウンロード対象ファイルのデータ容量合計 */
    long downloadSizeTotal = 0;

    private int downloadCount = 0;

    String updateUrl = "";

    static ProgressDialog loadingDialog;

    public int localVersion;

    byte[] buffer = new byte[1024 * 5];
    int downloadedBytes = 0;

    boolean finished = false;

    /** csvコメント行数 */
    public int commentLines = 0;

    /** エラー件数 */
    public int errorCount = 0;


    /**
     * 16進数表記に変換する
     *
     * @param bytes
     * @return
     */
    private static String bytesToHex(byte[] bytes) {
        // Each byte is masked to 0–255 and padded to two lowercase hex digits: 0x0A becomes "0a"
        // and the byte -1 becomes "ff".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // 1桁の場合は先頭に0を補う
            if ((bytes[i] & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(bytes[i] & 0xff));
        }
        return sb.toString();
    }
    
    /**
     * 指定したディレクトリ内のファイルをMD5ファイル名に変更する
     * 
     * @param path
     */
    public static void renameFilesToMd5(String path) {
        // Walks the tree recursively and renames only files whose names contain a dot and no
        // ".sql" or ".dat" substring; e.g. "a.png" is renamed while "b.sql.gz" and "README" are
        // kept. Any error is printed and the rest of that directory is skipped.
        try {
            File dirFile = new File(path);
            File[] files = dirFile.listFiles();

            if (files != null && files.length != 0) {
                // ディレクトリ内のファイルを処理
                for (File file : files) {
                    if (file.isDirectory()) {
                        renameFilesToMd5(file.getPath());
                    }else if(file.isFile()){
                        String oldFilename = file.getName();
                        // .sql.dat以外をMD5変換

                        if(oldFilename.indexOf(".") != -1
                        && oldFilename.indexOf(".sql") == -1
                        && oldFilename.indexOf(".dat") == -1){
                            String newFilename = md5(oldFilename);

                            // MD5名に変更する
                            File dst = new File(file.getParent() + File.separator + newFilename);
                            // An existing target is deleted first because File.renameTo may fail
                            // when the destination exists.
                            if(dst.exists())
                            {
                                dst.delete();
                            }
                            file.renameTo(dst);
                            
                            // Records the hashed name as key and the original as value, so the
                            // original name can be looked up later.
                            prefsEditor.putString(newFilename, oldFilename);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
     * MD5
     * 
     * @param str
     * @return
     */
    public static String md5(String str) {
        // Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
        // differently across devices. The result is 32 lowercase hex characters.
        byte[] buff = null;
        try {
            // インスタンス生成
            MessageDigest md = MessageDigest.getInstance("MD5");
            // ハッシュ生成
            md.update(str.getBytes());
            buff = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return bytesToHex(buff);
    }

    /**
     * アップデートダイアログを表示する
     */
    final void showUpdateDialog() {
        // ダイアログを自動で閉じる仕組み
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // 確認ダイアログ
        alertDialog = new AlertDialog.Builder(this)//
                .setIcon(android.R.drawable.ic_dialog_info)//
                .setTitle(R.string.app_verup_title)//
                .setMessage(R.string.app_verup_msg)//
                .setPositiveButton(R.string.dialog_btn_update, new DownLoadUpdatePageListener(this))//
                .show();
        
        // The dismiss listener is attached after show() and fires on every dismissal, including
        // the one caused by the update button.
        alertDialog.setOnDismissListener(new UpdateFlagDismissListener(this));
    }

    /**
     * ゲームを終了するか確認するダイアログを表示する。
     */
    final void showExitDialog() {
        // ダイアログを自動で閉じる仕組み
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // 確認ダイアログ
        alertDialog = new AlertDialog.Builder(this)//
                .setMessage(R.string.app_exit_msg)//
                .setPositiveButton(R.string.dialog_btn_ok, new FinishDownLoadListener(this))//
                .setNegativeButton("いいえ", new PreExecuteListener(this))//
                .show();
    }

    static String getRootUrl() {
        // Environment values 0, 1 and 2 choose three different hosts; any other value uses the
        // same host as 2.
        int environment = DeviceUtil.getEnvironment();
        String rootUrl = "";
        rootUrl += "http://";
        if (environment == 0) {
            rootUrl += "dev.g.game.example/app_google";
        } else if (1 == environment) {
            rootUrl += "stg.g.game.example";
        } else if (2 == environment) {
            rootUrl += "g.game.example";
        } else {
            // 環境種別が不正の場合はlive環境へ接続
            rootUrl += "g.game.example";
        }
        Log.d("getRootURL", rootUrl);
        return rootUrl;
    }

    public String[] checkUpdate() {
        // SDカードの状態チェック
        if (this.sdCardState.equals(Environment.MEDIA_MOUNTED) == false) {
            // Status "1": external storage is not mounted, so nothing is fetched.
            return new String[] { "1", "", "" };
        }
        try {
            URL url = new URL(getRootUrl() + "/android_api/dl_master");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            // ポストを行うには必須
            urlConnection.setDoOutput(true);
            PrintStream ps = new PrintStream(urlConnection.getOutputStream());
            ps.print("postKey=YOUR_POST_KEY&postFrom=android");
            ps.close();
            // 接続
            InputStream in = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer masterBuffer = new StringBuffer();
            String masterText;
            // readLine strips line terminators and each line is re-appended with "\n", so the
            // saved copy always uses \n.
            while ((masterText = reader.readLine()) != null) {
                masterBuffer.append(masterText + "\n");
            }
            reader.close();
            urlConnection.disconnect();
            masterCsv = masterBuffer.toString();
        } catch (IOException e) {
            // Any connection or read failure reports status "3".
            return new String[] { "3", "", "" };
        }

        // SDカードへデータ書き込み 1.ディレクトリ作成
        File saveDir = new File(sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/");
        if (!saveDir.exists()) {
            // mkdir creates only this one level, so it relies on the storage root existing.
            saveDir.mkdir();
        }
        // [master.csv]ファイル作成を試みる
        File saveFile = new File(saveDir, "master.csv");
        try {
            if (saveFile.exists() == false) {
                saveFile.createNewFile();
            } else {
                saveFile.delete();
            }
            // 書き込み
            FileWriter filewriter = new FileWriter(saveFile, true);
            filewriter.write(masterCsv);
            filewriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        }

        // master.csvファイルからデータ取得
        CSVReader csvReader = null;
        // Starting at -1 leaves the header row out of the count; 101 rows give lineNum 100, which
        // is then compared with the local version.
        int lineNum = -1;
        try {
            csvReader = new CSVReader(new FileReader(saveFile));
            while (csvReader.readNext() != null) {
                // 行数カウント
                lineNum++;
            }
            csvReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        } catch (IOException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        }

        // The local version comes from the first line of master.info, or failing that from the
        // fallback file with the fixed hex name. No file or an empty first line means version 0,
        // and a non-numeric line reports "3".
        localVersion = 0;
        String localVersionPath = sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/" + "master.info";
        String mcSaveFilePath = sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/"
                + "4c475754278aa04dfb2434bec7d79c21";
        File localVersionFile = new File(localVersionPath);
        File mcSaveFile = new File(mcSaveFilePath);
        if (localVersionFile.exists()) {
            // バージョンファイルを読み込む
            try {
                FileInputStream in = new FileInputStream(localVersionFile);
                InputStreamReader input = new InputStreamReader(in, "UTF-8");
                BufferedReader buffer = new BufferedReader(input);
                localVersionText = buffer.readLine();
                buffer.close();
                input.close();
                in.close();
                if (localVersionText != null) {
                    localVersion = Integer.parseInt(localVersionText);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new String[] { "3", "", "" };
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return new String[] { "3", "", "" };
            }

        } else if (mcSaveFile.exists()) {
            // バージョンファイルを読み込む
            try {
                FileInputStream in = new FileInputStream(mcSaveFile);
                InputStreamReader input = new InputStreamReader(in, "UTF-8");
                BufferedReader buffer = new BufferedReader(input);
                localVersionText = buffer.readLine();
                buffer.close();
                input.close();
                in.close();
                if (localVersionText != null) {
                    localVersion = Integer.parseInt(localVersionText);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return new String[] { "3", "", "" };
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return new String[] { "3", "", "" };
            }
        }

        // Nothing is new when the row count does not exceed the local version; e.g. lineNum 100
        // with localVersion 100 returns "4" after deleting the CSV.
        if (lineNum <= localVersion) {
            saveFile.delete();
            return new String[] { "4", "", "" };
        }

        // Only one version file is removed before the new rows are selected, and master.info takes
        // priority.
        if (localVersionFile.exists()) {
            localVersionFile.delete();
        } else if (mcSaveFile.exists()) {
            mcSaveFile.delete();
        }

        // One slot per newer version: lineNum 100 and localVersion 90 give 10 slots.
        this.fileNames = new String[lineNum - localVersion];
        this.fileKeys = new String[lineNum - localVersion];
        long fileSizes[] = new long[lineNum - localVersion];
        long writeSizes[] = new long[lineNum - localVersion];

        try {
            csvReader = new CSVReader(new FileReader(saveFile));
            int count = 0;
            String[] strArr;
            while ((strArr = csvReader.readNext()) != null) {
                // The header row, whose first column is "id", is skipped.
                if (strArr[0].equals("id")) {
                    continue;
                }

                // csvコメント行チェック
                if(strArr[0].equals("#")){
                    commentLines ++;
                    continue;
                }

                // A data row needs at least five columns: id, file name, key, download size and
                // write size.
                if (strArr.length < 5) {
                    csvReader.close();
                    return new String[] { "3", "", "" };
                }

                // ローカルバージョンからマスターバージョンの対象ファイルを取得
                if (Integer.parseInt(strArr[0]) > localVersion && Integer.parseInt(strArr[0]) <= lineNum
                        && count < this.fileNames.length) {
                    this.fileNames[count] = strArr[1];
                    this.fileKeys[count] = strArr[2];
                    fileSizes[count] = Long.parseLong(strArr[3]);
                    downloadSizeTotal += fileSizes[count];
                    writeSizes[count] = Long.parseLong(strArr[4]);
                    requiredBytes += writeSizes[count];
                    count++;
                }
            }
            csvReader.close();

            saveFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        } catch (IOException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        }

        // ファイルサイズ
        long externalSize;
        try {
            StatFs rootStat = new StatFs(sdCardPath);
            long availableBlocks = rootStat.getAvailableBlocks();
            int blockSize = rootStat.getBlockSize();
            // availableBlocks is a long, so the product is computed in long and does not overflow
            // int on large cards.
            externalSize = availableBlocks * blockSize;
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            return new String[] { "3", "", "" };
        }

        if (requiredBytes <= externalSize) {
            return new String[] { "0", "", "" };
        } else {
            // The shortfall is shown with one decimal: in MB from 1 MiB, in KB from 1 KiB,
            // otherwise in bytes; e.g. 1572864 bytes gives "1.5" and "MB". String.format uses the
            // default locale, so the decimal separator can differ.
            long needSize = requiredBytes - externalSize;
            String requiredSize;
            String sizeUnit = "B";
            if (needSize >= (1024 * 1024)) {
                requiredSize = String.format("%.1f", (double)needSize / (1024 * 1024));
                sizeUnit = "MB";
            } else if (needSize < (1024 * 1024) && needSize >= 1024) {
                requiredSize = String.format("%.1f", (double)needSize / 1024);
                sizeUnit = "KB";
            } else {
                requiredSize = String.format("%.1f", (double)needSize);
            }
            return new String[] { "2", requiredSize, sizeUnit };
        }
    }

    public void cancelAndExit() {
        if (downloadTask != null) {
            // cancel(true) allows the running task's thread to be interrupted before returning to
            // the splash screen.
            downloadTask.cancel(true);
        }
        goToSplash();
    }

    public void restartActivity() {
        Intent intent = new Intent(this, DownLoadActivity.class);
        // A fresh instance is started before this one finishes, which reruns onCreate and the
        // version check.
        startActivity(intent);
        finish();
    }

    /**
     * 指定したディレクトリ内のデータをすべて削除する
     * 
     */
    public void deleteDirectory(String path) {
        // Children are deleted depth first because File.delete fails on a non-empty directory. The
        // directory at path itself is kept, and errors are printed and swallowed.
        try {
            File directoryFile = new File(path);
            File[] files = directoryFile.listFiles();

            if (files == null || files.length == 0) {
                return;
            } else {
                for (File file : files) {
                    // ディレクトリの場合は再帰
                    if (file.isDirectory()) {
                        deleteDirectory(file.getPath());
                    }
                    file.delete();
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    
    public void goToSplash() {
        // Uses contentView, so it requires onCreate to have run.
        contentView.setVisibility(View.GONE);
        Intent intent = new Intent(DownLoadActivity.this, Splash.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初期表示レイアウト
        contentView = new LoadingView(this);
        contentView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        contentView.setLayoutParams(lp);
        this.addContentView(contentView, lp);

        // システム情報取得
        macAddress = getSharedPreferences("pref", MODE_PRIVATE).getString("mac", "");
        if ("".equals(macAddress)) {
            macAddress = DeviceUtil.getMacAddress(DownLoadActivity.this);
            Log.d(this.getClass().getName(), "macAddress再取得 : " + macAddress);
        }

        // The version check runs asynchronously, so onCreate returns while the loading view is
        // shown.
        new VersionCheckTask(this, this).execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return createDialog(id);
    }

    private Dialog createDialog(int id) {
        // ローディングダイアログ
        if (id == loadingDialogId) {
            // For the loading id the progress dialog is built and shown here and null is returned,
            // so the framework manages no dialog; any other id also gives null.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("追加データを確認中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        return null;
    }
}
