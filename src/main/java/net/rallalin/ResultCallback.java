/*
 * Callback contract that receives the prepare step and then either a Success or an Error.
 */
package net.rallalin;

/**
 * Result 回调
 *
 */
public interface ResultCallback {

    void onSuccess(Result.Success success);


    void onFailure(Result.Error error);

    void onPrepare();

}
