/*
 * Binds each reminder row by reading the hour, minute, colour index and message columns by name,
 * so the cursor must contain all four. The time passes through MyApp.formatTime and the stored
 * index becomes a colour through MyApp.getColorByIndex. bindView does not call super, so the plain
 * from/to text mapping is never applied.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The selected day's reminders: time, colour bar and message on each list_row. Item ids are the
 * reminder _id.
 */
public class EventCursorAdapter extends SimpleCursorAdapter {

    public EventCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        int hh = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.columnHour));
        int mm = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.columnMinute));
        int color = cursor.getInt(cursor.getColumnIndex(Reminder.ReminderColumns.columnColor));
        ((TextView) view.findViewById(R.id.tlTime)).setText(MyApp.formatTime(hh, mm, context));
        view.findViewById(R.id.tlColor).setBackgroundColor(MyApp.getColorByIndex(context, color));
        ((TextView) view.findViewById(R.id.tlMessage)).setText(
                cursor.getString(cursor.getColumnIndex(Reminder.ReminderColumns.columnMessage)));
    }
}
