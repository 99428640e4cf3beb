package com.cylalia.locationservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Unity, the host: hands a plain player Activity to the static methods as Unity's
 * scripts do, while Robolectric stands in for Android and WhatsApp, and stubs/ObjectItemsServer
 * for the web service. Input: -Dseconds=N, how long it polls before Stop, -Dmessage=TEXT and
 * -Dwhatsapp=false for a phone without WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    int printed;

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityLocationService.StartCheckerService(activity);
        // Android's part: it runs the service that the plug-in started.
        ServiceController<CheckService> service = Robolectric.buildService(CheckService.class,
                shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 11);
        while (System.currentTimeMillis() < end) {
            printToasts(activity);
            Thread.sleep(100);
        }
        UnityLocationService.StopCheckerService(activity);
        service.destroy();
        printToasts(activity);

        if (!"false".equals(System.getProperty("whatsapp"))) {
            ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
            packageManager.addActivityIfNotPresent(whatsapp);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            packageManager.addIntentFilterForActivity(whatsapp, filter);
        }
        shadowOf(activity.getApplication()).checkActivities(true);
        UnityLocationService.SendWhatsappMessage(activity, System.getProperty("message", "Hello from Unity"));
        printToasts(activity);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        if (sent != null)
            System.out.println("To WhatsApp: " + sent.getAction() + " " + sent.getPackage() + " "
                    + sent.getType() + " \"" + sent.getStringExtra(Intent.EXTRA_TEXT) + "\"");
    }

    void printToasts(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; printed < toasts.size(); printed++)
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(printed)), "text"));
    }
}
