/*
 * Holds a value that may be absent: of maps null to an empty instance, the one-argument
 * constructor refuses null, and get throws NoSuchElementException when nothing is held.
 */
package app.tictactoe.game;

import java.util.NoSuchElementException;

public class Optional<T> {
    public T value;

    public static <T> Optional<T> of(T value) {
        return value == null ? new Optional<>() : new Optional<>(value);
    }

    public Optional() {
        this.value = null;
    }

    public Optional(T value) {
        if (value == null)
            throw new NullPointerException();
        this.value = value;
    }

    public T get() {
        if (value == null)
            throw new NoSuchElementException("No value present");
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
