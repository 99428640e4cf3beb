/*
 * Robolectric tests for a checker service that polls an HTTP endpoint and toasts each non-empty
 * response body, while also holding a location listener. serve() runs a local HttpServer before
 * every test; its handler counts requests and answers with whatever body currently holds. stop()
 * destroys any started service, stops the server and clears the static receiver. Tests change body
 * and read requests while the service's threads talk to the server.
 */
package com.cylalia.locationservice;

import static com.cylalia.locationservice.AndroidHost.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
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
    HttpServer server;
    /**
     * Volatile because the test thread writes it while the server's dispatch thread reads it.
     */
    volatile String body = "";
    /**
     * Counts every request that reaches the handler, whichever thread sends it.
     */
    AtomicInteger requests = new AtomicInteger();

    /** Serves the object-items endpoint on 127.0.0.1:80, where stubs/hosts points service.example. */
    @Before
    public void serve() throws Exception {
        // A backlog of 0 lets the system pick the connection queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/object-items", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // With HttpServer, a length of -1 means no response body, so an empty body yields a
            // bodiless 200 response, not a chunked one.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // service stays null in tests that never call start(), such as the WhatsApp test.
        if (service != null) service.destroy();
        server.stop(0);
        // Each test runs as a new process, whose static fields start empty.
        UnityLocationService.myReceiver = null;
    }

    void start() {
        UnityLocationService.StartCheckerService(activity);
        service = AndroidHost.runStartedService(activity);
    }

    @Test
    public void startShowsEachNonEmptyBody() throws Exception {
        body = "[{\"id\":1}]";
        start();
        assertTrue(ShadowToast.showedToast("Start"));
        assertTrue(waitForToast("info: [{\"id\":1}]"));
        // Polling and location updates run side by side: exactly one listener must be registered.
        assertEquals(1, shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().size());

        int shown = ShadowToast.shownToastCount();
        body = "";
        // Calls the poll directly, first with an empty body and then with the server stopped;
        // neither must add a toast, nor may the failed connection throw out of readWebPage.
        service.get().readWebPage();
        server.stop(0);
        service.get().readWebPage();
        // Delivers anything the two polls posted to the main looper before counting toasts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void stopEndsPollingAndLocationUpdates() throws Exception {
        start();
        // Waits up to 100 × 50 ms = 5 s for the first poll to arrive, so that Stop happens after
        // exactly one request.
        for (int i = 0; i < 100 && requests.get() == 0; i++) Thread.sleep(50);
        UnityLocationService.StopCheckerService(activity);
        assertEquals("Stop", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(CheckService.MY_ACTION)).size());
        assertEquals(CheckService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // A count still at 1 after 11 s is what shows that polling ended with Stop.
        Thread.sleep(11000);
        assertEquals(1, requests.get());
    }

    @Test
    public void whatsappGetsTheMessageOnlyWhenInstalled() throws Exception {
        AndroidHost.whatsApp(activity, false);
        UnityLocationService.SendWhatsappMessage(activity, "hello");
        // As with the counter toasts, both toasts must appear: "WhatsApp " first and the
        // not-installed message last.
        assertTrue(ShadowToast.showedToast("WhatsApp "));
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());

        AndroidHost.whatsApp(activity, true);
        UnityLocationService.SendWhatsappMessage(activity, "hello");
        assertEquals("WhatsApp ", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
