package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;

/**
 * Checks one purchase with the receiver, then completes it, retries it after 2000 ms, or cancels
 * it.
 */
class VerifyRunnable implements Runnable {
  final DelayedActionScheduler owner;

  private final Context context;

  private final String orderId;

  private final String payload;

  VerifyRunnable(DelayedActionScheduler paramDelayedActionScheduler, Context paramContext, String paramString1, String paramString2) {
    this.owner = paramDelayedActionScheduler;
    this.context = paramContext;
    this.orderId = paramString1;
    this.payload = paramString2;
  }

  @Override
  public void run() {
    HashMap localHashMap = this.owner.receiver.verifyPurchase(this.context, this.orderId, this.payload);
    // A null result is only logged: there is no retry and no cancel.
    if (localHashMap == null) {
      Log.d("resultMapがNULL", "");
    } else if (localHashMap.get("connection_error_key") != null) {
      // retryCount is compared before it is incremented. With retryLimit 3, the task is reposted
      // at counts 0 to 3 and cancels at 4.
      if (this.owner.receiver.retryCount > this.owner.receiver.retryLimit) {
        this.owner.cancel();
      } else {
        this.owner.handler.postDelayed(this.owner.pendingTask, 2000L);
        AppReceiver localAppReceiver = this.owner.receiver;
        localAppReceiver.retryCount = (1 + localAppReceiver.retryCount);
      }
    } else {
      String str1 = (String) localHashMap.get("json_result_key");
      Log.d("jsonResult", str1);
      try {
        String str2 = new JSONObject(str1).getString("result");
        DebugLog.logDebug("--------- kakin.ninsyo --------", "result:" + str2);
        // Only the result "0" resets the retry count and completes the purchase; any other value
        // cancels.
        if ("0".equals(str2)) {
          this.owner.receiver.retryCount = 0;
          this.owner.receiver.completePurchase(this.context, this.orderId, this.payload);
        } else {
          this.owner.cancel();
        }
      }
      catch (JSONException localJSONException) {
        // A malformed reply is only logged, so the order is neither completed nor cancelled.
        DebugLog.logError("AppReceiver", localJSONException.getMessage(), localJSONException);
      }
    }
  }
}
