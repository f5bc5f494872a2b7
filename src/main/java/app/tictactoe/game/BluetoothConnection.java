/*
 * Wraps a connected Bluetooth socket as a small message channel for the game. The constructor
 * takes the socket's streams and starts a ReadThread, which reads frames and posts each one as a
 * Message to the given Handler. A frame is either a single byte, or a -1 byte followed by two
 * value bytes. Each send starts a new WriteThread that writes the same framing. A read or write
 * failure posts what -2 to the Handler and then calls disconnect; a failing close inside
 * disconnect also posts -2.
 */
package app.tictactoe.game;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnection {

    public final BluetoothSocket socket;
    public final InputStream inputStream;
    public final OutputStream outputStream;
    public final Handler handler;
    public final ReadThread readThread;
    public BluetoothConnection(BluetoothSocket socket, Handler handler) throws IOException {
        this.socket = socket;
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        this.handler = handler;

        // The reader is started only after both streams are assigned, because its run method reads
        // inputStream at once.
        this.readThread = new ReadThread();
        readThread.start();

        Log.d("socket NEW INSTANCE",toString());
    }

    public void disconnect(){
        // Interrupting first lets the reader treat the exception caused by closing its stream as a
        // shutdown rather than a lost connection.
        readThread.interrupt();
        try{
            // Each close has its own try, so a failing close does not skip the later ones.
            outputStream.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(-2).sendToTarget();
        }

        try{
            inputStream.close();
            
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(-2).sendToTarget();
        }

        try{
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(-2).sendToTarget();
        }
    }

    /**
     * The value is cast to a byte and keeps only its low 8 bits, so 300 becomes 44. A value whose
     * byte is -1, such as 255, is read by the peer as a packet header.
     */
    public void sendByte(int b){
        // Each send runs on its own new thread, so the code sets no order between two sends.
        new WriteThread(b).start();
    }

    public void sendPacket(int b1,int b2){
        new WriteThread(b1,b2).start();
    }


    public class ReadThread extends Thread{

        public ReadThread() {
        }

        @Override
        public void run() {
            DataInputStream input = new DataInputStream(inputStream);
            while(!isInterrupted()){
                byte[] buff = new byte[3];
                try {
                    // One message is read whole: its first byte, and after a -1 its two values. The
                    // end of the stream throws, as a lost connection does.
                    input.readFully(buff, 0, 1);
                    Message msg;
                    // -1 marks a three byte packet carrying two values
                    if(buff[0] == -1) {
                        input.readFully(buff, 1, 2);
                        // The two values arrive as signed bytes in arg1 and arg2, so a 200 that
                        // was sent becomes -56.
                        msg = handler.obtainMessage(-1, buff[1], buff[2]);
                    }else{
                        // The message's what is the byte itself. A received -2 therefore looks the
                        // same to the Handler as a failure.
                        msg  = handler.obtainMessage(buff[0]);
                    }
                    msg.sendToTarget();
                } catch (IOException e) {
                    // disconnect interrupts this thread before it closes the streams: no error then
                    if (isInterrupted()) return;
                    e.printStackTrace();
                    handler.obtainMessage(-2).sendToTarget();
                    disconnect();
                    return;
                }
            }
        }
    }

    public class WriteThread extends Thread {

        public byte[] buffer;
        public WriteThread(int b){
            buffer = new byte[1];
            buffer[0] = (byte)b;
        }
        public WriteThread(int b1,int b2){
            buffer = new byte[3];
            // This header byte is what makes the reader take two more bytes.
            buffer[0] = -1;
            buffer[1] = (byte)b1;
            buffer[2] = (byte)b2;
        }

        @Override
        public void run() {
            try {
                // The whole frame goes out in one write call.
                outputStream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                handler.obtainMessage(-2).sendToTarget();
                disconnect();
            }
        }
    }
}
