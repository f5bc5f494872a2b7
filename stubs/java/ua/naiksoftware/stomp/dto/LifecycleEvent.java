// Stand-in for the STOMP client library (not served): a change of the connection's state.
package ua.naiksoftware.stomp.dto;

public class LifecycleEvent {

    /**
     * Callers read the type by its position: OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT.
     */
    public enum Type {
        OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT
    }

    private final Type type;
    private final Exception exception;
    private final String message;

    public LifecycleEvent(Type type, Exception exception, String message) {
        this.type = type;
        this.exception = exception;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }
}
