/*
 * Forwards calls to the hosting activity: each method casts the stored Context to MonfroActivity,
 * so that context must be a MonfroActivity or every call throws ClassCastException. Most methods
 * are one-line forwards for sound, overlays, links and purchases. sendMacAddress reloads the
 * activity's web view with extra request headers. showWebAlert builds a native dialog whose button
 * listeners write the shared result field and then call a javascript function back through the
 * activity.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

public class JsBridge {
    /**
     * Last dialog choice: the positive listener sets 1 and the neutral listener sets 0 before
     * sending it as the callback's second argument. It starts at 0 and keeps its last value
     * between dialogs.
     */
    int result;
    private Context context;

    public JsBridge(Context act) {
        this.context = act;
    }

    public void access(String url) {
        // The one-argument form passes an empty title.
        access(url, "");
    }

    public void access(String url, String title) {
        ((MonfroActivity) this.context).openExternalUrl(url, title);
    }

    public void copyString(String inviteId) {
        ((MonfroActivity) this.context).copyInviteId(inviteId);
    }

    public void getPurchaseParam(String userId) {
        ((MonfroActivity) this.context).purchaseItem(userId, "nouser");
    }

    public void playBGM(String filename) {
        ((MonfroActivity) this.context).playBgm(filename);
    }

    public void playJSAnimation(String completeCallback, String param) {
        ((MonfroActivity) this.context).playJsAnimation(completeCallback, param);
    }

    public void playJingle(String filename) {
        ((MonfroActivity) this.context).playJingle(filename);
    }

    public void playSE(String filename) {
        ((MonfroActivity) this.context).playSe(filename);
    }

    /**
     * Does nothing when MonfroActivity.macAddress is null. Otherwise it reloads url in the
     * activity's web view, with the encrypted, URL-encoded address and the telephony device id as
     * extra HTTP headers.
     */
    public void sendMacAddress(String url) {
        MonfroActivity act = (MonfroActivity) this.context;
        if (MonfroActivity.macAddress != null) {
            String str = KeyEncryptor.encryptPayload(MonfroActivity.macAddress);
            Map<String, String> map = new HashMap();
            try {
                // URL-encoding lets the encrypted value travel in a header. Java always supports
                // UTF-8, so the catch below only logs.
                map.put("APP_F_ACCESS_CODE", URLEncoder.encode(str, "UTF-8").toString());
                String imei = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                Log.d(getClass().getName(), "sendMacAddress() : imei = " + imei);
                // The imei header is added inside the same try, so if encoding ever failed it
                // would be skipped too.
                map.put("imei", imei);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(getClass().getName(), "sendMacAddress() : " + e.getMessage());
            }
            // Runs even when encoding failed, in which case the map is empty and the url loads
            // with no extra headers.
            act.webView.loadUrl(url, map);
        }
    }

    public void shadow(String url) {
        ((MonfroActivity) this.context).openInBrowser(url);
    }

    /**
     * The positive button always appears, and the neutral one only when btnKind is 2. For example,
     * btnKind 1 gives a single button. Both listeners get cbFnc and report the chosen result to
     * it. Closing the dialog by back press or outside touch calls nothing, because no cancel
     * listener is set.
     */
    public void showWebAlert(String title, String message, String ok_button_label, String cancel_button_label, String cbFnc, int btnKind) {
        MonfroActivity act = (MonfroActivity) this.context;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(ok_button_label, new JsCallbackPositiveListener(this, cbFnc, act));
        if (btnKind == 2) {
            alertDialog.setNeutralButton(cancel_button_label, new JsCallbackNeutralListener(this, cbFnc, act));
        }
        alertDialog.setCancelable(true);
        alertDialog.create().show();
    }

    public void startLoading() {
        ((MonfroActivity) this.context).showOverlay();
    }

    public void startPlayStore(String url) {
        // NEW_TASK lets the viewer for url start in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((MonfroActivity) this.context).startActivity(intent);
    }

    public void stopCurrentBGM() {
        ((MonfroActivity) this.context).stopBgm();
    }

    public void stopJingle() {
        ((MonfroActivity) this.context).stopJingle();
    }

    public void stopLoading() {
        ((MonfroActivity) this.context).hideOverlay();
    }
}
