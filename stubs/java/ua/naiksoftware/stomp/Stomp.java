// Stand-in for the STOMP client library (not served): builds a client for a WebSocket address.
package ua.naiksoftware.stomp;

import java.util.Map;

import okhttp3.OkHttpClient;

public class Stomp {

    public enum ConnectionProvider {
        OKHTTP
    }

    /**
     * @param connectHttpHeaders headers of the WebSocket handshake request, or null
     */
    public static StompClient over(ConnectionProvider connectionProvider, String uri,
                                   Map<String, String> connectHttpHeaders, OkHttpClient okHttpClient) {
        // Here a null okHttpClient is passed on as it is, so connect throws; the library makes a
        // new OkHttpClient.
        return new StompClient(uri, connectHttpHeaders, okHttpClient);
    }
}
