package callback;

/** Receives one value when it is ready; callers hand it over through either name. */
public interface ValueCallback<T> {
    void onCallback(T value);

    /**
     * Forwards to onCallback, so implementers override only onCallback and both names reach the
     * same code.
     */
    default void onResult(T value) { onCallback(value); }
}
