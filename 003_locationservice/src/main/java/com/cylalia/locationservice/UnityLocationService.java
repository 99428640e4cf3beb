/*
 * Static methods, each passed an Activity, start and stop CheckService and show each response it
 * broadcasts as a toast; a separate helper shares text through a send intent aimed at one fixed
 * package. Start and stop share the static receiver and activity fields, so the receiver is always
 * unregistered from the activity that registered it, not from whichever activity stop is given.
 */
package com.cylalia.locationservice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class UnityLocationService {
    static MyReceiver myReceiver;
    static Activity myActivity;
    static Intent serviceIntent;
    public static void SendWhatsappMessage(Activity tempActivity,String text)
    {
        Toast.makeText(tempActivity, "WhatsApp " , Toast.LENGTH_SHORT).show();

        try {

            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");

            // If no activity in that package handles ACTION_SEND, startActivity throws, and the
            // catch shows the not-installed toast instead.
            tempActivity.startActivity(waIntent);

        } catch (Exception e) {
            Toast.makeText(tempActivity, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }
    public static void StartCheckerService(Activity tempActivity)
    {
        // A receiver has to be unregistered from the context that registered it, so this runs
        // before myActivity is replaced.
        if (myReceiver != null) {
            myActivity.unregisterReceiver(myReceiver);
        }
        myActivity = tempActivity;
        // An earlier call's receiver was unregistered above, so each response shows once.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter(CheckService.MY_ACTION);
        // On API 33 and up, the flag form registers the receiver as not exported, so it only gets
        // this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            myActivity.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            myActivity.registerReceiver(myReceiver, intentFilter);
        }
        serviceIntent = new Intent(myActivity, CheckService.class);
        myActivity.startService(serviceIntent);
        Toast.makeText(myActivity, "Start", Toast.LENGTH_SHORT).show();
        Log.d("!!!!","Start");

    }
    public static int counter =0;
    public static void StopCheckerService(Activity tempActivity)
    {
        Intent serviceIntent = new Intent(tempActivity,CheckService.class);
        tempActivity.stopService(serviceIntent);
        Toast.makeText(tempActivity, "Stop", Toast.LENGTH_SHORT).show();

        Log.d("!!!!","Stop" + counter);
        // The null check lets a repeated stop, or a stop without a start, skip unregistering;
        // clearing the field lets the next start skip it too.
        if (myReceiver != null) {
            myActivity.unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }
    private static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String datapassed = intent.getStringExtra("DATAPASSED");
            // The toast uses the stored activity rather than the context argument, and a missing
            // extra shows as "null".
            Toast.makeText(myActivity, "info: " + datapassed, Toast.LENGTH_SHORT).show();
        }
    }
}
