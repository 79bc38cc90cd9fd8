/*
 * Provides a home-screen widget. Every lifecycle callback other than onUpdate and onReceive only
 * writes a fixed tag and the event name to the log, and onReceive defers to the base class.
 * onUpdate gives each listed widget a button that sends a broadcast back to this provider with a
 * custom action.
 */
package com.pelrelio.activity.iot;

import logging.Logger2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.pelrelio.R;

public class IotSwitchWidget extends AppWidgetProvider {


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Logger2.log("12345", "IotSwitchWidget onAppWidgetOptionsChanged");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logger2.log("12345", "IotSwitchWidget onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        Logger2.log("12345", "IotSwitchWidget onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        Logger2.log("12345", "IotSwitchWidget onEnabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base AppWidgetProvider dispatches standard widget broadcasts to the callbacks in
        // this class.
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Logger2.log("12345", "IotSwitchWidget onRestored");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, IotSwitchWidget.class);
        intent.setAction("ACTION_00");
        // With request code 0 and the same intent for every widget, all instances share one
        // immutable PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.iot_widget);
        views.setOnClickPendingIntent(R.id.vWidgetButton, pendingIntent);
        // Every id in appWidgetIds gets the same RemoteViews in one call.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
