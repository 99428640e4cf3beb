/*
 * Prints, without asserting, the toasts from polling the object-items endpoint for a set time,
 * then from Stop, then from a WhatsApp send. Polls only get answers if a server is listening where
 * service.example resolves. The default polling time is 11 s.
 */
package com.cylalia.locationservice;

import static com.cylalia.locationservice.AndroidHost.printShown;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for Unity, the host: hands a plain player Activity to the static methods as Unity's
 * scripts do, while Robolectric stands in for Android and WhatsApp, and stubs/ObjectItemsServer
 * for the web service. Input: -Dseconds=N, how long it polls before Stop, -Dmessage=TEXT and
 * -Dwhatsapp=false for a phone without WhatsApp.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityLocationService.StartCheckerService(activity);
        ServiceController<CheckService> service = AndroidHost.runStartedService(activity);
        // Prints the toasts every 100 ms while the service's own threads poll, so bodies appear as
        // they arrive.
        AndroidHost.printShownFor(activity, Long.getLong("seconds", 11));
        UnityLocationService.StopCheckerService(activity);
        service.destroy();
        printShown(activity);

        // Any value other than exactly "false", including no property at all, installs WhatsApp.
        AndroidHost.whatsApp(activity, !"false".equals(System.getProperty("whatsapp")));
        UnityLocationService.SendWhatsappMessage(activity, System.getProperty("message", "Hello from Unity"));
        printShown(activity);
    }
}
