/*
 * Runs as a started service that asks for GPS updates and sends two kinds of messages as
 * broadcasts limited to this package, each with action MY_ACTION and a "DATAPASSED" string extra.
 * A background thread sends a "Count n" text every two seconds, and the location listener sends
 * the latest latitude and longitude. The isRun flag ties onStartCommand, the thread and onDestroy
 * together: onDestroy clears it and removes the listener, and the thread then leaves its loop and
 * calls stopSelf.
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

public class CheckService extends Service{
	double latitude = -1;
	double longitude = -1;
	boolean isRun = false;
	static final String MY_ACTION = "MY_ACTION";
	LocationManager mLocationManager;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isRun = true;
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Asks for GPS fixes at most every 2000 ms and only after a move of at least 10 metres,
		// delivered to the listener field that was set when the service object was built.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 10, mLocationListener);
		// Broadcasts a counter every two seconds until the service is destroyed
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				while(isRun){
					try {
						Intent intent = new Intent();
						intent.setAction(MY_ACTION);
						// Setting the package keeps the broadcast inside this app, so the receiver
						// registered by UnityLocationService gets it.
						intent.setPackage(getPackageName());
						
						
						intent.putExtra("DATAPASSED", ("Count "+ i));
						
						sendBroadcast(intent);
						i++;
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				stopSelf();
			}
		}).start();

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate(){
		Log.d("!!!!", "Start service");
		super.onCreate();
		Log.d("!!!!", "Start service");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRun = false;
		mLocationManager.removeUpdates(mLocationListener);
	}
	
	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			
			Intent intent = new Intent();
			intent.setAction(MY_ACTION);
			intent.setPackage(getPackageName());
			
			// Both values stay at -1 until the first fix arrives, and each later fix overwrites
			// them.
			CheckService.this.latitude = location.getLatitude();
			CheckService.this.longitude = location.getLongitude();
			
			intent.putExtra("DATAPASSED", "Lat: " + CheckService.this.latitude + "\nLon: "+CheckService.this.longitude);
			
			sendBroadcast(intent);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};
	
}
