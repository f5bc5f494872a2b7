/*
 * Runs the hosting side of a two-device Bluetooth game. onCreate requires the adapter to be
 * discoverable, shows a cancellable wait dialog and starts AcceptConnectionTask, which listens on
 * an RFCOMM service record and blocks in accept off the main thread. The accepted socket returns
 * to the main thread in onPostExecute and reaches startConnection, which wraps it in a
 * BluetoothConnection bound to a HostGameHandler and sends the board size and win length. The
 * active flag, cleared in onDestroy and onGiveUp, stops toasts and vibration once the screen is
 * being left.
 */
package com.evriria.tictactoe.activities;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.game.BaseGameActivity;
import app.game.HostGameHandler;
import app.tictactoe.game.BluetoothConnection;
import app.tictactoe.game.VibrationHelper;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

import java.io.IOException;
import java.util.UUID;

public class HostGameActivity extends BaseGameActivity {
    public ProgressDialog progressDialog;
    public Handler handler;
    public VibrationHelper vibration;
    public BluetoothConnection connection;
    /**
     * The background task writes this field and onDestroy closes it on the main thread, hence
     * volatile; closing it makes a pending accept throw, so the task returns null.
     */
    public volatile BluetoothServerSocket serverSocket;
    /**
     * The host starts with the move; the arrow at 0 marks the local turn and at 180 the
     * opponent's.
     */
    public boolean canMove = true;
    public boolean active;
    public boolean gameOver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new HostGameHandler(this);

        // The host must be discoverable for a joining device to find it; otherwise the activity
        // closes.
        if (BluetoothAdapter.getDefaultAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Toast.makeText(getApplicationContext(), R.string.toast_discoverable_info, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        active = true;
        showFinishButton();
        setTurnArrow(0);

        progressDialog = ProgressDialog.show(this, getString(R.string.dialog_tittle_wait), getString(R.string.dialog_content_host));
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Backing out of the wait finishes the activity, and onDestroy then stops the pending
        // accept.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        vibration = ((App) getApplication()).getSessionManager();
        new AcceptConnectionTask().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.disconnect();
        }
        // Closing the listening socket ends an accept that still waits for a client.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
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
    public void onCellSelected(int place) {
        // Ignored while it is the opponent's turn; the chosen cell index is sent before it is
        // marked locally, and then input is locked.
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
        // Result 6 shows the first-player text in the own sign colour, 7 shows the second-player
        // text in the opponent colour, and any other value shows a draw in green.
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
        // Acts only after a round has ended, so repeated presses reset the board once.
        if (gameOver) {
            resetBoard();
            gameOver = false;
        }
    }

    @Override
    public void onGiveUp() {
        // -3 is sent only when a connection exists; active is cleared before finish so no error
        // toast follows.
        if(connection != null) {
            connection.sendByte(-3);
        }
        active = false;
        finish();
    }

    @Override
    public void onStartOver() {
        // Without a connection nothing happens; otherwise -4 is sent, scores are reset, and the
        // host takes the first move again.
        if(connection != null) {
            connection.sendByte(-4);
            resetScores();
            gameOver = false;
            canMove = true;
            setTurnArrow(0);
        }
    }

    public final void startConnection(BluetoothSocket socket) {
        try {
            // connection is assigned before sendPacket, so if sending fails, onDestroy still
            // disconnects it.
            connection = new BluetoothConnection(socket, handler);
            connection.sendPacket(getBoardSize(), getWinLength());
        } catch (IOException e) {
            e.printStackTrace();
            // Either failure finishes the activity; the toast and vibration appear only while it
            // is still active.
            if (active) {
                showToast(getString(R.string.toast_connection_error));
                vibration.vibrate();
            }
            finish();
        }
    }

    public final void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public class AcceptConnectionTask extends AsyncTask<Void, Void, BluetoothSocket> {
        @Override
        public BluetoothSocket doInBackground(Void... voids) {
            BluetoothServerSocket bluetoothServerSocket = null;
            BluetoothSocket bluetoothSocket = null;
            try {
                bluetoothServerSocket = BluetoothAdapter.getDefaultAdapter()
                        .listenUsingRfcommWithServiceRecord("com.example.tictactoe", UUID.fromString("84433777-8333-3663-6665-5527777777"));
                serverSocket = bluetoothServerSocket;
                // Blocks until a client connects or the server socket is closed.
                bluetoothSocket = bluetoothServerSocket.accept();
                // Closing after the first accept means no second client is taken.
                bluetoothServerSocket.close();
                return bluetoothSocket;
            } catch (IOException e) {
                if (bluetoothSocket != null) {
                    try {
                        bluetoothSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (bluetoothServerSocket != null) {
                    try {
                        bluetoothServerSocket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                return null;
            }
        }

        @Override
        public void onPostExecute(BluetoothSocket bluetoothSocket) {
            super.onPostExecute(bluetoothSocket);
            // A client that comes after the screen was left gets no game.
            if (closeIfLeft(bluetoothSocket)) return;
            // Null means that listening or accepting failed.
            if (bluetoothSocket == null) {
                if (isActive(HostGameActivity.this)) {
                    showToast(getString(R.string.toast_connection_error));
                    vibration.vibrate();
                }
                finish();
            } else {
                onConnected(HostGameActivity.this, bluetoothSocket);
            }
        }
    }

    /**
     * Reads the active flag for the inner task's error path.
     */
    public static boolean isActive(HostGameActivity activity) {
        return activity.active;
    }

    public static void showToastOn(HostGameActivity activity, String text) {
        activity.showToast(text);
    }

    /**
     * Hands the accepted socket from the task to startConnection.
     */
    public static void onConnected(HostGameActivity activity, BluetoothSocket bluetoothSocket) {
        activity.startConnection(bluetoothSocket);
    }
}
