/*
 * Sends campaign measurement events on a background thread and chooses the work by the step code
 * in codes[0]. Code "1" starts the activity's seed and reward trackers and stores its encoded MAC
 * as MonfroActivity.viewerId. Code "3" stores viewerId, calls a_2.a and sends a conversion and an
 * analytics event. Any other code only goes to a_2.a.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.os.AsyncTask;
import android.util.Log;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;

class CampaignTask extends AsyncTask<String, Void, Void> {
  final MonfroActivity activity;

  CampaignTask(MonfroActivity activity) {
    this.activity = activity;
  }

  protected Void measureCampaign(String[] codes) {
    // codes[0] is read unguarded, so execute needs at least one argument.
    Log.d(getClass().getName(), "CAMP計測 start " + codes[0]);
    // A code other than "1" or "3" that is not numeric, or is null, makes Integer.parseInt throw
    // NumberFormatException out of doInBackground.
    if ("1".equals(codes[0])) {
      this.activity.startSeed();
      this.activity.startCaReward(codes[0]);
      // PurchaseProcessor later sends this static viewerId as the user parameter.
      MonfroActivity.viewerId = this.activity.getEncodedMac();
      Log.d(getClass().getName(), "アプリ起動時 viewerId : " + MonfroActivity.viewerId);
    }
    else {
      // Step "3" also stores viewerId and passes 387 with it to the tracker.
      if ("3".equals(codes[0])) {
        MonfroActivity.viewerId = this.activity.getEncodedMac();
        Log.d(getClass().getName(), "チュートリアル完了時 viewerId : " + MonfroActivity.viewerId);
        jp.co.d.a.c.a_2.a(this.activity, Integer.parseInt(codes[0]));

        AdManager adManager = new AdManager(this.activity);
        LtvManager ltvManager = new LtvManager(adManager);
        Log.d(getClass().getName(), "チュートリアル完了");
        ltvManager.sendLtvConversion(387, MonfroActivity.viewerId);
        AnalyticsManager.sendEvent(this.activity, "チュートリアル完了", null, null, 387);
      }else{
    	  // Example: codes[0] "2" reaches this line and passes the int 2.
    	  jp.co.d.a.c.a_2.a(this.activity, Integer.parseInt(codes[0]));
      }

    }

    Log.d(getClass().getName(), "CAMP計測 end " + codes[0]);
    return null;
  }

  @Override
  protected Void doInBackground(String[] codes) {
    return measureCampaign(codes);
  }
}
