/*
 * Tests how NetworkGameActivity reaches its server under Robolectric. A MockWebServer plays the
 * server, and an RxJava TestScheduler replaces the computation scheduler, so retry delays pass
 * only when the test advances the clock. A 503 keeps a waiting dialog up until a retry ten seconds
 * later succeeds and RegisterFragment shows, and a later screen gets there with no further
 * request. A 500 finishes the screen with a toast, and so does dismissing the dialog while it
 * waits on an unreachable server.
 */
package com.evriria.tictactoe.networkgame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import app.networkgame.Net;
import app.ui.register.RegisterFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkGameActivityTest {
    final MockWebServer server = new MockWebServer();
    final TestScheduler clock = new TestScheduler();
    /** Retries scheduled: each one asks for the clock. */
    final AtomicInteger retries = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Every request for the computation scheduler gets the test clock and is counted. JUnit
        // builds a new test instance for each test, so the count and the clock start fresh each
        // time.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> {
            retries.incrementAndGet();
            return clock;
        });
        server.start();
        Net.use(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Restores RxJava's own schedulers so later tests are not held on this clock.
        RxJavaPlugins.reset();
        Net.stop();
    }

    NetworkGameActivity start() {
        return Robolectric.buildActivity(NetworkGameActivity.class).setup().get();
    }

    @Test
    public void wakesTheServerWhileItAnswers503AndRemembersIt() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse());
        NetworkGameActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Net.await(() -> retries.get() == 1);
        Thread.sleep(100);
        // Nine of the ten seconds: the retry has not fired, so there is still one request and the
        // dialog stays up.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        Thread.sleep(100);
        Net.await(() -> true);
        assertEquals(1, server.getRequestCount());
        assertTrue(dialog.isShowing());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        Net.await(() -> Net.shown(activity) instanceof RegisterFragment);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        NetworkGameActivity again = start();
        Net.await(() -> Net.shown(again) instanceof RegisterFragment);
        // The latest dialog is still the old one and the request count is unchanged: the second
        // screen neither waits nor asks the server again.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void otherErrorsEndTheScreenAndDismissingTheWaitDoesToo() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        NetworkGameActivity failed = start();
        Net.await(failed::isFinishing);
        assertEquals("Cannot reach the server", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        server.shutdown();
        // With the server shut down the request cannot connect, and unlike the 500 this leaves the
        // screen waiting with a retry scheduled.
        NetworkGameActivity waiting = start();
        Net.await(() -> retries.get() == 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(waiting.isFinishing());
        dialog.dismiss();
        Net.await(waiting::isFinishing);
    }
}
