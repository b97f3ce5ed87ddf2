/*
 * Schedules a repeating wake-up alarm that broadcasts to AlarmReceiver, first firing now and then
 * every 30 days. Each start re-creates the same PendingIntent with request code 0, so it replaces
 * the earlier alarm instead of adding another. The service cannot be bound.
 */
package jp.co.pelberix.monsterfrontierProduct;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class AlarmService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    
    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(getClass().getName(),"サービス開始");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 30, pIntent);
    }
    
    @Override
    public void onDestroy() {
        Log.d(getClass().getName(),"サービス終了");
    }

}
