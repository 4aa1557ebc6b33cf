/*
 * Hands each widget's list an EventsWidgetFactory built from the application context and the
 * intent that onUpdate filled with that widget's id.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class MyWidgetService extends RemoteViewsService {
      
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return(new EventsWidgetFactory(getApplicationContext(), intent));
    }

}
