/*
 * Robolectric tests that start the checker service, inspect the GPS location request it registers,
 * and check the toast each simulated fix produces. A further test checks the WhatsApp send path on
 * a phone with and without WhatsApp. start() returns the service controller so that a test can
 * destroy it itself. Only the static receiver is reset afterwards.
 */
package com.cylalia.locationservice;

import static com.cylalia.locationservice.AndroidHost.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.location.LocationRequest;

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

	@After
	public void endProcess() {
		// Each test runs as a new process, whose static fields start empty.
		UnityLocationService.myReceiver = null;
	}

	ServiceController<CheckService> start() {
		UnityLocationService.StartCheckerService(activity);
		return AndroidHost.runStartedService(activity);
	}

	@Test
	public void startShowsEachFixFromGpsUpdates() {
		start();
		assertTrue(ShadowToast.showedToast("Start"));
		LocationRequest request = shadowOf(activity.getSystemService(LocationManager.class))
				.getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
		assertEquals(2000, request.getIntervalMillis());
		// A delta of 0 demands exactly 10 metres.
		assertEquals(10f, request.getMinUpdateDistanceMeters(), 0f);

		fix(activity, 12.5, 3.25, 1);
		// A fix of 12.5, 3.25 must show as "info: " followed by the two coordinates on separate
		// lines.
		assertEquals("info: Lat: 12.5\nLon: 3.25", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopDestroysTheServiceAndUnregistersTheReceiver() {
		ServiceController<CheckService> service = start();
		UnityLocationService.StopCheckerService();
		assertEquals("Stop", ShadowToast.getTextOfLatestToast());
		assertEquals(CheckService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());

		service.destroy();
		// After destroy, no location listener may remain registered.
		assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		int shown = ShadowToast.shownToastCount();
		// A fix after destroy must leave the toast count unchanged.
		fix(activity, 12.5, 3.25, 1);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void whatsappGetsTheMessageOnlyWhenInstalled() throws Exception {
		// whatsApp(false) makes starting an absent activity throw; the call must still return,
		// reporting the absence by a toast.
		AndroidHost.whatsApp(activity, false);
		UnityLocationService.SendWhatsappMessage(activity, "hello");
		// showedToast matches any earlier toast, while the latest is the not-installed message, so
		// both toasts must appear, "WhatsApp " first.
		assertTrue(ShadowToast.showedToast("WhatsApp "));
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

		AndroidHost.whatsApp(activity, true);
		UnityLocationService.SendWhatsappMessage(activity, "hello");
		assertEquals("WhatsApp ", ShadowToast.getTextOfLatestToast());
		// Reads the recorded intent the service started, which must be an implicit plain-text send
		// aimed at the com.whatsapp package.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
