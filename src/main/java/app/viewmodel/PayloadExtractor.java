package app.viewmodel;

import i.a.a.v.c_2;

/**
 * Maps a STOMP message to its payload text.
 */
public final class PayloadExtractor implements d.a.t.e_2 {
    public static final PayloadExtractor PAYLOAD_EXTRACTOR = new PayloadExtractor();

    @Override
    public final Object a(Object obj) {
        return ((c_2) obj).c_4;
    }

    private PayloadExtractor() {
    }
}
