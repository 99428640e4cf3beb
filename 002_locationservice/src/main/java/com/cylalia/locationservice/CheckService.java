/*
 * Requests GPS fixes while started and rebroadcasts each one as text to receivers in this app's
 * own package under MY_ACTION. A background thread counts seconds and then calls stopSelf.
 * onDestroy clears isRun so that thread can finish, and removes the listener. The listener
 * registered in onStartCommand is the one removed in onDestroy, so the service must have been
 * started before it is destroyed.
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

public class CheckService extends Service {

	LocationManager mLocationManager;
	double latitude = -1;
	double longitude = -1;
	boolean isRun = true;
	final static String MY_ACTION = "MY_ACTION";


	/**
	 * Each fix overwrites the latitude and longitude fields and is sent as one string under the
	 * key DATAPASSED. For example, 48.1 and 11.5 become "Lat: 48.1\nLon: 11.5".
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Intent intent = new Intent();
			intent.setAction(MY_ACTION);
			// Setting the package limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			intent.putExtra("DATAPASSED", "Lat: " + latitude + "\nLon: "
					+ longitude);
			sendBroadcast(intent);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means binding is not supported, so the service runs only through
		// startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for updates no more often than every 2000 ms and only after at least 10 m of
		// movement.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				2000, 10, mLocationListener);
		Log.d("!!!!", "onstartCommand");
		// Stops the service after roughly 10000 seconds, or ends within a second of onDestroy
		new Thread(new Runnable() {
			@Override
			public void run() {
				int j = 0;
				while (isRun && j < 10000) {
					try {
						j++;
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				stopSelf();
            }
        }).start();
		return super.onStartCommand(intent, flags, startId);


	}

	public void onCreate() {
		super.onCreate();
		Log.d("!!!!", "Create service");
	}

	public void onDestroy() {
		super.onDestroy();
		// Lets the timer thread's loop end on its next check.
		isRun = false;
		Log.d("!!!!", "Destroy service");
		mLocationManager.removeUpdates(mLocationListener);
	}
}
