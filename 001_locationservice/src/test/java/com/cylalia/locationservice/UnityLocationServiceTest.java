/*
 * Robolectric tests that call UnityLocationService's static entry points the way a host would.
 * start() hands over the activity, starts the checker service, then runs the service that Android
 * would have started. Each test then checks what the user would see (toasts), the receivers
 * registered for MY_ACTION and the services stopped, all through Robolectric shadows. After each
 * test, the service is destroyed and the static receiver is cleared.
 */
package com.cylalia.locationservice;

import static com.cylalia.locationservice.AndroidHost.fix;
import static com.cylalia.locationservice.AndroidHost.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

	void start() {
		UnityLocationService.receiveActivityInstance(activity);
		UnityLocationService.StartCheckerService(activity);
		// This must come after StartCheckerService, because it builds the service from the intent
		// that call left as the next started service.
		service = AndroidHost.runStartedService(activity);
	}

	@After
	public void destroy() {
		service.destroy();
		// Each test runs as a new process, whose static fields start empty.
		UnityLocationService.myReceiver = null;
	}

	int receivers() {
		// Counts the receivers on the application that match MY_ACTION, so a duplicate
		// registration would show up as 2.
		return shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(CheckService.MY_ACTION)).size();
	}

	@Test
	public void startShowsTheCounterEveryTwoSeconds() throws Exception {
		start();
		// A second start while the first is running; the count of 1 below shows that no second
		// receiver gets registered.
		UnityLocationService.StartCheckerService(activity);
		assertEquals(1, receivers());
		assertTrue(ShadowToast.showedToast("Start"));
		assertTrue(waitForToast("Count 0"));
		assertTrue(waitForToast("Count 1"));
	}

	@Test
	public void eachFixShowsItsCoordinatesUntilStop() throws Exception {
		start();
		fix(activity, 51.5, -0.12, 1);
		fix(activity, 48.85, 2.35, 5);
		assertTrue(ShadowToast.showedToast("Lat: 51.5\nLon: -0.12"));
		assertTrue(ShadowToast.showedToast("Lat: 48.85\nLon: 2.35"));

		UnityLocationService.StopCheckerService();
		service.destroy();
		// After Stop and destroy, a fresh fix must produce no coordinates toast, which shows that
		// nothing is listening for locations any more.
		fix(activity, 40.4, -3.7, 9);
		assertFalse(ShadowToast.showedToast("Lat: 40.4\nLon: -3.7"));
	}

	@Test
	public void stopDestroysTheServiceAndEndsTheCounter() throws Exception {
		start();
		assertTrue(waitForToast("Count 0"));
		UnityLocationService.StopCheckerService();
		assertTrue(ShadowToast.showedToast("Stop"));
		assertEquals(0, receivers());
		assertEquals(CheckService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = ShadowToast.shownToastCount();
		// Sleeps longer than the two-second tick, so a counter that was still running would have
		// posted another toast for the idle call below to deliver.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
