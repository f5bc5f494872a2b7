/*
 * Starts Net before the main screen is built, then checks that the menu shows the network button
 * and that tapping it starts the network game screen; Net is stopped after each test.
 */
package com.evriria.tictactoe.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.fragments.MainMenuFragment;
import app.networkgame.Net;

import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkOptionTest {

    @After
    public void stop() throws Exception {
        // Stopping here keeps later tests in the same run from reaching it.
        Net.stop();
    }

    @Test
    public void theServersConfigurationShowsTheNetworkOption() throws Exception {
        Net.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainMenuFragment menu = MainActivityTest.awaitMenu(activity);
        assertEquals(View.VISIBLE, menu.networkButton.getVisibility());
        menu.networkButton.performClick();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the shadow.
        assertEquals(NetworkGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
