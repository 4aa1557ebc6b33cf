package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrodex.android.license.RegisterTask;
import com.telrodex.android.license.RemoteCheckTask;
import com.telrodex.android.license.TrialChecker;
import com.telrodex.android.license.UserCheckTask;
import com.telrodex.android.nsagenda.trial.AlarmRecord.AlarmTable;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    // UI elements
    public static Activity currentActivity;
    SharedPreferences prefs;
    Toolbar searchToolbar;
    ImageView searchExitIcon;
    ImageView searchNextIcon;
    ImageView searchPrevIcon;
    EditText searchEdit;
    /**
     * Id of the last inserted or updated reminder, used to create its alarm rows.
     */
    Long lastId;
    ShareActionProvider shareProvider;
    FloatingActionButton addFab;
    Toolbar toolbar;
    private SQLiteDatabase db;
    private Cursor cursor;
    private CursorAdapter listAdapter;
    ProgressDialog progressDialog;
    LinearLayout listLayout;
    LinearLayout emptyLayout;
    ListView listView;
    CalendarAdapter calendarAdapter;
    GridView calendarGrid;
    GridView headerGrid;
    // Selected date
    Calendar selectedDate;
    /**
     * Copies of selectedDate's fields, refreshed by reloadEvents. The date itself is the source of
     * truth.
     */
    int selectedDay;
    int selectedMonth;
    int selectedYear;
    int selectedWeekday;
    int selectedWeekOfMonth;
    private String[] listColumns = new String[]{
            Reminder.ReminderColumns.columnHour,
            Reminder.ReminderColumns.columnColor,
            Reminder.ReminderColumns.columnMessage};
    private int[] listViewIds = new int[]{
            R.id.tlTime,
            R.id.tlColor,
            R.id.tlMessage};
    // first day of week
    int firstDayOfWeek = 2;
    // search flag
    boolean searchFlag = false;

    /**
     * Version 1 with an empty onUpgrade: raising the version alone would leave the existing tables
     * unchanged.
     */
    private final SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(this,
            "dbAgenda", null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MyApp.buildEventsTable().toString());
            db.execSQL(MyApp.buildAlarmTable().toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // do nothing
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Runs on every open. IF NOT EXISTS keeps it idempotent. The index serves the join on
            // the reminder id in queryEventsForDay and the per-reminder deletes.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_alarm ON "
                    + AlarmRecord.AlarmTable.tableName + "("
                    + AlarmRecord.AlarmTable.reminderIdColumn + ");");
        }
    };

    /*** Query database for events on a specific date */
    public static Cursor queryEventsForDay(int day, int month, int year, int weekday, int weekOfMonth,
                                           SQLiteDatabase db) {
        // Build local midnight of the requested day. Month is the 0-based Calendar month, the same
        // form createAlarms stores in the month column.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Long selectedDayStart = c.getTimeInMillis();

        final TimeZone tz = c.getTimeZone();
        // The day is shifted by the DST savings while daylight time is active. createAlarms
        // applies the identical shift to the start column, so both sides of the modulo tests below
        // are computed the same way and stay in step; changing one without the other breaks the
        // interval matches.
        final boolean daylight = tz.inDaylightTime(new Date(selectedDayStart));

        if (daylight) {
            selectedDayStart = selectedDayStart + tz.getDSTSavings();
        }

        // Weekday-monthly rows match on week-of-month and weekday. When MyApp.matchesWeekday is
        // false for this day, the week number compared is one lower, so the stored week is looked
        // up as weekOfMonth - 1.
        String repetition = "";
        if (MyApp.matchesWeekday(selectedDayStart, weekday)) {
            repetition = "(" + AlarmTable.repWeekColumn + "=" + weekOfMonth
                    + ") AND (" + AlarmTable.repWeekdayColumn
                    + "=" + weekday + ")";
        } else {
            repetition = "(" + AlarmTable.repWeekColumn + "="
                    + (weekOfMonth - 1) + ") AND ("
                    + AlarmTable.repWeekdayColumn + "=" + weekday
                    + ")";
        }

        // A row is returned only if the day lies within start column <= day <= end column, and it
        // also matches one of four patterns. Daily/weekly: day column 'X' and (day - start millis)
        // divisible by the interval in millis. Weekday-monthly: the repetition clause. Single
        // date: year, month and day equal or '*'. Yearly: year column 'X', same month and day,
        // (year - start year) divisible by the interval. Monthly: month column 'X', same day,
        // (year*12+month - start month index) divisible by the interval. Rows with a NULL interval
        // give NULL from the modulo, which is never true, so single and weekday-monthly rows only
        // match through their own clauses. All values concatenated here are ints or longs, so no
        // quoting is needed.
        return db.rawQuery("SELECT * FROM " + Reminder.ReminderColumns.tableName
                + " LEFT JOIN " + AlarmTable.tableName + " ON "
                + Reminder.ReminderColumns.tableName + "." + Reminder.ReminderColumns.columnId
                + "=" + AlarmTable.tableName + "."
                + AlarmTable.reminderIdColumn + " WHERE "
                + AlarmTable.repYearStartColumn + " <= "
                + selectedDayStart + " AND "
                + AlarmTable.repEndColumn + " >= "
                + selectedDayStart + " AND ( "
                + "(( "
                + selectedDayStart + " - "
                + AlarmTable.repYearStartColumn
                + ") % " + AlarmTable.repIntervalColumn
                + " = 0 AND + " + AlarmTable.repDayColumn
                + " = 'X' ) OR " + "(" + repetition + ") OR "
                + "((" + AlarmTable.repYearColumn + "=" + year
                + " OR " + AlarmTable.repYearColumn + " = '*'"
                + " ) AND "
                + "(" + AlarmTable.repMonthColumn + "=" + month
                + " OR " + AlarmTable.repMonthColumn + " = '*'"
                + " ) AND "
                + "(" + AlarmTable.repDayColumn + "=" + day
                + " OR " + AlarmTable.repDayColumn + " = '*'"
                + " )) OR " + "(("
                + "( " + year + " - " + AlarmTable.repStartColumn
                + " ) % " + AlarmTable.repIntervalColumn
                + " = 0 AND + " + AlarmTable.repYearColumn
                + " = 'X' "
                + " AND " + AlarmTable.repMonthColumn + "="
                + month + " AND "
                + AlarmTable.repDayColumn + "=" + day + ") OR ("
                + "(("
                + (year * 12 + month)
                + ") - "
                + AlarmTable.repStartColumn
                + " ) % "
                + AlarmTable.repIntervalColumn
                + " = 0 AND + "
                + AlarmTable.repMonthColumn
                + " = 'X' "
                + " AND " + AlarmTable.repDayColumn + "="
                + day + ")))"
                + " ORDER BY HH, MM", null);
    }

    /***
     * Load reminder from database
     *
     * @param id - reminder id
     * @param db - database
     * @return the reminder, or null if not found
     */
    public static Reminder loadReminder(int id, SQLiteDatabase db) {

        // Returns null when no row has this id. The cursor is closed on both paths.
        Reminder reminder = new Reminder();
        Cursor c = db.query(Reminder.ReminderColumns.tableName,
                Reminder.ReminderColumns.allColumns,
                Reminder.ReminderColumns.columnId + "=" + id, null, null, null,
                null);
        if (c.moveToNext()) {
            // The id comes from the argument, not from the cursor.
            reminder.reminderId = (long) id;
            reminder.action = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnAction));
            reminder.actionContact = c
                    .getString(c
                            .getColumnIndex(Reminder.ReminderColumns.columnActionContact));
            reminder.actionSubject = c
                    .getString(c
                            .getColumnIndex(Reminder.ReminderColumns.columnActionSubject));
            reminder.actionMessage = c
                    .getString(c
                            .getColumnIndex(Reminder.ReminderColumns.columnActionMessage));
            reminder.actionAttachment = c
                    .getString(c
                            .getColumnIndex(Reminder.ReminderColumns.columnActionAttachment));
            reminder.alarm = c.getInt(c.getColumnIndex(Reminder.ReminderColumns.columnAlarm));
            reminder.color = c.getInt(c.getColumnIndex(Reminder.ReminderColumns.columnColor));
            reminder.date = c.getLong(c.getColumnIndex(Reminder.ReminderColumns.columnDate));
            reminder.dateTo = c.getLong(c
                    .getColumnIndex(Reminder.ReminderColumns.columnDateTo));
            reminder.hour = c.getInt(c.getColumnIndex(Reminder.ReminderColumns.columnHour));
            reminder.image = c.getString(c.getColumnIndex(Reminder.ReminderColumns.columnImage));
            reminder.insistent = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnInsistent));
            reminder.message = c.getString(c
                    .getColumnIndex(Reminder.ReminderColumns.columnMessage));
            reminder.minute = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnMinute));
            reminder.preAlarm = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnPreAlarm));
            reminder.priority = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnPriority));
            reminder.repeatSunday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatSunday));
            reminder.repeatThursday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatThursday));
            reminder.repeatMonday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatMonday));
            reminder.repeatTuesday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatTuesday));
            reminder.repeatWednesday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatWednesday));
            reminder.repeatSaturday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatSaturday));
            reminder.repeatTimes = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnRepeatTimes));
            reminder.repeatType = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnRepeatType));
            reminder.repeatFriday = c
                    .getInt(c
                            .getColumnIndex(Reminder.ReminderColumns.columnRepeatFriday));
            reminder.ringtone = c.getString(c
                    .getColumnIndex(Reminder.ReminderColumns.columnRingtone));
            reminder.status = c.getInt(c.getColumnIndex(Reminder.ReminderColumns.columnStatus));
            reminder.vibration = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnVibration));
            // extra data
            reminder.extraInt1 = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnInt1));
            reminder.extraInt2 = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnInt2));
            reminder.extraInt3 = c.getInt(c
                    .getColumnIndex(Reminder.ReminderColumns.columnInt3));
            reminder.extraString1 = c.getString(c
                    .getColumnIndex(Reminder.ReminderColumns.columnString1));
            reminder.extraString2 = c.getString(c
                    .getColumnIndex(Reminder.ReminderColumns.columnString2));
            reminder.extraString3 = c.getString(c
                    .getColumnIndex(Reminder.ReminderColumns.columnString3));
            reminder.extraLong1 = c.getLong(c
                    .getColumnIndex(Reminder.ReminderColumns.columnLong1));
            reminder.extraLong2 = c.getLong(c
                    .getColumnIndex(Reminder.ReminderColumns.columnLong2));
            c.close();
            return reminder;
        } else {
            c.close();
            return null;
        }
    }

    /*** Build the share intent used by the share action provider */
    private Intent createShareIntent() {
        // get text depending on version
        String link = MyApp.trialMode ? getResources().getString(
                R.string.liteVerLinkGoogleBrowser)
                : getResources().getString(R.string.trialVerLinkGoogleBrowser);

        // A plain-text share with a subject and a message followed by the download link.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.msgShareSubject));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.msgShareText) + link);
        return shareIntent;
    }

    /***
     * Insert (editMode 1) or update (editMode 2) an event reminder in the db
     *
     * @param reminder
     */
    public long saveReminder(int editMode, Reminder reminder) {
        // create values
        ContentValues values = new ContentValues();
        // Message head
        values.put(Reminder.ReminderColumns.columnAction, reminder.action);
        values.put(Reminder.ReminderColumns.columnActionContact, reminder.actionContact);
        values.put(Reminder.ReminderColumns.columnActionSubject, reminder.actionSubject);
        values.put(Reminder.ReminderColumns.columnActionMessage, reminder.actionMessage);
        values.put(Reminder.ReminderColumns.columnActionAttachment, reminder.actionAttachment);
        // Message data
        values.put(Reminder.ReminderColumns.columnAlarm, reminder.alarm);
        values.put(Reminder.ReminderColumns.columnColor, reminder.color);
        values.put(Reminder.ReminderColumns.columnDate, reminder.date);
        values.put(Reminder.ReminderColumns.columnDateTo, reminder.dateTo);
        values.put(Reminder.ReminderColumns.columnHour, reminder.hour);
        values.put(Reminder.ReminderColumns.columnImage, reminder.image);
        values.put(Reminder.ReminderColumns.columnInsistent, reminder.insistent);
        values.put(Reminder.ReminderColumns.columnMessage, reminder.message);
        values.put(Reminder.ReminderColumns.columnMinute, reminder.minute);
        values.put(Reminder.ReminderColumns.columnPreAlarm, reminder.preAlarm);
        values.put(Reminder.ReminderColumns.columnPriority, reminder.priority);
        values.put(Reminder.ReminderColumns.columnRepeatSunday, reminder.repeatSunday);
        values.put(Reminder.ReminderColumns.columnRepeatThursday, reminder.repeatThursday);
        values.put(Reminder.ReminderColumns.columnRepeatMonday, reminder.repeatMonday);
        values.put(Reminder.ReminderColumns.columnRepeatTuesday, reminder.repeatTuesday);
        values.put(Reminder.ReminderColumns.columnRepeatWednesday, reminder.repeatWednesday);
        values.put(Reminder.ReminderColumns.columnRepeatSaturday, reminder.repeatSaturday);
        values.put(Reminder.ReminderColumns.columnRepeatTimes, reminder.repeatTimes);
        values.put(Reminder.ReminderColumns.columnRepeatType, reminder.repeatType);
        values.put(Reminder.ReminderColumns.columnRepeatFriday, reminder.repeatFriday);
        values.put(Reminder.ReminderColumns.columnRingtone, reminder.ringtone);
        values.put(Reminder.ReminderColumns.columnStatus, reminder.status);
        values.put(Reminder.ReminderColumns.columnVibration, reminder.vibration);
        // extra data
        values.put(Reminder.ReminderColumns.columnInt1, reminder.extraInt1);
        values.put(Reminder.ReminderColumns.columnInt2, reminder.extraInt2);
        values.put(Reminder.ReminderColumns.columnInt3, reminder.extraInt3);
        values.put(Reminder.ReminderColumns.columnString1, reminder.extraString1);
        values.put(Reminder.ReminderColumns.columnString2, reminder.extraString2);
        values.put(Reminder.ReminderColumns.columnString3, reminder.extraString3);
        values.put(Reminder.ReminderColumns.columnLong1, reminder.extraLong1);
        values.put(Reminder.ReminderColumns.columnLong2, reminder.extraLong2);

        // insert into database
        db = dbHelper.getWritableDatabase();
        // editMode 1 inserts a new row and returns its id. The id column is not in the values, so
        // the database assigns a new one, and insert returns -1 on failure. editMode 2 updates the
        // row with reminder.reminderId and returns that id. Any other mode writes nothing and
        // returns 0.
        lastId = 0L;
        switch (editMode) {
            case 1:
                lastId = db.insert(Reminder.ReminderColumns.tableName, null, values);
                break;
            case 2:
                lastId = reminder.reminderId;
                db.update(Reminder.ReminderColumns.tableName, values,
                        "_id=" + reminder.reminderId, null);
                break;
        }
        return lastId;
    }

    /***
     * Move the date to the first day of its month, then back to the start
     * of the first week shown in the calendar grid
     */
    public Calendar getWeekStart(Calendar date) {
        date.set(Calendar.DAY_OF_MONTH, 1);
        // firstDayOfWeek is a Calendar DAY_OF_WEEK value (1 = Sunday, 2 = Monday). d is how many
        // days the 1st lies after the first grid column. Example: Monday first and the 1st on a
        // Wednesday (4) gives 4 + 7 - 2 = 9, reduced to 2.
        int d = date.get(Calendar.DAY_OF_WEEK) + 7 - firstDayOfWeek;
        // d stays in 1..7, never 0. When the 1st falls on the first weekday itself, the grid
        // starts a full week earlier, so at least one day of the previous month is always shown.
        if (d > 7) d = d - 7;
        // This mutates the passed calendar and returns the same instance.
        date.add(Calendar.DAY_OF_YEAR, -d);
        return date;
    }

    /**
     * editMode 1 is cut (move) and 2 is copy. The reminder is re-dated to the selected day and
     * keeps its original hour and minute.
     */
    public void pasteReminder(int editMode, long id) {
        AgendaScheduler agenda = new AgendaScheduler(getBaseContext());
        // load from db
        Reminder reminder = loadReminder((int) id, db);
        // The source reminder is gone, so both clipboard ids are cleared and the paste menu item
        // disappears.
        if (reminder == null) {
            prefs.edit().putString("cutId", "0").apply();
            prefs.edit().putString("copyId", "0").apply();
        } else {
            // adjust the event and alarm start date to the currently selected
            // date
            // keep the same time
            // load date as calendar
            Calendar date = Calendar.getInstance();
            // Only day, month and year are replaced, and seconds and millis are zeroed. Example: a
            // 09:30 reminder pasted onto the 12th becomes the 12th at 09:30.
            date.setTimeInMillis(reminder.date);
            // set day, month and year from the selected date
            date.set(Calendar.DAY_OF_MONTH, selectedDay);
            date.set(Calendar.MONTH, selectedMonth);
            date.set(Calendar.YEAR, selectedYear);
            // set seconds and millis to zero
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            // assign the record start date afterwards
            reminder.date = date.getTimeInMillis();

            // date check
            if (reminder.date > reminder.dateTo) {
                // A pasted start after the reminder's end date is refused, and nothing is written.
                MyApp.showToast(getBaseContext(), R.string.msgDateError, Toast.LENGTH_LONG);
            } else {
                // paste item according to edit mode
                switch (editMode) {
                    // The copy is inserted and its alarms are created before the original's
                    // reminder row, alarm rows and scheduled alarm are removed. Both clipboard ids
                    // are then cleared, so a cut can be pasted only once.
                    case 1:
                        // move = save data to db as new id, delete old reminder
                        lastId = saveReminder(1, reminder);
                        // create alarms
                        createAlarms(reminder, lastId);
                        // delete old values from database
                        db.delete(Reminder.ReminderColumns.tableName,
                                Reminder.ReminderColumns.columnId + "=" + reminder.reminderId,
                                null);
                        db.delete(AlarmRecord.AlarmTable.tableName,
                                AlarmRecord.AlarmTable.reminderIdColumn + "=" + reminder.reminderId,
                                null);
                        // cancel any existing alarm
                        agenda.cancelReminder((int) id);
                        prefs.edit().putString("cutId", "0").apply();
                        prefs.edit().putString("copyId", "0").apply();
                        break;
                    // Copy leaves copyId set, so the same reminder can be pasted onto further
                    // days.
                    case 2:
                        // copy = save data to db as new id, do not delete old
                        // reminder
                        lastId = saveReminder(1, reminder);
                        // create alarms
                        createAlarms(reminder, lastId);
                        break;
                }
                // reload stuff
                reloadEvents();
                updateCalendarViews();
            }
        }
    }

    /***
     * Trial expiry check
     * @param activty
     */
    public void checkLicense(Context activty) {
        // The dialog is not cancelable, so every callback path below has to dismiss it itself.
        progressDialog = new ProgressDialog(activty);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(activty.getResources().getString(R.string.trialVersion));
        progressDialog.setMessage(activty.getResources().getString(R.string.msgWaitPlease));
        progressDialog.show();

        try {
            new RemoteCheckTask(new RemoteCheckTask.RemoteCheckListener() {
                @Override
                public void onRemoteResult(Boolean result) {
                    // Registration runs in the background and its outcome is ignored. Only the
                    // user check decides whether the expired screen is shown.
                    if (result) {
                        // register in the background, result is ignored
                        new RegisterTask(MainActivity.this, new RegisterTask.RegisterListener() {
                            @Override
                            public void onRegisterResult(Boolean result) {
                                // Do nothing
                            }

                            @Override
                            public void onRegisterError(Exception err) {
                                // Do nothing
                            }
                        }).execute(new Void[0]);

                        // check for expiration date
                        new UserCheckTask(MainActivity.this, new UserCheckTask.CheckListener() {

                            @Override
                            public void onCheckResult(Boolean result) {
                                // close progress dialog
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // trial expired
                                if (result) {
                                    // Show expiration screen and exit
                                    Intent i = new Intent(MainActivity.this, ExpiredActivity.class);
                                    startActivity(i);
                                    MainActivity.this.finish();
                                }
                            }

                            @Override
                            public void onCheckError(Exception err) {
                                // close progress dialog
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                // Errors from the user check, a negative remote result, a remote
                                // error and exceptions thrown while starting the task all end in
                                // the same trial notice.
                                TrialChecker.showTrialNotice(MainActivity.this);
                            }

                        }).execute(new Void[0]);

                    } else {
                        // close progress dialog
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        TrialChecker.showTrialNotice(MainActivity.this);
                    }
                }

                @Override
                public void onRemoteError(Exception err) {
                    // close progress dialog
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    TrialChecker.showTrialNotice(MainActivity.this);
                }
            }

            ).execute(new Void[0]);
        } catch (Exception err) {
            // close progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            TrialChecker.showTrialNotice(MainActivity.this);
        }
    }

    /**
     * Write the alarm pattern rows for one reminder id. Every repeat type deletes the reminder's
     * old rows first, so saving an edited reminder replaces its pattern instead of adding to it. A
     * repeatType outside 0..5 leaves the existing rows untouched.
     */
    public void createAlarms(Reminder reminder, long dbId) {
        db = dbHelper.getWritableDatabase();

        // Create alarms in the alarm table according to the repetition type
        // Load date as calendar
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(reminder.date));

        // strip date and keep only the whole day
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        c.set(Calendar.MONTH, date.get(Calendar.MONTH));
        c.set(Calendar.YEAR, date.get(Calendar.YEAR));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Midnight of the reminder's start day. It is stored as the start column and is the base
        // for the daily and weekly modulo tests in queryEventsForDay.
        Long dateWithoutTime = c.getTimeInMillis();

        // if daylight saving time is active, add the DST offset to the
        // calculated time
        final TimeZone tz = c.getTimeZone();
        final boolean daylight = tz.inDaylightTime(new Date(dateWithoutTime));

        // Must match the DST shift in queryEventsForDay, or the day differences there stop being
        // exact multiples of the interval.
        if (daylight) {
            dateWithoutTime = dateWithoutTime + tz.getDSTSavings();
        }

        switch (reminder.repeatType) {
            // Single date: the exact day, 0-based month and year. The interval and start columns
            // stay NULL, so only the date-equality clause of the query can match this row.
            case 0: // Single/once
                ContentValues recordSingle = new ContentValues();
                recordSingle.put(AlarmTable.reminderIdColumn, dbId);
                // calculate pattern
                recordSingle.put(AlarmTable.repDayColumn, date.get(Calendar.DAY_OF_MONTH));
                recordSingle.put(AlarmTable.repMonthColumn, date.get(Calendar.MONTH));
                recordSingle.put(AlarmTable.repYearColumn, date.get(Calendar.YEAR));
                recordSingle.putNull(AlarmTable.repWeekColumn);
                recordSingle.putNull(AlarmTable.repWeekdayColumn);
                recordSingle.putNull(AlarmTable.repIntervalColumn);
                recordSingle.put(AlarmTable.repYearStartColumn, dateWithoutTime);
                recordSingle.putNull(AlarmTable.repStartColumn);
                recordSingle.put(AlarmTable.repEndColumn, reminder.dateTo);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);
                // write into db
                db.insert(AlarmTable.tableName, null, recordSingle);
                break;
            case 1: // Daily
                ContentValues valuesDaily = new ContentValues();
                valuesDaily.put(AlarmTable.reminderIdColumn, dbId);
                // calculate pattern
                valuesDaily.put(AlarmTable.repDayColumn, "X");
                valuesDaily.putNull(AlarmTable.repMonthColumn);
                valuesDaily.putNull(AlarmTable.repYearColumn);
                valuesDaily.putNull(AlarmTable.repWeekColumn);
                valuesDaily.putNull(AlarmTable.repWeekdayColumn);
                // The interval is in seconds, one day per step plus the skipped days. Appending
                // "000" turns it into milliseconds. Example: repeatTimes 2 gives 86400 * 3 =
                // 259200, stored as "259200000", so a match occurs every third day.
                long intervalSeconds = 86400 * (reminder.repeatTimes + 1);
                valuesDaily.put(AlarmTable.repIntervalColumn, intervalSeconds + "000");
                valuesDaily.put(AlarmTable.repYearStartColumn, dateWithoutTime);
                valuesDaily.putNull(AlarmTable.repStartColumn);
                valuesDaily.put(AlarmTable.repEndColumn, reminder.dateTo);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);
                // write into db
                db.insert(AlarmTable.tableName, null, valuesDaily);
                break;
            // Weekly: one row per selected weekday, each anchored on its own first occurrence
            // within the seven days starting at the reminder's start day. A reminder with no
            // weekday flags set gets no rows at all.
            case 2: // Weekly

                // seven day counter, starting with current date
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(c.getTimeInMillis());
                // The same ContentValues is reused for every inserted row. The per-day fields are
                // overwritten before each insert, and the old rows are deleted once, before the
                // loop, so every selected day survives.
                ContentValues valuesWeekly = new ContentValues();
                // calculate pattern
                valuesWeekly.put(AlarmTable.reminderIdColumn, dbId);
                valuesWeekly.put(AlarmTable.repDayColumn, "X");
                valuesWeekly.putNull(AlarmTable.repMonthColumn);
                valuesWeekly.putNull(AlarmTable.repYearColumn);
                valuesWeekly.putNull(AlarmTable.repWeekColumn);
                valuesWeekly.putNull(AlarmTable.repWeekdayColumn);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);

                // iterate through the days of the week, commence with the
                // beginning of the event record
                for (int i = 1; i < 8; i++) {
                    // check if monday and if repeats on mondays is true then
                    // add entry
                    if ((current.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && reminder.repeatMonday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY && reminder.repeatTuesday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && reminder.repeatWednesday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && reminder.repeatThursday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && reminder.repeatFriday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && reminder.repeatSaturday == 1)
                            || (current.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && reminder.repeatSunday == 1)) {
                        // One week in seconds times the step, again made into milliseconds by the
                        // "000" suffix. Example: repeatTimes 1 gives 604800 * 2 = 1209600, stored
                        // as "1209600000", so the day matches every other week.
                        long intervalSecondsWeekly = 604800 * (reminder.repeatTimes + 1);
                        // fill interval column and write into db
                        // convert interval to millis and add '000' to get the
                        // big int representation
                        valuesWeekly.put(AlarmTable.repIntervalColumn,
                                intervalSecondsWeekly + "000");
                        // Each day gets its own DST shift, as queryEventsForDay gives it.
                        valuesWeekly.put(AlarmTable.repYearStartColumn, current.getTimeInMillis()
                                + (tz.inDaylightTime(current.getTime()) ? tz.getDSTSavings() : 0));
                        valuesWeekly.putNull(AlarmTable.repStartColumn);
                        valuesWeekly.put(AlarmTable.repEndColumn, reminder.dateTo);
                        // write pattern
                        db.insert(AlarmTable.tableName, null, valuesWeekly);
                    }

                    // go to next day
                    current.add(Calendar.DAY_OF_YEAR, 1);
                }

                break;
            // Monthly: the day of month is fixed and the month column is 'X'. The interval counts
            // months.
            case 3: // Monthly
                ContentValues valuesMonthly = new ContentValues();
                valuesMonthly.put(AlarmTable.reminderIdColumn, dbId);
                // calculate pattern
                valuesMonthly.put(AlarmTable.repDayColumn, date.get(Calendar.DAY_OF_MONTH));
                valuesMonthly.put(AlarmTable.repMonthColumn, "X");
                valuesMonthly.putNull(AlarmTable.repYearColumn);
                valuesMonthly.putNull(AlarmTable.repWeekColumn);
                valuesMonthly.putNull(AlarmTable.repWeekdayColumn);
                // interval in months
                long intervalMonths = reminder.repeatTimes + 1;
                // Start is stored as a month index, year * 12 + 0-based month. Example: March 2024
                // gives 2024 * 12 + 2 = 24290. The query matches when (year*12+month - 24290) is
                // divisible by the interval.
                int mStart = date.get(Calendar.YEAR) * 12;
                long mStartLong = date.get(Calendar.MONTH) + mStart;
                valuesMonthly.put(AlarmTable.repIntervalColumn, intervalMonths);
                valuesMonthly.put(AlarmTable.repYearStartColumn, dateWithoutTime);
                valuesMonthly.put(AlarmTable.repStartColumn, mStartLong);
                valuesMonthly.put(AlarmTable.repEndColumn, reminder.dateTo);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);
                // write into db
                db.insert(AlarmTable.tableName, null, valuesMonthly);
                break;
            // Weekday monthly: only the week number and the weekday are stored. Day, month, year
            // and interval stay NULL.
            case 4: // Weekday Monthly
                ContentValues valuesExactDateWeekly = new ContentValues();
                // calculate pattern
                valuesExactDateWeekly.put(AlarmTable.reminderIdColumn, dbId);
                valuesExactDateWeekly.putNull(AlarmTable.repDayColumn);
                valuesExactDateWeekly.putNull(AlarmTable.repMonthColumn);
                valuesExactDateWeekly.putNull(AlarmTable.repYearColumn);
                // week of month and weekday
                valuesExactDateWeekly.put(AlarmTable.repWeekColumn, reminder.repeatTimes + 1);
                // For this type repeatTimes + 1 is the week number that is stored, not an
                // interval. The weekday is the Calendar DAY_OF_WEEK of the start date, 1 = Sunday
                // to 7 = Saturday.
                valuesExactDateWeekly.put(AlarmTable.repWeekdayColumn,
                        date.get(Calendar.DAY_OF_WEEK));
                valuesExactDateWeekly.putNull(AlarmTable.repIntervalColumn);
                valuesExactDateWeekly.put(AlarmTable.repYearStartColumn, dateWithoutTime);
                valuesExactDateWeekly.putNull(AlarmTable.repStartColumn);
                valuesExactDateWeekly.put(AlarmTable.repEndColumn, reminder.dateTo);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);
                // write into db
                db.insert(AlarmTable.tableName, null, valuesExactDateWeekly);
                break;
            // Yearly: the day and 0-based month are fixed and the year column is 'X'. The interval
            // counts years.
            case 5: // Yearly
                ContentValues valuesExactDateYearly = new ContentValues();
                // calculate pattern
                valuesExactDateYearly.put(AlarmTable.reminderIdColumn, dbId);
                valuesExactDateYearly.put(AlarmTable.repDayColumn, date.get(Calendar.DAY_OF_MONTH));
                valuesExactDateYearly.put(AlarmTable.repMonthColumn, date.get(Calendar.MONTH));
                valuesExactDateYearly.put(AlarmTable.repYearColumn, "X");
                valuesExactDateYearly.putNull(AlarmTable.repWeekColumn);
                valuesExactDateYearly.putNull(AlarmTable.repWeekdayColumn);
                long intervalYears = reminder.repeatTimes + 1;
                valuesExactDateYearly.put(AlarmTable.repIntervalColumn, intervalYears);
                valuesExactDateYearly.put(AlarmTable.repYearStartColumn, dateWithoutTime);
                // Start year for the (year - start) modulo test in the query. Example: a start in
                // 2022 with interval 2 matches 2022, 2024 and 2026.
                valuesExactDateYearly.put(AlarmTable.repStartColumn, date.get(Calendar.YEAR));
                valuesExactDateYearly.put(AlarmTable.repEndColumn, reminder.dateTo);
                // delete old pattern
                db.delete(AlarmTable.tableName, AlarmTable.reminderIdColumn + " = " + dbId, null);
                // write into db
                db.insert(AlarmTable.tableName, null, valuesExactDateYearly);
                break;
            default:
                break;
        }

        // This toast and the rescheduling below run for every repeat type. The reminder's existing
        // alarm is cancelled before all alarms are rescheduled from the updated tables.
        MyApp.showToast(this, R.string.msgSaved, Toast.LENGTH_LONG);

        // reschedule alarms
        AgendaScheduler agendaSched = new AgendaScheduler(this);
        // first cancel any existing alarm
        agendaSched.cancelReminder((int) dbId);

        // then reschedule all alarms
        agendaSched.rescheduleAll(2, db);

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Copy the selected date into the selected* fields and swap in that day's cursor. It must run
     * before updateCalendarViews, which reads those fields and the cursor count.
     * CursorAdapter.changeCursor closes the previous cursor.
     */
    public void reloadEvents() {
        // refresh selected date
        selectedDay = selectedDate.get(Calendar.DAY_OF_MONTH);
        selectedMonth = selectedDate.get(Calendar.MONTH);
        selectedYear = selectedDate.get(Calendar.YEAR);
        selectedWeekday = selectedDate.get(Calendar.DAY_OF_WEEK);
        selectedWeekOfMonth = selectedDate.get(Calendar.WEEK_OF_MONTH);
        // reload events for chosen date
        cursor = queryEventsForDay(selectedDay, selectedMonth, selectedYear,
                selectedWeekday, selectedWeekOfMonth, db);
        // put the selected date in the shared settings file
        prefs.edit().putString("eDate", String.valueOf(selectedDate.getTimeInMillis())).apply();
        // refresh the listAdapter
        listAdapter.changeCursor(cursor);
    }

    public void updateCalendarViews() {
        // selected date without time
        Calendar selectedDayStart = Calendar.getInstance();
        selectedDayStart.set(Calendar.YEAR, selectedYear);
        selectedDayStart.set(Calendar.MONTH, selectedMonth);
        selectedDayStart.set(Calendar.DAY_OF_MONTH, selectedDay);
        selectedDayStart.set(Calendar.HOUR_OF_DAY, 0);
        selectedDayStart.set(Calendar.MINUTE, 0);
        selectedDayStart.set(Calendar.SECOND, 0);
        selectedDayStart.set(Calendar.MILLISECOND, 0);
        // getWeekStart mutates selectedDayStart, so from here on it holds the first day shown in
        // the grid, not the selected day.
        final Calendar weekStart = getWeekStart(selectedDayStart);
        // update lower grid view
        calendarAdapter = new CalendarAdapter(this, selectedDay, selectedMonth, selectedYear,
                weekStart, db);
        calendarGrid.setAdapter(calendarAdapter);
        TextView currentMonth = (TextView) findViewById(R.id.txtMonth);
        currentMonth.setText(MyApp.getDateName(selectedMonth, 1, this) + " " + selectedYear);
        // For "zh" the month and day captions are replaced by the MyApp.formatDateText forms.
        if (MyApp.languageCode.equals("zh"))
            currentMonth.setText(MyApp.formatDateText(1, selectedDay, selectedMonth, selectedYear,
                    selectedWeekday, this));

        TextView dayNumber = (TextView) findViewById(R.id.txtDay);
        dayNumber.setText(MyApp.getDateName(selectedWeekday, 3, this) + " - " + selectedDay + " "
                + MyApp.getDateName(selectedMonth, 1, this) + " " + selectedYear);
        if (MyApp.languageCode.equals("zh"))
            dayNumber.setText(MyApp.formatDateText(2, selectedDay, selectedMonth, selectedYear,
                    selectedWeekday, this));

        TextView nrAlarms = (TextView) findViewById(R.id.txtNrAlarms);
        // The count appears in parentheses only when the selected day has at least one event,
        // otherwise the caption is blank.
        if (cursor.getCount() > 0) {
            nrAlarms.setText("(" + cursor.getCount() + ")");
        } else {
            nrAlarms.setText("");
        }
    }

    /***
     * Go back to today's date
     */
    public void goToToday() {
        // today's date
        selectedDate = Calendar.getInstance();
        reloadEvents();
        updateCalendarViews();
    }

    /***
     * Check backup due date and show Toast if required
     */
    public void checkBackupDue() {
        // "x" marks a first run. The current day is stored and no reminder is shown that time.
        String lastBackup = prefs.getString("lastbackup", "x");

        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
        Long today = mCal.getTimeInMillis();

        if (lastBackup.equals("x")) {
            lastBackup = today.toString();
            prefs.edit().putString("lastbackup", String.valueOf(today)).apply();
        }

        // visual notice if 14 days or more since the last backup
        Long lastBackupMills = Long.parseLong(lastBackup);

        // 1209600000 ms = 14 * 86400000, fourteen days between midnights. The stored date is then
        // reset, so the toast appears at most once per fourteen days.
        if (today - lastBackupMills >= 1209600000L) {
            MyApp.showToast(this, R.string.msgBackupData, Toast.LENGTH_LONG);
            MyApp.showToast(this, R.string.msgBackupData, Toast.LENGTH_LONG);
            // update the last backup date, to remind again after another 14 days
            prefs.edit().putString("lastbackup", String.valueOf(today)).apply();
        }
    }

    /**
     * The database and cursor are closed before the backup activity starts. They are then reopened
     * and the list reloaded, so the adapter never keeps a closed cursor.
     */
    public void startDropboxBackup() {
        // close the db connection before backing up data
        db.close();
        cursor.close();
        startActivity(new Intent(this, DbxUserActivity.class));
        db = dbHelper.getWritableDatabase();
        reloadEvents();
        listAdapter.changeCursor(cursor);
        updateCalendarViews();
    }

    /***
     * Commands to be run after the return of a new activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if user data has changed, reloadEvents

        switch (resultCode) {
            // A RESULT_OK reply must carry a "values" bundle holding a "reminder" parcelable.
            // requestCode 1 comes from the add button and 2 from opening an existing reminder.
            case Activity.RESULT_OK:
                // get message data
                Bundle b = data.getBundleExtra("values");
                Reminder r = b.getParcelable("reminder");

                switch (requestCode) {
                    case 1:
                        // add new event
                        lastId = saveReminder(1, r);
                        break;
                    case 2:
                        // edit existing event
                        lastId = saveReminder(2, r);
                        break;
                }

                // create alarms
                createAlarms(r, lastId);
                // Alarm rows are rebuilt with the id just saved, for both new and edited
                // reminders.
                reloadEvents();
                updateCalendarViews();
                break;
            case Activity.RESULT_CANCELED:
                // do nothing
                break;
        }
    }

    /*** Process context menu acts */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Item ids 1 cut, 2 copy and 3 paste match those added in onCreateContextMenu. Clipboard
        // ids are stored as strings, "0" meaning empty.
        switch (item.getItemId()) {
            // Cut and copy are mutually exclusive: setting one clears the other.
            case 1:
                // call cut method
                AdapterView.AdapterContextMenuInfo cutMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                long cutId = listView.getItemIdAtPosition(cutMenuInfo.position);
                // save the id in the preferences as cutId
                prefs.edit().putString("cutId", String.valueOf(cutId)).apply();
                // reset copy
                prefs.edit().putString("copyId", "0").apply();
                return true;
            case 2:
                // call copy method
                AdapterView.AdapterContextMenuInfo copyMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                long copyId = listView.getItemIdAtPosition(copyMenuInfo.position);
                // save the id in the preferences as copyId
                prefs.edit().putString("copyId", String.valueOf(copyId)).apply();
                // reset cut
                prefs.edit().putString("cutId", "0").apply();
                return true;
            case 3:
                // paste event from cut or copy
                long cutIdStored = Long.parseLong(prefs.getString("cutId", "0"));
                // Because cut and copy clear each other, at most one of the two paste calls below
                // runs.
                long copyIdStored = Long.parseLong(prefs.getString("copyId", "0"));
                // check edit mode
                if (cutIdStored > 0)
                    pasteReminder(1, cutIdStored);
                if (copyIdStored > 0)
                    pasteReminder(2, copyIdStored);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /*** Called before the first time the activity UI is created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // find toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // set toolbar as activity action bar
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        // find list
        listView = (ListView) findViewById(R.id.list);
        // addition fab
        addFab = (FloatingActionButton) findViewById(R.id.fab);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if a backup is due
                checkBackupDue();

                // pass the current selected date to the
                // edit activity values bundle
                Bundle values = new Bundle();
                values.putInt("day", selectedDay);
                values.putInt("month", selectedMonth);
                values.putInt("year", selectedYear);
                // create call edit activity
                Intent i = new Intent(MainActivity.this, EditActivity.class);
                // put the values bundle into the event intent
                i.putExtras(values);
                // start the edit activity for result
                startActivityForResult(i, 1);
            }
        });
        // search toolbar
        searchToolbar = (Toolbar) findViewById(R.id.toolbar_search);
        searchToolbar.setVisibility(View.GONE);
        // search toolbar objects
        searchExitIcon = (ImageView) findViewById(R.id.actionSearchExit);
        searchNextIcon = (ImageView) findViewById(R.id.actionSearchNext);
        searchPrevIcon = (ImageView) findViewById(R.id.actionSearchPrev);
        searchEdit = (EditText) findViewById(R.id.editSearch);
        // do not open the input pad by default
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // search toolbar actions
        // Exit button
        searchExitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close the toolbar
                searchToolbar.setVisibility(View.GONE);
                // hide soft keyboard
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        });

        // Next button
        searchNextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a hint instead of starting a search. The direction 1
                // searches from the day after the selected day.
                if (!searchEdit.getText().toString().equals("")) {
                    // close soft keyboard
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // create asynch task
                    final SearchTask task = new SearchTask(MainActivity.this);
                    // execute task
                    task.execute(new Integer[]{1});

                    // cancel task after 15 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The search is cancelled after 15 seconds if it is still running.
                            // searchState is then still 2, so the not-found toast is shown.
                            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                                task.cancel(true);
                            }
                        }
                    }, 15000L);
                } else {
                    MyApp.showToast(getBaseContext(), R.string.msgEnterText, Toast.LENGTH_LONG);
                }
            }
        });

        // Previous date
        searchPrevIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchEdit.getText().toString().equals("")) {
                    // close soft keyboard
                    InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
                            INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // create asynch task
                    final SearchTask task = new SearchTask(MainActivity.this);
                    // execute task
                    task.execute(new Integer[]{-1});

                    // cancel task after 15 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                                task.cancel(true);
                            }
                        }
                    }, 15000L);
                } else {
                    MyApp.showToast(getBaseContext(), R.string.msgEnterText, Toast.LENGTH_LONG);
                }
            }
        });

        // make this activity current
        currentActivity = this;

        // Load preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // show signed key installed message
        if (MyApp.isSignatureValid(this) && prefs.getBoolean("showKeyInstalled", true)) {
            MyApp.showKeyInstalledDialog(this);
        }

        // check expiry
        if (MyApp.premiumUnlocked) {
            // Only when MyApp.premiumUnlocked is set does the toolbar show the trial subtitle and
            // the expiry check run. If already expired, the activity finishes before the local
            // setup below.
            toolbar.setSubtitle(R.string.trialVersion);
            if (TrialChecker.isExpired(this)) {
                startActivity(new Intent(this, ExpiredActivity.class));
                finish();
            } else {
                checkLicense(this);
            }
        }

        // initialize cutId and copyId data in the preferences
        prefs.edit().putString("cutId", "0").apply();
        // The clipboard ids are reset on every create, so a cut or copy does not survive the
        // activity being recreated.
        prefs.edit().putString("copyId", "0").apply();

        // open database
        db = dbHelper.getWritableDatabase();

        // initialise alarm scheduling
        new AgendaScheduler(this).scheduleDailyAlarm();

        // Check if we have a selected date, otherwise store current date
        if (selectedDate == null) {
            // today's date
            selectedDate = Calendar.getInstance();
            // selectedDate is null on a fresh instance, so the view opens on today at midnight.
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);
        }

        // Calculate calendar column widths - assuming 7 columns
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidthPixels = metrics.widthPixels;
        int screenHeightPixels = metrics.heightPixels;
        // Seven equal columns for the grids. Example: 1080 px wide gives 154 px columns and
        // MyApp.cellHeight 120.
        MyApp.cellWidth = screenWidthPixels / 7;
        MyApp.cellHeight = screenWidthPixels / 9;
        final String logMessage = "col" + MyApp.cellWidth + " " + screenWidthPixels + "x"
                + screenHeightPixels + " d" + getResources().getDisplayMetrics().density;
        Log.i("EVO", logMessage);

        // find header views
        headerGrid = (GridView) findViewById(R.id.gridHeader);
        // set column width from shared constant MyApp.cellWidth
        headerGrid.setColumnWidth(MyApp.cellWidth);
        headerGrid.setVerticalSpacing(1);
        headerGrid.setHorizontalSpacing(1);
        headerGrid.setStretchMode(GridView.NO_STRETCH);
        headerGrid.setNumColumns(7);
        headerGrid.setBackgroundColor(ContextCompat.getColor(this, R.color.CellPadding));
        headerGrid.setGravity(Gravity.CENTER);
        // set header height to cell height / 2
        ViewGroup.LayoutParams lp = headerGrid.getLayoutParams();
        lp.width = screenWidthPixels;
        // The header row is half a column width high. Example: 1080 / 7 / 2 = 77 px.
        lp.height = screenWidthPixels / 7 / 2;
        headerGrid.setLayoutParams(lp);
        // Reorder header views if setting of first day of week is active
        firstDayOfWeek = Integer.parseInt(prefs.getString("firstweekday", "1")) + 1;

        // The setting is stored 0-based, and + 1 makes it a Calendar DAY_OF_WEEK value. The
        // default "1" gives 2, so the first column is Monday.
        String[] stringArray = getResources().getStringArray(R.array.WeekDays);

        ArrayAdapter<String> adapter;

        // With 2 as the first day, the weekday names are rotated by one: element 1 comes first and
        // element 0 wraps to the end. Any other value keeps the resource order.
        if (firstDayOfWeek == 2) {
            String[] rotatedDays = new String[stringArray.length];
            // copy to the second array
            int k = 1;
            for (int i = 0; i <= stringArray.length - 1; i++) {
                // replace k with 0 if a whole week is completed
                if (k > stringArray.length - 1) {
                    // Wrap to the start of the array once past the last element.
                    k = 0;
                }
                rotatedDays[i] = stringArray[k];
                k++;
            }
            // update adapter
            adapter = new ArrayAdapter<String>(this, R.layout.grid_header, rotatedDays);
        } else {
            // revert to default order
            adapter = new ArrayAdapter<String>(this, R.layout.grid_header, stringArray);
        }

        headerGrid.setAdapter(adapter);

        // find calendar views
        calendarGrid = (GridView) findViewById(R.id.gridCalendar);
        // set column width from shared constant MyApp.cellWidth
        calendarGrid.setColumnWidth(MyApp.cellWidth);
        calendarGrid.setVerticalSpacing(1);
        calendarGrid.setHorizontalSpacing(1);
        calendarGrid.setStretchMode(GridView.NO_STRETCH);
        calendarGrid.setNumColumns(7);
        calendarGrid.setBackgroundColor(ContextCompat.getColor(this, R.color.CellPadding));
        // set height
        ViewGroup.LayoutParams lp2 = calendarGrid.getLayoutParams();
        lp2.width = screenWidthPixels;
        // Six rows of width / 9 plus 1 px spacing per row. Example: 1080 px gives 120 * 6 + 6 =
        // 726 px.
        lp2.height = (screenWidthPixels / 9) * 6 + 6;
        calendarGrid.setLayoutParams(lp2);

        // find list views
        listAdapter = new EventCursorAdapter(this, R.layout.list_row, cursor, listColumns, listViewIds, 1);
        // The adapter starts with a null cursor. reloadEvents below supplies the first real one,
        // which is why db and selectedDate have to be set before that call.
        listView.setAdapter(listAdapter);
        listView.setDivider(new ColorDrawable(0xFF94B8FF));
        listView.setDividerHeight(1);
        listView.setEmptyView(findViewById(R.id.list_empty));
        // reload events and update calendar for initial activity invoking
        reloadEvents();
        updateCalendarViews();

        // open the reminder passed in the intent extras, if any
        if (getIntent().getExtras() != null) {
            // Bundle.getInt yields 0 when "id_slider" is absent. The editor opens only if
            // loadReminder finds a row.
            Reminder r = loadReminder(getIntent().getExtras().getInt("id_slider"), db);
            if (r != null) {
                // create the edit bundle with the extracted data from db
                final Bundle values = new Bundle();
                values.putParcelable("values", r);
                // create intent
                Intent i = new Intent(MainActivity.this, EditActivity.class);
                // put the values bundle into the event intent
                i.putExtras(values);
                // start the edit activity for result
                startActivityForResult(i, 2);
            }
        }
        // OnItemClickListener opens reminder edit activity
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                // reset the selected date background
                v.setBackgroundResource(0);
                // load the reminder data from the database
                Reminder r = loadReminder((int) id, db);
                if (r != null) {
                    // create the edit bundle with the extracted data from db
                    final Bundle values = new Bundle();
                    values.putParcelable("values", r);
                    // create intent
                    Intent i = new Intent(MainActivity.this, EditActivity.class);
                    // put the values bundle into the event intent
                    i.putExtras(values);
                    // start the edit activity for result
                    startActivityForResult(i, 2);
                }
            }
        });

        // calendar item click - change day
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                // get day, month and year from the grid item's tag
                String[] dateParts = v.getTag().toString().split("-");
                // The cell tag has the form "year-month-day" with a 0-based month, since it is
                // written straight into Calendar.MONTH.
                int year = Integer.parseInt(dateParts[0]);
                int month = Integer.parseInt(dateParts[1]);
                int day = Integer.parseInt(dateParts[2]);

                // update selected date values
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month);
                selectedDate.set(Calendar.DAY_OF_MONTH, day);
                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                selectedDate.set(Calendar.MINUTE, 0);
                selectedDate.set(Calendar.SECOND, 0);
                selectedDate.set(Calendar.MILLISECOND, 0);

                // reload events
                reloadEvents();
                // update calendar
                updateCalendarViews();
            }
        });

        // swipe listener moving month or year
        calendarGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public boolean onSwipeUp() {
                // move a year forward
                selectedDate.set(Calendar.DATE, 1);
                // Each swipe first moves the selection to the 1st, so the new month or year always
                // opens on its first day. Up and down move a year, left and right a month.
                selectedDate.add(Calendar.YEAR, 1);
                reloadEvents();
                updateCalendarViews();
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                selectedDate.set(Calendar.DATE, 1);
                selectedDate.add(Calendar.MONTH, -1);
                reloadEvents();
                updateCalendarViews();
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                selectedDate.set(Calendar.DATE, 1);
                selectedDate.add(Calendar.MONTH, 1);
                reloadEvents();
                updateCalendarViews();
                return true;
            }

            @Override
            public boolean onSwipeDown() {
                // move a year back
                selectedDate.set(Calendar.DATE, 1);
                selectedDate.add(Calendar.YEAR, -1);
                reloadEvents();
                updateCalendarViews();
                return true;
            }
        });

        // Find buttons and add onclick listener
        ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
        ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, EventsActivity.class);
                startActivity(i);
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false lets the system go on to open the context menu just registered
                // for the list.
                registerForContextMenu(listView);
                return false;
            }
        });
        // Context menu on empty list (paste only) - in a linear layout which
        // contains the list
        emptyLayout = (LinearLayout) findViewById(R.id.list_empty);
        emptyLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                registerForContextMenu(emptyLayout);
                return false;
            }
        });
        // Context menu on the list layout
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        listLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                registerForContextMenu(listLayout);
                return false;
            }
        });
    }

    /*** Setup a context menu to be shown on long click of items in listView */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.ctx_menu_title);

        // Cut and copy are offered only on list rows. The empty view and the list layout get only
        // paste.
        if (v.getId() == R.id.list) {
            menu.add(0, 1, 0, R.string.ctx_menu_cut);
        }
        if (v.getId() == R.id.list) {
            menu.add(0, 2, 0, R.string.ctx_menu_copy);
        }

        // only add paste option, if cutId or copyId is greater than 0
        long cutId = Long.parseLong(prefs.getString("cutId", "0"));
        long copyId = Long.parseLong(prefs.getString("copyId", "0"));
        if (cutId > 0 || copyId > 0) {
            // The guard keeps paste from being added twice to the same menu.
            if (menu.findItem(3) == null)
                menu.add(0, 3, 0, R.string.ctx_menu_paste);
        }
    }

    /*** Load menu xml into overflow menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate menu
        this.getMenuInflater().inflate(R.menu.main, menu);
        // hide download menu option unless the flag is set
        final MenuItem downItem = menu.findItem(R.id.action_main_download);
        // The download item stays visible only when MyApp.premiumUnlocked is set.
        if (!MyApp.premiumUnlocked) {
            downItem.setVisible(false);
        }
        // hide unlock menu item if application is signed
        final MenuItem keyItem = menu.findItem(R.id.action_main_unlock);
        if (MyApp.isSignatureValid(this)) {
            keyItem.setVisible(false);
        }
        // locate MenuItem with ShareActionProvider
        final MenuItem shareItem = menu.findItem(R.id.action_main_share);

        // attach share to action bar
        shareProvider = new ShareActionProvider(this);
        // The share text is fixed when the menu is created.
        shareProvider.setShareIntent(createShareIntent());
        MenuItemCompat.setActionProvider(shareItem, shareProvider);

        return true;
    }

    /*** Perform any final cleanup before an activity is destroyed. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The day cursor is closed before the database it belongs to.
        cursor.close();
        db.close();
    }

    /*** Capture key-up events */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        // back key triggers onBackPressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is handled here on key-up, and the event is then still passed to the
            // superclass.
            onBackPressed();
        }
        return super.onKeyUp(keyCode, e);
    }

    /*** Create menu on presses */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action items
        switch (item.getItemId()) {
            case R.id.action_main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_main_search:
                // show search toolbar
                searchToolbar.setVisibility(View.VISIBLE);
                // show input pad
                searchEdit.requestFocus();
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                return true;
            case R.id.action_main_videoguide:
                // open Youtube link in browser
                String ytLink = getResources().getString(R.string.youtubeLink);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ytLink)));
                return true;
            case R.id.action_main_translate:
                // open link in browser
                String translationLink = getResources().getString(R.string.translationsLink);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(translationLink)));
                return true;
            case R.id.action_main_backup:
                // backup data: dropbox
                if (MyApp.isSignatureValid(this)) {
                    // Backup is offered only when MyApp.isSignatureValid holds, otherwise the
                    // limited-version dialog is shown.
                    startDropboxBackup();
                } else {
                    MyApp.showLimitedVersionDialog(this);
                }
                return true;
            case R.id.action_main_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_main_about:
                startActivity(new Intent(this, InfoActivity.class));
                return true;
            // The app-store link is used when the MyApp.vendingPackageName package is installed,
            // otherwise the browser link.
            case R.id.action_main_download:
                // open download link, check if Google Play is installed
                String paidLink = MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName) ?
                        getResources().getString(R.string.fullVerLinkAppGoogle)
                        : getResources().getString(R.string.fullVerLinkGoogleBrowser);
                // open link in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(paidLink)));
                return true;
            case R.id.action_main_unlock:
                // open the unlock link, check if Play is installed
                String keyLink = MyApp.isAppInstalled(getBaseContext(), MyApp.vendingPackageName) ?
                        getResources().getString(R.string.fullVerKeyLinkAppGoogle)
                        : getResources().getString(R.string.fullVerKeyLinkGoogleBrowser);
                // show the link
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(keyLink)));
                return true;
            case R.id.action_main_contacts:
                // Create e-mail to developer
                String osVersion = Build.VERSION.RELEASE;

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                String keyCode = MyApp.isSignatureValid(this) ? "k" : "";
                // The subject carries app version, device maker and model, Android release, and
                // "k" when the signature is valid.
                String devMsg = "v" + MyApp.appVersionName + " " + manufacturer + " " + model
                        + " a" + osVersion + keyCode;

                // intent
                Intent docIntent = new Intent(android.content.Intent.ACTION_SEND);
                // set the type
                docIntent.setType("message/rfc822");
                // add recipient
                docIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.infoEmail)});
                // add subject
                docIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.app_name) + " " + devMsg);
                startActivity(Intent.createChooser(docIntent, null));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* Refresh views */
    @Override
    protected void onResume() {
        super.onResume();
        // refresh preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // reload events
        reloadEvents();
        // Preferences are reloaded first, so the view reflects changes made in SettingsActivity.
        updateCalendarViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*** Auxiliary class holding the asynch search task */
    private class SearchTask extends AsyncTask {

        /*** Search state: 1 found, 2 not found, 3 interrupted */
        private int searchState = 0;
        public Cursor foundCursor = null;
        /**
         * The terms are read once, when the task is created, and split on whitespace. Leading
         * whitespace yields an empty first term, which the search skips.
         */
        String[] searchTerms = searchEdit.getText().toString().split("\\s+");

        private ProgressDialog progressDialog;
        public SearchTask selfTask;

        /*** Constructor: ProgressDialog configuration. */
        public SearchTask(MainActivity mainActivity) {
            progressDialog = new ProgressDialog(mainActivity);
            selfTask = this;
        }

        /***
         * Executed in the called thread. Parameter is the direction, either 1 or -1
         * meaning that we search forward or backward
         */
        protected Void search(Integer... direction) {

            // The state starts as not found. It becomes 1 on a match, or 3 when the dialog is
            // cancelled.
            searchState = 2;
            // search in month days for words similar to searchEdit
            // start from current date and move day by day forwards or backwards
            Calendar d = Calendar.getInstance();
            // assign date values from selectedDate
            d.set(Calendar.YEAR, selectedYear);
            d.set(Calendar.MONTH, selectedMonth);
            d.set(Calendar.DAY_OF_MONTH, selectedDay);
            d.set(Calendar.HOUR_OF_DAY, 0);
            d.set(Calendar.MINUTE, 0);
            d.set(Calendar.SECOND, 0);
            d.set(Calendar.MILLISECOND, 0);

            // set initial direction - next day
            d.add(Calendar.DAY_OF_YEAR, direction[0]);

            // search day by day until found, cancelled or the loop limit
            // is reached
            int loopCount = 0;
            // Walks one day per step, up to 1,000,000 days, until a match or a cancel. A match
            // calls cancel(true), which ends this loop through isCancelled().
            while (loopCount < 1000000 && !isCancelled()) {

                // Uses the same per-day query as the list, so a search finds exactly the days the
                // list would show.
                foundCursor = queryEventsForDay(d.get(Calendar.DAY_OF_MONTH),
                        d.get(Calendar.MONTH), d.get(Calendar.YEAR),
                        d.get(Calendar.DAY_OF_WEEK),
                        d.get(Calendar.WEEK_OF_MONTH), db);
                // search only if there are events for the day
                if (foundCursor != null) {
                    // move to first event
                    foundCursor.moveToFirst();
                    // for every day loop through all its events and search for
                    // the search items in the cursor (event messages)
                    for (int i = 0; i < foundCursor.getCount(); i++) {

                        // get message
                        final String msg = foundCursor.getString(foundCursor
                                .getColumnIndex(Reminder.ReminderColumns.columnMessage));

                        // split search terms and search in message
                        for (String s : searchTerms) {
                            // Matching is a case-insensitive substring test, and any single term
                            // is enough.
                            if (!s.isEmpty() && msg.toLowerCase().contains(s.toLowerCase())) {
                                // selectedDate is moved to the matching day. The break leaves only
                                // the terms loop, so the day's remaining events are still read,
                                // but the selected day stays the same.
                                searchState = 1;
                                selectedDate.set(Calendar.YEAR, d.get(Calendar.YEAR));
                                selectedDate.set(Calendar.MONTH, d.get(Calendar.MONTH));
                                selectedDate.set(Calendar.DAY_OF_MONTH, d.get(Calendar.DAY_OF_MONTH));
                                selectedDate.set(Calendar.HOUR_OF_DAY, 0);
                                selectedDate.set(Calendar.MINUTE, 0);
                                selectedDate.set(Calendar.SECOND, 0);
                                selectedDate.set(Calendar.MILLISECOND, 0);
                                // stop searching
                                cancel(true);
                                // break foreach
                                break;
                            }
                        }
                        // move cursor an item forward
                        foundCursor.moveToNext();
                    }
                }
                // close the day's cursor
                if (foundCursor != null)
                    foundCursor.close();
                // next day
                d.add(Calendar.DAY_OF_YEAR, direction[0]);
                // After a match the day still advances once more. selectedDate has already been
                // set and is not changed again.
                loopCount++;
            }
            return null;
        }

        /*** Executed in the UI thread after execution */
        protected void onSearchFinished(Void result) {

            // Runs only when the loop ends without a cancel. After a match the task is cancelled,
            // so AsyncTask calls onCancelled instead of this.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // close cursor if still opened
            if (foundCursor != null)
                foundCursor.close();

            // message according to search state
            switch (searchState) {
                case 1:
                    // item found message
                    MyApp.showToast(getBaseContext(), R.string.msgEventFound, Toast.LENGTH_LONG);
                    break;
                case 2:
                    // item not found message
                    MyApp.showToast(getBaseContext(), R.string.msgEventNotFound, Toast.LENGTH_LONG);
                    break;
                case 3:
                    // search interrupted message
                    MyApp.showToast(getBaseContext(), R.string.msgSearchInterrupted, Toast.LENGTH_LONG);
                    break;
            }

            // reload events and update calendar
            reloadEvents();
            updateCalendarViews();
        }

        /*** Search thread calling and general configuration */
        @Override
        protected Object doInBackground(Object[] params) {
            return search((Integer[]) params);
        }

        /*** Executed when search is cancelled */
        @Override
        protected void onCancelled() {

            // Reached after a match, the 15-second timeout or the dialog being cancelled.
            // searchState tells the three apart for the toast.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // close cursor if still opened
            if (foundCursor != null)
                foundCursor.close();

            // message according to search state
            switch (searchState) {
                case 1:
                    // item found message
                    MyApp.showToast(getBaseContext(), R.string.msgEventFound, Toast.LENGTH_LONG);
                    break;
                case 2:
                    // item not found message
                    MyApp.showToast(getBaseContext(), R.string.msgEventNotFound, Toast.LENGTH_LONG);
                    break;
                case 3:
                    // search interrupted message
                    MyApp.showToast(getBaseContext(), R.string.msgSearchInterrupted, Toast.LENGTH_LONG);
                    break;
            }

            // reload events and update calendar
            reloadEvents();
            updateCalendarViews();
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is always null, since search returns nothing.
            onSearchFinished((Void) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setTitle(R.string.action_main_search);
            progressDialog.setMessage(getResources().getString(R.string.msgWaitPlease));
            // The dialog is cancelable here, unlike the license dialog, so the user can stop a
            // long search.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog marks the search as interrupted before the task is
                    // cancelled, so onCancelled shows the interrupted toast.
                    searchState = 3;
                    selfTask.cancel(true);
                }
            });
            progressDialog.show();
        }
    }
}
