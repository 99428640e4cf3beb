/*
 * A started service fetches a fixed HTTP URL every ten seconds on a background thread and
 * broadcasts each non-empty response body to this app's own package. onCreate builds the worker
 * thread, onStartCommand registers for GPS updates and starts that thread, and onDestroy clears
 * the shared isRunning flag that ends the loop and removes the location listener. The listener's
 * callbacks are empty, so latitude and longitude keep their initial -1 values.
 */
package com.cylalia.locationservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckService extends Service {

    /**
     * UnityLocationService builds its receiver's IntentFilter from this same constant, so the two
     * must stay equal.
     */
    static final String MY_ACTION = "MY_ACTION";

    public static final String MY_SERVICE = "MY_SERVICE";
    /**
     * The worker loop checks this on each pass, and onDestroy sets it false, so it is the only way
     * the loop ends.
     */
    public boolean isRunning = false;
    private MyThread mythread;
    LocationManager mLocationManager;
    double latitude = -1d,longitude = -1d;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    public void readWebPage() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet request = new HttpGet("http://service.example/api/object-items");
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String response_str=null;
        try {
            response_str = httpclient.execute(request, responseHandler);
            // BasicResponseHandler throws for status codes of 300 and above, so only successful
            // bodies get here, and an empty body sends nothing.
            if(!response_str.equalsIgnoreCase("")) {
                Log.d("!!!!","Got Response");
                Intent intent = new Intent();
                intent.setAction(MY_ACTION);
                // Restricting the intent to this package keeps the response within the app's own
                // receivers.
                intent.setPackage(getPackageName());
                intent.putExtra("DATAPASSED",response_str);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Network and HTTP errors are printed and dropped, and the loop simply tries again
            // after its next sleep.
            e.printStackTrace();
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Asks for GPS fixes no more often than every 2000 ms or 10 metres of movement.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListener);
        Log.d("!!!!","onstartCommand");
        // This guard stops repeated start commands to the same instance from starting the thread a
        // second time.
        if(!isRunning) {
            isRunning = true;
            mythread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mythread = new MyThread();
        Log.d("!!!!","Create service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        Log.d("!!!!","Destroy service");
        mLocationManager.removeUpdates(mLocationListener);
    }

    class MyThread extends  Thread {
        static final long DELAY = 10000; // milliseconds
        @Override
        public void run() {
            // Each pass fetches and then sleeps, so the period is the fetch time plus 10 s, and
            // after isRunning turns false the thread can take up to one more sleep to exit.
            while(isRunning) {
                Log.d("!!!!","Running");
                try {
                    readWebPage();
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
        }
        @Override
        public void onProviderDisabled(String provider){
        }
        @Override
        public void onProviderEnabled(String provider){
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras){
        }
    };
}
