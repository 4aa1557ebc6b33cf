/*
 * Drives a home-screen widget: onUpdate fills each widget's list from MyWidgetService and routes
 * taps back to this class as broadcasts, and onReceive turns those broadcasts into a fresh
 * MainActivity. Row taps carry OPEN_ITEM_ACTION and the button tap carries OPEN_APP_ACTION. Both
 * paths first finish any screen held in the activities' static fields, then start MainActivity in
 * a new task.
 */
package com.telrodex.android.nsagenda.trial;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

public class MyWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {

        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().equals("OPEN_ITEM_ACTION")) {


            // The template built in onUpdate sets no item id, so this value comes from the row's
            // fill-in intent merged at tap time; when that intent carries none, the id is 0.
            int extra_id = intent.getIntExtra("EXTRA_ITEM_ID",0);

            // Each screen with a set static reference is finished, MainActivity included, so the
            // new MainActivity does not stack on old ones.
            if (HelpActivity.instance != null) { HelpActivity.instance.finish(); }
            if (ExpiredActivity.instance != null) { ExpiredActivity.instance.finish(); }
            if (InfoActivity.instance != null) { InfoActivity.instance.finish(); }
            if (EditActivity.currentActivity != null) { EditActivity.currentActivity.finish(); }
            if (EventsActivity.instance != null) { EventsActivity.instance.finish(); }
            if (DbxUserActivity.instance != null) { DbxUserActivity.instance.finish(); }
            if (MainActivity.currentActivity != null) { MainActivity.currentActivity.finish(); }

            Intent mainIntent = new Intent(context, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("id_slider", extra_id);

            mainIntent.putExtras(bundle);

            // A receiver has no activity stack, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mainIntent);

        }

        if (intent.getAction().equals("OPEN_APP_ACTION")) {

            if (HelpActivity.instance != null) { HelpActivity.instance.finish(); }
            if (ExpiredActivity.instance != null) { ExpiredActivity.instance.finish(); }
            if (InfoActivity.instance != null) { InfoActivity.instance.finish(); }
            if (EditActivity.currentActivity != null) { EditActivity.currentActivity.finish(); }
            if (EventsActivity.instance != null) { EventsActivity.instance.finish(); }
            if (DbxUserActivity.instance != null) { DbxUserActivity.instance.finish(); }
            if (MainActivity.currentActivity != null) { MainActivity.currentActivity.finish(); }

            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mainIntent);

        }

        // Called last so standard widget broadcasts, which the two checks ignore, still reach
        // onUpdate, onDeleted and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {


        for (int i = 0; i < appWidgetIds.length; i++) {


            Intent myIntent = new Intent(context, MyWidgetService.class);

            myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Putting the extras into the data URI makes each widget's intent differ under
            // Intent.filterEquals, so the system keeps a separate list adapter per widget id.
            myIntent.setData(Uri.parse(myIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.widget_main);
            rv.setRemoteAdapter(R.id.listWidget, myIntent);
            rv.setEmptyView(R.id.listWidget, R.id.emptyWidget);
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIds[i], R.id.listWidget);

            Intent openItemIntent = new Intent(context, MyWidgetProvider.class);
            openItemIntent.setAction("OPEN_ITEM_ACTION");
            openItemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Every widget uses request code 0, so this distinct data keeps one row template per
            // widget instead of FLAG_UPDATE_CURRENT overwriting a shared one.
            openItemIntent.setData(Uri.parse(openItemIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent openItemPending = PendingIntent.getBroadcast(context, 0
                    , openItemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.listWidget, openItemPending);


            Intent openAppIntent = new Intent(context, MyWidgetProvider.class);
            openAppIntent.setAction("OPEN_APP_ACTION");
            // No widget id here, so all widgets share one PendingIntent for the app button.
            openAppIntent.setData(Uri.parse(openAppIntent.toUri(Intent.URI_INTENT_SCHEME)));

            PendingIntent openAppPending = PendingIntent.getBroadcast(context, 0
                    , openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.btnGoToApp, openAppPending);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);

        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
