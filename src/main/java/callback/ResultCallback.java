/*
 * Callback with one success method and one failure method that receives an error id and method
 * name.
 */
package callback;

public interface ResultCallback {
    void onSuccess();
    void onFail(String errorId, String errorMethod);
}
