/*
 * Supplies one shared RxJava function that maps each STOMP lifecycle event to the exception it
 * carries.
 */
package app.networkgame.players;

import io.reactivex.functions.Function;

import ua.naiksoftware.stomp.dto.LifecycleEvent;

/**
 * Maps a lifecycle event to its exception.
 */
public final class ValueExtractor implements Function<LifecycleEvent, Throwable> {
    public static final ValueExtractor INSTANCE = new ValueExtractor();
    private ValueExtractor() {}

    @Override
    public final Throwable apply(LifecycleEvent event) {
        return event.getException();
    }
}
