/*
 * Robolectric tests of the JsBridge object that MonfroActivity's WebView exposes as android_api.
 * Each test opens the main screen, takes the bridge from the shadow WebView and calls it as the
 * page would. The asserts check the activity's media players, the intents in host.opened, dialogs,
 * the clipboard, and the URLs and headers the WebView loaded. host.settle is called after actions
 * whose effects are posted, before asserting on them.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.net.URLEncoder;

import jp.co.pelberix.monsterfrontierProduct.download.KeyEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The JS bridge the page calls as android_api. */
public class BridgeTest extends Hosted {
    MonfroActivity activity;
    WebView web;
    JsBridge js;

    @Before
    public void openMainScreen() {
        activity = main();
        web = web(activity);
        // The cast fails if the object registered under android_api is not a JsBridge.
        js = (JsBridge) shadowOf(web).getJavascriptInterface("android_api");
    }

    @Test
    public void soundsPlayFromTheAppOrFromDownloadsAsTheSettingsAllow() throws Exception {
        js.playBGM("bgm_battle");
        assertTrue(activity.bgmPlayer.isPlaying());
        // Stopping releases the player and nulls the activity's field, for BGM and jingles alike.
        js.stopCurrentBGM();
        assertNull(activity.bgmPlayer);

        js.playJingle("jingle_levelup");
        assertTrue(activity.jinglePlayer.isPlaying());
        js.stopJingle();
        assertNull(activity.jinglePlayer);
        // A jingle that has completed must be released when the next one starts, so its state
        // becomes END.
        js.playJingle("jingle_levelup");
        MediaPlayer finished = activity.jinglePlayer;
        shadowOf(finished).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        js.playJingle("jingle_bosswin");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());

        js.playSE("se_button");
        assertTrue(activity.sePlayer.isPlaying());

        // A downloaded sound named the way addExtensionPrefix stores an .ogg, with the et4 prefix
        // and no extension; playSE must find it under gameDir and play it.
        File downloaded = new File(gameDir, "assets/sound/se/et4se_extra");
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();
        js.playSE("se_extra");
        assertTrue(activity.sePlayer.isPlaying());
        // Playing leaves the downloaded file in place.
        assertTrue(downloaded.exists());

        // With checkbox_bgm off in the default preferences, playBGM creates no player.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("checkbox_bgm", false).commit();
        js.playBGM("bgm_boss");
        assertNull(activity.bgmPlayer);
    }

    @Test
    public void linksOpenOutsideAndMailtoLinksOpenAMail() {

        // Four openings in this order: two plain links, a store link, and a mailto link caught by
        // the WebViewClient. host.opened records them in the same order.
        js.access("http://other.example/page");
        js.shadow("http://other.example/shadow");
        js.startPlayStore("market://details?id=app");
        activity.pendingReload = true;
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:friend@mail.example?subject=hello");
        host.settle();

        assertEquals("http://other.example/page", host.opened.get(0).getDataString());
        assertEquals("http://other.example/shadow", host.opened.get(1).getDataString());
        // The store link must start as a new task.
        assertTrue((host.opened.get(2).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent mail = host.opened.get(3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address becomes EXTRA_EMAIL, and its subject query becomes EXTRA_SUBJECT.
        assertArrayEquals(new String[] { "friend@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(logged("CampaignSdk", "code 4"));
    }

    @Test
    public void aLinkNoAppCanOpenShowsTheGivenMessage() {
        // With checkActivities(true), startActivity fails when no activity matches, so the unknown
        // scheme leads to the error dialog.
        shadowOf(host.app).checkActivities(true);
        // The second argument is the message, URL-encoded; the dialog shows it decoded under a
        // fixed title.
        js.access("unknown://page", "%E9%96%8B%E3%81%91%E3%81%BE%E3%81%9B%E3%82%93");
        assertEquals("アクセスエラー", title(alert()));
        assertEquals("開けません", message(alert()));
    }

    @Test
    public void clipboardWebAlertCallbackOverlayAndAccessCodeReload() throws Exception {
        js.copyString("INVITE42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getText().toString());
        assertEquals("招待IDをコピーしました", ShadowToast.getTextOfLatestToast());

        // With 2 as the last argument the neutral button shows and calls back onAnswer(1,0). With
        // 1 it is hidden, and the positive button calls back onAnswer(1,1).
        js.showWebAlert("確認", "進みますか", "はい", "いいえ", "onAnswer", 2);
        alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.settle();
        assertEquals("javascript:onAnswer(1,0)", shadowOf(web).getLastLoadedUrl());
        js.showWebAlert("確認", "進みますか", "はい", "いいえ", "onAnswer", 1);
        assertFalse(alert().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == View.VISIBLE);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("javascript:onAnswer(1,1)", shadowOf(web).getLastLoadedUrl());

        // Both calls take effect only after settling, toggling loadingView between VISIBLE and
        // GONE.
        js.startLoading();
        host.settle();
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        js.stopLoading();
        host.settle();
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        // The given URL is loaded with an APP_F_ACCESS_CODE header holding the encrypted MAC
        // address, URL-encoded as UTF-8.
        js.sendMacAddress("http://g.game.example/top");
        assertEquals("http://g.game.example/top", shadowOf(web).getLastLoadedUrl());
        assertEquals(URLEncoder.encode(KeyEncryptor.encryptPayload(MonfroActivity.macAddress), "UTF-8"),
                shadowOf(web).getLastAdditionalHttpHeaders().get("APP_F_ACCESS_CODE"));
    }
}
