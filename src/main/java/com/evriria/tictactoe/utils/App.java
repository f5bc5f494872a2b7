/*
 * Builds shared helpers once per process and exposes them, together with a few device facts, to
 * activities and fragments through static casting helpers. On create it loads the two sign colours
 * into static fields and creates the settings store first, because the sound and vibration helpers
 * both take it. It then counts launches in the settings, records whether Bluetooth is on, turns
 * vibration off in the settings when the device cannot vibrate, and measures the display. The
 * server-ready flag is kept here so that it outlives individual activities.
 */
package com.evriria.tictactoe.utils;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.tictactoe.game.SoundPlayer;
import app.tictactoe.game.VibrationHelper;
import app.tictactoe.game.SettingsStore;

import com.evriria.tictactoe.views.FieldView;
import com.evriria.tictactoebl.R;

public class App extends Application {

    /**
     * Ordinals of the mark enum, in the form FieldView.setMark expects.
     */
    public static final int crossOrdinal = FieldView.Mark.CROSS.ordinal();
    public static final int circleOrdinal = FieldView.Mark.CIRCLE.ordinal();
    /**
     * Resolved colours, filled in onCreate; they read 0 until then.
     */
    public static int mySignColour;
    public static int opponentSignColour;

    public SoundPlayer gameManager;
    public VibrationHelper sessionManager;
    public SettingsStore preferences;
    public double screenSizeInches;
    public boolean bluetoothEnabled = false;
    public boolean serverReady;

    @Override
    public void onCreate() {
        super.onCreate();

        mySignColour = ContextCompat.getColor(getApplicationContext(), R.color.my_sign_colour);
        opponentSignColour = ContextCompat.getColor(getApplicationContext(), R.color.opponent_sign_colour);
        preferences = new SettingsStore(this);
        gameManager = new SoundPlayer(this, preferences);
        sessionManager = new VibrationHelper(this, preferences);

        int launchCount = preferences.preferences.getInt("launchCount", 0);
        // The cap keeps the stored count from overflowing; once it reaches Integer.MAX_VALUE it
        // stops increasing.
        if (launchCount < Integer.MAX_VALUE) {
            preferences.editor.putInt("launchCount", launchCount + 1).apply();
        }

        // getDefaultAdapter returns null on devices without Bluetooth, and in that case
        // bluetoothEnabled stays false.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        }

        if (!sessionManager.canVibrate) {
            preferences.setVibrationEnabled(false);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Width in pixels over horizontal dpi gives the width in inches, and the stored value is
        // its square; for example 1080 px at 400 dpi gives 2.7, stored as 7.29.
        screenSizeInches = Math.pow(dm.widthPixels / dm.xdpi, 2);
        Log.d("debug", screenSizeInches + "");
    }

    /**
     * These casts succeed only when this class is the application class the app runs with.
     */
    public static App fromActivity(Activity activity) {
        return (App) activity.getApplication();
    }

    public static App fromApplication(Application application) {
        return (App) application;
    }

    public static App fromFragment(Fragment fragment) {
        return (App) fragment.requireActivity().getApplication();
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public SoundPlayer getGameManager() {
        return gameManager;
    }

    public double getScreenSizeInches() {
        return screenSizeInches;
    }

    public SettingsStore getPreferences() {
        return preferences;
    }

    public VibrationHelper getSessionManager() {
        return sessionManager;
    }

    public boolean isServerReady() {
        return serverReady;
    }

    public void markServerReady() {
        serverReady = true;
    }

}
