package com.galnerex.android.tasks.homescreenwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.service.WidgetRemoteViewsFactory;

/**
 * This RemoteViewService class provides the service to create and store the non-UI task data for the ListView.
 * This class is called by the system to retrieve the RemoteViewsFactory.
 */
public class WidgetRemoteViewService extends RemoteViewsService {

    /**
     * Called by the system to create the RemoteViewsFactory.
     *
     * @param intent the Intent used to create the RemoteViewsFactory
     * @return an instance of WidgetRemoteViewsFactory
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        // Builds a new factory for each request from the application context and the intent
        // supplied by the system.
        return new WidgetRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
