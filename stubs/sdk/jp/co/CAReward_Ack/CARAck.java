/*
 * Stand-in for a reward-ad SDK's acknowledgement service: logs the request it would send.
 */
package jp.co.CAReward_Ack;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class CARAck extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("CaSdk", "ack pid " + intent.getStringExtra("pid"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
