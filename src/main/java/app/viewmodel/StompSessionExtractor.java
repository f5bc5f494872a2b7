package app.viewmodel;

import androidx.core.util.Pair;

import io.reactivex.functions.Function;

import ua.naiksoftware.stomp.StompClient;

/**
 * Takes the second element of a pair, the STOMP client.
 */
public final class StompSessionExtractor implements Function {
    public static final StompSessionExtractor STOMP_SESSION_EXTRACTOR = new StompSessionExtractor();

    @Override
    public final Object apply(Object obj) {
        return (StompClient) ((Pair) obj).second;
    }

    private StompSessionExtractor() {
    }
}
