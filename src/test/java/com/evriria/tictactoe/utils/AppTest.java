/*
 * Checks that the Application's settings store holds the default game settings on first launch,
 * and that each onCreate raises the stored launch count, which stops at Integer.MAX_VALUE.
 */
package com.evriria.tictactoe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.tictactoe.game.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void firstLaunchHasTheDefaultSettingsAndEachLaunchIsCounted() {
        // Robolectric has already run onCreate once for this application, so the count starts at
        // 1.
        App app = (App) RuntimeEnvironment.getApplication();
        SettingsStore settings = app.getPreferences();
        assertEquals(3, settings.getBoardSize());
        assertEquals(3, settings.getWinLength());
        assertEquals(App.crossOrdinal, settings.getYourSign());
        assertTrue(settings.isFxEnabled());
        assertTrue(settings.isVibrationEnabled());
        assertFalse(settings.isMusicEnabled());
        assertEquals(1, settings.getLaunchCount());

        app.onCreate();
        assertEquals(2, app.getPreferences().getLaunchCount());
        // commit writes at once, so the next onCreate reads Integer.MAX_VALUE and must leave it
        // there rather than wrap to a negative count.
        settings.editor.putInt("launchCount", Integer.MAX_VALUE).commit();
        app.onCreate();
        assertEquals(Integer.MAX_VALUE, app.getPreferences().getLaunchCount());
    }
}
