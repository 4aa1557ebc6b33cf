/*
 * Handles reminder alarm broadcasts. A "daily" broadcast reschedules every reminder through
 * AgendaScheduler. Any other broadcast loads the reminder named by its "id" extra from dbAgenda,
 * re-arms the same broadcast after the user's renew interval, posts a notification under the
 * "requestCode" id and opens SliderActivity. The database is opened per broadcast and closed on
 * every path that returns normally. When MyApp.premiumUnlocked is true and TrialChecker reports
 * expiry, the broadcast is ignored.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.telrodex.android.license.TrialChecker;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final boolean unlocked = MyApp.premiumUnlocked;
        // The expiry check runs only when premiumUnlocked is true; otherwise alarms always
        // proceed.
        if (unlocked) {
            if (TrialChecker.isExpired(context)) return;
        }

        boolean daily = intent.getBooleanExtra("daily", false);

        // Missing extras default to 0.
        final int _id = intent.getIntExtra("id", 0);
        final int _rq = intent.getIntExtra("requestCode", 0);
        final long _when = intent.getLongExtra("when", 0);

        SQLiteDatabase db = context.openOrCreateDatabase("dbAgenda", Context.MODE_PRIVATE, null);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (daily) {
            AgendaScheduler scheduler = new AgendaScheduler(context);
            scheduler.rescheduleAll(1, db);
            db.close();
        } else {

            Reminder rmd = MainActivity.loadReminder(_id, db);
            // A reminder that can no longer be loaded ends the chain here, before any re-arm, so
            // no further alarm fires for it.
            if (rmd == null) {
                db.close();
                return;
            }
            // The preference is an index into RenewValues, whose entry is multiplied by 60000 as
            // minutes; an entry of 5 re-fires after 300000 ms, and an entry of 0 arms nothing. A
            // non-numeric preference or an index past the array's end throws out of onReceive.
            int repeat = Integer.parseInt(sp.getString("renewnotify", "1"));
            String[] renewvals;
            renewvals = context.getResources().getStringArray(R.array.RenewValues);
            Long interval = 60000L * Integer.parseInt(renewvals[repeat]);
            // The same request code and an equal intent with FLAG_UPDATE_CURRENT yield the same
            // PendingIntent, so re-arming replaces the pending alarm rather than adding another
            // one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, _rq, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (interval > 0) {
                MyApp.setAlarm(context, (System.currentTimeMillis() + interval), pendingIntent);
            }
            String the_priority = "";
            String[] priorities;
            priorities = context.getResources().getStringArray(R.array.PriorityLabels);
            // The priority indexes PriorityLabels; priority 0 is overridden below with lbEmptyMsg.
            the_priority = priorities[rmd.priority];

            // The notification time is today at the reminder's hour and minute, not the "when"
            // extra.
            Calendar alarmCalendar = Calendar.getInstance();
            alarmCalendar.set(Calendar.HOUR_OF_DAY, rmd.hour);
            alarmCalendar.set(Calendar.MINUTE, rmd.minute);
            alarmCalendar.set(Calendar.SECOND, 0);
            alarmCalendar.set(Calendar.MILLISECOND, 0);

            Intent dismissIntent = new Intent();
            dismissIntent.setClassName("com.telrodex.android.nsagenda.trial", "com.telrodex.android.nsagenda.trial.SliderActivity");
            dismissIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle dismissExtras = new Bundle();
            dismissExtras.putInt("id", _id);
            dismissExtras.putInt("requestCode", _rq);
            dismissExtras.putInt("temporary", 0);
            dismissExtras.putLong("when", _when);
            dismissIntent.putExtras(dismissExtras);
            // Using the request code as the action makes intents for different reminders distinct,
            // because PendingIntent matching ignores extras.
            dismissIntent.setAction(String.valueOf(_rq));
            PendingIntent pendingDismiss = PendingIntent.getActivity(context, 0, dismissIntent, PendingIntent.FLAG_ONE_SHOT);

            if (rmd.priority == 0) {
                the_priority = context.getResources().getString(R.string.lbEmptyMsg);
            }

            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String ringtone_notification = sp.getString("ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
            // Starts immediately, then alternates four 1000 ms vibrations with 300 ms pauses.
            long[] pattern = {0, 1000, 300, 1000, 300, 1000, 300, 1000, 300};
            Uri toneUri = null;
            // toneUri stays null unless alarm is 1, and a null sound means a silent notification.
            if (rmd.alarm == 1) {
                toneUri = Uri.parse(ringtone_notification);
            }

            // Build notification

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setContentTitle(the_priority);
            mBuilder.setContentText(rmd.message);
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            Bitmap bMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            mBuilder.setLargeIcon(bMap);
            mBuilder.setWhen(alarmCalendar.getTimeInMillis());
            mBuilder.setSound(toneUri);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(pendingDismiss);
            if (rmd.vibration == 1) mBuilder.setVibrate(pattern);


            Notification notification= mBuilder.build();
            // FLAG_NO_CLEAR keeps the notification through "clear all", while auto-cancel still
            // removes it when tapped.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            if (rmd.insistent == 1) {
                // An insistent notification repeats its sound until it is cancelled or opened.
                notification.flags |= Notification.FLAG_INSISTENT;
            }

            // Using the request code as the notification id makes each re-fire replace the
            // previous notification for the same reminder.
            mNM.notify(_rq, notification);
            Intent newIntent = new Intent();
            newIntent.setClassName("com.telrodex.android.nsagenda.trial", "com.telrodex.android.nsagenda.trial.SliderActivity");
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context rather than an Activity.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Bundle sliderExtras = new Bundle();
            sliderExtras.putInt("id", _id);
            sliderExtras.putInt("requestCode", _rq);
            // This intent and the tap intent differ only in this flag (1 here, 0 there) and in
            // their launch flags.
            sliderExtras.putInt("temporary", 1);
            sliderExtras.putLong("when", _when);
            newIntent.putExtras(sliderExtras);
            newIntent.setAction(String.valueOf(_rq));

            context.startActivity(newIntent);
            db.close();
        }

    }
}
