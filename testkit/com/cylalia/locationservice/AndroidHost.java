/*
 * Helpers that play Android's part for the tests and the printing examples. runStartedService
 * turns the intent queued by StartCheckerService into a running service. fix and fixes feed GPS
 * locations, while waitForToast and printShown idle the main looper so that work posted by the
 * service's threads is delivered. whatsApp makes a plain-text send resolvable or not. printShown
 * keeps its place in the shown-toast list in the static printed field.
 */
package com.cylalia.locationservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part, on Robolectric, for the tests and examples of every version; each module compiles
 * it against its own CheckService.
 */
public class AndroidHost {
    /**
     * Index of the next shown toast to print; it only grows, so each toast is printed once per
     * JVM.
     */
    static int printed;

    /** Runs the service that StartCheckerService started, as Android would. */
    public static ServiceController<CheckService> runStartedService(Activity activity) {
        // Creates the service, then delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(CheckService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** The GPS device's fix, taken at the given second, delivered with what it broadcasts. */
    public static void fix(Activity activity, double lat, double lon, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The given second becomes elapsed realtime in nanoseconds, so second 2 gives
        // 2,000,000,000.
        location.setElapsedRealtimeNanos(second * 1000000000L);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs whatever the fix posted to the main looper, such as broadcasts, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fixes given as "lat,lon;lat,lon", 2 s apart. */
    public static void fixes(Activity activity, String fixes) {
        // "51.5,-0.12;48.85,2.35" splits into two pairs, which become fixes at seconds 2 and 4; a
        // pair without a comma throws.
        String[] latLons = fixes.split(";");
        for (int i = 0; i < latLons.length; i++) {
            String[] latLon = latLons[i].split(",");
            fix(activity, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 2 * (i + 1));
        }
    }

    /** Delivers the broadcasts of the service's threads until the toast shows, for 5 s at most. */
    public static boolean waitForToast(String text) throws InterruptedException {
        // Checks up to 100 times, 50 ms apart (about 5 s), idling after each sleep so that toasts
        // posted from other threads get shown.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, since the last idle may have shown the toast.
        return ShadowToast.showedToast(text);
    }

    /**
     * A phone with or without WhatsApp, there as an activity that takes plain-text ACTION_SEND;
     * starting an activity that is not there throws, as on a phone.
     */
    public static void whatsApp(Activity activity, boolean installed) throws Exception {
        // Turned on even when WhatsApp is installed, so any unresolvable activity start throws
        // ActivityNotFoundException.
        shadowOf(activity.getApplication()).checkActivities(true);
        if (!installed) return;
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit intents passed to startActivity resolve only to activities declaring the
        // DEFAULT category, so without it the send would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(whatsapp, filter);
    }

    /** Delivers and prints what is shown while the service's threads run for the given seconds. */
    public static void printShownFor(Activity activity, long seconds) throws InterruptedException {
        // Prints every 100 ms until the deadline; the multiplication is done as a long, so large
        // second counts do not overflow int.
        for (long end = System.currentTimeMillis() + 1000 * seconds; System.currentTimeMillis() < end; Thread.sleep(100))
            printShown(activity);
    }

    /** Delivers what is due, then prints each toast shown and each activity started since the last call. */
    public static void printShown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; printed < toasts.size(); printed++)
            System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(printed)), "text"));
        // Each call removes the intent it returns, so the loop drains every activity started since
        // the last call.
        for (Intent sent; (sent = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("Started: " + sent.getAction() + " in " + sent.getPackage() + ", "
                    + sent.getType() + ", text \"" + sent.getStringExtra(Intent.EXTRA_TEXT) + "\"");
    }
}
