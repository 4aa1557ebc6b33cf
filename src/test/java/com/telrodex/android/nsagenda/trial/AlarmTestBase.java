/*
 * Sets up every alarm test: a default time zone in which the current hour is 12, the application
 * with its alarm and notification managers, and a default reminder time of 20:30. Reminders are
 * made by driving the editor from the main screen (saveInEditor, edited), then dated and written
 * with store(). alarm() finds what is scheduled under a request code, fire() delivers it, and the
 * small readers fetch notifications, alarm screens and texts. stop() restores the host zone and
 * clears the static activity fields.
 */
package com.telrodex.android.nsagenda.trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

/** Shared steps of the alarm tests: the app started from its launcher, reminders made through it. */
abstract class AlarmTestBase {
    Application app;
    AlarmManager am;
    NotificationManager nm;
    private TimeZone hostZone;

    @Before
    public void start() {
        // A fixed-offset zone where it is now 12:xx, so "later today" and "earlier today" always exist.
        hostZone = TimeZone.getDefault();
        // Whole hours since the epoch, modulo 24, give the UTC hour, and an offset of 12 minus
        // that hour makes local time 12; UTC hour 3 gives GMT+09:00 and UTC hour 20 gives
        // GMT-08:00.
        long utcHour = System.currentTimeMillis() / 3600000L % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        app = RuntimeEnvironment.getApplication();
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the default time of a new reminder (settings): 20:30
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("hhDefault", "20").putString("mmDefault", "30").commit();
    }

    @After
    public void stop() {
        // These static fields outlive a single test in the same JVM, so clearing them keeps one
        // test's activities from reaching the next.
        TimeZone.setDefault(hostZone);
        MainActivity.currentActivity = null;
        EditActivity.currentActivity = null;
        EventsActivity.instance = null;
    }

    MainActivity launch() {
        return ScreensTest.launch();
    }

    /** FAB -> editor -> message -> Save; the editor is left finished with its result. */
    EditActivity saveInEditor(MainActivity main, String message) {
        main.findViewById(R.id.fab).performClick();
        // The FAB opens the editor for a result, and that intent is replayed to build a real
        // editor.
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, i).setup().get();
        ((EditText) edit.findViewById(R.id.tMessage)).setText(message);
        edit.findViewById(R.id.actionSave).performClick();
        return edit;
    }

    /** The reminder the editor hands back on Save. */
    Reminder edited(MainActivity main, String message) {
        return shadowOf(saveInEditor(main, message)).getResultIntent()
                .getBundleExtra("values").getParcelable("reminder");
    }

    /** Writes a reminder (e.g. with trial-locked values) the way MainActivity writes a saved one. */
    long store(MainActivity main, Reminder r, int days, int hh, int mm) {
        // The full date and the separate hour and minute fields are set from the same values so
        // they agree.
        r.date = at(days, hh, mm);
        r.hour = hh;
        r.minute = mm;
        // saveReminder returns the new row id, and createAlarms then uses it as the alarms'
        // request code base.
        long id = main.saveReminder(1, r);
        main.createAlarms(r, id);
        return id;
    }

    long store(MainActivity main, String message, int days, int hh, int mm, int preAlarm) {
        Reminder r = edited(main, message);
        r.preAlarm = preAlarm;
        return store(main, r, days, hh, mm);
    }

    static long at(int days, int hh, int mm) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hh);
        c.set(Calendar.MINUTE, mm);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Matches on the PendingIntent's request code; null means nothing is pending under
            // that code, which the tests use to check cancellation.
            if (shadowOf(a.operation).getRequestCode() == requestCode) return a;
        }
        return null;
    }

    /** The alarm manager delivers the broadcast to AlarmReceiver. */
    void fire(int requestCode) {
        shadowOf(am).fireAlarm(alarm(requestCode));
        // Idling runs whatever the receiver queued on the main thread before the test inspects the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Notification notification(int id) {
        return shadowOf(nm).getNotification(id);
    }

    static SliderActivity slider(Intent i) {
        return Robolectric.buildActivity(SliderActivity.class, i).setup().get();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
