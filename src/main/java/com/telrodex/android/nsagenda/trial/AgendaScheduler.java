/*
 * Builds the upcoming-events list that feeds the home-screen widget and arms, re-arms and cancels
 * reminder alarms through AlarmManager. getUpcomingEvents walks today and the next 30 days via
 * MainActivity.queryEventsForDay and encodes each event as a comma-separated row string.
 * rescheduleAll arms today's alarms and any pre-alarms that fall today, then re-arms the midnight
 * refresh alarm. Every alarm is a broadcast PendingIntent to AlarmReceiver keyed by request code,
 * where reminder id N uses code N and its pre-alarm uses N + 1000000. Scheduling and cancelling
 * must build the same code for a cancel to match.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

public class AgendaScheduler {
	/**
	 * Used for intents, system services, resources and the widget manager in every method, so it
	 * must stay valid for this object's lifetime.
	 */
	Context context;
	
	AgendaScheduler(Context ctx) {
		context = ctx;
		
	}
	
	/**
	 * Returns one string per event in date order, as "millis,reminderId,dayDivisor,monthDivisor",
	 * which EventsWidgetFactory.getViewAt splits on commas. On today only events still in the
	 * future are kept. The cursor for a day must contain the hour, minute and _id columns.
	 */
	public ArrayList<String> getUpcomingEvents(SQLiteDatabase db) {
		String s;
		int lastMonth = -1;
		boolean hasAddedToday = false;
		boolean hasAddedTomorrow = false;
		// Starts true, so when today and tomorrow have no events the month header appears only on
		// a month change. A today or tomorrow header sets it false, so the first later event
		// repeats the month header.
		boolean hasAddedMonth = true;
		Calendar cal = Calendar.getInstance();
		// Snapshot of "now", compared only with today's events.
		Long date = cal.getTimeInMillis();

		// List of events found
		ArrayList<String> itemList = new ArrayList<String>();

		// Today and the following 30 days
		for (int day = 1; day <= 31; day++) {
			// Select all events (if exist) for day in given period
			Cursor cur = MainActivity.queryEventsForDay(
					cal.get(Calendar.DATE),
					cal.get(Calendar.MONTH),
					cal.get(Calendar.YEAR),
					cal.get(Calendar.DAY_OF_WEEK),
					cal.get(Calendar.WEEK_OF_MONTH),
					db);
			if (cur != null) {
				cur.moveToFirst();
				// Loop through events and get all info
				for (int i = 0; i < cur.getCount(); i++) {

					// hh - mm	
					int i_hh = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnHour));		
					int i_mm = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnMinute));
					// id_reminder
					long i_id = cur.getLong(cur.getColumnIndex(Reminder.ReminderColumns.columnId));
					// Only the time of day is overwritten. The date stays that of the current loop
					// day because cal.add at the loop end moves the date forward.
					cal.set(Calendar.HOUR_OF_DAY, i_hh);
					cal.set(Calendar.MINUTE, i_mm);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Long i_date = cal.getTimeInMillis();
					boolean addItem = false;
					// Day 1 is today: an event at 10:00 is skipped when it is 12:00, while one at
					// 18:00 is kept.
					if (day == 1) {
						if (i_date > date) addItem = true;
					} else {
						addItem = true;
					}
					if (addItem) {
						// Monthly divisor when month changes
						int divisor_m = -1;
						int month = cal.get(Calendar.MONTH);
						// The first kept event, or the first after a month change, carries the
						// 0-based month. For example, March gives 2 and every later March event
						// gives -1, which means no header.
						if (month != lastMonth) {
							divisor_m = month;
							lastMonth = month;
						}
						// Add daily divisor '1=today  2=tomorrow'
						int divisor_g = 0;
						if ((day == 1) && (!hasAddedToday)) {
							hasAddedToday = true;
							hasAddedMonth = false;
							divisor_g = 1;
						}
						if ((day == 2) && (!hasAddedTomorrow)) {
							hasAddedTomorrow = true;
							hasAddedMonth = false;
							divisor_g = 2;
						}
						// Add monthly divisor again after today and tomorrow
						if ((day > 2) && (!hasAddedMonth)) {
							hasAddedMonth = true;
							divisor_m = month;
							
						}
						// Uses commas as separators, so none of the four parts may contain a
						// comma.
						s = i_date.toString() + "," + String.valueOf(i_id) + "," + String.valueOf(divisor_g) + "," + String.valueOf(divisor_m);
						
						itemList.add(s);
					}	
				
					cur.moveToNext();
				}
			}

			cur.close();
			// Moves to the next calendar day, so the 31 iterations cover today plus 30 days.
			cal.add(Calendar.DAY_OF_YEAR, 1);

		}

		return itemList;

	}
	
	/**
	 * Arms a broadcast one second after the coming midnight, with "daily" set to true so the
	 * receiver can refresh everything instead of firing a reminder.
	 */
	public void scheduleDailyAlarm() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Day from tomorrow 00:00.00  
		cal.add(Calendar.DAY_OF_YEAR, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cal.set(Calendar.MILLISECOND, 0);
		
		// Alarm without reminder at 0:00 to refresh the whole calendar
		Intent openIntent = new Intent(context, AlarmReceiver.class);
		openIntent.putExtra("id", 0);
		openIntent.putExtra("requestCode", 0);
		openIntent.putExtra("daily", true);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse the same
		// PendingIntent and overwrite its extras.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		MyApp.setAlarm(context, cal.getTimeInMillis(), alarmIntent);

	}
	
	/**
	 * Cancels both the reminder alarm and its pre-alarm, clears both notifications, then refreshes
	 * the widget. Cancelling a code that was never armed does nothing.
	 */
	public void cancelReminder(int id) {
		// 1. Cancel reminder alarm with given id
		Intent startIntent = new Intent(context, AlarmReceiver.class);
		startIntent.putExtra("id", id);
		startIntent.putExtra("requestCode", id);
		startIntent.putExtra("daily", false);
		// AlarmManager.cancel matches on the intent's component and the request code, not on
		// extras, so the code must equal the one used in scheduleAlarm.
		PendingIntent operation = PendingIntent.getBroadcast(context, id, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation);
		
		// 2. Cancel notification with given id
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
		
		// 3. Cancel prealarm (if any)
		int prealarmRequestCode = id + 1000000;
		startIntent = new Intent(context, AlarmReceiver.class);
		startIntent.putExtra("id", id);
		startIntent.putExtra("requestCode", prealarmRequestCode);
		startIntent.putExtra("daily", false);
		operation = PendingIntent.getBroadcast(context, prealarmRequestCode, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation);
		
		// 4. Cancel prealarm notification (if any)
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(prealarmRequestCode);
		
		notifyWidgetDataChanged();
	}
	
	/**
	 * Cancels a single alarm whose request code the caller already knows, which may be a reminder
	 * id or a pre-alarm code. The notification is assumed to be posted under that same code.
	 */
	public void cancelAlarm(int id, int requestCode) {
		// 1. Cancel alarm with given id
		Intent startIntent = new Intent(context, AlarmReceiver.class);
		startIntent.putExtra("id", id);
		startIntent.putExtra("requestCode", requestCode);
		startIntent.putExtra("daily", false);
		PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation);
		
		
		// 2. Cancel notification with given id
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(requestCode);

		notifyWidgetDataChanged();
	}

	
	/**
	 * period 1 arms every event of today, including ones already past, and period 2 only those
	 * later than now. Any other value arms nothing apart from the daily refresh alarm.
	 */
	public void rescheduleAll(int period, SQLiteDatabase db){
		// 1. Reschedule scheduler every day
		scheduleDailyAlarm();

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		
		// Date for current day
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		int weekInMonth = cal.get(Calendar.WEEK_OF_MONTH);
		
		// dateFrom and dateTo bound today from 00:00:00.000 to 23:59:59.999 and serve as the
		// window for pre-alarms.
		Long now = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Long dateFrom = cal.getTimeInMillis();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		Long dateTo = cal.getTimeInMillis();
	
		Cursor cur = MainActivity.queryEventsForDay(day,month,year,weekDay,weekInMonth,db);
		if (cur != null) {
			cur.moveToFirst();
			// Loop through events of current day and schedule alarm
			for (int i=0; i < cur.getCount(); i++) {
				// hh - mm	
				int i_hh = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnHour));	
				int i_mm = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnMinute));
				// id_reminder
				long i_id = cur.getLong(cur.getColumnIndex(Reminder.ReminderColumns.columnId));
				cal.set(Calendar.HOUR_OF_DAY, i_hh);
				cal.set(Calendar.MINUTE, i_mm);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				// The calendar still holds today's date, so only the time changes for each event.
				Long i_date = cal.getTimeInMillis(); 
					
				switch(period) {
					case 1:
						// All if given current day
						scheduleAlarm(i_id, i_date, false, 0);
						break;
					case 2:
						// All if after current time
						if (i_date > now) scheduleAlarm(i_id, i_date, false, 0);
						break;
					
				}

				cur.moveToNext();
			}	
		}

		cur.close();

		// 2. Loop through following days 
		for (int d=1; d < 32; d++) {
			// Adjust day, month, year
			cal.set(Calendar.HOUR_OF_DAY, 12);
			cal.set(Calendar.MINUTE, 0);
			day = cal.get(Calendar.DATE);
			month = cal.get(Calendar.MONTH);
			year = cal.get(Calendar.YEAR);
			weekDay = cal.get(Calendar.DAY_OF_WEEK);
			weekInMonth = cal.get(Calendar.WEEK_OF_MONTH);
			
			cur = MainActivity.queryEventsForDay(day,month,year,weekDay,weekInMonth,db);
			// Loop through events of the day and schedule prealarms
			if (cur != null) {
				cur.moveToFirst();
				for (int i=0; i < cur.getCount(); i++) {
					// PREALARM
					int i_prealarm = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnPreAlarm));
					// preAlarm is an index into R.array.PrealarmValues, and 0 means no pre-alarm.
					if (i_prealarm > 0 ){
						Calendar preAlarm = Calendar.getInstance();
						preAlarm.setTimeInMillis(System.currentTimeMillis());
						// hh - mm	
						int i_hh = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnHour));	
						int i_mm = cur.getInt(cur.getColumnIndex(Reminder.ReminderColumns.columnMinute));
						// id reminder
						long i_id = cur.getLong(cur.getColumnIndex(Reminder.ReminderColumns.columnId));
						// The date is taken from the loop day and the time from the event, and the
						// offset is then subtracted. For example, if an event is tomorrow at 00:30
						// and the array value is 60, the pre-alarm lands today at 23:30.
						preAlarm.set(Calendar.DAY_OF_MONTH, day);
						preAlarm.set(Calendar.MONTH, month);
						preAlarm.set(Calendar.YEAR, year);
						preAlarm.set(Calendar.HOUR_OF_DAY, i_hh);
						preAlarm.set(Calendar.MINUTE, i_mm);
						preAlarm.set(Calendar.SECOND, 0);
						preAlarm.set(Calendar.MILLISECOND, 0);
						int minutesToAdd = context.getResources().getIntArray(R.array.PrealarmValues)[i_prealarm];
						preAlarm.add(Calendar.MINUTE, -minutesToAdd);
						Long i_preAlarm = preAlarm.getTimeInMillis();


						// Both cases keep pre-alarms that end before the end of today. Period 1
						// counts from midnight and period 2 from now, so pre-alarms on later days
						// wait for a later call.
						switch(period) {
						case 1:
							// All if given current day
							if ((i_preAlarm > dateFrom ) && (i_preAlarm < dateTo )) {
								scheduleAlarm(i_id, i_preAlarm, true, 0);
							}	
							break;
						case 2:
							// All if after current time
							if ((i_preAlarm > now) && (i_preAlarm < dateTo )) {
								scheduleAlarm(i_id, i_preAlarm, true, 0);
							}	
							break;
						}
						
					}
					cur.moveToNext();
				}	
			}
			cal.add(Calendar.DAY_OF_YEAR, 1);
			
			cur.close();
		}
		
		notifyWidgetDataChanged();

	}
	
	/**
	 * The reminder id is cast to int and used as the request code, plus 1000000 for a pre-alarm.
	 * The alarm fires at fireTime when that is positive, otherwise at eventWhen. eventWhen is
	 * always sent in the "when" extra.
	 */
	public void scheduleAlarm(long id, long eventWhen, boolean prealarm, long fireTime) {
		int i_id = (int) id;
		int i_id2 = i_id;
		if (prealarm) i_id2 = 1000000 + i_id;
		// Launch alarm (set to event start time) 
		Intent startIntent = new Intent(context, AlarmReceiver.class);
		startIntent.putExtra("id", i_id);
		startIntent.putExtra("requestCode", i_id2);
		startIntent.putExtra("daily", false);
		startIntent.putExtra("when", eventWhen);
		PendingIntent operation = PendingIntent.getBroadcast(context, i_id2, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Scheduling
		long i_fireTime;
		if (fireTime > 0L) {
			// Explicit fire time given
			i_fireTime = fireTime;
		} else {
			// Fire at event time
			i_fireTime = eventWhen;
		}
		MyApp.setAlarm(context, i_fireTime, operation);
		
	}
	
	// Notify widget to refresh its list of upcoming events
	public void notifyWidgetDataChanged(){
		// Makes the widget's RemoteViewsFactory run onDataSetChanged for every instance of
		// MyWidgetProvider, which rebuilds the list from the database.
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, MyWidgetProvider.class);
		mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.listWidget);
		
	}
	
}
