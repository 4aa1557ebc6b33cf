/*
 * Drives the trial agenda under Robolectric, from MainActivity started through its launcher
 * intent. Each test works the grid, the day list, the editor and the menus through the static
 * helpers. It then checks captions, toasts, scheduled alarms and rows in the dbAgenda file, which
 * is opened directly and closed after every query. Two static fields link the helpers: the
 * controller that closeMain tears down, and the last editor request that save answers. So launch
 * comes first, and editor (through fab or clickRow) must run before save.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.time.Duration;
import java.util.Calendar;

/** The calendar, the day list, the editor and the main menu, from MainActivity started by its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
  /**
   * Set by editor. receiveResult needs this same intent to match the result to the pending
   * request.
   */
  static Intent request;
  static ActivityController<MainActivity> main;

  /**
   * Every test calls launch, so main is that test's activity; destroying it keeps one test's
   * activity out of the next.
   */
  @After public void closeMain() { main.pause().stop().destroy(); }

  static Context ctx() { return RuntimeEnvironment.getApplication(); }
  static SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(ctx()); }
  /**
   * Runs work queued on the paused main looper, which stays queued until idled.
   */
  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
  static void click(Activity a, int id) { a.findViewById(id).performClick(); }
  static void set(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
  static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
  static String toast() { return ShadowToast.getTextOfLatestToast(); }
  static ListView list(MainActivity m) { return m.findViewById(R.id.list); }
  static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

  static MainActivity launch() {
    Intent i = ctx().getPackageManager().getLaunchIntentForPackage(ctx().getPackageName());
    return (main = Robolectric.buildActivity(MainActivity.class, i).setup()).get();
  }

  static Calendar day(int y, int mo, int d) {
    Calendar c = Calendar.getInstance();
    // clear zeroes hour, minute, second and millisecond, so the day is midnight and a test can add
    // a time to it to get exact stored millis.
    c.clear();
    c.set(y, mo, d);
    return c;
  }

  /** Taps grid cell pos and returns its day. */
  static Calendar tap(MainActivity m, int pos) {
    GridView g = m.findViewById(R.id.gridCalendar);
    // The cell comes from the adapter rather than the laid-out grid, so a tap needs no layout
    // pass. Its tag is year-month-day with a 0-based month, which day() takes as it stands; pos
    // serves as both position and id.
    View cell = g.getAdapter().getView(pos, null, g);
    g.performItemClick(cell, pos, pos);
    String[] t = cell.getTag().toString().split("-");
    return day(Integer.parseInt(t[0]), Integer.parseInt(t[1]), Integer.parseInt(t[2]));
  }

  static EditActivity editor(MainActivity m) {
    // Takes, and so removes, the next startActivityForResult call, so each editor call needs its
    // own start.
    request = shadowOf(m).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(EditActivity.class, request).setup().get();
  }

  static EditActivity fab(MainActivity m, String message) {
    click(m, R.id.fab);
    EditActivity e = editor(m);
    set(e, R.id.tMessage, message);
    return e;
  }

  static void save(MainActivity m, EditActivity e) {
    click(e, R.id.actionSave);
    // Hands the editor's result code and data to MainActivity as if the editor had finished;
    // request must already be set by editor.
    shadowOf(m).receiveResult(request, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
  }

  static void choose(Activity a, int layout, int item) {
    click(a, layout);
    pick(item);
  }

  static void pick(int item) {
    shadowOf(dialog()).clickOnItem(item);
    idle();
  }

  static void pickDate(EditActivity e, int layout, int y, int mo, int d) {
    click(e, layout);
    DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The month is 0-based, as in Calendar, so 5 is June.
    p.updateDate(y, mo, d);
    p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  static void type(String s) {
    ((EditText) shadowOf(dialog()).getView()).setText(s);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  /**
   * populateItems lays out the list's children; without it getChildAt(0) is null.
   */
  static View child(MainActivity m) { shadowOf(list(m)).populateItems(); return list(m).getChildAt(0); }
  static String row(MainActivity m) { return ((TextView) child(m).findViewById(R.id.tlMessage)).getText().toString(); }

  static EditActivity clickRow(MainActivity m) {
    // Row 0's item id is the value the delete test also uses as the reminder id.
    list(m).performItemClick(child(m), 0, list(m).getItemIdAtPosition(0));
    return editor(m);
  }

  /** Long-presses row 0 (or the empty view), picks a context menu entry. */
  static void menu(MainActivity m, int item) {
    (list(m).getCount() > 0 ? child(m) : m.findViewById(R.id.list_empty)).performLongClick();
    pick(item);
  }

  static void swipe(MainActivity m, float dx, float dy) {
    View v = m.findViewById(R.id.gridCalendar);
    long t = SystemClock.uptimeMillis();
    // Three events 20 ms apart, each moving half of dx and dy. With dx -300, x goes 400, 250, 100:
    // a 300-pixel left swipe over 40 ms.
    int[] down_move_up = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < 3; i++)
      v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, down_move_up[i], 400 + dx * i / 2, 400 + dy * i / 2, 0));
  }

  /**
   * Flags 0 opens the app's database file read-write from the test's own process.
   */
  static SQLiteDatabase db() { return SQLiteDatabase.openDatabase(ctx().getDatabasePath("dbAgenda").getPath(), null, 0); }
  static long count(String where) { return q("SELECT count(*) FROM TableReminder WHERE " + where); }

  static long q(String sql) {
    try (SQLiteDatabase db = db()) { return DatabaseUtils.longForQuery(db, sql, null); }
  }

  /** Reminders MainActivity.queryEventsForDay finds on these days (year, month, day triples). */
  static int on(int... ymd) {
    int n = 0;
    try (SQLiteDatabase db = db()) {
      for (int i = 0; i < ymd.length; i += 3) {
        Calendar c = day(ymd[i], ymd[i + 1], ymd[i + 2]);
        // Arguments go day, month, year, then day of week and week of month, the same values
        // CalendarAdapter passes, so the sum is what the grid would mark bold.
        try (Cursor cur = MainActivity.queryEventsForDay(ymd[i + 2], ymd[i + 1], ymd[i],
            c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.WEEK_OF_MONTH), db)) { n += cur.getCount(); }
      }
    }
    return n;
  }

  static String month(Calendar c) {
    // The Months entry for the 0-based month followed by the year: the text txtMonth shows and
    // txtDay ends with.
    return ctx().getResources().getStringArray(R.array.Months)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
  }

  @Test
  public void openShowsGridFromWeekStartHeaderCaptionsAndEmptyDay() {
    MainActivity m = launch();
    GridView grid = m.findViewById(R.id.gridCalendar), head = m.findViewById(R.id.gridHeader);
    // Today's week start must be a Monday, and cell 41 is that Monday plus 41 days, the last
    // Sunday of the sixth week.
    Calendar d = m.getWeekStart(Calendar.getInstance());
    assertEquals(Calendar.MONDAY, d.get(Calendar.DAY_OF_WEEK));
    assertEquals(42, grid.getAdapter().getCount());
    d.add(Calendar.DAY_OF_YEAR, 41);
    assertEquals(d.get(Calendar.YEAR) + "-" + d.get(Calendar.MONTH) + "-" + d.get(Calendar.DAY_OF_MONTH),
        grid.getAdapter().getView(41, null, grid).getTag());
    assertEquals("Mon Sun", head.getAdapter().getItem(0) + " " + head.getAdapter().getItem(6));
    assertEquals("", text(m, R.id.txtNrAlarms));
    assertEquals(View.VISIBLE, m.findViewById(R.id.list_empty).getVisibility());
    boolean daily = false;
    // Launching alone arms the daily refresh: at least one scheduled alarm carries daily=true.
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(m.getSystemService(AlarmManager.class)).getScheduledAlarms())
      daily |= shadowOf(a.operation).getSavedIntent().getBooleanExtra("daily", false);
    assertTrue(daily);
  }

  @Test
  public void tapSwipesAndTodayButtonMoveTheSelection() {
    MainActivity m = launch();
    Calendar c = tap(m, 20);
    assertTrue(text(m, R.id.txtDay).contains(" - " + c.get(Calendar.DAY_OF_MONTH) + " " + month(c)));
    // A left swipe moves to the next month and selects its 1st; right goes back a month, and up
    // and down step a year.
    swipe(m, -300, 0);
    c.add(Calendar.MONTH, 1);
    assertTrue(text(m, R.id.txtDay).contains(" - 1 " + month(c)));
    swipe(m, 300, 0);
    c.add(Calendar.MONTH, -1);
    assertEquals(month(c), text(m, R.id.txtMonth));
    swipe(m, 0, -300);
    c.add(Calendar.YEAR, 1);
    assertEquals(month(c), text(m, R.id.txtMonth));
    swipe(m, 0, 300);
    c.add(Calendar.YEAR, -1);
    assertEquals(month(c), text(m, R.id.txtMonth));
    click(m, R.id.btnPrevious);
    assertEquals(month(Calendar.getInstance()), text(m, R.id.txtMonth));
  }

  @Test
  public void fabAddsReminderOnSelectedDayAtDefaultTime() {
    // Committed before launch so the editor's default time reads 7:45.
    prefs().edit().putString("hhDefault", "7").putString("mmDefault", "45").commit();
    MainActivity m = launch();
    Calendar c = tap(m, 17);
    EditActivity e = fab(m, "");
    assertEquals(MyApp.formatTime(7, 45, e), text(e, R.id.tTime));
    assertTrue(text(e, R.id.tDate).contains(" - " + c.get(Calendar.DAY_OF_MONTH) + " "));
    save(m, e);
    assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
    assertEquals("Reminder saved.", toast());
    assertEquals(m.getString(R.string.lbEmptyMsg), row(m));
    assertEquals("(1)", text(m, R.id.txtNrAlarms));
    c.set(Calendar.HOUR_OF_DAY, 7);
    c.set(Calendar.MINUTE, 45);
    // c is midnight of the tapped day, so setting 7:45 gives the exact stored date millis; the
    // subquery also requires an alarm row for the reminder.
    assertEquals(1, count("date = " + c.getTimeInMillis() + " AND _id IN (SELECT id_reminder FROM TableAlarm)"));
  }

  @Test
  public void rowTapEditsReminderAndRebuildsItsAlarmRows() {
    MainActivity m = launch();
    tap(m, 15);
    save(m, fab(m, "Dentist"));
    EditActivity e = clickRow(m);
    assertEquals("Dentist", text(e, R.id.tMessage));
    set(e, R.id.tMessage, "Dentist moved");
    // Repeat entry 1 is daily, so after saving, the next day (cell 16) must list the reminder too.
    choose(e, R.id.RepeatingLayout, 1);
    save(m, e);
    assertEquals("Dentist moved", row(m));
    tap(m, 16);
    assertEquals("Dentist moved", row(m));
    // Across the whole table, exactly one TableAlarm row has rep_day 'X' after the edit to a daily
    // repeat.
    assertEquals(1, count("rep_type = 1 AND 1 = (SELECT count(*) FROM TableAlarm WHERE rep_day = 'X')"));
  }

  @Test
  public void removeThenYesDeletesReminderRowsAndAlarms() {
    MainActivity m = launch();
    tap(m, 15);
    save(m, fab(m, "x"));
    long id = list(m).getItemIdAtPosition(0);
    // One alarm and one pre-alarm an hour ahead (3,600,000 ms), so removal must cancel both and
    // the scheduled count drops by two.
    for (boolean pre : new boolean[]{false, true})
      new AgendaScheduler(ctx()).scheduleAlarm(id, System.currentTimeMillis() + 3_600_000L, pre, 0);
    AlarmManager am = m.getSystemService(AlarmManager.class);
    int before = shadowOf(am).getScheduledAlarms().size();
    NotificationManager nm = m.getSystemService(NotificationManager.class);
    nm.notify((int) id, new Notification());
    EditActivity e = clickRow(m);
    click(e, R.id.actionRemove);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(e.isFinishing());
    assertEquals("Reminder deleted.", toast());
    assertEquals(before - 2, shadowOf(am).getScheduledAlarms().size());
    assertNull(shadowOf(nm).getNotification((int) id));
    // The editor's result is not fed back, so the list is checked after a pause and resume.
    main.pause().resume();
    assertEquals(0, list(m).getCount());
    assertEquals(0, count("1") + q("SELECT count(*) FROM TableAlarm"));
  }

  /** A reminder of the given repeat type made in the editor, with its start and end dates picked. */
  static EditActivity create(MainActivity m, int type, int y, int mo, int d, int ey, int emo, int ed) {
    // Only repeating types pick an end date; type 0 is a one-off.
    EditActivity e = fab(m, "r");
    pickDate(e, R.id.DateLayout, y, mo, d);
    choose(e, R.id.RepeatingLayout, type);
    if (type > 0) pickDate(e, R.id.RepDateToLayout, ey, emo, ed);
    return e;
  }

  @Test
  public void editorRepeatsAppearOnTheirDaysUntilTheEndDate() {
    MainActivity m = launch();
    save(m, create(m, 0, 2027, 5, 9, 0, 0, 0));
    save(m, create(m, 1, 2027, 5, 9, 2027, 5, 11));
    EditActivity e = create(m, 2, 2027, 5, 9, 2027, 5, 24);
    click(e, R.id.tbLun);
    save(m, e);
    save(m, create(m, 3, 2027, 5, 9, 2027, 7, 9));
    save(m, create(m, 4, 2027, 5, 4, 2027, 7, 31));
    save(m, create(m, 5, 2027, 5, 9, 2029, 5, 9));
    // 9 June 2027, a Wednesday: once, daily, weekly (Wed + Mon), monthly and yearly
    assertEquals(5, on(2027, 5, 9));
    // daily to the 11th, Mondays and Wednesdays to the 24th, first Fridays to 31 August
    assertEquals(6, on(2027, 5, 11,  2027, 5, 14,  2027, 5, 23,  2027, 5, 4,  2027, 6, 2,  2027, 7, 6));
    // None on 8 June, before any start; none on the 12th, after the daily end. None on Friday the
    // 18th, not a first Friday, or on 28 and 30 June, after the weekly end. None on 3 September, a
    // first Friday past 31 August.
    assertEquals(0, on(2027, 5, 8,  2027, 5, 12,  2027, 5, 18,  2027, 5, 28,  2027, 5, 30,  2027, 8, 3));
    // End dates count: monthly on 9 July and 9 August, its end, and yearly on 9 June 2028 and
    // 2029, its end.
    assertEquals(4, on(2027, 6, 9,  2027, 7, 9,  2028, 5, 9,  2029, 5, 9));
    // Nothing one month after the monthly end, one year after the yearly end, or one day off the
    // yearly date.
    assertEquals(0, on(2027, 8, 9,  2030, 5, 9,  2028, 5, 10));
  }

  /** Plays the device's contacts and call log providers. */
  public static class Contacts extends ContentProvider {
    /**
     * Answers any query with the requested projection. The call_log authority gets two rows of id,
     * number and name. Anything else gets one row whose first column is an email address when the
     * path contains "email", and a number otherwise.
     */
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      MatrixCursor c = new MatrixCursor(p);
      if (u.getAuthority().equals("call_log")) {
        c.addRow(new Object[]{1, "5550100", "Ann"});
        c.addRow(new Object[]{2, "5550199", "Bob"});
      } else c.addRow(new Object[]{u.getPath().contains("email") ? "ann@example.com" : "5550123", 1});
      return c;
    }
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri u) { return null; }
    @Override public Uri insert(Uri u, ContentValues v) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  /**
   * The action icon must be visible; clicking it starts the reminder's action, and that intent is
   * returned.
   */
  static Intent icon(EditActivity e) {
    assertEquals(View.VISIBLE, e.findViewById(R.id.actionIcon).getVisibility());
    click(e, R.id.actionIcon);
    return shadowOf(e).getNextStartedActivity();
  }

  static void picked(EditActivity e, String uri) {
    // Answers the editor's pending picker request with RESULT_OK and uri as its data, as a contact
    // or file picker would.
    Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
    shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
  }

  @Test
  public void actionsTakeContactsCallLogOrTypedValuesAndStartTheirIntents() {
    Robolectric.setupContentProvider(Contacts.class, "call_log");
    Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    MainActivity m = launch();
    EditActivity e = fab(m, "x");
    // Action 1 without a contact hides the icon. Contact source 2 asks for a typed number, which
    // the icon's intent then carries as a tel: URI.
    choose(e, R.id.ActionLayout, 1);
    assertEquals(View.GONE, e.findViewById(R.id.actionIcon).getVisibility());
    choose(e, R.id.ActionContactLayout, 2);
    type("5550111");
    assertEquals("tel:5550111", icon(e).getDataString());
    // Source 0 is the contacts picker; the value shown is the fake provider's first column.
    choose(e, R.id.ActionContactLayout, 0);
    picked(e, "content://com.android.contacts/data/7");
    assertEquals("5550123", text(e, R.id.tActionContactValue));
    choose(e, R.id.ActionLayout, 2);
    set(e, R.id.tActionMessage, "Late");
    // Source 1 lists the call log, and entry 1 is the provider's second row.
    choose(e, R.id.ActionContactLayout, 1);
    pick(1);
    Intent sms = icon(e);
    assertEquals("5550199 Late", sms.getStringExtra("address") + " " + sms.getStringExtra("sms_body"));
    choose(e, R.id.ActionLayout, 4);
    set(e, R.id.tActionMessage, "<b>Agenda</b>");
    choose(e, R.id.ActionContactLayout, 0);
    picked(e, "content://com.android.contacts/data/emails/7");
    click(e, R.id.ActionSubjectLayout);
    type("Minutes");
    click(e, R.id.ActionAttachmentLayout);
    picked(e, "file:///sdcard/docs/report.pdf");
    assertEquals("report.pdf", text(e, R.id.tActionAttachmentValue));
    // The email icon's intent wraps the mail in EXTRA_INTENT. The HTML message arrives as text
    // with its tags rendered, so only "Agenda" remains.
    Intent mail = icon(e).getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/html", mail.getType());
    assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    assertEquals("Minutes Agenda", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
    assertEquals(Uri.parse("file:///sdcard/docs/report.pdf"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    save(m, e);
    // The attachment is stored as the URI's path, without the file scheme.
    assertEquals(1, count("action = 4 AND action_contact = 'ann@example.com' AND action_attachment = '/sdcard/docs/report.pdf'"));
  }

  @Test
  public void contextMenuCopiesCutsAndPastesToTheSelectedDay() {
    MainActivity m = launch();
    tap(m, 10);
    save(m, fab(m, "Gym"));
    // Row entry 1 copies, row entry 0 cuts and entry 0 on the empty view pastes, as the counts
    // bear out. Cell 12 gets a copy, the cut empties cell 10, and cell 14 gets the cut reminder.
    menu(m, 1);
    tap(m, 12);
    menu(m, 0);
    assertEquals("Gym", row(m));
    tap(m, 10);
    menu(m, 0);
    tap(m, 14);
    menu(m, 0);
    assertEquals("Gym", row(m));
    tap(m, 10);
    assertEquals(0, list(m).getCount());
    tap(m, 14);
    menu(m, 1);
    // Eleven swipes up move the selection eleven years on. Pasting there is refused with the
    // start-after-end toast and adds nothing, so two reminders remain.
    for (int i = 0; i < 11; i++) swipe(m, 0, -300);
    menu(m, 0);
    assertEquals("The start date is after the end date.", toast());
    assertEquals(0, list(m).getCount());
    assertEquals(2, count("1"));
  }

  static String search(MainActivity m, String s, int button) throws InterruptedException {
    set(m, R.id.editSearch, s);
    ShadowToast.reset();
    click(m, button);
    // The search reports only by toast, so this polls up to 80 times, 50 ms apart, idling the main
    // looper each time. Half-way through, the looper clock jumps 16 seconds.
    for (int i = 0; i < 80 && toast() == null; i++, idle()) {
      if (i == 40) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // its timeout
      Thread.sleep(50);
    }
    return toast();
  }

  @Test
  public void searchSelectsNextAndPreviousMatchingDay() throws Exception {
    MainActivity m = launch();
    tap(m, 20);
    save(m, fab(m, "Call the Plumber"));
    String found = text(m, R.id.txtDay);
    shadowOf(m).clickMenuItem(R.id.action_main_search);
    assertEquals(View.VISIBLE, m.findViewById(R.id.toolbar_search).getVisibility());
    assertEquals("Please enter some text.", search(m, "", R.id.actionSearchNext));
    tap(m, 30);
    // From a later cell Prev goes back to the reminder's day, and from an earlier one Next goes
    // forward, even with an extra word and different case.
    assertEquals("Event found.", search(m, "plumber", R.id.actionSearchPrev));
    assertEquals(found, text(m, R.id.txtDay));
    tap(m, 3);
    assertEquals("Event found.", search(m, "water PLUMBER", R.id.actionSearchNext));
    assertEquals(found, text(m, R.id.txtDay));
    // A miss leaves the selection where it was.
    assertEquals("No event found.", search(m, "electrician", R.id.actionSearchNext));
    assertEquals(found, text(m, R.id.txtDay));
  }

  @Test
  public void fabShowsBackupToastFourteenDaysAfterLastBackup() {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_YEAR, -15);
    // Stored as a string of epoch millis 15 days back, one day past the fourteen.
    prefs().edit().putString("lastbackup", String.valueOf(c.getTimeInMillis())).commit();
    MainActivity m = launch();
    click(m, R.id.fab);
    assertEquals("Remember to back up your data.", toast());
    ShadowToast.reset();
    // The reminder shows once; a second fab click in the same session shows no toast.
    click(m, R.id.fab);
    assertNull(toast());
  }

  @Test
  public void backupMenuShowsLimitedVersionDialog() {
    MainActivity m = launch();
    shadowOf(m).clickMenuItem(R.id.action_main_backup);
    // The backup entry shows the limited version dialog and starts no activity.
    assertEquals("Limited version", shadowOf(dialog()).getTitle());
    assertNull(shadowOf(m).getNextStartedActivity());
  }
}
