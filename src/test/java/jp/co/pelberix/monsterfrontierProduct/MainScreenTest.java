/*
 * Launches the main activity and feeds page events straight into its WebViewClient, then clicks
 * options menu items and presses the back key. Results are read from the WebView shadow (last URL,
 * loaded HTML, reload and goBack counters) and from the activity fields loadingView and reloadUrl,
 * which the tests read and set directly.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The main screen, its options menu and back key. */
public class MainScreenTest extends Hosted {

    @Test
    public void theMainScreenLoadsTheRootUrlShowsTheOverlayWhileAPageLoadsAndATimeOutPage() {
        MonfroActivity activity = main();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("http://g.game.example", shadowOf(web).getLastLoadedUrl());

        client.onPageStarted(web, "http://g.game.example/mypage", null);
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        client.onPageFinished(web, "http://g.game.example/mypage");
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        // A load error replaces the page with built-in HTML whose base is time_out.html. The HTML
        // links back to the failed URL, and that URL is also kept in reloadUrl for the reload
        // menu.
        client.onReceivedError(web, -8, "timeout", "http://g.game.example/mypage");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/time_out.html", page.baseUrl);
        assertTrue(page.data.contains("href=\"http://g.game.example/mypage\""));
        assertEquals("http://g.game.example/mypage", activity.reloadUrl);
        // The '&' in this URL checks that the link in the HTML is escaped as "&amp;" while
        // reloadUrl keeps the raw URL.
        client.onReceivedError(web, -8, "timeout", "http://g.game.example/list?a=1&b=2");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"http://g.game.example/list?a=1&amp;b=2\""));
        assertEquals("http://g.game.example/list?a=1&b=2", activity.reloadUrl);
    }

    @Test
    public void aFailedExtraDownloadShowsTheErrorPageOnce() {
        // Setting "error_page" in the "pref" preferences makes the next start show
        // error_page.html. The last assert reads with default true, so it passes only if the flag
        // was stored as false, not removed.
        host.app.getSharedPreferences("pref", 0).edit().putBoolean("error_page", true).commit();
        MonfroActivity activity = main();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web(activity)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/error_page.html", page.baseUrl);
        assertTrue(page.data.contains("href=\"http://game.example\""));
        assertFalse(host.app.getSharedPreferences("pref", 0).getBoolean("error_page", true));
    }

    @Test
    public void theMenuReloadsGoesHomeAndOpensTheSoundSettings() {
        MonfroActivity activity = main();
        WebView web = web(activity);

        // With reloadUrl empty, the reload item calls WebView.reload. Once reloadUrl is set, the
        // item loads that URL instead and clears the field, so the reload counter stays at 1.
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.reloadUrl = "http://g.game.example/failed";
        shadowOf(activity).clickMenuItem(R.id.menu_reload);
        assertEquals("http://g.game.example/failed", shadowOf(web).getLastLoadedUrl());
        assertEquals("", activity.reloadUrl);

        shadowOf(activity).clickMenuItem(R.id.menu_home);
        // Home loads the root with a fuid query and adds an APP_F_ACCESS_CODE header; only the
        // header's presence is checked, not its value.
        assertEquals("http://g.game.example/?fuid=30000", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().containsKey("APP_F_ACCESS_CODE"));

        shadowOf(activity).clickMenuItem(R.id.menu_sound);
        // settle lets the started activity come up before host.top is read.
        host.settle();
        assertTrue(host.top() instanceof SoundPrefActivity);
    }

    @Test
    public void backGoesBackInTheHistoryElseAsksToExit() {
        MonfroActivity activity = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        WebView web = web(activity);
        // Two history entries give the first back press somewhere to go; after goBack the current
        // URL is the earlier entry.
        shadowOf(web).pushEntryToHistory("http://g.game.example");
        shadowOf(web).pushEntryToHistory("http://g.game.example/mypage");

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        host.settle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("http://g.game.example", web.getUrl());

        // With one entry left, back shows the exit dialog instead, and its positive button
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(host.app.getString(R.string.app_exit_msg), message(alert()));
        alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(activity.isFinishing());
    }
}
