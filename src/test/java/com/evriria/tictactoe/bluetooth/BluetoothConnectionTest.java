/*
 * Checks how BluetoothConnection frames its data over a Robolectric RFCOMM socket. Single bytes go
 * out as one byte, and two-value packets go out as a -1 marker followed by the values. Incoming
 * bytes become handler messages carrying what, arg1 and arg2. The messages pass through a
 * main-looper Handler, so the waits use BluetoothGameTest.await, which idles the looper while it
 * polls, and a failed read or the end of the stream produces a final -2 message.
 */
package com.evriria.tictactoe.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import app.tictactoe.game.BluetoothConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {

    @Test
    public void framesSingleBytesAndTwoValuePacketsAndReportsALostPeer() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        List<int[]> received = new ArrayList<>();
        BluetoothConnection connection = new BluetoothConnection(socket, new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message's three fields are recorded in the order they arrive.
                received.add(new int[]{msg.what, msg.arg1, msg.arg2});
            }
        });

        connection.sendByte(-5);
        assertArrayEquals(new byte[]{-5}, BluetoothGameTest.read(shadowOf(socket).getOutputStreamSink(), 1));
        connection.sendPacket(7, 5);
        // A packet is written as the -1 marker followed by its two values, three bytes in all.
        assertArrayEquals(new byte[]{-1, 7, 5}, BluetoothGameTest.read(shadowOf(socket).getOutputStreamSink(), 3));

        PipedOutputStream peer = shadowOf(socket).getInputStreamFeeder();
        // A received packet becomes one message with its values in arg1 and arg2, while a lone
        // byte fills only what.
        peer.write(new byte[]{-1, 4, 3});
        BluetoothGameTest.await(() -> received.size() == 1);
        peer.write(8);
        BluetoothGameTest.await(() -> received.size() == 2);
        assertArrayEquals(new int[]{-1, 4, 3}, received.get(0));
        assertEquals(8, received.get(1)[0]);

        // The peer's writing end dies, as when its device goes away: the read fails.
        Thread lastWrite = new Thread(() -> {
            try {
                peer.write(-4);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        lastWrite.start();
        lastWrite.join();
        BluetoothGameTest.await(() -> received.size() >= 4);
        assertEquals(-4, received.get(2)[0]);
        // The failed read is reported as -2, after the last byte.
        assertEquals(-2, received.get(3)[0]);
    }

    @Test
    public void readsMessagesThatArriveTogetherOrSplitAndEndsWithTheStream() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        List<int[]> received = new ArrayList<>();
        new BluetoothConnection(socket, new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(new int[]{msg.what, msg.arg1, msg.arg2});
            }
        });
        PipedOutputStream peer = shadowOf(socket).getInputStreamFeeder();
        // Two single bytes and half a packet arrive in one write: 3 and 4 are delivered at once
        // with zero args, while -1 and 7 wait for the packet's last value.
        peer.write(new byte[]{3, 4, -1, 7});
        peer.flush();
        BluetoothGameTest.await(() -> received.size() == 2);
        assertArrayEquals(new int[]{3, 0, 0}, received.get(0));
        assertArrayEquals(new int[]{4, 0, 0}, received.get(1));
        peer.write(5);
        // The 5 completes the packet, and closing the stream then gives -2.
        peer.close();
        BluetoothGameTest.await(() -> received.size() == 4);
        assertArrayEquals(new int[]{-1, 7, 5}, received.get(2));
        assertEquals(-2, received.get(3)[0]);
        // The sleep and idle show that no message follows the end-of-stream one.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals("nothing after the end of the stream", 4, received.size());
    }
}
