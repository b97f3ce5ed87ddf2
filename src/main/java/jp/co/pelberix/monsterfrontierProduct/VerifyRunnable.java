/*
 * Runs one server verification of a signed purchase for a DelayedActionScheduler and acts on the
 * answer. A null map is only logged. A connection error reposts the scheduler's pending task after
 * 2 seconds until retryCount exceeds retryLimit, and then cancels. A JSON result of "0" resets the
 * counter and completes the purchase, while any other result cancels.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.pelberix.monsterfrontierProduct.download.DebugLog;

class VerifyRunnable implements Runnable {
  final DelayedActionScheduler owner;

  private final Context context;

  private final String signedData;

  private final String signature;

  VerifyRunnable(DelayedActionScheduler owner, Context context, String signedData, String signature) {
    this.owner = owner;
    this.context = context;
    this.signedData = signedData;
    this.signature = signature;
  }

  @Override
  public void run() {
    HashMap resultMap = this.owner.receiver.verifyPurchase(this.context, this.signedData, this.signature);
    if (resultMap == null) {
      Log.d("resultMapがNULL", "");
    } else if (resultMap.get("connection_error_key") != null) {
      // The comparison is strict. With retryLimit 3, counts 0 to 3 each repost, which makes four
      // retries, and the call at count 4 cancels.
      if (this.owner.receiver.retryCount > this.owner.receiver.retryLimit) {
        this.owner.cancel();
      } else {
        // The retry reposts the scheduler's pendingTask 2000 ms later, and the counter grows after
        // posting.
        this.owner.handler.postDelayed(this.owner.pendingTask, 2000L);
        this.owner.receiver.retryCount++;
      }
    } else {
      String jsonResult = (String) resultMap.get("json_result_key");
      Log.d("jsonResult", jsonResult);
      try {
        // If result is missing or the text is not JSON, getString throws JSONException, which is
        // only logged, with no retry and no cancel.
        String result = new JSONObject(jsonResult).getString("result");
        DebugLog.logDebug("--------- kakin.ninsyo --------", "result:" + result);
        if ("0".equals(result)) {
          // The counter is reset before completing, so a later verification starts with its full
          // retry budget.
          this.owner.receiver.retryCount = 0;
          this.owner.receiver.completePurchase(this.context, this.signedData, this.signature);
        } else {
          this.owner.cancel();
        }
      }
      catch (JSONException e) {
        DebugLog.logError("AppReceiver", e.getMessage(), e);
      }
    }
  }
}
