/*
 * Shows the widget's RemoteViews rows in an ordinary list. getView asks an EventsWidgetFactory for
 * the row, inflates it with apply and tags its message view. getCount and getItem read the
 * caller's list directly, and the factory was handed that same list.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Upcoming events for EventsActivity. Each row is the widget's row, built by
 * EventsWidgetFactory.getViewAt and applied to a view; tlMessage's tag holds the reminder id.
 */
public class EventListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> items;
    private final EventsWidgetFactory rows;

    public EventListAdapter(Context context, ArrayList<String> items, SQLiteDatabase db) {
        this.context = context;
        this.items = items;
        rows = new EventsWidgetFactory(context, items, db);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // the application context: the activity's AppCompat inflater makes views RemoteViews rejects
        View row = rows.getViewAt(position).apply(context.getApplicationContext(), parent);
        // Each item must contain at least one comma. The text between the first comma and the next
        // one, or the end of the item, becomes the tag.
        row.findViewById(R.id.tlMessage).setTag(items.get(position).split(",")[1]);
        return row;
    }
}
