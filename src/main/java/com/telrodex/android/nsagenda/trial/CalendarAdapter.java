/*
 * Backs a six-week month grid. The constructor builds all 42 Calendar cells up front, stepping one
 * day at a time from weekStart, and asks MainActivity.queryEventsForDay about each one, so
 * hasEvents is complete before any cell is drawn. getView only reads these arrays and the selected
 * date, so a new adapter is needed whenever the selection, the first week or the reminders change.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/**
 * The month grid: the 42 days (6 weeks) from weekStart. Each cell is tagged "year-month-day" with
 * the 0-based month, as MainActivity's click handler parses it. The selected day is highlighted,
 * days outside the selected month are grey and days holding reminders are bold.
 */
public class CalendarAdapter extends BaseAdapter {
    private final Context context;
    private final int selectedDay, selectedMonth, selectedYear;
    private final Calendar[] days = new Calendar[42];
    private final boolean[] hasEvents = new boolean[42];

    public CalendarAdapter(Context context, int selectedDay, int selectedMonth, int selectedYear,
                           Calendar weekStart, SQLiteDatabase db) {
        this.context = context;
        this.selectedDay = selectedDay;
        this.selectedMonth = selectedMonth;
        this.selectedYear = selectedYear;
        for (int i = 0; i < days.length; i++) {
            // The clone leaves weekStart unmoved. Adding i days to a fresh clone lets month and
            // year boundaries roll over, so 29 March plus 5 days gives 3 April.
            Calendar day = (Calendar) weekStart.clone();
            day.add(Calendar.DAY_OF_YEAR, i);
            days[i] = day;
            Cursor cur = MainActivity.queryEventsForDay(day.get(Calendar.DAY_OF_MONTH),
                    day.get(Calendar.MONTH), day.get(Calendar.YEAR), day.get(Calendar.DAY_OF_WEEK),
                    day.get(Calendar.WEEK_OF_MONTH), db);
            // Only the row count matters, so the cursor is closed at once, before the next of the
            // 42 queries.
            hasEvents[i] = cur.getCount() > 0;
            cur.close();
        }
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old text, colours and face. Every property is therefore set
        // again below, or a reused cell would show the previous day's highlight or bold face.
        TextView cell = convertView != null ? (TextView) convertView : new TextView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(MyApp.cellWidth, MyApp.cellHeight));
        cell.setGravity(Gravity.CENTER);
        Calendar day = days[position];
        int d = day.get(Calendar.DAY_OF_MONTH);
        int month = day.get(Calendar.MONTH);
        int year = day.get(Calendar.YEAR);
        cell.setText(String.valueOf(d));
        cell.setTag(year + "-" + month + "-" + d);
        boolean selected = d == selectedDay && month == selectedMonth && year == selectedYear;
        cell.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.CellSelectedBg) : Color.WHITE);
        cell.setTextColor(month == selectedMonth ? Color.BLACK : Color.GRAY);
        cell.setTypeface(null, hasEvents[position] ? Typeface.BOLD : Typeface.NORMAL);
        return cell;
    }
}
