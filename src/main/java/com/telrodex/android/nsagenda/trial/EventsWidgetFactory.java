/*
 * Supplies the widget's list rows, and also the EventsActivity list, from the row strings that
 * AgendaScheduler.getUpcomingEvents produces. onCreate opens the "dbAgenda" database and loads the
 * strings, and onDataSetChanged reloads them after AgendaScheduler.notifyWidgetDataChanged.
 * getViewAt parses one string, loads its Reminder through MainActivity.loadReminder and fills an
 * events_row layout. onDestroy clears the list and closes the database.
 */
package com.telrodex.android.nsagenda.trial;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;

class EventsWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
	private SQLiteDatabase database;
	private ArrayList<String> items = null;
	private Context context;
	private int appWidgetId;

	public EventsWidgetFactory(Context ctx, Intent intent) {
		this.context = ctx;
		// Read from the widget intent. With the other constructor the intent is empty, so this
		// becomes INVALID_APPWIDGET_ID.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	/**
	 * For EventsActivity's list, which already holds the items and an open database.
	 */
	EventsWidgetFactory(Context ctx, ArrayList<String> items, SQLiteDatabase database) {
		this(ctx, new Intent());
		// The list and database are stored, not copied, so onDestroy clears and closes the
		// caller's own objects.
		this.items = items;
		this.database = database;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the reminder.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.events_row);

		// Get the data for the position requested 
		String item = getItem(position).toString();
		// Fields are millis, reminder id, day divisor (0 none, 1 today, 2 tomorrow) and month
		// divisor (-1 none, otherwise a 0-based month).
		String[] items = item.split(",");		
		Long dt = Long.parseLong(items[0]);
		int id_reminder = Integer.parseInt(items[1]);
		int divisor_days = Integer.parseInt(items[2]);
		int divisor_months = Integer.parseInt(items[3]);
		// Extract relevant info from reminder table
		Reminder reminder = MainActivity.loadReminder(id_reminder, database);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dt);
		String day = "" + calendar.get(Calendar.DAY_OF_MONTH);

		// Update widget
		rowView.setTextViewText(R.id.tlDate, day + " " + MyApp.getDateName(calendar.get(Calendar.MONTH), 0, context));
		rowView.setTextViewText(R.id.tlWeekday, MyApp.getDateName(calendar.get(Calendar.DAY_OF_WEEK), 2, context));

		rowView.setTextViewText(R.id.tlTime, MyApp.formatTime(reminder.hour, reminder.minute, context));
		// Fix date string for chinese (no spaces)
		if (MyApp.languageCode.equals("zh")) {
			rowView.setTextViewText(R.id.tlDate, MyApp.formatDateText(3, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), 0, 0, context));
			rowView.setTextViewText(R.id.tlWeekday, MyApp.getDateName(calendar.get(Calendar.DAY_OF_WEEK), 3, context));
		}

		// Set color
		int color = reminder.color;
		int colorHex = MyApp.getColorByIndex(context, color);
		rowView.setTextViewText(R.id.tlColor, "");
		rowView.setInt(R.id.tlColor, "setBackgroundColor", colorHex);
		DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
		// Sets the colour bar width to one fourteenth of the screen width, so a screen 1080 px
		// wide gives 1080 / 7 = 154, then 77 px.
		int wd = (displaymetrics.widthPixels) / 7;
		rowView.setInt(R.id.tlColor, "setWidth", wd / 2);

		rowView.setTextViewText(R.id.tlMessage, reminder.message);

		// Calculate time left
		String timeLeft = MyApp.getTimeLeft(context, calendar.getTimeInMillis(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		// When getTimeLeft returns the literal "scaduto", the countdown view is hidden instead of
		// showing that text.
		if (timeLeft.equals("scaduto")) {
			rowView.setViewVisibility(R.id.tlDateDiff, View.GONE);
		} else {
			rowView.setViewVisibility(R.id.tlDateDiff, View.VISIBLE);
			rowView.setTextViewText(R.id.tlDateDiff, timeLeft);
		}

		// Priority icon: hidden, yellow or red
		int priority = reminder.priority;
		// Priority 0 hides the icon, 1 and 2 pick a colour, and any other value leaves it visible
		// with the layout's default image.
		rowView.setViewVisibility(R.id.icPriority, View.VISIBLE);
		if (priority == 0) rowView.setViewVisibility(R.id.icPriority, View.GONE);
		if (priority == 1) rowView.setImageViewResource(R.id.icPriority, R.drawable.circle_yellow);
		if (priority == 2) rowView.setImageViewResource(R.id.icPriority, R.drawable.circle_red);

		int alarm = reminder.alarm;
		int repeat = reminder.repeatType;
		int prealarm = reminder.preAlarm;
		int action = reminder.action;
		// All icons are hidden first because RemoteViews rows can be reused, so every flag must
		// reset its view.
		rowView.setViewVisibility(R.id.icAlarm, View.GONE);
		rowView.setViewVisibility(R.id.icRepeat, View.GONE);
		rowView.setViewVisibility(R.id.icPrealarm, View.GONE);
		rowView.setViewVisibility(R.id.icCall, View.GONE);
		rowView.setViewVisibility(R.id.icEmail, View.GONE);
		rowView.setViewVisibility(R.id.icSms, View.GONE);
		if (alarm > 0) rowView.setViewVisibility(R.id.icAlarm, View.VISIBLE);
		if (repeat > 0) rowView.setViewVisibility(R.id.icRepeat, View.VISIBLE);
		if (prealarm > 0) rowView.setViewVisibility(R.id.icPrealarm, View.VISIBLE);
		if (action == 1) rowView.setViewVisibility(R.id.icCall, View.VISIBLE);
		if (action == 2) rowView.setViewVisibility(R.id.icSms, View.VISIBLE);
		// Actions 3 and 4 share the email icon. Action values other than 1 to 4 show no action
		// icon.
		if (action == 3 || action == 4) rowView.setViewVisibility(R.id.icEmail, View.VISIBLE);

		// Show dividers
		if (divisor_months == -1) {
			rowView.setViewVisibility(R.id.divMonths, View.GONE);
		} else {
			rowView.setViewVisibility(R.id.divMonths, View.VISIBLE);
			rowView.setTextViewText(R.id.divMonths, MyApp.getDateName(divisor_months, 1, context));
		}
		if (divisor_days == 0) {
			rowView.setViewVisibility(R.id.divDays, View.GONE);
		} else {
			rowView.setViewVisibility(R.id.divDays, View.VISIBLE);
			if (divisor_days == 1) rowView.setTextViewText(R.id.divDays, context.getResources().getString(R.string.lbToday));
			if (divisor_days == 2) rowView.setTextViewText(R.id.divDays, context.getResources().getString(R.string.lbTomorrow));
		}

		Bundle extras = new Bundle();
		extras.putInt("EXTRA_ITEM_ID", id_reminder);

		// Make it possible to distinguish the individual on-click
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		// Merged by the host into the click template set on the collection, so a click delivers
		// EXTRA_ITEM_ID for this row's reminder.
		rowView.setOnClickFillInIntent(R.id.tlLayout, fillInIntent);

		return rowView;
	}

	@Override
	public int getViewTypeCount() {
		// Every row uses the single events_row layout.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
		// Requires a table that queryEventsForDay and loadReminder can read.
		database = context.openOrCreateDatabase("dbAgenda", Context.MODE_PRIVATE, null);
		items = new AgendaScheduler(context).getUpcomingEvents(database);
	}

	@Override
	public void onDataSetChanged() {
		// Runs again after notifyWidgetDataChanged, so the divisors and "today" rows are rebuilt
		// from the current time.
		items = new AgendaScheduler(context).getUpcomingEvents(database);
	}

	@Override
	public void onDestroy() {
		 items.clear();
		 database.close();
	}
}
