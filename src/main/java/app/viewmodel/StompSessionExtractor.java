package app.viewmodel;

import b.h.j.b_2;

import i.a.a.u;

/**
 * Takes the second element of a pair, the STOMP client.
 */
public final class StompSessionExtractor implements d.a.t.e_2 {
    public static final StompSessionExtractor STOMP_SESSION_EXTRACTOR = new StompSessionExtractor();

    @Override
    public final Object a(Object obj) {
        return (u) ((b_2) obj).b;
    }

    private StompSessionExtractor() {
    }
}
