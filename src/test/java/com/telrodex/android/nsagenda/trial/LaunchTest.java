/*
 * Resolves the launcher intent from the package manager, starts the activity it names as a
 * MainActivity, and prints the toolbar title, month, day, alarm count and list rows. It then
 * checks the month and day headers against today. The printout is for reading only, and the two
 * header assertions alone decide the result.
 */
package com.telrodex.android.nsagenda.trial;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Starts the app as a device does, through the manifest's launcher intent, and prints what the
 * main screen shows (the README's start command runs this alone).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensMainScreenOnToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launcher entry, so an activity there that is
        // not a MainActivity fails at asSubclass.
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(activityClass.asSubclass(MainActivity.class), launch).setup().get();

        TextView month = main.findViewById(R.id.txtMonth);
        TextView day = main.findViewById(R.id.txtDay);
        TextView count = main.findViewById(R.id.txtNrAlarms);
        ListView list = main.findViewById(R.id.list);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("== " + toolbar.getTitle() + " ==");
        System.out.println(month.getText());
        System.out.println(day.getText() + " " + count.getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + list.getAdapter().getView(i, null, list).findViewById(R.id.tlMessage));
        }

        Calendar today = Calendar.getInstance();
        String[] months = context.getResources().getStringArray(R.array.Months);
        // R.array.Months is indexed by the 0-based Calendar.MONTH, so January takes the first
        // entry, followed by a space and the year.
        assertEquals(months[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR), month.getText().toString());
        // The day header must contain today's day of month between " - " and a space.
        assertEquals(true, day.getText().toString().contains(" - " + today.get(Calendar.DAY_OF_MONTH) + " "));
    }
}
