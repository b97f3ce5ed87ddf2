/*
 * Builds a VerifyRunnable from a context, purchase data and signature and posts it to run one
 * second later on the Handler of the thread that created this scheduler; cancel removes that
 * pending run before it fires.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.os.Handler;

class DelayedActionScheduler {
	final AppReceiver receiver;
	Handler handler;
	Runnable pendingTask;
	DelayedActionScheduler(AppReceiver receiver) {
		this.receiver = receiver;
		handler = new Handler();
		pendingTask = null;
	}
	public void schedule(Context context, String purchaseData, String signature) {
		pendingTask = new VerifyRunnable(this, context, purchaseData, signature);
		handler.postDelayed(pendingTask, 1000L);
	}
	public void cancel() {
		if ((handler != null) && (pendingTask != null)) {
			handler.removeCallbacks(pendingTask);
			handler = null;
			pendingTask = null;
		}
	}
}
