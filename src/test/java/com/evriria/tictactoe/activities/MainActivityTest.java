package com.evriria.tictactoe.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.fragments.MainMenuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Waits for the configuration call to end and the menu fragment to be shown. */
    static MainMenuFragment awaitMenu(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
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
        assertEquals(View.GONE, menu.networkButton.getVisibility());
    }
}
