package com.nordaren.core.sysInterface;

/**
 * Outcome of checking a verification code.
 */
public interface OnCheckVerifyCodeListener extends OnXmSimpleListener {
    /**
     * These add two failure cases to the onSuc and onErr pair from OnXmSimpleListener.
     */
    void onCodeNotExist();

    void onCodeNotCorrect();
}
