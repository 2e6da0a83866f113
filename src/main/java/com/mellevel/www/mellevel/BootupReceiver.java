/*
 * After boot, or on the action "abcd", schedules BackgroundService to be started again and again
 * by AlarmManager, which keeps its poll-and-notify cycle running.
 */
package com.mellevel.www.mellevel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Objects;

public class BootupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = null;
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || Objects.equals(intent.getAction(), "abcd")) {
            // Set the alarm here
            serviceIntent = new Intent();
            // The explicit component makes the alarm start this app's BackgroundService class
            // directly.
            serviceIntent.setComponent(new ComponentName("com.mellevel.www.mellevel", "com.mellevel.www.mellevel.BackgroundService"));
            boolean alarmUp = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 and later use an immutable PendingIntent and older versions
                // FLAG_UPDATE_CURRENT; the alarm is set only when this lookup returns non-null.
                alarmUp = (PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE) != null);
            } else {
                alarmUp = (PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT) != null);
            }
            if (alarmUp) {

                PendingIntent pintent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pintent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pintent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // The alarm fires at the current elapsed time and then every 10 * 1000 = 10000 ms,
                // waking the device. Request code 0 and the same intent give an equal
                // PendingIntent, so a second broadcast replaces the alarm instead of adding
                // another.
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Relance le service toutes les 10 secondes
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),  10 * 1000, pintent);
            }
        }
    }

}
