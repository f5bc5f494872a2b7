/*
 * Runs the joining side of a two-device Bluetooth game. Once the location permission is held or
 * not needed, showDeviceDialog lists the devices found by a repeating discovery scan. Picking one
 * stops the scan, replaces the list with a wait dialog and starts ConnectTask, which opens an
 * RFCOMM socket to the same service UUID the host listens on. On success, startConnection wraps
 * the socket in a BluetoothConnection bound to a JoinGameHandler; on failure, the scan restarts
 * and the device list reappears. The joiner starts without the move and waits on the host.
 */
package com.evriria.tictactoe.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.game.BaseGameActivity;
import app.game.JoinGameHandler;
import app.tictactoe.game.BluetoothConnection;
import app.tictactoe.game.VibrationHelper;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class JoinGameActivity extends BaseGameActivity {
    public ProgressDialog progressDialog;
    public Dialog deviceDialog;
    public BroadcastReceiver discoveryReceiver;
    public Handler handler;
    public VibrationHelper vibration;
    public BluetoothConnection connection;
    public boolean active;
    /**
     * The host moves first, so input starts locked and the arrow at 180 shows the opponent's turn.
     */
    public boolean canMove = false;
    public boolean gameOver = false;
    /**
     * True from API 22 up; it decides both whether coarse location is requested before scanning
     * and which dialog theme is used.
     */
    public boolean needsLocationPermission = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new JoinGameHandler(this);
        active = true;

        setTurnArrow(180);
        hideStartOverButton();

        // The device list and the scan start only once the permission is held or not needed;
        // otherwise the answer arrives with request code 1 in onRequestPermissionsResult.
        if (!needsLocationPermission || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            showDeviceDialog();
            deviceDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }

        vibration = ((App) getApplication()).getSessionManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.disconnect();
        }
        // The receiver exists only after showDeviceDialog has run; the catch covers unregistering
        // one that is no longer registered.
        if (discoveryReceiver != null) {
            try {
                unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }

        if (!((App) getApplication()).isBluetoothEnabled()) {
            BluetoothAdapter.getDefaultAdapter().disable();
        }
        active = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, counts as refusal: a
                // toast explains and the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDeviceDialog();
                    deviceDialog.show();
                } else {
                    showToast(getString(R.string.toast_marshmallow_location_info));
                    finish();
                }
        }
    }

    @Override
    public void onCellSelected(int place) {
        // Ignored unless it is this player's turn; the cell index is sent first, then marked, and
        // then input locks.
        if (canMove) {
            connection.sendByte(place);
            markLeftMove(place);
            setTurnArrow(180);
            canMove = false;
        }
    }

    @Override
    public void onRoundEnded(int result) {
        String resultText;
        int color;
        // 6 and 7 pick the first- or second-player text with the own or opponent colour; other
        // values show a draw in green.
        switch(result) {
            case 6:
                resultText = getString(R.string.first_player_win);
                color = App.mySignColour;
                break;
            case 7:
                resultText = getString(R.string.second_player_win);
                color = App.opponentSignColour;
                break;
            default:
                resultText = getString(R.string.draw);
                color = ContextCompat.getColor(getApplicationContext(), R.color.green);
        }
        showResult(resultText, color);
        gameOver = true;
    }

    @Override
    public void onContinue() {
        // Resets only after a round has ended, so extra presses do nothing.
        if (gameOver) {
            resetBoard();
            gameOver = false;
        }
    }

    @Override
    public void onGiveUp() {
        // Sends -3 to the opponent before closing; active is cleared first so later callbacks stay
        // quiet.
        connection.sendByte(-3);
        active = false;
        finish();
    }

    @Override
    public void onStartOver() {}

    public final void startConnection(BluetoothSocket bluetoothSocket) {
        try {
            // No settings packet is sent from here; the host sends the board size and win length
            // when it connects.
            connection = new BluetoothConnection(bluetoothSocket, handler);
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike on the host, this failure toast does not depend on active.
            showToast(getString(R.string.toast_connection_error));
            vibration.vibrate();
            finish();
        }
    }

    public final void showDeviceDialog() {
        // devices and adapter grow together, so list position i in a click maps to devices.get(i).
        final ArrayList<BluetoothDevice> devices = new ArrayList<>();
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bluetooth_dialog_row, R.id.dialog_item_textview);

        if (needsLocationPermission) {
            deviceDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog);
        } else {
            deviceDialog = new Dialog(this);
        }
        deviceDialog.setContentView(R.layout.dialog_listview_body);
        deviceDialog.setTitle(R.string.dialog_tittle_devices);
        deviceDialog.setCanceledOnTouchOutside(false);
        // Dismissing the device list without choosing a device closes the activity.
        deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        ListView listView = (ListView) deviceDialog.findViewById(R.id.dialog_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Discovery is cancelled before connecting because a running scan slows down an
                // RFCOMM connect.
                bluetoothAdapter.cancelDiscovery();
                new ConnectTask(devices.get(i)).execute();
                // dismiss does not fire the cancel listener, so the activity stays open.
                deviceDialog.dismiss();
                progressDialog = ProgressDialog.show(JoinGameActivity.this, getString(R.string.dialog_tittle_wait), getString(R.string.dialog_content_joingame));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }
        });

        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A device reported again by a later scan is skipped, which keeps the two
                    // lists aligned; a null name shows as n/a.
                    if (!devices.contains(device)) {
                        String name = device.getName() == null ? "n/a" : device.getName();
                        adapter.add(name);
                        devices.add(device);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    // Discovery is restarted whenever it finishes so the list keeps updating while
                    // the dialog is open.
                    // Picking a device closes it, so the discovery cancelled to connect stays off.
                    if (deviceDialog.isShowing()) {
                        bluetoothAdapter.startDiscovery();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before startDiscovery so the first results are not missed.
        registerReceiver(discoveryReceiver, filter);
        bluetoothAdapter.startDiscovery();
    }

    public final void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public class ConnectTask extends AsyncTask<Void, Void, BluetoothSocket> {
        public BluetoothDevice device;

        public ConnectTask(BluetoothDevice bluetoothDevice) {
            device = bluetoothDevice;
        }

        @Override
        public BluetoothSocket doInBackground(Void... voids) {
            BluetoothSocket socket = null;
            try {
                // Uses the same service UUID string as the host's listener, so the connect reaches
                // that service record.
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("84433777-8333-3663-6665-5527777777"));
                // connect blocks on the background thread until it succeeds or throws.
                socket.connect();
            } catch (IOException e) {
                // On failure the socket is closed and null is returned for onPostExecute.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                return null;
            }
            return socket;
        }

        @Override
        public void onPostExecute(BluetoothSocket bluetoothSocket) {
            super.onPostExecute(bluetoothSocket);
            // The screen was left while connecting: a failure neither shows nor scans again.
            if (closeIfLeft(bluetoothSocket)) return;
            // On failure the scan restarts and the earlier device dialog is shown again, with its
            // list kept, so another device can be tried.
            if (bluetoothSocket == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_connection_error), Toast.LENGTH_SHORT).show();
                vibration.vibrate();
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                progressDialog.dismiss();
                try {
                    getDeviceDialog(JoinGameActivity.this).show();
                } catch (WindowManager.BadTokenException ex) {
                    ex.printStackTrace();
                    JoinGameActivity.this.finish();
                }
            } else {
                onConnected(JoinGameActivity.this, bluetoothSocket);
            }
        }
    }

    /**
     * Returns the activity's device dialog for the task's retry path.
     */
    public static Dialog getDeviceDialog(JoinGameActivity activity) {
        return activity.deviceDialog;
    }

    public static void showToastOn(JoinGameActivity activity, String text) {
        activity.showToast(text);
    }

    /**
     * Passes the connected socket from the task to startConnection.
     */
    public static void onConnected(JoinGameActivity activity, BluetoothSocket bluetoothSocket) {
        activity.startConnection(bluetoothSocket);
    }
}
