/*
 * Runs when a DownLoadActivity dialog closes. If the appUpdateFlg preference is true, it clears
 * the flag and finishes the activity; a false or missing flag changes nothing.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;

class UpdateFlagDismissListener implements DialogInterface.OnDismissListener {
    final DownLoadActivity activity;

    UpdateFlagDismissListener(DownLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SharedPreferences pref = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (pref.getBoolean("appUpdateFlg", false)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("appUpdateFlg", false);
            // commit writes synchronously, so the cleared flag is saved before the activity
            // finishes.
            editor.commit();
            this.activity.finish();
        }
    }
}
