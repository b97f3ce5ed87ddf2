/*
 * Checks push registration over a whole screen life: the id sent at start, the notification, the
 * push URL opened on resume, unregistering on destroy, and reuse of a stored id. Further tests
 * check that page starts and an install referrer reach the trackers, and that ConversionReporter
 * sends its fixed parameters and drops reserved ones. Tracker effects are read only from log lines
 * under each tracker's tag, and server effects from the recorded requests.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gcm.GCMRegistrar;

import host.GameServer;
import jp.co.adsdk.core.TrackingConfig;
import jp.co.e.a.tracking.ConversionReporter;

import org.junit.Test;

/** Push, tracking and the conversion report. */
public class PushAndTrackingTest extends Hosted {

    @Test
    public void pushRegistersAtStartShowsAMessageAndOpensItsUrlOnResume() {
        MonfroActivity activity = main();
        // Starting the main screen sends the registration id to /android_api/gcm and marks it
        // registered on the server.
        GameServer.Request registration = lastRequest("/android_api/gcm");
        assertEquals(GCMRegistrar.getRegistrationId(host.app), registration.params.get("register_id"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(host.app));

        // A RECEIVE intent shows a notification whose ticker is the message and keeps the url as
        // the push URL.
        host.app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(host.app, GCMIntentService.class)
                .putExtra("message", "イベント開始").putExtra("url", "http://g.game.example/event"));
        host.settle();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("イベント開始", String.valueOf(shadowOf(notifications).getAllNotifications().get(0).tickerText));

        // Resuming loads the push URL and clears it, so it opens only once.
        host.stack.get(0).pause().resume();
        assertEquals("http://g.game.example/event", shadowOf(web(activity)).getLastLoadedUrl());
        assertEquals("", GCMIntentService.getPushUrl());

        // Destroying the main screen sends the same id as unregister_id and leaves the app
        // unregistered.
        host.stack.remove(0).pause().destroy();
        host.settle();
        assertEquals(registration.params.get("register_id"), lastRequest("/android_api/gcm").params.get("unregister_id"));
        assertFalse(GCMRegistrar.isRegistered(host.app));

        // An id already stored under "regId" in GCM's preference file is sent unchanged at the
        // next start.
        host.app.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "APA91kept").commit();
        main();
        assertEquals("APA91kept", lastRequest("/android_api/gcm").params.get("register_id"));
    }

    @Test
    public void pagesSendCampaignCodesAndTheTrackersStart() {
        MonfroActivity activity = main();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(logged("CaSdk", "ack pid 1"));
        assertTrue(logged("FoxSdk", "start http://game.example/ad_manage/fox"));
        assertNotNull(MonfroActivity.sdkHelper);
        assertTrue(logged("FacebookSdk", "install"));

        // Starting tutorial_clear logs campaign code 3 and a conversion carrying viewerId;
        // shop/result logs code 7.
        client.onPageStarted(web, "http://g.game.example/tutorial_clear", null);
        assertTrue(logged("CampaignSdk", "code 3"));
        assertTrue(logged("FoxSdk", "conversion 387 " + MonfroActivity.viewerId));
        client.onPageStarted(web, "http://g.game.example/shop/result", null);
        assertTrue(logged("CampaignSdk", "code 7"));
    }

    @Test
    public void anInstallReferrerReachesEveryTracker() {
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        host.settle();
        assertTrue(logged("FoxSdk", "referrer utm_source=ad"));
        assertTrue(logged("CaSdk", "referrer utm_source=ad"));
        assertTrue(logged("SeedSdk", "referrer utm_source=ad"));
    }

    @Test
    public void theConversionReportSendsItsParamsButNotReservedKeys() {
        ConversionReporter reporter = new ConversionReporter(new TrackingConfig(host.app, "http://game.example",
                "app1", "unique-1", "user-1", "tx-9", true));
        reporter.addParam("item", "coin 300");
        // _xuid is reserved, so the report keeps user-1 from the config instead of this value.
        reporter.addParam("_xuid", "someone-else");
        reporter.send();

        GameServer.Request report = lastRequest("/p/cv");
        assertEquals("app1", report.params.get("_app"));
        assertEquals("user-1", report.params.get("_xuid"));
        assertEquals("unique-1", report.params.get("_xuniq"));
        assertEquals("tx-9", report.params.get("_xtid"));
        assertEquals("coin 300", report.params.get("item"));

        // With empty ids and the last argument false, no request for app2 is recorded.
        new ConversionReporter(new TrackingConfig(host.app, "http://game.example", "app2", "", "", "", false)).send();
        assertNull(lastRequestFor("app2"));
    }

    /**
     * Looks only at the newest /p/cv request and returns it only if it was sent for app.
     */
    private GameServer.Request lastRequestFor(String app) {
        GameServer.Request r = lastRequest("/p/cv");
        return r != null && app.equals(r.params.get("_app")) ? r : null;
    }
}
