// Stand-in for the STOMP client library (not served): a STOMP 1.2 frame, written and read as text.
package ua.naiksoftware.stomp.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StompMessage {

    private final String stompCommand;
    private final List<StompHeader> stompHeaders;
    private final String payload;

    public StompMessage(String stompCommand, List<StompHeader> stompHeaders, String payload) {
        this.stompCommand = stompCommand;
        this.stompHeaders = stompHeaders;
        this.payload = payload;
    }

    public String getStompCommand() {
        return stompCommand;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * The first value of the header, as frames repeating a header mean their first one.
     */
    public String findHeader(String key) {
        for (StompHeader header : stompHeaders) {
            if (header.getKey().equals(key)) return header.getValue();
        }
        return null;
    }

    public String compile() {
        // CONNECT and CONNECTED frames carry their headers unescaped.
        boolean escape = !stompCommand.startsWith("CONNECT");
        StringBuilder frame = new StringBuilder(stompCommand).append('\n');
        // Header keys and values are escaped here in all frames but CONNECT and CONNECTED, while
        // the library's frame writes them as given.
        for (StompHeader header : stompHeaders) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) frame.append(payload);
        return frame.append('\0').toString();
    }

    /**
     * Returns null for a heart-beat, which is only end-of-line characters.
     */
    public static StompMessage from(String data) {
        String text = data.replaceFirst("^[\r\n]+", "");
        // A frame of only line breaks gives null in this stub, while the library returns a message
        // whose command is UNKNOWN.
        if (text.isEmpty()) return null;
        Matcher blankLine = Pattern.compile("\r?\n\r?\n").matcher(text);
        boolean hasBody = blankLine.find();
        int headersEnd = hasBody ? blankLine.start() : text.length();
        int bodyStart = hasBody ? blankLine.end() : text.length();
        String[] lines = text.substring(0, headersEnd).split("\r?\n");
        boolean escaped = !lines[0].startsWith("CONNECT");
        List<StompHeader> headers = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) continue;
            String key = lines[i].substring(0, colon);
            String value = lines[i].substring(colon + 1);
            headers.add(escaped ? new StompHeader(unescape(key), unescape(value)) : new StompHeader(key, value));
        }
        int bodyEnd = text.indexOf('\0', bodyStart);
        String body = text.substring(bodyStart, bodyEnd < 0 ? text.length() : bodyEnd);
        return new StompMessage(lines[0], headers, body);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                result.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
