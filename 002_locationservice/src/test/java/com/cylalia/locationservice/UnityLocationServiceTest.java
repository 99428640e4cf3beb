package com.cylalia.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityLocationServiceTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	LocationManager locationManager = activity.getSystemService(LocationManager.class);

	/** Calls the plug-in as Unity does, then runs the started service as Android would. */
	ServiceController<CheckService> start() {
		UnityLocationService.StartCheckerService(activity);
		return Robolectric.buildService(CheckService.class, shadowOf(activity).getNextStartedService())
				.create().startCommand(0, 1);
	}

	void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsEachFixFromGpsUpdates() {
		start();
		assertTrue(ShadowToast.showedToast("Start"));
		LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
		assertEquals(2000, request.getIntervalMillis());
		assertEquals(10f, request.getMinUpdateDistanceMeters(), 0f);

		fix(12.5, 3.25);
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
		int shown = ShadowToast.shownToastCount();
		fix(12.5, 3.25);
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void whatsappGetsTheMessageOnlyWhenInstalled() throws Exception {
		shadowOf(activity.getApplication()).checkActivities(true);
		UnityLocationService.SendWhatsappMessage(activity, "hello");
		assertTrue(ShadowToast.showedToast("WhatsApp "));
		assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

		ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		packageManager.addActivityIfNotPresent(whatsapp);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		packageManager.addIntentFilterForActivity(whatsapp, filter);
		UnityLocationService.SendWhatsappMessage(activity, "hello");
		assertEquals("WhatsApp ", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("text/plain", sent.getType());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
