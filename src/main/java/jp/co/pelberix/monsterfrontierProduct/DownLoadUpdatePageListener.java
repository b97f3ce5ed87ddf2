/*
 * Click handler for DownLoadActivity's update dialog: it clears the stored appUpdateFlg, opens the
 * activity's updateUrl in a viewer, or the app_verup_page string when updateUrl is empty, then
 * finishes the activity.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class DownLoadUpdatePageListener implements DialogInterface.OnClickListener {
    final DownLoadActivity activity;

    DownLoadUpdatePageListener(DownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("appUpdateFlg", false);
        // commit() writes synchronously, so the cleared flag is on disk before the activity
        // finishes.
        editor.commit();
        Uri uri;
        if ("".equals(this.activity.updateUrl)) {
            uri = Uri.parse(this.activity.getString(R.string.app_verup_page));
        } else {
            uri = Uri.parse(this.activity.updateUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
