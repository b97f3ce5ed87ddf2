/*
 * Checks two lookups behind the main screen. findResourceId resolves sound names from seNames,
 * bgmNames and jingleNames to raw resources, and gives 0 for an unknown name. The WebViewClient
 * sends each campaign code only at its own point in a sequence of page URLs, counted through
 * CampaignSdk log lines.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The rules under the main screen: sound names and the campaign chain of page URLs. */
public class ScreenRulesTest extends Hosted {

    @Test
    public void soundNamesMapToTheirBundledResources() {
        // buildActivity(...).get() creates the activity without running its lifecycle, which is
        // enough for findResourceId and the name arrays.
        MonfroActivity activity = Robolectric.buildActivity(MonfroActivity.class).get();
        // Each list is passed with its own third argument (0, 1 or 2), matched as the list
        // changes.
        assertEquals(R.raw.se_attackup, activity.findResourceId("se_attackup", activity.seNames, 0));
        assertEquals(R.raw.jingle_gachatap2, activity.findResourceId("jingle_gachatap2", activity.seNames, 0));
        assertEquals(R.raw.bgm_event_tower03_quest, activity.findResourceId("bgm_event_tower03_quest", activity.bgmNames, 1));
        assertEquals(R.raw.jingle_reach_burst, activity.findResourceId("jingle_reach_burst", activity.jingleNames, 2));
        // Every jingle name must resolve to a resource with exactly that entry name.
        for (int i = 0; i < activity.jingleNames.length; i++) {
            String name = host.app.getResources().getResourceEntryName(activity.findResourceId(activity.jingleNames[i], activity.jingleNames, 2));
            assertEquals(activity.jingleNames[i], name);
        }
        assertEquals(0, activity.findResourceId("se_unknown", activity.seNames, 0));
    }

    private static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CampaignSdk")) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theCampaignChainSendsEachCodeOnlyWhereItShould() {
        MonfroActivity activity = main();
        WebView web = web(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The same tutorial page twice sends code 2 only once.
        client.onPageStarted(web, "http://g.game.example/tutorial/next", null);
        client.onPageStarted(web, "http://g.game.example/tutorial/next", null);
        assertEquals(1, count("code 2"));

        // The invite page only sets pendingReload and twitterUrl. The mailto link that follows
        // sends code 4 once, even when followed twice, and clears pendingReload.
        client.onPageStarted(web, "http://g.game.example/invite?to=twitter", null);
        assertTrue(activity.pendingReload);
        assertEquals("http://g.game.example/invite?to=twitter", activity.twitterUrl);
        assertEquals(0, count("code 4"));
        client.shouldOverrideUrlLoading(web, "mailto:a@mail.example");
        client.shouldOverrideUrlLoading(web, "mailto:a@mail.example");
        assertEquals(1, count("code 4"));
        assertFalse(activity.pendingReload);

        // draw_legend_use_ticket starts with draw_legend but sends nothing; only the exact
        // draw_legend page sends code 6.
        client.onPageStarted(web, "http://g.game.example/gacha/draw_legend_use_ticket", null);
        assertEquals(0, count("code 6"));
        client.onPageStarted(web, "http://g.game.example/gacha/draw_legend", null);
        assertEquals(1, count("code 6"));
    }
}
