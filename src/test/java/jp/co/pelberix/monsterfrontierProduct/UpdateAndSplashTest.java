/*
 * Checks the update prompt and the splash movies. With version.txt at 2, above the 1 from
 * startHost, both the launcher and the alarm show the update dialog; its positive button opens the
 * URL from that file, recorded in host.opened. The splash plays the install movie, then the
 * opening, then starts the main screen; movie ends are fired by hand through the video's
 * completion listener, and taps, back and the checkbox_movie preference change that path.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;

/** The update prompt and the splash movie. */
public class UpdateAndSplashTest extends Hosted {

    @Test
    public void aNewerVersionShowsTheUpdateDialogThatOpensTheUpdatePage() throws Exception {
        write("version.txt", "2,http://g.game.example/new");

        // Starting as the MAIN launcher shows the dialog. Accepting it finishes the launcher, and
        // dl_master is never requested.
        Activity launcher = host.launch(DownLoadActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = alert();
        assertEquals("アップデートのお知らせ", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals("http://g.game.example/new", host.opened.get(0).getDataString());
        assertTrue(launcher.isFinishing());
        assertFalse(requests().contains("/android_api/dl_master"));
    }

    @Test
    public void theAlarmRaisesTheUpdateDialogInTheMainScreen() throws Exception {
        write("version.txt", "2,http://g.game.example/new");

        // The receiver is called directly. It brings up the main screen with the dialog and stores
        // "popup" as false, which the read with default true confirms.
        new AlarmReceiver().onReceive(host.app, new Intent());
        host.settle();

        assertTrue(host.top() instanceof MonfroActivity);
        AlertDialog dialog = alert();
        assertEquals("アップデートのお知らせ", title(dialog));
        assertFalse(host.app.getSharedPreferences("pref", 0).getBoolean("popup", true));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("http://g.game.example/new", host.opened.get(0).getDataString());
    }

    private VideoView video() {
        return (VideoView) host.top().findViewById(R.id.splash_video);
    }

    private void movieEnds() {
        // Calls the completion listener itself, since the shadow plays nothing.
        shadowOf(video()).getOnCompletionListener().onCompletion(null);
        host.settle();
    }

    @Test
    public void theFirstStartPlaysTheInstallMovieThenTheOpeningThenTheMainScreen() {
        host.launch(Splash.class, new Intent());
        // The video path ends with the raw resource id, so the ids show which movie is playing.
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/" + R.raw.install));
        movieEnds();
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/" + R.raw.openning));
        movieEnds();
        assertTrue(host.top() instanceof MonfroActivity);
    }

    @Test
    public void aTapSkipsTheMovieAndBackAsksToExit() {
        Splash splash = (Splash) host.launch(Splash.class, new Intent());
        // Back needs both down and up to show the exit dialog; its negative button keeps the
        // splash open.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        assertEquals(host.app.getString(R.string.app_exit_msg), message(alert()));
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(splash.isFinishing());

        long now = SystemClock.uptimeMillis();
        // The first tap skips the install movie to the opening, and the second tap goes on to the
        // main screen.
        video().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/" + R.raw.openning));
        video().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.settle();
        assertTrue(host.top() instanceof MonfroActivity);
    }

    @Test
    public void theMovieSwitchOffGoesStraightToTheMainScreen() {
        // With checkbox_movie false in the default preferences, both movies are skipped.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("checkbox_movie", false).commit();
        host.launch(Splash.class, new Intent());
        assertTrue(host.top() instanceof MonfroActivity);
    }
}
