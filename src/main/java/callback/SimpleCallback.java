/*
 * Callback with a single completion method and no result or error arguments.
 */
package callback;

public interface SimpleCallback {
    void onComplete();
}
