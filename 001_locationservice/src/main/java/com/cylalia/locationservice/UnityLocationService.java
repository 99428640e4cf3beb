/*
 * Gives an Activity static calls to start and stop CheckService and to show each MY_ACTION
 * broadcast's text as a short Toast. Three static fields hold the one shared activity, receiver
 * and service intent. StartCheckerService removes any earlier receiver and stops any earlier
 * service before it creates new ones. StopCheckerService undoes both steps, so it relies on an
 * earlier start having set myActivity.
 */
package com.cylalia.locationservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

public class UnityLocationService {
	static Activity myActivity;
	static Intent serviceIntent;
	static MyReceiver myReceiver;
	
    public static void receiveActivityInstance(Activity tempActivity){
    	myActivity = tempActivity;
    }
    
	public static void StartCheckerService(Activity tempActivity){
		// Unregisters through the activity stored by the last start, before myActivity is replaced
		// with the new one.
		if(myReceiver != null)
			myActivity.unregisterReceiver(myReceiver);
		myActivity = tempActivity;
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CheckService.MY_ACTION);
		myActivity.registerReceiver(myReceiver, intentFilter);
		
		if(serviceIntent != null)
			myActivity.stopService(serviceIntent);
		serviceIntent = new Intent(myActivity, CheckService.class);
		myActivity.startService(serviceIntent);
		Toast.makeText(myActivity, "Start", Toast.LENGTH_SHORT).show();
		Log.d("!!!!", "Start");
	}	
	
	public static void StopCheckerService(){
		myActivity.stopService(serviceIntent);
		Toast.makeText(myActivity, "Stop", Toast.LENGTH_SHORT).show();
		if(myReceiver != null)
			myActivity.unregisterReceiver(myReceiver);
		myReceiver = null;
	}
	
	private static class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String datapassed = intent.getStringExtra("DATAPASSED");
			Toast.makeText(myActivity, 
					"" + datapassed, 
					Toast.LENGTH_SHORT).show();
		}
	}
	

}
