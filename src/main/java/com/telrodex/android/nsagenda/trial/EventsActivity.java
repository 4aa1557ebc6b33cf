/*
 * Lists upcoming events from AgendaScheduler and opens the selected one in MainActivity. The
 * dbAgenda database stays open for the activity's whole life because EventListAdapter receives it,
 * and onDestroy closes it. Tapping a row finishes the current MainActivity and this activity, then
 * starts a new MainActivity carrying the row's reminder id.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class EventsActivity extends AppCompatActivity {
    /**
     * Static reference set in onCreate and not cleared in this class.
     */
    public static Activity instance;
    Toolbar toolbar;
    /**
     * Shared with the adapter, so it must stay open until onDestroy.
     */
    private SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        instance = EventsActivity.this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        ListView listView = (ListView) findViewById(R.id.list);
        toolbar.setSubtitle(R.string.action_main_next_events);

        database = openOrCreateDatabase("dbAgenda", MODE_PRIVATE, null);
        ArrayList<String> upcomingEvents;

        AgendaScheduler scheduler = new AgendaScheduler(getBaseContext());
        upcomingEvents = scheduler.getUpcomingEvents(database);

        EventListAdapter adapter = new EventListAdapter(this, upcomingEvents, database);
        listView.setAdapter(adapter);
        // Shows the list_empty view instead of the list when the scheduler returns no events.
        listView.setEmptyView(findViewById(R.id.list_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtMessage = (TextView) view.findViewById(R.id.tlMessage);
                Intent gotoReminder = new Intent(EventsActivity.this, MainActivity.class);
                // Define pressed item and load configuration
                Bundle extras = new Bundle();
                // The reminder id comes from the tag on the row's tlMessage view, which must be a
                // decimal integer string; a missing or non-numeric tag throws here.
                extras.putInt("id_slider", Integer.parseInt(txtMessage.getTag().toString()));
                gotoReminder.putExtras(extras);
                // Finishing the existing MainActivity before starting the new one keeps a second
                // MainActivity from stacking on top of it.
                MainActivity.currentActivity.finish();
                EventsActivity.this.startActivity(gotoReminder);
                EventsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        database.close();
    }

}
