/*
 * Follows a reminder's alarms from scheduling to the screens that show them. Each test launches
 * MainActivity and stores reminders through the base class. It then fires alarms by key and reads
 * the shadowed alarm manager, notifications, started activities and the widget host. Key 0 is the
 * daily refresh, and a pre-alarm uses the reminder id plus 1,000,000, so alarm() lookups below use
 * those two kinds of key.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Scheduling, a fired alarm, the alarm screen, upcoming events and the widget, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class AlarmFlowTest extends AlarmTestBase {

    @Test
    public void savingAReminderSchedulesItsAlarmAndStartSetsTheDailyRefresh() {
        MainActivity main = launch();
        // Launching alone arms key 0 with daily=true.
        ScheduledAlarm daily = alarm(0);
        assertEquals(at(1, 0, 0) + 1000, daily.triggerAtTime);
        assertTrue(shadowOf(daily.operation).getSavedIntent().getBooleanExtra("daily", false));

        main.findViewById(R.id.fab).performClick();
        // peek leaves the request queued rather than taking it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditActivity edit = saveInEditor(main, "Dentist");
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // lastId is the id MainActivity took from the editor's result. The reminder's alarm uses
        // it as its key and sends it to AlarmReceiver as the id extra.
        int id = main.lastId.intValue();
        ScheduledAlarm a = alarm(id);
        assertEquals(at(0, 20, 30), a.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(id, shadowOf(a.operation).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void firedAlarmPostsItsNotificationRearmsAndOpensTheAlarmScreen() {
        MainActivity main = launch();
        int id = (int) store(main, "Dentist", 0, 20, 30, 0);
        long before = System.currentTimeMillis();
        fire(id);

        Notification n = notification(id);
        assertEquals(app.getString(R.string.lbEmptyMsg), title(n));
        assertEquals("Dentist", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(n.sound);
        assertNotNull(n.vibrate);
        // The fired alarm re-arms itself five minutes later: 300,000 to 305,000 ms after firing,
        // the margin covering the test's own run time.
        long rearm = alarm(id).triggerAtTime - before;
        assertTrue(rearm >= 5 * 60000 && rearm < 5 * 60000 + 5000);
        Intent slider = shadowOf(app).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), slider.getComponent().getClassName());
        assertEquals(1, slider.getIntExtra("temporary", 0));
        assertEquals(at(0, 20, 30), slider.getLongExtra("when", 0));
    }

    @Test
    public void dailyBroadcastSchedulesTodaysAlarmsAndPrealarms() {
        MainActivity main = launch();
        int id = (int) store(main, "Breakfast", 0, 8, 0, 1);
        // Storing alone arms nothing for this reminder. Only the daily broadcast, fire(0), arms
        // its alarm, its pre-alarm under id + 1000000 and the next refresh, and it posts no
        // notification.
        assertNull(alarm(id));
        fire(0);
        assertEquals(at(0, 8, 0), alarm(id).triggerAtTime);
        assertEquals(at(0, 7, 55), alarm(id + 1000000).triggerAtTime);
        assertEquals(at(1, 0, 0) + 1000, alarm(0).triggerAtTime);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void alarmScreenShowsThePrealarmUnlocksAndPostpones() {
        MainActivity main = launch();
        int id = (int) store(main, "Dentist", 0, 20, 30, 4);
        fire(id + 1000000);
        SliderActivity slider = slider(shadowOf(app).getNextStartedActivity());
        // A last store argument of 4 shows as the one-hour pre-alarm label.
        assertEquals("Pre-alarm (1 hour before)", text(slider, R.id.slPrealarm));
        assertEquals(MyApp.formatTime(20, 30, slider), text(slider, R.id.slTime));
        assertTrue(text(slider, R.id.slDate).contains(" - " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " "));
        assertEquals("Dentist", text(slider, R.id.slMessage));
        // Postponing stays disabled until the unlock switch is checked.
        assertFalse(slider.findViewById(R.id.bDelay).isEnabled());

        ((Switch) slider.findViewById(R.id.swUnlock)).setChecked(true);
        assertTrue(slider.findViewById(R.id.bDelay).isEnabled());
        slider.findViewById(R.id.bDelay).performClick();
        long before = System.currentTimeMillis();
        // Delay entry 1 postpones by ten minutes, 600,000 to 605,000 ms after the click, under the
        // same pre-alarm key. It leaves no notification for that key and finishes the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ScheduledAlarm postponed = alarm(id + 1000000);
        long delay = postponed.triggerAtTime - before;
        assertEquals(at(0, 19, 30), shadowOf(postponed.operation).getSavedIntent().getLongExtra("when", 0));
        assertTrue(delay >= 10 * 60000 && delay < 10 * 60000 + 5000);
        assertNull(notification(id + 1000000));
        assertEquals(app.getString(R.string.msgPostponed), ShadowToast.getTextOfLatestToast());
        assertTrue(slider.isFinishing());
    }

    @Test
    public void upcomingEventsListTheNextDaysAndOpenTheTappedReminder() {
        MainActivity main = launch();
        store(main, "Today", 0, 20, 30, 0);
        Reminder r = edited(main, "Tomorrow");
        // Priority 2, pre-alarm 4 and call action 1 with a contact turn on the priority, alarm,
        // pre-alarm and call icons; with no repeat, the repeat icon stays gone.
        r.priority = 2;
        r.preAlarm = 4;
        r.action = 1;
        r.actionContact = "555";
        int tomorrow = (int) store(main, r, 1, 9, 0);
        // btnNext starts EventsActivity, which is built here from the intent MainActivity started.
        main.findViewById(R.id.btnNext).performClick();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = events.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Today", text(first, R.id.tlMessage));
        assertEquals(app.getString(R.string.lbToday), text(first, R.id.divDays));
        assertEquals(MyApp.getDateName(Calendar.getInstance().get(Calendar.MONTH), 1, app), text(first, R.id.divMonths));
        assertTrue(text(first, R.id.tlDateDiff).matches("[78]h(\\d+m)?"));
        assertEquals(app.getString(R.string.lbTomorrow), text(second, R.id.divDays));
        for (int icon : new int[]{R.id.icPriority, R.id.icAlarm, R.id.icPrealarm, R.id.icCall})
            assertEquals(View.VISIBLE, second.findViewById(icon).getVisibility());
        for (int icon : new int[]{R.id.icRepeat, R.id.icSms, R.id.icEmail})
            assertEquals(View.GONE, second.findViewById(icon).getVisibility());

        // Tapping a row finishes both activities and restarts MainActivity with the reminder id as
        // id_slider. That activity then opens the editor with the Reminder in "values".
        shadowOf(list).performItemClick(1);
        Intent toMain = shadowOf(events).getNextStartedActivity();
        assertEquals(tomorrow, toMain.getIntExtra("id_slider", 0));
        assertTrue(main.isFinishing() && events.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toEdit = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals("Tomorrow", ((Reminder) toEdit.getParcelableExtra("values")).message);
    }

    @Test
    public void widgetListsUpcomingEventsAndItsClicksOpenTheApp() throws Exception {
        MainActivity main = launch();
        int id = (int) store(main, "Dentist", 0, 20, 30, 0);
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int widget = shadowOf(awm).createWidget(MyWidgetProvider.class, R.layout.widget_main);
        // the launcher's frame; a list adapter is only bound inside an AppWidgetHostView
        AppWidgetHostView host = new AppWidgetHostView(app);
        host.addView(shadowOf(awm).getViewFor(widget));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, MyWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget}));
        // The update broadcast runs on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = host.findViewById(R.id.listWidget);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dentist", text(row, R.id.tlMessage));

        host.findViewById(R.id.btnGoToApp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The go-to-app button opens MainActivity without extras, so no id_slider is passed.
        assertNull(open.getExtras());
        // a row click: the launcher fills the list's template with the row's EXTRA_ITEM_ID
        android.app.PendingIntent template = (android.app.PendingIntent) list.getTag();
        // The id sent as EXTRA_ITEM_ID must come back as id_slider in the started MainActivity
        // intent.
        template.send(app, 0, new Intent().putExtra("EXTRA_ITEM_ID", id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(id, shadowOf(app).getNextStartedActivity().getIntExtra("id_slider", 0));
    }
}
