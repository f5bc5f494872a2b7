/*
 * Plays the host and join screens against a peer made of the socket shadows' piped streams: what
 * the peer writes goes into the feeder, and what the screen sends comes out of the sink.
 * ListeningAdapter exposes the host's server socket so that a test can connect a device to it, and
 * await and read poll with the main looper idled so that messages from the connection's reading
 * thread are handled. The exchanges follow one protocol: the host sends a -1 packet of board size
 * and win length, the joiner answers -5, each move is a single cell byte, and -4 and -3 follow
 * start over and give up.
 */
package com.evriria.tictactoe.bluetooth;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.widget.ListView;

import app.game.BaseGameActivity;

import com.evriria.tictactoe.activities.HostGameActivity;
import com.evriria.tictactoe.activities.JoinGameActivity;
import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The host and join screens, with the peer played through the socket shadows' streams. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothGameTest.ListeningAdapter.class)
public class BluetoothGameTest {

    /** Keeps the server socket the host listens on, so that the peer can connect to it. */
    @Implements(BluetoothAdapter.class)
    public static class ListeningAdapter extends ShadowBluetoothAdapter {
        /**
         * Static because Robolectric creates the shadow instance itself; volatile because the test
         * thread polls the field while the host may set it from another thread.
         */
        static volatile BluetoothServerSocket server;

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            return server = super.listenUsingRfcommWithServiceRecord(name, uuid);
        }
    }

    private BluetoothAdapter adapter;
    private PipedOutputStream peerOut;
    private PipedInputStream peerIn;

    @Before
    public void setUp() {
        // Cleared before each test so that a socket left from an earlier test cannot satisfy the
        // wait.
        ListeningAdapter.server = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 polls of 10 ms, about ten seconds, after which the final assert fails if the
        // condition is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static byte[] read(PipedInputStream in, int n) throws Exception {
        await(() -> {
            try {
                // An IOException from available, as on a broken pipe, counts as not ready, so a
                // failed wait ends in the assertion.
                return in.available() >= n;
            } catch (IOException e) {
                return false;
            }
        });
        byte[] bytes = new byte[n];
        // Once n bytes are available, a single read returns exactly those n bytes.
        assertEquals(n, in.read(bytes));
        return bytes;
    }

    private void click(BaseGameActivity game, int cell) {
        game.boardView.performItemClick(game.boardView.getFieldAt(cell), cell, cell);
    }

    private HostGameActivity connectedHost() throws Exception {
        // The host listens only while the adapter is discoverable; see
        // hostThatIsNotDiscoverableClosesWithoutListening.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        HostGameActivity host = Robolectric.setupActivity(HostGameActivity.class);
        assertTrue(host.progressDialog.isShowing());
        await(() -> ListeningAdapter.server != null);
        // Makes the pending accept return a socket for this device, as if a joiner had connected.
        shadowOf(ListeningAdapter.server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        await(() -> host.connection != null);
        // The feeder is what the host reads and the sink is what it writes, so peerOut plays the
        // joiner's sends and peerIn catches the host's.
        peerOut = shadowOf(host.connection.socket).getInputStreamFeeder();
        peerIn = shadowOf(host.connection.socket).getOutputStreamSink();
        return host;
    }

    @Test
    public void hostSendsTheRulesAndPlaysTheJoiner() throws Exception {
        // With board size 4 stored before the host starts, the rules packet carries 4 and the
        // board has 16 cells; the 3 is the win length, as the joiner's toast shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("TicTacToe_SharedPreferencesName", 0)
                .edit().putInt("BoardSize", 4).commit();
        HostGameActivity host = connectedHost();
        assertArrayEquals(new byte[]{-1, 4, 3}, read(peerIn, 3));
        // -5 is the joiner's answer to the rules, and only after it does the host build the game
        // state and close its waiting dialog.
        peerOut.write(-5);
        await(() -> host.gameState != null);
        assertEquals(16, host.gameState.cellCount);
        assertFalse(host.progressDialog.isShowing());

        // On the 4×4 board the host takes 0, and its click on 1 during the peer's turn is ignored.
        // The peer takes 5, the host 1, the peer 6, and the host's 2 then completes 0-1-2 with a
        // win length of 3. The peer's cells read 7.
        click(host, 0);
        assertArrayEquals(new byte[]{0}, read(peerIn, 1));
        // The arrow points right during the peer's turn and left during the host's.
        assertEquals(R.drawable.right_arrow, shadowOf(host.turnArrow.getDrawable()).getCreatedFromResId());
        click(host, 1);
        peerOut.write(5);
        await(() -> host.gameState.cells[5] == 7);
        assertEquals(0, host.gameState.cells[1]);
        assertEquals(R.drawable.left_arrow, shadowOf(host.turnArrow.getDrawable()).getCreatedFromResId());
        click(host, 1);
        peerOut.write(6);
        await(() -> host.gameState.cells[6] == 7);
        click(host, 2);
        // The byte for the move on 1 has not been read yet, so both cell bytes come out together.
        assertArrayEquals(new byte[]{1, 2}, read(peerIn, 2));
        assertTrue(host.gameOver);
        assertEquals(R.drawable.right_arrow, shadowOf(host.turnArrow.getDrawable()).getCreatedFromResId());

        host.startOverButton.performClick();
        // Start over sends -4, clears the board and gives the host the first move.
        assertArrayEquals(new byte[]{-4}, read(peerIn, 1));
        assertEquals(0, host.gameState.cells[0]);
        assertTrue(host.canMove);
        assertEquals(R.drawable.left_arrow, shadowOf(host.turnArrow.getDrawable()).getCreatedFromResId());
        host.giveUpButton.performClick();
        // Giving up sends -3 and closes the screen.
        assertArrayEquals(new byte[]{-3}, read(peerIn, 1));
        assertTrue(host.isFinishing());
    }

    @Test
    public void hostThatIsNotDiscoverableClosesWithoutListening() {
        // The adapter is only connectable, not discoverable, so the host shows a toast and
        // finishes before it creates its dialog or a server socket.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        HostGameActivity host = Robolectric.setupActivity(HostGameActivity.class);
        assertTrue(host.isFinishing());
        assertEquals(host.getString(R.string.toast_discoverable_info), ShadowToast.getTextOfLatestToast());
        assertNull(host.progressDialog);
        assertNull(ListeningAdapter.server);
    }

    @Test
    public void joinerPicksTheHostAndPlaysByItsRules() throws Exception {
        JoinGameActivity join = Robolectric.setupActivity(JoinGameActivity.class);
        // The joiner asks for coarse location first, and discovery and the device dialog come only
        // after the grant, which the test delivers by hand with request code 1.
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(join).getLastRequestedPermission().requestedPermissions[0]);
        join.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(join.deviceDialog.isShowing());
        BluetoothDevice nameless = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        BluetoothDevice host = adapter.getRemoteDevice("00:11:22:33:AA:CC");
        shadowOf(host).setName("Host");
        // The nameless device is found twice but listed once, under "n/a", so no device appears
        // twice in the list.
        for (BluetoothDevice device : new BluetoothDevice[]{nameless, host, nameless}) {
            join.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        shadowOf(getMainLooper()).idle();
        ListView list = join.deviceDialog.findViewById(R.id.dialog_listview);
        assertEquals(2, list.getCount());
        assertEquals("n/a", list.getItemAtPosition(0));
        assertEquals("Host", list.getItemAtPosition(1));

        // After the host is picked, a discovery-finished broadcast must not start discovery again
        // while the connection is being made.
        list.performItemClick(null, 1, 1);
        join.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(getMainLooper()).idle();
        assertFalse("no discovery while connecting", adapter.isDiscovering());
        await(() -> join.connection != null);
        peerOut = shadowOf(join.connection.socket).getInputStreamFeeder();
        peerIn = shadowOf(join.connection.socket).getOutputStreamSink();
        // The joiner answers the host's rules with -5, builds the same 4×4 board and reports the
        // win length in a toast.
        peerOut.write(new byte[]{-1, 4, 3});
        assertArrayEquals(new byte[]{-5}, read(peerIn, 1));
        assertEquals(16, join.gameState.cellCount);
        assertEquals(join.getString(R.string.toast_joingame_winlength) + 3, ShadowToast.getTextOfLatestToast());

        // The host opens, so the joiner's early click on 0 is dropped; after the host's 5 the
        // joiner gets the turn, and its own cell then reads 6.
        click(join, 0);
        peerOut.write(5);
        await(() -> join.canMove);
        assertEquals(0, join.gameState.cells[0]);
        click(join, 0);
        assertArrayEquals(new byte[]{0}, read(peerIn, 1));
        assertEquals(6, join.gameState.cells[0]);
        peerOut.write(6);
        await(() -> join.canMove);
        click(join, 1);
        assertArrayEquals(new byte[]{1}, read(peerIn, 1));
        // The host's 7 completes 5-6-7 in the second row and ends the round, and the arrow then
        // points left.
        peerOut.write(7);
        await(() -> join.gameOver);
        assertEquals(R.drawable.left_arrow, shadowOf(join.turnArrow.getDrawable()).getCreatedFromResId());

        // On -4 the board clears and the host moves first, so the joiner waits with the arrow
        // pointing right.
        peerOut.write(-4);
        await(() -> join.gameState.cells[0] == 0);
        assertFalse(join.canMove);
        assertEquals(R.drawable.right_arrow, shadowOf(join.turnArrow.getDrawable()).getCreatedFromResId());
        // -3 closes the joiner and shows the host-stopped toast.
        peerOut.write(-3);
        await(join::isFinishing);
        assertEquals(join.getString(R.string.toast_game_stopped_by_host), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostLeftBeforeAClientStopsListeningAndStaysQuiet() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).bluetoothEnabled = true;
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        ActivityController<HostGameActivity> controller = Robolectric.buildActivity(HostGameActivity.class).setup();
        HostGameActivity host = controller.get();
        // The server socket appears once the host has started listening.
        await(() -> host.serverSocket != null);
        // Destroying the screen closes the server socket, which accept now reports.
        controller.pause().stop().destroy();
        assertEquals("Socket closed", assertThrows(IOException.class, () -> host.serverSocket.accept(1)).getMessage());

        // a client that still reaches the waiting accept gets no game
        BluetoothSocket client = shadowOf(host.serverSocket).deviceConnected(adapter.getRemoteDevice("00:11:22:33:AA:BB"));
        // A client that connects after that is closed by the host and never becomes its
        // connection.
        await(() -> !client.isConnected());
        assertNull(host.connection);
        // A lost-peer message, -2, handled after leaving shows no toast.
        host.handler.handleMessage(Message.obtain(host.handler, -2));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void joinerThatLeavesWhileConnectingOpensNoConnection() {
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the connect task can be run after the user
        // has left.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        JoinGameActivity join = Robolectric.setupActivity(JoinGameActivity.class);
        join.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        join.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:AA:CC")));
        shadowOf(getMainLooper()).idle();
        ((ListView) join.deviceDialog.findViewById(R.id.dialog_listview)).performItemClick(null, 0, 0);
        // Cancelling the progress dialog finishes the joiner while its connect task is still
        // pending.
        join.progressDialog.cancel();
        shadowOf(getMainLooper()).idle();
        assertTrue(join.isFinishing());
        // Running the late task must not leave a connection on the finished screen.
        tasks.get(0).run();
        shadowOf(getMainLooper()).idle();
        assertNull(join.connection);
    }

    @Test
    public void peerMovesTakeOnlyFreeCellsOnTheBoardUntilTheRoundEnds() throws Exception {
        HostGameActivity host = connectedHost();
        read(peerIn, 3);
        peerOut.write(-5);
        await(() -> host.gameState != null);
        // In each round the host clicks its cell, and the peer first sends that same cell and then
        // 9. Neither gives the host the turn back, and the host's cell keeps its 6, until the
        // peer's 3 or 4 arrives as a real move.
        int[] peer = {3, 4};
        for (int i = 0; i < 2; i++) {
            click(host, i);
            host.handler.handleMessage(Message.obtain(host.handler, i));
            host.handler.handleMessage(Message.obtain(host.handler, 9));
            assertFalse(host.canMove);
            host.handler.handleMessage(Message.obtain(host.handler, peer[i]));
            assertEquals(6, host.gameState.cells[i]);
        }
        // With 0, 1 and 2 the host completes a line and wins the round.
        click(host, 2);
        assertTrue(host.gameOver);
        // A peer cell that arrives after the round has ended starts a new board: gameOver clears,
        // the host's 2 is gone, and 0 now holds the peer's 7.
        host.handler.handleMessage(Message.obtain(host.handler, 0));
        assertFalse(host.gameOver);
        assertEquals(7, host.gameState.cells[0]);
        assertEquals(0, host.gameState.cells[2]);
    }
}
