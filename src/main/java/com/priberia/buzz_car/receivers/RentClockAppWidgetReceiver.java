package com.priberia.buzz_car.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import app.util2.BitmapUtils;
import app.util2.DateUtil;
import app.util2.IconResolver;

/**
 * Draws a countdown widget for a reservation or a rental. updateWidget formats the remaining
 * milliseconds, picks the labels and the progress bar by widgetMode, and fills in the car from
 * DriverSetting. It then pushes one RemoteViews to the given widget, and a tap opens MainActivity.
 * onReceive forwards every broadcast, after the base handling, to onUpdate with the ids from
 * EXTRA_APPWIDGET_IDS. onDeleted clears a stored preference key.
 */
public class RentClockAppWidgetReceiver extends AppWidgetProvider {

    /**
     * Created lazily by updateWidget and then reused, so each call adds its settings to the same
     * RemoteViews.
     */
    public RemoteViews remoteViews;

    public RemoteViews createRemoteViews(Context context) {
        return remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_keyguard);
    }

    /**
     * The timer format grows with the time left. Under one hour it is mm:ss, so 125000 ms gives
     * "02:05". Under 24 hours it is HH:mm:ss, so 3723000 ms gives "01:02:03". Otherwise one day is
     * subtracted first and the rest is formatted as dd:HH:mm:ss.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,long timeRemaining, int widgetMode){
         String timer;


         if(timeRemaining<3600000L){
             timer = DateUtil.formatMillisGmt(timeRemaining,"mm:ss");
         }else if (timeRemaining>=3600000L&&timeRemaining<(3600000L*24L)){
             timer = DateUtil.formatMillisGmt(timeRemaining,"HH:mm:ss");
         }else {
             timer = DateUtil.formatMillisGmt(timeRemaining-(3600000L*24L),"dd:HH:mm:ss");
         }

         Log.d(getClass().getName(),timer+"-->"+ widgetMode);


         if(widgetMode== 1&
                 timer.equals("59:59")){
             timer = "00:00";
         }


        // Outside mode 1, exactly 0 ms left shows the rent-ended text in place of digits.
        if(widgetMode!= 1&timeRemaining==0){
            timer = context.getString(R.string.appwidget_rent_ended);
        }

        // Mode -1 blanks the timer, overriding every choice above.
        if(widgetMode==-1){
             timer="";
         }

        Cars car = DriverSetting.loadInstance(context).getCar();

        if(remoteViews==null){
            remoteViews = createRemoteViews(context);
        }

        // Mode 1 labels the widget with the reserve text; any other mode uses the rented text.
        remoteViews.setTextViewText(R.id.widget_tv2,
                context.getString(widgetMode==1?
                        R.string.appwidget_reserve_to: R.string.appwidget_rented));

        remoteViews.setTextViewText(R.id.widget_timer, timer);

        // The unit labels follow the same one-hour and one-day thresholds as the timer format, so
        // labels and digits match.
        remoteViews.setTextViewText(R.id.widget_labels,
                context.getString(timeRemaining<3600000L?
                        R.string.appwidget_sec_min:
                        timeRemaining<(3600000L*24L)?R.string.appwidget_sec_min_hr:
                                R.string.appwidget_sec_min_hr_day));

        // Only the day-long format gets the smaller text sizes, to fit its longer string.
        if(timeRemaining>=(3600000L*24L)){
            remoteViews.setTextViewTextSize(R.id.widget_timer,TypedValue.COMPLEX_UNIT_SP,25f);
            remoteViews.setTextViewTextSize(R.id.widget_labels,TypedValue.COMPLEX_UNIT_SP,9f);
        }

        // When DriverSetting has no car, this call does not set these views.
        if(car!=null) {
            remoteViews.setTextViewText(R.id.widget_car_model, car.getLocalizedModelDescription());
            remoteViews.setTextViewText(R.id.widget_car_number, car.getFormattedCarId(true));
            Drawable carImage = IconResolver
                    .getCategoryDrawable(context, car.getManufacturerCode(), car.getModelCode(), car.getParkingStationType() == 1);
            remoteViews.setImageViewBitmap(R.id.widget_car_image, BitmapUtils.drawableToBitmap(carImage, 1));
        }

        // progress of the 900-second reservation countdown shown as mm:ss
        if(widgetMode== 1&
                timer.contains(":")&timer.length()==5){
            // Only a five-character mm:ss timer in mode 1 gets here, so both parts parse. For
            // example, "14:30" gives 900-840-30 = 30 elapsed of 900 seconds.
            int min = Integer.parseInt(timer.split(":")[0]);
            int sec = Integer.parseInt(timer.split(":")[1]);
            remoteViews.setViewVisibility(R.id.widget_car_progressbar, View.VISIBLE);
            remoteViews.setProgressBar(R.id.widget_car_progressbar, 900, 900-(min*60)-sec,false);

        }else {
            // Any other mode or timer shape hides the bar.
            remoteViews.setViewVisibility(R.id.widget_car_progressbar, View.GONE);
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because the activity starts from a widget click, outside any
        // activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        // Pushes the whole view set to this single widget id.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        context.getSharedPreferences("shared prefs",Context.MODE_PRIVATE).edit()
                .remove("do not show pin app widget")
                .apply();
    }

    /**
     * super.onReceive dispatches the standard widget actions. onUpdate is then called again for
     * every broadcast, with ids that are null when the intent lacks EXTRA_APPWIDGET_IDS.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        onUpdate(context, AppWidgetManager.getInstance(context.getApplicationContext()), ids);
    }
}
