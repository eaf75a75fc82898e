/*
 * update and the alarm receiver both go through schedule, which sets one RTC_WAKEUP alarm for
 * alarmIntent. That PendingIntent is built the same way each time, so each new alarm replaces the
 * pending one and cancel removes it. When the alarm fires, Receiver posts the notification and
 * schedules again, and update from a later visit moves the alarm back to the ordinary delay. The
 * remote flag is checked on both paths.
 */
package com.bridemex.drivingtest.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bridemex.drivingtest.RemoteConfig;
import com.bridemex.drivingtest.SplashActivity;
import com.bridemex.motorcycleusafreemium.R;

import java.util.Calendar;

/**
 * The local study reminder. Each visit (update from main's onResume) sets it the ordinary number
 * of days ahead; a reminder that fires with no visit since sets the next one the large number of
 * days ahead. It is posted at the configured hour of the day.
 */
public class Notifications {

    private static final String CHANNEL_ID = "study_reminder";
    private static final int NOTIFICATION_ID = 1;

    public static void update(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Turning the flag off also drops an alarm that is already set.
        if (!RemoteConfig.isLocalNotifyEnabled()) {
            alarmManager.cancel(alarmIntent(context));
            return;
        }
        schedule(context, RemoteConfig.getOrdinaryNotifyFrequency());
    }

    private static void schedule(Context context, int days) {
        Calendar time = Calendar.getInstance();
        // The alarm is at least one day ahead, then the hour is set. E.g. days 0 and hour 19,
        // called today at 15:00, give tomorrow at 19:00:00.000.
        time.add(Calendar.DAY_OF_YEAR, Math.max(1, days));
        time.set(Calendar.HOUR_OF_DAY, RemoteConfig.getNotifyTime());
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, Receiver.class);
        // The request code and target are the same on every call, so the system matches the
        // existing PendingIntent. FLAG_IMMUTABLE is required from API 31 on.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void post(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating one with an existing id does not add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // It is started from a receiver's context, which has no task, so the activity needs a new
        // task.
        Intent open = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_text))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // The id is fixed, so a new reminder replaces the one still shown.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Fired by the alarm: posts the reminder and sets the next one.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With the flag off nothing is rescheduled, so the chain of alarms stops here.
            if (!RemoteConfig.isLocalNotifyEnabled()) return;
            post(context);
            schedule(context, RemoteConfig.getLargeNotifyFrequency());
        }
    }
}
