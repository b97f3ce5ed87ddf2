/*
 * Startup activity that saves the device MAC address, then either plays intro video or goes
 * straight to MonfroActivity, based on the "checkbox_movie" preference. On the very first run it
 * plays the install video, then the opening video from onCompletion; later runs play only the
 * opening video. When the last video finishes, openMain starts the main activity and finishes this
 * one. Back shows an exit confirmation, and lifecycle callbacks pause, resume and stop playback.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;

public class Splash extends Activity implements MediaPlayer.OnCompletionListener {

	public static String macAddress;
	VideoView videoView;
	AlertDialog exitDialog = null;
	boolean skipVideoSetup = false;
	boolean isFirstStart = false;
	private String placeholderText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		macAddress = DeviceUtil.getMacAddress(this);
		// The MAC is saved to the private "pref" file under "mac" before anything else runs, so it
		// is stored even when video is skipped.
		SharedPreferences p = getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = p.edit();
		editor.putString("mac", macAddress);
		editor.commit();

        Log.d(this.getClass().getName() , "macAddress : "+macAddress);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true, so video plays unless the user has turned it off.
		if (sharedPreferences.getBoolean("checkbox_movie", true)) {
			playSplashVideo();
		} else {
			openMain();
		}

	}

	private void showExitDialog() {
		// Dismisses a dialog still showing before building a new one, so repeated Back presses
		// leave at most one dialog on screen.
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		exitDialog = new AlertDialog.Builder(this)
				.setMessage(R.string.app_exit_msg)
				.setPositiveButton(R.string.dialog_btn_ok,
						new FinishSplashListener(this))
				.setNegativeButton("いいえ", new NoOpSplashListener(this)).show();
	}

	final View.OnTouchListener touchListener = new VideoTouchListener(this);

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// After the install video isFirstStart is still true, so the opening video plays next;
		// after the opening video it is false and the main activity opens.
		if (!isFirstStart) {
			openMain();
		} else {
			playOpeningVideo();
		}
	}

	private void playSplashVideo() {
		SharedPreferences p = getSharedPreferences("pref", MODE_PRIVATE);
		// With the flag false, the view is set up each time and isFirstStart is reloaded from
		// preferences, which is already false by the time the opening video starts.
		if(!skipVideoSetup){
        videoView = (VideoView)findViewById(R.id.splash_video);
        videoView.requestFocus();
        videoView.setOnCompletionListener(Splash.this);
        videoView.setOnTouchListener(touchListener);
        isFirstStart = p.getBoolean("is_first_start", true);
		}else{
			skipVideoSetup = false;
		}
		int movieFileId;
		// The stored flag is cleared right when the install video starts, so a later launch skips
		// it even if this run is quit during the video.
		if (isFirstStart) {
			movieFileId = R.raw.install;

            Log.d("movieFileName" , Integer.toString(R.raw.install));
			SharedPreferences.Editor editor = p.edit();
			editor.putBoolean("is_first_start", !isFirstStart);
			editor.commit();

		} else {
			movieFileId = R.raw.openning;
		}

		try {
			// The video URI is built from the package name and the raw resource id; any failure
			// here is ignored, and the screen stays without playback.
			videoView.setVideoPath("android.resource://jp.co.pelberix.monsterfrontierProduct/raw/"+ movieFileId);
        videoView.requestFocus();
        videoView.start(); // 再生を始める
		} catch (Exception e) {
		}
	}

	public void openMain() {
		Intent intent = new Intent(this, MonfroActivity.class);
		startActivity(intent);
		finish();
	}

	public void playOpeningVideo() {
		// Clearing the flag first makes onCompletion open the main activity after this video,
		// instead of replaying.
		isFirstStart = false;
		playSplashVideo();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back is consumed and only opens the confirmation dialog; leaving depends on the
			// dialog's positive button.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (videoView != null) {
			videoView.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (videoView != null) {
			videoView.stopPlayback();
			videoView = null;
		}
	}
}
