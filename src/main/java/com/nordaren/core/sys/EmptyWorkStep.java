/*
 * A WorkStep that does nothing: each of its six methods returns false at once without touching any
 * searcher or callback.
 */
package com.nordaren.core.sys;

public class EmptyWorkStep implements WorkStep{
    @Override
    public boolean beginWork() {
        return false;
    }

    @Override
    public boolean startUuidSearch() {
        return false;
    }

    @Override
    public boolean continueWork() {
        return false;
    }

    @Override
    public boolean exitSearchWork() {
        return false;
    }

    @Override
    public boolean exitSendWork() {
        return false;
    }

    @Override
    public boolean pauseWork() {
        return false;
    }
}
