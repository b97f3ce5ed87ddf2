/*
 * Runs the loading animation. Each message, while the view is attached, advances frameIndex
 * (wrapping to 0 after 16), redraws, and schedules the next message 60 ms later; once the view is
 * detached the chain stops.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.Handler;
import android.os.Message;

class LoadingAnimationHandler extends Handler {
	final LoadingView view;
	LoadingAnimationHandler( LoadingView view ){
		this.view = view;
	}
	@Override
	public void handleMessage(Message msg) {
		if (view.attached) {
			view.frameIndex = view.frameIndex + 1;
			if (view.frameIndex > 16) {
				view.frameIndex = 0;
			}
			view.invalidate();
			sendEmptyMessageDelayed(0, 60L);
		}
	}
}
