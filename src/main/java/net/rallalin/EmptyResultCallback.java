/*
 * Base ResultCallback that makes onPrepare and onFailure no-ops, so subclasses implement only
 * onSuccess.
 */
package net.rallalin;

/**
 * Result 回调
 *
 */
public abstract class EmptyResultCallback implements ResultCallback {
    @Override
    public void onPrepare() {

    }

    @Override
    public void onFailure(Result.Error error) {
    }
}
