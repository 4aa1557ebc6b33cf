/*
 * Drives reminders through the launched main screen and the shadowed alarm and notification
 * managers. It then checks the alarms, notifications, alarm-screen buttons, upcoming list and
 * time-left text those reminders produce. Every test runs in AlarmTestBase's zone where it is now
 * 12:xx, so 20:30 today is always ahead and 08:00 today always past. Reminders are written with
 * store() and delivered with fire(). Their alarm screens are built from the intent the app starts
 * or the notification holds, while plan() and alarm() read back what is scheduled under a request
 * code.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The rules the alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest extends AlarmTestBase {

    @Test
    public void alarmAndPrealarmUseTheirRequestCodesTimesAndAreCancelledTogether() {
        MainActivity main = launch();
        // Pre-alarm 4 lands one hour early (19:30 today); pre-alarm 6 lands a full day early, so
        // tomorrow's 20:00 reminder gets a pre-alarm at 20:00 today.
        int id = (int) store(main, "Dentist", 0, 20, 30, 4);
        int dayBefore = (int) store(main, "Flight", 1, 20, 0, 6);
        // fire time, then the broadcast's id, requestCode and when
        assertEquals(Arrays.asList(at(0, 20, 30), id, id, at(0, 20, 30)), plan(id));
        // A pre-alarm's request code and its "requestCode" extra are the reminder id plus 1000000,
        // while "id" stays the plain id; the main alarm uses the plain id for both.
        assertEquals(Arrays.asList(at(0, 19, 30), id, id + 1000000, at(0, 19, 30)), plan(id + 1000000));
        assertEquals(Arrays.asList(at(0, 20, 0), dayBefore, dayBefore + 1000000, at(0, 20, 0)), plan(dayBefore + 1000000));
        // For the tomorrow reminder only the day-before pre-alarm is expected to be pending;
        // nothing is scheduled yet under its plain id.
        assertNull(alarm(dayBefore));

        fire(id);
        fire(id + 1000000);
        // Each firing posts its own notification, so the main alarm and the pre-alarm give two.
        assertEquals(2, shadowOf(nm).size());
        // A firing also starts the alarm screen; the test turns its unlock switch on before
        // pressing Delete and confirming the dialog.
        SliderActivity slider = slider(shadowOf(app).getNextStartedActivity());
        ((Switch) slider.findViewById(R.id.swUnlock)).setChecked(true);
        slider.findViewById(R.id.bDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the deletion's queued main-thread work before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting from the alarm screen cancels both request codes, clears every notification and
        // removes the database row.
        assertNull(alarm(id));
        assertNull(alarm(id + 1000000));
        assertEquals(0, shadowOf(nm).size());
        SQLiteDatabase db = app.openOrCreateDatabase("dbAgenda", 0, null);
        assertNull(MainActivity.loadReminder(id, db));
        db.close();
    }

    @Test
    public void notificationFollowsTheReminderAndTheRenewSetting() {
        MainActivity main = launch();
        Reminder r = edited(main, "Call Bob");
        // Priority 2 gives the red title, alarm 0 and vibration 0 leave no sound and no vibration
        // pattern, and insistent 1 sets FLAG_INSISTENT.
        r.priority = 2;
        r.alarm = 0;
        r.vibration = 0;
        r.insistent = 1;
        int id = (int) store(main, r, 0, 20, 30);
        // With renewnotify "0" the fired alarm is not re-armed, so nothing remains under this id
        // afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("renewnotify", "0").commit();
        fire(id);
        Notification n = notification(id);
        assertEquals("High (red)", title(n));
        assertNull(n.sound);
        assertNull(n.vibrate);
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        assertNull(alarm(id));

        r.priority = 1;
        // Storing the same Reminder object again writes a new row with a new id, here priority 1
        // at 21:00.
        int other = (int) store(main, r, 0, 21, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("renewnotify", "5").commit();
        // Reading the clock before firing bounds the re-arm: with renewnotify "5" it must land at
        // least 60 minutes and under 60 minutes plus 5 s after this moment.
        long before = System.currentTimeMillis();
        fire(other);
        assertEquals("Normal (yellow)", title(notification(other)));
        long rearm = alarm(other).triggerAtTime - before;
        assertTrue(rearm >= 60 * 60000 && rearm < 60 * 60000 + 5000);
    }

    @Test
    public void alarmScreenFromTheNotificationIsUnlockedAndItsButtonsAct() {
        MainActivity main = launch();
        Reminder r = edited(main, "Call Bob");
        r.action = 1;
        r.actionContact = "555123";
        int id = (int) store(main, r, 0, 20, 30);
        fire(id);
        // The notification's content intent is reused to build three separate alarm screens, one
        // for each button checked.
        Intent fromNotification = shadowOf(notification(id).contentIntent).getSavedIntent();
        SliderActivity slider = slider(fromNotification);
        // Back alone does not close the alarm screen; only OK does, and OK also clears this
        // reminder's alarm and notification.
        slider.onBackPressed();
        assertFalse(slider.isFinishing());
        assertTrue(slider.findViewById(R.id.bOk).isEnabled());
        slider.findViewById(R.id.bOk).performClick();
        assertTrue(slider.isFinishing());
        assertNull(alarm(id));
        assertNull(notification(id));

        slider = slider(fromNotification);
        // Action 1 with a contact makes the call button open a tel: URI built from actionContact.
        slider.findViewById(R.id.bCalling).performClick();
        Intent call = shadowOf(slider).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:555123", call.getDataString());

        slider = slider(fromNotification);
        // Edit opens MainActivity with the reminder id in "id_slider" and finishes the main screen
        // that is already running.
        slider.findViewById(R.id.bEdit).performClick();
        Intent edit = shadowOf(slider).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("id_slider", 0));
        assertTrue(main.isFinishing());
    }

    @Test
    public void smsAndMailButtonsStartTheirIntents() {
        MainActivity main = launch();
        // The same Reminder is stored twice, first as action 2 and then changed to action 3, so
        // the "Hi" set for the SMS also becomes the mail body.
        Reminder r = edited(main, "Greet");
        r.action = 2;
        r.actionContact = "555123";
        r.actionMessage = "Hi";
        int sms = (int) store(main, r, 0, 20, 30);
        r.action = 3;
        r.actionContact = "bob@example.com";
        r.actionSubject = "Hello";
        int mail = (int) store(main, r, 0, 21, 0);

        fire(sms);
        SliderActivity slider = slider(shadowOf(notification(sms).contentIntent).getSavedIntent());
        slider.findViewById(R.id.bSms).performClick();
        Intent i = shadowOf(slider).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms", "555123", "Hi"),
                Arrays.asList(i.getAction(), i.getType(), i.getStringExtra("address"), i.getStringExtra("sms_body")));
        fire(mail);
        slider = slider(shadowOf(notification(mail).contentIntent).getSavedIntent());
        slider.findViewById(R.id.bEmail).performClick();
        // The mail button starts a wrapper intent, and the send intent itself travels in its
        // EXTRA_INTENT.
        i = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "message/rfc822", "bob@example.com", "Hello", "Hi"),
                Arrays.asList(i.getAction(), i.getType(), i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0], i.getStringExtra(Intent.EXTRA_SUBJECT), i.getStringExtra(Intent.EXTRA_TEXT)));
    }

    @Test
    public void upcomingEventsCoverTodayToDay30WithTheirDividers() {
        MainActivity main = launch();
        // It is 12:xx here, so 08:00 today is already past and day 31 is beyond the window; "past"
        // and "F" must therefore be missing.
        long a = store(main, "A", 0, 20, 30, 0);
        store(main, "past", 0, 8, 0, 0);
        long b = store(main, "B", 1, 9, 0, 0);
        long c = store(main, "C", 3, 9, 0, 0);
        long d = store(main, "D", 3, 10, 0, 0);
        long e = store(main, "E", 30, 9, 0, 0);
        store(main, "F", 31, 9, 0, 0);
        SQLiteDatabase db = app.openOrCreateDatabase("dbAgenda", 0, null);
        ArrayList<String> items = new AgendaScheduler(app).getUpcomingEvents(db);
        db.close();
        // Each row reads "time,id,flag,month". Here the third field is 1 for today, 2 for tomorrow
        // and 0 later. The fourth holds a Calendar month where the test expects a divider, and -1
        // elsewhere.
        assertEquals(Arrays.asList(
                at(0, 20, 30) + "," + a + ",1," + month(0),
                at(1, 9, 0) + "," + b + ",2," + (month(1) != month(0) ? month(1) : -1),
                at(3, 9, 0) + "," + c + ",0," + month(3),
                at(3, 10, 0) + "," + d + ",0,-1",
                at(30, 9, 0) + "," + e + ",0," + (month(30) != month(3) ? month(30) : -1)), items);
    }

    @Test
    public void timeLeftIsRoundedByItsRanges() {
        // left() adds 30 s to each offset. With that, 2d5h40m shows as 2d6h, 8d13h as 9d, 8d12h
        // stays 8d, and a zero offset gives <1m.
        assertEquals("3h25m", left(0, 3, 25));
        assertEquals("2d6h", left(2, 5, 40));
        assertEquals("2d10m", left(2, 0, 10));
        assertEquals("9d", left(8, 13, 0));
        assertEquals("8d", left(8, 12, 0));
        assertEquals("<1m", left(0, 0, 0));
        // A time one minute in the past yields the text "scaduto".
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        assertEquals("scaduto", MyApp.getTimeLeft(app, past.getTimeInMillis(), past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE)));
    }

    /**
     * Returns the alarm's trigger time followed by the id, requestCode and when extras of its
     * broadcast, in the order the assertions compare.
     */
    private List<Object> plan(int requestCode) {
        Intent i = shadowOf(alarm(requestCode).operation).getSavedIntent();
        return Arrays.asList(alarm(requestCode).triggerAtTime, i.getIntExtra("id", 0), i.getIntExtra("requestCode", 0), i.getLongExtra("when", 0));
    }

    private String left(int days, int hours, int minutes) {
        Calendar c = Calendar.getInstance();
        // The extra 30 s keeps the target inside the intended minute while the call runs; for
        // example, 0d3h25m becomes 3 h 25 min 30 s ahead.
        c.add(Calendar.SECOND, ((days * 24 + hours) * 60 + minutes) * 60 + 30);
        return MyApp.getTimeLeft(app, c.getTimeInMillis(), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Gives the 0-based Calendar month of the date that many days ahead, used for the expected
     * divider fields.
     */
    private static int month(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.get(Calendar.MONTH);
    }
}
