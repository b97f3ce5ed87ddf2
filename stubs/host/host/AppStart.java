/*
 * The start: launches the app's launcher under Robolectric, the way Android does, against the
 * stand-in game server on a data folder (-Ddata=..., stubs/data by default), and prints each
 * screen as it comes. The splash movie is played to its end, as a person would wait for it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import java.io.File;

import jp.co.pelberix.monsterfrontierProduct.DownLoadActivity;
import jp.co.pelberix.monsterfrontierProduct.R;
import jp.co.pelberix.monsterfrontierProduct.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Nothing plays the splash video, so the loop fires its completion listener by hand until another
 * screen is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("data", "stubs/data"));
        AppHost host = new AppHost(data, new File("target/sdcard-start"));
        host.verbose = true;
        System.out.println("[start] data folder " + data.getAbsolutePath());
        try {
            host.launch(DownLoadActivity.class, new Intent(Intent.ACTION_MAIN));
            while (host.top() instanceof Splash && !host.top().isFinishing()) {
                VideoView video = host.top().findViewById(R.id.splash_video);
                System.out.println("[movie] " + shadowOf(video).getVideoPath() + " played to its end");
                // Passes null where Android hands the listener its MediaPlayer.
                shadowOf(video).getOnCompletionListener().onCompletion(null);
                host.settle();
            }
            System.out.println("[start] showing " + (host.top() == null ? "nothing" : host.top().getClass().getSimpleName()));
        } finally {
            host.close();
        }
    }
}
