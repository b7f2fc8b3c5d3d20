/*
 * Reports on each broadcast whether a network connection is up to an optional NetworkListener.
 * onReceive asks isNetworkConnected, which reads the active network from ConnectivityManager, and
 * passes the boolean to onNetworkChanged. With no listener it only logs the result.
 */
package com.priberia.buzz_car.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {
    public NetworkListener listener;

    public NetworkReceiver(){

    }

    public NetworkReceiver(NetworkListener listener){
        this.listener=listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("NetworkReceiver","onReceive");
       try{
           // The intent's action and extras are ignored; the state is read fresh from
           // ConnectivityManager every time.
           if(isNetworkConnected(context)){
               if(listener!=null){
                  listener.onNetworkChanged(true);
               }
               Log.e("NetworkReceiver","Online Connect Intenet ");
           }else{
               if(listener!=null){
                   listener.onNetworkChanged(false);
               }

               Log.e("NetworkReceiver","Not connect Intenet ");
           }
       } catch (NullPointerException e) {
           e.printStackTrace();
       }
    }


    /**
     * Having no active network counts as offline, and so does an active network that is not yet
     * connected, such as one still connecting.
     */
    public boolean isNetworkConnected(Context context){
        NetworkInfo activeNetworkInfo = null;
        try {
            activeNetworkInfo = ((ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();

            return (activeNetworkInfo != null && activeNetworkInfo.isConnected());

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached only if the lookup threw NullPointerException, and that case is reported as
        // offline.
        return false;
    }

    public interface NetworkListener{
         void onNetworkChanged(boolean enabled);
    }
}
