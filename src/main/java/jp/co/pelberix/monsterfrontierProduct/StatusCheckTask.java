/*
 * Runs activity.checkUpdate() in the background and, when it returns, branches on the first
 * element of the status array. "0" starts a FileDownloadTask; "1", "2" and "3" show non-cancelable
 * dialogs whose retry button restarts the activity; and "4" calls cancelAndExit. Any other code
 * leaves the screen as it is.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.AlertDialog;
import android.os.AsyncTask;

/**
 * ダウンロードクライアントのステータスチェック用Task
 * checkUpdate()でステータス確認→onPostExecuteでファイルダウンロード
 */
class StatusCheckTask extends AsyncTask<Void, Void, String[]>{

    final DownLoadActivity activity;

    /**
     * コンストラクタ
     *
     * @param act DownLoadActivity
     */
    StatusCheckTask(DownLoadActivity act) {
        super();
        activity = act;
    }

    /**
     * ステータスをチェックする
     *
     * @param voids Void[]
     * @return status String[]
     */
    protected String[] checkStatus(Void... voids) {
        // The array and its first entry must be non-null, since showStatusDialog calls equals on
        // status[0]; code "2" also needs at least three entries.
        String[] status = activity.checkUpdate();
        return status;
    }

    /* (非 Javadoc)
     * checkStatusが終了したらコールされる
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    protected void showStatusDialog(String[] status) {
        // ステータス情報ごとにダウンロードスルー。
        if (status[0].equals("0")) {
            // AsyncTaskでファイルダウンロードを開始
            DownLoadActivity.downloadTask = new FileDownloadTask(activity, activity.fileNames, activity.fileKeys, activity.commentLines);
            // An empty argument is enough because downloadFiles reads its URLs and ids from the
            // activity; the task is kept in a static field.
            DownLoadActivity.downloadTask.execute(new String[0][]);

        } else if (status[0].equals("1")) {
            // SDカードマウントエラー
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("SDカードが挿入されていません");
            alertDialogBuilder.setMessage("SDカードを挿入後、再読み込みを実行してください。\n"
                    + "挿入頂いたSDカードの空き容量が少ない場合、エラーが出る事がございます。\n"
                    + "その際は、容量を確保し、再読み込みを実行してください。");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("再読み込み",
                    new SdCardRetryListener(this));
            alertDialogBuilder.show();

        } else if (status[0].equals("2")) {
            // SDカード容量不足エラー
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("SDカードの容量が足りません");
            // status[1] and status[2] are joined with no separator, so "12" and "MB" would read
            // "12MB".
            alertDialogBuilder.setMessage("データのダウンロードを完了できませんでした\n"
                    + "\nSDカードの不足容量:" + status[1] + status[2]
                    + "\n\nアプリケーションをアンインストールなどで、容量を確保してください。\n"
                    + "データを確保した後、再読み込みを実行してください。");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("再読み込み",
                    new ShortageRetryListener(this));
            alertDialogBuilder.show();

        } else if (status[0].equals("3")) {
            // ステータス取得通信エラー
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle("通信エラー");
            alertDialogBuilder.setMessage("通信に失敗しました。\n電波の良いところで再読み込みを実行してください。");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("再読み込み",
                    new ConnectErrorRetryListener(this));
            alertDialogBuilder.show();

        } else if (status[0].equals("4")) {
            // Code "4" shows no dialog and hands control to the activity's cancelAndExit.
            activity.cancelAndExit();
        }
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        return checkStatus(voids);
    }

    @Override
    protected void onPostExecute(String[] status) {
        showStatusDialog(status);
    }

}
