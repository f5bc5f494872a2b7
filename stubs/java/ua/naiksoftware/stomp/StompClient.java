// Stand-in for the STOMP client library (not served): STOMP 1.2 over OkHttp's WebSocket, with RxJava 2 streams.
package ua.naiksoftware.stomp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;
import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * One connection at a time. Topics outlive the connection: they are subscribed again on the next
 * CONNECTED frame, and unsubscribed when their stream is cancelled.
 */
public class StompClient {

    private final String uri;
    private final Map<String, String> connectHttpHeaders;
    private final OkHttpClient okHttpClient;
    private final FlowableProcessor<LifecycleEvent> lifecycle = PublishProcessor.<LifecycleEvent>create().toSerialized();
    private final Map<String, Topic> topics = new LinkedHashMap<>();
    private int nextTopicId;
    private int clientHeartbeat;
    private WebSocket webSocket;
    private boolean connected;
    private Disposable heartbeat;

    StompClient(String uri, Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        this.uri = uri;
        this.connectHttpHeaders = connectHttpHeaders;
        this.okHttpClient = okHttpClient;
    }

    /**
     * The client offers a heart-beat every {@code ms} milliseconds; it sends them once the server
     * asks for them in CONNECTED, at the larger of both intervals.
     */
    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    /**
     * Opens the WebSocket and sends CONNECT with the given headers; does nothing while a
     * connection is open or opening. OPENED follows the server's CONNECTED frame.
     */
    public synchronized void connect(List<StompHeader> headers) {
        if (webSocket != null) return;
        Request.Builder request = new Request.Builder().url(uri);
        if (connectHttpHeaders != null) {
            for (Map.Entry<String, String> header : connectHttpHeaders.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        Request handshake = request.build();
        List<StompHeader> connectHeaders = new ArrayList<>(Arrays.asList(
                new StompHeader("accept-version", "1.2"),
                new StompHeader("host", handshake.url().host()),
                new StompHeader("heart-beat", clientHeartbeat + ",0")));
        if (headers != null) connectHeaders.addAll(headers);
        webSocket = okHttpClient.newWebSocket(handshake,
                new Listener(new StompMessage("CONNECT", connectHeaders, null)));
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle.onBackpressureBuffer();
    }

    /**
     * Each call adds its own topic and SUBSCRIBE, with ids counting up from 0. The library's
     * client instead shares one stream per destination path and subscribes with a random UUID id
     * and an ack: auto header.
     */
    public Flowable<StompMessage> topic(String destinationPath) {
        return Flowable.create(emitter -> {
            String id;
            synchronized (this) {
                id = Integer.toString(nextTopicId++);
                topics.put(id, new Topic(destinationPath, emitter));
                if (connected) webSocket.send(subscribeFrame(id, destinationPath));
            }
            emitter.setCancellable(() -> unsubscribe(id));
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Fails when no connection is open.
     */
    public Completable send(String destination, String data) {
        return Completable.fromAction(() -> {
            StompMessage frame = new StompMessage("SEND", Arrays.asList(
                    new StompHeader("destination", destination),
                    new StompHeader("content-type", "text/plain;charset=UTF-8")), data);
            synchronized (this) {
                // Sending while not connected fails at once in this stub, while the library's
                // client waits for the connection before it sends.
                if (!connected) throw new IllegalStateException("Not connected");
                if (!webSocket.send(frame.compile())) throw new IOException("WebSocket is closed");
            }
        });
    }

    /**
     * Sends DISCONNECT, closes the socket and reports CLOSED.
     */
    public void disconnect() {
        synchronized (this) {
            if (webSocket == null) return;
            if (connected) webSocket.send(new StompMessage("DISCONNECT", new ArrayList<>(), null).compile());
            webSocket.close(1000, null);
            reset();
        }
        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null, null));
    }

    private synchronized void unsubscribe(String id) {
        if (topics.remove(id) != null && connected) {
            webSocket.send(new StompMessage("UNSUBSCRIBE",
                    Arrays.asList(new StompHeader("id", id)), null).compile());
        }
    }

    private static String subscribeFrame(String id, String destination) {
        return new StompMessage("SUBSCRIBE", Arrays.asList(
                new StompHeader("id", id), new StompHeader("destination", destination)), null).compile();
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    private void reset() {
        webSocket = null;
        connected = false;
        if (heartbeat != null) heartbeat.dispose();
    }

    /**
     * The second number of a heart-beat header: how often the other side wants one, 0 for never.
     */
    private static int wantedHeartbeat(String header) {
        return header == null ? 0 : Integer.parseInt(header.split(",")[1].trim());
    }

    private static final class Topic {
        final String destination;
        final FlowableEmitter<StompMessage> emitter;

        Topic(String destination, FlowableEmitter<StompMessage> emitter) {
            this.destination = destination;
            this.emitter = emitter;
        }
    }

    /**
     * Ignores the callbacks of sockets that are no longer the current one.
     */
    private final class Listener extends WebSocketListener {
        private final StompMessage connectFrame;

        Listener(StompMessage connectFrame) {
            this.connectFrame = connectFrame;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            socket.send(connectFrame.compile());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            StompMessage frame = StompMessage.from(text);
            if (frame == null) return;
            switch (frame.getStompCommand()) {
                case "CONNECTED":
                    synchronized (StompClient.this) {
                        if (socket != webSocket) return;
                        connected = true;
                        for (Map.Entry<String, Topic> topic : topics.entrySet()) {
                            socket.send(subscribeFrame(topic.getKey(), topic.getValue().destination));
                        }
                        // This stub asks the server for no heart-beats and never reports
                        // FAILED_SERVER_HEARTBEAT, which the library emits when an expected server
                        // heart-beat is missed.
                        int serverWants = wantedHeartbeat(frame.findHeader("heart-beat"));
                        if (clientHeartbeat > 0 && serverWants > 0) {
                            long interval = Math.max(clientHeartbeat, serverWants);
                            heartbeat = Observable.interval(interval, TimeUnit.MILLISECONDS)
                                    .subscribe(tick -> socket.send("\n"));
                        }
                    }
                    // The library reports OPENED when the WebSocket itself opens, before
                    // CONNECTED, not at this point.
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null, null));
                    break;
                case "MESSAGE":
                    Topic topic;
                    synchronized (StompClient.this) {
                        topic = socket == webSocket ? topics.get(frame.findHeader("subscription")) : null;
                    }
                    if (topic != null) topic.emitter.onNext(frame);
                    break;
                case "ERROR":
                    if (isCurrent(socket)) {
                        String message = frame.findHeader("message");
                        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(message), message));
                    }
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (StompClient.this) {
                if (socket != webSocket) return;
                reset();
            }
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null, reason));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            synchronized (StompClient.this) {
                if (socket != webSocket) return;
                reset();
            }
            Exception exception = t instanceof Exception ? (Exception) t : new Exception(t);
            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, exception, t.getMessage()));
        }
    }
}
