/*
 * Shows the Bluetooth game menu. On creation it gets the default adapter. Each button either
 * starts the host or join activity right away, or first asks the system to make the device
 * discoverable (request code 2) or to turn Bluetooth on (request code 1). onActivityResult then
 * carries on to the matching activity once that request comes back.
 */
package app.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evriria.tictactoe.activities.HostGameActivity;
import com.evriria.tictactoe.activities.JoinGameActivity;
import com.evriria.tictactoe.views.MenuTextView;
import com.evriria.tictactoebl.R;

public class BluetoothMenuFragment extends Fragment {

    public BluetoothAdapter bluetoothAdapter;

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // For a discoverable request the system sends back the granted duration in seconds as the
        // result code, not RESULT_OK, so the check compares against 180, the duration asked for
        // below. Any other result, including a cancel, starts nothing.
        if (request == 2 && result == 180)
            startActivity(new Intent(getContext(), HostGameActivity.class));
        else if (request == 1 && result == Activity.RESULT_OK)
            startActivity(new Intent(getContext(), JoinGameActivity.class));
    }

    public final void startHostGame() {
        Intent intent = new Intent(getContext(), HostGameActivity.class);
        startActivity(intent);
    }

    public final void startJoinGame() {
        Intent intent = new Intent(getContext(), JoinGameActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth gets a toast and the back stack is popped to leave this menu.
        // Execution still goes on to inflate and return the view.
        if (bluetoothAdapter == null) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.toast_no_bluetooth, Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }

        final View view = inflater.inflate(R.layout.bluetoothmenu_fragment, container, false);

        MenuTextView hostGame = view.findViewById(R.id.hostGameTextView);
        MenuTextView joinGame = view.findViewById(R.id.joinGameTextView);

        hostGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int bluetoothState = bluetoothAdapter.getScanMode();
                // Hosting needs the device to be both connectable and discoverable so that joining
                // players can find it. Any other scan mode opens the system prompt instead of
                // starting the game.
                if (bluetoothState != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    Intent bluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    bluetoothEnable.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180);
                    BluetoothMenuFragment.this.startActivityForResult(bluetoothEnable, 2);
                } else
                    startHostGame();
            }
        });

        joinGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joining only needs Bluetooth to be switched on. Discoverability is not requested
                // on this side.
                if (!bluetoothAdapter.isEnabled()) {
                    Intent bluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    BluetoothMenuFragment.this.startActivityForResult(bluetoothEnable, 1);
                } else
                    startJoinGame();
            }
        });

        return view;
    }
}
