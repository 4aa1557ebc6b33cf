/*
 * Builds reminders either directly with add() or through the editor using AgendaTest's helpers. It
 * then checks which dates hold occurrences for each repeat type, where the week grid starts, the
 * editor's refusals with their toasts, and the locked fields of the limited version. Dates use
 * Calendar's 0-based months, so day(2027, 5, 1) is 1 June. Each test launches AgendaTest's shared
 * main controller, and closeMain destroys it afterwards.
 */
package com.telrodex.android.nsagenda.trial;

import static com.telrodex.android.nsagenda.trial.AgendaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;

/** The rules the agenda rests on: repeat patterns and their end, week start, save rules, limits. */
@RunWith(RobolectricTestRunner.class)
public class RepeatRulesTest {
  @After public void closeMain() { main.pause().stop().destroy(); }

  /** Saves a reminder as one already in the database (colour 3, pre-alarm 2) and writes its alarm rows. */
  static void add(MainActivity m, int type, int times, Calendar start, Calendar end, int... weekdays) {
    Reminder r = new Reminder();
    r.date = start.getTimeInMillis();
    // Pushes the end 86,399,000 ms, one second short of a day, past the given end date so that
    // date's occurrences stay inside the range.
    r.dateTo = end.getTimeInMillis() + 86_399_000L;
    r.repeatType = type;
    r.repeatTimes = times;
    r.message = r.actionContact = r.actionSubject = r.actionAttachment = "";
    r.color = 3;
    r.preAlarm = 2;
    // All weekday flags start at 0; only Monday, Wednesday and Friday can be set from weekdays,
    // and other values are ignored.
    r.repeatSunday = r.repeatMonday = r.repeatTuesday = r.repeatWednesday = r.repeatThursday = r.repeatFriday = r.repeatSaturday = 0;
    for (int d : weekdays) {
      if (d == Calendar.MONDAY) r.repeatMonday = 1;
      if (d == Calendar.WEDNESDAY) r.repeatWednesday = 1;
      if (d == Calendar.FRIDAY) r.repeatFriday = 1;
    }
    // saveReminder returns the row id that createAlarms needs, so the save must come first.
    m.createAlarms(r, m.saveReminder(1, r));
  }

  @Test
  public void repeatCountsStepTheirPatternBetweenStartAndEnd() {
    MainActivity m = launch();
    // The arguments are repeat type, repeat count, start and end. Each pair of checks below
    // expects every listed date in the first call and none in the second.
    add(m, 1, 2, day(2027, 5, 1), day(2027, 5, 10));
    add(m, 2, 1, day(2027, 6, 7), day(2027, 7, 4), Calendar.WEDNESDAY);
    add(m, 3, 1, day(2027, 6, 31), day(2028, 0, 31));
    add(m, 4, 2, day(2027, 7, 20), day(2027, 9, 31));
    add(m, 5, 1, day(2027, 5, 9), day(2031, 5, 9));
    // every 3rd day from 1 to 10 June
    assertEquals(4, on(2027, 5, 1,  2027, 5, 4,  2027, 5, 7,  2027, 5, 10));
    assertEquals(0, on(2027, 4, 29,  2027, 5, 2,  2027, 5, 3,  2027, 5, 13));
    // every 2nd Wednesday from 7 July to 4 August
    assertEquals(3, on(2027, 6, 7,  2027, 6, 21,  2027, 7, 4));
    assertEquals(0, on(2027, 6, 14,  2027, 6, 28,  2027, 7, 18));
    // the 31st of every 2nd month: September and November have none
    assertEquals(2, on(2027, 6, 31,  2028, 0, 31));
    assertEquals(0, on(2027, 7, 31,  2027, 8, 30,  2027, 9, 31,  2027, 10, 30));
    // third Friday of the month
    assertEquals(3, on(2027, 7, 20,  2027, 8, 17,  2027, 9, 15));
    assertEquals(0, on(2027, 6, 16,  2027, 8, 10,  2027, 8, 24,  2027, 10, 19));
    // every 2nd year
    assertEquals(3, on(2027, 5, 9,  2029, 5, 9,  2031, 5, 9));
    assertEquals(0, on(2028, 5, 9,  2030, 5, 9,  2033, 5, 9));
  }

  @Test
  public void weeklyDaysAfterADstChangeInTheStartWeekStillMatch() {
    TimeZone host = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
    try {
      MainActivity m = launch();
      // summer time begins on Sunday 28 March 2027
      add(m, 2, 0, day(2027, 2, 26), day(2027, 3, 30), Calendar.FRIDAY, Calendar.MONDAY);
      assertEquals(4, on(2027, 2, 26,  2027, 2, 29,  2027, 3, 2,  2027, 3, 5));
      assertEquals(0, on(2027, 2, 27,  2027, 2, 28,  2027, 2, 30));
    } finally {
      // The zone is restored in finally so a failure does not leave Rome as the zone for later
      // tests.
      TimeZone.setDefault(host);
    }
  }

  @Test
  public void weekStartsOnTheFirstWeekdayBeforeThe1st() {
    // With firstweekday "0", weeks start on Sunday, as the first two checks show.
    prefs().edit().putString("firstweekday", "0").commit();
    MainActivity m = launch();
    // 1 August 2027 is a Sunday: the grid starts a full week earlier
    assertEquals(day(2027, 6, 25).getTime(), m.getWeekStart(day(2027, 7, 15)).getTime());
    // 1 September 2027 is a Wednesday, so the Sunday before it, 29 August, starts the grid.
    assertEquals(day(2027, 7, 29).getTime(), m.getWeekStart(day(2027, 8, 5)).getTime());
    // With firstDayOfWeek 2 the grid starts on the Monday before the 1st. 1 November 2027 is
    // itself a Monday, so it goes back to 25 October; 1 September is a Wednesday, so it begins on
    // 30 August.
    m.firstDayOfWeek = 2;
    assertEquals(day(2027, 9, 25).getTime(), m.getWeekStart(day(2027, 10, 15)).getTime());
    assertEquals(day(2027, 7, 30).getTime(), m.getWeekStart(day(2027, 8, 5)).getTime());
  }

  static void refused(EditActivity e, String message) {
    // The toast must name the rule broken, and the editor must stay open.
    click(e, R.id.actionSave);
    assertEquals(message, toast());
    assertFalse(e.isFinishing());
  }

  @Test
  public void saveRefusesEachInvalidReminderWithItsToast() {
    MainActivity m = launch();
    EditActivity e = fab(m, "x");
    pickDate(e, R.id.DateLayout, 2027, 5, 9);
    choose(e, R.id.RepeatingLayout, 2);
    // This click leaves no weekday chosen for the weekly repeat, which is refused; the next click
    // restores it.
    click(e, R.id.tbMer);
    refused(e, "Please select at least one day of the week.");
    click(e, R.id.tbMer);
    // An end date one day before the start is refused, while equal dates pass.
    pickDate(e, R.id.RepDateToLayout, 2027, 5, 8);
    refused(e, "The start date is after the end date.");
    pickDate(e, R.id.RepDateToLayout, 2027, 5, 9);
    choose(e, R.id.ActionLayout, 1);
    refused(e, "Please enter a phone number.");
    choose(e, R.id.ActionLayout, 2);
    choose(e, R.id.ActionContactLayout, 2);
    type("555");
    refused(e, "Please enter a message.");
    choose(e, R.id.ActionLayout, 3);
    set(e, R.id.tActionMessage, "Hi");
    click(e, R.id.ActionSubjectLayout);
    type("S");
    refused(e, "Please enter an email address.");
    choose(e, R.id.ActionContactLayout, 1);
    type("a@b.c");
    click(e, R.id.ActionSubjectLayout);
    type("");
    refused(e, "Please enter a subject.");
    click(e, R.id.ActionSubjectLayout);
    type("S");
    set(e, R.id.tActionMessage, "");
    refused(e, "Please enter a message.");
    // None of the refused saves wrote a row.
    assertEquals(0, count("1"));
    set(e, R.id.tActionMessage, "Hi");
    // Once the mail action is valid, the editor's icon carries a mail send intent in EXTRA_INTENT.
    assertEquals("message/rfc822", ((Intent) icon(e).getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    save(m, e);
    // The saved row keeps the weekly repeat, Wednesday and the mail action.
    assertEquals(1, count("rep_type = 2 AND rep_mer = 1 AND action = 3"));
  }

  @Test
  public void limitedVersionKeepsPrealarmColourAndCountFromTheDatabase() {
    MainActivity m = launch();
    Calendar c = tap(m, 15);
    // A reminder with colour 3, pre-alarm 2, type 1 and repeat count 2 is written straight to the
    // database on the tapped day.
    add(m, 1, 2, c, c);
    tap(m, 15);
    // Colour 3 is drawn as #FB8C00.
    assertEquals(Color.parseColor("#FB8C00"), ((ColorDrawable) child(m).findViewById(R.id.tlColor).getBackground()).getColor());
    EditActivity e = clickRow(m);
    // The editor shows the stored repeat count 2 as "3" days.
    assertEquals("3 " + e.getString(R.string.DaysLabel), text(e, R.id.tRepeatingTimesValue));
    // Each locked field opens the "Limited version" dialog instead of letting a new value be
    // chosen.
    for (int layout : new int[]{R.id.PrealarmLayout, R.id.ColorLayout, R.id.RepeatingTimesLayout}) {
      choose(e, layout, 0);
      assertEquals("Limited version", shadowOf(dialog()).getTitle());
    }
    assertEquals("15 minutes before", text(e, R.id.tPrealarmValue));
    save(m, e);
    // Saving from the limited editor keeps the pre-alarm, colour and count read from the database.
    assertEquals(1, count("prealarm = 2 AND color = 3 AND rep_times = 2"));
  }
}
