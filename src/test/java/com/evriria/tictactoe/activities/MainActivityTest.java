/*
 * Robolectric tests of the main screen's start-up. The menu appears only after a configuration
 * call answers, so each test waits for it through awaitMenu, which the other test classes here
 * reuse. The tests check the menu when no server can be reached, that a screen opened from the
 * menu survives recreation, and that an answer arriving while the activity is stopped still leads
 * to the menu on return.
 */
package com.evriria.tictactoe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.fragments.MainMenuFragment;
import app.fragments.SettingsFragment;

import com.evriria.tictactoebl.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Waits for the configuration call to end and the menu fragment to be shown. */
    static MainMenuFragment awaitMenu(MainActivity activity) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about five seconds in all. The fragment's view
        // must exist and not only the fragment, because the tests read its buttons next.
        for (int i = 0; i < 100; i++) {
            // The configuration call finishes off the main thread, so idling is repeated until its
            // posted work has run; a single idle is not enough.
            shadowOf(Looper.getMainLooper()).idle();
            Object fragment = activity.getSupportFragmentManager().findFragmentById(com.evriria.tictactoebl.R.id.mainmenu_view_container);
            if (fragment instanceof MainMenuFragment && ((MainMenuFragment) fragment).getView() != null) {
                return (MainMenuFragment) fragment;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no main menu");
    }

    @Test
    public void startsWithTheMainMenuAndNoNetworkOptionWithoutServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuFragment menu = awaitMenu(activity);

        assertEquals("One player", menu.onePlayerButton.getText().toString());
        for (View button : new View[]{menu.onePlayerButton, menu.twoPlayersButton, menu.bluetoothButton, menu.settingsButton, menu.quitButton}) {
            assertTrue(button.isShown());
        }
        // TestHost points the server at a closed local port, so the call fails and the network
        // button stays hidden.
        assertEquals(View.GONE, menu.networkButton.getVisibility());
    }

    @Test
    public void aRecreatedMenuKeepsTheScreenItShowed() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMenu(controller.get()).settingsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.recreate().get();
        // Waits up to 100 rounds of 20 ms for the recreated activity's subscription to end; a null
        // subscription ends the wait at once.
        for (int i = 0; i < 100 && activity.subscription != null && !activity.subscription.isDisposed(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.mainmenu_view_container) instanceof SettingsFragment);
        // Back from the restored settings screen must leave exactly one fragment, the menu, so
        // settings was kept above the menu across recreation.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, fragments.getFragments().size());
        assertTrue(fragments.getFragments().get(0) instanceof MainMenuFragment);
    }

    @Test
    public void aConfigurationAnswerAfterLeavingShowsTheMenuOnReturn() throws Exception {
        // A TestScheduler replaces the io scheduler, so the configuration answer is held until
        // triggerActions releases it.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // The answer is released only after the state is saved, when a plain fragment commit
            // would throw; the menu must still appear after restart and resume.
            controller.pause().stop().saveInstanceState(new Bundle());
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            controller.restart().resume();
            awaitMenu(controller.get());
        } finally {
            // Resets the hooks even when the test fails, so later tests get the real schedulers.
            RxJavaPlugins.reset();
        }
    }
}
