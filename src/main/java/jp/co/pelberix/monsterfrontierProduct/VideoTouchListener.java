/*
 * Lets a touch skip the splash video. The first touch stops playback, sets skipVideoSetup, and
 * goes to the opening video on first start or to the main screen otherwise.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

class VideoTouchListener implements View.OnTouchListener {
    final Splash splash;

    VideoTouchListener(Splash splash) {
        this.splash = splash;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The flag makes every later touch a no-op.
        if (!this.splash.skipVideoSetup) {
            VideoView videoPlayer = (VideoView) v;
            videoPlayer.stopPlayback();
            this.splash.skipVideoSetup = true;
            if (this.splash.isFirstStart) {
                this.splash.playOpeningVideo();
            } else {
                this.splash.openMain();
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
