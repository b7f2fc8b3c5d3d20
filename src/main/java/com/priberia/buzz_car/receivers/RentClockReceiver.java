/*
 * Refreshes every placed RentClockAppWidgetReceiver widget on any broadcast by writing the current
 * time, as HH:mm:ss, into its timer view. For each id it reads the host category to tell a
 * lockscreen placement from a homescreen one. It then builds a fresh RemoteViews and pushes it
 * with updateAppWidget.
 */
package com.priberia.buzz_car.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.priberia.buzz_car.prod.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RentClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                RentClockAppWidgetReceiver.class);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        // Empty when no such widget is placed, and then the loop does nothing.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {

            Bundle myOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            // Get the value of OPTION_APPWIDGET_HOST_CATEGORY
            int category = myOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
            // If the value is WIDGET_CATEGORY_KEYGUARD, it's a lockscreen widget
            RemoteViews remoteViews;
            // Both branches inflate widget_keyguard, so the category changes only the log message.
            if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
                Log.d("Widget", "Lockscreen widget");
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_keyguard);

            } else {
                Log.d("Widget", "Homescreen widget");
                remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_keyguard);

            }
            // Locale.US keeps the digits ASCII whatever the device language. The time uses the
            // device's default time zone, giving for example "14:05:09".
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "HH:mm:ss", Locale.US);
            Date date = new Date(System.currentTimeMillis());
            remoteViews.setTextViewText(R.id.widget_timer, dateFormat.format(date));

            // updateAppWidget replaces the whole widget view with this fresh RemoteViews. Labels
            // and car details set by updateWidget are not carried over, and views other than the
            // timer show their layout defaults.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
