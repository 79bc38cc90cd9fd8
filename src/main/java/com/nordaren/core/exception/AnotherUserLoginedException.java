package com.nordaren.core.exception;

/**
 * Thrown by IXmSystem login calls: another user is already logged in.
 */
public class AnotherUserLoginedException extends Exception {
    /**
     * Checked exception, so every caller of these login calls must catch or declare it.
     */
    public AnotherUserLoginedException(String message) {
        super(message);
    }
}
