/*
 * Tests of data handled after the first run. playJSAnimation shows an animation page from gameDir,
 * or first downloads the zip that pref maps its name to. The alarm that AlarmService schedules
 * makes AlarmReceiver download the master rows newer than master.info. SoundPrefActivity's push
 * switch posts to the server, and its re-download setting clears the data.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Animation pages, the extra data download and the settings screen. */
public class ExtraDataTest extends Hosted {
    static final String HEADER = "id,name,url,size,write_size\n";

    @Test
    public void anAnimationPageShowsFromStorageOrIsDownloadedFirst() throws Exception {
        MonfroActivity activity = main();
        WebView web = web(activity);
        JsBridge js = (JsBridge) shadowOf(web).getJavascriptInterface("android_api");
        File page = new File(gameDir, "assets/anim1/index.html");
        page.getParentFile().mkdirs();
        java.nio.file.Files.write(page.toPath(), "<p>anim1</p>".getBytes("UTF-8"));

        // An existing index.html is shown with loadDataWithBaseURL, with its file URL plus the
        // query as the base, so relative links resolve from the page's folder.
        js.playJSAnimation("anim1", "speed=2");
        host.settle();
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("file://" + page.getPath() + "?speed=2", shown.baseUrl);
        assertTrue(shown.data.contains("<p>anim1</p>"));

        write("master.csv", HEADER + "7,anim2,http://game.example/files/anim2.zip,40,40\n");
        zip(new File(data, "files/anim2.zip"), "assets/", "assets/anim2.swf/", "assets/anim2.swf/index.html=<p>2</p>");
        // pref maps anim2.swf to its zip; the page is missing, so the zip is downloaded and
        // unzipped and id 7 goes into master.info. The WebView reloads once on the same activity.
        host.app.getSharedPreferences("pref", 0).edit().putString("anim2.swf", "anim2.zip").commit();
        js.playJSAnimation("anim2.swf", "");
        host.settle();

        assertTrue(new File(gameDir, "assets/anim2.swf/index.html").exists());
        assertEquals("7", read(new File(gameDir, "master.info")));
        assertTrue(host.top() == activity);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // anim3.swf maps to a zip the master lacks; the check is only that anim2.zip is not
        // fetched again.
        host.app.getSharedPreferences("pref", 0).edit().putString("anim3.swf", "gone.zip").commit();
        js.playJSAnimation("anim3.swf", "");
        host.settle();
        assertEquals(1, java.util.Collections.frequency(requests(), "/files/anim2.zip"));
    }

    @Test
    public void theAlarmChecksVersionAndMasterThenDownloadsTheExtraData() throws Exception {
        write("master.csv", HEADER + "1,base,http://game.example/files/base.zip,10,10\n#,x,,,\n"
                + "2,extra,http://game.example/files/extra.zip,50,50\n");
        zip(new File(data, "files/extra.zip"), "assets/", "assets/sound/", "assets/sound/bgm/",
                "assets/sound/bgm/bgm_new.mp3=tone", "assets/event.swf/");
        gameDir.mkdirs();
        java.nio.file.Files.write(new File(gameDir, "master.info").toPath(), "1".getBytes());

        // Starting AlarmService schedules a repeating alarm every 30 days (30 × 24 × 60 × 60 ×
        // 1000 ms); its saved intent is then delivered to the receiver by hand.
        host.app.startService(new Intent(host.app, AlarmService.class));
        host.settle();
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(30L * 24 * 60 * 60 * 1000, alarm.getIntervalMs());
        new AlarmReceiver().onReceive(host.app, shadowOf(alarm.operation).getSavedIntent());
        host.settle();

        // master.info is 1, so only row 2 (extra.zip) is fetched. Its mp3 gets the et3 prefix,
        // master.info becomes 2, and the .swf folder is mapped to extra.zip in pref.
        assertTrue(requests().contains("/files/extra.zip"));
        assertFalse(requests().contains("/files/base.zip"));
        assertTrue(new File(gameDir, "assets/sound/bgm/et3bgm_new").exists());
        assertEquals("2", read(new File(gameDir, "master.info")));
        assertEquals("extra.zip", host.app.getSharedPreferences("pref", 0).getString("event.swf", ""));
        // The extra download leaves no activity on the stack.
        assertTrue(host.stack.isEmpty());
    }

    @Test
    public void withoutStorageTheExtraDownloadSaysSo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With no storage the receiver opens DownLoadActivity2, which alerts that the card is
        // missing.
        new AlarmReceiver().onReceive(host.app, new Intent());
        host.settle();
        assertTrue(host.top() instanceof DownLoadActivity2);
        assertEquals("SDカード未装着", message(alert()));
    }

    @Test
    public void settingsPostThePushSwitchAndDownloadAgain() throws Exception {
        MonfroActivity.macAddress = "02:00:00:00:00:00";
        File old = new File(gameDir, "assets/old.dat");
        old.getParentFile().mkdirs();
        old.createNewFile();
        SoundPrefActivity settings = (SoundPrefActivity) host.launch(SoundPrefActivity.class, new Intent());

        ((CheckBoxPreference) settings.findPreference("chk_push_config")).setChecked(false);
        host.settle();
        // Unchecking chk_push_config posts push_config with on=0.
        assertEquals("0", lastRequest("/android_api/push_config").params.get("on"));
        ((CheckBoxPreference) settings.findPreference("checkbox_se")).setChecked(false);
        host.settle();
        // Changing checkbox_se sends no request, so push_config is still the last one.
        assertEquals(1, requests().size() - requests().indexOf("/android_api/push_config"));

        Preference again = settings.findPreference("dl_again");
        // dl_again deletes the existing data and schedules the alarm again.
        again.getOnPreferenceClickListener().onPreferenceClick(again);
        host.settle();
        assertFalse(old.exists());
        AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);
    }
}
