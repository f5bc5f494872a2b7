/*
 * Drives MainActivity's Bluetooth menu under Robolectric with a shadowed adapter. Host is expected
 * to ask for discoverability and Join to ask for the adapter to be enabled, and each starts its
 * game activity only once the result grants the request; a cancelled result starts nothing. When
 * Bluetooth is reported unsupported, the menu shows a toast and the main view stays in place.
 */
package com.evriria.tictactoe.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.evriria.tictactoe.activities.HostGameActivity;
import com.evriria.tictactoe.activities.JoinGameActivity;
import com.evriria.tictactoe.activities.MainActivity;
import com.evriria.tictactoebl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMenuTest {

    private MainActivity openBluetoothMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.bluetoothTextView).performClick();
        // Runs the work the click posted to the main looper, so the menu's views exist before a
        // test looks them up.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void hostAndJoinOpenOnceTheirRequestsAreGranted() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // An adapter that is off and only connectable, not discoverable, is the state in which the
        // test expects each button to ask the user first.
        adapter.setEnabled(false);
        adapter.setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        MainActivity activity = openBluetoothMenu();
        ShadowActivity menu = shadowOf(activity);

        activity.findViewById(R.id.hostGameTextView).performClick();
        Intent request = menu.getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        assertEquals(180, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        menu.receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(menu.getNextStartedActivity());
        activity.findViewById(R.id.hostGameTextView).performClick();
        // Android answers an accepted discoverability request with the granted duration in seconds
        // as its result code, not RESULT_OK, so 180 here stands for the user saying yes.
        menu.receiveResult(menu.getNextStartedActivity(), 180, null);
        assertEquals(HostGameActivity.class.getName(), menu.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.joinGameTextView).performClick();
        request = menu.getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        menu.receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(JoinGameActivity.class.getName(), menu.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdapterTheMenuToastsAndGoesBack() {
        // In Robolectric this makes the default adapter null, and the test expects the menu to
        // handle that with the no-Bluetooth toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = openBluetoothMenu();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_no_bluetooth), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.bluetoothTextView));
        assertNull(activity.findViewById(R.id.hostGameTextView));
    }
}
