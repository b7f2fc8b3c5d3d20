/*
 * Reports on each broadcast whether the GPS location provider is on to an optional GpsListener.
 * onReceive asks isGpsEnabled, which queries LocationManager, and passes the boolean to
 * onGpsChanged. With no listener it only logs the result.
 */
package com.priberia.buzz_car.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class GpsReceiver extends BroadcastReceiver {
    public GpsListener listener;

    public GpsReceiver(){

    }

    public GpsReceiver(GpsListener listener){
        this.listener=listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // The intent's action is not checked, so any broadcast this receiver gets triggers the
            // same check.
            if(isGpsEnabled(context,intent)){
               if(listener!=null){
                   listener.onGpsChanged(true);
               }
                Log.e("GpsReceiver","Online Connect Intenet ");
            }else{
                if(listener!=null){
                    listener.onGpsChanged(false);
                }
                Log.e("GpsReceiver","Not connect Intenet ");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    public boolean isGpsEnabled(Context context, Intent intent){
        try{
            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Log.e("GpsReceiver",String.valueOf(lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)));
            return lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Reached only after a caught NullPointerException, such as when no LocationManager is
        // returned, so that case counts as GPS off.
        return false;
    }

    public interface GpsListener{
         void onGpsChanged(boolean enabled);
    }
}
