/*
 * Asks the server whether a newer app version exists before any data download. onPreExecute reads
 * the installed versionCode, encrypts and URL-encodes the device MAC address, builds the check URL
 * and sets ready. fetchNewVersion, on the background thread, posts m, app_ver and os_ver and
 * parses the first reply line as version and URL. onVersionResult then shows a retry dialog on
 * "error", shows the update dialog when the server's version is higher, or otherwise clears data
 * on first start and launches a StatusCheckTask. The fields filled in onPreExecute are read by
 * fetchNewVersion, and the parsed URL is stored in activity.updateUrl.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * アプリのバージョンチェック
 *
 */
class VersionCheckTask extends AsyncTask<Void, Void, String> {

    final DownLoadActivity activity;
    /**
     * Used only in onPreExecute, for the package manager and the package name.
     */
    Activity context = null;
    // app version code
    private int appVersionCode;
    // HTTPクライアント通信可否
    private boolean ready = false;
    // URL
    private String checkUrl = "";
    // Mac Address
    private String macAddress = "";

    /**
     * コンストラクタ
     *
     * @param activity DownLoadActivity
     * @param context Activity
     */
    public VersionCheckTask(DownLoadActivity activity, Activity context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    /**
     * バージョンチェック
     *
     * @param param Void
     * @return String バージョンチェック結果
     */
    protected String fetchNewVersion(Void... param) {
        String newVersion;

        // An empty result makes onVersionResult take no branch, so a failed setup ends with no
        // dialog and no download.
        if (!ready) {
            return newVersion = "";
        }

        HttpResponse httpResponse;

        try {
            // Post項目格納用
            List<NameValuePair> postParam = new ArrayList<NameValuePair>();
            // Mac Address
            postParam.add(new BasicNameValuePair("m", macAddress));
            Log.d(getClass().getName(), "mac : " + macAddress);
            // APP VERSION
            postParam.add(new BasicNameValuePair("app_ver", appVersionCode + ""));
            Log.d(getClass().getName(), "app_ver : " + appVersionCode);
            // OS VERSION
            postParam.add(new BasicNameValuePair("os_ver", Build.VERSION.RELEASE + ""));
            Log.d(getClass().getName(), "os_ver : " + Build.VERSION.RELEASE);
            // HTTP 通信
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(checkUrl);
            httpRequest.setEntity(new UrlEncodedFormEntity(postParam, "UTF-8"));
            httpResponse = httpClient.execute(httpRequest);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "newAppversionTask Exception : " + e.getMessage());
            ready = false;
            return newVersion = "error";
        }
        int status = httpResponse.getStatusLine().getStatusCode();

        Log.d(getClass().getName(), "newAppversionTask statusCode : " + status);
        // A non-200 reply returns the empty result, which, like a failed setup, triggers nothing.
        if (HttpStatus.SC_OK != status) {
            newVersion = "";
            return newVersion;
        } else {
            HttpEntity entity = httpResponse.getEntity();
            String readLine;
            String url;
            try {
                InputStream inputStream = entity.getContent();
                // Only the first line of the body is read, using the platform's default charset.
                readLine = new BufferedReader(
                        new InputStreamReader(inputStream)).readLine();
                inputStream.close();

                Log.d(getClass().getName(), "newAppversionTask readLine : " + readLine);

                // The expected form is "version,url", so "15, abc" gives newVersion "15" and
                // updateUrl "abc". A line with no comma, or no line at all, throws and gives
                // "error".
                newVersion = readLine.substring(0, readLine.indexOf(",")).trim();

                // Everything after the first comma is the URL, so any further commas stay part of
                // it.
                url = readLine.substring(readLine.indexOf(",") + 1).trim();
                activity.updateUrl = url;

                Log.d(getClass().getName(), "newAppversionTask new_ver : " + newVersion);
                Log.d(getClass().getName(), "newAppversionTask url : " + url);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "newAppversionTask Exception2 : " + e.getMessage());
                newVersion = "error";
                // updateUrl is reset to empty on any read or parse failure.
                activity.updateUrl = "";
            }
        }

        return newVersion;
    }

    /**
     * バージョンチェック後の処理
     *
     * @param newVersion String バージョンチェック結果
     */
    protected void onVersionResult(String newVersion) {
        // Trace: "" does nothing and "error" shows the retry dialog. Otherwise the value is parsed
        // as an int, so server "15" against installed 14 shows the update dialog while "14" goes
        // on to the download check. A non-integer such as "1.2" makes parseInt throw.
        if (!"".equals(newVersion)) {
            if ("error".equals(newVersion)) {
                // 通信に失敗した場合、通信を行うアクティビティをもう一回呼び出す
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("通信エラー");
                alertDialogBuilder.setMessage("通信に失敗しました。\n電波の良いところで再読み込みを実行してください。");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("再読み込み",
                        new VersionErrorListener(this));
                alertDialogBuilder.show();
            } else if (Integer.parseInt(newVersion) > appVersionCode) {
                // バージョンアップが必要な場合
                Log.d(getClass().getName(), "newAppversionTask versionCode < new_ver → バージョンアップ確認");
                // 最新版ダイアログを表示。
                activity.showUpdateDialog();
                // appUpdateFlg is saved as true in the "pref" file once the update dialog has been
                // shown.
                SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("appUpdateFlg", true);
                editor.commit();
            } else {
                Log.d(getClass().getName(), "newAppversionTask versionCode >= new_ver → バージョンアップ確認不要");
                //ダウンロード処理へ
                final SharedPreferences pref = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
                // is_first_start defaults to true when the key is missing, so on a fresh install
                // the existing data folder is deleted before the status check.
                activity.finished = pref.getBoolean("is_first_start", true);
                if (activity.finished) {
                    final File file = new File(DownLoadActivity.sdCardPath + "/jp.co.pelberix.monsterfrontierProduct2/");
                    if (file.exists()) {
                        activity.deleteDirectory(file.toString());
                        Log.v("firsttime", "delete success!");
                    }
                }
                // The status check leads on to the data download when it reports "0".
                new StatusCheckTask(activity).execute();
            }
        }
    }

    /* (非 Javadoc)
     * checkがスタートする前に呼ばれる
     *
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Only versionCode is read from the package info.
            packageInfo = packageManager.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "newAppversionTask : " + e.getMessage());
            // Leaving ready false makes fetchNewVersion return the empty result without sending a
            // request.
            ready = false;
            return;
        }
        appVersionCode = packageInfo.versionCode;

        Log.d(getClass().getName(), "newAppversionTask versionCode : " + appVersionCode);
        Log.d(getClass().getName(), "newAppversionTask Android ver. : " + Build.VERSION.RELEASE);

        // MacAddressのエンコーディング
        if (DownLoadActivity.macAddress != null && DownLoadActivity.macAddress.length() > 0) {
            try {
                macAddress = URLEncoder.encode(KeyEncryptor.encryptPayload(DownLoadActivity.macAddress), "UTF-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "newAppversionTask UnsupportedEncodingException : " + e.getMessage());
                ready = false;
                return;
            }
        }

        // URL
        checkUrl = DownLoadActivity.getRootUrl() + "/android_api/check_version";
        Log.d(getClass().getName(), "newAppversionTask app check version url : " + checkUrl);

        // 準備完了
        ready = true;
    }

    @Override
    protected String doInBackground(Void... param) {
        // The background request and the UI-thread handling are split into fetchNewVersion and
        // onVersionResult, which these overrides call.
        return fetchNewVersion(param);
    }

    @Override
    protected void onPostExecute(String newVersion) {
        onVersionResult(newVersion);
    }

}
