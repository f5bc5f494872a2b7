/*
 * A shared, stateless Rx mapper from a STOMP frame to its payload string, used by subscribeTo
 * before Gson parses it.
 */
package app.viewmodel;

import io.reactivex.functions.Function;

import ua.naiksoftware.stomp.dto.StompMessage;

public final class PayloadExtractor implements Function<StompMessage, String> {
    public static final PayloadExtractor PAYLOAD_EXTRACTOR = new PayloadExtractor();

    @Override
    public final String apply(StompMessage message) {
        return message.getPayload();
    }

    private PayloadExtractor() {
    }
}
