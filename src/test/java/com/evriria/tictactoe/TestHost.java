package com.evriria.tictactoe;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host setup, run before the App is created: Robolectric's MediaPlayer knows no media unless told,
 * so every sound gets a length; and unless a test points the app at its own game-server stand-in,
 * the servers are a closed port on this machine, never the real hosts.
 */
public class TestHost implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Every source reports a 1000 ms length and no preparation delay, so each sound can be
        // prepared and played at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A server a test has already set wins; port 1 on loopback is closed, so configuration
        // calls fail quickly.
        if (System.getProperty("tictactoe.server") == null) {
            System.setProperty("tictactoe.server", "http://127.0.0.1:1");
        }
    }
}
