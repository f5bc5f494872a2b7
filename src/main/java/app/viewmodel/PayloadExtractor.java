package app.viewmodel;

import io.reactivex.functions.Function;

import ua.naiksoftware.stomp.dto.StompMessage;

/**
 * Maps a STOMP message to its payload text.
 */
public final class PayloadExtractor implements Function {
    public static final PayloadExtractor PAYLOAD_EXTRACTOR = new PayloadExtractor();

    @Override
    public final Object apply(Object obj) {
        return ((StompMessage) obj).getPayload();
    }

    private PayloadExtractor() {
    }
}
