package com.cylalia.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityLocationServiceTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ServiceController<CheckService> service;

	/** Calls the plug-in as Unity does, then runs the started service as Android would. */
	void start() {
		UnityLocationService.receiveActivityInstance(activity);
		UnityLocationService.StartCheckerService(activity);
		service = Robolectric.buildService(CheckService.class, shadowOf(activity).getNextStartedService())
				.create().startCommand(0, 1);
	}

	static boolean waitForToast(String text) throws InterruptedException {
		for (int i = 0; i < 100 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.showedToast(text);
	}

	void fix(double lat, double lon, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void destroy() {
		service.destroy();
	}

	@Test
	public void startShowsTheCounterEveryTwoSeconds() throws Exception {
		start();
		assertTrue(ShadowToast.showedToast("Start"));
		assertTrue(waitForToast("Count 0"));
		assertTrue(waitForToast("Count 1"));
	}

	@Test
	public void eachFixShowsItsCoordinatesUntilStop() throws Exception {
		start();
		fix(51.5, -0.12, 1000);
		fix(48.85, 2.35, 5000);
		assertTrue(ShadowToast.showedToast("Lat: 51.5\nLon: -0.12"));
		assertTrue(ShadowToast.showedToast("Lat: 48.85\nLon: 2.35"));

		UnityLocationService.StopCheckerService();
		service.destroy();
		fix(40.4, -3.7, 9000);
		assertFalse(ShadowToast.showedToast("Lat: 40.4\nLon: -3.7"));
	}

	@Test
	public void stopDestroysTheServiceAndEndsTheCounter() throws Exception {
		start();
		assertTrue(waitForToast("Count 0"));
		UnityLocationService.StopCheckerService();
		assertTrue(ShadowToast.showedToast("Stop"));
		assertEquals(CheckService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = ShadowToast.shownToastCount();
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
