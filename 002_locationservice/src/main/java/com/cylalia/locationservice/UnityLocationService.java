/*
 * Static entry points for an activity. They start and stop CheckService and hand text to another
 * app. Starting registers a receiver for MY_ACTION on the given activity so that each location
 * broadcast appears as a toast. Stopping stops the service and unregisters that receiver. The
 * static fields carry state between calls, so StopCheckerService relies on an earlier
 * StartCheckerService.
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
	/**
	 * Shows each received location on myActivity, which is the activity last passed to
	 * StartCheckerService.
	 */
	private static class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String datapassed = intent.getStringExtra("DATAPASSED");

			Toast.makeText(myActivity, "info: " + datapassed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	static MyReceiver myReceiver;
	static Activity myActivity;
	static Intent serviceIntent;
	public static int counter = 0;

	/**
	 * Sends the message as plain text to one fixed package. If startActivity throws, for example
	 * because that app is absent, a not-installed toast is shown instead.
	 */
	public static void SendWhatsappMessage(final Activity tempActivity, String message) {
		Toast.makeText(tempActivity, "WhatsApp ", Toast.LENGTH_SHORT).show();
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,message);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			tempActivity.startActivity(sendIntent);
		} catch (Exception e) {
			Toast.makeText(tempActivity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
			return;
		}


	}

	public static void StartCheckerService(final Activity tempActivity) {
		// Unregisters the earlier receiver from the earlier activity before both are replaced, so
		// repeated starts leave no stale receiver.
		if (myReceiver != null)
			myActivity.unregisterReceiver(myReceiver);
		myActivity = tempActivity;
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter(CheckService.MY_ACTION);
		myActivity.registerReceiver(myReceiver, intentFilter);
		serviceIntent = new Intent(myActivity, CheckService.class);
		myActivity.startService(serviceIntent);
		Toast.makeText(myActivity, "Start", Toast.LENGTH_SHORT).show();
		Log.d("!!!!", "Start");
	}

	public static void StopCheckerService() {
		myActivity.stopService(serviceIntent);
		Toast.makeText(myActivity, "Stop", Toast.LENGTH_SHORT).show();
		Log.d("!!!!", "Stop" + counter);
		myActivity.unregisterReceiver(myReceiver);
		// Clearing the receiver lets the next start skip the unregister step.
		myReceiver = null;
	}


}
