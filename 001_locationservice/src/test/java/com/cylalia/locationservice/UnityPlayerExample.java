package com.cylalia.locationservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Unity, the host: hands a plain player Activity to the static methods as Unity's
 * scripts do, while Robolectric stands in for Android and its GPS. Input: -Dfixes=lat,lon;lat,lon
 * and -Dseconds=N, how long the counter runs before Stop.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
	int printed;

	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityLocationService.receiveActivityInstance(activity);
		UnityLocationService.StartCheckerService(activity);
		// Android's part: it runs the service that the plug-in started.
		ServiceController<CheckService> service = Robolectric.buildService(CheckService.class,
				shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		String[] fixes = System.getProperty("fixes", "51.5,-0.12;48.85,2.35").split(";");
		for (int i = 0; i < fixes.length; i++) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(fixes[i].split(",")[0]));
			location.setLongitude(Double.parseDouble(fixes[i].split(",")[1]));
			location.setElapsedRealtimeNanos((i + 1) * 2000000000L);
			shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
		}
		long end = System.currentTimeMillis() + 1000 * Long.getLong("seconds", 5);
		while (System.currentTimeMillis() < end) {
			printToasts(activity);
			Thread.sleep(100);
		}
		UnityLocationService.StopCheckerService();
		service.destroy();
		printToasts(activity);
	}

	void printToasts(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
		for (; printed < toasts.size(); printed++)
			System.out.println("Toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(printed)), "text"));
	}
}
