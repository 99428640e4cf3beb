/*
 * Runs one full start, fix, count and stop cycle and prints every toast to standard output instead
 * of asserting. The defaults are two coordinate pairs, delivered at elapsed seconds 2 and 4 by
 * AndroidHost.fixes, and five seconds of counting.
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
 * scripts do, while Robolectric stands in for Android and its GPS. Input: -Dfixes=lat,lon;lat,lon
 * and -Dseconds=N, how long the counter runs before Stop.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityLocationService.receiveActivityInstance(activity);
		UnityLocationService.StartCheckerService(activity);
		ServiceController<CheckService> service = AndroidHost.runStartedService(activity);
		AndroidHost.fixes(activity, System.getProperty("fixes", "51.5,-0.12;48.85,2.35"));
		AndroidHost.printShownFor(activity, Long.getLong("seconds", 5));
		UnityLocationService.StopCheckerService();
		service.destroy();
		// Printing after destroy still reports the Stop toast and any tick that landed during
		// shutdown, because printShown idles the main looper first.
		printShown(activity);
	}
}
